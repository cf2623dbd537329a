/*
 * View holder for one chat row. The constructor inflates the left layout (others) or the right one
 * (self), and initView picks the matching avatar, name and content views. bindData stores the
 * message, resets avatar and name, then asks LCChatKit's profile provider to fill them for the
 * sender. Tapping the avatar sends a local broadcast carrying the sender id. Subclasses add
 * message content into conventLayout.
 */
package cn.leancloud.chatkit.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.R;
import cn.leancloud.chatkit.utils.LCIMConstants;

/**
 * 聊天条目：头像、昵称，内容由子类放进 conventLayout；左边是别人，右边是自己
 */
public class LCIMChatItemHolder extends RecyclerView.ViewHolder {
    protected boolean isLeft;
    protected AVIMMessage message;
    protected ImageView iv_avatar;
    protected TextView tv_name;
    protected LinearLayout conventLayout;

    public LCIMChatItemHolder(Context context, ViewGroup root, boolean isLeft) {
        super(LayoutInflater.from(context).inflate(isLeft ? R.layout.lcim_chat_item_left_layout
                : R.layout.lcim_chat_item_right_layout, root, false));
        this.isLeft = isLeft;
        initView();
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public void initView() {
        // Both layouts use different view ids, so this branch must match the layout chosen in the
        // constructor or the lookups return null.
        if (isLeft) {
            iv_avatar = (ImageView) itemView.findViewById(R.id.chat_left_iv_avatar);
            tv_name = (TextView) itemView.findViewById(R.id.chat_left_tv_name);
            conventLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_layout_content);
        } else {
            iv_avatar = (ImageView) itemView.findViewById(R.id.chat_right_iv_avatar);
            tv_name = (TextView) itemView.findViewById(R.id.chat_right_tv_name);
            conventLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_layout_content);
        }
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the first bindData has no message to report, so it is ignored.
                if (message == null) {
                    return;
                }
                Intent intent = new Intent(LCIMConstants.ACTION_SHOW_IDENTIFY);
                intent.putExtra(LCIMConstants.USER_ID, message.getFrom());
                // LocalBroadcastManager delivers only inside this app's process.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
    }

    public void bindData(Object o) {
        // Any object other than an AVIMMessage fails this cast with ClassCastException.
        message = (AVIMMessage) o;
        // Holders are reused for other rows, so the default avatar and empty name replace the
        // previous row's values until the profile lookup fills them.
        iv_avatar.setImageResource(R.drawable.lcim_default_avatar_icon);
        tv_name.setText("");
        LCChatKit.getInstance().getProfileProvider().fetchProfile(getContext(), message.getFrom(), iv_avatar, tv_name);
    }
}
