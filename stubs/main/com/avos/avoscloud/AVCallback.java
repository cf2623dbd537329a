// Stand-in for LeanCloud's AVCallback (SDK not served here): the base of every callback; AVServer.answer calls it on the main looper.
package com.avos.avoscloud;

public abstract class AVCallback<T> {
    protected abstract void internalDone0(T t, AVException e);
}
