/*
 * Shows comments together with the post each belongs to: the commenter, the comment text and date,
 * plus the post's text and image. Tapping the post area opens the post detail screen with that
 * post. Post images go through PathConfig.getLocalPath with this adapter as the listener. Until a
 * local path exists, a link drawable is shown; onLoadComplete then refreshes the list on the main
 * thread so getView runs again and picks up the file.
 */
package com.quavatra.forum.comment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.ImageLoadTask;
import com.quavatra.base.util.Logger;
import com.quavatra.forum.R;
import com.quavatra.forum.activity.PostDetailActivity;
import com.quavatra.forum.model.CommentModel;
import com.quavatra.forum.util.RichTextHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.phonebind.ImageOptions;
import app.phonebind.PathConfig;
import app.phonebind.UserProfile;

import com.quavatra.base.listener.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;

public class CommentToUserAdapter extends BaseAdapter implements View.OnClickListener ,ImageLoadListener{

	/**
	 * Filled only through addFilteredComments, which guarantees every entry has a non-null post
	 * that getView and onClick dereference.
	 */
	private ArrayList<CommentModel> comments = new ArrayList<CommentModel>();

	public void addFilteredComments(List<CommentModel> filteredComments) {
		for (int i = 0; i < filteredComments.size(); i++) {
			// Comments with no post, or whose post's deleteFlag is non-zero, are skipped; the kept
			// ones are appended in their given order.
			if (filteredComments.get(i).post != null && filteredComments.get(i).post.deleteFlag ==0) {
				comments.add(filteredComments.get(i));
			}
		}
	}

	public void delete(final CommentModel comment) {
		AVObject post = AVObject.createWithoutData(CommentModel.class.getSimpleName(), comment.content);
		post.put("delete", 1);
		post.saveInBackground(new SaveCallback() {

			@Override
			public void done(AVException e) {
				if (e == null) {
					Logger.e("删除成功");
					removeComment(comment.content);
					notifyDataSetChanged();
				} else {
					Logger.e("删除失败：" + e.getMessage());
				}
			}
		});
	}

	public void clearComments() {
		// Does not notify; the caller must call notifyDataSetChanged.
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_to_user_adapter, null);
		}

		CommentModel model = getItem(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView comment = (TextView) convertView.findViewById(R.id.comment);
		TextView date = (TextView) convertView.findViewById(R.id.date);

		// With no author, the row falls back to the default avatar and the app-name label.
		if (model.author != null) {
			// the post's author commenting on an anonymous post stays anonymous
			if (model.author.getObjectId().equals(model.post.user.getObjectId()) && model.post.anonymous) {
				icon.setImageResource(UserProfile.getInstance().getDefaultAvatar());
				name.setText("匿名");
			}else {
				String iconUrl = UserProfile.getInstance().getAvatarUrl(model.author);
				ImageLoader.getInstance().displayImage(iconUrl, icon, ImageOptions.createAvatarOptions());
				name.setText(RichTextHelper.maskPhoneNumbers(UserProfile.getInstance().getNickname(model.author,convertView.getResources().getString(
						R.string.app_name))));
			}
		} else {
			icon.setImageResource(UserProfile.getInstance().getDefaultAvatar());
			name.setText(convertView.getResources().getString(
					R.string.app_name)+"用户");
		}

		PathConfig.showText(comment, model.objectId,false,null);
		date.setText(DateUtils.formatDate(model.timestamp));

		TextView post_content = (TextView) convertView.findViewById(R.id.postcontent);
		// Safe to dereference only because addFilteredComments dropped comments without a post.
		post_content.setText(model.post.content);

		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		// A null result means the image is not on disk yet. The listener passed here is this
		// adapter, whose onLoadComplete triggers the redraw.
		String path = PathConfig.getLocalPath(model.post.imageUrl,this);
		if(path != null){
			ImageLoader.getInstance().displayImage("file://"+path,img);
		}else{
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.link,img);
		}
		
		RelativeLayout postlayout = (RelativeLayout) convertView.findViewById(R.id.postlayout);
		// Only this layout registers the adapter as click listener, and it is tagged with the
		// model, which is what onClick's cast relies on.
		postlayout.setOnClickListener(this);
		postlayout.setTag(model);
		return convertView;
	}

	public void removeComment(String objectId) {
		for (int i = 0; i < comments.size(); i++) {
			if (this.comments.get(i).content.equals(objectId)) {
				this.comments.remove(i);
				break;
			}
		}
	}

	@Override
	public CommentModel getItem(int position) {
		return comments.get(position);
	}

	@Override
	public void onClick(View v) {
		final CommentModel comment = (CommentModel) v.getTag();
		Intent intent = new Intent(v.getContext(), PostDetailActivity.class);
		// The whole post goes into the "post" extra, so the detail screen needs no lookup by id.
		intent.putExtra("post", comment.post);
		v.getContext().startActivity(intent);
	}

	@Override
	public void onLoadComplete(ImageLoadTask avImageView, Object ToId) {
		// notifyDataSetChanged is posted to the main thread because adapter change notices must
		// run on the UI thread.
		BaseApplication.postToMain(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onLoadError(ImageLoadTask avImageView, Exception exception) {
		
	}
}
