/*
 * Robolectric tests that drive SearchActivity through its search box and check what each result
 * row opens and what the keyword history keeps. Results arrive asynchronously, so the tests poll
 * the ExpandableListView's adapter with TestSupport.waitFor before reading it. Group 0 of the
 * adapter holds forums and group 1 holds posts. The history is checked in two places: the local
 * string "forum_search_history" read through MoneyFormat, and the cloud class SearchKeyWordModel.
 */
package com.quavatra.forum.activity.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;


import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.TestSupport;
import com.quavatra.forum.ForumFixture;
import com.quavatra.forum.R;
import com.quavatra.forum.activity.PostDetailActivity;
import com.quavatra.forum.activity.PostListActivity;
import com.quavatra.forum.activity.user.UserMainPageActivity;
import com.quavatra.forum.model.ForumModel;
import com.quavatra.forum.model.PostModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Searching posts and forums by keyword: results open the post, its author or its forum; keywords go
 * to the history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Sets the text before firing the search action, so the handler sees the new keyword.
     * Returning the same screen lets a caller chain findViewById onto the call.
     */
    private static SearchActivity search(SearchActivity screen, String keyword) {
        EditText edit = screen.findViewById(R.id.search_edit);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
        return screen;
    }

    @Test
    public void searchFindsThePostAndOpensItOrItsAuthor() throws Exception {
        // The user logged in here is the one the last check expects as the author of the found
        // post.
        AVUser author = TestSupport.login(TestSupport.launch());
        ForumFixture.savePost("budget tips", 0, 1);
        // This title lacks "budget", so the posts group should end with exactly one child.
        ForumFixture.savePost("holiday plans", 0, 2);
        SearchActivity screen = TestSupport.start(SearchActivity.class,
                new Intent(BaseApplication.instance, SearchActivity.class));
        ExpandableListView results = search(screen, "budget").findViewById(R.id.listView);
        // Reading the adapter without waiting could find no rows yet.
        TestSupport.waitFor(() -> results.getExpandableListAdapter().getChildrenCount(1) == 1);
        // The local history already holds the keyword here, before the cloud write that the next
        // line waits for.
        assertEquals("budget", MoneyFormat.getString("forum_search_history"));
        TestSupport.waitFor(() -> ForumFixture.stored("SearchKeyWordModel", "keyWord", "budget").size() == 1);

        // Builds the first post's row with no recycled view, so its own child views can be clicked
        // further down.
        View row = results.getExpandableListAdapter().getChildView(1, 0, true, null, results);
        results.performItemClick(row, 2, 0); // group "论坛", group "帖子", its first post
        // getNextStartedActivity removes the intent it returns, so the post intent is used up
        // before the user intent is read.
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("budget tips", ((PostModel) post.getParcelableExtra("post")).title);

        // The username view inside the same row opens the author's page rather than the post.
        row.findViewById(R.id.username).performClick();
        Intent user = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserMainPageActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(author.getObjectId(), ((AVUser) user.getParcelableExtra("user")).getObjectId());
    }

    @Test
    public void searchListsForumsAndAPostRowOpensItsForum() throws Exception {
        TestSupport.login(TestSupport.launch());
        // The forum and post are saved directly, so that the post can point at a forum with a
        // known name.
        AVObject forum = new AVObject("ForumModel");
        forum.put("nameCn", "Savings club");
        forum.save();
        AVObject post = new AVObject("PostModel");
        post.put("title", "Savings tips");
        post.put("user", AVUser.getCurrentUser());
        post.put("forum", forum);
        post.put("delete", 10);
        post.save();
        SearchActivity screen = TestSupport.start(SearchActivity.class,
                new Intent(BaseApplication.instance, SearchActivity.class));
        ExpandableListView results = search(screen, "savings").findViewById(R.id.listView);
        ExpandableListAdapter adapter = results.getExpandableListAdapter();
        TestSupport.waitFor(() -> adapter.getChildrenCount(1) == 1);
        // The keyword "savings" must match "Savings club", so this passes only if the forum search
        // ignores case.
        assertEquals("Savings club", ((ForumModel) adapter.getChild(0, 0)).nameCn);

        // Inside a post row, the forum view opens the post's forum list instead of the post.
        adapter.getChildView(1, 0, true, null, results).findViewById(R.id.forum).performClick();
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(PostListActivity.class.getName(), list.getComponent().getClassName());
        // The forum's objectId was set by save(), and it must come back in the ForumModel extra.
        assertEquals(forum.getObjectId(), ((ForumModel) list.getParcelableExtra("forum")).objectId);
    }

    @Test
    public void historyKeepsTheTenNewestKeywordsOnce() throws Exception {
        // No login here; the history checks read only the local string and the chips.
        SearchActivity screen = TestSupport.start(SearchActivity.class,
                new Intent(BaseApplication.instance, SearchActivity.class));
        // Twelve searches, k0 to k11, which is two more than the ten kept, so k0 and k1 drop out.
        for (int i = 0; i <= 11; i++) {
            search(screen, "k" + i);
        }
        search(screen, "k9"); // already there: the history stays as it is
        // Newest first, comma separated, with no space, and k9 left in its place.
        assertEquals("k11,k10,k9,k8,k7,k6,k5,k4,k3,k2", MoneyFormat.getString("forum_search_history"));

        // A new screen builds its chips from the stored string, so the count shows what was
        // persisted.
        SearchActivity again = TestSupport.start(SearchActivity.class,
                new Intent(BaseApplication.instance, SearchActivity.class));
        ViewGroup chips = again.findViewById(R.id.layoutHistorySearch);
        assertEquals(10, chips.getChildCount());
        // The delete control empties both the chip row and the stored string.
        TestSupport.click(again, R.id.layoutHistoryDelete);
        assertEquals(0, chips.getChildCount());
        assertEquals("", MoneyFormat.getString("forum_search_history"));
    }
}
