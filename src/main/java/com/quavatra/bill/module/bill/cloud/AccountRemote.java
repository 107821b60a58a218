/*
 * Uploads account books in the background: create makes a new cloud object, while update addresses
 * an existing one by its objectId. Both fill the same fields through put. The optional callback
 * runs on failure too, and in that case the model is left unchanged.
 */
package com.quavatra.bill.module.bill.cloud;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.bill.module.bill.model.AccountModel;

/**
 * Saves account books as cloud "AccountModel" objects of the current user; the objectId the
 * cloud gives is written back into the model before the callback runs.
 */
public class AccountRemote {

    public static void create(final AccountModel account, final SaveCallback callback) {
        final AVObject avObject = new AVObject(AccountModel.class.getSimpleName());
        put(avObject, account);
        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    account.objectId = avObject.getObjectId();
                    account.hasUpLoaded = true;
                }
                if (callback != null) {
                    callback.done(e);
                }
            }
        });
    }

    public static void update(final AccountModel account, final SaveCallback callback) {
        // Points at the stored cloud object, so the account needs an objectId from an earlier
        // create or cloud read.
        final AVObject avObject = AVObject.createWithoutData(AccountModel.class.getSimpleName(), account.objectId);
        put(avObject, account);
        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    account.objectId = avObject.getObjectId();
                    account.hasUpLoaded = true;
                }
                if (callback != null) {
                    callback.done(e);
                }
            }
        });
    }

    private static void put(AVObject avObject, AccountModel account) {
        avObject.put("name", account.name);
        avObject.put("colorIndex", account.colorIndex);
        // The delete flag is sent as it is, so marking a book deleted goes through update.
        avObject.put("delete", account.delete);
        // With no logged-in user, the object is saved without an owner pointer.
        if (AVUser.getCurrentUser() != null) {
            avObject.put("user", AVUser.getCurrentUser());
        }
    }
}
