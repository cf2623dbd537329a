// Stand-in for LeanCloud's FindCallback (SDK not served here).
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> extends AVCallback<List<T>> {
    public abstract void done(List<T> list, AVException e);

    @Override
    protected void internalDone0(List<T> list, AVException e) {
        done(list, e);
    }
}
