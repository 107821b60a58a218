/*
 * Binds question rows to a list view and lets a question's author soft-delete it. Apart from its
 * labels and callbacks, it works like the answer adapter. Callers append or clear BaseModel items,
 * and getView renders the avatar, masked nickname, content, view and reply counts, date and any
 * local image. The delete button is shown only on rows the signed-in user owns. Its tap saves a
 * deleted flag on the server and then drops the row locally.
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
import com.quavatra.answer.model.BaseModel;
import com.quavatra.answer.model.QuestionModel;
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

public class QuestionAdapter extends BaseAdapter implements View.OnClickListener {

    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private ArrayList<BaseModel> items = new ArrayList<>();
    /**
     * Changing the items does not refresh the view; the caller must call notifyDataSetChanged
     * afterwards.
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
        // It inflates the same question_adapter layout as the answer list and reuses convertView
        // when the list passes one.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_adapter, null);
        }
        BaseModel model = getItem(position);
        ImageView user_icon = (ImageView) convertView.findViewById(R.id.user_icon);
        TextView user_name = (TextView) convertView.findViewById(R.id.username);
        TextView content_text = (TextView) convertView.findViewById(R.id.content);
        TextView like_text = (TextView) convertView.findViewById(R.id.like);
        TextView reply_text = (TextView) convertView.findViewById(R.id.reply);
        TextView date_text = (TextView) convertView.findViewById(R.id.date);

        String avatar = UserProfile.getInstance().getAvatarUrl(model.author);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(avatar, user_icon, ImageOptions.createAvatarOptions());
        // If the author has no nickname, the app name is used instead, with phone numbers masked
        // either way.
        user_name.setText(RichTextHelper.maskPhoneNumbers(
                UserProfile.getInstance().getNickname(model.author,parent.getContext().getString(R.string.app_name))));
        // With a null listener, an image that finishes downloading later does not refresh the row.
        // A null return means the content has no local image, so the img view is hidden.
        String filePath = PathConfig.bindContent(content_text, model.content,false,null);
        like_text.setText(model.viewerCount + "人看过");
        // The second counter here is replyCount, where answers use likeCount.
        reply_text.setText(model.replyCount + "人回复");
        date_text.setText(dateFormat.format(new Date(model.createdAt)));
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        if(filePath == null){
            img.setVisibility(View.GONE);
        }else {
            img.setVisibility(View.VISIBLE);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + filePath, img);
        }
        TextView delete = (TextView) convertView.findViewById(R.id.delete);
        // The current user must be non-null and must share the author's objectId. Otherwise the
        // button is hidden, and any stale tag from recycling is never read.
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
    public void onClick(View v) {
        final BaseModel model = (BaseModel) v.getTag();
        // It addresses the server object by class name "QuestionModel" and the row's objectId,
        // then sets only the "delete" flag.
        AVObject object = AVObject.createWithoutData(QuestionModel.class.getSimpleName(), model.objectId);
        object.put("delete", true);
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e == null){
                    // The row is removed and the list refreshed only after the background save
                    // succeeds; a failure is just logged.
                    items.remove(model);
                    QuestionAdapter.this.notifyDataSetChanged();
                }else {
                    Logger.error("删除失败：" + e.getMessage());
                }
            }
        });
    }
}
