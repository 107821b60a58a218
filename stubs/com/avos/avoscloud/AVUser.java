// Stand-in for LeanCloud's com.avos.avoscloud.AVUser: a row of the "_User" class of the local store;
// the current user is the store's logged-in user, kept across restarts.
package com.avos.avoscloud;

import android.os.Parcel;

public class AVUser extends AVObject {

    public AVUser() {
        super("_User");
    }

    /** The logged-in user, or null before a log-in (and after logOut). */
    public static AVUser getCurrentUser() {
        return LocalStore.get().currentUser();
    }

    /**
     * Logs in (creating the user on first use) the "_User" whose authData holds {platform: authData}
     * with the same openid, e.g. loginWithAuthData({"openid":..,"access_token":..,"expires_in":..}, "qq", cb);
     * it then is the current user, kept across restarts.
     */
    public static void loginWithAuthData(final java.util.Map<String, Object> authData, final String platform,
                                         final LogInCallback<AVUser> callback) {
        LocalStore.background(() -> {
            AVUser user = null;
            AVException error = null;
            LocalStore store = LocalStore.get();
            try {
                synchronized (store) {
                    for (java.util.Map<String, Object> row : store.table("_User").values()) {
                        Object auth = LocalStore.decode(row.get("authData"));
                        Object mine = auth instanceof java.util.Map ? ((java.util.Map<?, ?>) auth).get(platform) : null;
                        if (mine instanceof java.util.Map && authData.get("openid") != null
                                && authData.get("openid").equals(((java.util.Map<?, ?>) mine).get("openid"))) {
                            user = (AVUser) AVObject.fromRow("_User", row);
                            break;
                        }
                    }
                    if (user == null) user = new AVUser();
                    java.util.Map<String, Object> auth = new java.util.LinkedHashMap<>();
                    auth.put(platform, authData);
                    user.put("authData", auth);
                    user.save();
                    store.setCurrentUser(user);
                }
            } catch (AVException e) {
                error = e;
                user = null;
            }
            final AVUser u = user;
            final AVException e = error;
            LocalStore.post(() -> callback.done(u, e));
        });
    }

    public static void logOut() {
        try {
            LocalStore.get().setCurrentUser(null);
        } catch (AVException e) {
            e.printStackTrace();
        }
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        put("mobilePhoneNumber", mobilePhoneNumber);
    }

    public static final Creator<AVUser> CREATOR = new Creator<AVUser>() {
        @Override
        public AVUser createFromParcel(Parcel in) {
            return (AVUser) fromParcel(in);
        }

        @Override
        public AVUser[] newArray(int size) {
            return new AVUser[size];
        }
    };
}
