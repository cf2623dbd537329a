// Stand-in for LeanCloud's IM AVIMMessageManager (SDK not served here): the handler every open client's messages go to.
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {
    static AVIMMessageHandler sHandler;

    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        sHandler = handler;
    }
}
