/*
 * Builds a dialog with a transparent window background and two horizontal lists: sixty placeholder
 * plants, and four fixed level labels. The constructor inflates the layout first. initView then
 * looks up the views, and initData fills plantBeanList before attaching the adapters, so the
 * adapters read a fully built list. Tapping a plant posts a select-plant message carrying its name
 * to the pond view's handler. It then asks the pond activity's handler to dismiss this dialog and
 * to show its cancel button. The cancel icon only dismisses the dialog.
 */
package xjsj.leanmeettwo.test;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;

/**
 * 选择植物 dialog
 *
 */

public class TestSelectPlantDialog extends Dialog implements View.OnClickListener {

    private Context myContext;
    private RecyclerView rv_plant;
    private RecyclerView rv_level;
    private ImageView iv_cancel;

    /**
     * Backing list for PlantAdapter, filled once by initPlantBean and read by position when
     * binding, so its size is the plant row's item count.
     */
    private List<PlantBean> plantBeanList = new ArrayList<>();

    /**
     * Package-private, so only code in this package can open the dialog. setContentView must come
     * before initView, because findViewById finds nothing until the layout is inflated, and
     * initData in turn needs those views.
     */
    TestSelectPlantDialog(Context context){
        super(context, R.style.style_dialog_plant);
        myContext = context;
        Window window = getWindow();
        if (window != null){
            // Clears the window's own background so only the shape drawn by the layout shows
            // around the content.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.dialog_select_plant_old);
        initView();
        initData();
    }

    private void initView(){
        rv_plant = (RecyclerView) findViewById(R.id.dialog_select_plant_rv_plant);
        rv_level = (RecyclerView) findViewById(R.id.dialog_select_plant_rv_level);
        iv_cancel = (ImageView) findViewById(R.id.dialog_select_plant_iv_cancel);
    }

    private void initData(){
        // Fills the list before the adapter is attached, so the first layout pass already sees all
        // sixty items.
        initPlantBean();
        LinearLayoutManager manager = new LinearLayoutManager(UIUtils.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_plant.setLayoutManager(manager);
        rv_plant.setAdapter(new PlantAdapter());
        // Each RecyclerView gets its own LayoutManager, since one manager cannot serve two lists.
        LinearLayoutManager manager1 = new LinearLayoutManager(UIUtils.getContext());
        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_level.setLayoutManager(manager1);
        rv_level.setAdapter(new LevelAdapter());
        iv_cancel.setOnClickListener(this);
    }

    private void initPlantBean(){
        // placeholder plants named by their index
        for (int i = 0; i < 60; i ++){
            plantBeanList.add(new PlantBean("" + i, -1, null));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the cancel icon is registered with this listener, so no other id reaches this
        // switch.
        switch (view.getId()){
            case R.id.dialog_select_plant_iv_cancel:
                dismiss();
                break;
        }
    }

    class PlantAdapter extends RecyclerView.Adapter<PlantAdapter.MyViewHolder> {

        @Override
        public PlantAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent without attaching, so the item's layout params are
            // honored while RecyclerView adds the view itself.
            LayoutInflater mInflater = LayoutInflater.from(myContext);
            return new MyViewHolder(mInflater.inflate(R.layout.item_plant_old, parent, false));
        }

        @Override
        public void onBindViewHolder(PlantAdapter.MyViewHolder holder, int position) {
            // pb is final so the click listener below captures this position's bean; the listener
            // is replaced on every bind, so a recycled view never keeps an earlier plant.
            final PlantBean pb = plantBeanList.get(position);
            holder.tv_name.setText(pb.name);

            holder.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Message.obtain takes a Message from the shared pool instead of allocating a
                    // new one.
                    Message message = Message.obtain();
                    message.what = TestPondView.MSG_SELECT_PLANT;
                    Bundle bundle = new Bundle();
                    // The plant name travels under the key msg_key_plant_name, which the pond
                    // view's handler has to read with the same key.
                    bundle.putString("msg_key_plant_name",pb.name);
                    message.setData(bundle);
                    UIUtils.getTestPondViewHandler()
                            .sendMessage(message);
                    // The dialog does not dismiss itself here; the activity's handler is asked to
                    // do it after the selection has been posted to the pond view.
                    MessageUtils.sendNormalMessage(TestPondActivity.MSG_SELECT_PLANT_DIALOG_DISMISS, UIUtils.getTestPondActivityHandler());
                    MessageUtils.sendNormalMessage(TestPondActivity.MSG_SHOW_CANCEL_BUTTON, UIUtils.getTestPondActivityHandler());
                }
            });
        }

        @Override
        public int getItemCount() {
            return plantBeanList.size();
        }

        /**
         * Caches the child views of one plant item; only tv_name is filled when binding, while the
         * image, cost, get and grow-time views keep what the layout gives them.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            View v;
            CircleImageView civ_image;
            TextView tv_name;
            TextView tv_cost;
            TextView tv_get;
            TextView tv_grow_time;

            public MyViewHolder(View v) {
                super(v);
                this.v = v;
                civ_image = (CircleImageView) v.findViewById(R.id.item_plant_civ_image);
                tv_name = (TextView) v.findViewById(R.id.item_plant_tv_name);
                tv_cost = (TextView) v.findViewById(R.id.item_plant_tv_cost);
                tv_get = (TextView) v.findViewById(R.id.item_plant_tv_get);
                tv_grow_time = (TextView) v.findViewById(R.id.item_plant_tv_grow_time);
            }
        }
    }

    class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.MyViewHolder>{

        @Override
        public LevelAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(myContext);
            return new MyViewHolder(mInflater.inflate(R.layout.item_plant_level, parent, false));
        }

        @Override
        public void onBindViewHolder(LevelAdapter.MyViewHolder holder, int position) {
            // Maps each of the four positions to a fixed label; getItemCount returns 4, so only
            // positions 0 to 3 arrive here.
            switch (position){
                case 0:
                    holder.tv_level.setText("素艳");
                    break;
                case 1:
                    holder.tv_level.setText("回春");
                    break;
                case 2:
                    holder.tv_level.setText("逍遥");
                    break;
                case 3:
                    holder.tv_level.setText("落雁");
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Must match the number of cases in onBindViewHolder; an extra item without a case
            // would keep the label text from its layout.
            return 4;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_level;
            public MyViewHolder(View itemView) {
                super(itemView);
                tv_level = (TextView) itemView.findViewById(R.id.item_plant_level_tv_name);
            }
        }
    }
}
