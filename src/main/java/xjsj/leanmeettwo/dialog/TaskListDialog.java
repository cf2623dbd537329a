/*
 * Lists the stored tasks in a one-column dialog, lets the user pick one, and offers two actions on
 * the picked task. Each action first asks for confirmation through a TipsDialog: paying one coin
 * moves the task's occur time to now, and forgetting deletes the task. The task list, the selected
 * index and the highlighted row are shared by the dialog's click handler and the inner adapter, so
 * tapping a row changes which task the buttons then act on. The accelerate button is shown only
 * while the picked task's occur time lies in the future.
 */
package xjsj.leanmeettwo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.TaskBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.UIUtils;

public class TaskListDialog extends Dialog implements View.OnClickListener {
    /**
     * Loaded once from StoreDao in initData. The adapter, both action handlers and getItemCount
     * all read this same list, so any removal must be followed by notifyDataSetChanged.
     */
    private List<TaskBean> taskBeanList;
    private RecyclerView rv_task_list;
    private TaskAdapter mAdapter;
    private Button btn_accelerate_task, btn_forget_task;
    private ImageView iv_cancel;
    private Context myContext;
    /**
     * Index into taskBeanList that the accelerate and forget actions act on. It starts at the
     * first row and goes back to 0 after a delete, so it does not point past the shortened list.
     */
    private int selectedIndex = 0;
    private TipsDialog tipsDialog;
    /**
     * Set once the first row has been recorded as rl_pre_check, so later rebinds of position 0
     * don't replace the row that is currently highlighted.
     */
    boolean initialed = false;
    /**
     * Row whose background is highlighted now; a row tap resets it to the plain colour before
     * highlighting the new row.
     */
    RelativeLayout rl_pre_check = null;

    public TaskListDialog(Context context) {
        super(context);
        myContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The content view must be set before initView, because findViewById searches this layout.
        setContentView(R.layout.dialog_task_list);
        initView();
        initData();
    }

    private void initView() {
        rv_task_list = findViewById(R.id.dialog_task_list_rv_list);
        btn_accelerate_task = findViewById(R.id.dialog_task_list_btn_accelerate_task);
        btn_forget_task = findViewById(R.id.dialog_task_list_btn_forget_task);
        iv_cancel = findViewById(R.id.dialog_task_list_iv_cancel);
    }

