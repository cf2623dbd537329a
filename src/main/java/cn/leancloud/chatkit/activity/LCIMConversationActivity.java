/*
 * Shows one conversation's messages and sends text into it. Startup runs in order: read the
 * extras, register mHandler as the shared conversation handler, require a logged-in user, open the
 * chat client under that user's object id, join first when the conversation is transient, then
 * load recent history. Incoming messages arrive later through mHandler from the default handler
 * set up in LCChatKit. Both history and live messages land in messageList, which ChatAdapter
 * renders as left or right, text or gift rows.
 */
package cn.leancloud.chatkit.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.ArrayList;
import java.util.List;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.R;
import cn.leancloud.chatkit.utils.LCIMConstants;
import cn.leancloud.chatkit.utils.LCIMHandlerUtils;
import cn.leancloud.chatkit.utils.MsgConstants;
import cn.leancloud.chatkit.viewholder.LCIMChatItemGiftHolder;
import cn.leancloud.chatkit.viewholder.LCIMChatItemHolder;
import xjsj.leanmeettwo.utils.UIUtils;

/**
 * 会话页：显示 CONVERSATION_ID 指定的会话（IS_TRANSIENT 为聊天室，先加入），可发送文字
 */
public class LCIMConversationActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The what-code LCChatKit posts with the incoming AVIMMessage as obj.
     */
    public static final int MSG_ON_MESSAGE = 1;
    /**
     * View types: left means sent by someone other than clientId; gift means a text that starts
     * with the gift key.
     */
    private static final int TYPE_LEFT_TEXT = 0;
    private static final int TYPE_RIGHT_TEXT = 1;
    private static final int TYPE_LEFT_GIFT = 2;
    private static final int TYPE_RIGHT_GIFT = 3;

    ImageButton ib_back;
    TextView tv_title;
    RecyclerView rv_list;
    EditText et_input;
    Button btn_send;

    String conversationId;
    AVIMConversation conversation;
    String clientId;
    /**
     * The single list behind the adapter, oldest first: history is prepended, while live and sent
     * messages are appended.
     */
    List<AVIMMessage> messageList = new ArrayList<>();
    ChatAdapter mAdapter;

    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_ON_MESSAGE) {
                AVIMMessage message = (AVIMMessage) msg.obj;
                // Every conversation's messages reach this shared handler, so those for other
                // conversations are ignored.
                if (conversationId.equals(message.getConversationId())) {
                    addMessage(message);
                }
            }
            // Returning false lets Handler go on to its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcim_conversation_activity);
        initView();
        initData();
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.lcim_conversation_ib_back);
        tv_title = (TextView) findViewById(R.id.lcim_conversation_tv_title);
        rv_list = (RecyclerView) findViewById(R.id.lcim_conversation_rv_list);
        et_input = (EditText) findViewById(R.id.lcim_conversation_et_input);
        btn_send = (Button) findViewById(R.id.lcim_conversation_btn_send);
    }

    private void initData() {
        conversationId = getIntent().getStringExtra(LCIMConstants.CONVERSATION_ID);
        final boolean isTransient = getIntent().getBooleanExtra(LCIMConstants.IS_TRANSIENT, false);
        ib_back.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter = new ChatAdapter());
        // Registered before the login check, so the handler is set even if the page finishes at
        // once; onDestroy clears it again.
        LCIMHandlerUtils.setConvHandler(mHandler);

        AVUser user = AVUser.getCurrentUser();
        if (user == null || conversationId == null) {
            UIUtils.showToastCenter("请先登录~");
            finish();
            return;
        }
        // The user's object id doubles as the chat client id and later decides which rows are
        // drawn on the right.
        clientId = user.getObjectId();
        LCChatKit.getInstance().open(clientId, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e != null) {
                    UIUtils.showToastCenter("连接聊天服务失败");
                    return;
                }
                conversation = client.getConversation(conversationId);
                // Transient conversations are chat rooms and must be joined before history is
                // read; a failed join leaves the list empty.
                if (isTransient) {
                    conversation.join(new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            if (e == null) {
                                loadHistory();
                            } else {
                                UIUtils.showToastCenter("加入聊天室失败");
                            }
                        }
                    });
                } else {
                    loadHistory();
                }
            }
        });
    }

    private void loadHistory() {
        if (conversation.getName() != null) {
            tv_title.setText(conversation.getName());
        }
        // Fetches up to the 20 most recent messages. They go to the front, so any live message
        // already appended stays after them.
        conversation.queryMessages(20, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messages, AVIMException e) {
                if (e == null && messages != null) {
                    messageList.addAll(0, messages);
                    mAdapter.notifyDataSetChanged();
                    // Jumps to the newest message after each load.
                    rv_list.scrollToPosition(messageList.size() - 1);
                }
            }
        });
    }

    private void addMessage(AVIMMessage message) {
        messageList.add(message);
        mAdapter.notifyDataSetChanged();
        rv_list.scrollToPosition(messageList.size() - 1);
    }

    private void sendText() {
        final String text = et_input.getText().toString().trim();
        // Blank or whitespace-only input, or a tap before the conversation is ready, sends
        // nothing.
        if (text.isEmpty() || conversation == null) {
            return;
        }
        final AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                // The input is cleared and the message shown only after the server accepts it; on
                // failure the text stays for another try.
                if (e == null) {
                    et_input.setText("");
                    addMessage(message);
                } else {
                    UIUtils.showToastCenter("发送失败");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lcim_conversation_ib_back) {
            onBackPressed();
        } else if (v.getId() == R.id.lcim_conversation_btn_send) {
            sendText();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared handler only if it is still this page's, so a newer conversation page
        // that registered its own keeps receiving.
        if (LCIMHandlerUtils.getConvHandler() == mHandler) {
            LCIMHandlerUtils.setConvHandler(null);
        }
        super.onDestroy();
    }

    class ChatAdapter extends RecyclerView.Adapter<LCIMChatItemHolder> {

        @Override
        public int getItemViewType(int position) {
            AVIMMessage message = messageList.get(position);
            // Example: a text from another user that starts with the gift key gives TYPE_LEFT_GIFT
            // (2); the same text sent by clientId gives TYPE_RIGHT_GIFT (3). A null text or a
            // non-text message is never a gift.
            boolean isGift = message instanceof AVIMTextMessage && ((AVIMTextMessage) message).getText() != null
                    && ((AVIMTextMessage) message).getText().startsWith(MsgConstants.KEY_SEND_GIFT);
            boolean isLeft = !clientId.equals(message.getFrom());
            if (isGift) {
                return isLeft ? TYPE_LEFT_GIFT : TYPE_RIGHT_GIFT;
            }
            return isLeft ? TYPE_LEFT_TEXT : TYPE_RIGHT_TEXT;
        }

        @Override
        public LCIMChatItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The left or right flag is recovered from the view type, so each holder knows which
            // side to lay out.
            if (viewType == TYPE_LEFT_GIFT || viewType == TYPE_RIGHT_GIFT) {
                return new LCIMChatItemGiftHolder(LCIMConversationActivity.this, parent, viewType == TYPE_LEFT_GIFT);
            }
            return new TextHolder(LCIMConversationActivity.this, parent, viewType == TYPE_LEFT_TEXT);
        }

        @Override
        public void onBindViewHolder(LCIMChatItemHolder holder, int position) {
            holder.bindData(messageList.get(position));
        }

        @Override
        public int getItemCount() {
            return messageList.size();
        }
    }

    static class TextHolder extends LCIMChatItemHolder {
        TextView tv_text;

        TextHolder(Context context, ViewGroup root, boolean isLeft) {
            super(context, root, isLeft);
        }

        @Override
        public void initView() {
            super.initView();
            // Runs after super.initView and appends a padded 16sp text view to conventLayout from
            // the base holder.
            tv_text = new TextView(getContext());
            tv_text.setTextSize(16);
            tv_text.setPadding(24, 12, 24, 12);
            conventLayout.addView(tv_text);
        }

        @Override
        public void bindData(Object o) {
            super.bindData(o);
            // Non-text messages set an empty string, so a recycled holder does not keep an older
            // message's text.
            tv_text.setText(message instanceof AVIMTextMessage ? ((AVIMTextMessage) message).getText() : "");
        }
    }
}
