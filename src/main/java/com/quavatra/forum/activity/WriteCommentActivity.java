/*
 * Writes a top-level comment on a post. onCreate reads the "post" extra and wires the back and
 * send views to one ClickHandler. sendComment builds a CommentModel whose parent is the post
 * itself, saves it through ForumRepository and, on success, returns it and closes. The sending
 * flag blocks a second save while one is pending.
 */
package com.quavatra.forum.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.Logger;
import com.quavatra.forum.R;
import com.quavatra.forum.model.CommentModel;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.query.ForumRepository;

import java.util.Date;

/**
 * Writes a comment on the post given as "post"; the saved comment is returned as "comment"
 * (PostDetailActivity starts it with request code 20003). An empty comment is refused.
 */
public class WriteCommentActivity extends BaseSwipeBackActivity {
    private PostModel post;
    private TextView backView;
    private TextView sendView;
    private EditText commentEdit;
    private boolean sending = false;
    private ClickHandler clickHandler = new ClickHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_write_comment);
        post = getIntent().getParcelableExtra("post");
        backView = (TextView) findViewById(R.id.forumBack);
        sendView = (TextView) findViewById(R.id.forumAction);
        commentEdit = (EditText) findViewById(R.id.forumCommentEdit);
        ((TextView) findViewById(R.id.forumTitle)).setText(R.string.forum_write_comment);
        sendView.setText(R.string.forum_send);
        backView.setOnClickListener(clickHandler);
        sendView.setOnClickListener(clickHandler);
    }

    private void sendComment() {
        String text = commentEdit.getText().toString().trim();
        // The text is trimmed first, so text of only whitespace is refused and nothing is saved.
        if (TextUtils.isEmpty(text)) {
            Logger.e("评论内容不能为空");
            return;
        }
        // Taps that come while a save is pending are ignored.
        if (sending) {
            return;
        }
        sending = true;
        final CommentModel comment = new CommentModel();
        comment.content = text;
        comment.anonymous = false;
        comment.author = AVUser.getCurrentUser();
        // The parent here is the post: replyModel is PostModel's class name and replyId is the
        // post's id, and the content is stored as typed with no reply prefix.
        comment.replyTo = post.author;
        comment.post = post;
        comment.replyModel = PostModel.class.getSimpleName();
        comment.replyId = post.objectId;
        // One timestamp feeds both timestamp and createdAt so the two always agree.
        comment.timestamp = System.currentTimeMillis();
        comment.createdAt = new Date(comment.timestamp);
        ForumRepository.saveComment(comment, new SaveCallback() {
            @Override
            public void done(final AVException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared on both outcomes; on failure the screen stays open
                        // with the text kept so the user can send again.
                        sending = false;
                        if (e == null) {
                            Intent intent = new Intent();
                            // The caller receives the same CommentModel object that was just
                            // saved, with all its fields filled in here.
                            intent.putExtra("comment", comment);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Logger.e("评论失败：" + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    private final class ClickHandler extends CenterClickListener {
        @Override
        public void onViewClick(View v) {
            // Clicks are told apart by comparing the view with the fields set in onCreate; any
            // other view is ignored.
            if (v == backView) {
                finish();
            } else if (v == sendView) {
                sendComment();
            }
        }
    }
}
