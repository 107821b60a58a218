/*
 * Saves product evaluations to the AVOS Cloud backend and reads them back, along with one running
 * total of levels per product. submitEvaluate does its work in a background task. Each local image
 * is decoded, re-encoded into picDir by saveTempImage and compressBitmap, and uploaded with a
 * blocking call. The level totals are then updated with blocking calls, and finally the evaluation
 * object is saved asynchronously. fetchEvaluates pages through the visible evaluations newest
 * first, and fetchEvaluateLevel reads the totals record that updateEvaluateLevel maintains.
 */
package com.beldenia.commerce.module.evaluate;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.util.BackgroundExecutor;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.callback.CommerceCallback;
import com.beldenia.commerce.callback.ResultCallback;
import com.beldenia.commerce.module.evaluate.model.EvaluateContentModel;
import com.beldenia.commerce.module.evaluate.model.EvaluateLevelModel;
import com.beldenia.commerce.module.model.CommerceModel;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EvaluateManager {

    /**
     * Directory for temporary upload images. saveTempImage recomputes it and creates it;
     * compressBitmap writes into it without creating it, so compressBitmap relies on saveTempImage
     * having run first.
     */
    public static String picDir =  DisplayInfo.rootPath + "commerce/pic/";

    /**
     * 提交评价
     *
     * @param ordered 需要评价的订单
     * @param model   评价内容
     */
    public static void submitEvaluate(final CommerceOrderedModel ordered, final EvaluateContentModel model, final String packageName, final SaveCallback saveCallback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                AVObject object = new AVObject("CommerceEvaluateModel");
                object.put("time", currentTime);
                object.put("user", AVUser.getCurrentUser());
                object.put("commerce", AVObject.createWithoutData("CommerceModel", ordered.objectId));
                object.put("commerceType", AVObject.createWithoutData("CommerceType", ordered.commerceType.typeObjectId));
                object.put("content", model.content);
                object.put("des", model.des);
                object.put("level", model.level);
                // Status 0 is the only value fetchEvaluates returns, so a new evaluation is listed
                // once it is saved.
                object.put("status", 0);
                object.put("packageName", packageName);
                // Images upload one at a time, in order. An image that fails yields no URL and is
                // dropped, so imgList can hold fewer entries than model.imgList.
                ArrayList<String> urlList = new ArrayList<>();
                for (int i = 0; i < model.imgList.size(); i++) {
                    String url = uploadImage(model.imgList.get(i));
                    if (!TextUtils.isEmpty(url)) {
                        urlList.add(url);
                    }
                }
                object.put("imgList", urlList);
                object.put("anonymous", model.anonymous);

                // The totals record is read and written with blocking calls here, before the
                // evaluation save below is started.
                updateEvaluateLevel(ordered, model.level);

                // saveCallback reports only this final save, not the image uploads or the totals
                // update.
                object.saveInBackground(saveCallback);
            }
        });
    }

    // Re-encodes at lower quality until the file is at most 100 KB or quality reaches 40
    private static String compressBitmap(Bitmap bitmap, int quality) {
        // Each attempt writes a new file named by the current time. The oversized file from the
        // previous attempt is deleted before the next recursive call.
        String fileName = "" + System.currentTimeMillis();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        File file = new File(picDir, fileName);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(outputStream.toByteArray());
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            // Quality drops by 10 per attempt. Starting at 100 it tries 100, 90, …, 40, so there
            // are at most seven encodings, and the result at 40 is returned whatever its size.
            if (file.length() > 100 * 1024 && quality > 40) {
                file.delete();
                return compressBitmap(bitmap, quality - 10);
            } else {
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A write failure yields null, which uploadImage treats as no image.
        return null;
    }

    /**
     * 获取商品评价
     */
    public static void fetchEvaluates(CommerceModel commerce, int limit, Date lastTime, final CommerceCallback callback) {
        AVQuery<AVObject> query = new AVQuery<>("CommerceEvaluateModel");
        query.whereEqualTo("commerce", AVObject.createWithoutData("CommerceModel", commerce.objectId));
        query.whereEqualTo("status", 0);
        query.limit(limit);
        query.include("user");
        query.orderByDescending("updatedAt");
        if (lastTime != null) {
            query.whereLessThan("updatedAt", lastTime);
        }
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // On failure a log line is written and the callback gets a null list.
                if (e == null) {
                    ArrayList<EvaluateContentModel> evaluates = new ArrayList<>();
                    // A null list on success still gives the callback an empty list.
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            EvaluateContentModel evaluate = toEvaluateModel(list.get(i));
                            evaluates.add(evaluate);
                        }
                    }
                    callback.onResult(evaluates, null);
                } else {
                    Logger.e("获取评价失败：" + e.getMessage());
                    callback.onResult(null, e);
                }
            }
        });
    }

    /**
     * Reads a product's totals record. Only the first match is used; with no match the callback
     * gets a new EvaluateLevelModel with its default field values.
     */
    public static void fetchEvaluateLevel(CommerceModel commerce, final ResultCallback callback) {
        AVQuery<AVObject> query = new AVQuery<>("CommerceEvaluateLevel");
        query.whereEqualTo("commerce", AVObject.createWithoutData("CommerceModel", commerce.objectId));
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    EvaluateLevelModel levelModel = new EvaluateLevelModel();
                    if (list != null && list.size() > 0) {
                        levelModel = toEvaluateLevelModel(list.get(0));
                    }
                    callback.onResult(levelModel, null);
                }
            }
        });
    }

    private static EvaluateContentModel toEvaluateModel(AVObject object) {
        EvaluateContentModel evaluateModel = new EvaluateContentModel();
        evaluateModel.level = object.getInt("level");
        // imgList holds the remote URLs that submitEvaluate collected from uploadImage.
        evaluateModel.imgList = object.getList("imgList");
        evaluateModel.content = object.getString("content");
        evaluateModel.anonymous = object.getBoolean("anonymous");
        evaluateModel.time = object.getLong("time");
        evaluateModel.user = object.getAVUser("user");
        evaluateModel.des = object.getString("des");
        evaluateModel.updatedAt = object.getUpdatedAt();
        return evaluateModel;
    }

    private static EvaluateLevelModel toEvaluateLevelModel(AVObject object) {
        EvaluateLevelModel levelModel = new EvaluateLevelModel();
        levelModel.totalLevel = object.getInt("totalLevel");
        levelModel.totalNum = object.getInt("totalNum");
        // objectId is carried over so that updateEvaluateLevel overwrites this same record instead
        // of creating another.
        levelModel.objectId = object.getObjectId();
        return levelModel;
    }

    // Writes the bitmap to a temp file; files above 200 KB are compressed further
    private static String saveTempImage(Bitmap bitmap) {
        picDir =  DisplayInfo.rootPath + "commerce/pic/";
        File file = new File(picDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name is fixed, so each call overwrites the last temp file. This works because
        // uploadImage finishes one upload before the next image is written. The content is JPEG at
        // quality 100 despite the extension.
        File desFile = new File(picDir, "temp.png");
        try {
            desFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(desFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // Above 200 KB the file is dropped and compressBitmap starts again at quality 100,
            // aiming at 100 KB. Example: a 150 KB encode is kept as is, while a 300 KB one is
            // recompressed.
            if (desFile.length() > 200 * 1024) {
                desFile.delete();
                return compressBitmap(bitmap, 100);
            } else {
                return desFile.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the remote URL of the uploaded copy, or null when decoding, re-encoding or uploading
     * fails.
     */
    private static String uploadImage(String path) {
        try {
            // The local path is turned into a file URI, and the image loader decodes it
            // synchronously on this thread.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file:///" + path);
            String tempPath = bitmap == null ? null : saveTempImage(bitmap);
            if (tempPath == null) {
                return null;
            }
            AVFile file = AVFile.withAbsoluteLocalPath("商品评价", tempPath);
            // save blocks until the upload completes, so getUrl below returns the remote address.
            file.save();
            return file.getUrl();
        } catch (AVException e) {
            Logger.e("上传失败：" + e.getMessage());
        } catch (FileNotFoundException e) {
            Logger.e("文件不存在：" + e.getMessage());
        }
        return null;
    }

    /**
     * Read-modify-write of the running totals. The new level is added to totalLevel and totalNum
     * grows by one, so the average is totalLevel / totalNum. Example: 18 over 4 evaluations plus a
     * new level 5 gives 23 over 5, an average of 4.6.
     */
    private static void updateEvaluateLevel(CommerceOrderedModel order, int newLevel) {
        AVQuery<AVObject> query = new AVQuery<>("CommerceEvaluateLevel");
        query.whereEqualTo("commerce", AVObject.createWithoutData("CommerceModel", order.objectId));
        // With no record found, this fresh model starts the totals from its default values and
        // carries no objectId.
        EvaluateLevelModel levelModel = new EvaluateLevelModel();
        try {
            // If the query fails, the totals are left as they are.
            List<AVObject> avObjectList = query.find();
            if (avObjectList.size() > 0) {
                levelModel = toEvaluateLevelModel(avObjectList.get(0));
            }
        } catch (AVException e) {
            e.printStackTrace();
            return;
        }
        levelModel.totalLevel += newLevel;
        levelModel.totalNum++;

        AVObject object = new AVObject("CommerceEvaluateLevel");
        object.put("totalLevel", levelModel.totalLevel);
        object.put("totalNum", levelModel.totalNum);
        object.put("commerce", AVObject.createWithoutData("CommerceModel", order.objectId));
        object.put("commerceType", AVObject.createWithoutData("CommerceType", order.commerceType.typeObjectId));
        // With an objectId the save updates the existing record; without one it creates the first
        // record for this product.
        if (!TextUtils.isEmpty(levelModel.objectId)) {
            object.setObjectId(levelModel.objectId);
        }
        try {
            object.save();
        } catch (AVException e) {
            e.printStackTrace();
        }
    }
}
