/*
 * Drives PostDetailActivity against the backend after a post is opened from the discovery tab. The
 * long test runs praise, vote, comment, comment deletion and post deletion in one activity,
 * checking each step in the visible count, in local database rows, and after background saves in
 * the stored PostModel row. The other tests cover comment paging, rebinding a comment row, an
 * https image, and the image pager with saving. The instance subscribes to EventBus to record
 * EventMessage codes, and tearDown unregisters it after each test.
 */
package com.quavatra.forum.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.TestSupport;
import com.quavatra.forum.ForumFixture;
import com.quavatra.forum.R;
import com.quavatra.forum.db.PraiseRecord;
import com.quavatra.forum.db.VoteRecord;
import com.quavatra.forum.span.DrawableSpan;
import com.quavatra.forum.util.RichTextHelper;
import com.quavatra.forum.model.CommentModel;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.model.VoteModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A post opened from the discovery tab: praise, vote, comment, its comment, deletion. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {
    /**
     * The what codes of the EventMessages received while the instance is registered, in order of
     * arrival.
     */
    private final List<Integer> events = new ArrayList<>();

    /**
     * EventBus calls this for each EventMessage posted after register; only the first test
     * registers.
     */
    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message.what);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void praiseVoteCommentAndDeleteFromTheDiscoveryTab() throws Exception {
        TestSupport.server();
        BillMainActivity activity = TestSupport.launch();
        // Waits for the settings the app loads at start. show_praise is "0" here, yet the praise
        // layout below is still expected to be shown.
        TestSupport.waitFor(() -> "0".equals(MoneyFormat.getConfig("show_praise"))); // the start's online settings
        TestSupport.login(activity);
        PostModel post = ForumFixture.post("vote", 0, System.currentTimeMillis());
        post.hasVote = true;
        post.votes = new ArrayList<>();
        // Two options with no values yet; the detail screen later shows one row for each plus a
        // submit button.
        for (String option : Arrays.asList("yes", "no")) {
            VoteModel vote = new VoteModel();
            vote.content = option;
            post.votes.add(vote);
        }
        ForumFixture.save(post);
        // Registered only after setup, so events from login and from saving the post are not
        // recorded.
        EventBus.getDefault().register(this);
        PostDetailActivity detail = ForumFixture.openFirstPost(activity);
        assertEquals("vote text", ((TextView) detail.findViewById(R.id.content)).getText().toString().trim());

        assertTrue(detail.findViewById(R.id.layoutPraise).isShown());
        TextView praise = detail.findViewById(R.id.praiseCount);
        assertEquals("0", praise.getText().toString());
        TestSupport.click(detail, R.id.layoutPraise);
        assertEquals("1", praise.getText().toString());
        // Praise is also kept locally: the first tap adds a PraiseRecord row and the second tap
        // removes it.
        assertEquals(1, DatabaseManager.queryBuilder(PraiseRecord.class).countOf());
        // The like field is updated in the background, so the test polls the stored row.
        TestSupport.waitFor(() -> stored(post.objectId, "like") == 1);
        // The test waits 600 ms here, as it does before each later repeated click, so the taps are
        // apart in time.
        Thread.sleep(600);
        TestSupport.click(detail, R.id.layoutPraise); // praising again takes it back
        assertEquals("0", praise.getText().toString());
        assertEquals(0, DatabaseManager.queryBuilder(PraiseRecord.class).countOf());
        TestSupport.waitFor(() -> stored(post.objectId, "like") == 0);
        // One event per tap, in order: 1100 from the praise and 1101 from taking it back.
        assertEquals(Arrays.asList(1100, 1101), events);

        LinearLayout votes = detail.findViewById(R.id.voteLayout);
        TestSupport.waitFor(() -> votes.getChildCount() == 3); // two options and "投票"
        // Children 0 and 1 are the option rows and child 2 is the submit button. The text of the
        // second option is read here rather than assumed.
        String chosen = ((TextView) votes.getChildAt(1).findViewById(R.id.content)).getText().toString();
        votes.getChildAt(1).performClick();
        votes.getChildAt(2).performClick();
        // After the vote, child 0 is a TextView with the number of voters. The instanceof check
        // lets the wait skip past the option rows that are still in place.
        TestSupport.waitFor(() -> votes.getChildAt(0) instanceof TextView
                && ((TextView) votes.getChildAt(0)).getText().toString().equals("共1人参与投票"));
        // The chosen option's stored value has gone from nothing to 1.
        assertEquals(1, ForumFixture.stored("VoteModel", "content", chosen).get(0).getInt("value"));
        // A VoteRecord keyed by the post id records locally that this post was voted on.
        assertEquals(1, DatabaseManager.queryBuilder(VoteRecord.class).where().eq("uuid", post.objectId).countOf());

        Thread.sleep(600);
        TestSupport.click(detail, R.id.edittext);
        ShadowActivity.IntentForResult write = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(20003, write.requestCode);
        WriteCommentActivity writer = TestSupport.start(WriteCommentActivity.class, write.intent);
        ((EditText) writer.findViewById(R.id.forumCommentEdit)).setText("first!");
        TestSupport.click(writer, R.id.forumAction);
        TestSupport.waitFor(writer::isFinishing);
        // The writer's result is handed to the detail screen by hand, with the intent that started
        // it.
        shadowOf(detail).receiveResult(write.intent, Activity.RESULT_OK, shadowOf(writer).getResultIntent());
        ListView comments = detail.findViewById(R.id.scrollView);
        assertEquals(2, comments.getAdapter().getCount()); // the post header and the comment
        assertEquals("1", ((TextView) detail.findViewById(R.id.commentCount)).getText().toString());
        // replyCount is updated in the background, so the test polls it.
        TestSupport.waitFor(() -> stored(post.objectId, "replyCount") == 1);

        comments.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(20002, open.requestCode);
        CommentDetailActivity comment = TestSupport.start(CommentDetailActivity.class, open.intent);
        TestSupport.click(comment, R.id.forumCommentDelete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(comment::isFinishing);
        // After the deleted comment's result comes back, the list keeps only the header row and
        // the count returns to "0".
        shadowOf(detail).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        assertEquals(1, comments.getAdapter().getCount());
        assertEquals("0", ((TextView) detail.findViewById(R.id.commentCount)).getText().toString());
        TestSupport.waitFor(() -> stored(post.objectId, "replyCount") == 0);

        Thread.sleep(600);
        TestSupport.click(detail, R.id.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals(10000, shadowOf(detail).getResultCode());
        // Post deletion is soft too: delete goes from 10 to 1.
        assertEquals(1, stored(post.objectId, "delete"));
    }

    private static int stored(String postId, String key) {
        // Reads one field of the stored post; get(0) throws if no row has that id.
        return ForumFixture.stored("PostModel", "objectId", postId).get(0).getInt(key);
    }

    @Test
    public void commentsComeInPagesOfTen() throws Exception {
        BillMainActivity activity = TestSupport.launch();
        TestSupport.login(activity);
        // replyCount 11 matches the eleven comments written below.
        PostModel post = ForumFixture.savePost("busy", 11, System.currentTimeMillis());
        for (int i = 0; i < 11; i++) {
            ForumFixture.approvedComment("comment " + i, post.objectId, "PostModel", post.objectId, i);
            // The 2 ms pause spaces the saves out in time as well as in their lastUpdateTime
            // values 0 to 10.
            Thread.sleep(2);
        }
        // A comment on a different post id, which must not appear in this post's list.
        ForumFixture.approvedComment("on another post", "other", "PostModel", "other", 0);
        PostDetailActivity detail = ForumFixture.openFirstPost(activity);
        ListView comments = detail.findViewById(R.id.scrollView);
        // Comments load 10 at a time, so the first page is the header plus 10 rows.
        TestSupport.waitFor(() -> comments.getAdapter().getCount() == 11); // header + the first 10
        comments.setSelection(10); // the end of the list asks for the next page
        TestSupport.waitFor(() -> comments.getAdapter().getCount() == 12);
        // The second page adds the eleventh comment. "comment 10" is last, so comments run from
        // the lowest lastUpdateTime upward.
        assertEquals("comment 10", ((CommentModel) comments.getAdapter().getItem(11)).content);
        // Reaching the end again asks for another page, which finds nothing, so the count stays at
        // 12.
        comments.setSelection(11);
        TestSupport.settle();
        assertEquals(12, comments.getAdapter().getCount());
    }

    @Test
    public void aCommentAndItsReplyReadTheSameAfterScrolling() throws Exception {
        BillMainActivity activity = TestSupport.launch();
        TestSupport.login(activity);
        PostModel post = ForumFixture.savePost("talk", 1, System.currentTimeMillis());
        // The comment embeds an image whose file does not exist.
        AVObject comment = ForumFixture.approvedComment("see<img src=\"file:///none.png\"/>", post.objectId,
                "PostModel", post.objectId, 1);
        // replyCount 1 makes the comment row show its reply.
        comment.put("replyCount", 1);
        comment.save();
        // The reply text holds a second colon in "10:30"; the assertion below checks that
        // everything after the first colon comes through whole.
        AVObject reply = ForumFixture.approvedComment("回复某人:at 10:30", post.objectId, "CommentModel",
                comment.getObjectId(), 2);
        reply.put("receiver", AVUser.getCurrentUser());
        reply.save();
        PostDetailActivity detail = ForumFixture.openFirstPost(activity);
        ListView comments = detail.findViewById(R.id.scrollView);
        TestSupport.waitFor(() -> comments.getAdapter().getCount() == 2);
        // A fresh row view for position 1, the comment.
        View row = comments.getAdapter().getView(1, null, comments);
        LinearLayout replies = row.findViewById(R.id.reply_layout);
        TestSupport.waitFor(() -> replies.getChildCount() == 1);
        String text = ((TextView) row.findViewById(R.id.content)).getText().toString();
        // Rebinding the same view twice must leave the text as it was after the first binding.
        for (int i = 0; i < 2; i++) { // rebound as a scrolled row is
            comments.getAdapter().getView(1, row, comments);
        }
        assertEquals(text, ((TextView) row.findViewById(R.id.content)).getText().toString());
        String shown = ((TextView) replies.getChildAt(0).findViewById(R.id.comment)).getText().toString();
        assertTrue(shown, shown.endsWith(":at 10:30"));
    }

    @Test
    public void aPictureOverHttpsOpensWithThePost() throws Exception {
        TestSupport.server();
        BillMainActivity activity = TestSupport.launch();
        TestSupport.login(activity);
        PostModel post = ForumFixture.post("secure", 0, System.currentTimeMillis());
        // The text comes before an https image; the test only needs the screen to open and still
        // show "look".
        post.content = "look<img src=\"https://127.0.0.1:1/p.png\"/>";
        ForumFixture.save(post);
        PostDetailActivity detail = ForumFixture.openFirstPost(activity);
        assertTrue(((TextView) detail.findViewById(R.id.content)).getText().toString().startsWith("look"));
    }

    @Test
    public void imagesOpenInThePagerAndSave() throws Exception {
        TestSupport.server();
        BillMainActivity activity = TestSupport.launch();
        TestSupport.login(activity);
        PostModel post = ForumFixture.post("pictures", 0, System.currentTimeMillis());
        String first = ForumFixture.galleryImage().getPath();
        // galleryImage always writes gallery.png, so the first file is renamed to second.png and a
        // new gallery.png is written, giving two files.
        String second = first.replace("gallery.png", "second.png");
        new File(first).renameTo(new File(second));
        first = ForumFixture.galleryImage().getPath();
        post.content = "look<img src=\"file://" + first + "\"/><img src=\"file://" + second + "\"/>";
        ForumFixture.save(post);
        // The pictures come over http from the stand-in into the picture cache; the page shows them
        // 100 ms after the last one arrived, on this first opening.
        PostDetailActivity detail = ForumFixture.openFirstPost(activity);
        TextView content = detail.findViewById(R.id.content);
        TestSupport.waitFor(() -> {
            // Each poll moves the main looper on by 100 ms so the delayed display can run, then
            // counts DrawableSpans; a count of 2 means both pictures are shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((Spanned) content.getText()).getSpans(0, content.length(), DrawableSpan.class).length == 2;
        });

        ((Spanned) content.getText()).getSpans(0, content.length(), DrawableSpan.class)[1].performClick(content);
        Dialog pager = ShadowDialog.getLatestDialog();
        assertTrue(pager.isShowing());
        // In the depth-first order of find, label 0 is the save button and label 1 is the position
        // text.
        List<TextView> labels = ForumFixture.find(pager.getWindow().getDecorView(), TextView.class);
        assertEquals("2/2", labels.get(1).getText().toString());
        assertEquals("保存", labels.get(0).getText().toString());
        // Set when the class loads, which in this JVM was under an earlier test's folder.
        RichTextHelper.diarySavePath = DisplayInfo.storagePath + "diary/save/";
        labels.get(0).performClick();
        // The toast is a fixed prefix followed by the saved path; stripping the prefix leaves the
        // file to check.
        String saved = ShadowToast.getTextOfLatestToast().replace("图片已经保存至：", "");
        assertTrue(saved, new File(saved).length() > 0);
    }
}
