/*
 * Shows a list of replies under one comment, with new replies put at the front by addComment and
 * pages appended at the end by addComments. None of the list-changing methods call
 * notifyDataSetChanged, so callers must do it afterwards. getView sets view tags that onClick uses
 * to choose an action. The author name and icon carry an AVUser, which opens that user's page. The
 * action label carries the CommentModel, which opens a confirm dialog; confirming calls delete.
 * delete saves a flag on the server in the background, and only on success removes the row locally
 * and refreshes the list.
 */
package com.quavatra.forum.comment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.Logger;
import com.quavatra.forum.R;
import com.quavatra.forum.activity.user.UserMainPageActivity;
import com.quavatra.forum.model.CommentModel;
import com.quavatra.forum.util.RichTextHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.phonebind.CurrentUserChecker;
import app.phonebind.ImageOptions;
import app.phonebind.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the replies under one comment; it also handles deleting the
 * current user's own replies and opening an author's page.
 */
public class CommentDetailAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Starts non-null. Only addComment recreates it after it becomes null; addComments,
	 * clearComments and removeComment assume it exists.
	 */
	private ArrayList<CommentModel> comments = new ArrayList<CommentModel>();

	public void addComment(CommentModel comment) {
		if (this.comments == null) {
			this.comments = new ArrayList<CommentModel>();
		}
		// Index 0 puts the newest reply at the top, ahead of anything loaded through addComments.
		this.comments.add(0, comment);
	}

	public void delete(final CommentModel comment) {
		// Builds a reference from the class's simple name and the objectId without fetching it,
		// then sets "delete" to 1 instead of removing the server record.
		AVObject commentObject = AVObject.createWithoutData(CommentModel.class.getSimpleName(), comment.objectId);
		commentObject.put("delete", 1);
		commentObject.saveInBackground(new SaveCallback() {

			@Override
			public void done(AVException e) {
				if (e == null) {
					Logger.e("删除成功");
					// The row is removed before notifyDataSetChanged so the redraw no longer shows
					// it; on failure the list stays as it was and only the error is logged.
					removeComment(comment.objectId);
					notifyDataSetChanged();
				} else {
					Logger.e("删除失败：" + e.getMessage());
				}
			}
		});
	}

	public void addComments(List<CommentModel> comments) {
		// Appends in the given order with no duplicate check.
		this.comments.addAll(comments);
	}

	public void clearComments() {
		this.comments.clear();
	}

	@Override
	public int getCount() {
		if (comments == null) {
			return 0;
		}
		return comments.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so every branch below must reset what an earlier row may have set
			// on this view.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_detail_adapter, null);
		}

		CommentModel model = getItem(position);

		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView comment = (TextView) convertView.findViewById(R.id.comment);
		TextView date = (TextView) convertView.findViewById(R.id.date);

		if (model.author != null && model.author.getObjectId().equals(model.post.author.getObjectId())) {
			boolean anonymous = model.post.anonymous;
		}

		// The tagged author lets onClick open a profile. The else branch clears the listeners
		// because a recycled view may still hold them from a row that had an author.
		if (model.author != null) {
			String iconUrl = UserProfile.getInstance().getAvatarUrl(model.author);
			ImageLoader.getInstance().displayImage(iconUrl, icon, ImageOptions.createAvatarOptions());
			name.setText(RichTextHelper.maskPhoneNumbers(UserProfile.getInstance().getNickname(model.author, convertView.getResources().getString(R.string.app_name))) );
			name.setTag(model.author);
			icon.setTag(model.author);
			name.setOnClickListener(this);
			icon.setOnClickListener(this);
		} else {
			icon.setImageResource(R.drawable.default_user_icon);
			name.setText("女生日历用户");
			name.setOnClickListener(null);
			icon.setOnClickListener(null);
		}

		String replyName = RichTextHelper.maskPhoneNumbers(UserProfile.getInstance().getNickname(model.replyTo, convertView.getResources().getString(R.string.app_name)) );
		// The prefix literal is two characters long, which is why the name span starts at offset
		// 2. For example, a replyName of length 5 is coloured over [2, 7), and the grey span
		// covers 7 to the end, including the colon and the content.
		SpannableStringBuilder builder = new SpannableStringBuilder("回复" + replyName + ":" + CommentAdapter.stripPrefix(model.content));
		int nameColor = convertView.getContext().getResources().getColor(R.color.title_bg_color);
		ForegroundColorSpan nameSpan = new ForegroundColorSpan(nameColor);
		ForegroundColorSpan gray = new ForegroundColorSpan(0xff767676);
		
		// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking the name colour.
		builder.setSpan(nameSpan, 2, 2 + replyName.length() ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(gray, 2 + replyName.length(), builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		comment.setText(builder);
		date.setText(DateUtils.formatDate(model.timestamp));

		TextView commentCount = (TextView) convertView.findViewById(R.id.commentCount);
		// Tagging the model is what makes onClick treat this view as a delete request rather than
		// a profile link.
		commentCount.setTag(model);

		// Only the current user's own reply shows the label with a listener. For other replies the
		// label is GONE, so a listener left over from recycling cannot be reached.
		if(CurrentUserChecker.isCurrentUser(model.author)){
			commentCount.setText("删除");
			commentCount.setVisibility(View.VISIBLE);
			commentCount.setOnClickListener(this);
		}else{
			commentCount.setVisibility(View.GONE);
			commentCount.setText("回复");
		}
		return convertView;
	}
	/**
	 * Removes only the first entry whose objectId equals the id; a missing id leaves the list
	 * unchanged.
	 */
	public void removeComment(String objectId) {
		for (int i = 0; i < comments.size(); i++) {
			if(this.comments.get(i).objectId.equals(objectId)){
				this.comments.remove(i);
				break;
			}
		}
	}

	@Override
	public CommentModel getItem(int position) {
		// Throws for positions outside 0..getCount()-1.
		return comments.get(position);
	}

	@Override
	public void onClick(View v) {
		Object object = v.getTag();
		// Any tag that is not a CommentModel is treated as the AVUser set on the name or icon.
		if(object instanceof CommentModel){
			final CommentModel comment = (CommentModel) v.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			builder.setMessage("是否删除评论?");
			// Cancelling only dismisses the dialog, so nothing is sent to the server.
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delete(comment);
				}
			});
			builder.show();
		}else{
			Intent intent = new Intent();
			// The tagged user is passed under the "user" extra for the profile screen.
			intent.setClass(v.getContext(),UserMainPageActivity.class);
			intent.putExtra("user", (AVUser)object);
			v.getContext().startActivity(intent);
		}
		
	}
}
