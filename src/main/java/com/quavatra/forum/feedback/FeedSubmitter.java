package com.quavatra.forum.feedback;

import com.quavatra.cloud.Exception.MUException;
import com.quavatra.cloud.QuavatraCloud;
import com.quavatra.cloud.listener.MUListener;
import com.quavatra.cloud.object.MUObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the feedback messages in the app's own cloud (table FeedRecord) and reads a thread
 * back by its originId.
 */
public class FeedSubmitter {

    public interface ListCallback<T> {
        void onResult(List<T> result, MUException ex);
    }

    /**
     * Saves the record without a login check, since feedback may be sent signed out. The
     * listener gets done(0, null) on success.
     */
    public static void submit(FeedRecord record, MUListener listener) {
        MUObject object = new MUObject(FeedRecord.class.getSimpleName());
        try {
            object.put("originId", record.originId);
            object.put("userId", record.userId);
            object.put("contentType", record.contentType);
            object.put("content", record.content);
            object.put("localPath", record.localPath);
            object.put("sender", record.sender);
            object.put("appName", record.appName);
            object.put("deviceName", record.deviceName);
            object.put("versionName", record.versionName);
            object.put("timestamp", record.timestamp);
        } catch (MUException e) {
            listener.done(1, e);
            return;
        }
        QuavatraCloud.getInstance().addMuObject(object, false, record.userId, listener);
    }

    /**
     * Loads one page (1-based) of the thread, oldest first; the result arrives on the main
     * thread.
     */
    public static void fetch(String originId, int page, final ListCallback<FeedRecord> callback) {
        MUObject query = new MUObject(FeedRecord.class.getSimpleName());
        // A new MUObject carries a generated objectid; the query matches on originid only.
        query.getuMap().remove("objectid");
        try {
            query.put("originId", originId);
            query.orderByAscending("timestamp");
        } catch (MUException e) {
            callback.onResult(null, e);
            return;
        }
        QuavatraCloud.getInstance().queryMuObject(query, false, page, 1000, new MUListener() {
            @Override
            public void done(int code, MUException e) {
                callback.onResult(null, e);
            }

            @Override
            public void done(List<MUObject> list, MUException e) {
                List<FeedRecord> records = null;
                if (list != null) {
                    records = new ArrayList<>();
                    for (MUObject object : list) {
                        FeedRecord record = new FeedRecord();
                        record.originId = object.getString("originId");
                        record.userId = object.getString("userId");
                        record.contentType = object.getString("contentType");
                        record.content = object.getString("content");
                        record.localPath = object.getString("localPath");
                        record.sender = object.getString("sender");
                        record.appName = object.getString("appName");
                        record.deviceName = object.getString("deviceName");
                        record.versionName = object.getString("versionName");
                        record.timestamp = object.getLong("timestamp");
                        records.add(record);
                    }
                }
                callback.onResult(records, e);
            }
        });
    }
}
