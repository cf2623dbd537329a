/*
 * Holds one shared chat entry point: a lazily created singleton that keeps the profile provider
 * and the id of the last user whose chat client opened successfully. init installs a default
 * handler for every incoming instant message. A text equal to the mailbox-update key becomes a
 * check-new-message signal to the main screen's handler, and any other message is posted to
 * whichever conversation page has registered its handler in LCIMHandlerUtils. open must succeed
 * before getClient returns a client.
 */
package cn.leancloud.chatkit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import cn.leancloud.chatkit.activity.LCIMConversationActivity;
import cn.leancloud.chatkit.utils.LCIMHandlerUtils;
import cn.leancloud.chatkit.utils.MsgConstants;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;

/**
 * 即时通讯入口：持有用户资料提供者和当前用户的AVIMClient
 */
public final class LCChatKit {
    private static LCChatKit lcChatKit;
    private CustomUserProvider profileProvider;
    private String currentUserId;

    private LCChatKit() {
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances; every later call
     * returns the same object.
     */
    public static synchronized LCChatKit getInstance() {
        if (lcChatKit == null) {
            lcChatKit = new LCChatKit();
        }
        return lcChatKit;
    }

    /**
     * AVOSCloud 已在 ApplicationLike 中初始化，这里只接收即时通讯消息：
     * 信箱提醒交给主界面，其他消息交给打开着的会话页
     */
    public void init(Context context, String appId, String appKey) {
        AVIMMessageManager.registerDefaultMessageHandler(new AVIMMessageHandler() {
            @Override
            public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
                // Only an exact text match counts, and the return keeps the mailbox signal out of
                // any chat list.
                if (message instanceof AVIMTextMessage
                        && MsgConstants.KEY_UPDATE_MAIL_BOX.equals(((AVIMTextMessage) message).getText())) {
                    MessageUtils.sendNormalMessage(MainActivity.MSG_CHECK_NEW_MSG, UIUtils.getMainHandler());
                    return;
                }
                // When no conversation page is registered the message is dropped here, not queued.
                Handler convHandler = LCIMHandlerUtils.getConvHandler();
                if (convHandler != null) {
                    Message.obtain(convHandler, LCIMConversationActivity.MSG_ON_MESSAGE, message).sendToTarget();
                }
            }
        });
    }

    public void setProfileProvider(CustomUserProvider profileProvider) {
        this.profileProvider = profileProvider;
    }

    public CustomUserProvider getProfileProvider() {
        return profileProvider;
    }

    /**
     * 以userId登录即时通讯，成功后 getClient() 返回该用户的client
     */
    public void open(final String userId, final AVIMClientCallback callback) {
        AVIMClient.getInstance(userId).open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e == null) {
                    // Recorded only on success, so a failed open leaves getClient pointing at the
                    // previously opened user, or returning null.
                    currentUserId = userId;
                }
                // The caller's callback runs on success and failure alike and receives the error
                // unchanged.
                callback.done(client, e);
            }
        });
    }

    /**
     * 尚未 open 时为 null
     */
    public AVIMClient getClient() {
        if (currentUserId == null) {
            return null;
        }
        // The client is looked up again by id on each call rather than kept in a field.
        return AVIMClient.getInstance(currentUserId);
    }
}
