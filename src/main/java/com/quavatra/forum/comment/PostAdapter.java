/*
 * Backs a ListView of forum posts, one row per post. Callers fill the in-memory list through
 * addPosts and clearPosts, and getView reads it by position. Each row shows the author's avatar
 * and nickname, the title, a plain-text preview, the reply count, the date, and the first image
 * found in the post body. Titles of posts that have a ReadRecord row in the local database are
 * drawn in gray. When clicks are on, the avatar and name are tagged with the author and the forum
 * label with the forum, and onClick uses the tag's type to pick which screen to open.
 */
package com.quavatra.forum.comment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.DrawableUtil;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.forum.R;
import com.quavatra.forum.activity.PostListActivity;
import com.quavatra.forum.activity.user.UserMainPageActivity;
import com.quavatra.forum.db.ReadRecord;
import com.quavatra.forum.model.ForumModel;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.query.ImageUrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.phonebind.ImageOptions;
import app.phonebind.PathConfig;
import app.phonebind.UserProfile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Rows are served straight from this list in insertion order, and getItem indexes it by
	 * ListView position.
	 */
	private ArrayList<PostModel> posts = new ArrayList<PostModel>();

	/**
	 * A null list is ignored; anything else is appended as is, so a post added twice shows up
	 * twice.
	 */
	public void addPosts(List posts) {
		if (posts != null) {
			this.posts.addAll(posts);
		}
	}

	public void clearPosts() {
		this.posts.clear();
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public PostModel getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Keeps images in memory only, not on disk. resetViewBeforeLoading clears a recycled ImageView
	 * so it does not show the previous row's picture while the new one loads.
	 */
	public static DisplayImageOptions defaultImageOptions() {
		return new DisplayImageOptions.Builder()
				.cacheOnDisk(false).cacheInMemory(true)
						.considerExifParams(true).resetViewBeforeLoading(true)
						.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	/**
	 * A post counts as read when at least one ReadRecord row has its uuid. If the query throws an
	 * SQLException, the post is treated as unread.
	 */
	public static boolean isRead(String uuid) {
		try {
			if (DatabaseManager.getQueryBuilder(ReadRecord.class).where().eq("uuid", uuid)
					.countOf() > 0) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView = null;
		// A recycled convertView is reused as is, so every branch below must set each view's state
		// again.
		if (convertView == null) {
			rootView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.adapter_post_item, null);
		} else {
			rootView = convertView;
		}
		rootView.setBackground(DrawableUtil.createSelector(new ColorDrawable(
				Color.WHITE), new ColorDrawable(0xFFE0E0E0)));
		PostModel model = getItem(position);
		ImageView image = (ImageView) rootView.findViewById(R.id.user_icon);
		TextView username = (TextView) rootView.findViewById(R.id.username);
		TextView title = (TextView) rootView.findViewById(R.id.title);
		TextView content = (TextView) rootView.findViewById(R.id.content);
		// The read check runs a database count once for each bound row.
		if (isRead(model.objectId)) {
			title.setTextColor(parent.getContext().getResources()
					.getColor(R.color.main_text_color_gray));
		} else {
			title.setTextColor(parent.getContext().getResources()
					.getColor(R.color.main_text_color_black));
		}
		if(model.hasVote){
			rootView.findViewById(R.id.imgleft).setVisibility(View.VISIBLE);
		}else{
			rootView.findViewById(R.id.imgleft).setVisibility(View.GONE);
		}
		TextView reply = (TextView) rootView.findViewById(R.id.reply);
		TextView date = (TextView) rootView.findViewById(R.id.date);
		// Falls back to the app name when no nickname is found for the author.
		username.setText(UserProfile.getInstance().getNickname(model.author, parent.getContext().getString(R.string.app_name)));
		String iconUrl = UserProfile.getInstance().getAvatarUrl(model.author);
		ImageLoader.getInstance().displayImage(iconUrl, image,
				ImageOptions.createAvatarOptions());
		title.setText(model.title);

		String plain = PathConfig.toPlainText(model.content).trim();
		// With no preview text, the title may wrap to two lines. Otherwise the preview takes the
		// second line and the title is kept to one.
		if (TextUtils.isEmpty(plain)) {
			content.setVisibility(View.GONE);
			title.setSingleLine(false);
			title.setMaxLines(2);
		} else {
			content.setVisibility(View.VISIBLE);
			content.setText(plain);
			title.setSingleLine(true);
		}
		reply.setText(model.replyCount + "回复");
		date.setText(DateUtils.formatTime(model.createTime));
		List<String> imageUrls = ImageUrlHelper.extractImageUrls(model.content);
		ImageView img = (ImageView) rootView.findViewById(R.id.img);
		// The gray placeholder replaces whatever a recycled row showed before the first image URL
		// loads.
		img.setImageDrawable(new ColorDrawable(0xFFE0E0E0));
		if(imageUrls.size()==0){
			img.setVisibility(View.GONE);
		}else{
			img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance()
					.displayImage(imageUrls.get(0), img,
							defaultImageOptions());
		}

		// The forum the post belongs to, when it has one, opens that forum's post list.
		TextView forum = (TextView) rootView.findViewById(R.id.forum);
		forum.setVisibility(model.forum == null ? View.GONE : View.VISIBLE);
		if (model.forum != null) {
			forum.setText(model.forum.nameCn);
		}
		// With clicks off, listeners are removed so recycled rows do not keep ones set by an
		// earlier bind.
		if (!clickEnabled) {
			image.setOnClickListener(null);
			username.setOnClickListener(null);
			forum.setOnClickListener(null);
		} else {
			image.setOnClickListener(this);
			image.setTag(model.author);

			username.setOnClickListener(this);
			username.setTag(model.author);

			forum.setOnClickListener(this);
			// The tag is null for posts without a forum, but the label is hidden then (GONE), so
			// it cannot be tapped.
			forum.setTag(model.forum);
		}
		return rootView;
	}

	/**
	 * Read by getView on each bind and never assigned elsewhere in this class, so it stays true.
	 */
	private boolean clickEnabled = true;

	@Override
	public void onClick(View v) {
		Object object = v.getTag();
		// A ForumModel tag opens that forum's post list. This branch needs the view's context to
		// be an Activity.
		if (object instanceof ForumModel) {
			ForumModel forum = (ForumModel) v.getTag();
			Activity activity = (Activity) v.getContext();
			Intent intent = new Intent(activity, PostListActivity.class);
			intent.putExtra("forum", forum);
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(v.getContext(), UserMainPageActivity.class);
			// Any other tag, including null, is cast to AVUser and passed as the "user" extra.
			intent.putExtra("user", (AVUser) object);
			v.getContext().startActivity(intent);
		}
	}

	/**
	 * Returns the live backing list, so changes made through it change what the adapter shows.
	 */
	public ArrayList<PostModel> getPosts() {
		return posts;
	}

}
