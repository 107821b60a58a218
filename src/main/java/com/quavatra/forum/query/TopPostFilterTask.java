/*
 * Turns top-post rows into PostModel objects on a background thread, fetches the vote options of
 * posts that have them, drops posts by forbidden authors and sends the list to the main thread
 * through TopPostDelivery.
 */
package com.quavatra.forum.query;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.quavatra.base.BaseApplication;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.model.VoteModel;

import java.util.ArrayList;
import java.util.List;

class TopPostFilterTask implements Runnable {
    final TopPostCallback outer;
    final List posts;
    final AVException exception;

    TopPostFilterTask(TopPostCallback topPostCallback, List list, AVException e) {
        this.outer = topPostCallback;
        this.posts = list;
        this.exception = e;
    }

    @Override
    public void run() {
        List<PostModel> postModels = new ArrayList<>();
        for (int i = 0; i < posts.size(); i++) {
            PostModel model = ImageUrlHelper.toPostModel((AVObject) posts.get(i));

            if (model.hasVote) {
                // Each voting post costs one blocking query for its VoteModel rows, so this loop
                // must stay off the main thread; a failed query is printed and leaves model.votes
                // as toPostModel set it.
                AVQuery<AVObject> query = new AVQuery(VoteModel.class.getSimpleName());
                query.whereEqualTo("post", posts.get(i));
                try {
                    List<AVObject> avObjects = query.find();
                    ArrayList<VoteModel> voteModels = new ArrayList<>();
                    // Votes are added in reverse of the returned order: rows A, B, C become votes
                    // C, B, A.
                    for (int j = avObjects.size() - 1; j >= 0; j--) {
                        voteModels.add(ImageUrlHelper.toVoteModel(avObjects.get(j)));
                    }
                    model.votes = voteModels;
                } catch (AVException e) {
                    e.printStackTrace();
                }
            }

            AVObject user = model.author;
            // A post with no author is kept; one whose author has forbidden set is dropped, after
            // its votes were already fetched.
            if (user == null || !user.getBoolean("forbidden")) {
                postModels.add(model);
            }
        }
        BaseApplication.postToMain(new TopPostDelivery(this,postModels));
    }
}
