/*
 * Robolectric tests of a user's page: paging through one's own posts, and following an author from
 * a post through to the follow list, the discovery feed and back out. Each test starts the local
 * server with TestSupport.server(), logs in through TestSupport, and opens pages by clicking and
 * then starting the recorded intent with TestSupport.start. Counts and labels change after
 * asynchronous loads, so checks poll them with TestSupport.waitFor. Follow state is checked both
 * on the page's labels and in the cloud's FavoriteUser records.
 */
package com.quavatra.forum.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.discovery.AttentionView;
import com.quavatra.forum.ForumFixture;
import com.quavatra.forum.R;
import com.quavatra.forum.comment.PostWithAdAdapter;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.activity.PostDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** An author's page opened from a post: posts, follow and unfollow, the counts and the follow list. */
@RunWith(RobolectricTestRunner.class)
public class UserMainPageActivityTest {
    /**
     * Reads a label's current text; waitFor calls it again and again until the expected text
     * appears.
     */
    private static String text(UserMainPageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void ownPageLoadsTheNextPageAtTheEnd() throws Exception {
        TestSupport.server();
        BillMainActivity activity = TestSupport.launch();
        TestSupport.login(activity);
        // Eleven posts, one more than the first page of ten that the test waits for, so the last
        // one arrives only after scrolling. The short pause keeps consecutive saves apart in time.
        for (int i = 0; i < 11; i++) { // written in turn, each with an earlier update time
            ForumFixture.savePost("p" + i, 0, 100 - i);
            Thread.sleep(2);
        }
        // The profile icon imgMine sits on the discovery tab, and the intent it starts opens the
        // user's own page.
        TestSupport.click(activity, com.quavatra.bill.R.id.tab_discovery);
        TestSupport.click(activity, com.quavatra.bill.R.id.imgMine);
        UserMainPageActivity mine = TestSupport.start(UserMainPageActivity.class, TestSupport.nextStarted(activity));
        RecyclerView posts = mine.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> posts.getAdapter().getItemCount() == 10);
        // Scrolling far past the end brings the last row into view, which is what loads the next
        // page.
        posts.scrollBy(0, 100000);
        TestSupport.waitFor(() -> posts.getAdapter().getItemCount() == 11);
        // Settling lets pending work finish, so the count of 11 shows that no further page was
        // added.
        TestSupport.settle();
        assertEquals(11, posts.getAdapter().getItemCount());
        assertEquals("p0", ((PostModel) ((PostWithAdAdapter) posts.getAdapter()).getItem(10)).title);
    }

    @Test
    public void followTheAuthorAndSeeTheFollowList() throws Exception {
        TestSupport.server();
        BillMainActivity activity = TestSupport.launch();
        TestSupport.waitFor(() -> "0".equals(MoneyFormat.getConfig("show_praise"))); // the start's online settings
        // Logs in a second account, the author, through QQ auth data. The callback is empty, so
        // the next line polls for the current user instead.
        AVUser.loginWithAuthData(Collections.singletonMap("openid", (Object) "lily"), "qq", new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
            }
        });
        TestSupport.waitFor(() -> AVUser.getCurrentUser() != null);
        AVUser author = AVUser.getCurrentUser();
        author.put("nickname", "Lily");
        author.save();
        // Saved while the author is logged in, so the post belongs to the author. The test then
        // switches to its own user, me.
        ForumFixture.savePost("lily's post", 0, 1);
        AVUser.logOut();
        AVUser me = TestSupport.login(activity);

        PostDetailActivity detail = ForumFixture.openFirstPost(activity);
        TestSupport.click(detail, R.id.username);
        // The intent is kept so that the author's page can be opened a second time later.
        Intent open = TestSupport.nextStarted(detail);
        UserMainPageActivity page = TestSupport.start(UserMainPageActivity.class, open);
        RecyclerView posts = page.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> posts.getAdapter().getItemCount() == 1);
        TestSupport.settle();
        posts.findViewHolderForAdapterPosition(0).itemView.performClick(); // the post, praised there
        PostDetailActivity post = TestSupport.start(PostDetailActivity.class,
                ForumFixture.parcelled(TestSupport.nextStarted(page)));
        TestSupport.click(post, R.id.layoutPraise);
        // Read right after the praise click with no wait, so the author page's adapter item must
        // already show the new count.
        assertEquals(1, ((PostModel) ((PostWithAdAdapter) posts.getAdapter()).getItem(0)).likeCount);
        // A count label is the number, CR LF, then the word; the author starts with no fans.
        TestSupport.waitFor(() -> text(page, R.id.fans).equals("0\r\n粉丝"));
        // "关  注", with two spaces, is the not-following label, and "已关注" is the following one.
        assertEquals("关  注", text(page, R.id.like_her));
        TestSupport.click(page, R.id.like_her);
        TestSupport.waitFor(() -> text(page, R.id.like_her).equals("已关注"));
        // Following writes one FavoriteUser record whose user field is me.
        assertEquals(1, ForumFixture.stored("FavoriteUser", "user", me).size());
        // Reopening with the same intent loads the counts again, now showing one fan.
        UserMainPageActivity again = TestSupport.start(UserMainPageActivity.class, open);
        TestSupport.waitFor(() -> text(again, R.id.fans).equals("1\r\n粉丝"));

        ViewPager tabs = activity.findViewById(com.quavatra.bill.R.id.viewPager);
        tabs.setCurrentItem(2); // "关注": the posts of the followed users
        // The followed author's single post should show in this tab's feed.
        AttentionView attention = ForumFixture.find(tabs, AttentionView.class).get(0);
        RecyclerView feed = attention.findViewById(com.quavatra.bill.R.id.forumPostList);
        TestSupport.waitFor(() -> feed.getAdapter().getItemCount() == 1);

        Thread.sleep(600);
        TestSupport.click(activity, com.quavatra.bill.R.id.imgMine);
        UserMainPageActivity mine = TestSupport.start(UserMainPageActivity.class, TestSupport.nextStarted(activity));
        // Own page: the follow count is now 1.
        TestSupport.waitFor(() -> text(mine, R.id.like).equals("1\r\n关注"));
        TestSupport.click(mine, R.id.like);
        Intent list = TestSupport.nextStarted(mine);
        assertEquals(0, list.getIntExtra("type", -1));
        UserListActivity follows = TestSupport.start(UserListActivity.class, list);
        ListView users = follows.findViewById(R.id.list);
        TestSupport.waitFor(() -> users.getAdapter().getCount() == 1);
        // The single user row opens that user's page, carried in the "user" extra.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        Intent back = shadowOf(follows).getNextStartedActivity();
        assertEquals(author.getObjectId(), ((AVUser) back.getParcelableExtra("user")).getObjectId());
        TestSupport.click(mine, R.id.fans); // no fans yet: nothing opens
        assertEquals(null, shadowOf(mine).getNextStartedActivity());

        Thread.sleep(600);
        // A second click unfollows: the label reverts and the FavoriteUser record is removed.
        TestSupport.click(page, R.id.like_her);
        TestSupport.waitFor(() -> text(page, R.id.like_her).equals("关  注"));
        assertEquals(0, ForumFixture.stored("FavoriteUser", "user", me).size());
    }
}
