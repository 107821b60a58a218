/*
 * Collects a title, body text and picked images, then builds one PostModel and hands it to
 * ForumRepository.savePost. Picked images come back through onActivityResult. addImage copies each
 * one to a cache file off the main thread, and the path goes into imagePaths, which drives both
 * the thumbnail row and the img tags that publish writes. The publishing flag is held from the
 * start of the save until its callback runs on the UI thread. On success the post is returned to
 * the caller as the extra "post" with RESULT_OK.
 */
package com.quavatra.forum.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.BackgroundExecutor;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.Logger;
import com.quavatra.forum.R;
import com.quavatra.forum.feedback.ImagePicker;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.query.ForumRepository;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes a post: title, text and images. The images go into the content as
 * {@code <img src="file://path"/>} tags, which the save pipeline (ForumRepository.savePost) uploads
 * as backend files. A post without text and images is refused. Started from PostMainView's write
 * button after login and phone binding.
 */
public class WritePostActivity extends BaseSwipeBackActivity {
    private TextView backView;
    private TextView publishView;
    private EditText titleEdit;
    private EditText contentEdit;
    private LinearLayout imageLayout;
    private TextView addImageView;
    /**
     * Paths of the cached copies, in the order they were picked. Each path gets one thumbnail and,
     * in publish, one img tag in that same order.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Set just before the save starts and cleared on the UI thread when its callback runs, so
     * repeated taps on publish start at most one save at a time.
     */
    private boolean publishing = false;
    private ClickHandler clickHandler = new ClickHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_write_post);
        backView = (TextView) findViewById(R.id.forumBack);
        publishView = (TextView) findViewById(R.id.forumAction);
        titleEdit = (EditText) findViewById(R.id.forumPostTitleEdit);
        contentEdit = (EditText) findViewById(R.id.forumPostContentEdit);
        imageLayout = (LinearLayout) findViewById(R.id.forumPostImages);
        addImageView = (TextView) findViewById(R.id.forumAddImage);
        ((TextView) findViewById(R.id.forumTitle)).setText(R.string.forum_write_post);
        backView.setOnClickListener(clickHandler);
        publishView.setOnClickListener(clickHandler);
        addImageView.setOnClickListener(clickHandler);
    }

    /**
     * Copies the image behind uri to a cache file on a background thread, then records the path
     * and adds a thumbnail on the main thread. A failed copy (null or empty path) is only logged,
     * so nothing is added and imagePaths stays in step with the thumbnails.
     */
    private void addImage(final Uri uri) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String path = ImagePicker.getPathFromUri(WritePostActivity.this, uri);
                BaseApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(path)) {
                            Logger.e("图片处理失败");
                            return;
                        }
                        imagePaths.add(path);
                        ImageView imageView = new ImageView(WritePostActivity.this);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                DensityUtil.dip2px(80), DensityUtil.dip2px(80));
                        params.rightMargin = DensityUtil.dip2px(10);
                        // Thumbnails go before the add button, in the order picked.
                        imageLayout.addView(imageView, imageLayout.getChildCount() - 1, params);
                        // Glide loads the copied file, not the original uri, into the new view.
                        Glide.with(WritePostActivity.this).load(new File(path)).into(imageView);
                    }
                });
            }
        });
    }

    /**
     * Returns without saving while a save is in flight, or when both the text and the image list
     * are empty; a title alone is refused.
     */
    private void publish() {
        if (publishing) {
            return;
        }
        String title = titleEdit.getText().toString().trim();
        String text = contentEdit.getText().toString().trim();
        // Text holding only whitespace counts as empty here, because it was trimmed above.
        if (TextUtils.isEmpty(text) && imagePaths.isEmpty()) {
            Logger.e("帖子内容不能为空");
            return;
        }
        StringBuilder content = new StringBuilder(text);
        for (String path : imagePaths) {
            content.append("<img src=\"file://").append(path).append("\"/>");
        }
        final PostModel post = new PostModel();
        post.title = title;
        post.content = content.toString();
        // Defaults for a new post: signed by the author, open to replies, no vote, and zero
        // counts.
        post.anonymous = false;
        post.canReply = true;
        post.hasVote = false;
        post.replyCount = 0;
        post.author = AVUser.getCurrentUser();
        // 10 is the state the post lists show (ForumRepository.loadPostPage, PostQueries).
        post.delete = 10;
        post.reportCount = 0;
        post.lastUpdateTime = System.currentTimeMillis();
        // The reply time starts equal to the update time, so a new post sorts by its publish
        // moment.
        post.lastReplyTime = post.lastUpdateTime;
        post.tag = "normal";
        post.version = DisplayInfo.appVersion;
        publishing = true;
        ForumRepository.savePost(post, new SaveCallback() {
            @Override
            public void done(final AVException e) {
                // The outcome is applied on the UI thread, where publishing is read and where the
                // activity can be finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        publishing = false;
                        if (e == null) {
                            Logger.e("发布成功");
                            Intent intent = new Intent();
                            intent.putExtra("post", post);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // On failure the screen stays open with its input, and publishing is
                            // already cleared, so another tap retries the save.
                            Logger.e("发布失败：" + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImagePicker's codes: 0 gallery, 1 camera (photo at ImagePicker.cameraUri).
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            addImage(data.getData());
        } else if (requestCode == 1 && resultCode == RESULT_OK && ImagePicker.cameraUri != null) {
            addImage(ImagePicker.cameraUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 is the camera permission request made by ImagePicker.openPicker. On a grant the
        // camera opens directly; a denial does nothing.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImagePicker.openCamera(this);
        }
    }

    /**
     * Routes clicks from the back, publish and add-image views.
     */
    private final class ClickHandler extends CenterClickListener {
        @Override
        public void onViewClick(View v) {
            if (v == backView) {
                finish();
            } else if (v == publishView) {
                publish();
            } else if (v == addImageView) {
                ImagePicker.openPicker(WritePostActivity.this);
            }
        }
    }
}
