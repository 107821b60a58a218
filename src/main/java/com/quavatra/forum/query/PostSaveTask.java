/*
 * Builds the server row for a new post on the background executor, first replacing local file
 * images in the content with uploaded ones, and saves it with a PostSaveCallback that does the
 * follow-up work.
 */
package com.quavatra.forum.query;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.answer.repository.AnswerRepository;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.Logger;
import com.quavatra.forum.model.PostModel;

final class PostSaveTask implements Runnable {
    final PostModel post;
    final SaveCallback callback;

    PostSaveTask(PostModel post, SaveCallback callback) {
        this.post = post;
        this.callback = callback;
    }

    @Override
    public void run() {
        final AVObject item = new AVObject(PostModel.class.getSimpleName());
        item.put("title", post.title);
        if (post.content.contains("<img src=\"file://")){
            post.content = AnswerRepository.uploadInlineImages(post.content);
            // If no http image appears after the upload, an error is logged and reported to the
            // callback, and the post is not saved.
            if (post.content.contains("<img src=\"http")){

            }else{
                Logger.error("图片上传失败，请稍后重试！");
                if (callback != null) {
                    // Example: if the upload leaves the content unchanged, no http image tag is
                    // present, so the callback gets an AVException with OTHER_CAUSE and the built
                    // row is dropped.
                    callback.done(new AVException(AVException.OTHER_CAUSE, "图片上传失败，请稍后重试！"));
                }
                return;
            }
        }

        item.put("content", post.content);
        item.put("anonymous", post.anonymous);
        item.put("canReply", post.canReply);
        item.put("replyCount", post.replyCount);
        item.put("hasVote", post.hasVote);
        item.put("user", post.author);
        // delete, tag and the other state fields are copied from the model as given;
        // loadForumPosts lists a post only when delete is 10 and tag is normal.
        item.put("delete", post.delete);
        item.put("reportCount", post.reportCount);
        item.put("lastUpdateTime", post.lastUpdateTime);
        item.put("lastReplyTime", post.lastReplyTime);
        item.put("tag", post.tag);
        item.put("status", post.status);
        item.put("version", post.version);
        // package_name comes from DisplayInfo, not the model, so every post is filed under the
        // running app's package.
        item.put("package_name", DisplayInfo.packageName);
        item.saveInBackground(new PostSaveCallback(this, item));
    }
}
