// Stand-in for LeanCloud's GetFileCallback (SDK not served here).
package com.avos.avoscloud;

public abstract class GetFileCallback<T extends AVFile> extends AVCallback<T> {
    public abstract void done(T file, AVException e);

    @Override
    protected void internalDone0(T file, AVException e) {
        done(file, e);
    }
}
