// Stand-in for LeanCloud's com.avos.avoscloud.LogInCallback: callback of the local object store, run on the main thread.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
