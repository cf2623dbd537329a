/*
 * Shows the goods the user owns, taken from UserInfoUtils, in a four-column grid with a detail
 * panel for the selected one giving its icon, name, drip value and count. It registers its Handler
 * with UIUtils, and a MSG_HARVEST_DIALOG_UPDATE message reloads the list, the grid and the panel.
 * The sell-selected button opens a SaleGoodDialog for one good; the sell-all button asks for
 * confirmation, then clears every good, credits their total drip value through CloudUtils and
 * tells the pond screen to refresh its drip. selectedIndex ties the grid, the panel and the
 * buttons together, with -1 meaning nothing is selected.
 */
package xjsj.leanmeettwo.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.pond.PondActivity;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.UserInfoUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class StoreDialog extends ScaleDialog implements View.OnClickListener{
    private Context myContext;

    CircleImageView pre_check_view;

    private RecyclerView rv_harvest;
    private ImageView iv_cancel;

    CircleImageView civ_image;
    TextView tv_name;
    TextView tv_value;
    TextView tv_num;
    Button btn_sale_selected;
    Button btn_sale_all;
    /**
     * Position in goodBeanList shown in the panel and used by the sell-selected button; -1 when
     * nothing is selected.
     */
    int selectedIndex = -1;

    public static final int MSG_HARVEST_DIALOG_DISMISS = 1;
    public static final int MSG_HARVEST_DIALOG_UPDATE = 2;
    public static final int MSG_ON_SUCCESS_SALE = 3;

    /**
     * Reached by other code through UIUtils.getHarvestDialogHandler once initData has registered
     * it; code 1 closes the dialog, code 2 reloads and redraws, and other codes are ignored.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case MSG_HARVEST_DIALOG_DISMISS:
                    dismiss();
                    break;
                case MSG_HARVEST_DIALOG_UPDATE:
                    // Replaces the list reference before redrawing, so the adapter and panel both
                    // read the new contents.
                    goodBeanList = UserInfoUtils.getInstance().getMyGoodList();
                    harvestAdapter.notifyDataSetChanged();
                    showHarvestDetails();
                    break;
            }
            return false;
        }
    });

    private HarvestAdapter harvestAdapter;

    private List<GoodBean> goodBeanList;

    public StoreDialog(Context context){
        super(context);

        myContext = context;
        Window window = getWindow();
        if(window != null){
            window.setBackgroundDrawableResource(android.R.color.transparent);//设置对话框以外的区域为透明色
        }
        setContentView(R.layout.dialog_store);
        initView();
        initData();
    }

    private void initView()
    {
        rv_harvest= findViewById(R.id.dialog_harvest_rv_harvest);
        iv_cancel= findViewById(R.id.dialog_harvest_iv_cancel);

        civ_image = findViewById(R.id.layout_harvest_details_civ_image);
        tv_name = findViewById(R.id.layout_harvest_details_tv_name);
        tv_value = findViewById(R.id.layout_harvest_details_tv_value);
        tv_num = findViewById(R.id.layout_harvest_details_tv_num);

        btn_sale_selected = findViewById(R.id.dialog_harvest_btn_sale_selected);
        btn_sale_all = findViewById(R.id.dialog_harvest_btn_sale_all);
    }

    private void initData(){
        // Registered first, so later updates sent to the harvest dialog handler, including the one
        // sell-all asks for, reach this dialog.
        UIUtils.setHarvestDialogHandler(mHandler);
        goodBeanList = UserInfoUtils.getInstance().getMyGoodList();
        rv_harvest.setLayoutManager(new GridLayoutManager(myContext,4));
        rv_harvest.setAdapter(harvestAdapter = new HarvestAdapter());

        iv_cancel.setOnClickListener(this);
        btn_sale_selected.setOnClickListener(this);
        btn_sale_all.setOnClickListener(this);

        // A null or empty list leaves nothing selected and the panel shows its defaults.
        if(goodBeanList == null || goodBeanList.size() == 0){
            selectedIndex = -1;
        } else {
            selectedIndex = 0;
        }
        showHarvestDetails();
    }

    private void showHarvestDetails(){
        // Covers both no selection and an index left past the end after the list shrank, e.g.
        // selectedIndex 2 with one good left.
        if(selectedIndex == -1 || selectedIndex >= goodBeanList.size()){
            civ_image.setImageDrawable(myContext.getResources().getDrawable(R.drawable.lampmeet_logo_normal));
            tv_name.setText("");
            tv_value.setText("0");
            tv_num.setText("0");
        } else {
            GoodBean goodBean = goodBeanList.get(selectedIndex);
            civ_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + goodBean.getIconName()));
            tv_name.setText(goodBean.getName());
            // The panel shows the per-unit drip price, and tv_num shows how many the user owns.
            tv_value.setText(String.valueOf(goodBean.dripPrice));
            tv_num.setText(String.valueOf(goodBean.getNum()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_harvest_iv_cancel:
                dismiss();
                break;
            case R.id.dialog_harvest_btn_sale_selected:
                if(selectedIndex < 0 || selectedIndex >= goodBeanList.size()){
                    // With nothing selected the handler returns and no sale dialog opens.
                    return;
                }

                new SaleGoodDialog(myContext, goodBeanList.get(selectedIndex)).show();
                break;
            case R.id.dialog_harvest_btn_sale_all:
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                builder.setMessage("确定要出售全部物品吗?");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Inside this listener cancel() resolves to the enclosing StoreDialog, so
                        // declining closes the store dialog as well as the confirmation.
                        cancel();
                    }
                });

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Log.d("userInfommm","ok");
                        // The total is price times count summed over every good: 5 drip × 3 plus
                        // 10 drip × 2 gives 35. It is summed before clearGood, while goodBeanList
                        // still holds the goods being sold.
                        int sum = 0;
                        for(GoodBean good : goodBeanList){
                            sum += good.dripPrice * good.getNum();
                        }
                        // Reset before the refresh, so showHarvestDetails falls back to the empty
                        // panel instead of reading a removed good.
                        selectedIndex = -1;
                        // clearGood gets this dialog's registered handler and the update code, the
                        // same pair mHandler answers by reloading the list.
                        UserInfoUtils.getInstance().clearGood(UIUtils.getHarvestDialogHandler(), MSG_HARVEST_DIALOG_UPDATE);
                        CloudUtils.addDrip(sum, null,0);
                        // Sends PondActivity.MSG_UPDATE_DRIP to the pond screen's handler so its
                        // drip display can pick up the credit.
                        MessageUtils.sendNormalMessage(PondActivity.MSG_UPDATE_DRIP,UIUtils.getPondActivityHandler());
                    }
                });
                builder.show();
        }
    }

    class HarvestAdapter extends RecyclerView.Adapter{

        ObjectAnimator preAnimator;
        /**
         * Guards the one-time highlight of the first cell, matching the default selectedIndex of
         * 0.
         */
        boolean initialed = false;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(myContext).inflate(R.layout.item_harvest,parent,false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder HOLDER, final int position) {
            MyViewHolder holder = (MyViewHolder) HOLDER;
            GoodBean goodBean = goodBeanList.get(position);

            holder.civ_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + goodBean.getIconName()));
            holder.tv_name.setText(goodBean.getName());


            //初始化
            if(position == 0 && !initialed){
                preAnimator = EffectUtils.shineAnimateFast(holder.civ_image);
                pre_check_view = holder.civ_image;
                initialed = true;
            }

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//选中新条目
                    selectedIndex = position;
                    showHarvestDetails();
                    //原来的取消动画
                    if (preAnimator != null){
                        preAnimator.cancel();
                        if(pre_check_view != null){
                            pre_check_view.setAlpha(1.0f);
                        }
                    }
                    //新的开始动画
                    preAnimator = EffectUtils.shineAnimateFast(holder.civ_image);
                    pre_check_view = holder.civ_image;
                }
            });
        }

        @Override
        public int getItemCount() {
            return goodBeanList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            CircleImageView civ_image;
            TextView tv_name;
            View item;
            public MyViewHolder(View itemView) {
                super(itemView);
                item = itemView;
                civ_image = item.findViewById(R.id.item_harvest_civ_image);
                tv_name = item.findViewById(R.id.item_harvest_tv_name);
            }
        }
    }
}
