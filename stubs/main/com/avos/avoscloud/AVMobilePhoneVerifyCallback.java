// Stand-in for LeanCloud's AVMobilePhoneVerifyCallback (SDK not served here).
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback extends AVCallback<Void> {
    public abstract void done(AVException e);

    @Override
    protected void internalDone0(Void v, AVException e) {
        done(e);
    }
}
