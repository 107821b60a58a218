/*
 * Builds cloud-storage queries and saves for the forum: comments and their replies, posts in one
 * forum or across a package, the forum list, unread-comment counts, search keywords, votes and
 * uploaded files. Most methods start work in the background and report through a ResultCallback,
 * CountCallback or SaveCallback, while loadForums and uploadFile block and return their result.
 * Post lists from loadForumPosts go through PostListCallback, and savePost goes through
 * PostSaveTask and PostSaveCallback, which do the filtering and follow-up saves. The static
 * pinnedPost, when non-null, is put at the head of every page from loadPostPage.
 */
package com.quavatra.forum.query;

import android.os.Build;
import android.support.annotation.Nullable;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.answer.repository.AnswerRepository;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.BackgroundExecutor;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.Logger;
import com.quavatra.cloud.QuavatraCloud;
import com.quavatra.cloud.Exception.MUException;
import com.quavatra.cloud.listener.MUListener;
import com.quavatra.cloud.object.MUObject;
import com.quavatra.forum.model.CommentModel;
import com.quavatra.forum.model.ForumModel;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.model.SearchKeyWordModel;
import com.quavatra.forum.model.VoteModel;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ForumRepository {

    /**
     * Receives the finished list together with the query's AVException; on failure the comment
     * loaders pass an empty list, while loadPostPage and the post-list callbacks pass null.
     */
    public interface ResultCallback<T> {
        void onResult(List<T> result, AVException exception);
    }

    /**
     * Shared across calls and read only by loadPostPage, which puts it first on each page when it
     * is non-null.
     */
    private static PostModel pinnedPost;


    /**
     * 查询回复
     *
     * @param limit
     * @param sorted
     * @param beforeTime
     * @param post
     * @param resultCallback
     */

    public static void loadReplies(final int limit, final int skip,
                                   final int sorted, final Date beforeTime,
                                   PostModel post, final ResultCallback resultCallback) {
        // Loads a page of comments made directly on post, with author, post and receiver pointers
        // filled in. The cursor depends on sorted: 0 gives oldest first after beforeTime, 1 gives
        // newest first before beforeTime, and any other value orders by replyCount and pages by
        // skip.
        AVQuery<AVObject> query = new AVQuery(CommentModel.class.getSimpleName());
        if (sorted == 0) {
            query.orderByAscending("createdAt");
            if (null != beforeTime) {
                query.whereGreaterThan("createdAt", beforeTime);
            }
        } else if (sorted == 1) {
            query.orderByDescending("createdAt");
            if (null != beforeTime) {
                query.whereLessThan("createdAt", beforeTime);
            }
        } else {
            query.orderByDescending("replyCount");
            if (null != beforeTime) {
                // skip is applied only when beforeTime is non-null. Example: sorted 2, skip 20 and
                // a non-null beforeTime return rows from the 21st by replyCount; with a null
                // beforeTime the same call returns the first rows.
                query.skip(skip);
            }
        }
        query.limit(limit);
        query.include("user");
        query.include("post");
        query.include("receiver");
        // Only rows whose delete equals 0 are returned; replyModel and replyId pick comments whose
        // parent is this post, the same pair saveComment writes.
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("replyModel", PostModel.class.getSimpleName());
        query.whereEqualTo("replyId", post.objectId);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // On error the callback still gets this empty list, not null, along with e.
                List<CommentModel> result = new ArrayList<>();
                if (e == null) {
                    for (int i = 0; i < list.size(); i++) {
                        result.add(ImageUrlHelper.toCommentModel(list.get(i)));
                    }
                }
                resultCallback.onResult(result, e);
            }
        });
    }


    /**
     * 查询回复
     *
     * @param limit
     * @param afterTime
     * @param model
     * @param resultCallback
     */

    public static void loadReplyComments(final int limit,
                                         final long afterTime,
                                         CommentModel model,
                                         final ResultCallback resultCallback) {
        // Loads replies to a comment, oldest lastUpdateTime first, matched by replyModel
        // CommentModel and the comment's objectId.
        AVQuery<AVObject> query = new AVQuery(CommentModel.class.getSimpleName());
        query.orderByAscending("lastUpdateTime");
        query.limit(limit);
        query.include("user");
        query.include("receiver");
        query.include("post");
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("replyModel", CommentModel.class.getSimpleName());
        query.whereEqualTo("replyId", model.objectId);
        // afterTime is a lastUpdateTime cursor in milliseconds. A value of 0 or less loads from the
        // start.
        if (afterTime > 0) {
            query.whereGreaterThan("lastUpdateTime", afterTime);
        }
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                List<CommentModel> result = new ArrayList<>();
                if (e == null) {
                    for (int i = 0; i < list.size(); i++) {
                        result.add(ImageUrlHelper.toCommentModel(list.get(i)));
                    }
                }
                resultCallback.onResult(result, e);
            }
        });
    }


    /**
     * 查询用户收到两的评论
     *
     * @param limit          处理数量
     * @param beforeTime     处理时间
     * @param user
     * @param resultCallback 返回
     */
    public static void loadUserReceivedComments(final int limit,
                                                final long beforeTime,
                                                AVUser user,
                                                final ResultCallback resultCallback) {
        // Pages backwards through undeleted comments whose receiver is user, newest lastUpdateTime
        // first; a beforeTime above 0 continues below the last row shown, and 0 starts from the
        // newest.
        AVQuery<AVObject> query = new AVQuery(CommentModel.class.getSimpleName());
        query.orderByDescending("lastUpdateTime");
        query.limit(limit);
        query.include("user");
        query.include("post");
        // post.user and post.forum are included so each comment's post carries its author and
        // forum without further queries.
        query.include("post.user");
        query.include("post.forum");
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("receiver", user);
        if (beforeTime > 0) {
            query.whereLessThan("lastUpdateTime", beforeTime);
        }
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                List<CommentModel> result = new ArrayList<>();
                if (e == null) {
                    for (int i = 0; i < list.size(); i++) {
                        result.add(ImageUrlHelper.toCommentModel(list.get(i)));
                    }
                }
                resultCallback.onResult(result, e);
            }
        });
    }

    /**
     * 加载版块下面的问题
     *
     * @param limit
     * @param beforeTime
     * @param forumModel
     * @param resultCallback
     */

    public static void loadForumPosts(final int limit,
                                      final long beforeTime,
                                      ForumModel forumModel,
                                      final ResultCallback<PostModel> resultCallback) {
        // Loads one page of a forum's posts, latest reply first; the next page passes the last
        // shown post's lastReplyTime as beforeTime, and the first page passes 0.
        AVQuery<AVObject> query = new AVQuery(PostModel.class.getSimpleName());
        query.orderByDescending("lastReplyTime");
        query.limit(limit);
        query.include("user");
        query.include("forum");
        query.whereEqualTo("tag", "normal");
        // Posts whose reportCount exceeds DisplayInfo.reportLimit are left out.
        query.whereLessThanOrEqualTo("reportCount", DisplayInfo.reportLimit);
        // Post lists match delete equal to 10, while the comment and top-post queries match 0.
        query.whereEqualTo("delete", 10);
        // A pointer built from the id alone is enough for the equality test; the forum row itself
        // is not fetched.
        query.whereEqualTo("forum", AVObject.createWithoutData(ForumModel.class.getSimpleName(), forumModel.objectId));
        if (beforeTime > 0) {
            query.whereLessThan("lastReplyTime", beforeTime);
        }
        // PostListCallback converts the rows on a background thread, drops posts whose author is
        // forbidden and delivers on the main thread.
        query.findInBackground(new PostListCallback(resultCallback));
    }

    /**
     * 获取版块列表
     *
     * @param minAge
     */
    @Nullable
    public static List<ForumModel> loadForums(int minAge) {
        // Runs synchronously through find(), so the calling thread waits for the network. Returns
        // null when the query throws AVException, otherwise a possibly empty list of this app
        // package's published forums, highest weight first.
        String packageName = BaseApplication.instance.getPackageName();
        AVQuery<AVObject> query = new AVQuery(ForumModel.class.getSimpleName());
        query.whereEqualTo("publish", true);
        // The com.quavatra.anquanqi package ignores minAge and gets every published forum for that
        // package.
        if (!"com.quavatra.anquanqi".equals(packageName)) {
            query.whereEqualTo("minAge", minAge);
        }
        query.whereEqualTo("package_name", packageName);
        query.orderByDescending("weight");
        try {
            List<AVObject> objects = query.find();
            List<ForumModel> result = new ArrayList<>();
            for (int i = 0; i < objects.size(); i++) {
                result.add(ImageUrlHelper.toForumModel(objects.get(i)));
            }
            return result;
        } catch (AVException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 加载页面数据
     *
     * @param page
     * @param sorted
     * @param resultCallback
     */

    public static void loadPostPage(final int page,
                                    final int sorted,
                                    final ResultCallback<Object> resultCallback, String packageName) {
        // Pages of 50 posts across a whole package, newest lastUpdateTime first when sorted is 2
        // and most replies first for any other value.
        AVQuery<AVObject> query = new AVQuery(PostModel.class.getSimpleName());
        if (sorted == 2) {
            query.orderByDescending("lastUpdateTime");
        } else {
            query.orderByDescending("replyCount");
        }
        query.limit(50);
        // Example: page 0 skips nothing, and page 3 skips 150 and so returns rows 151 to 200.
        query.skip(page * 50);
        query.include("user");
        query.whereEqualTo("tag", "normal");
        query.whereEqualTo("delete", 10);
        query.whereEqualTo("package_name", packageName);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // A null list without an error is reported as a null list and a null
                    // exception.
                    if (null == list) {
                        resultCallback.onResult(null, null);
                        return;
                    }

                    List<Object> postModels = new ArrayList<>();
                    // The pinned post is prepended to every page, so a full page holds 51 entries
                    // and the pinned post reappears on later pages.
                    if (pinnedPost != null) {
                        postModels.add(pinnedPost);
                    }
                    // Rows are converted on the callback's thread, and unlike the PostListCallback
                    // path no post is dropped for a forbidden author.
                    for (int i = 0; i < list.size(); i++) {
                        PostModel model = ImageUrlHelper.toPostModel(list.get(i));
                        postModels.add(model);
                    }
                    resultCallback.onResult(postModels, null);
                } else {
                    resultCallback.onResult(null, e);
                }
            }
        });
    }


    /**
     * 获取未阅读评论数量
     *
     * @param user
     */

    public static void countUnreadComments(long since, AVUser user, CountCallback countCallback) {
        // With a null user the method returns without calling countCallback, so a caller waiting
        // on it hears nothing.
        if (null == user) {
            return;
        }
        // Counts undeleted comments addressed to user by someone else with lastUpdateTime after
        // since, so a user's replies to their own posts are not counted.
        AVQuery<AVObject> query = new AVQuery(CommentModel.class.getSimpleName());
        query.orderByDescending("lastUpdateTime");
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("receiver", user);
        query.whereNotEqualTo("user", user);
        query.whereGreaterThan("lastUpdateTime", since);
        query.countInBackground(countCallback);
    }


    /**
     * 保存版块
     *
     * @param forumModels
     */

    public static void saveForums(SaveCallback callback, ForumModel... forumModels) {
        // A null array returns without invoking callback.
        if (null == forumModels) {
            return;
        }
        List<AVObject> objectList = new ArrayList<>();
        for (int i = 0; i < forumModels.length; i++) {
            ForumModel model = forumModels[i];
            // Each forum becomes a new published row with weight 0 and the signed-in user as
            // creator; model.description is written under the key discription, which readers of
            // the row must use.
            final AVObject item = new AVObject(ForumModel.class.getSimpleName());
            item.put("nameCn", model.nameCn);
            item.put("nameEng", model.nameEng);
            item.put("iconUrl", model.iconUrl);
            item.put("discription", model.description);
            item.put("minAge", model.minAge);
            item.put("maxAge", model.maxAge);
            item.put("publish", true);
            item.put("creator", AVUser.getCurrentUser());
            item.put("weight", 0);
            objectList.add(item);
        }
        // All rows go up in one batch, and callback receives one result for the whole batch.
        AVObject.saveAllInBackground(objectList, callback);
    }


    public static void saveSearchKeyWord(final SearchKeyWordModel model) {
        // The save runs off the caller's thread and its result is discarded, so a failure is never
        // reported.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final AVObject item = new AVObject(SearchKeyWordModel.class.getSimpleName());
                item.put("keyWord", model.keyWord);
                item.put("packageName", model.packageName);
                item.put("version", model.version);
                // The current user is also written back onto model, so the caller's object
                // changes.
                model.user = AVUser.getCurrentUser();
                item.put("user", model.user);
                item.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                    }
                });
            }
        });
    }


    /**
     * 保存回复
     *
     * @param model 模型
     */

    public static void saveComment(final CommentModel model, final SaveCallback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Inline images are uploaded first, on this background thread, and the returned
                // content replaces model.content before anything is saved.
                model.content = AnswerRepository.uploadInlineImages(model.content);
                final AVObject item = new AVObject("CommentModel");
                item.put("anonymous", model.anonymous);
                item.put("content", model.content);
                item.put("user", model.author);
                item.put("receiver", model.replyTo);
                // lastUpdateTime takes model.timestamp, the value the comment loaders compare
                // their cursors against.
                item.put("lastUpdateTime", model.timestamp);
                item.put("post", AVObject.createWithoutData(PostModel.class.getSimpleName(), model.post.objectId));
                item.put("replyModel", model.replyModel);
                item.put("replyId", model.replyId);
                item.put("replyCount", 0);
                // A new comment starts with delete 8, so it is absent from every query here that
                // matches delete 0 until that field changes.
                item.put("delete", 8);
                item.put("like", 0);
                item.put("viewCount", 0);
                item.put("status", model.status);
                item.put("version", DisplayInfo.appVersion);
                item.put("package_name", DisplayInfo.packageName);
                item.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            model.objectId = item.getObjectId();
                            // 更新原始问题
                            AVObject updatePost = AVObject.createWithoutData(model.replyModel, model.replyId);
                            // The parent row, of the class named by replyModel with id replyId,
                            // gets replyCount incremented on the server; a post then gets
                            // lastReplyTime set to now in milliseconds and a comment gets
                            // lastUpdateTime, which moves a post up in loadForumPosts.
                            updatePost.increment("replyCount");
                            if (model.replyModel.equals(PostModel.class.getSimpleName())) {
                                updatePost.put("lastReplyTime", System.currentTimeMillis());
                            } else {
                                updatePost.put("lastUpdateTime", System.currentTimeMillis());
                            }

                            updatePost.setFetchWhenSave(true);
                            // The parent update is sent without a callback, so its result is not
                            // checked and callback below does not wait for it.
                            updatePost.saveInBackground();

                            try {
                                // Adds a record with the device description, package, comment id,
                                // author id and the author's mobilePhoneNumber through
                                // QuavatraCloud; both listener results are ignored, and a
                                // MUException is only printed so callback still runs.
                                String deviceInfo = "android" + Build.VERSION.RELEASE + "|" + Build.BRAND + "|" + Build.MODEL + "|" + DisplayInfo.screenWidth + "*" + DisplayInfo.screenHeight;
                                MUObject record = new MUObject("IPConfigModel1");
                                record.put("device_info", deviceInfo);
                                record.put("package_name", DisplayInfo.packageName);
                                record.put("post_type", "CommentModel");
                                record.put("post_objectid", item.getObjectId());
                                record.put("user_objectId", model.author == null ? "" : model.author.getObjectId());
                                record.put("phone_number", model.author == null ? "" : model.author.getString("mobilePhoneNumber"));
                                QuavatraCloud.getInstance().addMuObject(record, new MUListener() {
                                    @Override
                                    public void done(List<MUObject> list, MUException e) {

                                    }

                                    @Override
                                    public void done(int i, MUException e) {

                                    }
                                });
                            } catch (MUException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // callback gets e whether the save worked or not; on success
                        // model.objectId is already set when it runs.
                        callback.done(e);
                    }
                });
            }
        });
    }


    /**
     * 上传问题
     *
     * @param postModel
     * @param saveCallback
     */

    public static void savePost(PostModel postModel,
                                final SaveCallback saveCallback) {
        // The whole save, including any inline image upload, runs on the background executor;
        // saveCallback is reached through PostSaveCallback, or directly when the image upload
        // fails.
        BackgroundExecutor.execute(new PostSaveTask(postModel, saveCallback));
    }


    public static String uploadFile(String filePath) {
        try {
            // Blocks while the file uploads. The remote name is the decimal hashCode of the path,
            // so a path hashing to -42 is named -42 and two paths with equal hash codes share a
            // name. Returns the file URL, or null after logging when the save fails or the file is
            // missing.
            AVFile avFile = AVFile.withAbsoluteLocalPath("" + filePath.hashCode(), filePath);
            avFile.save();
            return avFile.getUrl();
        } catch (AVException e1) {
            Logger.error("上传失败：" + e1.getMessage());
            return null;
        } catch (FileNotFoundException e1) {
            Logger.error("文件不存在：" + e1.getMessage());
            return null;
        }
    }

    public static void incrementVote(VoteModel model, SaveCallback saveCallback) {
        // Builds a pointer from model.objectId alone and increments value on the server, so
        // concurrent votes add up instead of overwriting; fetchWhenSave brings the new total into
        // voteUpdate, not into model.
        AVObject voteUpdate = AVObject.createWithoutData(VoteModel.class.getSimpleName(), model.objectId);
        voteUpdate.increment("value");
        voteUpdate.setFetchWhenSave(true);
        voteUpdate.saveInBackground(saveCallback);
    }

}
