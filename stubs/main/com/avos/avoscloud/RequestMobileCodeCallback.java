// Stand-in for LeanCloud's RequestMobileCodeCallback (SDK not served here).
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback extends AVCallback<Void> {
    public abstract void done(AVException e);

    @Override
    protected void internalDone0(Void v, AVException e) {
        done(e);
    }
}
