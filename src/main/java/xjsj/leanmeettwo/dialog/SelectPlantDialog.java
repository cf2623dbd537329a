/*
 * Shows a catalogue of land or water plants so the player can pick one to plant. Plants and goods
 * are loaded from the local store and laid out as a vertical list of level rows. Each row holds a
 * horizontal strip of five plants taken from consecutive slots of plantBeanList. Tapping a plant
 * the user's level allows sets selectedPlantIndex, refills the detail panel and moves a shine
 * animation to that image. The plant button then checks login and drip balance and hands the
 * chosen plant name to the pond presenter, leaving the pond activity to close the dialog.
 */
package xjsj.leanmeettwo.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.bean.PlantBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.pond.PondActivity;
import xjsj.leanmeettwo.pond.PondPresenter;
import xjsj.leanmeettwo.utils.ArrayUtils;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.DataUtils;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class SelectPlantDialog extends ScaleDialog implements View.OnClickListener {

    private RecyclerView rv_group;
    /**
     * Both lists start empty and are replaced in initData; showSelectedPlantDetails needs at least
     * one entry in each.
     */
    private List<PlantBean> plantBeanList = new ArrayList<PlantBean>();
    private List<GoodBean> goodBeanList = new ArrayList<GoodBean>();
    TextView tv_title;
    LinearLayout ll_plant_detail_layout;
    private CircleImageView civ_selected_plant_image;
    private TextView tv_selected_plant_name;
    private TextView tv_selected_plant_grow_time;
    private TextView tv_selected_plant_cost;
    private TextView tv_selected_plant_required_level;
    private TextView tv_selected_plant_harvest;
    private TextView tv_selected_plant_get_drip;
    private TextView tv_selected_plant_get_exp;
    private Button btn_plant;
    private ImageView iv_cancel;

    /**
     * Either PLANT_TYPE_GROUND or any other value, which is treated as water.
     */
    int plantType;
    /**
     * Index into plantBeanList of the plant shown in the detail panel and used by the plant
     * button; it starts at the first plant.
     */
    int selectedPlantIndex = 0;
    public final static int PLANT_TYPE_GROUND = 1;
    public final static int PLANT_TYPE_WATER = 2;
    private Context myContext;
    /**
     * Set once the first plant's image has had its opening highlight, so rebinding that strip does
     * not start a second animation.
     */
    boolean initialed = false;

    public SelectPlantDialog(Context context, int type) {
        super(context);
        myContext = context;
        plantType = type;
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.dialog_select_plant);

        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.dialog_select_plant_tv_title);
        rv_group = (RecyclerView) findViewById(R.id.dialog_select_plant_rv_plant_group);
        iv_cancel = (ImageView) findViewById(R.id.dialog_select_plant_iv_cancel);

        ll_plant_detail_layout = (LinearLayout) findViewById(R.id.layout_plant_details_ll_layout);
        civ_selected_plant_image = (CircleImageView) findViewById(R.id.layout_plant_details_civ_image);
        tv_selected_plant_name = (TextView) findViewById(R.id.layout_plant_details_tv_name);
        tv_selected_plant_grow_time = (TextView) findViewById(R.id.layout_plant_details_tv_grow_time);
        tv_selected_plant_cost = (TextView) findViewById(R.id.layout_plant_details_tv_cost);
        tv_selected_plant_required_level = (TextView) findViewById(R.id.layout_plant_details_tv_require_level);
        tv_selected_plant_harvest = (TextView) findViewById(R.id.layout_plant_details_tv_harvest);
        tv_selected_plant_get_drip = (TextView) findViewById(R.id.layout_plant_details_tv_harvest_drip);
        tv_selected_plant_get_exp = (TextView) findViewById(R.id.layout_plant_details_tv_harvest_exp);
        btn_plant = (Button) findViewById(R.id.dialog_select_plant_btn_plant);

    }

    private void initData() {
        // Goods are loaded so each plant's harvestId can be resolved to a harvest name and drip
        // price.
        StoreDao dao = new StoreDao(UIUtils.getContext());
        goodBeanList = dao.queryAllGoodses();
        if (plantType == PLANT_TYPE_GROUND) {
            // Ground plants come from store category 2 and water plants from category 3.
            plantBeanList = dao.queryAllPlants(2);
            tv_title.setText("陆生植物");
        } else {
            plantBeanList = dao.queryAllPlants(3);
            tv_title.setText("水生植物");
        }
        // Runs before the adapter is attached, because rows and strips read the list by position.
        ArrayUtils.rangePlantList(plantBeanList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(UIUtils.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_group.setLayoutManager(layoutManager);
        rv_group.setAdapter(new LevelAdapter());

        iv_cancel.setOnClickListener(this);

        // Fills the detail panel for index 0 before any tap, so the dialog opens with the first
        // plant already shown.
        showSelectedPlantDetails();
        ll_plant_detail_layout.setOnClickListener(this);
        btn_plant.setOnClickListener(this);
    }

    /**
     * Shine animation and image of the plant currently highlighted, kept so that a new selection
     * can stop the old effect.
     */
    ObjectAnimator preAnimator;
    CircleImageView civ_pre_check;

    private void showSelectedPlantDetails() {
        // Index 0 is read on open, so an empty plant list throws here.
        PlantBean plantBean = plantBeanList.get(selectedPlantIndex);
        civ_selected_plant_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + plantBean.iconName));
        tv_selected_plant_name.setText(plantBean.name);
        tv_selected_plant_grow_time.setText(String.valueOf(plantBean.growTime));
        tv_selected_plant_cost.setText(String.valueOf(plantBean.price));
        tv_selected_plant_required_level.setText(String.valueOf(plantBean.openLevel));

        // Falls back to the first good when no good's index equals harvestId; for example,
        // harvestId 7 with goods indexed 1 to 5 shows good 1's name and price. An empty goods list
        // throws here.
        GoodBean harvestGood = goodBeanList.get(0);
        for (GoodBean bean : goodBeanList) {
            if (bean.index == plantBean.harvestId) {
                harvestGood = bean;
                break;
            }
        }
        tv_selected_plant_harvest.setText(harvestGood.name);
        tv_selected_plant_get_drip.setText(String.valueOf(harvestGood.dripPrice));
        tv_selected_plant_get_exp.setText(String.valueOf(plantBean.exp));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_select_plant_iv_cancel:
                dismiss();
                break;
            case R.id.dialog_select_plant_btn_plant:
                // Needed here as well as on the tiles, because the first plant is preselected and
                // the button can be pressed without any tile tap.
                if (AVUser.getCurrentUser() == null) {
                    UIUtils.showToastCenter(myContext.getResources().getString(R.string.pls_login_first));
                } else {
                    // Only the balance is checked here; no drip is deducted in this method.
                    if (CloudUtils.isDripEnough(plantBeanList.get(selectedPlantIndex).price)) {
                        Message message = Message.obtain();
                        message.what = PondPresenter.MSG_SHOW_CURSOR;
                        Bundle data = new Bundle();
                        // The presenter gets the plant name under this exact key, so the receiving
                        // side must read the same string.
                        data.putString("msg_key_plant_name", plantBeanList.get(selectedPlantIndex).name);
                        message.setData(data);
                        UIUtils.getPondPresenterHandler().sendMessage(message);
                        // The dialog does not call dismiss on success; it asks the pond activity
                        // to close it and to show a cancel button.
                        MessageUtils.sendNormalMessage(PondActivity.MSG_SELECT_PLANT_DIALOG_DISMISS, UIUtils.getPondActivityHandler());
                        MessageUtils.sendNormalMessage(PondActivity.MSG_SHOW_CANCEL_BUTTON, UIUtils.getPondActivityHandler());
                    } else {
                        UIUtils.showToastCenter("雨露不足");
                    }
                }

                break;
        }
    }

    /**
     * Outer list with one row per level, each row owning its own PlantAdapter.
     */
    class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(myContext).inflate(R.layout.item_plant_groud, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            if (plantType == PLANT_TYPE_GROUND) {
                // Row positions start at zero while level names are looked up from 1, so row 0
                // shows level 1's name.
                holder.tv_group_name.setText(DataUtils.getGroundPlantNameByLevel(position + 1));
            } else {
                holder.tv_group_name.setText(DataUtils.getWaterPlantNameByLevel(position + 1));
            }


            // A new layout manager and adapter are created on every bind, so a recycled row never
            // keeps the previous row's plants.
            LinearLayoutManager layoutManager = new LinearLayoutManager(UIUtils.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.rv_plant.setLayoutManager(layoutManager);

            final PlantAdapter adapter = new PlantAdapter();
            // Row n covers plants n*5 to n*5+4, so row 2 reads indices 10 to 14.
            adapter.setBasicIndex(position * 5);
            holder.rv_plant.setAdapter(adapter);

        }

        @Override
        public int getItemCount() {
            // Integer division: 12 plants give 2 rows, and the 2 plants past the last full group
            // of five get no row.
            return plantBeanList.size() / 5;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_group_name;
            RecyclerView rv_plant;

            public MyViewHolder(View itemView) {
                super(itemView);

                tv_group_name = (TextView) itemView.findViewById(R.id.item_plant_group_tv_group_name);
                rv_plant = (RecyclerView) itemView.findViewById(R.id.item_plant_group_rv_plant);
            }
        }
    }

    class PlantAdapter extends RecyclerView.Adapter<PlantAdapter.MyViewHolder> {

        /**
         * Offset of this strip's first plant in plantBeanList.
         */
        int basicIndex;

        public void setBasicIndex(int index) {
            basicIndex = index;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(myContext).inflate(R.layout.item_plant, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            PlantBean plantBean = plantBeanList.get(basicIndex + position);
            holder.civ_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + plantBean.iconName));
            holder.tv_plant_name.setText(plantBean.name);

            // Only the plant at overall index 0 gets the opening highlight, matching the detail
            // panel filled in initData.
            if (basicIndex + position == 0 && !initialed) {
                preAnimator = EffectUtils.shineAnimateFast(holder.civ_image);
                civ_pre_check = holder.civ_image;
                initialed = true;
            }

            holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AVUser user = AVUser.getCurrentUser();
                    if (user == null) {
                        UIUtils.showToastCenter(myContext.getResources().getString(R.string.pls_login_first));
                    } else {
                        // The level comes from the cloud user's "level" field; a plant unlocks
                        // when that value is at least its openLevel.
                        if (user.getInt("level") < plantBeanList.get(basicIndex + position).openLevel) {
                            UIUtils.showToastCenter("等级不足");
                        } else {
                            selectedPlantIndex = basicIndex + position;
                            showSelectedPlantDetails();
                            // Stops the previous highlight and restores full opacity on its image
                            // before the new one starts, so only one plant shines at a time.
                            if (preAnimator != null) {
                                preAnimator.cancel();
                                if (civ_pre_check != null) {
                                    civ_pre_check.setAlpha(1f);
                                }
                            }
                            preAnimator = EffectUtils.shineAnimateFast(holder.civ_image);
                            civ_pre_check = holder.civ_image;
                        }
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // Every strip shows exactly five plants, which relies on the outer adapter counting
            // only full groups.
            return 5;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            CircleImageView civ_image;
            TextView tv_plant_name;
            LinearLayout ll_layout;

            public MyViewHolder(View itemView) {
                super(itemView);

                ll_layout = (LinearLayout) itemView.findViewById(R.id.item_plant_ll_layout);
                civ_image = (CircleImageView) itemView.findViewById(R.id.item_plant_civ_image);
                tv_plant_name = (TextView) itemView.findViewById(R.id.item_plant_tv_plant);
            }
        }
    }
}
