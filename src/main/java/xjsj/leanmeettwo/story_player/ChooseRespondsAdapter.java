/*
 * Lists reply choices from a JSON array of strings and reports the tapped index to the chat
 * handler as MSG_SELECTED_REPLY, where the index selects the story branch. Only one choice is
 * accepted per list: isChosen blocks further taps until updateList supplies the next set and
 * clears the flag.
 */
package xjsj.leanmeettwo.story_player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import xjsj.leanmeettwo.R;

/**
 * 回复选项：点击第i句，剧情走向第i个分支
 */
public class ChooseRespondsAdapter extends RecyclerView.Adapter<ChooseRespondsAdapter.MyViewHolder> {
    Context context;
    Handler chatHandler;
    JSONArray wordsList = new JSONArray();
    /**
     * Set by the first tap and checked by every later tap on any row, so a double tap cannot pick
     * two branches.
     */
    private boolean isChosen = false;

    public ChooseRespondsAdapter(Context context, Handler chatHandler) {
        this.context = context;
        this.chatHandler = chatHandler;
    }

    public void updateList(JSONArray wordsList) {
        // A null array becomes an empty one, so getItemCount returns 0 instead of failing.
        this.wordsList = wordsList == null ? new JSONArray() : wordsList;
        // Cleared along with the new list so the next set of choices can be picked.
        isChosen = false;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_story_respond, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tv_words.setText(wordsList.getString(position));
        holder.tv_words.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChosen) {
                    return;
                }
                isChosen = true;
                Message message = Message.obtain();
                message.what = ChatDialog.MSG_SELECTED_REPLY;
                Bundle bundle = new Bundle();
                // The position captured at bind time is the branch index the chat dialog receives.
                bundle.putInt(ChatDialog.KEY_POSITION, position);
                message.setData(bundle);
                chatHandler.sendMessage(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_words;

        MyViewHolder(View itemView) {
            super(itemView);
            tv_words = (TextView) itemView.findViewById(R.id.item_story_respond_tv_words);
        }
    }
}
