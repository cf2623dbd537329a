// Stand-in for LeanCloud's IM AVIMMessage (SDK not served here).
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    protected String content;
    String from;
    String conversationId;
    String messageId;
    long timestamp;

    public String getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
