/*
 * Shows the user's goods in a four-column grid with a details panel for one selected item. The
 * list comes from UserInfoUtils at construction. selectedIndex starts at 0 when there are goods
 * and -1 otherwise, and showGoodsDetails fills the panel or resets it to a placeholder. Tapping a
 * cell selects it, refreshes the panel and moves a fast shine animation from the previous icon to
 * the tapped one. mHandler can dismiss the dialog or reload the goods from StoreDao and redraw.
 */
package xjsj.leanmeettwo.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.UserInfoUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class GoodsDialog extends ScaleDialog implements View.OnClickListener {

    public static final int MSG_HARVEST_DIALOG_DISMISS = 1;
    public static final int MSG_HARVEST_DIALOG_UPDATE = 2;
    public static final int MSG_ON_SUCCESS_SALE = 3;

    private Context myContext;
    private RecyclerView rv_goods;
    private ImageView iv_cancel;
    private HarvestAdapter harvestAdapter;
    /**
     * pre_check_view is the icon currently shining. Its alpha is set back to 1 when another cell
     * is picked.
     */
    CircleImageView pre_check_view;
    private List<GoodBean> goodBeanList;
    CircleImageView civ_image;
    TextView tv_name;
    TextView tv_coin_value;
    TextView tv_drip_value;
    TextView tv_num;

    /**
     * -1 means nothing is selected, and the panel then shows the placeholder.
     */
    int selectedIndex = -1;

    public GoodsDialog(Context context) {
        super(context);
        this.myContext = context;
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.dialog_goods);
        initView();
        initData();
    }

    private void initView() {
        rv_goods = (RecyclerView) findViewById(R.id.dialog_goods_rv_goods);
        iv_cancel = (ImageView) findViewById(R.id.dialog_goods_iv_cancel);
        civ_image = (CircleImageView) findViewById(R.id.layout_goods_details_civ_image);
        tv_name = (TextView) findViewById(R.id.layout_goods_details_tv_name);
        tv_coin_value = (TextView) findViewById(R.id.layout_goods_details_tv_coin_value);
        tv_drip_value = (TextView) findViewById(R.id.layout_goods_details_tv_drip_value);
        tv_num = (TextView) findViewById(R.id.layout_goods_details_tv_num);
    }

    private void initData() {
        goodBeanList = UserInfoUtils.getInstance().getMyGoodList();
        rv_goods.setLayoutManager(new GridLayoutManager(myContext, 4));
        harvestAdapter = new HarvestAdapter();
        rv_goods.setAdapter(harvestAdapter);
        iv_cancel.setOnClickListener(this);

        if (goodBeanList == null || goodBeanList.size() == 0) {
            selectedIndex = -1;
        } else {
            selectedIndex = 0;
        }
        Log.d("goods_dialog", "goodBeanList.size() is " + goodBeanList.size());
        showGoodsDetails();
    }

    private void showGoodsDetails() {
        // The placeholder also covers a stale index. For example, a reload that shrinks the list
        // from 5 items to 2 while selectedIndex is 3 fails the bound check (3 >= 2) and resets the
        // panel.
        if (selectedIndex == -1 || selectedIndex >= goodBeanList.size()) {
            civ_image.setImageDrawable(myContext.getResources().getDrawable(R.drawable.lampmeet_logo_normal));
            tv_name.setText("");
            tv_coin_value.setText("0");
            tv_drip_value.setText("0");
            tv_num.setText("0");
            return;
        }
        GoodBean goodBean = goodBeanList.get(selectedIndex);
        civ_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + goodBean.getIconName()));
        tv_name.setText(goodBean.getName());
        tv_coin_value.setText(String.valueOf(goodBean.getCoinPrice()));
        tv_drip_value.setText(String.valueOf(goodBean.dripPrice));
        tv_num.setText(String.valueOf(goodBean.getNum()));
    }

    /**
     * Created on the thread that builds the dialog. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HARVEST_DIALOG_DISMISS:
                    dismiss();
                    break;
                case MSG_HARVEST_DIALOG_UPDATE:
                    // Replaces the list the adapter reads, then rebinds. selectedIndex is kept, so
                    // the panel shows whatever now sits at that position, or the placeholder.
                    goodBeanList = StoreDao.getInstance().queryAllGoodses();
                    harvestAdapter.notifyDataSetChanged();
                    showGoodsDetails();
                    break;
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_goods_iv_cancel:
                dismiss();
                break;
        }
    }

    class HarvestAdapter extends RecyclerView.Adapter<HarvestAdapter.MyViewHolder> {

        ObjectAnimator preAnimator;
        /**
         * Makes the automatic shine on position 0 happen only on its first bind. Later rebinds of
         * position 0 do not restart it. This matches the initial selectedIndex of 0.
         */
        boolean initialed = false;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(myContext).inflate(R.layout.item_goods, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            GoodBean goodBean = goodBeanList.get(position);
            Bitmap bitmap = BitmapFactory.decodeFile(Constants.storagePath + goodBean.getIconName());
            holder.civ_image.setImageBitmap(bitmap);
            holder.tv_name.setText(goodBean.getName());
            if (position == 0 && !initialed) {
                preAnimator = EffectUtils.shineAnimateFast(holder.civ_image);
                pre_check_view = holder.civ_image;
                initialed = true;
            }
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each rebind attaches a new listener, so the captured position tracks the
                    // current list.
                    selectedIndex = position;
                    showGoodsDetails();
                    // Stops the previous shine and restores full opacity in case the cancel left
                    // that icon partly faded.
                    if (preAnimator != null) {
                        preAnimator.cancel();
                        if (pre_check_view != null) {
                            pre_check_view.setAlpha(1.f);
                        }
                    }
                    preAnimator = EffectUtils.shineAnimateFast(holder.civ_image);
                    pre_check_view = holder.civ_image;
                }
            });
        }

        @Override
        public int getItemCount() {
            return goodBeanList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            CircleImageView civ_image;
            TextView tv_name;
            View item;

            public MyViewHolder(View itemView) {
                super(itemView);
                item = itemView;
                civ_image = (CircleImageView) item.findViewById(R.id.item_goods_civ_image);
                tv_name = (TextView) item.findViewById(R.id.item_goods_tv_name);
            }
        }
    }
}
