// Stand-in for LeanCloud's IM AVIMConversationQueryCallback (SDK not served here).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

import java.util.List;

public abstract class AVIMConversationQueryCallback extends AVCallback<List<AVIMConversation>> {
    public abstract void done(List<AVIMConversation> conversations, AVIMException e);

    @Override
    protected void internalDone0(List<AVIMConversation> conversations, AVException e) {
        // Casts e, where the SDK wraps it in AVIMException.
        done(conversations, (AVIMException) e);
    }
}
