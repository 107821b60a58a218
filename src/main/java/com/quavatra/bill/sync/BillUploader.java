/*
 * Sends local bills not yet uploaded to the cloud bill class, up to 50 at a time, and stores the
 * returned objectIds locally. uploadBills builds one AVObject per bill, saves them all with a
 * blocking call, and passes the outcome to handleSaveResult. handleSaveResult marks the bills as
 * uploaded and then uploads their linked assets. For error code 137 it instead gets the objectIds
 * by querying the matching cloud rows. A static isUploading flag keeps runs from overlapping, and
 * results are reported as EventBus messages. The class also counts pending bills and builds a
 * signed user-info query string.
 */
package com.quavatra.bill.sync;

import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.remote.AssetsRemote;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.AssetsModel;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.base.util.MoneyFormat;

import org.greenrobot.eventbus.EventBus;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillUploader {
    /**
     * Set when a run starts. It is cleared on an empty batch, in handleSaveResult, and when an
     * exception is caught.
     */
    public static boolean isUploading = false;

    public static void uploadBills() {
        // Posts EventMessage 1 both when the user is logged out and when a run is already in
        // progress.
        if (!BillSyncManager.getInstance().isLoggedIn() || isUploading) {
            EventBus.getDefault().post(new EventMessage(1));
            return;
        }
        isUploading = true;
        try {
            AVUser user = AVUser.getCurrentUser();
            String billName = BillModel.class.getSimpleName();
            if (user != null) {
                // Uses the same per-year class name as BillSyncManager.queryBillPage, so uploads
                // and downloads work on the same class.
                if (user.getCreatedAt().getTime() > 1609430400000L) {//2021年1月1日
                    billName += "_" + DateUtils.format(user.getCreatedAt().getTime(), "yyyy");
                }
                // At most 50 bills per call; the rest wait for a later call.
                List list = DatabaseManager.getQueryBuilder(BillModel.class).limit(50L).where().eq("hasUpLoaded", false).query();

                final List<AVObject> listSaves = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    BillModel bill = (BillModel) list.get(i);
                    // This flag changes only in memory here. It reaches the database in
                    // handleSaveResult after a successful save, so a failed save leaves the rows
                    // pending.
                    bill.hasUpLoaded = true;
                    final AVObject avObject = new AVObject(billName);
                    avObject.put("time", bill.time);
                    avObject.put("extra", bill.extra);
                    avObject.put("type", bill.type);
                    avObject.put("nameIndex", bill.nameIndex);
                    // Sent as a string, which the sync side parses back with BigDecimal.
                    avObject.put("value", bill.value + "");
                    // A bill that already has an objectId is sent as an update to that cloud row
                    // rather than as a new row.
                    if (!TextUtils.isEmpty(bill.objectId)) {
                        avObject.setObjectId(bill.objectId);
                    }
                    avObject.put("address", bill.address);
                    // The local _id is stored as the cloud id. Together with time, it forms the
                    // duplicate key on download and the lookup key for error 137.
                    avObject.put("id", bill._id);
                    avObject.put("picIndex", bill.picIndex);
                    // Only picImg values starting with "http" are sent; any other value is left
                    // out.
                    if (bill.picImg != null && !bill.picImg.equals("") && bill.picImg.startsWith("http"))
                        avObject.put("picImg", bill.picImg);
                    avObject.put("name", bill.name);
                    avObject.put("billImg", bill.billImg);
                    avObject.put("hasUpLoaded", true);

                    avObject.put("delete", 0);
                    avObject.put("userid", BillSyncManager.getInstance().getOpenId());

                    avObject.put("user", user);
                    if (bill.account != null && !TextUtils.isEmpty(bill.account.objectId)) {
                        // These references are built from objectIds alone; an account or assets
                        // without an objectId is left off.
                        AVObject account = AVObject.createWithoutData(AccountModel.class.getSimpleName(), bill.account.objectId);
                        avObject.put("account", account);
                    }
                    if (bill.assets != null && !TextUtils.isEmpty(bill.assets.objectId)) {
                        AVObject assets = AVObject.createWithoutData(AssetsModel.class.getSimpleName(), bill.assets.objectId);
                        avObject.put("assets", assets);
                    }
                    listSaves.add(avObject);
                }
                if (listSaves.size() > 0) {
                    AVException saveError = null;
                    try {
                        // A blocking batch save. Any AVException is kept and passed on instead of
                        // being thrown.
                        AVObject.saveAll(listSaves);
                    } catch (AVException avException) {
                        avException.printStackTrace();
                        saveError = avException;
                    }
                    // list and listSaves share indices, because both were filled in the same loop.
                    handleSaveResult(saveError, list, (ArrayList<AVObject>) listSaves);
                } else {
                    isUploading = false;
                }
                // Posted after every batch attempt, in addition to any message that
                // handleSaveResult posts.
                EventBus.getDefault().post(new EventMessage(0));
            }
        } catch (Exception e) {
            // Any other exception clears the flag and posts EventMessage -1 carrying the
            // exception's message.
            isUploading = false;
            EventMessage m = new EventMessage(-1);
            m.message = e.getMessage();
            EventBus.getDefault().post(m);
        }
    }

    private static void handleSaveResult(AVException saveError, List<BillModel> bills, ArrayList<AVObject> listSaves) {
        // The flag is cleared first, so a new run can start while the assets are still uploading
        // asynchronously.
        isUploading = false;
        if (saveError == null) {
            for (int i = 0; i < bills.size(); i++) {
                // Bills and saved objects are paired by index. Each bill is written back by its
                // local _id, now with its objectId and hasUpLoaded set to true.
                bills.get(i).objectId = listSaves.get(i).getObjectId();
                HashMap<String, Object> key = new HashMap();
                key.put("_id", bills.get(i)._id);
                DatabaseManager.saveOrUpdate(bills.get(i), key);
                try {
                    QueryBuilder queryBuilder = DatabaseManager.getQueryBuilder(BillModel.class);
                    // Reads the stored row again, so the assets it uploads are the ones the
                    // database loads for that bill.
                    BillModel temp = (BillModel) queryBuilder.where().eq("_id", bills.get(i)._id).queryForFirst();

                    if (temp.assets != null) {
                        final BillModel finalTemp = temp;
                        // The asset upload is asynchronous. On success the assets row is saved or
                        // updated by objectId; on failure the error is only printed.
                        AssetsRemote.uploadAssets(temp, new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    HashMap<String, Object> key = new HashMap();
                                    key.put("objectId", finalTemp.assets.objectId);
                                    DatabaseManager.saveOrUpdate(finalTemp.assets, key);
                                } else {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("-------------" + e.getMessage() + "--------------");
                }
            }
            // Posted after the loop, before the asset uploads finish.
            EventBus.getDefault().post(new EventMessage(1000));
        } else if (saveError.getCode() == 137) {

            // Builds one or-branch per bill, matching user, id and time in the same cloud class.
            List<AVQuery<AVObject>> queries = new ArrayList<>();
            for (int i = 0; i < listSaves.size(); i++) {
                AVQuery<AVObject> avQuery = new AVQuery<>(listSaves.get(i).getClassName());
                avQuery.whereEqualTo("user", AVUser.getCurrentUser());
                avQuery.whereEqualTo("id", bills.get(i)._id);
                avQuery.whereEqualTo("time", bills.get(i).time);
                queries.add(avQuery);
            }
            AVQuery<AVObject> mainQuery = AVQuery.or(queries);
            List<AVObject> foundObjects = null;
            try {
                foundObjects = mainQuery.find();
            } catch (AVException e) {
                e.printStackTrace();
            }
            // The found objectIds are copied only when every bill has a cloud match; otherwise the
            // batch stays unuploaded.
            if (foundObjects != null && foundObjects.size() == bills.size()) {
                // The or-query keeps its own order, so each row goes to the bill with its id and time.
                for (AVObject found : foundObjects) {
                    for (int i = 0; i < bills.size(); i++) {
                        if (found.getInt("id") == bills.get(i)._id && found.getLong("time") == bills.get(i).time) {
                            listSaves.get(i).setObjectId(found.getObjectId());
                        }
                    }
                }
                // This call passes no error, so it takes the success path once and marks the batch
                // as uploaded with the objectIds found.
                handleSaveResult(null, bills, listSaves);
            } else {
                // Posts 1005 when the lookup fails or the number of rows found differs from the
                // number of bills.
                EventBus.getDefault().post(new EventMessage(1005));
            }
        } else {
            // Any other error posts 1005 and leaves the batch unuploaded for a later run.
            EventBus.getDefault().post(new EventMessage(1005));
        }
    }

    public static boolean hasUnuploadedBills() {
        boolean has = false;
        try {
            // The method also returns false when the count query throws.
            long count = DatabaseManager.getQueryBuilder(BillModel.class).where().eq("hasUpLoaded", false).countOf();
            if (count > 0) {
                has = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return has;
    }

    public static String getUserInfoQuery() {
        // Needs a current user, because getObjectId is called on it directly below.
        String headUrl = BillSyncManager.getInstance().getAvatarUrlOrDefault(AVUser.getCurrentUser(), R.drawable.default_user_icon);
        String nickname = BillSyncManager.getInstance().getNickname(AVUser.getCurrentUser(), DisplayInfo.appName + "用户");
        long currentTime = System.currentTimeMillis();
        String timestamp = currentTime + "";
        String userId = AVUser.getCurrentUser().getObjectId();
        // The signature covers the raw, unencoded values in alphabetical key order, with a key
        // parameter appended. The returned string carries URL-encoded values and the sign in place
        // of that key.
        String sign = MoneyFormat.signParams("appid=YOUR_APP_ID&headimgurl=" + headUrl + "&nickname=" + nickname + "&time=" + timestamp
                + "&user_id=" + userId + "&key=YOUR_APP_KEY");

        String userInfoQuery = "";
        try {
           userInfoQuery = "appid=YOUR_APP_ID&headimgurl=" + URLEncoder.encode(headUrl, "utf-8")
                    + "&nickname=" + URLEncoder.encode(nickname, "utf-8") + "&time=" + timestamp + "&user_id=" + userId + "&sign=" + sign;
        } catch (Exception ignored) {

        }
        // If encoding fails, the result is just "?".
        return "?" + userInfoQuery;
    }


}
