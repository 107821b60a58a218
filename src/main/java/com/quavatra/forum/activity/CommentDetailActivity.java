/*
 * Shows one forum comment as a list header above its replies and lets the user reply, or lets the
 * author delete it. onCreate fills the header from the intent's "model". loadReplies then fetches
 * pages keyed by the last loaded timestamp, and the loading and noMore flags stop scroll events
 * from starting overlapping or extra loads. sendReply builds a reply that points back at this
 * comment, saves it through ForumRepository and adds it to the list on success. deleteComment
 * flags the comment, lowers its parent's replyCount and hands its objectId back to the caller.
 */
package com.quavatra.forum.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavatra.answer.LoginGuide;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.Logger;
import com.quavatra.forum.R;
import com.quavatra.forum.activity.user.UserMainPageActivity;
import com.quavatra.forum.comment.CommentDetailAdapter;
import com.quavatra.forum.model.CommentModel;
import com.quavatra.forum.query.ForumRepository;
import com.quavatra.forum.util.RichTextHelper;

import java.util.Date;
import java.util.List;

import app.phonebind.CurrentUserChecker;
import app.phonebind.ImageOptions;
import app.phonebind.UserProfile;

/**
 * One comment ("model") with its replies, oldest first in pages of 20, and a box to reply to it.
 * The author may delete the comment: the result then carries its "objectId" (PostDetailActivity
 * starts this screen with request code 20002). Own replies are deleted in CommentDetailAdapter.
 */
