package com.quavatra.bill.module.bill.remote;

import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.module.bill.model.AssetsModel;
import com.quavatra.bill.module.bill.model.BillModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps assets in cloud "AssetsModel" objects of the current user. After a successful save the
 * model carries the cloud objectId; callers then write it to the local row.
 */
public class AssetsRemote {

    public static void save(final AssetsModel assets, final SaveCallback callback) {
        final AVObject avObject = toAVObject(assets);
        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                saved(assets, avObject, e, callback);
            }
        });
    }

    private static AVObject toAVObject(AssetsModel assets) {
        AVObject avObject;
        if (TextUtils.isEmpty(assets.objectId)) {
            avObject = new AVObject(AssetsModel.class.getSimpleName());
        } else {
            avObject = AVObject.createWithoutData(AssetsModel.class.getSimpleName(), assets.objectId);
        }
        avObject.put("name", assets.name);
        avObject.put("type", assets.type);
        avObject.put("extrs", assets.extra);
        avObject.put("cardNum", assets.cardNum);
        avObject.put("value", assets.value);
        avObject.put("values", assets.values);
        avObject.put("time", assets.time);
        avObject.put("picIndex", assets.picIndex);
        avObject.put("address", assets.address);
        avObject.put("hasUpLoaded", true);
        avObject.put("delete", 0);
        if (AVUser.getCurrentUser() != null) {
            avObject.put("user", AVUser.getCurrentUser());
        }
        return avObject;
    }

    private static void saved(AssetsModel assets, AVObject avObject, AVException e, SaveCallback callback) {
        if (e == null) {
            assets.objectId = avObject.getObjectId();
            assets.hasUpLoaded = true;
        }
        if (callback != null) {
            callback.done(e);
        }
    }

    /**
     * Marks the cloud copy deleted; an asset never saved to the cloud succeeds at once.
     */
    public static void delete(AssetsModel assets, final SaveCallback callback) {
        if (TextUtils.isEmpty(assets.objectId)) {
            if (callback != null) {
                callback.done(null);
            }
            return;
        }
        AVObject avObject = AVObject.createWithoutData(AssetsModel.class.getSimpleName(), assets.objectId);
        avObject.put("delete", 2);
        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (callback != null) {
                    callback.done(e);
                }
            }
        });
    }

    /**
     * Gives a deleted bill's amount back to its asset (an expense adds, an income subtracts), adds
     * a "type|name|amount" entry to the asset's history and saves the asset.
     */
    public static void syncAssets(BillModel bill, SaveCallback callback) {
        if (bill == null || bill.assets == null) {
            if (callback != null) {
                callback.done(null);
            }
            return;
        }
        AssetsModel assets = bill.assets;
        assets.value = bill.type == 0 ? assets.value + bill.value : assets.value - bill.value;
        addHistory(assets, (bill.type == 0 ? "1" : "0") + "|" + bill.name + "|" + MoneyFormat.format(bill.value));
        save(assets, callback);
    }

    /**
     * Stamps the asset with the present time and adds its value then to its history ("values"), with des.
     */
    public static void addHistory(AssetsModel assets, String des) {
        assets.time = System.currentTimeMillis();
        try {
            JSONArray array = TextUtils.isEmpty(assets.values) ? new JSONArray() : new JSONArray(assets.values);
            JSONObject item = new JSONObject();
            item.put("v", assets.value);
            item.put("t", assets.time);
            item.put("des", des);
            array.put(item);
            assets.values = array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateAssets(BillModel bill, SaveCallback callback) {
        syncAssets(bill, callback);
    }

    /**
     * Uploads the asset the bill is linked to. It blocks on the upload thread and answers before it
     * returns, so the next bill of the same asset finds the asset's objectId stored.
     */
    public static void uploadAssets(BillModel bill, SaveCallback callback) {
        AVObject avObject = toAVObject(bill.assets);
        AVException error = null;
        try {
            avObject.save();
        } catch (AVException e) {
            error = e;
        }
        saved(bill.assets, avObject, error, callback);
    }

    /**
     * Reads a cloud "AssetsModel" object; null for a missing one.
     */
    public static AssetsModel parseAssets(AVObject avObject) {
        if (avObject == null) {
            return null;
        }
        AssetsModel assets = new AssetsModel();
        assets.objectId = avObject.getObjectId();
        assets.name = avObject.getString("name");
        assets.type = avObject.getInt("type");
        assets.extra = avObject.getString("extrs");
        assets.cardNum = avObject.getString("cardNum");
        assets.value = avObject.getDouble("value");
        assets.values = avObject.getString("values");
        assets.time = avObject.getLong("time");
        assets.picIndex = avObject.getInt("picIndex");
        assets.address = avObject.getString("address");
        assets.hasUpLoaded = true;
        return assets;
    }
}
