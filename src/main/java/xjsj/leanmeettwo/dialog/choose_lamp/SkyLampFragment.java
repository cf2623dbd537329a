/*
 * Shows the stored sky lamps in a two-column grid sorted by lampIndex, and lets the user pick one
 * at night if they have enough coins. A pick records the choice in ChooseLampDialogFragment's
 * static fields. It also tells the water lamp list to refresh when the previous pick was a water
 * lamp, and posts the choice to the handler returned by UIUtils.getLayFragHandler. The fragment's
 * own Handler is registered with UIUtils, so other code can post UPDATE_LIST to redraw the chosen
 * mark.
 */
package xjsj.leanmeettwo.dialog.choose_lamp;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.SkyLampBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.fragment.LayLampFragment;
import xjsj.leanmeettwo.trade.TradePresenter;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;
import xjsj.leanmeettwo.view.RoundRectImageView;

public class SkyLampFragment extends Fragment {
    View v;
    private List<SkyLampBean> lampBeanList;
    private LampAdapter mAdapter;
    /**
     * Message code that the handler answers by rebinding every row.
     */
    public final static int UPDATE_LIST = 1;

    RecyclerView rv_lamp;
    /**
     * Returning false lets the Handler's own handleMessage run after this callback. Because the
     * adapter reads the shared chosen fields, redrawing the rows is enough to move the mark.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_LIST:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    TradePresenter presenter;

    public void setPresenter(TradePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = View.inflate(getActivity(), R.layout.pager_water_lamp, null);
        // Registering here makes this handler the one that the water lamp list reaches through
        // UIUtils.
        UIUtils.setSkyLampFragmentHandler(mHandler);
        initView();
        initData();
        return v;
    }

    private void initView() {
        rv_lamp = v.findViewById(R.id.pager_water_lamp_rv_plant);
    }

    private void initData() {
        // Starts from the lamp index already chosen on the lay-lamp screen, so the mark appears on
        // the matching row when the page is built.
        ChooseLampDialogFragment.chosen = LayLampFragment.chosenLampIndex;
        lampBeanList = new StoreDao(UIUtils.getContext()).queryAllSkyLamps();
        sortLamp();
        rv_lamp.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rv_lamp.setAdapter(mAdapter = new LampAdapter());
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sorts in place by ascending lampIndex, swapping any later, smaller item into slot i.
     * Example: indices 3,1,2 become 1,3,2 after the first pass and 1,2,3 after the second. An
     * empty or one-item list skips the loop. Grid positions, and so the index sent on a pick,
     * refer to this sorted order.
     */
    private void sortLamp() {
        for (int i = 0; i < lampBeanList.size() - 1; i++) {
            for (int j = i + 1; j < lampBeanList.size(); j++) {
                if (lampBeanList.get(i).lampIndex > lampBeanList.get(j).lampIndex) {
                    SkyLampBean temp = lampBeanList.get(j);
                    lampBeanList.set(j, lampBeanList.get(i));
                    lampBeanList.set(i, temp);
                }
            }
        }
    }

    class LampAdapter extends RecyclerView.Adapter<LampAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_lamp, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // The icon is read from the local storage path joined with the bean's icon name.
            // decodeFile returns null for a missing or unreadable file, which leaves the image
            // empty.
            holder.rriv_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + lampBeanList.get(position).iconName));
            holder.rriv_image.setBackgroundResource(R.drawable.shape_dialog_icon_lamp_corner);
            holder.tv_name.setText(lampBeanList.get(position).name);
            holder.tv_intro.setText(lampBeanList.get(position).coinPrice + "灯币");
            // The mark appears only when both the position and the kind match, so a water lamp
            // picked at the same position does not mark a sky row.
            if (ChooseLampDialogFragment.chosen == position && ChooseLampDialogFragment.chooseType == ChooseLampDialogFragment.SKY_LAMP) {
                holder.iv_chosen.setVisibility(View.VISIBLE);
            } else {
                holder.iv_chosen.setVisibility(View.INVISIBLE);
            }
            holder.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Night time is checked first and coins second; if either check fails, the
                    // earlier choice stays as it was.
                    if (!TimeUtils.isNight()) {
                        UIUtils.showToastCenter("抱歉，只能在夜间放孔明灯.");
                        return;
                    }
                    if (!CloudUtils.isCoinEnough(lampBeanList.get(position).coinPrice)) {
                        return;
                    }
                    // switching from a water lamp: let the water lamp list clear its mark
                    if (ChooseLampDialogFragment.chooseType != ChooseLampDialogFragment.SKY_LAMP) {
                        MessageUtils.sendNormalMessage(WaterLampFragment.UPDATE_LIST, UIUtils.getWaterLampFragmentHandler());
                    }
                    ChooseLampDialogFragment.chooseType = ChooseLampDialogFragment.SKY_LAMP;
                    ChooseLampDialogFragment.chosen = position;
                    // The bundle carries the position in this sorted list and the sky type under
                    // two string keys.
                    Message message = Message.obtain();
                    message.what = LayLampFragment.MSG_FINISH_CHOOSE_LAMP;
                    Bundle b = new Bundle();
                    b.putInt("intent_key_lamp_index", position);
                    b.putInt("intent_key_lamp_type", ChooseLampDialogFragment.SKY_LAMP);
                    message.setData(b);
                    UIUtils.getLayFragHandler().sendMessage(message);
                    // Rebinds every row so the mark moves from the old pick to this one.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return lampBeanList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            View v;
            TextView tv_name, tv_intro;
            RoundRectImageView rriv_image;
            ImageView iv_chosen;

            public MyViewHolder(View itemView) {
                super(itemView);
                v = itemView;
                rriv_image = v.findViewById(R.id.item_lamp_rriv_image);
                tv_name = v.findViewById(R.id.item_lamp_tv_name);
                tv_intro = v.findViewById(R.id.item_lamp_tv_introduction);
                iv_chosen = v.findViewById(R.id.item_lamp_iv_chosen);
            }
        }
    }
}
