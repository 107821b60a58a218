/*
 * Maps backend AVObjects to forum models field by field, and scans a post's HTML for image
 * sources. The mappers nest: a comment's post pointer is mapped with toPostModel, and a post's
 * forum pointer with toForumModel, each only when the pointer is present.
 */
package com.quavatra.forum.query;

import com.avos.avoscloud.AVObject;
import com.quavatra.base.util.AsyncLoader;
import com.quavatra.forum.model.CommentModel;
import com.quavatra.forum.model.ForumModel;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.model.VoteModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the backend objects (PostModel, CommentModel, VoteModel, ForumModel) into the forum
 * models, reading the keys that ForumRepository and the save tasks write, and finds the image
 * addresses in a post's rich text.
 */
public class ImageUrlHelper {

    /**
     * Captures the quoted src value only when a tag is written exactly as <img src="...". Other
     * attribute orders or single quotes are not matched.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img src=\"([^\"]*)\"");

    /**
     * Image addresses of the img tags in the text, in order; emoji drawables are left out. An http
     * picture already in the picture cache (AsyncLoader) comes back as that file, so an http
     * address is one still pending. Never null.
     */
    public static List<String> extractImageUrls(String content) {
        List<String> urls = new ArrayList<>();
        if (content == null) {
            return urls;
        }
        Matcher matcher = IMG_SRC.matcher(content);
        while (matcher.find()) {
            String url = matcher.group(1);
            if (!url.startsWith("drawable://")) {
                File cached = new File(AsyncLoader.cacheDir(), String.valueOf(url.hashCode()));
                urls.add(url.startsWith("http") && cached.exists() ? "file://" + cached.getAbsolutePath() : url);
            }
        }
        return urls;
    }

    public static PostModel toPostModel(AVObject object) {
        PostModel model = new PostModel();
        model.objectId = object.getObjectId();
        model.title = object.getString("title");
        model.content = object.getString("content");
        model.anonymous = object.getBoolean("anonymous");
        model.canReply = object.getBoolean("canReply");
        model.hasVote = object.getBoolean("hasVote");
        model.author = object.getAVUser("user");
        // A missing forum pointer leaves model.forum unset instead of creating an empty
        // ForumModel.
        AVObject forum = object.getAVObject("forum");
        if (forum != null) {
            model.forum = toForumModel(forum);
        }
        model.replyCount = object.getInt("replyCount");
        // The like counter is stored under the key "like"; comments read the same key into
        // upvoteCount.
        model.likeCount = object.getInt("like");
        model.viewCount = object.getInt("viewCount");
        model.delete = object.getInt("delete");
        model.reportCount = object.getInt("reportCount");
        model.lastUpdateTime = object.getLong("lastUpdateTime");
        model.lastReplyTime = object.getLong("lastReplyTime");
        model.tag = object.getString("tag");
        model.status = object.getInt("status");
        model.version = object.getString("version");
        // Creation and update times come from the object's own dates, which may be absent. In that
        // case createTime and updateTime keep their defaults.
        Date createdAt = object.getCreatedAt();
        if (createdAt != null) {
            model.createTime = createdAt.getTime();
        }
        Date updatedAt = object.getUpdatedAt();
        if (updatedAt != null) {
            model.updateTime = updatedAt.getTime();
        }
        return model;
    }

    public static VoteModel toVoteModel(AVObject object) {
        VoteModel model = new VoteModel();
        model.objectId = object.getObjectId();
        model.content = object.getString("content");
        model.value = object.getInt("value");
        return model;
    }

    public static CommentModel toCommentModel(AVObject object) {
        CommentModel model = new CommentModel();
        model.objectId = object.getObjectId();
        model.content = object.getString("content");
        model.anonymous = object.getBoolean("anonymous");
        model.author = object.getAVUser("user");
        model.replyTo = object.getAVUser("receiver");
        // The nested post is mapped with toPostModel, which maps that post's forum in turn, so one
        // comment can build three models.
        AVObject post = object.getAVObject("post");
        if (post != null) {
            model.post = toPostModel(post);
        }
        model.createdAt = object.getCreatedAt();
        model.replyCount = object.getInt("replyCount");
        model.upvoteCount = object.getInt("like");
        // The comment's timestamp is its lastUpdateTime value, not its creation date.
        model.timestamp = object.getLong("lastUpdateTime");
        model.status = object.getInt("status");
        model.replyModel = object.getString("replyModel");
        model.replyId = object.getString("replyId");
        return model;
    }

    public static ForumModel toForumModel(AVObject object) {
        ForumModel model = new ForumModel();
        model.objectId = object.getObjectId();
        model.nameCn = object.getString("nameCn");
        model.nameEng = object.getString("nameEng");
        model.iconUrl = object.getString("iconUrl");
        // The server column is spelled "discription", as saveForums writes it.
        model.description = object.getString("discription");
        model.minAge = object.getInt("minAge");
        model.maxAge = object.getInt("maxAge");
        return model;
    }
}
