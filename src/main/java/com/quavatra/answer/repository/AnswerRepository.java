/*
 * Keeps the question-and-answer data on a LeanCloud-style backend (AVObject, AVQuery, AVFile) and
 * makes one signed HTTP call through OkHttp. Like and view counters use server-side increments,
 * and a flag in PrefsCache stops a device from counting the same item twice. The paged loaders run
 * a blocking query on BackgroundExecutor, copy each row into AnswerModel or QuestionModel, and
 * hand the list or null to a ResultCallback on the main thread via BaseApplication.postToMain.
 * Before saving an answer, saveAnswer uploads the local images in its HTML and rewrites the links
 * with uploadInlineImages.
 */
package com.quavatra.answer.repository;

import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.answer.cache.PrefsCache;
import com.quavatra.answer.cache.ServerTime;
import com.quavatra.answer.model.AnswerModel;
import com.quavatra.answer.model.BaseModel;
import com.quavatra.answer.model.QuestionModel;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.callback.StringCallback;
import com.quavatra.base.util.BackgroundExecutor;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.TimeoutDns;

import app.phonebind.PathConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerRepository {

    /**
     * Holds the ids of answers whose like request is still in flight; a synchronized set, because
     * taps arrive on one thread and the save callback may run on another.
     */
    private static final Set<String> PENDING_LIKES = Collections.synchronizedSet(new HashSet<String>());

    /**
     * 赞一下回复
     *
     * @param answerId 回复ID
     */
    public static void likeAnswer(final String answerId) {
        // A non-empty flag means a like from this device was already confirmed by the server, so
        // the call does nothing.
        String flag = PrefsCache.getString("answer_like_" + answerId);
        // Set.add returns false when the id is already present, so a second tap while the first
        // save is pending is dropped. Only the caller whose add succeeded goes on to send the
        // increment.
        if (!TextUtils.isEmpty(flag) || !PENDING_LIKES.add(answerId)) {
            return;
        }
        AVObject object = AVObject.createWithoutData(AnswerModel.class
                .getSimpleName(), answerId);
        // Builds a pointer by id alone, with no fetch, and increments on the server so that
        // concurrent likes from other devices are not lost.
        object.increment("like");
        object.setFetchWhenSave(true);
        object.saveInBackground(new SaveCallback() {

            @Override
            public void done(AVException e) {
                if (e == null) {
                    // The flag is stored only on success, so a failed like can be sent again
                    // later.
                    PrefsCache.putString("answer_like_" + answerId, "true");
                } else {
                    Logger.error("点赞失败：" + e.getMessage());
                }
                // Runs on success and on failure alike; without it a failed id would stay in the
                // set and block every later like for that answer until the process restarts.
                PENDING_LIKES.remove(answerId);
            }
        });

    }

    /**
     * 浏览回复
     *
     * @param answerId
     */
    public static void markAnswerViewed(final String answerId) {
        // Same persisted-flag guard as likeAnswer, but with no in-flight set, so two calls made
        // before the first save completes each send an increment.
        String flag = PrefsCache.getString("answer_viewer_" + answerId);
        if (!TextUtils.isEmpty(flag)) {
            return;
        }
        AVObject object = AVObject.createWithoutData(AnswerModel.class
                .getSimpleName(), answerId);
        object.increment("viewerCount");
        object.setFetchWhenSave(true);
        object.saveInBackground(new SaveCallback() {

            @Override
            public void done(AVException e) {
                // The flag is written whether or not e is null, so a failed increment is not sent
                // again from this device.
                PrefsCache.putString("answer_viewer_" + answerId, "true");
            }
        });
    }

    /**
     * 浏览问题
     *
     * @param questionId
     */
    public static void markQuestionViewed(final String questionId) {
        // Mirrors markAnswerViewed for questions, with a separate key prefix so that question and
        // answer ids never share a flag.
        String flag = PrefsCache.getString("question_viewer_" + questionId);
        if (!TextUtils.isEmpty(flag)) {
            return;
        }
        AVObject object = AVObject.createWithoutData(QuestionModel.class
                .getSimpleName(), questionId);
        object.increment("viewerCount");
        object.setFetchWhenSave(true);
        object.saveInBackground(new SaveCallback() {

            @Override
            public void done(AVException e) {
                PrefsCache.putString("question_viewer_" + questionId, "true");
            }
        });

    }

    public static void sendVerifyCode(final String username,
                                      final StringCallback callback) {
        // The request blocks in requestSigned, so it runs on the executor; the callback is then
        // called on that background thread, not posted to the main thread.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Stays "" if the JSON cannot be built, so the callback always receives a non-null
                // string.
                String data = "";
                try {
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("mobile", username);
                    data = requestSigned(
                            "sendVerifyCodeForGirlApp.action?message=",
                            dataObj.toString(), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null callback is allowed, and then the result is simply discarded.
                if (callback != null)
                    callback.onResult(data);
            }
        });
    }

    /**
     * Runs a signed GET and returns the body, or "" on a non-200 reply or after three failed
     * attempts. "times" counts the failures so far: 0, 1 and 2 retry, and the third failure
     * returns "".
     */
    private static String requestSigned(String action, String message, int times) {
        // The signed query is rebuilt on each attempt, because the recursive retries enter here
        // again and call buildSignedQuery anew.
        String url = com.quavatra.cloud.common.ServerConfig.url("https://api.example/") + action
                + ServerTime.getInstance().buildSignedQuery(message);
        String data = "";
        try {
            // A new client is built per call, with 3-second connect, write and read timeouts and a
            // 1500 ms DNS limit. Its own connection retry is turned off, so the only retries are
            // the recursive ones in this method.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3000, TimeUnit.MILLISECONDS)
                    .writeTimeout(3000, TimeUnit.MILLISECONDS)
                    .readTimeout(3000, TimeUnit.MILLISECONDS)
                    .dns(new TimeoutDns(1500)).retryOnConnectionFailure(false)
                    .build();
            Request request = new Request.Builder().get().url(url).build();
            Response response = client.newCall(request).execute();
            // Any status other than 200 leaves data as "" and returns it without a retry, because
            // "" does not match the signature-rejection text.
            if (response.code() == 200) {
                data = response.body().string();
            } else {
                // Closes the unread body so the connection is released.
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Trace: a failure with times 0 recurses with 1, with 1 recurses with 2, and with 2
            // makes times_new 3 and returns "". That gives at most three requests.
            int times_new = times + 1;
            if (times_new == 3) {
                return "";
            } else {
                return requestSigned(action, message, times_new);
            }
        }
        // A signature rejection counts toward the three-failure limit like any other failure.
        if (data.equals("sign invalid!")) {
            return times + 1 == 3 ? "" : requestSigned(action, message, times + 1);
        }
        return data;
    }


    /***
     * 加载问我的
     *
     * @param pageSize
     * @param page
     * @param callback
     */
    public static void loadRepliesToMyQuestions(final int pageSize, final int page, final ResultCallback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Pages start at zero: page 0 skips 0 rows, and page 2 with pageSize 20 skips 40.
                int skip = pageSize * page;
                AVQuery<AVObject> question = new AVQuery<AVObject>(QuestionModel.class.getSimpleName());
                // The inner query picks the current user's questions; it is not run by itself, but
                // is sent as a subquery of the answer query.
                question.whereEqualTo("user", AVUser.getCurrentUser());
                final AVQuery<AVObject> query = new AVQuery<AVObject>(
                        AnswerModel.class.getSimpleName());
                // Keeps only answers whose replyTo pointer matches one of those questions, so this
                // lists replies to my questions in one request.
                query.whereMatchesQuery("replyTo", question);
                query.whereEqualTo("delete", false);
                query.orderByDescending("createdAt");
                query.limit(pageSize);
                query.skip(skip);
                // Including user and replyTo makes the server embed those objects, so the
                // getAVUser and getAVObject reads below need no extra fetch.
                query.include("user");
                query.include("replyTo");
                try {
                    // find() is synchronous and throws AVException on failure; this is why the
                    // whole method runs on BackgroundExecutor.
                    List<AVObject> answers = query.find();
                    // An empty page and a null result both end in onResult(null), the same value
                    // sent on error, so a caller cannot tell "no more rows" from a failure.
                    if (answers != null && answers.size() > 0) {
                        final List<BaseModel> models = new ArrayList<BaseModel>();
                        for (int i = 0; i < answers.size(); i++) {
                            AVObject object = answers.get(i);
                            AnswerModel answerModel = new AnswerModel();
                            answerModel.version = object.getInt("version");
                            answerModel.objectId = object.getObjectId();
                            answerModel.author = object.getAVUser("user");
                            answerModel.content = object.getString("content");
                            answerModel.anonymous = object.getBoolean("anonymous");
                            answerModel.checked = object.getBoolean("checked");
                            answerModel.deleted = object.getBoolean("delete");
                            // The model times come from the app's own createTime and updateTime
                            // columns; the sort above uses the server-managed createdAt.
                            answerModel.createdAt = object.getLong("createTime");
                            answerModel.updatedAt = object.getLong("updateTime");
                            answerModel.viewerCount = object.getInt("viewerCount");
                            answerModel.likeCount = object.getInt("like");
                            // 问题
                            AVObject questionObj = object
                                    .getAVObject("replyTo");
                            QuestionModel questionModel = new QuestionModel();
                            questionModel.version = questionObj.getInt("version");
                            questionModel.objectId = questionObj.getObjectId();
                            questionModel.author = questionObj.getAVUser("user");
                            questionModel.content = questionObj
                                    .getString("content");
                            questionModel.anonymous = questionObj
                                    .getBoolean("anonymous");
                            questionModel.checked = questionObj
                                    .getBoolean("checked");
                            questionModel.deleted = questionObj
                                    .getBoolean("delete");
                            questionModel.createdAt = questionObj
                                    .getLong("createTime");
                            questionModel.updatedAt = questionObj
                                    .getLong("updateTime");
                            questionModel.viewerCount = questionObj
                                    .getInt("viewerCount");
                            // replyCount holds the answer's index within this page, not a reply
                            // total.
                            questionModel.replyCount = i;
                            answerModel.question = questionModel;
                            models.add(answerModel);
                        }
                        // Results are posted to the main thread, so the callback may touch views
                        // directly; callback must not be null, or the posted task throws.
                        BaseApplication.postToMain(new Runnable() {

                            @Override
                            public void run() {
                                callback.onResult(models);
                            }
                        });
                    } else {
                        BaseApplication.postToMain(new Runnable() {

                            @Override
                            public void run() {
                                callback.onResult(null);
                            }
                        });
                    }
                } catch (AVException e) {
                    Logger.error("查询失败：" + e.getMessage());
                    BaseApplication.postToMain(new Runnable() {

                        @Override
                        public void run() {
                            callback.onResult(null);
                        }
                    });
                }
            }
        });
    }


    /***
     * 加载回复
     *
     * @param questionId 问题ID
     * @param pageSize   每页大小
     * @param page       当前页码
     * @param callback   回调接口
     */
    public static void loadAnswers(final String questionId, final int pageSize,
                                   final int page, boolean myAnswer, final ResultCallback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int skip = pageSize * page;
                final AVQuery<AVObject> query = new AVQuery<AVObject>(AnswerModel.class.getSimpleName());
                // In myAnswer mode the filter is the current user and questionId is ignored;
                // otherwise only answers pointing at that question are listed.
                if (myAnswer) {
                    query.whereEqualTo("user", AVUser.getCurrentUser());
                    query.include("replyTo");
                } else {
                    // createWithoutData builds a pointer from the id alone, which is enough for an
                    // equality match on replyTo.
                    query.whereEqualTo("replyTo",
                            AVObject.createWithoutData(QuestionModel.class
                                    .getSimpleName(), questionId));
                    query.include("replyTo");
                }

                // Rows flagged as deleted are left out of both modes.
                query.whereEqualTo("delete", false);
                query.orderByDescending("createdAt");
                query.limit(pageSize);
                query.skip(skip);
                query.include("user");
                try {
                    List<AVObject> answers = query.find();
                    if (answers != null && answers.size() > 0) {
                        final List<BaseModel> models = new ArrayList<BaseModel>();
                        for (int i = 0; i < answers.size(); i++) {
                            AVObject object = answers.get(i);
                            AnswerModel answerModel = new AnswerModel();
                            answerModel.version = object.getInt("version");
                            answerModel.objectId = object.getObjectId();
                            answerModel.author = object.getAVUser("user");
                            answerModel.content = object.getString("content");
                            answerModel.anonymous = object.getBoolean("anonymous");
                            answerModel.checked = object.getBoolean("checked");
                            answerModel.deleted = object.getBoolean("delete");
                            answerModel.createdAt = object.getLong("createTime");
                            answerModel.updatedAt = object.getLong("updateTime");
                            answerModel.viewerCount = object.getInt("viewerCount");
                            answerModel.likeCount = object.getInt("like");
                            // The parent question is copied only in myAnswer mode; in the
                            // per-question list the caller already knows the question, so
                            // answerModel.question stays unset.
                            if (myAnswer) {
                                // 问题
                                AVObject questionObj = object
                                        .getAVObject("replyTo");
                                // A null replyTo is skipped here, and that answer is still added,
                                // with no question attached.
                                if (questionObj != null) {
                                    QuestionModel questionModel = new QuestionModel();
                                    questionModel.version = questionObj.getInt("version");
                                    questionModel.objectId = questionObj.getObjectId();
                                    questionModel.author = questionObj.getAVUser("user");
                                    questionModel.content = questionObj
                                            .getString("content");
                                    questionModel.anonymous = questionObj
                                            .getBoolean("anonymous");
                                    questionModel.checked = questionObj
                                            .getBoolean("checked");
                                    questionModel.deleted = questionObj
                                            .getBoolean("delete");
                                    questionModel.createdAt = questionObj
                                            .getLong("createTime");
                                    questionModel.updatedAt = questionObj
                                            .getLong("updateTime");
                                    questionModel.viewerCount = questionObj
                                            .getInt("viewerCount");
                                    // As in loadRepliesToMyQuestions, replyCount is the row's
                                    // index within the page.
                                    questionModel.replyCount = i;
                                    answerModel.question = questionModel;
                                }
                            }
                            models.add(answerModel);
                        }
                        BaseApplication.postToMain(new Runnable() {

                            @Override
                            public void run() {
                                callback.onResult(models);
                            }
                        });
                    } else {
                        // As in loadRepliesToMyQuestions, an empty page is reported as null.
                        BaseApplication.postToMain(new Runnable() {

                            @Override
                            public void run() {
                                callback.onResult(null);
                            }
                        });
                    }
                } catch (AVException e) {
                    Logger.error("查询失败：" + e.getMessage());
                    BaseApplication.postToMain(new Runnable() {

                        @Override
                        public void run() {
                            callback.onResult(null);
                        }
                    });
                }
            }
        });
    }

    public static void loadQuestions(final int pageSize, final int page,
                                     final boolean myQuestion, final ResultCallback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int skip = pageSize * page;
                // Lists questions newest first; myQuestion adds a filter on the current user, and
                // otherwise every non-deleted question is paged.
                final AVQuery<AVObject> query = new AVQuery<AVObject>(
                        QuestionModel.class.getSimpleName());
                query.orderByDescending("createdAt");
                query.limit(pageSize);
                query.skip(skip);
                query.whereEqualTo("delete", false);
                query.include("user");
                if (myQuestion) {
                    query.whereEqualTo("user", AVUser.getCurrentUser());
                }
                try {
                    List<AVObject> questions = query.find();
                    // Unlike the answer loaders, an empty page is delivered as an empty list and
                    // only a null result gives null.
                    if (questions != null) {
                        final List<BaseModel> models = new ArrayList<BaseModel>();
                        for (int i = 0; i < questions.size(); i++) {
                            AVObject object = questions.get(i);
                            QuestionModel questionModel = new QuestionModel();
                            questionModel.version = object.getInt("version");
                            questionModel.objectId = object.getObjectId();
                            questionModel.author = object.getAVUser("user");
                            questionModel.content = object
                                    .getString("content");
                            questionModel.anonymous = object
                                    .getBoolean("anonymous");
                            questionModel.checked = object
                                    .getBoolean("checked");
                            questionModel.deleted = object.getBoolean("delete");
                            questionModel.createdAt = object
                                    .getLong("createTime");
                            questionModel.updatedAt = object
                                    .getLong("updateTime");
                            questionModel.viewerCount = object
                                    .getInt("viewerCount");
                            // One blocking count() request runs per row, so a page of 20 questions
                            // costs 21 round trips. The count has no filter on the delete flag.
                            AVQuery<AVObject> answersQuery = new AVQuery<AVObject>(
                                    AnswerModel.class.getSimpleName());
                            answersQuery.whereEqualTo("replyTo", object);
                            // replyCount carries the answer count for each question.
                            questionModel.replyCount = answersQuery.count();
                            models.add(questionModel);
                        }
                        BaseApplication.postToMain(new Runnable() {

                            @Override
                            public void run() {
                                callback.onResult(models);
                            }
                        });
                    } else {
                        BaseApplication.postToMain(new Runnable() {

                            @Override
                            public void run() {
                                callback.onResult(null);
                            }
                        });
                    }
                } catch (AVException e) {
                    // The same handler covers a failed page query and a failed per-row count.
                    Logger.error("查询失败：" + e.getMessage());
                    BaseApplication.postToMain(new Runnable() {

                        @Override
                        public void run() {
                            callback.onResult(null);
                        }
                    });

                }
            }
        });
    }

    /**
     * 回复问题
     *
     * @param answer
     * @param callback
     */
    public static void saveAnswer(final AnswerModel answer,
                                  final int type, final String fatherId,
                                  final SaveCallback callback) {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Must run first, off the main thread: it blocks on uploads and writes the
                // rewritten HTML back into answer.content, so the caller's model changes too.
                // Content must not be null.
                answer.content = uploadInlineImages(answer.content);
                AVObject object = new AVObject(AnswerModel.class
                        .getSimpleName());
                object.put("version", answer.version);
                object.put("user", answer.author);
                object.put("content", answer.content);
                object.put("anonymous", answer.anonymous);
                object.put("checked", answer.checked);
                object.put("delete", answer.deleted);
                object.put("createTime", answer.createdAt);
                object.put("updateTime", answer.updatedAt);
                object.put("type", type);
                // Type 0 means a reply to a question, and the pointer goes to the question class;
                // any other type points replyTo at another answer, making a nested reply.
                if (type == 0) {
                    object.put(
                            "replyTo",
                            AVObject.createWithoutData(
                                    QuestionModel.class.getSimpleName(),
                                    fatherId));
                } else {
                    object.put(
                            "replyTo",
                            AVObject.createWithoutData(
                                    AnswerModel.class.getSimpleName(), fatherId));
                }

                // saveInBackground reports success or failure through the caller's SaveCallback;
                // viewerCount and like are not written, so they start unset on the server.
                object.saveInBackground(callback);
            }
        });

    }


    public static void saveQuestion(QuestionModel question,
                                    SaveCallback callback) {
        AVObject object = new AVObject(QuestionModel.class.getSimpleName());
        object.put("version", question.version);
        object.put("user", question.author);
        object.put("content", question.content);
        object.put("anonymous", question.anonymous);
        object.put("checked", question.checked);
        object.put("delete", question.deleted);
        object.put("createTime", question.createdAt);
        object.put("updateTime", question.updatedAt);
        // The question's viewerCount is written as given, and markQuestionViewed later increments
        // it on the server.
        object.put("viewerCount", question.viewerCount);
        object.saveInBackground(callback);
    }

    /**
     * 上传内联图片
     *
     * @param html
     */
    public static String uploadInlineImages(String html) {
        int position = 0;
        while (html.indexOf("<img src=\"file://", position) != -1) {
            int start = html.indexOf("<img src=\"file://", position);
            // The closing quote and slash are searched from the tag start; with none found, end is
            // -1 and the loop stops, leaving the rest of the HTML as it is.
            int end = html.indexOf("\"/>", start);
            if (end >= start) {
                String filePath = html.substring(start + "<img src=\"file://".length(), end);
                // Up to five upload attempts per image; a success leaves the loop through the
                // break.
                for (int i = 0; i < 5; i++) {
                    try {
                        // The remote file name is the decimal string of the path's hashCode, so
                        // different paths can map to the same name.
                        AVFile file = AVFile.withAbsoluteLocalPath(filePath.hashCode() + "",
                                filePath);
                        file.save();
                        String url = file.getUrl();
                        // String.replace swaps every occurrence, so repeated tags for the same
                        // file are all rewritten by one upload and are not matched again.
                        html = html.replace("file://" + filePath, url);
                        // Searching from the old position finds the end of the tag just handled;
                        // adding 3 moves past it. In the example above this puts position on the
                        // b.
                        position = html.indexOf("\"/>", position) + 3;
                        // 本地文件缓存
                        File temp = new File(filePath);
                        PathConfig.picPath = DisplayInfo.rootPath + "diary/pic/";
                        temp.renameTo(new File(PathConfig.picPath + url.hashCode()));
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After the fifth failure the link is removed, which leaves src="" and
                        // lets the scan move on rather than retry the same tag forever.
                        if (i == 4) {
                            html = html.replace("file://" + filePath, "");
                            position = html.indexOf("\"/>", position) + 3;
                            // 本地文件缓存
                            File temp = new File(filePath);
                            PathConfig.picPath = DisplayInfo.rootPath + "diary/pic/";
                            // A failed image's local file is moved to a cache entry named 0.
                            temp.renameTo(new File(PathConfig.picPath + 0));
                        }
                    }
                }
            } else {
                // 图片标签没有结尾，停止处理
                break;
            }
        }
        return html;
    }

    /**
     * Receives a page of models, or null; the loaders in this class call it only on the main
     * thread.
     */
    public interface ResultCallback {
        void onResult(List<BaseModel> models);
    }
}
