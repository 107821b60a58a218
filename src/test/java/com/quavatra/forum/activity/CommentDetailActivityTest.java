/*
 * Tests the comment screen end to end. A post, a top-level comment and one reply to it are written
 * to the backend, then the post is opened from the discovery tab and the comment tapped, and
 * CommentDetailActivity is started from the recorded intent. Through that screen a new reply is
 * sent, then the older reply is deleted; both the list and the backend rows are checked.
 */
package com.quavatra.forum.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** A comment opened from its post: its replies, a new reply, deleting an own reply. */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {
    @Test
    public void repliesListedAnsweredAndOwnReplyDeleted() throws Exception {
        BillMainActivity activity = TestSupport.launch();
        TestSupport.login(activity);
        PostModel post = ForumFixture.savePost("thread", 1, System.currentTimeMillis());
        // Times 1 and 2 give the comment an earlier lastUpdateTime than its reply.
        AVObject comment = ForumFixture.approvedComment("first", post.objectId, "PostModel", post.objectId, 1);
        AVObject reply = ForumFixture.approvedComment("old reply", post.objectId, "CommentModel", comment.getObjectId(), 2);
        PostDetailActivity detail = ForumFixture.openFirstPost(activity);
        ListView comments = detail.findViewById(R.id.scrollView);
        // Two rows: the post header and the one comment. The reply is not counted at post level.
        TestSupport.waitFor(() -> comments.getAdapter().getCount() == 2);
        // Position 1 is the comment, because position 0 holds the header.
        comments.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        CommentDetailActivity screen = TestSupport.start(CommentDetailActivity.class, open.intent);
        assertEquals("first", ((TextView) screen.findViewById(R.id.forumCommentContent)).getText().toString());
        ListView replies = screen.findViewById(R.id.forumListView);
        TestSupport.waitFor(() -> replies.getAdapter().getCount() == 2); // the comment header and its reply

        ((EditText) screen.findViewById(R.id.forumReplyEdit)).setText("thanks");
        TestSupport.click(screen, R.id.forumReplySend);
        TestSupport.waitFor(() -> replies.getAdapter().getCount() == 3);
        // The new reply appears at position 1, right after the comment header, which moves the
        // older reply to position 2; the getView(2) below relies on that order.
        CommentModel sent = (CommentModel) replies.getAdapter().getItem(1);
        assertEquals(comment.getObjectId(), sent.replyId);
        // Both the older reply and the new one carry the comment's id as replyId.
        assertEquals(2, new AVQuery<AVObject>("CommentModel").whereEqualTo("replyId", comment.getObjectId()).find().size());

        // Row 2 is the older reply, written by the logged-in user, so its commentCount view shows
        // the delete label instead of a count.
        View row = replies.getAdapter().getView(2, null, replies);
        TextView delete = row.findViewById(R.id.commentCount);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> replies.getAdapter().getCount() == 2);
        // After the deletion the reply just sent is still at position 1.
        assertEquals(sent, replies.getAdapter().getItem(1));
        AVObject stored = new AVQuery<AVObject>("CommentModel").whereEqualTo("objectId", reply.getObjectId()).find().get(0);
        // Deletion is soft: the row stays in the backend with delete set to 1.
        assertEquals(1, stored.getInt("delete"));
    }
}
