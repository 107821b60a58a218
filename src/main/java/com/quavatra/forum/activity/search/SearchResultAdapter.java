/*
 * Feeds the search result list with two fixed groups: group 0 holds forums, capped at 10 rows, and
 * group 1 holds posts. The activity calls the set methods for the first page and the add methods
 * for later pages, then notifies the list of the change. Group headers and rows are built new on
 * every call without reusing convertView. Taps on a post's forum label, avatar or author name come
 * to onClick, which uses the view's tag to choose between a forum's post list and a user's page.
 */
package com.quavatra.forum.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.DrawableUtil;
import com.quavatra.forum.R;
import com.quavatra.forum.comment.PostAdapter;
import com.quavatra.forum.activity.PostListActivity;
import com.quavatra.forum.activity.user.UserMainPageActivity;
import com.quavatra.forum.query.ImageUrlHelper;
import com.quavatra.forum.util.RichTextHelper;
import com.quavatra.forum.model.ForumModel;
import com.quavatra.forum.model.PostModel;

import app.phonebind.UserProfile;
import app.phonebind.ImageOptions;
import app.phonebind.PathConfig;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchResultAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Both lists are null until first assigned; getChildrenCount treats null as an empty group.
     */
    private List<ForumModel> forums;
    private List<PostModel> posts;

    /**
     * With no list yet, the given list object itself is stored, so later appends go into that same
     * list.
     */
    public void addPosts(List<PostModel> posts){
        if(this.posts==null){
            this.posts = posts;
        }else{
            this.posts.addAll(posts);
        }
    }

    /**
     * Replaces the group with the given list object, with no copy made.
     */
    public void setPosts(List<PostModel> posts){
        this.posts = posts;
    }

    /** Like addPosts, for the forums group. */
    public void addForums(List<ForumModel> forums){
        if(this.forums==null){
            this.forums = forums;
        }else{
            this.forums.addAll(forums);
        }
    }

    /**
     * Replaces the forum group with the given list object.
     */
    public void setForums(List<ForumModel> forums){
        this.forums = forums;
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    /**
     * The forum group shows at most 10 rows. Example: 14 forums gathered over two pages still show
     * 10, and the rest stay in the list unseen.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if(groupPosition==0){
            if(forums==null){
                return 0;
            }else if(forums.size()>10){
                return 10;
            }else{
                return forums.size();
            }
        }else{
            if(posts==null){
                return 0;
            }else{
                return posts.size();
            }
        }
    }

    /**
     * No group data object is kept; getGroupView builds headers from the position alone.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    /**
     * Assumes the group's list is set. The list view asks only for positions below
     * getChildrenCount, which returns 0 while a list is null.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if(groupPosition==0){
            return forums.get(childPosition);
        }else{
            return posts.get(childPosition);
        }
    }

    /**
     * All ids are 0, and hasStableIds returns false to match.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Builds each header in code: a 15dp light gray spacer, the group title with 10dp top and
     * bottom margins, then a 0.5dp divider indented 10dp.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        View divider = new View(parent.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(15));
        divider.setBackgroundColor(0xfff0f0f0);
        layout.addView(divider, layoutParams);

        TextView head = new TextView(parent.getContext());
        head.setTextColor(parent.getContext().getResources().getColor(R.color.main_text_color_dark));
        head.setTextSize(15);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtil.dp2px(15), DensityUtil.dp2px(10),
                0, DensityUtil.dp2px(10));
        layout.addView(head, layoutParams);

        if(groupPosition==0){
            head.setText("用户(暂不支持搜索)");
        }else{
            head.setText("帖子");
        }

        View divider2 = new View(parent.getContext());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(0.5f));
        layoutParams2.setMargins(DensityUtil.dp2px(10),
                0, 0, 0);
        divider2.setBackgroundColor(parent.getContext().getResources()
                .getColor(R.color.divider_color));
        layout.addView(divider2, layoutParams2);
        return layout;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Forum rows show the forum's name, description and icon, the icon loaded with avatar
        // image options.
        if(groupPosition==0){
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_forum_category, null);
            TextView name = (TextView) root.findViewById(R.id.name);
            TextView des = (TextView) root.findViewById(R.id.des);
            ImageView img = (ImageView) root.findViewById(R.id.img);
            ForumModel forum = (ForumModel) getChild(groupPosition, childPosition);
            name.setText(forum.nameCn);
            des.setText(forum.description);
            ImageLoader.getInstance().displayImage(forum.iconUrl, img, ImageOptions.createAvatarOptions());
            return root;
        }else{
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_post_item, null);
            root.setBackground(DrawableUtil.createSelector(new ColorDrawable(Color.WHITE), new ColorDrawable(0xFFE0E0E0)));
            final PostModel postModel = (PostModel) getChild(groupPosition, childPosition);
            ImageView userIcon = (ImageView) root.findViewById(R.id.user_icon);
            TextView userName = (TextView) root.findViewById(R.id.username);
            TextView title = (TextView) root.findViewById(R.id.title);
            TextView content = (TextView) root.findViewById(R.id.content);
            // Read state is looked up by the post's objectId.
            if(PostAdapter.isRead(postModel.objectId)){
                title.setTextColor(parent.getContext().getResources().getColor(R.color.main_text_color_gray));
            }else{
                title.setTextColor(parent.getContext().getResources().getColor(R.color.main_text_color_black));
            }
            // imgleft is shown only for posts that have a vote.
            if(postModel.hasVote){
                root.findViewById(R.id.imgleft).setVisibility(View.VISIBLE);
            }else{
                root.findViewById(R.id.imgleft).setVisibility(View.GONE);
            }
            TextView commentNum = (TextView) root.findViewById(R.id.reply);
            TextView date = (TextView) root.findViewById(R.id.date);

            AVUser thisUser = postModel.author;
            // The nickname comes from UserProfile, with the app name passed as the second
            // argument, and is passed through RichTextHelper.maskPhoneNumbers before display.
            String name = UserProfile.getInstance().getNickname(thisUser, root.getResources().getString(R.string.app_name));
            userName.setText(RichTextHelper.maskPhoneNumbers(name));

            // Anonymous posts display as "匿名" with the default icon, and their avatar and name
            // are not clickable.
            if (postModel.anonymous) {
                userName.setText("匿名");
            }

            if (postModel.anonymous) {
                userIcon.setImageResource(UserProfile.getInstance().getDefaultIconRes());
            } else {
                String uri = UserProfile.getInstance().getAvatarUrl(thisUser);
                ImageLoader.getInstance().displayImage(uri, userIcon, ImageOptions.createAvatarOptions());
            }

            title.setText(postModel.title);
            // HTML is stripped and whitespace trimmed. With no text left, the body line is hidden
            // and the title may use two lines; otherwise the title is kept to one line above the
            // snippet.
            String contentText = PathConfig.stripHtml(postModel.content).trim();

            if(TextUtils.isEmpty(contentText)){
                content.setVisibility(View.GONE);
                title.setSingleLine(false);
                title.setMaxLines(2);
            }else{
                content.setVisibility(View.VISIBLE);
                content.setText(contentText);
                title.setSingleLine(true);
            }

            commentNum.setText(postModel.replyCount + "回复");
            date.setText(DateUtils.formatDate(postModel.createTime));
            // Image URLs are taken from the raw HTML content, and only the first one is shown. The
            // gray placeholder is set before loading starts.
            List<String> uris = ImageUrlHelper.extractImageUrls(postModel.content);
            ImageView img = (ImageView) root.findViewById(R.id.img);

            img.setImageDrawable(new ColorDrawable(0xffe0e0e0));
            if (uris.size() == 0) {
                img.setVisibility(View.GONE);
            } else {
                img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(uris.get(0), img, PostAdapter.defaultImageOptions());
            }

            // The forum the post belongs to, when it has one, opens that forum's post list.
            TextView forum = (TextView) root.findViewById(R.id.forum);
            forum.setVisibility(postModel.forum == null ? View.GONE : View.VISIBLE);
            if (postModel.forum != null) {
                forum.setText(postModel.forum.nameCn);
                forum.setOnClickListener(this);
                forum.setTag(postModel.forum);
            }

            // Anonymous posts drop the click listeners. Others tag the avatar and name with the
            // author so that onClick can open that user's page.
            if(postModel.anonymous){
                userIcon.setOnClickListener(null);
                userName.setOnClickListener(null);
            }else{
                userIcon.setOnClickListener(this);
                userIcon.setTag(thisUser);

                userName.setOnClickListener(this);
                userName.setTag(thisUser);
            }

            return root;
        }

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A ForumModel tag opens that forum's post list, which needs the view's context to be an
     * Activity. Any other tag is treated as an AVUser and opens that user's main page.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if(tag instanceof ForumModel){
            ForumModel forum = (ForumModel) v.getTag();
            Activity context = (Activity) v.getContext();
            final Intent intent = new Intent(context, PostListActivity.class);
            intent.putExtra("forum", forum);
            context.startActivity(intent);
        }else{
            final Intent intent = new Intent();
            intent.setClass(v.getContext(), UserMainPageActivity.class);
            intent.putExtra("user", (AVUser) tag);
            v.getContext().startActivity(intent);
        }
    }

}
