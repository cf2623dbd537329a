// Stand-in for LeanCloud's IM AVIMConversation (SDK not served here): a client's view of a _Conversation row of AVServer.
// Members (for a chat room: those who joined) get each message through AVIMMessageManager's handler, if their client is open.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationMemberCountCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessageRecalledCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMRecalledMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AVIMConversation {
    private final AVIMClient client;
    private final Map<String, Object> row;

    AVIMConversation(AVIMClient theClient, Map<String, Object> theRow) {
        client = theClient;
        row = theRow;
    }

    public String getConversationId() {
        return (String) row.get("objectId");
    }

    public String getName() {
        return (String) row.get("name");
    }

    public boolean isTransient() {
        return Boolean.TRUE.equals(row.get("tr"));
    }

    @SuppressWarnings("unchecked")
    private List<String> members() {
        return (List<String>) row.get("m");
    }

    @SuppressWarnings("unchecked")
    private List<AVIMMessage> messages() {
        return (List<AVIMMessage>) row.get("msgs");
    }

    public List<String> getMembers() {
        synchronized (AVServer.class) {
            return new ArrayList<>(members());
        }
    }

    public void getMemberCount(AVIMConversationMemberCountCallback callback) {
        synchronized (AVServer.class) {
            AVServer.answer(callback, members().size(), null);
        }
    }

    public void join(AVIMConversationCallback callback) {
        synchronized (AVServer.class) {
            if (!members().contains(client.getClientId())) {
                members().add(client.getClientId());
            }
        }
        AVServer.answer(callback, null, null);
    }

    /** Only a member may send; the other members' open clients receive it on the main looper. */
    public void sendMessage(final AVIMMessage message, AVIMConversationCallback callback) {
        synchronized (AVServer.class) {
            if (!client.open || !members().contains(client.getClientId())) {
                AVServer.answer(callback, null, new AVIMException(4401, "Not a member of the conversation, or the client is not open."));
                return;
            }
            message.from = client.getClientId();
            message.conversationId = getConversationId();
            message.messageId = AVServer.newId();
            message.timestamp = System.currentTimeMillis();
            messages().add(message);
            final AVIMMessageHandler handler = AVIMMessageManager.sHandler;
            for (String id : members()) {
                final AVIMClient other = AVServer.CLIENTS.get(id);
                if (handler != null && other != null && other != client && other.open) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onMessage(message, new AVIMConversation(other, row), other);
                        }
                    });
                }
            }
        }
        AVServer.answer(callback, null, null);
    }

    public void recallMessage(AVIMTypedMessage message, AVIMMessageRecalledCallback callback) {
        AVIMRecalledMessage recalled = new AVIMRecalledMessage();
        AVIMMessage m = recalled;
        m.from = message.from;
        m.conversationId = message.conversationId;
        m.messageId = message.messageId;
        m.timestamp = message.timestamp;
        synchronized (AVServer.class) {
            int i = messages().indexOf(message);
            if (i >= 0) {
                messages().set(i, recalled);
            }
        }
        AVServer.answer(callback, recalled, null);
    }

    /** Nothing is cached on this side. */
    public void removeFromLocalCache(AVIMMessage message) {
    }

    /** The last messages of the conversation, oldest first. */
    public void queryMessages(int limit, AVIMMessagesQueryCallback callback) {
        synchronized (AVServer.class) {
            List<AVIMMessage> all = messages();
            AVServer.answer(callback, new ArrayList<>(all.subList(Math.max(0, all.size() - limit), all.size())), null);
        }
    }
}
