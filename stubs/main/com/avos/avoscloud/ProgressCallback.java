// Stand-in for LeanCloud's ProgressCallback (SDK not served here).
package com.avos.avoscloud;

public abstract class ProgressCallback extends AVCallback<Integer> {
    public abstract void done(Integer percentDone);

    @Override
    protected void internalDone0(Integer percentDone, AVException e) {
        done(percentDone);
    }
}
