// Stand-in for LeanCloud's IM AVIMTextMessage (SDK not served here).
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class AVIMTextMessage extends AVIMTypedMessage {

    public String getText() {
        return content;
    }

    public void setText(String text) {
        content = text;
    }
}
