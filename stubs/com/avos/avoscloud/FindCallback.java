// Stand-in for LeanCloud's com.avos.avoscloud.FindCallback: callback of the local object store, run on the main thread.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
