/*
 * Converts the rows of a post query into PostModel objects on a background thread, keeps the posts
 * whose author is missing or not flagged forbidden, and sends the list to the main thread through
 * PostFilterDelivery.
 */
package com.quavatra.forum.query;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.quavatra.base.BaseApplication;
import com.quavatra.forum.model.PostModel;

import java.util.ArrayList;
import java.util.List;

class PostFilterTask implements Runnable {
    final PostListCallback outer;
    final List posts;
    final AVException exception;

    PostFilterTask(PostListCallback postListCallback, List list, AVException e) {
        this.outer = postListCallback;
        this.posts = list;
        this.exception = e;
    }

    @Override
    public void run() {
        List<PostModel> postModels = new ArrayList<>();
        for (int i = 0; i < posts.size(); i++) {
            AVObject object = (AVObject) posts.get(i);
            PostModel model = ImageUrlHelper.toPostModel(object);

            AVObject user = model.author;
            // A post with no author pointer is kept; only an author whose forbidden flag is true
            // drops it.
            if (user == null || !user.getBoolean("forbidden")) {
                postModels.add(model);
            }
        }
        BaseApplication.postToMain(new PostFilterDelivery(this,postModels));
    }
}
