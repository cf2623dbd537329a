// Stand-in for LeanCloud's IM AVIMClient (SDK not served here): one client per id in this process; conversations are
// rows of _Conversation on the in-process AVServer, and messages reach the other open clients of this process.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AVIMClient {
    private static String sDefaultClientId = "";
    private final String clientId;
    boolean open;

    private AVIMClient(String theClientId) {
        clientId = theClientId;
    }

    public static AVIMClient getInstance(String clientId) {
        synchronized (AVServer.class) {
            AVIMClient client = AVServer.CLIENTS.get(clientId);
            if (client == null) {
                client = new AVIMClient(clientId);
                AVServer.CLIENTS.put(clientId, client);
            }
            sDefaultClientId = clientId;
            return client;
        }
    }

    /** The id of the client last asked for. */
    public static String getDefaultClient() {
        return sDefaultClientId;
    }

    /**
     * This has an empty body here, so the setting has no effect, while the LeanCloud SDK changes
     * how offline messages are delivered to the client.
     */
    public static void setUnreadNotificationEnabled(boolean enabled) {
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * No connection is made here: open only marks the client and answers with it at once, while
     * the LeanCloud SDK logs the client in to the real-time server and can report a failure.
     */
    public void open(AVIMClientCallback callback) {
        open = true;
        AVServer.answer(callback, this, null);
    }

    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   AVIMConversationCreatedCallback callback) {
        createConversation(members, name, attributes, false, false, callback);
    }

    public void createChatRoom(List<String> members, String name, Map<String, Object> attributes, boolean isUnique,
                               AVIMConversationCreatedCallback callback) {
        createConversation(members, name, attributes, true, isUnique, callback);
    }

    /** A unique conversation with the same members is found again instead of made anew. */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes, boolean isTransient,
                                   boolean isUnique, AVIMConversationCreatedCallback callback) {
        List<String> m = new ArrayList<>(new HashSet<>(members));
        if (!m.contains(clientId)) {
            m.add(clientId);
        }
        Map<String, Object> row = null;
        synchronized (AVServer.class) {
            for (Map<String, Object> r : AVServer.table("_Conversation").values()) {
                if (isUnique && Boolean.TRUE.equals(r.get("unique")) && Boolean.valueOf(isTransient).equals(r.get("tr"))
                        && new HashSet<>(m).equals(new HashSet<>((List) r.get("m")))) {
                    row = r;
                }
            }
            if (row == null) {
                row = new HashMap<>();
                row.put("objectId", AVServer.newId());
                row.put("name", name);
                row.put("m", m);
                row.put("tr", isTransient);
                row.put("unique", isUnique);
                row.put("attr", attributes);
                row.put("msgs", new ArrayList<AVIMMessage>());
                AVServer.table("_Conversation").put((String) row.get("objectId"), row);
            }
        }
        AVServer.answer(callback, new AVIMConversation(this, row), null);
    }

    public AVIMConversationsQuery getConversationsQuery() {
        return new AVIMConversationsQuery(this);
    }

    /** The conversation with this id, or null if the server has none. */
    public AVIMConversation getConversation(String conversationId) {
        synchronized (AVServer.class) {
            Map<String, Object> row = AVServer.table("_Conversation").get(conversationId);
            return row == null ? null : new AVIMConversation(this, row);
        }
    }
}
