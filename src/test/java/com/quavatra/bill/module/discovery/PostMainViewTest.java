package com.quavatra.bill.module.discovery;

import static com.quavatra.forum.ForumFixture.find;
import static com.quavatra.forum.ForumFixture.titles;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.quavatra.base.activity.WebH5Activity;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.wish.WishActivity;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.shop.ShoppingActivity;
import com.quavatra.bill.module.stars.StarDetailActivity;
import com.quavatra.forum.ForumFixture;
import com.quavatra.forum.activity.PostDetailActivity;
import com.quavatra.forum.comment.PostWithAdAdapter;
import com.quavatra.forum.model.PostModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The discovery tab: its entries, and its post tabs filled from the backend. */
@RunWith(RobolectricTestRunner.class)
public class PostMainViewTest {
    private BillMainActivity activity;

    private PostMainView openDiscovery() {
        TestSupport.click(activity, R.id.tab_discovery);
        return find(activity.getWindow().getDecorView(), PostMainView.class).get(0);
    }

    private static List<Object> items(RecommendView page) {
        return ((PostWithAdAdapter) ((RecyclerView) page.findViewById(R.id.forumPostList)).getAdapter()).getItems();
    }

    @Test
    public void postTabsListBackendPostsAndRefresh() throws Exception {
        activity = TestSupport.launch();
        TestSupport.login(activity);
        long now = System.currentTimeMillis();
        ForumFixture.savePost("old but hot", 5, now - 60000);
        ForumFixture.savePost("new", 0, now);
        PostMainView main = openDiscovery();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals("最新", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        List<RecommendView> pages = find(main, RecommendView.class);
        TestSupport.waitFor(() -> items(pages.get(0)).size() + items(pages.get(1)).size() == 2);
        RecommendView newest = items(pages.get(0)).isEmpty() ? pages.get(1) : pages.get(0);
        RecommendView hot = newest == pages.get(0) ? pages.get(1) : pages.get(0);
        assertEquals(Arrays.asList("new", "old but hot"), titles(items(newest)));

        pager.setCurrentItem(0); // "最热" loads when first shown
        TestSupport.waitFor(() -> items(hot).size() == 2);
        assertEquals(Arrays.asList("old but hot", "new"), titles(items(hot)));

        ForumFixture.savePost("pulled", 0, now + 1000);
        newest.onRefresh(); // what the pull of R.id.forumRefreshLayout calls
        TestSupport.waitFor(() -> items(newest).size() == 3);
        assertEquals("pulled", titles(items(newest)).get(0));

        ForumFixture.savePost("hottest", 9, now + 2000);
        TestSupport.click(activity, R.id.imgTop); // scrolls the shown tab up and reloads it
        TestSupport.waitFor(() -> items(hot).size() == 4);
        assertEquals("hottest", titles(items(hot)).get(0));

        RecyclerView list = newest.findViewById(R.id.forumPostList);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = TestSupport.nextStarted(activity);
        assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("pulled", ((PostModel) intent.getParcelableExtra("post")).title);
    }

    @Test
    public void newestTabLoadsTheNextPageAtTheEnd() throws Exception {
        activity = TestSupport.launch();
        AVUser user = TestSupport.login(activity);
        List<AVObject> posts = new ArrayList<>();
        for (int i = 0; i < 51; i++) {
            AVObject post = new AVObject("PostModel");
            post.put("title", "post " + i);
            post.put("content", "text " + i);
            post.put("user", user);
            post.put("tag", "normal");
            post.put("delete", 10);
            post.put("lastUpdateTime", (long) i);
            post.put("package_name", DisplayInfo.packageName);
            posts.add(post);
        }
        AVObject.saveAll(posts);
        PostMainView main = openDiscovery();
        List<RecommendView> pages = find(main, RecommendView.class);
        TestSupport.waitFor(() -> items(pages.get(0)).size() + items(pages.get(1)).size() == 50);
        RecommendView newest = items(pages.get(0)).isEmpty() ? pages.get(1) : pages.get(0);
        assertEquals("post 50", titles(items(newest)).get(0));

        RecyclerView list = newest.findViewById(R.id.forumPostList);
        list.scrollBy(0, 1000000);
        TestSupport.waitFor(() -> items(newest).size() == 51);
        assertEquals("post 0", titles(items(newest)).get(50));
        list.scrollBy(0, 1000000); // a short page ends the paging
        TestSupport.settle();
        assertEquals(51, items(newest).size());
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        activity = TestSupport.launch();
        openDiscovery();
        int[] ids = {R.id.tvPost1, R.id.tvPost2, R.id.tvPost3, R.id.tvPost4, R.id.tvPost6};
        Class<?>[] screens = {ShoppingActivity.class, WishActivity.class, StarDetailActivity.class,
                OneActivity.class, WebH5Activity.class};
        for (int i = 0; i < ids.length; i++) {
            Thread.sleep(600); // the entries let one click through per 500 ms
            TestSupport.click(activity, ids[i]);
            Intent intent = TestSupport.nextStarted(activity);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (i == 4) {
                assertEquals("file:///android_asset/privacy.htm", intent.getStringExtra("url"));
                assertEquals("隐私政策", intent.getStringExtra("title"));
            }
        }
    }
}
