/*
 * Lists the locally stored lamps in a two-column grid sorted by lampIndex, and marks the current
 * choice. Tapping a lamp first checks the coin balance through CloudUtils.isCoinEnough. If coins
 * suffice, the position is stored in the static chosen field, shared by all instances, and sent as
 * MSG_FINISH_CHOOSE_LAMP to the lay fragment's handler. The list is then redrawn so the mark
 * moves. The cancel icon dismisses the dialog.
 */
package xjsj.leanmeettwo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.LampBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.fragment.LayLampFragment;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;
import xjsj.leanmeettwo.view.RoundRectImageView;

public class ChooseLampDialogPre extends Dialog implements View.OnClickListener {
    //正被选择的灯笼的序号
    private static int chosen = -1;

    //上下文
    private Context myContext;
    //适配器
    private LampAdapter mAdapter;

    //数据源
    private List<LampBean> lampBeanList;

    //控件
    private RecyclerView rv_plant;
    private ImageView iv_cancel;

    //构造方法
    public ChooseLampDialogPre(Context context) {
        super(context);
        myContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_choose_lamp);
        initView();
        initData();
    }

    //初始化控件
    private void initView() {
        rv_plant = (RecyclerView) findViewById(R.id.dialog_choose_lamp_rv_plant);
        iv_cancel = (ImageView) findViewById(R.id.dialog_choose_lamp_iv_cancel);
    }

    //初始化数据
    private void initData() {
        // Starts from the fragment's current choice; chosen is a position in the sorted list,
        // because binding compares it with adapter positions and clicks send positions.
        chosen = LayLampFragment.chosenLampIndex;
        StoreDao storeDao = new StoreDao(UIUtils.getContext());
        lampBeanList = storeDao.queryAllLamps();
        // Sorting must happen before the adapter is attached, so that adapter positions follow
        // lampIndex order.
        sortLamp();
        rv_plant.setLayoutManager(new GridLayoutManager(myContext,2));
        mAdapter = new LampAdapter();
        rv_plant.setAdapter(mAdapter);
        iv_cancel.setOnClickListener(this);
    }

    //按灯笼序号升序排列
    private void sortLamp() {
        // Exchange sort: for each i, any later element with a smaller lampIndex is swapped into
        // slot i. For example, [3,1,2] becomes [1,3,2] and then [1,2,3]. Equal indexes are not
        // swapped, and an empty or single-item list skips the loops.
        for (int i = 0;i <lampBeanList.size()-1;i++){
            for (int j = i+1;j <lampBeanList.size();j++){
                if (lampBeanList.get(i).lampIndex > lampBeanList.get(j).lampIndex){
                    LampBean tmp = lampBeanList.get(j);
                    lampBeanList.set(j,lampBeanList.get(i));
                    lampBeanList.set(i,tmp);
                }
            }
        }
    }

    //按钮事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_choose_lamp_iv_cancel:
                dismiss();
                break;
        }
    }


    class LampAdapter extends RecyclerView.Adapter<LampAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {
            View v;
            RoundRectImageView rriv_image;
            TextView tv_name;
            TextView tv_intro;
            ImageView iv_chosen;

            public MyViewHolder(View itemView) {
                super(itemView);
                v = itemView;
                rriv_image = (RoundRectImageView) v.findViewById(R.id.item_lamp_rriv_image);
                tv_name = (TextView) v.findViewById(R.id.item_lamp_tv_name);

                tv_intro = (TextView) v.findViewById(R.id.item_lamp_tv_introduction);
                iv_chosen = (ImageView) v.findViewById(R.id.item_lamp_iv_chosen);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false so the RecyclerView itself adds the row while parent still
            // supplies layout params.
            return new MyViewHolder(LayoutInflater.from(myContext).inflate(R.layout.item_lamp, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves
            // the image empty.
            holder.rriv_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + lampBeanList.get(position).iconName));
            holder.rriv_image.setBackgroundResource(R.drawable.shape_dialog_icon_lamp_corner);
            holder.tv_name.setText(lampBeanList.get(position).name);
            holder.tv_intro.setText(lampBeanList.get(position).coinPrice + "灯币");
            // Both branches set visibility because rows are recycled; INVISIBLE keeps the mark's
            // space so rows keep the same layout.
            if (chosen == position)
                holder.iv_chosen.setVisibility(View.VISIBLE);
            else
                holder.iv_chosen.setVisibility(View.INVISIBLE);
            holder.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When coins are short, nothing is recorded or sent.
                    if (!CloudUtils.isCoinEnough(lampBeanList.get(position).coinPrice))
                        return;
                    // position is the value captured at bind time, which is still correct here
                    // because the data set only changes through full rebinds.
                    chosen = position;

                    Message message = Message.obtain();
                    message.what = LayLampFragment.MSG_FINISH_CHOOSE_LAMP;
                    Bundle bundle = new Bundle();
                    // The receiver must read the index with this exact key.
                    bundle.putInt("intent_key_lamp_index", position);
                    message.setData(bundle);

                    UIUtils.getLayFragHandler().sendMessage(message);
                    // Rebinds every row so that only the newly chosen one shows the mark; the
                    // dialog stays open.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return lampBeanList.size();
        }

    }
}
