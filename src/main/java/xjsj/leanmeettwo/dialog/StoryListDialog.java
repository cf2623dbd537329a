/*
 * Lists every story StoreDao returns in a single-column list; each row shows the script name and
 * the starting person id. Tapping that text hands the story id, start person id and script name to
 * StoryPlayer. The stories are read once when the dialog is built, and the close icon dismisses
 * it.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.StoryBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.story_player.StoryPlayer;
import xjsj.leanmeettwo.utils.UIUtils;

public class StoryListDialog extends Dialog implements View.OnClickListener {

    private Context myContext;

    private RecyclerView rv_story_list;
    private ImageView iv_cancel;

    private StoryAdapter mAdapter;
    private List<StoryBean> storyBeanList;


    public StoryListDialog(Context context) {
        super(context);
        myContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置对话框以外的区域为透明色
        setContentView(R.layout.dialog_story_list);
        initView();
        initData();
    }

    private void initView() {
        rv_story_list = findViewById(R.id.dialog_story_list_rv_list);
        iv_cancel = findViewById(R.id.dialog_story_list_iv_cancel);
    }

    private void initData() {
        // The StoreDao is built on the context from UIUtils, not on this dialog's context; the
        // list is not reloaded while the dialog is open.
        storyBeanList = new StoreDao(UIUtils.getContext()).queryAllStories();
        // A grid with one column lays the rows out as a plain vertical list.
        rv_story_list.setLayoutManager(new GridLayoutManager(myContext, 1));
        rv_story_list.setAdapter(mAdapter = new StoryAdapter());
        iv_cancel.setOnClickListener(this);
        mAdapter.notifyDataSetChanged();
        Log.d("StoryListDialog", "storyBeanList size is " + storyBeanList.size());

        // Writes every story name to the log under the StoryListDialog tag.
        for (int i = 0; i < storyBeanList.size(); i++) {
            Log.d("StoryListDialog", storyBeanList.get(i).name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_story_list_iv_cancel:
                dismiss();
                break;
        }
    }

    class StoryAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(myContext).inflate(R.layout.item_story, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder HOLDER, int position) {
            MyViewHolder holder = (MyViewHolder) HOLDER;
            // The row text joins the script name, the literal "start per id" and the start person
            // id with no spaces around the label.
            holder.tv_story.setText(storyBeanList.get(position).scriptName + "start per id" + storyBeanList.get(position).startPersonId);
            // Only the text view takes taps, not the whole row.
            holder.tv_story.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The story plays with this dialog's own context, and the bean is read at tap
                    // time from the list loaded in initData.
                    StoryPlayer.getInstance().playStory(getContext(), storyBeanList.get(position).storyId, storyBeanList.get(position).startPersonId, storyBeanList.get(position).scriptName);
                }
            });
        }

        @Override
        public int getItemCount() {
            return storyBeanList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_story;
            View item;

            public MyViewHolder(View itemView) {
                super(itemView);
                item = itemView;
                tv_story = item.findViewById(R.id.item_story_tv_story);
            }
        }
    }
}
