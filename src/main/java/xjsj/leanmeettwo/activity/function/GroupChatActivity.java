/*
 * Lists three fixed group chat rooms in a three-column grid, each tied to an existing conversation
 * id. Tapping a room while logged in opens the chat kit's conversation screen in transient mode.
 * Each bound cell looks up its room's member count in the background and shows it. Between
 * onCreate and onDestroy a local broadcast receiver listens for a show-identify action and opens
 * the sender's introduction screen with an add button. createChatRoom opens the default IM client
 * and creates a new named room.
 */
package xjsj.leanmeettwo.activity.function;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.activity.LCIMConversationActivity;
import cn.leancloud.chatkit.utils.LCIMConstants;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationsQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationMemberCountCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.identify.IntroductionActivity;
import xjsj.leanmeettwo.bean.GroupBean;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.UIUtils;

public class GroupChatActivity extends AppCompatActivity
{
    RecyclerView recyclerView;
    /**
     * Source of the grid's items; an adapter position is an index into this list.
     */
    List<GroupBean> groupBeanList = new ArrayList<>();
    GroupAdapter mAdapter;
    /**
     * Registered with LocalBroadcastManager in onCreate and removed in onDestroy, so it only
     * receives while the activity exists.
     */
    private ChatRoomBroadcastReceiver mReceiver = new ChatRoomBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        String title = "群聊 ";
        setTitle(title);
        initView();
        initData();
        registerIdentifyBroadcast();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unRegisterIdentifyBroadcast();
    }

    private void initView()
    {
        recyclerView = (RecyclerView) findViewById(R.id.activity_group_chat_rv_list);
    }

    private void initData()
    {
        // Each entry pairs a display name, an icon resource and a conversation id; list order is
        // grid order.
        groupBeanList.add(new GroupBean("杂谈", R.drawable.icon_group_chat_1, "5c35657e808ca40072edcbb9"));
        groupBeanList.add(new GroupBean("诗词", R.drawable.icon_group_chat_2, "5c35658044d904005d9f8ff7"));
        groupBeanList.add(new GroupBean("汉服", R.drawable.icon_group_chat_3, "5c356582808ca40072edcbc2"));
        recyclerView.setAdapter(mAdapter = new GroupAdapter());
        // Three columns hold all three groups in a single row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    /**
     * Opens the default IM client and, once it is open, creates a chat room with no initial
     * members under the given name. The result is reported by toast. If opening the client fails,
     * nothing is shown.
     */
    private void createChatRoom(final String name)
    {
        AVIMClient client = AVIMClient.getInstance(AVIMClient.getDefaultClient());
        client.open(new AVIMClientCallback()
        {
            @Override
            public void done(AVIMClient client, AVIMException e)
            {
                if (e == null)
                {
                    List<String> memberIds = new ArrayList<>();
                    client.createChatRoom(memberIds, name, null, true, new AVIMConversationCreatedCallback()
                    {
                        @Override
                        public void done(AVIMConversation chatroom, AVIMException e)
                        {
                            if (e == null)
                            {
                                UIUtils.showToastCenter("创建成功");
                            } else
                            {
                                UIUtils.showToastCenter("创建失败" + e.toString());
                            }
                        }
                    });
                }
            }
        });
    }

    private void gotoChatRoom(String conversationId)
    {
        Intent intent = new Intent(this, LCIMConversationActivity.class);
        intent.putExtra(LCIMConstants.CONVERSATION_ID, conversationId);
        // The transient flag tells the chat kit's conversation screen to treat this conversation
        // as a chat room.
        intent.putExtra(LCIMConstants.IS_TRANSIENT, true);
        startActivity(intent);
    }

    private void registerIdentifyBroadcast()
    {
        // This action string must match the case in ChatRoomBroadcastReceiver, or received
        // broadcasts fall through to default and are ignored.
        IntentFilter filter = new IntentFilter("xjsj.leanmeettwo.action.ACTION_SHOW_IDENTIFY");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    private void unRegisterIdentifyBroadcast()
    {
        // Unregistering releases the manager's reference to the receiver, which also holds the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private class ChatRoomBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle extras = intent.getExtras();
            String action = intent.getAction();
            // A broadcast without an action cannot match any case, so it is dropped before the
            // switch.
            if (action == null)
            {
                return;
            }
            switch (action)
            {
                case "xjsj.leanmeettwo.action.ACTION_SHOW_IDENTIFY":
                    Intent introIntent = new Intent(GroupChatActivity.this, IntroductionActivity.class);
                    // The broadcast's "userId" extra becomes the introduction screen's owner id,
                    // and the add button is shown there.
                    introIntent.putExtra("intent_key_owner_id", extras.getString("userId"));
                    introIntent.putExtra("intent_key_add_button_exist", true);
                    startActivity(introIntent);
                    break;
                default:
                    break;
            }
        }

    }

    class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.MyViewHolder>
    {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new MyViewHolder(LayoutInflater.from(GroupChatActivity.this).inflate(R.layout.item_group, parent,
                    false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position)
        {
            holder.civ_image.setImageDrawable(getResources().getDrawable(groupBeanList.get(position).imageResId));
            holder.tv_group_name.setText(groupBeanList.get(position).groupName);
            // The listener keeps the position from bind time, so a tap opens the conversation of
            // the item bound at that position.
            holder.ll_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Taps do nothing while no user is logged in.
                    if (CloudUtils.isUserLogin())
                    {
                        gotoChatRoom(groupBeanList.get(position).conversationId);
                    }
                }
            });
            // The member count is only fetched for a logged-in user whose chat-kit client exists;
            // otherwise tv_num keeps whatever text it already has.
            if (CloudUtils.isUserLogin())
            {
                AVIMClient imClient = LCChatKit.getInstance().getClient();
                if (imClient == null)
                {
                    return;
                }
                AVIMConversationsQuery query = imClient.getConversationsQuery();
                // The query matches on the stored conversation id, and only the first match is
                // used.
                query.whereEqualTo("objectId", groupBeanList.get(position).conversationId);
                query.findInBackground(new AVIMConversationQueryCallback()
                {
                    @Override
                    public void done(List<AVIMConversation> conversations, AVIMException e)
                    {
                        // Query errors, null results and empty results all leave the cell's count
                        // unchanged.
                        if (e != null || conversations == null || conversations.isEmpty())
                        {
                            return;
                        }
                        conversations.get(0).getMemberCount(new AVIMConversationMemberCountCallback()
                        {
                            @Override
                            public void done(Integer count, AVIMException e)
                            {
                                // The count is written into the holder captured when this cell was
                                // bound, once the second background call returns.
                                holder.tv_num.setText(String.valueOf(count));
                            }
                        });
                    }
                });
            }
        }

        @Override
        public int getItemCount()
        {
            // The count follows groupBeanList, which initData fills with three entries.
            return groupBeanList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder
        {
            LinearLayout ll_layout;
            CircleImageView civ_image;
            TextView tv_group_name;
            TextView tv_num;

            public MyViewHolder(View itemView)
            {
                super(itemView);
                ll_layout = (LinearLayout) itemView.findViewById(R.id.item_group_ll_layout);
                civ_image = (CircleImageView) itemView.findViewById(R.id.item_group_civ_image);
                tv_group_name = (TextView) itemView.findViewById(R.id.item_group_tv_name);
                tv_num = (TextView) itemView.findViewById(R.id.item_group_tv_num);
            }
        }
    }
}
