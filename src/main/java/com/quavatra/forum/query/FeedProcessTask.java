/*
 * Turns one page of found feed posts into PostModel objects on the background executor, loading
 * vote rows for each post whose hasVote is set, then queues the list to the caller through
 * FeedDeliverTask and BaseApplication.postToMain. Unlike PostProcessTask, it keeps posts by any
 * author.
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

class FeedProcessTask implements Runnable {
    final List found;
    /**
     * Always null here, since FeedFindCallback only schedules this task when the query succeeded.
     */
    final AVException error;
    final FeedFindCallback outer;

    FeedProcessTask(FeedFindCallback outer, List found, AVException error) {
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
                    // A synchronous query for each post with a vote, so a page of such posts costs
                    // one round trip per post.
                    List<AVObject> votesList = votes.find();
                    ArrayList<VoteModel> allVotes = new ArrayList<VoteModel>();
                    // Walks the vote rows backwards, so allVotes holds them in reverse of the
                    // order find returned.
                    for (int j = votesList.size() - 1; j >= 0; j--) {
                        VoteModel model = ImageUrlHelper.toVoteModel(votesList.get(j));
                        allVotes.add(model);
                    }
                    post.votes = allVotes;
                } catch (AVException ex) {
                    ex.printStackTrace();
                }
            }

            filtered.add(post);
        }
        BaseApplication.postToMain(new FeedDeliverTask(this, filtered));
    }
}
