// Stand-in for LeanCloud's com.avos.avoscloud.CountCallback: callback of the local object store, run on the main thread.
package com.avos.avoscloud;

public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}