    private void initData() {
        taskBeanList = new StoreDao(UIUtils.getContext()).queryAllTasks();
        rv_task_list.setLayoutManager(new GridLayoutManager(myContext, 1));
        rv_task_list.setAdapter(mAdapter = new TaskAdapter());
        iv_cancel.setOnClickListener(this);
        btn_accelerate_task.setOnClickListener(this);
        btn_forget_task.setOnClickListener(this);
        mAdapter.notifyDataSetChanged();
        Log.d("StoryListDialog", "taskBeanList size is " + taskBeanList.size());
        // Visibility is decided from the first task because selectedIndex starts at 0.
        if (taskBeanList != null && taskBeanList.size() != 0) {
            // occur_time is a millisecond timestamp stored as a string, so a time at or before now
            // gives zero or less and hides the accelerate button.
            long time = Long.valueOf(taskBeanList.get(0).occur_time) - System.currentTimeMillis();
            if (time <= 0) //代表立即发生
            {
                btn_accelerate_task.setVisibility(View.INVISIBLE);
            } else {
                btn_accelerate_task.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_task_list_iv_cancel:
                dismiss();
                break;
            case R.id.dialog_task_list_btn_accelerate_task:
                if (taskBeanList.size() == 0) {
                    return;
                }
                // This listener replaces TipsDialog's default dismiss, so it must close the
                // confirmation itself. When the coin check fails, nothing happens and the
                // confirmation stays open.
                tipsDialog = new TipsDialog(getContext(), "提示", "花费1灯币消除任务延时吗?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CloudUtils.isCoinEnough(1)) {
                            // A task that is already due is left unchanged and costs nothing.
                            if (Long.valueOf(taskBeanList.get(selectedIndex).occur_time) < System.currentTimeMillis()) {
                                UIUtils.showToastCenter("任务无需加速");
                                return;
                            }
                            CloudUtils.cutCoin(1);
                            // The stored record and the in-memory bean both get the current time,
                            // so the list loses its countdown without reloading from the store.
                            StoreDao.getInstance().updateTaskOccurTime(taskBeanList.get(selectedIndex).storyId, String.valueOf(System.currentTimeMillis()));
                            taskBeanList.get(selectedIndex).occur_time = String.valueOf(System.currentTimeMillis());
                            mAdapter.notifyDataSetChanged();
                            UIUtils.showToastCenter("消除成功");
                            tipsDialogDismiss();
                        }
                    }
                });
                tipsDialog.show();
                break;
            case R.id.dialog_task_list_btn_forget_task:
                if (taskBeanList.size() == 0) {
                    return;
                }
                tipsDialog = new TipsDialog(getContext(), "提示", "确定放弃该任务吗?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only while the index is inside the list. After the removal the
                        // selection returns to the first row.
                        if (taskBeanList.size() > selectedIndex) {
                            StoreDao.getInstance().deleteTask(taskBeanList.get(selectedIndex).storyId);
                            taskBeanList.remove(selectedIndex);
                            selectedIndex = 0;
                            mAdapter.notifyDataSetChanged();
                            tipsDialogDismiss();
                        }
                    }
                });
                tipsDialog.show();
                break;
        }
    }

    /**
     * Both confirm handlers close the confirmation through here, because their custom listener
     * replaced TipsDialog's own dismiss.
     */
    private void tipsDialogDismiss() {
        if (tipsDialog != null) {
            tipsDialog.dismiss();
        }
    }


    class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(myContext).inflate(R.layout.item_task, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Milliseconds until the task occurs. Example: 9,000,000 ms gives 2 whole hours and 30
            // minutes, so the prefix is the hour count and the minute count. 90,000 ms gives 0
            // hours and 1 minute, so only minutes are shown. Less than one minute, or a time
            // already past, gives an empty prefix and only the description.
            final long time = Long.valueOf(taskBeanList.get(position).occur_time) - System.currentTimeMillis();
            String hhText = time / (1000 * 60 * 60) > 0 ? String.valueOf(time / (1000 * 60 * 60)) + "小时" + String.valueOf(time % (1000 * 60 * 60) / (1000 * 60)) + "分钟后" : time / (1000 * 60 * 60) == 0 && time % (1000 * 60 * 60) / (1000 * 60) > 0 ? String.valueOf(time % (1000 * 60 * 60) / (1000 * 60)) + "分钟后" : "";
            holder.tv_task.setText(hhText + taskBeanList.get(position).describe);

            // The selected row gets the rounded highlight. The first bind of row 0 also records it
            // as the highlighted row, so the first tap elsewhere can clear it.
            if (selectedIndex == position) {
                holder.rl_item.setBackground(myContext.getResources().getDrawable(R.drawable.shape_corner));
                if (position == 0 && !initialed) {
                    rl_pre_check = holder.rl_item;
                    initialed = true;
                }
            }

            // The listener captures this bind's position and remaining time. The accelerate
            // button's visibility therefore follows the time computed when the row was last bound,
            // not the time of the tap.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rl_pre_check != null) {
                        rl_pre_check.setBackground(myContext.getResources().getDrawable(R.color.colorPerspective));
                    }
                    selectedIndex = position;
                    holder.rl_item.setBackground(myContext.getResources().getDrawable(R.drawable.shape_corner));
                    rv_task_list.scrollToPosition(position);
                    if (time <= 0) {
                        btn_accelerate_task.setVisibility(View.INVISIBLE);
                    } else {
                        btn_accelerate_task.setVisibility(View.VISIBLE);
                    }
                    rl_pre_check = holder.rl_item;
                }
            };
            // The item and its text share one listener, so a tap on either selects the row.
            holder.v_item.setOnClickListener(clickListener);
            holder.tv_task.setOnClickListener(clickListener);

        }

        @Override
        public int getItemCount() {
            return taskBeanList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            View v_item;
            RelativeLayout rl_item;
            TextView tv_task;

            public MyViewHolder(View itemView) {
                super(itemView);
                v_item = itemView;
                rl_item = (RelativeLayout) v_item.findViewById(R.id.item_task_rl_item);
                tv_task = (TextView) v_item.findViewById(R.id.item_task_tv_task);
            }
        }
    }
}
