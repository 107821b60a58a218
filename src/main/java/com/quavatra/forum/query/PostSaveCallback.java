/*
 * Finishes a post save started by PostSaveTask. On success it copies the new id into the
 * PostModel, saves one VoteModel row per vote pointing at the saved post when the post has votes,
 * and adds a device record through QuavatraCloud; on failure it passes the error to the task's
 * callback.
 */
package com.quavatra.forum.query;

import android.os.Build;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.cloud.QuavatraCloud;
import com.quavatra.cloud.Exception.MUException;
import com.quavatra.cloud.object.MUObject;
import com.quavatra.forum.model.VoteModel;

import java.util.ArrayList;
import java.util.List;

class PostSaveCallback extends SaveCallback {
    final PostSaveTask task;
    final AVObject object;

    PostSaveCallback(PostSaveTask task, AVObject item) {
        this.task = task;
        this.object = item;
    }

    @Override
    public void done(AVException e) {
        if (e == null) {
            task.post.objectId = object.getObjectId();
            // With votes, the caller's callback gets the batch result of the vote saves, so the
            // post can already exist on the server even when that result is an error.
            if (task.post.hasVote) {
                List<AVObject> voteList = new ArrayList<>();
                for (int i = 0; i < task.post.votes.size(); i++) {
                    AVObject voteObject = new AVObject(VoteModel.class.getSimpleName());
                    voteObject.put("post", object);
                    voteObject.put("content", task.post.votes.get(i).content);
                    voteObject.put("value", task.post.votes.get(i).value);
                    voteList.add(voteObject);
                }
                AVObject.saveAllInBackground(voteList, task.callback);
            } else {
                task.callback.done(e);
            }

            // The record is added after the callback has run or the vote batch has started, and
            // its failure, whether thrown or reported to PostUploadCallback, never reaches the
            // caller.
            try {
                String deviceInfo = "android" + Build.VERSION.RELEASE + "|" + Build.BRAND + "|" + Build.MODEL + "|" + DisplayInfo.screenWidth + "*" + DisplayInfo.screenHeight;
                MUObject record = new MUObject("IPConfigModel1");
                record.put("device_info", deviceInfo);
                record.put("package_name", DisplayInfo.packageName);
                record.put("post_type", "PostModel");
                record.put("post_objectid", object.getObjectId());
                record.put("user_objectId", task.post.author == null ? "" : task.post.author.getObjectId());
                record.put("phone_number", task.post.author == null ? "" : task.post.author.getString("mobilePhoneNumber"));
                QuavatraCloud.getInstance().addMuObject(record, new PostUploadCallback(this));
            } catch (MUException e1) {
                e1.printStackTrace();
            }
        } else {
            task.callback.done(e);
        }
    }

}
