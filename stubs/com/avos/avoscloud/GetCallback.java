// Stand-in for LeanCloud's com.avos.avoscloud.GetCallback: callback of the local object store, run on the main thread.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
