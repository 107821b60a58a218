/*
 * Binds a post's comments to list rows and renders each comment body as rich text with tappable
 * inline images. getView fills the author, body, counts and floor number, then shows replies from
 * replyMap or fetches up to six with ForumRepository.loadReplyComments and binds them when the
 * callback returns. bindText renders the body through RichTextHelper.applyImageSpans; tapping an
 * image calls showImageDialog, which builds a full-screen pager of every image in that body. The
 * dialog, container, scrollLayout and pageIndicator fields are shared by showImageDialog and the
 * image-click listener in bindText, so showImageDialog must run before the pager is positioned.
 * Recycled row views are checked through tags: the body TextView holds the row position and the
 * reply layout holds the comment objectId.
 */
package com.quavatra.forum.comment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.quavatra.base.listener.OnPageChangeListener;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.Logger;
import com.quavatra.forum.R;
import com.quavatra.forum.activity.user.UserMainPageActivity;
import com.quavatra.forum.model.CommentModel;
import com.quavatra.forum.query.ForumRepository;
import com.quavatra.forum.span.DrawableSpan;
import com.quavatra.forum.util.RichTextHelper;
import com.quavatra.forum.view.MyScrollLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.phonebind.ImageOptions;
import app.phonebind.UserProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List adapter for a post's comments; each row shows author, rich-text body, upvote count, time,
 * floor number, and up to six loaded replies. Replies are cached in replyMap keyed by the
 * comment's objectId, so rows for the same key share one list.
 */
