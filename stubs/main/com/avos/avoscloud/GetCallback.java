// Stand-in for LeanCloud's GetCallback (SDK not served here).
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> extends AVCallback<T> {
    public abstract void done(T object, AVException e);

    @Override
    protected void internalDone0(T object, AVException e) {
        done(object, e);
    }
}
