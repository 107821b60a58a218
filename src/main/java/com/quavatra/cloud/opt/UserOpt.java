/*
 * Keeps the signed-in user in memory and in local storage through SaveData, and makes server calls
 * through ServerUtil on QuavatraCloud's executor. buildUserMap turns the saved user JSON, whose
 * record sits under key "0", into the cached UserObject; it clears the saved JSON when it is blank
 * or the objectId has the wrong length. initUser loads the saved data at start-up and falls back
 * to reBuildUser, which refetches by the stored objectId or, without one, logs in again with the
 * saved credentials. Results reach MUListener either directly on the worker thread or through
 * MuToastUtil.postDone.
 */
package com.quavatra.cloud.opt;

import android.text.TextUtils;

import com.quavatra.cloud.Exception.MUException;
import com.quavatra.cloud.QuavatraCloud;
import com.quavatra.cloud.common.CommonData;
import com.quavatra.cloud.listener.MUListener;
import com.quavatra.cloud.net.ServerUtil;
import com.quavatra.cloud.object.UserObject;
import com.quavatra.cloud.util.JsonMapUtil;
import com.quavatra.cloud.util.MuToastUtil;
import com.quavatra.cloud.util.SaveData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理云微用户数据
 */
public class UserOpt {

    /**
     * volatile so that a UserObject assigned on an executor thread by buildUserMap is seen by
     * getUserObject on other threads.
     */
    private volatile UserObject userObject = null;

    private boolean buildUserMap() {
        String json = SaveData.getValue(CommonData.QUAVATRA_USER_DATA);
        // A blank or literal "null" saved value is rewritten as "" and treated as no user.
        if (json == null || json.equals("") || "null".equals(json)) {
            SaveData.saveValue(CommonData.QUAVATRA_USER_DATA, "");
            return false;
        }
        Map<String, Object> map = JsonMapUtil.jsonToMap(json);
        if (map == null || map.size() == 0) {
            SaveData.saveValue(CommonData.QUAVATRA_USER_DATA, "");
            return false;
        }

        UserObject user = new UserObject();
        // The user's fields come from the entry under key "0" of the parsed JSON.
        user.getuMap().putAll((Map<String, ? extends Object>) map.get("0"));
        // The object is assigned before the id length check, so a record that fails the check
        // still becomes the in-memory user while the saved JSON is cleared.
        userObject = user;
        // objectId 必须为24或32位
        if (TextUtils.isEmpty(userObject.getObjectId())
                || (userObject.getObjectId().length() != 24 && userObject
                .getObjectId().length() != 32)) {
            SaveData.saveValue(CommonData.QUAVATRA_USER_DATA, "");
            return false;
        }
        // Saving the objectId lets reBuildUser later refetch the user by id instead of logging in
        // again.
        SaveData.saveValue(CommonData.QUAVATRA_USER_OBJECTID, userObject.getObjectId());
        return true;
    }

