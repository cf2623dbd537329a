// Stand-in for LeanCloud's IM AVIMMessageHandler (SDK not served here): override onMessage to receive messages.
package com.avos.avoscloud.im.v2;

public class AVIMMessageHandler {
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
