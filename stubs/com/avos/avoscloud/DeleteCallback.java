// Stand-in for LeanCloud's com.avos.avoscloud.DeleteCallback: callback of the local object store, run on the main thread.
package com.avos.avoscloud;

public abstract class DeleteCallback {
    public abstract void done(AVException e);
}
