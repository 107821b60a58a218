/*
 * Writes a post through WritePostActivity, started from the discovery tab's write button. An empty
 * post is refused with a toast. Then a title, content and a picked gallery image are sent. The
 * stored PostModel row must hold the content with the image appended as an img tag whose http
 * address serves back the exact bytes of the picked file. Finally the writer's result goes back to
 * the main activity, and the test polls the discovery pages until the new title is listed.
 */
package com.quavatra.forum.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.quavatra.base.BaseApplication;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.discovery.RecommendView;
import com.quavatra.forum.ForumFixture;
import com.quavatra.forum.R;
import com.quavatra.forum.comment.PostWithAdAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Writing a post from the discovery tab: refused when empty, saved with its image, then listed. */
@RunWith(RobolectricTestRunner.class)
public class WritePostActivityTest {
    @Test
    public void writePostWithImageShowsInTheNewestTab() throws Exception {
        TestSupport.server();
        BillMainActivity activity = TestSupport.launch();
        AVUser user = TestSupport.login(activity);
        user.put("mobilePhoneNumber", "13800000002"); // bound before (PhoneBindDialogTest binds it)
        user.save();
        TestSupport.click(activity, com.quavatra.bill.R.id.tab_discovery);
        TestSupport.click(activity, com.quavatra.bill.R.id.imgWrite);
        Intent started = TestSupport.nextStarted(activity);
        WritePostActivity writer = TestSupport.start(WritePostActivity.class, started);

        // The first send happens with both fields still empty.
        TestSupport.click(writer, R.id.forumAction);
        assertEquals("帖子内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(writer.isFinishing());

        ((EditText) writer.findViewById(R.id.forumPostTitleEdit)).setText("My budget");
        ((EditText) writer.findViewById(R.id.forumPostContentEdit)).setText("Saved 100 this week");
        Thread.sleep(600);
        ForumFixture.pickImage(writer, R.id.forumAddImage);
        LinearLayout images = writer.findViewById(R.id.forumPostImages);
        TestSupport.waitFor(() -> images.getChildCount() == 2); // the thumbnail before the add button
        Thread.sleep(600);
        TestSupport.click(writer, R.id.forumAction);
        TestSupport.waitFor(writer::isFinishing);
        // No upload-failure toast was shown during the send.
        assertFalse(ShadowToast.showedToast("图片上传失败，请稍后重试！"));

        List<AVObject> posts = new AVQuery<AVObject>("PostModel").find();
        assertEquals(1, posts.size());
        assertEquals("My budget", posts.get(0).getString("title"));
        assertEquals(user.getObjectId(), posts.get(0).getAVUser("user").getObjectId());
        String content = posts.get(0).getString("content");
        // The whole content must be the typed text followed by exactly one img tag with an http
        // address; group 1 captures that address.
        Matcher image = Pattern.compile("Saved 100 this week<img src=\"(http://.+)\"/>").matcher(content);
        assertTrue(content, image.matches());
        try (InputStream in = new URL(image.group(1)).openStream()) { // the uploaded picture, served back
            File picked = new File(BaseApplication.instance.getExternalCacheDir(), "gallery.png");
            // The picked file is still gallery.png in the external cache, so its bytes must equal
            // the uploaded ones.
            assertArrayEquals(Files.readAllBytes(picked.toPath()), in.readAllBytes());
        }

        // The writer's result code and intent are returned by hand to the launcher, on the intent
        // that started the writer.
        shadowOf(activity).receiveResult(started, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
        List<String> titles = new java.util.ArrayList<>();
        TestSupport.waitFor(() -> {
            // Titles is cleared on each poll and rebuilt from every page, so titles from earlier
            // polls don't pile up.
            titles.clear();
            for (RecommendView page : ForumFixture.find(activity.getWindow().getDecorView(), RecommendView.class)) {
                RecyclerView list = page.findViewById(com.quavatra.bill.R.id.forumPostList);
                titles.addAll(ForumFixture.titles(((PostWithAdAdapter) list.getAdapter()).getItems()));
            }
            return titles.contains("My budget");
        });
    }
}
