package com.quavatra.forum.query;

import com.avos.avoscloud.AVException;

import java.util.List;

/**
 * Callback types of the post and follow queries (FavoriteStore, PostQueries).
 */
public class ForumQuery {

    /**
     * Receives the loaded list, or null or an empty list together with the exception on failure.
     */
    public interface ListCallback<T> {
        void onResult(List<T> result, AVException exception);
    }
}
