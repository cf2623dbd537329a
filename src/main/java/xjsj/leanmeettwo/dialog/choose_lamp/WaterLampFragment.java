/*
 * Shows the stored lamps in a two-column grid on the water-lamp page and lets the user pick one.
 * onCreateView inflates the page and registers mHandler with UIUtils. It then loads every lamp
 * from StoreDao, sorts them by lampIndex and attaches LampAdapter. The selection lives in
 * ChooseLampDialogFragment's static chosen and chooseType fields, which the sky-lamp page shares.
 * A tap on an affordable lamp writes both fields, asks the sky page to redraw if the kind changed,
 * and sends the position and kind to LayLampFragment's handler.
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
import xjsj.leanmeettwo.bean.LampBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.fragment.LayLampFragment;
import xjsj.leanmeettwo.trade.TradePresenter;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;
import xjsj.leanmeettwo.view.RoundRectImageView;

public class WaterLampFragment extends Fragment {
    View v;
    TradePresenter presenter;

    public WaterLampFragment() {
    }

    public void setPresenter(TradePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = View.inflate(getActivity(), R.layout.pager_water_lamp, null);

        // Registration happens on every onCreateView, so the handler UIUtils holds always belongs
        // to the most recently built page.
        UIUtils.setWaterLampFragmentHandler(mHandler);
        initView();
        initData();

        return v;
    }

    //==========handler=======================================================
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == UPDATE_LIST) {
                mAdapter.notifyDataSetChanged();
            }
            return false;
        }
    });
    public static final int UPDATE_LIST = 1;

    //=================================================================
    RecyclerView rv_lamp;

    private void initView() {
        rv_lamp = (RecyclerView) v.findViewById(R.id.pager_water_lamp_rv_plant);
    }

    private List<LampBean> lampBeanList;

    private void initData() {
        // Restores the shared index from LayLampFragment so a rebuilt page can show its marker
        // again. chooseType is left alone, so the marker appears only if the kind is already
        // WATER_LAMP.
        ChooseLampDialogFragment.chosen = LayLampFragment.chosenLampIndex;
        StoreDao storeDao = new StoreDao(UIUtils.getContext());
        lampBeanList = storeDao.queryAllLamps();

        // Sorting must happen before the adapter is attached, because the selection is stored as a
        // list position, not a lampIndex. Once sorted, position 0 is the lamp with the smallest
        // lampIndex.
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
    //======================================
    private LampAdapter mAdapter;

    // Orders the lamps by ascending lampIndex
    private void sortLamp() {
        // Compares each slot i with every later slot and swaps when i holds the larger index. For
        // example, [3,1,2] becomes [1,3,2] at i=0 and [1,2,3] at i=1. An empty or one-item list
        // skips the loop, because size()-1 is at most 0.
        for (int i = 0; i < lampBeanList.size() - 1; i++) {
            for (int j = i + 1; j < lampBeanList.size(); j++) {
                if (lampBeanList.get(i).lampIndex > lampBeanList.get(j).lampIndex) {
                    LampBean tmp = lampBeanList.get(j);
                    lampBeanList.set(j, lampBeanList.get(i));
                    lampBeanList.set(i, tmp);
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
            // The icon file path is storagePath followed by iconName. If decodeFile cannot read
            // the file it returns null, and the image is cleared.
            holder.rriv_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + lampBeanList.get(position).iconName));
            holder.rriv_image.setBackgroundResource(R.drawable.shape_dialog_icon_lamp_corner);
            holder.tv_name.setText(lampBeanList.get(position).name);
            holder.tv_intro.setText(lampBeanList.get(position).coinPrice + "灯币");

            // Both tests are needed because the sky page uses the same chosen index. Without the
            // type check, position 2 would be marked on both pages.
            if (ChooseLampDialogFragment.chosen == position && ChooseLampDialogFragment.chooseType == ChooseLampDialogFragment.WATER_LAMP) {
                holder.iv_chosen.setVisibility(View.VISIBLE);
            } else {
                holder.iv_chosen.setVisibility(View.INVISIBLE);
            }

            holder.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A lamp the user cannot afford ignores the tap, and none of the shared state
                    // changes.
                    if (!CloudUtils.isCoinEnough(lampBeanList.get(position).coinPrice)) {
                        return;
                    }

                    // This test must read chooseType before the next line overwrites it. It only
                    // tells the sky page to clear its marker when the selection is moving away
                    // from that page.
                    if (ChooseLampDialogFragment.chooseType != ChooseLampDialogFragment.WATER_LAMP) {
                        MessageUtils.sendNormalMessage(SkyLampFragment.UPDATE_LIST, UIUtils.getSkyLampFragmentHandler());
                    }

                    ChooseLampDialogFragment.chooseType = ChooseLampDialogFragment.WATER_LAMP;
                    ChooseLampDialogFragment.chosen = position;
                    // LayLampFragment receives the sorted list position, not lampIndex, together
                    // with the WATER_LAMP kind.
                    Message msg = Message.obtain();
                    msg.what = LayLampFragment.MSG_FINISH_CHOOSE_LAMP;
                    Bundle bundle = new Bundle();
                    bundle.putInt("intent_key_lamp_index", position);
                    bundle.putInt("intent_key_lamp_type", ChooseLampDialogFragment.WATER_LAMP);
                    msg.setData(bundle);
                    UIUtils.getLayFragHandler().sendMessage(msg);
                    // Rebinds this list so the marker moves to the tapped row.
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

            public MyViewHolder(View v) {
                super(v);
                this.v = v;
                rriv_image = (RoundRectImageView) this.v.findViewById(R.id.item_lamp_rriv_image);
                tv_name = (TextView) this.v.findViewById(R.id.item_lamp_tv_name);
                tv_intro = (TextView) this.v.findViewById(R.id.item_lamp_tv_introduction);
                iv_chosen = (ImageView) this.v.findViewById(R.id.item_lamp_iv_chosen);
            }

            ImageView iv_chosen;
            RoundRectImageView rriv_image;
            TextView tv_name;
            TextView tv_intro;
        }
    }
}
