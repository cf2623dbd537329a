/*
 * Lists saved lay records in a two-column grid and lets the user delete them, either one at a time
 * through a long-press confirmation or in bulk through an edit mode. The editing flag, toggled by
 * the edit label, decides how each cell is bound: in edit mode the date fades out and a checkbox
 * fades in, and its state is kept in each bean's checked flag. Select-all and delete act on those
 * flags. Each deletion is followed by re-querying layBeanList from StoreDao and a full adapter
 * refresh, so the grid matches storage.
 */
package xjsj.leanmeettwo.activity.history;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.LayBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.UIUtils;

public class LayHistoryActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private LayHistoryListAdapter mAdapter;
    private List<LayBean> layBeanList;
    RelativeLayout rl_bottom_layout;
    TextView tv_edit;
    TextView tv_select_all;
    TextView tv_delete;
    ImageButton ib_back;
    /**
     * False until the edit label is first tapped. onBindViewHolder reads it, so every change must
     * be followed by notifyDataSetChanged to rebind the visible cells.
     */
    boolean editing;

    StoreDao sd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lay_history);
        initView();
        initData();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_lay_history_recyclerview);
        rl_bottom_layout = (RelativeLayout) findViewById(R.id.activity_lay_history_rl_bottom_layout);
        tv_edit = (TextView) findViewById(R.id.activity_lay_history_tv_edit);
        tv_select_all = (TextView) findViewById(R.id.activity_lay_history_tv_select_all);
        tv_delete = (TextView) findViewById(R.id.activity_lay_history_tv_delete);
        ib_back = (ImageButton) findViewById(R.id.activity_lay_history_ib_back);
    }

    private void initData() {
        // This screen builds its own StoreDao from the app context rather than calling getInstance
        // as HistoryActivity does. The same sd serves all later queries and deletes here.
        sd = new StoreDao(UIUtils.getContext());
        layBeanList = sd.queryAllLays();

        ib_back.setOnClickListener(this);
        // Two columns per row. The adapter is kept in mAdapter so the click handlers and the
        // dialog can refresh it.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,2));
        mRecyclerView.setAdapter(mAdapter = new LayHistoryListAdapter());

        tv_edit.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_lay_history_ib_back:
                onBackPressed();
                break;
            case R.id.activity_lay_history_tv_edit:
                // Leaving edit mode slides the bottom bar down by its own measured height.
                // Entering it brings the bar back and clears every check, so an earlier selection
                // does not carry over.
                if(editing){
                    editing = false;
                    tv_edit.setText("编辑");
                    EffectUtils.bottomDownSlowly(rl_bottom_layout,rl_bottom_layout.getHeight());
                }else {
                    editing = true;
                    tv_edit.setText("取消");
                    EffectUtils.bottomResetSlowly(rl_bottom_layout);
                    for (LayBean bean:layBeanList) {
                        bean.setChecked(false);
                    }
                }
                // Runs in both directions so each visible cell swaps between showing its date and
                // its checkbox.
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.activity_lay_history_tv_select_all:
                // Select-all only sets flags; nothing is removed until the delete label is tapped.
                for (LayBean bean:layBeanList) {
                    bean.setChecked(true);
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.activity_lay_history_tv_delete:
                // Deletes each checked bean from the lay table by its id, then re-queries so
                // layBeanList matches storage. With nothing checked, no row is deleted but the
                // list is still reloaded.
                for (LayBean bean:layBeanList) {
                    if(bean.isChecked()){
                        sd.delete("lay",bean.getId());
                    }
                }
                layBeanList = sd.queryAllLays();
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    class LayHistoryListAdapter extends RecyclerView.Adapter<LayHistoryListAdapter.MyViewHolder>{

        @Override
        public LayHistoryListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(LayHistoryActivity.this).inflate(
                    R.layout.item_lay_history,parent,false));
        }

        @Override
        public void onBindViewHolder(final LayHistoryListAdapter.MyViewHolder holder, final int position) {
            holder.tv_content.setText(layBeanList.get(position).getContent());
            holder.tv_date.setText(layBeanList.get(position).getDate());

            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LayHistoryActivity.this,ShowLayHistoryActivity.class);
                    intent.putExtra("intent_key_lay_content",layBeanList.get(position).getContent());
                    intent.putExtra("intent_key_lay_date",layBeanList.get(position).getDate());
                    startActivity(intent);
                }
            });

            // Long-press asks for confirmation. Returning true consumes the gesture, so the tap
            // listener above does not also open the detail screen.
            holder.ll_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(LayHistoryActivity.this);
                    alertDialog.setTitle(R.string.tips);
                    alertDialog.setMessage(R.string.whether_to_delete_this_record);
                    alertDialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Deletes the row at the position this holder was bound to, then
                            // reloads the list and refreshes the grid. Any exception is caught and
                            // its text is shown in a short toast.
                            try {
                                sd.delete("lay",layBeanList.get(position).getId());
                                layBeanList = sd.queryAllLays();
                                mAdapter.notifyDataSetChanged();
                            }catch (Exception e){
                                Toast.makeText(LayHistoryActivity.this, "2131755101"+e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Cancel only closes the dialog and leaves the record in place.
                    alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog.show();

                    return true;
                }
            });

            if(editing){
                EffectUtils.hideSlowly(holder.tv_date);
                EffectUtils.showSlowly(holder.cb_checkBox);
                holder.cb_checkBox.setClickable(true);
                // The listener is set before the setChecked call below. A recycled holder may
                // still carry a listener bound to another position, and replacing it first means
                // setChecked writes back to this position's bean rather than that one.
                holder.cb_checkBox.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            layBeanList.get(position).setChecked(true);
                        }else {
                            layBeanList.get(position).setChecked(false);
                        }
                    }
                });
                // Restores the box from the bean's flag, so a cell scrolled away and back keeps
                // its selection.
                if(layBeanList.get(position).isChecked()){
                    holder.cb_checkBox.setChecked(true);
                }else {
                    holder.cb_checkBox.setChecked(false);
                }

            }
            else {
                // Outside edit mode the checkbox is hidden and made unclickable, and the date text
                // is set again for the row.
                EffectUtils.showSlowly(holder.tv_date);
                EffectUtils.hideSlowly(holder.cb_checkBox);
                holder.cb_checkBox.setClickable(false);
                holder.tv_date.setText(layBeanList.get(position).getDate());
            }
        }

        @Override
        public int getItemCount() {
            return layBeanList.size();
        }

        /**
         * Holds the row, its two texts and the checkbox from item_lay_history. ll_item is the
         * inflated root, so the whole cell takes both taps and long-presses.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            View ll_item;
            TextView tv_content;
            TextView tv_date;
            CheckBox cb_checkBox;
            MyViewHolder(View itemView) {
                super(itemView);
                ll_item = itemView;
                tv_content = (TextView)itemView.findViewById(R.id.item_lay_history_tv_content);
                tv_date = (TextView) itemView.findViewById(R.id.item_lay_history_tv_date);
                cb_checkBox = (CheckBox) itemView.findViewById(R.id.item_lay_history_cb_checkBox);
            }
        }
    }
}
