/*
 * Binds answer rows to a list view and lets the author of an answer soft-delete it. Rows come from
 * BaseModel items that callers append or clear. getView fills in the avatar, a masked nickname,
 * the content, the counts and the date, and shows a local image when one exists. The adapter is
 * also the image-load listener: a finished download refreshes the list, so the row is bound again.
 * Tapping delete marks the AnswerModel object as deleted on the server and, once the save
 * succeeds, removes the row from the list.
 */
package com.quavatra.answer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.answer.model.AnswerModel;
import com.quavatra.answer.model.BaseModel;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.ImageLoadListener;
import com.quavatra.base.util.AsyncLoader;
import com.quavatra.base.util.Logger;
import com.quavatra.forum.R;
import com.quavatra.forum.util.RichTextHelper;

import app.phonebind.ImageOptions;
import app.phonebind.PathConfig;
import app.phonebind.UserProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnswerAdapter extends BaseAdapter implements ImageLoadListener, View.OnClickListener {

    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private ArrayList<BaseModel> items = new ArrayList<>();
    /**
     * Neither addItems nor clear calls notifyDataSetChanged, so the caller must refresh the list
     * after changing it.
     */
    public void addItems(List items){
        this.items.addAll(items);
    }
    public void clear(){
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old listeners and tags, so every field below is set again on
        // each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_adapter, null);
        }
        final BaseModel model = getItem(position);
        ImageView user_icon = (ImageView) convertView.findViewById(R.id.user_icon);
        TextView user_name = (TextView) convertView.findViewById(R.id.username);
        final TextView content_text = (TextView) convertView.findViewById(R.id.content);
        TextView like_text = (TextView) convertView.findViewById(R.id.like);
        TextView reply_text = (TextView) convertView.findViewById(R.id.reply);
        TextView date_text = (TextView) convertView.findViewById(R.id.date);

        String avatar = UserProfile.getInstance().getAvatarUrl(model.author);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(avatar, user_icon, ImageOptions.createAvatarOptions());

        // Without an author name, the app name is used as the fallback nickname; any phone numbers
        // in it are masked.
        user_name.setText(RichTextHelper.maskPhoneNumbers(
                UserProfile.getInstance().getNickname(model.author,parent.getContext().getString(R.string.app_name))));
        // Passing this adapter makes a finished image download call onContentReady. A null return
        // means the content has no local image.
        final String filePath = PathConfig.bindContent(content_text, model.content,false,this);
        final View views = convertView;
        BaseApplication.postToMain(new Runnable() {
            @Override
            public void run() {
                // This runs in a later main-thread message, after the new text has been laid out,
                // so getLineCount reflects it. Exactly six lines shows the "more" marker; any
                // other count hides it.
                if (content_text.getLineCount() == 6) {
                    views.findViewById(R.id.more).setVisibility(View.VISIBLE);
                } else {
                    views.findViewById(R.id.more).setVisibility(View.GONE);
                }
            }
        });
        like_text.setText(model.viewerCount + "人看过");
        // Answers show views and likes, where the question list shows views and replies.
        reply_text.setText(model.likeCount + "人点赞");
        // createdAt is read as epoch milliseconds; for example 0 gives 1970/01/01 in a UTC time
        // zone.
        date_text.setText(dateFormat.format(new Date(model.createdAt)));
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        if(filePath == null){
            img.setVisibility(View.GONE);
        }else {
            img.setVisibility(View.VISIBLE);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + filePath, img);
        }
        TextView delete = (TextView) convertView.findViewById(R.id.delete);
        // Delete is offered only to a signed-in user who owns the row. The model goes into the
        // view's tag so the shared onClick knows which answer was tapped.
        if(AVUser.getCurrentUser() != null && model.author != null && AVUser.getCurrentUser().getObjectId().equals(model.author.getObjectId())){
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(this);
            delete.setTag(model);
        }else {
            delete.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onLoadFailed(AsyncLoader loader, Exception e) {
        //这里不需要关心
    }

    @Override
    public void onContentReady(AsyncLoader loader, Object data) {
        //图片下载完后要更新界面
        BaseApplication.postToMain(new Runnable() {
            @Override
            public void run() {
                AnswerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        final BaseModel model = (BaseModel) v.getTag();
        // Soft delete: it sets "delete" to true on the existing object, found by class name
        // "AnswerModel" and objectId, and nothing is removed on the server.
        AVObject object = AVObject.createWithoutData(AnswerModel.class.getSimpleName(), model.objectId);
        object.put("delete", true);
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e == null){
                    // The row leaves the local list only after a successful save. On failure the
                    // list is unchanged and the error is only logged.
                    items.remove(model);
                    AnswerAdapter.this.notifyDataSetChanged();
                }else {
                    Logger.error("删除失败：" + e.getMessage());
                }
            }
        });
    }
}
