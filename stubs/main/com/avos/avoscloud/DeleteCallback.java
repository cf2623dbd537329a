// Stand-in for LeanCloud's DeleteCallback (SDK not served here).
package com.avos.avoscloud;

public abstract class DeleteCallback extends AVCallback<Void> {
    public abstract void done(AVException e);

    @Override
    protected void internalDone0(Void v, AVException e) {
        done(e);
    }
}
