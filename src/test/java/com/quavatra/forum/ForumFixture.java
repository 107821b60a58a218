package com.quavatra.forum;

import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.bill.TestSupport;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.query.ForumRepository;

import java.util.ArrayList;
import java.util.List;

/** Forum test setup: posts written through the app's repository, and views found by type. */
public class ForumFixture {

    /**
     * The launcher, with the QQ sign-in of an earlier test dropped: ThirdPartyLogin keeps its Tencent
     * in a static field bound to that test's application, so a second login would never finish.
     */
    public static com.quavatra.bill.BillMainActivity launch() throws Exception {
        java.lang.reflect.Field tencent = com.quavatra.base.login.ThirdPartyLogin.class.getDeclaredField("qqTencent");
        tencent.setAccessible(true);
        tencent.set(null, null);
        return TestSupport.launch();
    }

    /** Saves a listed post of the current user as WritePostActivity would, and waits for it. */
    public static PostModel savePost(String title, int replyCount, long time) throws Exception {
        return save(post(title, replyCount, time));
    }

    public static PostModel post(String title, int replyCount, long time) {
        PostModel post = new PostModel();
        post.title = title;
        post.content = title + " text";
        post.canReply = true;
        post.replyCount = replyCount;
        post.author = AVUser.getCurrentUser();
        post.delete = 10;
        post.lastUpdateTime = time;
        post.lastReplyTime = time;
        post.tag = "normal";
        return post;
    }

    public static PostModel save(PostModel post) throws Exception {
        final AVException[] result = new AVException[1];
        final boolean[] done = new boolean[1];
        ForumRepository.savePost(post, new SaveCallback() {
            @Override
            public void done(AVException e) {
                result[0] = e;
                done[0] = true;
            }
        });
        TestSupport.waitFor(() -> done[0]);
        if (result[0] != null) {
            throw result[0];
        }
        return post;
    }

    /** Opens the first post of the discovery tab's "最新" list as the user does. */
    public static com.quavatra.forum.activity.PostDetailActivity openFirstPost(android.app.Activity launcher)
            throws Exception {
        org.robolectric.Shadows.shadowOf(com.quavatra.base.BaseApplication.instance)
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.click(launcher, com.quavatra.bill.R.id.tab_discovery);
        List<android.support.v7.widget.RecyclerView> lists = new ArrayList<>();
        for (com.quavatra.bill.module.discovery.RecommendView page
                : find(launcher.getWindow().getDecorView(), com.quavatra.bill.module.discovery.RecommendView.class)) {
            lists.add(page.findViewById(com.quavatra.bill.R.id.forumPostList));
        }
        TestSupport.waitFor(() -> lists.get(0).getAdapter().getItemCount() + lists.get(1).getAdapter().getItemCount() > 0);
        android.support.v7.widget.RecyclerView newest = lists.get(lists.get(0).getAdapter().getItemCount() > 0 ? 0 : 1);
        newest.findViewHolderForAdapterPosition(0).itemView.performClick();
        com.quavatra.forum.activity.PostDetailActivity detail = TestSupport.start(
                com.quavatra.forum.activity.PostDetailActivity.class, TestSupport.nextStarted(launcher));
        TestSupport.settle();
        return detail;
    }

    /** A picture in the gallery, as the picker hands it back. */
    public static android.net.Uri galleryImage() throws Exception {
        java.io.File file = new java.io.File(com.quavatra.base.BaseApplication.instance.getExternalCacheDir(), "gallery.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return android.net.Uri.fromFile(file);
    }

    /** Picks the gallery image through ImagePicker's dialog and the gallery's answer. */
    public static void pickImage(android.app.Activity activity, int button) throws Exception {
        TestSupport.click(activity, button);
        org.robolectric.Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).clickOnItem(0); // "从相册选择"
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        org.junit.Assert.assertEquals(android.content.Intent.ACTION_PICK, pick.intent.getAction());
        org.robolectric.Shadows.shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(galleryImage()));
    }

    /** A comment the moderators let through (delete 0), written straight into the backend. */
    public static AVObject approvedComment(String text, String postId, String replyModel, String replyId, long time)
            throws Exception {
        AVObject comment = new AVObject("CommentModel");
        comment.put("content", text);
        comment.put("user", AVUser.getCurrentUser());
        comment.put("post", AVObject.createWithoutData("PostModel", postId));
        comment.put("replyModel", replyModel);
        comment.put("replyId", replyId);
        comment.put("lastUpdateTime", time);
        comment.put("delete", 0);
        comment.save();
        return comment;
    }

    /** The backend rows of a class whose key holds the value (for waiting on background saves). */
    public static List<AVObject> stored(String className, String key, Object value) {
        try {
            return new com.avos.avoscloud.AVQuery<AVObject>(className).whereEqualTo(key, value).find();
        } catch (AVException e) {
            throw new AssertionError(e);
        }
    }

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
            titles.add(((PostModel) item).title);
        }
        return titles;
    }
}
