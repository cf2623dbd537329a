// Stand-in for LeanCloud's GetDataCallback (SDK not served here).
package com.avos.avoscloud;

public abstract class GetDataCallback extends AVCallback<byte[]> {
    public abstract void done(byte[] data, AVException e);

    @Override
    protected void internalDone0(byte[] data, AVException e) {
        done(data, e);
    }
}
