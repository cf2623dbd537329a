// Stand-in for LeanCloud's IM AVIMConversationMemberCountCallback (SDK not served here).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationMemberCountCallback extends AVCallback<Integer> {
    public abstract void done(Integer count, AVIMException e);

    @Override
    protected void internalDone0(Integer count, AVException e) {
        // Casts e; the SDK wraps it instead.
        done(count, (AVIMException) e);
    }
}