public class CommentAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<CommentModel> comments = new ArrayList<CommentModel>();
    private HashMap<String, List<CommentModel>> replyMap = new HashMap<String, List<CommentModel>>();

    @Override
    public int getCount() {
        if (comments == null) {
            return 0;
        }
        return comments.size();
    }

    @Override
    public CommentModel getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated once with no parent and then reused, so every view below is reset
            // or overwritten on each bind.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_comment_adapter_ex, null);
        }
        final CommentModel model = getItem(position);
        final ImageView userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
        TextView usernameView = (TextView) convertView.findViewById(R.id.username);
        final TextView contentView = (TextView) convertView.findViewById(R.id.content);
        final TextView dateView = (TextView) convertView.findViewById(R.id.date);
        final TextView commentCountView = (TextView) convertView.findViewById(R.id.commentCount);
        TextView floor = (TextView) convertView.findViewById(R.id.floor);
        final AVUser author = model.author;
        if (author != null) {
            String url = UserProfile.getInstance().getAvatarUrl(author);
            ImageLoader.getInstance().displayImage(url, userIcon, ImageOptions.createAvatarOptions());
            String name = UserProfile.getInstance().getDisplayName(author, convertView.getResources().getString(R.string.app_name));

            name = RichTextHelper.maskPhoneNumbers(name);
            usernameView.setText(name);
            // The author is stored as the tag so the adapter-wide onClick can open that user's
            // page from either the name or the avatar.
            usernameView.setTag(author);
            userIcon.setTag(author);
            usernameView.setOnClickListener(this);
            userIcon.setOnClickListener(this);
        } else {
            userIcon.setImageResource(UserProfile.getInstance().getDefaultAvatar());
            usernameView.setText(convertView.getResources().getString(R.string.app_name) + "用户");
        }
        bindText(position, contentView, model);

        commentCountView.setText(model.replyCount + "");
        dateView.setText(DateUtils.formatTime(model.timestamp));
        // Floors are one-based, so position 0 shows "1楼".
        floor.setText(position + 1 + "楼");
        /**********REPLY**********/
        final View triangle = convertView.findViewById(R.id.triangle);
        final LinearLayout replyLayout = (LinearLayout) convertView.findViewById(R.id.reply_layout);

        // Both are hidden first because a reused row may still show the previous comment's
        // replies.
        triangle.setVisibility(View.GONE);
        replyLayout.setVisibility(View.GONE);
        // bindReplies compares this tag with the comment's objectId, so a fetch that finishes
        // after the row has been reused for another comment does not draw into it.
        replyLayout.setTag(model.objectId);

        // Replies are only fetched when replyCount is positive; a zero count leaves the reply
        // area hidden.
        if (model.replyCount > 0) {
            // A cached entry means the replies were already fetched, so they are bound at once
            // with no new request.
            if (replyMap.containsKey(model.objectId)) {
                bindReplies(model, convertView);
            } else {
                final View itemView = convertView;
                ForumRepository.loadReplyComments(6, 0L, model, new ForumRepository.ResultCallback() {
                    @Override
                    public void onResult(List results, com.avos.avoscloud.AVException exception) {
                        // The result is cached under the objectId before binding, so later binds
                        // of this comment take the synchronous branch.
                        replyMap.put(model.objectId, results);
                        bindReplies(model, itemView);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * These four fields are rebuilt by every showImageDialog call and read afterward by the
     * image-click listener in bindText and by the save and page listeners.
     */
    private Dialog dialog;
    private RelativeLayout container;
    private MyScrollLayout scrollLayout;
    private TextView pageIndicator;

    private ImageView createImageView(Context context, ImageSpan span) {
        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(span.getDrawable());
        return imageView;
    }

    private void showImageDialog(final TextView view, final SpannedString text) {
        Context context = view.getContext();
        // Each image tap builds a new dialog and container, replacing the ones held in the fields.
        dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        container = new RelativeLayout(context);
        scrollLayout = new MyScrollLayout(context);
        container.addView(scrollLayout);
        scrollLayout.setBackgroundColor(Color.BLACK);
        TextView photoSave = new TextView(context);
        photoSave.setText("保存");
        photoSave.setTextColor(Color.WHITE);
        photoSave.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        int padding = DensityUtil.dp2px(10);
        photoSave.setPadding(padding, padding / 3, padding, padding / 3);
        photoSave.setBackgroundResource(R.drawable.bg_gray_corner_solid);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layout.setMargins(0, 0, padding * 2, padding * 2);
        container.addView(photoSave, layout);
        photoSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages are added in span order below, so the current screen index is also the
                // index of the DrawableSpan whose bitmap is saved.
                DrawableSpan[] drawableSpans = text.getSpans(0, text.length(),
                        DrawableSpan.class);
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawableSpans[scrollLayout
                        .getCurrentScreen()].getDrawable();
                // The file name comes from the current millisecond time, so each save writes a new
                // file.
                String path = saveBitmap(v.getContext(), bitmapDrawable,
                        System.currentTimeMillis() + ".jpg");
                Logger.e("图片已经保存至：" + path);
            }

        });

        ImageView close = new ImageView(context);
        close.setImageResource(R.drawable.back);
        layout = new RelativeLayout.LayoutParams(DensityUtil.dp2px(30), DensityUtil.dp2px(30));
        layout.setMargins(padding * 2, padding * 2, 0, 0);
        container.addView(close, layout);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        pageIndicator = new TextView(context);
        pageIndicator.setTextColor(Color.WHITE);
        pageIndicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        padding = DensityUtil.dp2px(10);
        pageIndicator.setPadding(padding, padding / 3, padding, padding / 3);
        pageIndicator.setBackgroundResource(R.drawable.bg_gray_corner_solid);
        layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layout.setMargins(padding * 2, 0, 0, padding * 2);
        container.addView(pageIndicator, layout);

        scrollLayout.setScreenChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageChanged(int screenIndex) {
                // screenIndex is zero-based, so the first of three pages reads "1/3".
                pageIndicator.setText(screenIndex + 1 + "/"
                        + scrollLayout.getChildCount());
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The position tag set by bindText identifies the row, and the body is rendered
                // again from that row's model when the dialog closes.
                int position = (Integer) view.getTag();
                bindText(position, view, getItem(position));
            }
        });

        DrawableSpan[] imageSpans = text.getSpans(0, text.length(),
                DrawableSpan.class);
        // One full-size page is added for each DrawableSpan in the body, and tapping any page
        // closes the dialog.
        for (int i = 0; i < imageSpans.length; i++) {
            ImageView imageView = createImageView(context, imageSpans[i]);
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.addView(imageView);
            scrollLayout.addView(relativeLayout);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 去掉第一个冒号及其之前的内容，没有冒号则返回原内容
     */
    public static String stripPrefix(String content) {

        if (TextUtils.isEmpty(content)) {
            return content;
        }

        // "回复Tom:hi" has its colon at index 5, so the text from index 6 on, "hi", is returned; a
        // trailing colon yields an empty string.
        int index = content.indexOf(":");
        if (index != -1) {
            index += 1;
            if (index <= content.length()) {
                return content.substring(index, content.length());
            }
        }
        return content;
    }

    private String saveBitmap(Context context, BitmapDrawable bitmapDrawable, String fileName) {

        // The save folder is created on first use.
        File diaryDir = new File(RichTextHelper.diarySavePath);

        if (!diaryDir.exists()) {

            diaryDir.mkdirs();

        }
        Bitmap bitmap = bitmapDrawable.getBitmap();
        // No separator is inserted here, so the file lands at diarySavePath followed directly by
        // fileName.
        File file = new File(RichTextHelper.diarySavePath + fileName);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // The bitmap is written as JPEG at quality 50, and the finally block closes the
                // stream even if compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // The media-scanner broadcast asks the system to index the new file so it shows up in
            // galleries.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            Uri uri = Uri.fromFile(file);

            intent.setData(uri);
            context.sendBroadcast(intent);
            // The absolute path is returned on success; an IOException is printed and null is
            // returned.
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Also called from the dialog's dismiss listener and from ImageRetryTask to render the same
     * body again after images change.
     */
    final void bindText(final int position, final TextView textView, final CommentModel model) {
        // The position tag lets the dismiss listener and ImageRetryTask find the row and tell
        // whether this TextView still shows it.
        textView.setTag(position);
        // Each img tag is wrapped in line breaks so images sit on their own lines; the stored body
        // is left as it is, so a later bind starts from it again.
        String content = model.content.replaceAll("<img", "\n<img");
        content = content.replaceAll("/>", "/>\n");
        // Images are laid out in the screen width minus 35dp.
        textView.setText(RichTextHelper.applyImageSpans(textView, DisplayInfo.screenWidth - DensityUtil.dp2px(35), content,
                new DrawableSpan.ImageClickListener() {
                    @Override
                    public void onImageClick(int position) {
                        // The position passed here is the tapped image's index, not the row; the
                        // pager is built first so setScreen can open on that image.
                        showImageDialog(textView, (SpannedString) textView.getText());
                        scrollLayout.setScreen(position);
                        pageIndicator.setText(scrollLayout.getCurrentScreen() + 1 + "/"
                                + scrollLayout.getChildCount());

                        dialog.show();
                        // The window is widened to fill the screen after show, and the container
                        // becomes the dialog content.
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.gravity = Gravity.BOTTOM;
                        params.width = WindowManager.LayoutParams.FILL_PARENT;
                        params.height = WindowManager.LayoutParams.FILL_PARENT;
                        dialog.onWindowAttributesChanged(params);
                        dialog.setContentView(container);
                    }

                }, new ImageLoadCallback(this, model, textView, position)));

        // The touch point is mapped to a character offset by removing padding, adding scroll, then
        // finding the line for y and the offset for x in that line.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SpannedString spanned = (SpannedString) ((TextView) v).getText();
                int action = event.getAction();

                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= ((TextView) v).getTotalPaddingLeft();
                y -= ((TextView) v).getTotalPaddingTop();

                x += ((TextView) v).getScrollX();
                y += ((TextView) v).getScrollY();

                Layout layout = ((TextView) v).getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // 获取用户点击的位置所在的clickableSpans[0]
                ClickableSpan[] link = spanned.getSpans(off, off, ClickableSpan.class);
                DrawableSpan[] drawableSpans = spanned.getSpans(off, off, DrawableSpan.class);
                // A link span takes precedence over an image span at the same offset; either one
                // consumes the whole gesture but only acts on ACTION_UP.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP)
                        link[0].onClick(((TextView) v));
                    return true;
                }

                if (drawableSpans.length != 0) {
                    if (action == MotionEvent.ACTION_UP)
                        drawableSpans[0].performClick(((TextView) v));
                    return true;
                }

                // Touches outside any span return false so the TextView and its list row still
                // receive them.
                return false;
            }
        });
    }

    private void bindReplies(CommentModel model, View convertView) {
        final View triangle = convertView.findViewById(R.id.triangle);
        final LinearLayout replyLayout = (LinearLayout) convertView.findViewById(R.id.reply_layout);

        // Old reply rows are removed because the layout may hold rows from an earlier bind or
        // another comment.
        replyLayout.removeAllViews();
        String replyTag = (String) replyLayout.getTag();
        List<CommentModel> replies = replyMap.get(model.objectId);
        if (replyTag.equals(model.objectId)) {
            if (replies != null && replies.size() > 0) {
                triangle.setVisibility(View.VISIBLE);
                replyLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < replies.size(); i++) {
                    CommentModel reply = replies.get(i);
                    // The "回复name:" prefix is stripped for display; the stored reply text keeps it.
                    String text = stripPrefix(reply.content);
                    View replyView = LayoutInflater.from(convertView.getContext()).inflate(
                            R.layout.comment_adapter_reply_item, null);
                    TextView replyText = (TextView) replyView.findViewById(R.id.comment);
                    // replyTo is dereferenced without a null check here and on the anonymous test
                    // below.
                    String replyName = UserProfile.getInstance().getDisplayName(reply.replyTo, convertView.getResources().getString(R.string.app_name));

                    replyName = RichTextHelper.maskPhoneNumbers(replyName);
                    String userName = "匿名";
                    // 被回复的是匿名帖子的作者时显示匿名
                    if (reply.replyTo.getObjectId().equals(reply.post.author.getObjectId()) && reply.post.anonymous) {
                        replyName = "匿名";
                    }
                    AVObject author = reply.author;
                    if (author != null) {
                        // The replier's name stays "匿名" only when the replier is the author of an
                        // anonymous post; anyone else gets a masked display name.
                        if (!author.getObjectId().equals(reply.post.author.getObjectId()) || !reply.post.anonymous) {
                            userName = RichTextHelper.maskPhoneNumbers(UserProfile.getInstance().getDisplayName(reply.author, convertView.getResources().getString(R.string.app_name)));
                        }
                    } else {
                        // A reply with no author shows the app name followed by "用户".
                        userName = convertView.getResources().getString(R.string.app_name) + "用户";
                    }
                    SpannableStringBuilder content = new SpannableStringBuilder(userName + "回复" + replyName + ":" + text);
                    ForegroundColorSpan span1 = new ForegroundColorSpan(convertView.getContext().getResources()
                            .getColor(R.color.title_bg_color));
                    ForegroundColorSpan span2 = new ForegroundColorSpan(0xff767676);
                    ForegroundColorSpan span3 = new ForegroundColorSpan(convertView.getContext().getResources()
                            .getColor(R.color.title_bg_color));
                    ForegroundColorSpan span4 = new ForegroundColorSpan(0xff767676);

                    // For userName "A", replyName "B" and text "hi" the string is "A回复B:hi": "A"
                    // at 0–1 and "B" at 3–4 take the title color, while "回复" at 1–3 and ":hi" from
                    // 4 on are grey.
                    content.setSpan(span1, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content.setSpan(span2, userName.length(), userName.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    content.setSpan(span3, userName.length() + 2, userName.length() + 2 + replyName.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    content.setSpan(span4, userName.length() + 2 + replyName.length(), content.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    replyText.setText(content);

                    // Index 5 is the sixth reply, which is replaced by a centered "查看更多回复" link,
                    // so at most five replies are shown and the link appears only when six are
                    // loaded.
                    if (i > 4) {
                        replyText.setText("查看更多回复");
                        replyText.setTextColor(convertView.getContext().getResources().getColor(R.color.title_bg_color));
                        replyText.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    replyLayout.addView(replyView);

                }
            }
        }
    }

    /**
     * The list is recreated if null; neither add method notifies the list view, so
     * notifyDataSetChanged is needed to show new rows.
     */
    public void addComment(CommentModel comment) {
        if (comments == null) {
            comments = new ArrayList<CommentModel>();
        }
        comments.add(comment);
    }

    public void addComments(List<CommentModel> results) {
        comments.addAll(results);
    }

    @Override
    public void onClick(View v) {

        // Views with no author tag do nothing when clicked.
        if (v.getTag() == null) {
            return;
        }

        AVUser author = (AVUser) v.getTag();

        Intent intent = new Intent();
        intent.setClass(v.getContext(), UserMainPageActivity.class);
        intent.putExtra("user", author);
        v.getContext().startActivity(intent);

    }

    /**
     * Only the comment list is emptied; cached replies in replyMap are kept.
     */
    public void clear() {
        comments.clear();
    }


    /**
     * The comment's cached replies in replyMap are left in place.
     */
    public void removeCommentById(String objectId) {

        for (int i = 0; i < comments.size(); i++) {
            // Matches on the objectId, the same key used for replyMap, and removes only the first
            // match.
            if (comments.get(i).objectId.equals(objectId)) {
                comments.remove(i);
                break;
            }

        }

    }
}
