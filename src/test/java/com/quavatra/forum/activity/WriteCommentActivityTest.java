/*
 * Opens a post while logged out and checks that the comment box shows a login dialog instead of
 * starting the editor. After logging in through that dialog, the editor is expected to start with
 * request code 20003. In the editor a blank comment is refused with a toast and leaves no backend
 * row. A real comment is saved pointing at the post and the user, returned in the result intent,
 * and counted in the post's replyCount.
 */
package com.quavatra.forum.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.TestSupport;
import com.quavatra.forum.ForumFixture;
import com.quavatra.forum.R;
import com.quavatra.forum.model.CommentModel;
import com.quavatra.forum.model.PostModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Commenting a post: the login guide first, then the editor, which refuses an empty comment. */
@RunWith(RobolectricTestRunner.class)
public class WriteCommentActivityTest {
    @Test
    public void loginGuideThenCommentSavedAndEmptyRefused() throws Exception {
        BillMainActivity activity = TestSupport.launch();
        PostModel post = ForumFixture.savePost("ask me", 0, System.currentTimeMillis());
        PostDetailActivity detail = ForumFixture.openFirstPost(activity);

        TestSupport.click(detail, R.id.edittext);
        // 300 ms of main-looper time passes first, so a delayed start would already have happened
        // before the check that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(detail).getNextStartedActivity());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.login).performClick(); // "确定" asks the launcher to log in
        // Login completes asynchronously, so the test waits for a current user.
        TestSupport.waitFor(() -> AVUser.getCurrentUser() != null);
        TestSupport.settle();
        // Once logged in, the screen goes on to the editor without a second tap.
        ShadowActivity.IntentForResult write = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(20003, write.requestCode);

        WriteCommentActivity writer = TestSupport.start(WriteCommentActivity.class, write.intent);
        ((EditText) writer.findViewById(R.id.forumCommentEdit)).setText("   ");
        TestSupport.click(writer, R.id.forumAction);
        TestSupport.settle();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(writer.isFinishing());
        // The refused comment left no row in the backend.
        assertTrue(new AVQuery<AVObject>("CommentModel").find().isEmpty());

        ((EditText) writer.findViewById(R.id.forumCommentEdit)).setText("nice post");
        Thread.sleep(600);
        TestSupport.click(writer, R.id.forumAction);
        TestSupport.waitFor(writer::isFinishing);
        CommentModel comment = shadowOf(writer).getResultIntent().getParcelableExtra("comment");
        assertEquals("nice post", comment.content);
        List<AVObject> saved = new AVQuery<AVObject>("CommentModel").find();
        assertEquals(1, saved.size());
        assertEquals(comment.objectId, saved.get(0).getObjectId());
        // A top-level comment carries the post's id as replyId.
        assertEquals(post.objectId, saved.get(0).getString("replyId"));
        assertEquals(AVUser.getCurrentUser().getObjectId(), saved.get(0).getAVUser("user").getObjectId());
        // replyCount is raised in the background. The try/catch turns AVException into an
        // AssertionError because the waitFor condition cannot throw it.
        TestSupport.waitFor(() -> {
            try {
                return new AVQuery<AVObject>("PostModel").find().get(0).getInt("replyCount") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
