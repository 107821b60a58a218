/*
 * Robolectric test of the feedback thread. It reaches FeedbackActivity through the cancellation
 * screen's dialog, sends text and a picture, opens the picture viewer, and reads a support reply
 * written through FeedSubmitter. The adapter's rows are FeedRecord objects. The device's thread is
 * identified by the originId stored in MoneyFormat, and a reply with a null originId is used to
 * check that only this thread's records are listed. Sends and loads run asynchronously, so the
 * test polls with waitFor.
 */
package com.quavatra.forum.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.settings.CancellationActivity;
import com.quavatra.cloud.Exception.MUException;
import com.quavatra.cloud.listener.MUListener;
import com.quavatra.cloud.object.MUObject;
import com.quavatra.forum.ForumFixture;
import com.quavatra.forum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Feedback from the cancellation screen: text and a picture go to the app's cloud, replies come back. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * Casts to FeedAdapter to read the record behind a row rather than its view.
     */
    private static FeedRecord row(RecyclerView list, int position) {
        return ((FeedAdapter) list.getAdapter()).getItem(position);
    }

    /** A reply of the support desk, written into the app's cloud as its own client would. */
    private static void submit(String originId, String text) throws Exception {
        FeedRecord reply = new FeedRecord();
        reply.originId = originId;
        reply.userId = "support";
        reply.contentType = "TEXT";
        reply.content = text;
        reply.sender = "dev";
        // Stamped one second after now; the test expects the reply to come after the two messages
        // sent earlier.
        reply.timestamp = System.currentTimeMillis() + 1000;
        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // read, since captured locals must be effectively final.
        boolean[] sent = new boolean[1];
        FeedSubmitter.submit(reply, new MUListener() {
            @Override
            public void done(int i, MUException e) {
                // The count form of done is the one whose result is checked, and a value of 0 is
                // taken as success.
                sent[0] = i == 0;
            }

            @Override
            public void done(List<MUObject> list, MUException e) {
            }
        });
        // Blocks until the save reports success.
        TestSupport.waitFor(() -> sent[0]);
    }

    @Test
    public void sendTextAndImageThenSeeTheReply() throws Exception {
        TestSupport.server();
        TestSupport.login(TestSupport.launch());
        // A reply in no thread; the final count of three shows that it is not listed.
        submit(null, "Not in this device's thread");
        CancellationActivity cancel = TestSupport.start(CancellationActivity.class,
                new Intent(BaseApplication.instance, CancellationActivity.class));
        // The cancellation button shows a dialog, and its neutral button opens the feedback
        // screen.
        TestSupport.click(cancel, com.quavatra.bill.R.id.cancellationButton);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // "吐槽问题"
        TestSupport.settle();
        Intent open = TestSupport.nextStarted(cancel);
        FeedbackActivity feedback = TestSupport.start(FeedbackActivity.class, open);
        RecyclerView list = feedback.findViewById(R.id.recyclerview);
        TestSupport.settle();

        // With the box empty the send is refused with a toast, and nothing is added.
        TestSupport.click(feedback, R.id.btnSend);
        assertEquals("还没有填写反馈内容哦", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.etFeed)).setText("The chart is wrong");
        Thread.sleep(600);
        TestSupport.click(feedback, R.id.btnSend);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // After a successful send the list has one row and the input box is cleared.
        assertEquals("", ((EditText) feedback.findViewById(R.id.etFeed)).getText().toString());

        Thread.sleep(600);
        ForumFixture.pickImage(feedback, R.id.imgSelect);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The picture is stored as an IMG record whose content is an http URL.
        FeedRecord image = row(list, 1);
        assertEquals("IMG", image.contentType);
        assertTrue(image.content.startsWith("http://"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent big = TestSupport.nextStarted(feedback);
        assertEquals(image.content, big.getStringExtra("imgUrl"));
        // The viewer receives both the remote URL and the local file path of the picture.
        assertEquals(image.localPath, big.getStringExtra("localImgPath"));
        FeedbackImageActivity viewer = TestSupport.start(FeedbackImageActivity.class, big);
        // Tapping the picture closes the viewer.
        TestSupport.click(viewer, R.id.imgFeedback);
        assertTrue(viewer.isFinishing());

        // The support desk answers in the thread of this device.
        submit(MoneyFormat.getString("originId"), "Fixed in the next version");
        Thread.sleep(600);
        // The new reply shows only after the refresh control reloads the thread.
        TestSupport.click(feedback, R.id.imgRefresh);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("The chart is wrong", row(list, 0).content);
        assertEquals(MoneyFormat.getString("originId"), row(list, 0).originId); // the device's thread
        assertEquals("Fixed in the next version", row(list, 2).content);
        assertEquals(0, list.getAdapter().getItemViewType(2)); // the developer's layout

        FeedbackActivity again = TestSupport.start(FeedbackActivity.class, open); // the thread is kept
        RecyclerView listAgain = again.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> listAgain.getAdapter().getItemCount() == 3);
        // The wait layout is hidden once the kept thread has loaded.
        assertFalse(again.findViewById(R.id.layoutWait).isShown());
    }
}