public class CommentDetailActivity extends BaseSwipeBackActivity {
    private CommentModel model;
    private TextView backView;
    private ListView listView;
    private ImageView iconView;
    private TextView nameView;
    private TextView deleteView;
    private EditText replyEdit;
    private TextView sendView;
    private CommentDetailAdapter adapter;
    /**
     * True while a page request is outstanding; loadReplies refuses to start another until the
     * callback clears it.
     */
    private boolean loading = false;
    /**
     * Set once a page comes back shorter than pageSize or empty, and never cleared afterwards, so
     * paging stops for the life of the screen.
     */
    private boolean noMore = false;
    private boolean sending = false;
    /**
     * The paging cursor: 0 before the first page, then the timestamp of the newest reply loaded so
     * far.
     */
    private long lastTime = 0;
    private int pageSize = 20;
    /**
     * One handler serves all five click targets. It tells them apart by comparing the clicked view
     * with the fields, so those fields must be assigned before the listeners are set.
     */
    private ClickHandler clickHandler = new ClickHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_comment_detail);
        // Every later step reads model, so the caller must put a CommentModel under "model".
        model = getIntent().getParcelableExtra("model");
        backView = (TextView) findViewById(R.id.forumBack);
        listView = (ListView) findViewById(R.id.forumListView);
        replyEdit = (EditText) findViewById(R.id.forumReplyEdit);
        sendView = (TextView) findViewById(R.id.forumReplySend);
        ((TextView) findViewById(R.id.forumTitle)).setText(R.string.forum_comment_detail);

        View header = getLayoutInflater().inflate(R.layout.forum_comment_detail_header, null);
        iconView = (ImageView) header.findViewById(R.id.forumCommentIcon);
        nameView = (TextView) header.findViewById(R.id.forumCommentName);
        deleteView = (TextView) header.findViewById(R.id.forumCommentDelete);
        TextView contentView = (TextView) header.findViewById(R.id.forumCommentContent);
        TextView dateView = (TextView) header.findViewById(R.id.forumCommentDate);
        // The app name is the fallback nickname passed to getNickname when the author has none.
        String appName = getResources().getString(R.string.app_name);
        ImageLoader.getInstance().displayImage(UserProfile.getInstance().getAvatarUrl(model.author), iconView,
                ImageOptions.createAvatarOptions());
        nameView.setText(RichTextHelper.maskPhoneNumbers(UserProfile.getInstance().getNickname(model.author, appName)));
        contentView.setText(model.content);
        dateView.setText(DateUtils.formatTime(model.timestamp));
        // The delete link is made visible only when the signed-in user wrote this comment;
        // otherwise it keeps the visibility the header layout gives it.
        if (CurrentUserChecker.isCurrentUser(model.author)) {
            deleteView.setVisibility(View.VISIBLE);
        }

        // The header is added before setAdapter because older Android ListView releases only
        // accept addHeaderView before an adapter is set.
        listView.addHeaderView(header);
        listView.setAdapter(adapter = new CommentDetailAdapter());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires whenever the last row is visible, including at layout time when the
                // list is short. Repeated calls are absorbed by the loading and noMore guard in
                // loadReplies.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadReplies();
                }
            }
        });
        backView.setOnClickListener(clickHandler);
        deleteView.setOnClickListener(clickHandler);
        sendView.setOnClickListener(clickHandler);
        iconView.setOnClickListener(clickHandler);
        nameView.setOnClickListener(clickHandler);
        // This is the explicit first load. If the scroll listener also fires, the loading flag
        // keeps it to one request.
        loadReplies();
    }

    private void loadReplies() {
        // Returns without any request while a page is pending or after the end has been reached.
        if (loading || noMore) {
            return;
        }
        loading = true;
        ForumRepository.loadReplyComments(pageSize, lastTime, model, new ForumRepository.ResultCallback<CommentModel>() {
            @Override
            public void onResult(List<CommentModel> result, AVException exception) {
                loading = false;
                // On error only loading is cleared and lastTime is kept, so the next scroll to the
                // bottom retries the same page.
                if (exception != null) {
                    return;
                }
                // The end is assumed first and paging is reopened only for a full page. For
                // example, 20 replies means more may follow, 7 means the list is complete, and an
                // empty result also ends paging.
                noMore = true;
                if (result != null && result.size() > 0) {
                    if (result.size() == pageSize) {
                        noMore = false;
                    }
                    // Replies arrive oldest first, so the last item carries the newest timestamp
                    // and becomes the cursor for the next page.
                    lastTime = result.get(result.size() - 1).timestamp;
                    adapter.addComments(result);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void sendReply() {
        String text = replyEdit.getText().toString().trim();
        // The text is trimmed first, so a reply of only spaces counts as empty and nothing is
        // sent.
        if (TextUtils.isEmpty(text)) {
            Logger.e("回复内容不能为空");
            return;
        }
        // The sending flag stops a second save while one is pending, and a true result from
        // showLoginGuide also stops the send.
        if (sending || LoginGuide.showLoginGuide(this, null)) {
            return;
        }
        sending = true;
        String replyName = UserProfile.getInstance().getNickname(model.author, getResources().getString(R.string.app_name));
        final CommentModel reply = new CommentModel();
        // Reply texts carry a "回复name:" prefix, which the lists strip (CommentAdapter.stripPrefix).
        reply.content = "回复" + replyName + ":" + text;
        reply.anonymous = false;
        reply.author = AVUser.getCurrentUser();
        // The reply is addressed to the comment's author but carries the comment's post, so it
        // belongs to the same post thread.
        reply.replyTo = model.author;
        reply.post = model.post;
        // replyModel and replyId name the parent record's class and id; deleteComment reads these
        // same two fields to find the parent whose replyCount it lowers.
        reply.replyModel = CommentModel.class.getSimpleName();
        reply.replyId = model.objectId;
        // One timestamp feeds both timestamp and createdAt so they agree; it is also the value
        // that loadReplies pages by.
        reply.timestamp = System.currentTimeMillis();
        reply.createdAt = new Date(reply.timestamp);
        ForumRepository.saveComment(reply, new SaveCallback() {
            @Override
            public void done(final AVException e) {
                // The result is handled on the UI thread because it touches views, the adapter and
                // the sending flag.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared on both outcomes so the user can send again; on
                        // failure the typed text stays in the box.
                        sending = false;
                        if (e == null) {
                            replyEdit.setText("");
                            // The saved reply is appended locally and the list is not reloaded, so
                            // lastTime and the paging state stay unchanged.
                            adapter.addComment(reply);
                            adapter.notifyDataSetChanged();
                        } else {
                            Logger.e("回复失败：" + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    private void deleteComment() {
        // This is a soft delete: an object that holds only the comment's class name and id gets
        // delete = 1, and no other field is written.
        AVObject object = AVObject.createWithoutData(CommentModel.class.getSimpleName(), model.objectId);
        object.put("delete", 1);
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    Logger.e("删除成功");
                    // The reply count that saveComment raised goes down again.
                    AVObject replied = AVObject.createWithoutData(model.replyModel, model.replyId);
                    replied.increment("replyCount", -1);
                    replied.saveInBackground();
                    Intent intent = new Intent();
                    intent.putExtra("objectId", model.objectId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Logger.e("删除失败：" + e.getMessage());
                }
            }
        });
    }

    private final class ClickHandler extends CenterClickListener {
        @Override
        public void onViewClick(View v) {
            if (v == backView) {
                finish();
            } else if (v == sendView) {
                sendReply();
            } else if (v == iconView || v == nameView) {
                // With a null author, taps on the avatar or name do nothing.
                if (model.author != null) {
                    UserMainPageActivity.start(CommentDetailActivity.this, model.author);
                }
            } else if (v == deleteView) {
                // The delete runs only after the user confirms; cancelling just closes the dialog.
                new AlertDialog.Builder(CommentDetailActivity.this)
                        .setMessage("是否删除评论?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteComment();
                            }
                        }).show();
            }
        }
    }
}
