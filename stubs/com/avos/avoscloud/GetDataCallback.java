// Stand-in for LeanCloud's com.avos.avoscloud.GetDataCallback: callback of the local object store, run on the main thread.
package com.avos.avoscloud;

public abstract class GetDataCallback {
    public abstract void done(byte[] data, AVException e);
}
