/*
 * Lists the meet records stored through StoreDao in a two-column grid, where the user can open
 * one, delete one with a long press, or switch to an edit mode to tick and delete several.
 * onCreate runs initView before initData because initData registers listeners on the views that
 * initView looks up. meetBeanList is the state everything shares: the adapter reads it on every
 * count and bind, and each delete path replaces it with a fresh query. The checked flag on each
 * bean carries the selection from the checkboxes to the delete button. Tapping a card starts
 * ShowMeetHistoryActivity with the record's content, date, author id and author name as extras.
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
import xjsj.leanmeettwo.bean.MeetBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.UIUtils;

public class MeetHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout rl_bottom_layout;
    TextView tv_edit, tv_select_all, tv_delete;
    ImageButton ib_back;
    /**
     * Rows in the order sd.queryAllMeets returns them. The adapter keeps no copy, so a refresh
     * only needs a new list assigned here followed by notifyDataSetChanged.
     */
    List<MeetBean> meetBeanList;
    boolean editing;        //是否处于编辑状态，如果是则checkbox可见
    private RecyclerView mRecyclerView;
    private MeetHistoryListAdapter mAdapter;
    StoreDao sd;//数据库管理类


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_history);
        initView();
        initData();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.activity_meet_history_recyclerview);
        rl_bottom_layout = findViewById(R.id.activity_meet_history_rl_bottom_layout);
        tv_edit = findViewById(R.id.activity_meet_history_tv_edit);
        tv_select_all = findViewById(R.id.activity_meet_history_tv_select_all);
        tv_delete = findViewById(R.id.activity_meet_history_tv_delete);
        ib_back = findViewById(R.id.activity_search_user_ib_back);
    }

    private void initData() {
        editing = false;
        sd = new StoreDao(UIUtils.getContext());
        meetBeanList = sd.queryAllMeets();
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new MeetHistoryListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        ib_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Edit toggles selection mode, select-all marks every bean, delete removes the marked
        // beans, and back leaves the screen. Any other id falls to default and does nothing.
        switch (v.getId()) {
            default:
                break;
            case R.id.activity_meet_history_tv_edit:
                if (editing) {
                    editing = false;
                    tv_edit.setText("编辑");
                    // On leaving edit mode, the bar's current measured height is passed to
                    // EffectUtils.bottomDownSlowly, and the label goes back to "编辑".
                    EffectUtils.bottomDownSlowly(rl_bottom_layout, rl_bottom_layout.getHeight());
                } else {
                    editing = true;
                    tv_edit.setText("取消");
                    EffectUtils.bottomResetSlowly(rl_bottom_layout);

                    //重置所有状态为未选中
                    for (MeetBean meetBean : meetBeanList) {
                        meetBean.setChecked(false);
                    }
                }
                // A full rebind shows or hides the checkboxes on every card, because
                // onBindViewHolder reads editing on each bind.
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.activity_meet_history_tv_delete:
                // Only the list is read here, and it is replaced after the loop ends, so nothing
                // is removed while it is being iterated.
                for (MeetBean meetBean : meetBeanList) {
                    if (meetBean.isChecked()) {
                        sd.delete("meet", meetBean.getId());
                    }
                }
                // The list is queried again rather than edited in place, so the grid matches what
                // sd holds. For example, 5 rows with 2 checked give 3 rows after the refresh.
                meetBeanList = sd.queryAllMeets();
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.activity_meet_history_tv_select_all:
                for (MeetBean meetBean : meetBeanList) {
                    meetBean.setChecked(true);
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.activity_search_user_ib_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Renders each bean as a card. The editing flag decides whether the card shows author and date
     * or a checkbox.
     */
    class MeetHistoryListAdapter extends RecyclerView.Adapter<MeetHistoryListAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            return new MyViewHolder(LayoutInflater.from(MeetHistoryActivity.this).inflate(R.layout.item_meet_history, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            //内容
            holder.tv_content.setText(meetBeanList.get(position).getContent());

            //初始化item点击事件跳转
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra keys here must match the ones ShowMeetHistoryActivity reads.
                    // Position is the index captured when this holder was last bound.
                    Intent intent = new Intent(MeetHistoryActivity.this, ShowMeetHistoryActivity.class);
                    intent.putExtra("intent_key_meet_content", meetBeanList.get(position).getContent());
                    intent.putExtra("intent_key_meet_date", meetBeanList.get(position).getDate());
                    intent.putExtra("intent_key_owner_id", meetBeanList.get(position).getAuthor_id());
                    intent.putExtra("intent_key_owner_name", meetBeanList.get(position).getAuthor_name());
                    startActivity(intent);
                }
            });

            //初始化长按出现删除提示框
            holder.ll_item.setOnLongClickListener(new View.OnLongClickListener() {
                // Returning true consumes the long press, so the card's click listener does not
                // also open the detail screen.
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MeetHistoryActivity.this);
                    builder.setTitle(R.string.tips)
                            .setMessage(R.string.whether_to_delete_this_record)
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Deletes this one record, then re-queries and redraws the
                                        // same way the batch delete does. Any exception is caught
                                        // and shown in a short toast with its text instead of
                                        // leaving the dialog callback.
                                        sd.delete("meet", meetBeanList.get(position).getId());
                                        meetBeanList = sd.queryAllMeets();
                                        mAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        Toast.makeText(MeetHistoryActivity.this, "2131755101" + e.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                // An empty listener: the button only closes the dialog.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                    return true;
                }
            });

            //初始化checkbox
            if (editing) {
                EffectUtils.hideSlowly(holder.tv_author);
                EffectUtils.hideSlowly(holder.tv_date);
                EffectUtils.showSlowly(holder.cb_checkBox);
                holder.cb_checkBox.setClickable(true);
                // The listener is replaced before setChecked below. A recycled holder still
                // carries the listener bound to its previous position, and setChecked would fire
                // it. In this order the call only writes this bean's own value back to itself.
                holder.cb_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            meetBeanList.get(position).setChecked(true);
                        } else {
                            meetBeanList.get(position).setChecked(false);
                        }
                    }
                });
                if (meetBeanList.get(position).isChecked()) {
                    holder.cb_checkBox.setChecked(true);
                } else {
                    holder.cb_checkBox.setChecked(false);
                }
            } else {
                EffectUtils.showSlowly(holder.tv_author);
                EffectUtils.showSlowly(holder.tv_date);
                EffectUtils.hideSlowly(holder.cb_checkBox);
                // Outside edit mode the box cannot be toggled by the user. Author and date text
                // are filled only in this branch.
                holder.cb_checkBox.setClickable(false);

                holder.tv_author.setText(meetBeanList.get(position).getAuthor_name());
                holder.tv_date.setText(meetBeanList.get(position).getDate());
            }
        }

        @Override
        public int getItemCount() {
            // Read from the field on every call, so a list replaced after a delete is counted at
            // once.
            return meetBeanList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout ll_item;
            TextView tv_content;
            TextView tv_author;
            TextView tv_date;
            CheckBox cb_checkBox;

            MyViewHolder(View itemView) {
                super(itemView);
                // The item layout's root must be a RelativeLayout, or this cast throws
                // ClassCastException.
                ll_item = (RelativeLayout) itemView;
                tv_content = itemView.findViewById(R.id.item_meet_history_tv_content);
                tv_author = itemView.findViewById(R.id.item_meet_history_tv_author);
                tv_date = itemView.findViewById(R.id.item_meet_history_tv_date);
                cb_checkBox = itemView.findViewById(R.id.item_meet_history_cb_checkBox);
            }
        }
    }
}
