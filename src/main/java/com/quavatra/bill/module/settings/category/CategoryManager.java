/*
 * Keeps one "UserCategory" cloud object per user, found by querying on the current user. sync
 * pulls: the cloud JSON is written straight into the preference keys that CategoryRepository
 * reads. upload pushes: it reuses the object it finds or makes a new one, then writes both lists
 * into it. Both return at once when nobody is logged in and stop without notice if the query
 * fails.
 */
package com.quavatra.bill.module.settings.category;

import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.quavatra.base.util.MoneyFormat;

import java.util.List;

/**
 * Keeps the user's category lists in the cloud object "UserCategory" (keys "expense" and
 * "income", the JSON of CategoryRepository).
 */
public class CategoryManager {

    /**
     * After a login: a list saved in the cloud replaces the local one; otherwise the local lists
     * are uploaded.
     */
    public static void sync() {
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        AVQuery<AVObject> query = new AVQuery<>("UserCategory");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // On a query error the local lists stay as they are, and nothing is uploaded.
                if (e != null) {
                    return;
                }
                if (list != null && list.size() > 0) {
                    // If several objects match, only the first is used.
                    String expense = list.get(0).getString("expense");
                    String income = list.get(0).getString("income");
                    // An empty cloud field leaves that local list unchanged. Only the preference
                    // is written, so screens see the change the next time they read
                    // CategoryRepository.
                    if (!TextUtils.isEmpty(expense)) {
                        MoneyFormat.putString(CategoryRepository.key(0), expense);
                    }
                    if (!TextUtils.isEmpty(income)) {
                        MoneyFormat.putString(CategoryRepository.key(1), income);
                    }
                } else {
                    // When no cloud object exists, the local lists become the first cloud copy. If
                    // nothing is saved locally, that copy is the built-in names.
                    upload();
                }
            }
        });
    }

    /**
     * Saves both local lists to the cloud for a logged-in user.
     */
    public static void upload() {
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        AVQuery<AVObject> query = new AVQuery<>("UserCategory");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    return;
                }
                // Each upload queries first, so it updates the user's existing object instead of
                // adding another.
                AVObject avObject = list != null && list.size() > 0 ? list.get(0) : new AVObject("UserCategory");
                avObject.put("user", AVUser.getCurrentUser());
                avObject.put("expense", CategoryRepository.toJson(CategoryRepository.getCategories(0)));
                avObject.put("income", CategoryRepository.toJson(CategoryRepository.getCategories(1)));
                // The save has no callback, so a failure is neither reported nor retried.
                avObject.saveInBackground();
            }
        });
    }
}
