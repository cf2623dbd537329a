// Stand-in for LeanCloud's LogInCallback (SDK not served here).
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> extends AVCallback<T> {
    public abstract void done(T user, AVException e);

    @Override
    protected void internalDone0(T user, AVException e) {
        done(user, e);
    }
}
