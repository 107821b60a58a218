package com.quavatra.bill.module.bill.manager;

import android.text.TextUtils;

import com.avos.avoscloud.AVObject;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.module.bill.model.AccountModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The account books kept in the local AccountModel table, and the one currently selected. A null
 * current account is the default book, whose bills have no account. The choice is kept in the
 * preference "current_account" as the book's _id.
 */
public class AccountManager {

    private static AccountModel currentAccount;
    private static boolean loaded = false;

    public static AccountModel getCurrentAccount() {
        if (!loaded) {
            loaded = true;
            String id = MoneyFormat.getString("current_account");
            if (!TextUtils.isEmpty(id)) {
                try {
                    currentAccount = (AccountModel) DatabaseManager.getQueryBuilder(AccountModel.class).where().eq("_id", Integer.parseInt(id)).queryForFirst();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return currentAccount;
    }

    public static void setCurrentAccount(AccountModel account) {
        currentAccount = account;
        loaded = true;
        MoneyFormat.putString("current_account", account == null ? "" : account._id + "");
    }

    public static void selectAccount(AccountModel account) {
        setCurrentAccount(account);
    }

    /**
     * A book needs a name that no other book uses.
     */
    public static boolean isValid(AccountModel account) {
        if (account == null || TextUtils.isEmpty(account.name)) {
            return false;
        }
        List<AccountModel> accounts = queryAllAccounts();
        for (AccountModel model : accounts) {
            if (account.name.equals(model.name) && model._id != account._id) {
                Logger.toast("账本名称已存在");
                return false;
            }
        }
        return true;
    }

    public static void insert(AccountModel account) {
        DatabaseManager.insert(account);
    }

    public static void update(AccountModel account) {
        DatabaseManager.save(account);
        AccountModel current = getCurrentAccount();
        if (current != null && current._id == account._id) {
            currentAccount = account;
        }
    }

    /**
     * Saves a book read from the cloud, matched on its objectId.
     */
    public static void saveAccount(AccountModel account) {
        if (account == null) {
            return;
        }
        HashMap<String, Object> key = new HashMap<>();
        key.put("objectId", account.objectId);
        DatabaseManager.saveOrUpdate(account, key);
    }

    public static List<AccountModel> queryAllAccounts() {
        try {
            List<AccountModel> list = DatabaseManager.getQueryBuilder(AccountModel.class).orderBy("_id", true).query();
            if (list != null) {
                return new ArrayList<>(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Reads a cloud "AccountModel" object; null for a missing one.
     */
    public static AccountModel parseAccount(AVObject avObject) {
        if (avObject == null) {
            return null;
        }
        AccountModel account = new AccountModel();
        account.objectId = avObject.getObjectId();
        account.name = avObject.getString("name");
        account.colorIndex = avObject.getInt("colorIndex");
        account.delete = avObject.getInt("delete");
        account.hasUpLoaded = true;
        return account;
    }
}
