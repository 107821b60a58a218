/*
 * Converts UserSettingModel to and from JSON and keeps one parsed copy in a static cache. The JSON
 * is stored locally through MoneyFormat under "user_settings_" plus the user's objectId. It is
 * also stored in the cloud, in a UserConfig object whose usersettings field holds the same string.
 * getSettings loads lazily from the local copy, saveToLocal replaces the cache with a fresh parse,
 * and clearCache forces the next getSettings to read storage again. save writes locally first and,
 * for a logged-in user, then calls saveToCloud, which writes locally again once the cloud save
 * succeeds.
 */
package com.quavatra.bill.module.settings.account;

import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.module.settings.account.model.UserSettingModel;
import com.beldenia.commerce.callback.ResultCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingStore {

    /**
     * Shared by every caller; null means the next getSettings reloads from local storage.
     */
    private static UserSettingModel cachedSettings;

    /**
     * Writes the top-level fields plus a "classify" array with one object per budget group. Each
     * object holds budget and name, its category names under "classify" and its picture indexes
     * under "picIndex". A cycle of 10 is changed to 2 on the passed model itself before writing,
     * and fromJson applies the same mapping. Returns null if a put throws JSONException.
     */
    public static String toJson(UserSettingModel setting) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountName", setting.accountName);
            jsonObject.put("accountColor", setting.accountColor);
            if (setting.cycle == 10) setting.cycle = 2;
            jsonObject.put("cycle", setting.cycle);
            jsonObject.put("startDay", setting.startDay);
            jsonObject.put("showBudget", setting.showBudget);
            jsonObject.put("totalBudget", setting.totalBudget);
            jsonObject.put("accountBudget", setting.accountBudget);
            jsonObject.put("showType", setting.showType);

            JSONArray jsonArray = new JSONArray();
            // The array is attached before it is filled; later puts still appear because the
            // object keeps the array reference. The same holds for each group object added below.
            jsonObject.put("classify", jsonArray);
            for (int i = 0; i < setting.list.size(); i++) {
                JSONObject subJsonObject = new JSONObject();
                jsonArray.put(subJsonObject);
                subJsonObject.put("budget", setting.list.get(i).budget);
                subJsonObject.put("name", setting.list.get(i).name);

                JSONArray array = new JSONArray();
                for (int index = 0; index < setting.list.get(i).classify.size(); index++) {
                    array.put(setting.list.get(i).classify.get(index));
                }
                JSONArray images = new JSONArray();
                for (int index = 0; index < setting.list.get(i).picList.size(); index++) {
                    images.put(setting.list.get(i).picList.get(index));
                }

                subJsonObject.put("classify", array);
                subJsonObject.put("picIndex", images);
            }


            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static UserSettingModel getSettings() {
        // Once cached, the same instance is returned until clearCache or saveToLocal replaces it.
        if (cachedSettings != null) {
            return cachedSettings;
        }
        // With no logged-in user an empty model is cached. It stays in use after a login until the
        // cache is cleared.
        if (AVUser.getCurrentUser() == null) {
            cachedSettings = new UserSettingModel();
            return cachedSettings;
        }
        String str = MoneyFormat.getString("user_settings_" + AVUser.getCurrentUser().getObjectId());
        if (TextUtils.isEmpty(str)) {
            cachedSettings = new UserSettingModel();
            return cachedSettings;
        }
        cachedSettings = fromJson(str);
        return cachedSettings;
    }

    /**
     * Empty input gives a default model. accountName, accountColor, cycle, startDay, showBudget
     * and classify are read with throwing getters; if one is missing, the catch returns the model
     * filled up to that point. totalBudget, accountBudget and showType keep their defaults when
     * absent or empty.
     */
    private static UserSettingModel fromJson(String jsonString) {
        UserSettingModel settingModel = new UserSettingModel();
        if (TextUtils.isEmpty(jsonString)) {
            return settingModel;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            settingModel.accountName = jsonObject.getString("accountName");
            settingModel.accountColor = jsonObject.getInt("accountColor");
            settingModel.cycle = jsonObject.getInt("cycle");
            if (settingModel.cycle == 10) settingModel.cycle = 2;
            settingModel.startDay = jsonObject.getInt("startDay");
            settingModel.showBudget = jsonObject.getBoolean("showBudget");
            if (jsonObject.has("totalBudget") && !TextUtils.isEmpty(jsonObject.getString("totalBudget"))) {
                settingModel.totalBudget = jsonObject.getString("totalBudget");
            }
            if (jsonObject.has("accountBudget") && !TextUtils.isEmpty(jsonObject.getString("accountBudget"))) {
                settingModel.accountBudget = jsonObject.getString("accountBudget");
            }
            if (jsonObject.has("showType") && !TextUtils.isEmpty(jsonObject.getString("showType"))) {
                settingModel.showType = jsonObject.getString("showType");
            }
            JSONArray classifyJsonArray = jsonObject.getJSONArray("classify");
            for (int i = 0; i < classifyJsonArray.length(); i++) {
                JSONObject sub = classifyJsonArray.getJSONObject(i);
                UserSettingModel.BudgetClassifyBean bean = new UserSettingModel.BudgetClassifyBean();
                bean.budget = sub.getString("budget");
                bean.name = sub.getString("name");
                JSONArray classifyArray = sub.getJSONArray("classify");
                for (int index = 0; index < classifyArray.length(); index++) {
                    bean.classify.add(classifyArray.getString(index));
                }
                JSONArray picArray = sub.getJSONArray("picIndex");
                for (int index = 0; index < picArray.length(); index++) {
                    bean.picList.add(picArray.getInt(index));
                }
                settingModel.list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settingModel;
    }

    public static void clearCache() {
        if (cachedSettings != null) {
            cachedSettings = null;
        }
    }

    /**
     * Finds the current user's UserConfig rows. If there are none, a new row is created; otherwise
     * only the first match is updated. After a successful save the JSON is written locally and the
     * cache is refreshed. The callback gets the saved AVObject and the save error, or an empty
     * string and the query error if the lookup failed.
     */
    public static void saveToCloud(final UserSettingModel settings, final ResultCallback callback) {
        AVQuery<AVObject> query = new AVQuery<>("UserConfig");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(final List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list == null || list.size() == 0) {
                        final AVObject avObject = new AVObject("UserConfig");
                        avObject.put("user", AVUser.getCurrentUser());
                        avObject.put("usersettings", toJson(settings));
                        avObject.put("pkgName", DisplayInfo.packageName);
                        avObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    UserSettingStore.saveToLocal(AVUser.getCurrentUser(), toJson(settings));
                                }
                                if (callback != null)
                                    callback.onResult(avObject, e);
                            }
                        });
                    } else {
                        list.get(0).put("usersettings", toJson(settings));
                        list.get(0).put("pkgName", DisplayInfo.packageName);
                        list.get(0).saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    UserSettingStore.saveToLocal(AVUser.getCurrentUser(), toJson(settings));
                                }
                                if (callback != null)
                                    callback.onResult(list.get(0), e);
                            }
                        });
                    }
                } else {
                    if (callback != null) {
                        callback.onResult("", e);
                    }
                }
            }
        });
    }

    /**
     * Keeps the settings locally at once and, for a logged-in user, also in the cloud.
     */
    public static void save(UserSettingModel settings, ResultCallback callback) {
        // For a logged-out user the user is null, so only the cache is refreshed and the callback
        // receives the settings with a null error.
        saveToLocal(AVUser.getCurrentUser(), toJson(settings));
        if (AVUser.getCurrentUser() != null) {
            saveToCloud(settings, callback);
        } else if (callback != null) {
            callback.onResult(settings, null);
        }
    }

    /**
     * The cache is always rebuilt by parsing cachedJson, so the object a caller saved is not the
     * one getSettings returns. A null user skips storage but still replaces the cache.
     */
    public static void saveToLocal(AVUser user, String cachedJson) {
        if (user != null) {
            MoneyFormat.putString("user_settings_" + user.getObjectId(), cachedJson);
        }
        cachedSettings = fromJson(cachedJson);
    }

}
