/*
 * Backs a list of users where each row shows an avatar, a masked nickname and a follow toggle
 * whose label reflects FavoriteStore's follow state. getView fills each row and stores the row's
 * AVUser as the toggle's tag, so the one shared onClick handler knows which user to follow or
 * unfollow. After the store reports success, the label is read from FavoriteStore again rather
 * than flipped locally.
 */
package com.quavatra.forum.activity.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.util.Logger;
import com.quavatra.forum.R;
import com.quavatra.forum.query.FavoriteStore;
import com.quavatra.forum.util.RichTextHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.phonebind.ImageOptions;
import app.phonebind.UserProfile;

import java.util.ArrayList;

public class UserFollowAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Only grows: addUsers appends and nothing here removes entries, so a position keeps pointing
     * at the same user for getItem.
     */
    private ArrayList<AVUser> users = new ArrayList<AVUser>();

    /**
     * Reads the follow state from FavoriteStore on every call instead of caching it in the row.
     */
    private void updateFollowText(AVUser user, TextView tv) {
        if (FavoriteStore.isUserFavorited(user)) {
            tv.setText("已关注");
        } else {
            tv.setText("关注");
        }
    }

    /**
     * A null list is ignored. The caller must call notifyDataSetChanged afterwards, because
     * appending alone does not refresh the view.
     */
    public void addUsers(ArrayList<AVUser> users) {
        if (users == null) {
            return;
        }
        this.users.addAll(users);
    }

    @Override
    public AVUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may arrive here still showing another user, so every view below is
        // rebound for the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.user_adapter, null);
        }

        ImageView portrait = (ImageView) convertView
                .findViewById(R.id.user_icon);

        TextView username = (TextView) convertView
                .findViewById(R.id.username);

        TextView followButton = (TextView) convertView
                .findViewById(R.id.like_her);

        final AVUser user = getItem(position);
        String url = UserProfile.getInstance().getAvatarUrl(user);
        ImageLoader.getInstance().displayImage(url,portrait,
                ImageOptions.createAvatarOptions());

        String defaultName = convertView.getResources().getString(R.string.app_name);
        username.setText(RichTextHelper.
                maskPhoneNumbers(UserProfile.getInstance().getNickname(user,defaultName)));

        // The tag is overwritten each time the row is rebound, which lets the click callbacks
        // detect that the row now shows another user.
        followButton.setTag(getItem(position));
        followButton.setOnClickListener(this);
        updateFollowText(user, followButton);

        return convertView;
    }

    @Override
    public void onClick(final View v) {
        // Taken from the tag at click time; the callbacks below capture this user rather than
        // reading the tag again.
        final AVUser user = (AVUser) v.getTag();
        if (FavoriteStore.isUserFavorited(user)) {
            FavoriteStore.unfavoriteUser(user, new DeleteCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) { // 操作成功
                        // Reference check: if the row was recycled for another user while the
                        // request was in flight, its label is left alone so it does not get the
                        // wrong user's state.
                        if (v.getTag() == user) {
                            updateFollowText(user, (TextView) v);
                        }
                    } else {
                        Logger.e("取消关注失败：" + e.getMessage());
                    }
                }
            });
        } else {
            FavoriteStore.favoriteUser(user, new SaveCallback() {

                @Override
                public void done(AVException e) {
                    if (e == null) { // 操作成功
                        if (v.getTag() == user) {
                            updateFollowText(user, (TextView) v);
                        }
                    } else {
                        Logger.e("取消关注失败：" + e.getMessage());
                    }
                }

            });
        }
    }
}
