// Stand-in for LeanCloud's IM AVIMClientCallback (SDK not served here).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMClientCallback extends AVCallback<AVIMClient> {
    public abstract void done(AVIMClient client, AVIMException e);

    @Override
    protected void internalDone0(AVIMClient client, AVException e) {
        // Casts e, where the SDK wraps it instead.
        done(client, (AVIMException) e);
    }
}
