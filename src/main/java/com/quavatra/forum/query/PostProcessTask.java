package com.quavatra.forum.query;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.quavatra.base.BaseApplication;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.model.VoteModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts raw posts to models off the main thread, loads votes for posts that have one (hasVote) and drops posts
 * by forbidden authors.
 */
class PostProcessTask implements Runnable {
    final List found;
    final AVException error;
    final PostFindCallback outer;

    PostProcessTask(PostFindCallback outer, List found, AVException error) {
        this.outer = outer;
        this.found = found;
        this.error = error;
    }

    @Override
    public void run() {
        List filtered = new ArrayList();
        for (int i = 0; i < found.size(); i++) {
            PostModel post = ImageUrlHelper.toPostModel((AVObject) found.get(i));

            if (post.hasVote) {
                AVQuery<AVObject> votes = new AVQuery<>(VoteModel.class.getSimpleName());
                votes.whereEqualTo("post", found.get(i));
                try {
                    // A blocking network call per post with a vote, so this must never run on the main
                    // thread.
                    List<AVObject> votesList = votes.find();
                    ArrayList<VoteModel> allVotes = new ArrayList<VoteModel>();
                    // Votes are added in reverse of the order returned by the server.
                    for (int j = votesList.size() - 1; j >= 0; j--) {
                        VoteModel model = ImageUrlHelper.toVoteModel(votesList.get(j));
                        allVotes.add(model);
                    }
                    post.votes = allVotes;
                } catch (AVException ex) {
                    ex.printStackTrace();
                }
            }

            // Filter forbidden users
            AVObject author = post.author;
            // Hides posts whose author has the "forbidden" flag; posts with no author are kept.
            if (author != null && author.getBoolean("forbidden")) {
                continue;
            }

            filtered.add(post);
        }
        // Delivers the results back on the main thread.
        BaseApplication.postToMain(new PostDeliverTask(this, filtered));
    }
}
