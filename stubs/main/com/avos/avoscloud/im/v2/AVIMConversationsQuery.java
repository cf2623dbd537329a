// Stand-in for LeanCloud's IM AVIMConversationsQuery (SDK not served here): evaluated over the _Conversation rows of AVServer.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversationsQuery {
    private final AVIMClient client;
    private final Map<String, Object> equals = new LinkedHashMap<>();

    AVIMConversationsQuery(AVIMClient theClient) {
        client = theClient;
    }

    public AVIMConversationsQuery whereEqualTo(String key, Object value) {
        equals.put(key, value);
        return this;
    }

    public void findInBackground(AVIMConversationQueryCallback callback) {
        List<AVIMConversation> result = new ArrayList<>();
        synchronized (AVServer.class) {
            for (Map<String, Object> row : AVServer.table("_Conversation").values()) {
                boolean match = true;
                for (Map.Entry<String, Object> e : equals.entrySet()) {
                    match &= AVServer.same(row.get(e.getKey()), e.getValue());
                }
                if (match) {
                    result.add(new AVIMConversation(client, row));
                }
            }
        }
        AVServer.answer(callback, result, null);
    }
}
