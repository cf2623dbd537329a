// Stand-in for LeanCloud's CloudQueryCallback (SDK not served here).
package com.avos.avoscloud;

public abstract class CloudQueryCallback<T extends AVCloudQueryResult> extends AVCallback<T> {
    public abstract void done(T result, AVException e);

    @Override
    protected void internalDone0(T result, AVException e) {
        done(result, e);
    }
}
