/*
 * Saves 24 posts straight to the backend and checks that PostListActivity shows only the listed
 * posts of the forum it is given, highest lastReplyTime first, 20 rows to a page. It then checks
 * that tapping a row starts PostDetailActivity with that post.
 */
package com.quavatra.forum.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.quavatra.base.BaseApplication;
import com.quavatra.bill.TestSupport;
import com.quavatra.forum.ForumFixture;
import com.quavatra.forum.R;
import com.quavatra.forum.model.ForumModel;
import com.quavatra.forum.model.PostModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The posts of one forum, latest reply first, in pages of 20. */
@RunWith(RobolectricTestRunner.class)
public class PostListActivityTest {
    @Test
    public void listsTheForumsPostsPageByPage() throws Exception {
        TestSupport.login(TestSupport.launch());
        AVObject forum = new AVObject("ForumModel");
        forum.put("nameCn", "Savings");
        AVObject other = new AVObject("ForumModel");
        // The second forum only gives post 21 a different forum to point at.
        AVObject.saveAll(java.util.Arrays.asList(forum, other));
        List<AVObject> posts = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            AVObject post = new AVObject("PostModel");
            post.put("title", "post " + i);
            post.put("content", "text");
            post.put("user", AVUser.getCurrentUser());
            // Post 21 belongs to the other forum, 22 is deleted and 23 is over-reported. That
            // leaves posts 0 to 20, which is 21 posts.
            post.put("forum", i == 21 ? other : forum);
            post.put("tag", "normal");
            post.put("delete", i == 22 ? 1 : 10); // 22 was deleted
            post.put("reportCount", i == 23 ? 1000 : 0); // 23 was reported too often
            // lastReplyTime equals the index, so a higher number sorts earlier.
            post.put("lastReplyTime", (long) i);
            posts.add(post);
        }
        AVObject.saveAll(posts);

        // The screen receives the forum as a ForumModel extra carrying the saved id.
        ForumModel model = new ForumModel();
        model.objectId = forum.getObjectId();
        model.nameCn = "Savings";
        PostListActivity screen = TestSupport.start(PostListActivity.class,
                new Intent(BaseApplication.instance, PostListActivity.class).putExtra("forum", model));
        ListView list = screen.findViewById(R.id.forumListView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 20);
        // The first page is 20 rows, starting with post 20, the highest lastReplyTime among the
        // posts kept.
        assertEquals("post 20", ((PostModel) list.getAdapter().getItem(0)).title);
        list.setSelection(19); // the end of the list asks for the next page
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 21);
        // The second page holds the one remaining post, post 0.
        assertEquals("post 0", ((PostModel) list.getAdapter().getItem(20)).title);

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped post travels as a parcelable extra.
        assertEquals("post 20", ((PostModel) intent.getParcelableExtra("post")).title);
    }
}
