// Stand-in for LeanCloud's IM AVIMMessageRecalledCallback (SDK not served here).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.messages.AVIMRecalledMessage;

public abstract class AVIMMessageRecalledCallback extends AVCallback<AVIMRecalledMessage> {
    public abstract void done(AVIMRecalledMessage message, AVException e);

    @Override
    protected void internalDone0(AVIMRecalledMessage message, AVException e) {
        done(message, e);
    }
}
