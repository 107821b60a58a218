/*
 * Builds forum data for Robolectric tests and drives the app's screens the way a user would.
 * `post` builds an unsaved PostModel and `save` hands it to ForumRepository, blocking the test
 * thread until the callback fires and rethrowing any failure; `savePost` chains the two.
 * `openFirstPost`, `pickImage` and `parcelled` work through the UI and intents, while
 * `approvedComment` and `stored` write and read backend rows directly through AVObject and
 * AVQuery. `find` walks a view tree and is what `openFirstPost` uses to reach the discovery pages.
 * Fields set from AVUser.getCurrentUser take whichever user is logged in when the call runs.
 */
package com.quavatra.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.BaseApplication;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.discovery.RecommendView;
import com.quavatra.forum.activity.PostDetailActivity;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.query.ForumRepository;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Forum test setup: posts written through the app's repository, and views found by type. */
public class ForumFixture {

    /** Saves a listed post of the current user as WritePostActivity would, and waits for it. */
    public static PostModel savePost(String title, int replyCount, long time) throws Exception {
        // Building and saving are separate steps, so a caller can change the post between them, as
        // PostDetailActivityTest does with votes and image content.
        return save(post(title, replyCount, time));
    }

    /**
     * Sets the fields a listed post is given. Content is the title plus " text", so post("vote",
     * ...) shows "vote text" on the detail screen.
     */
    public static PostModel post(String title, int replyCount, long time) {
        PostModel post = new PostModel();
        post.title = title;
        post.content = title + " text";
        post.canReply = true;
        post.replyCount = replyCount;
        post.author = AVUser.getCurrentUser();
        // 10 is the delete value that PostListActivityTest also gives its listed posts. Deleting a
        // post on the detail screen stores 1 here.
        post.delete = 10;
        // Both times get the same value; tests pass System.currentTimeMillis so the new post is
        // the most recent one saved.
        post.lastUpdateTime = time;
        post.lastReplyTime = time;
        post.tag = "normal";
        return post;
    }

    public static PostModel save(PostModel post) throws Exception {
        // One-element arrays let the anonymous callback hand back values, because locals captured
        // by an inner class must be effectively final.
        final AVException[] result = new AVException[1];
        final boolean[] done = new boolean[1];
        ForumRepository.savePost(post, new SaveCallback() {
            @Override
            public void done(AVException e) {
                // e is null on success. The error is recorded before the flag is raised, so the
                // waiting thread can read it once done is true.
                result[0] = e;
                done[0] = true;
            }
        });
        // Without this wait the method would return before the save completes, yet callers read
        // post.objectId right after it.
        TestSupport.waitFor(() -> done[0]);
        // A failed save reaches the test as the thrown AVException instead of a post that was
        // never stored.
        if (result[0] != null) {
            throw result[0];
        }
        return post;
    }

    /** Opens the first post of the discovery tab's "最新" list as the user does. */
    public static PostDetailActivity openFirstPost(Activity launcher) throws Exception {
        // Storage permission is granted on the application shadow before any screen opens, so a
        // check for it finds it already held.
        shadowOf(BaseApplication.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.click(launcher, com.quavatra.bill.R.id.tab_discovery);
        // Each RecommendView page on the tab contributes its forumPostList, in the depth-first
        // order in which find meets them.
        List<RecyclerView> lists = new ArrayList<>();
        for (RecommendView page : find(launcher.getWindow().getDecorView(), RecommendView.class)) {
            lists.add(page.findViewById(com.quavatra.bill.R.id.forumPostList));
        }
        // Waits until either of the first two lists has an item. This needs at least two pages,
        // otherwise get(1) throws.
        TestSupport.waitFor(() -> lists.get(0).getAdapter().getItemCount() + lists.get(1).getAdapter().getItemCount() > 0);
        // Picks the first list that has items, falling back to the second. For example, counts 0
        // and 3 select index 1.
        RecyclerView newest = lists.get(lists.get(0).getAdapter().getItemCount() > 0 ? 0 : 1);
        // findViewHolderForAdapterPosition returns null for a position that isn't laid out yet, so
        // the row must already be bound at this point.
        newest.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click only records the intent under Robolectric, so the detail activity is started
        // by hand from that intent.
        PostDetailActivity detail = TestSupport.start(PostDetailActivity.class, TestSupport.nextStarted(launcher));
        TestSupport.settle();
        return detail;
    }

    /** The intent as another activity gets it: parcelled, so its extras are copies, not the sender's objects. */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The position must go back to 0 between writing and reading; otherwise createFromParcel
        // would start reading at the end of the data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** A picture in the gallery, as the picker hands it back. */
    public static Uri galleryImage() throws Exception {
        // Each call writes to the same gallery.png in the external cache. A test that needs two
        // pictures must move the first file away before calling again.
        File file = new File(BaseApplication.instance.getExternalCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(file);
        // A blank 40 by 30 bitmap is enough for a valid PNG. The quality argument is ignored
        // because PNG is lossless.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed before the Uri is returned, so the file is complete when the app
        // reads it.
        out.close();
        return Uri.fromFile(file);
    }

    /** Picks the gallery image through ImagePicker's dialog and the gallery's answer. */
    public static void pickImage(Activity activity, int button) throws Exception {
        TestSupport.click(activity, button);
        // Item 0 of the dialog's list is taken to be the gallery choice; a different item order
        // would pick another action.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0); // "从相册选择"
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Checks that the app asked for ACTION_PICK before any answer is fed back.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns RESULT_OK with a file Uri as data, on the same intent the app started, which is
        // how a gallery answers a pick.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryImage()));
    }

    /** A comment the moderators let through (delete 0), written straight into the backend. */
    public static AVObject approvedComment(String text, String postId, String replyModel, String replyId, long time)
            throws Exception {
        // Saved synchronously with save(), outside the app's comment flow, so the row exists
        // before any screen queries for it.
        AVObject comment = new AVObject("CommentModel");
        comment.put("content", text);
        comment.put("user", AVUser.getCurrentUser());
        // createWithoutData only builds a pointer from the id. A test passes an id such as "other"
        // that names no saved post.
        comment.put("post", AVObject.createWithoutData("PostModel", postId));
        // The pair tells what the comment answers: "PostModel" with the post id for a top-level
        // comment, "CommentModel" with a comment id for a reply.
        comment.put("replyModel", replyModel);
        comment.put("replyId", replyId);
        comment.put("lastUpdateTime", time);
        comment.put("delete", 0);
        comment.save();
        return comment;
    }

    /** The backend rows of a class whose key holds the value (for waiting on background saves). */
    public static List<AVObject> stored(String className, String key, Object value) {
        // The checked AVException is rethrown as an AssertionError, so this helper can run inside
        // waitFor conditions, which cannot throw checked exceptions.
        try {
            return new AVQuery<AVObject>(className).whereEqualTo(key, value).find();
        } catch (AVException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Collects every view of the given type under root, root included, depth first in child order.
     * A matching ViewGroup is added and then searched too, so nested matches follow their parent;
     * no match gives an empty list.
     */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Titles of the posts a post list shows. */
    public static List<String> titles(List<?> items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) {
            // Every item must be a PostModel; any other item throws ClassCastException.
            titles.add(((PostModel) item).title);
        }
        return titles;
    }
}
