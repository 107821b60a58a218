// Stand-in for LeanCloud's com.avos.avoscloud.search.AVSearchQuery: keyword search over the objects
// of the local store (see LocalStore.search).
package com.avos.avoscloud.search;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LocalStore;

import java.util.ArrayList;
import java.util.List;

public class AVSearchQuery<T extends AVObject> {

    private final String keyword;
    private int limit = -1;
    private int skip;
    private String highLights;
    private String orderKey;
    private boolean descending;
    private final List<String> includes = new ArrayList<>();

    public AVSearchQuery(String keyword) {
        this.keyword = keyword;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    /** Kept only: results carry no highlight text. */
    public void setHightLights(String highLights) {
        this.highLights = highLights;
    }

    public void include(String key) {
        includes.add(key);
    }

    public void orderByDescending(String key) {
        orderKey = key;
        descending = true;
    }

    public void findInBackground(final FindCallback<T> callback) {
        LocalStore.background(() -> {
            final List<T> list = LocalStore.search(keyword, orderKey, descending, skip, limit, includes);
            // The callback always gets a null error here, while the LeanCloud SDK passes an
            // AVException when its search request fails.
            LocalStore.post(() -> callback.done(list, null));
        });
    }
}
