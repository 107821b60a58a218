// Stand-in for LeanCloud's com.avos.avoscloud.ProgressCallback: callback of the local object store, run on the main thread.
package com.avos.avoscloud;

public abstract class ProgressCallback {
    public abstract void done(Integer percent);
}