    private void getUser(final String objectid, final MUListener listener) {
        QuavatraCloud.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                // Runs on the executor; a blank or null response reports an error to the listener.
                String json = ServerUtil.getInstance().getUser(objectid);
                if (json == null || json.equals("") || "null".equals(json)) {
                    if (listener != null) {
                        listener.done(1, new MUException("get user server error"));
                    }
                    return;
                }
                // 将服务器返回的json 转成 userObject
                SaveData.saveValue(CommonData.QUAVATRA_USER_DATA, json);
                // When buildUserMap rejects the fetched data, the listener gets code 4.
                if (!buildUserMap()) {
                    if (listener != null) {
                        listener.done(4, new MUException("buildUserMap ERROR"));
                    }
                    return;
                }

                if (listener != null) {
                    listener.done(0, null);
                }

            }
        });
    }

    /**
     * 注销用户
     */
    public void cancelUser(final String objectid, final MUListener listener) {

        QuavatraCloud.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                // Any nonzero result from ServerUtil.cancelUser is reported as code 1; the saved
                // local data and the cached user are left unchanged.
                int code = ServerUtil.getInstance().cancelUser(objectid);
                if (code != 0) {
                    MuToastUtil.getInstance().postDone(listener, 1, "update server error");
                } else {
                    MuToastUtil.getInstance().postDone(listener, 0, null);

                }

            }
        });
    }

    /**
     * 根据objectid 查询一个user对象，必须在子线程调用该方法
     *
     * @param objectId
     * @return UserObject
     */
    public UserObject getUserById(String objectId) {
        // Makes the network call on the caller's thread, hence the rule to call it off the main
        // thread; SaveData and the cached user are not touched.
        String json = ServerUtil.getInstance().getUser(objectId);
        if (json == null || json.equals("") || "null".equals(json)) {
            return null;
        }
        // 将服务器返回的json 转成 userObject
        Map<String, Object> map = JsonMapUtil.jsonToMap(json);
        if (map == null || map.get("0") == null) {
            return null;
        }
        UserObject userObject = new UserObject();
        userObject.getuMap().putAll((Map<String, ? extends Object>) map.get("0"));
        return userObject;

    }

    /**
     * 根据objectid列表 查询多个user对象，必须在子线程调用该方法
     *
     * @param list
     * @return Map <String,UserObject> key为 userObject.getObjectId();
     */
    public Map<String, UserObject> getUserByIdList(List<String> list) {
        // Each array element must be an object whose "value" string holds one user JSON in the
        // same "0"-keyed form; empty values and "[{}]" are skipped. Any error while parsing drops
        // all results and returns null. Results are keyed by objectId, so a repeated id keeps the
        // last user.
        Map<String, UserObject> map = new HashMap<String, UserObject>();
        String json = ServerUtil.getInstance().getUsers(list);
        if (json == null || json.equals("") || "null".equals(json)) {
            return null;
        }
        // 将服务器返回的json 转成 userObject
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                String value = jsonObject.getString("value");
                if (value != null && !value.equals("") && !value.equals("[{}]")) {
                    Map<String, Object> map2 = JsonMapUtil.jsonToMap(value);
                    UserObject userObject = new UserObject();
                    userObject.getuMap().putAll((Map<String, ? extends Object>) map2.get("0"));
                    map.put(userObject.getObjectId(), userObject);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return map;

    }


    public UserObject getUserObject() {
        return userObject;
    }


    /**
     * 初始化用户内存，判断之前是否登录过，如果是则自动获取用户信息， 如果没有则重新尝试登陆。
     */
    public void initUser() {
        // Loads the saved user on the calling thread; only the fallback to reBuildUser starts any
        // server work, and it passes no listener.
        String json = SaveData.getValue(CommonData.QUAVATRA_USER_DATA);
        if (json == null || json.equals("") || "null".equals(json)) {
            reBuildUser(null);
            return;
        }
        Map<String, Object> map = JsonMapUtil.jsonToMap(json);
        if (map == null || map.size() == 0) {
            reBuildUser(null);
            return;
        }

        userObject = new UserObject();
        userObject.getuMap().putAll((Map<String, ? extends Object>) map.get("0"));
        // Only a null or empty id triggers a rebuild; here the id length is not checked and
        // QUAVATRA_USER_OBJECTID is not updated, unlike in buildUserMap.
        if (userObject.getObjectId() == null || userObject.getObjectId().equals("")) {
            reBuildUser(null);
        }

    }

    /**
     * 登陆，登录信息会先保存到本地
     *
     * @param channel     渠道
     * @param openid      三方登录的uid
     * @param accessToken token(可以为空)
     * @param expires     过期时间s(可以为空)
     * @param mpNumber    手机号码
     * @param listener    回调
     *                    openid 与 手机号，其中之一要入参
     */
    public void login(final String channel, final String openid, final String accessToken,
                      final String expires, final String mpNumber, final MUListener listener) {
        // Credentials are saved before the request, so reBuildUser can repeat this login later
        // even if this attempt fails.
        SaveData.saveValue(CommonData.QUAVATRA_USER_CHANNEL, channel);
        SaveData.saveValue(CommonData.QUAVATRA_USER_OPENID, openid);
        SaveData.saveValue(CommonData.QUAVATRA_USER_ACCESSTOKEN, accessToken);
        SaveData.saveValue(CommonData.QUAVATRA_USER_EXPIRES, expires);
        SaveData.saveValue(CommonData.QUAVATRA_USER_MPNUMBER, mpNumber);


        QuavatraCloud.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                int code = ServerUtil.getInstance().login(channel, openid, accessToken, expires, mpNumber);
                if (code != 0) {
                    // The server's nonzero code is passed on unchanged, whereas cancelUser and
                    // updateUser report every failure as 1.
                    MuToastUtil.getInstance().postDone(listener, code, "login server error");
                    return;
                }

                // After a successful login, the user is built from whatever user JSON is saved
                // locally at that point.
                if (buildUserMap()) {
                    MuToastUtil.getInstance().postDone(listener, 0, null);
                } else {
                    MuToastUtil.getInstance().postDone(listener, 4, "buildUserMap ERROR");
                }

            }
        });
    }

    /**
     * 重新建立userObject的本地信息 如果本地没有登录信息则回调失败
     *
     */
    public void reBuildUser(final MUListener listener) {
        // Prefers a refetch by the saved objectId; only without one does it log in again, which
        // needs a nonempty openid or mpNumber. With neither, the listener gets 999 at once on the
        // calling thread.
        String objectid = SaveData.getValue(CommonData.QUAVATRA_USER_OBJECTID);
        if (objectid != null && !objectid.equals("")) {
            getUser(objectid, listener);
        } else {
            String channel = SaveData.getValue(CommonData.QUAVATRA_USER_CHANNEL);
            String openid = SaveData.getValue(CommonData.QUAVATRA_USER_OPENID);
            String accessToken = SaveData.getValue(CommonData.QUAVATRA_USER_ACCESSTOKEN);
            String expires = SaveData.getValue(CommonData.QUAVATRA_USER_EXPIRES);
            String mpNumber = SaveData.getValue(CommonData.QUAVATRA_USER_MPNUMBER);

            if ((openid != null && !openid.equals("")) ||
                    (mpNumber != null && !mpNumber.equals(""))
                    ) {
                login(channel, openid, accessToken, expires, mpNumber, listener);

            } else {
                if (listener != null) {
                    listener.done(999, new MUException("登录信息丢失"));
                }
            }


        }

    }

    /**
     * 更新用户信息
     */
    public void updateUser(final String objectid, final Map<String, Object> up,
                           final MUListener listener) {
        QuavatraCloud.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                // After a successful update, the cached user is rebuilt from the locally saved
                // JSON, not from the up map sent to the server.
                int code = ServerUtil.getInstance().updateUser(objectid, up);
                if (code != 0) {
                    MuToastUtil.getInstance().postDone(listener, 1, "update server error");
                } else {

                    if (buildUserMap()) {
                        MuToastUtil.getInstance().postDone(listener, 0, null);
                    } else {
                        MuToastUtil.getInstance().postDone(listener, 4, "buildUserMap ERROR");
                    }

                }

            }
        });
    }
}
