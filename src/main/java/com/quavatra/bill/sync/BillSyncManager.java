/*
 * Pulls a logged-in user's accounts, assets, bills and budgets from the AVOS cloud SDK into the
 * local database, and hands local bill uploads to a background thread. syncFromCloud chains the
 * queries through callbacks: accounts, then assets, then bills page by page, then budgets.
 * Accounts and assets are cached by objectId, so the later stages can swap parsed references for
 * the stored local rows. Bills collect in an in-memory map keyed by time and id, which drops
 * duplicates, and are written in one batch after the last page. The singleton keeps these maps and
 * the page index between calls, and syncFromCloud clears them when it starts.
 */
package com.quavatra.bill.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.login.LoginManager;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.bill.remote.AssetsRemote;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.AssetsModel;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.bill.model.BudgetModel;
import com.quavatra.bill.module.settings.account.UserSettingStore;
import com.quavatra.bill.module.settings.category.CategoryManager;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BillSyncManager extends LoginManager {
    /**
     * The one background thread for uploads. The static block at the end of the class starts it
     * and wraps it in uploadHandler, so posted uploads run one after another off the main thread.
     */
    private static HandlerThread uploadThread = new HandlerThread("bill_upload_thread");
    private static Handler uploadHandler;
    /**
     * Page size for bill queries. A page that returns exactly this many rows triggers a fetch of
     * the next page.
     */
    private int pageSize = 500;
    private int pageIndex = 0;
    /**
     * Maps objectId to the local account row. It is filled after the cloud accounts are saved, and
     * bills and budgets use it to replace their parsed account references.
     */
    private HashMap<String, AccountModel> accountsServerMap = new HashMap<>();
    /**
     * Maps objectId to the local assets row. saveAssetsFromCloud fills it, and bills use it to
     * resolve their assets.
     */
    private HashMap<String, AssetsModel> assetsServerMap = new HashMap<>();
    /**
     * Budgets already handled in this sync, keyed by value followed by the cloud id, so duplicates
     * are skipped.
     */
    private HashMap<String, BudgetModel> budgetServerMap = new HashMap<>();

    // 所有账单缓存
    private HashMap<String, BillModel> allBills = new HashMap<>();


    /**
     * Holder idiom. The instance is created when getInstance first touches this class, and JVM
     * class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static BillSyncManager instance = new BillSyncManager();
    }

    public static BillSyncManager getInstance() {
        return SingletonHolder.instance;
    }

    private BillSyncManager() {

    }

    /**
     * 清除本地同步数据
     */
    public void clearLocalData() {
        // Only the bill and budget caches are emptied here. The account and assets maps stay as
        // they are until the next syncFromCloud resets them.
        if (allBills != null) {
            allBills.clear();
        }
        if (budgetServerMap != null) {
            budgetServerMap.clear();
        }
        try {
            UserSettingStore.clearCache();
            // Only uploaded bills are deleted, so bills still waiting for upload survive a clear.
            // Accounts, assets and budgets are removed entirely. A SQLException from one delete
            // skips the deletes after it.
            DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = DatabaseManager.getDeleteBuilder(BillModel.class);
            deleteBuilder.where().eq("hasUpLoaded", Boolean.TRUE);
            deleteBuilder.delete();
            DatabaseManager.getDeleteBuilder(AccountModel.class).delete();

            DatabaseManager.getDeleteBuilder(AssetsModel.class).delete();
            DatabaseManager.getDeleteBuilder(BudgetModel.class).delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从云端同步账户、资产、账单和预算
     */
    public void syncFromCloud(final LoginCallback callback) {
        // Every cache is reset first, because the callbacks below fill these maps step by step and
        // read from them.
        allBills.clear();
        accountsServerMap.clear();
        assetsServerMap.clear();
        budgetServerMap.clear();


        final AVObject user = AVUser.getCurrentUser();
        final AVQuery<AVObject> accountQuery = new AVQuery(AccountModel.class.getSimpleName());
        accountQuery.whereEqualTo("user", user);
        // Only accounts whose delete field is 0 are fetched.
        accountQuery.whereEqualTo("delete", 0);
        accountQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    // A failed account query ends the chain here and reports the same code, 2,
                    // that the success path reports.
                    callback.onResult(2);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        AccountModel account = AccountManager.parseAccount(list.get(i));
                        AccountManager.saveAccount(account);
                    }
                    // The map is filled from the local table after saving. Its values are
                    // therefore the stored rows, and they include accounts that were already
                    // present locally.
                    List<AccountModel> accounts = AccountManager.queryAllAccounts();
                    if (accounts != null) {
                        for (int i = 0; i < accounts.size(); i++) {
                            accountsServerMap.put(accounts.get(i).objectId, accounts.get(i));
                        }
                    }

                    // 同步资产
                    AVQuery<AVObject> assetsQuery = new AVQuery<>(AssetsModel.class.getSimpleName());
                    assetsQuery.whereEqualTo("user", user);
                    assetsQuery.whereEqualTo("delete", 0);
                    assetsQuery.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            // An assets error or an empty result does not stop the chain; bills
                            // are still fetched. In that case assetsServerMap stays empty, so
                            // every bill's assets resolve to null.
                            if (e == null && list.size() > 0) {
                                saveAssetsFromCloud(list);
                            }
                            // 再同步账单
                            resetAndQueryBills(getOpenId(), new FindCallback<AVObject>() {
                                @Override
                                public void done(List<AVObject> list, AVException e) {
                                    // Runs once, after the last page. Its list argument is ignored
                                    // because every page has already been collected into allBills.
                                    List<BillModel> billList = new ArrayList<>();
                                    billList.addAll(allBills.values());
                                    // All pages are written in one batch, and then the cache is
                                    // emptied. Page errors were only logged, so the saved set may
                                    // be incomplete.
                                    BillDao.saveBills(billList);
                                    allBills.clear();

                                    AVQuery<AVObject> budgetQuery = new AVQuery(BudgetModel.class.getSimpleName());
                                    budgetQuery.whereEqualTo("user", user);
                                    // Budgets are fetched with their account object included, and
                                    // with no filter on delete.
                                    budgetQuery.include("account");
                                    budgetQuery.findInBackground(new FindCallback<AVObject>() {
                                        @Override
                                        public void done(List<AVObject> list, AVException e) {
                                            if (e == null && list.size() > 0) {
                                                saveBudgetsFromCloud(list);
                                            }
                                            // Reported whether or not the budgets loaded.
                                            callback.onResult(2);
                                        }
                                    });
                                    // Starts as soon as the budget query is issued, without
                                    // waiting for it to finish.
                                    CategoryManager.sync();
                                }
                            });

                        }
                    });
                }
            }
        });
    }

    private void resetAndQueryBills(String openId, FindCallback<AVObject> callback) {
        // Paging always restarts at page 0.
        pageIndex = 0;
        queryBillPage(openId, callback);
    }

    private void queryBillPage(final String openId, final FindCallback<AVObject> callback) {
        String billName = BillModel.class.getSimpleName();
        final AVObject user = AVUser.getCurrentUser();
        if (user != null) {
            // Users created after the cutoff keep bills in a per-year class, BillModel_ followed
            // by the four-digit creation year. Older users use plain BillModel.
            if (user.getCreatedAt().getTime() > 1609430400000L) { //2021年1月1日
                billName += "_" + DateUtils.format(user.getCreatedAt().getTime(), "yyyy");
            }
            AVQuery<AVObject> query = new AVQuery<>(billName);
            query.whereEqualTo("user", user);
            query.orderByDescending("createdAt");
            query.include("account");
            query.include("assets");

            // Only these fields are fetched. assets.value pulls the value field from the included
            // assets object.
            String[] keys = new String[]{"id", "time", "extra", "type", "nameIndex", "value", "billImg", "address", "hasUpLoaded",
                    "platform", "picIndex", "picImg", "name", "account", "assets.value"};
            query.selectKeys(Arrays.asList(keys));
            query.limit(pageSize);
            // Rows with delete equal to 2 are excluded; every other delete value passes.
            query.whereNotEqualTo("delete", 2);
            // The skip offset comes from the page index. Example: page 2 with a page size of 500
            // skips 1000 rows.
            query.skip(pageIndex * pageSize);
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    saveBillsFromCloud(list, e);
                    // Each page is stored before the method decides whether to go on. A full page
                    // requests the next one, while a short page or a null list ends paging.
                    // Example: 1200 rows are fetched as 500, 500 and 200, then paging stops.
                    // Exactly 1000 rows need a third, empty page.
                    if (list != null && list.size() == pageSize) {
                        pageIndex++;
                        queryBillPage(openId, callback);
                    } else {
                        callback.done(list, e);
                    }
                }
            });
        } else {
            // With no user, the callback still receives an error, so the caller's chain goes on.
            callback.done(null, new AVException(1, "null"));
        }
    }

    /**
     * Each cloud assets row is saved or updated by objectId, so running the sync again updates
     * rows instead of adding copies. The map is then rebuilt from the whole local table.
     */
    private void saveAssetsFromCloud(List<AVObject> list) {
        for (int i = 0; i < list.size(); i++) {
            AssetsModel assets = new AssetsModel();
            AVObject avObject = list.get(i);
            assets.name = avObject.getString("name");
            assets.type = avObject.getInt("type");
            assets.extra = avObject.getString("extrs");
            assets.cardNum = avObject.getString("cardNum");
            assets.value = avObject.getDouble("value");
            assets.values = avObject.getString("values");
            assets.time = avObject.getLong("time");
            assets.picIndex = avObject.getInt("picIndex");
            assets.address = avObject.getString("address");
            assets.hasUpLoaded = avObject.getBoolean("hasUpLoaded");
            assets.objectId = avObject.getObjectId();
            HashMap<String, Object> key = new HashMap<>();
            key.put("objectId", assets.objectId);
            DatabaseManager.saveOrUpdate(assets, key);
        }
        List<AssetsModel> assetsList = DatabaseManager.queryAll(AssetsModel.class);
        if (assetsList != null) {
            for (int i = 0; i < assetsList.size(); i++) {
                AssetsModel temp = assetsList.get(i);
                assetsServerMap.put(temp.objectId, temp);
            }
        }
    }

    private void saveBudgetsFromCloud(List<AVObject> list) {
        for (int i = 0; i < list.size(); i++) {
            BudgetModel budget = new BudgetModel();
            AVObject avObject = list.get(i);
            budget.value = avObject.getDouble("value");
            budget.account = AccountManager.parseAccount(avObject.getAVObject("account"));
            budget.hasUpLoaded = avObject.getBoolean("hasUpLoaded");
            budget.objectId = avObject.getObjectId();
            HashMap<String, Object> key = new HashMap<>();
            key.put("objectId", budget.objectId);

            // The dedup key is the value followed by the cloud id. Example: value 300.0 and id 2
            // give "300.02". Later rows with the same key are skipped and not saved.
            if (budgetServerMap.get(budget.value + "" + avObject.getInt("id")) == null) {
                AccountModel account = budget.account;

                // An account with delete 0 is replaced by the local row cached under its objectId,
                // which is null if that account was not synced. Any other account keeps the parsed
                // object.
                if (account != null && account.delete == 0) {
                    budget.account = accountsServerMap.get(account.objectId);
                    budgetServerMap.put(budget.value + "" + avObject.getInt("id"), budget);
                } else {
                    budgetServerMap.put(budget.value + "" + avObject.getInt("id"), budget);
                }
                DatabaseManager.saveOrUpdate(budget, key);
            }
        }
    }

    @Override
    public int getDefaultAvatarRes() {
        return R.drawable.default_user_icon;
    }

    private void saveBillsFromCloud(List<AVObject> list, AVException e) {
        // Errors are only logged. The page adds nothing, and paging still goes on or stops
        // according to the list size.
        if (e == null) {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    BillModel bill = new BillModel();
                    AVObject avObject = list.get(i);
                    bill.time = avObject.getLong("time");
                    bill.extra = avObject.getString("extra");
                    if (TextUtils.isEmpty(bill.extra)) {
                        bill.extra = "";
                    }
                    bill.type = avObject.getInt("type");
                    bill.nameIndex = avObject.getInt("nameIndex");
                    // The cloud stores value as a string. If it fails to parse, the bill keeps its
                    // default value.
                    try {
                        bill.value = new BigDecimal(avObject.getString("value")).doubleValue();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    bill.billImg = avObject.getString("billImg");
                    if (TextUtils.isEmpty(bill.billImg)) {
                        bill.billImg = "";
                    }
                    bill.address = avObject.getString("address");
                    bill.hasUpLoaded = avObject.getBoolean("hasUpLoaded");
                    bill.objectId = avObject.getObjectId();
                    String platform = avObject.getString("platform");
                    bill.picIndex = avObject.getInt("picIndex");
                    if ("ios".equals(platform)) {
                        // && binds tighter than ||, so type 0 up to 27 and type 1 up to 4 are
                        // shifted. Example: an iOS bill of type 1 with picIndex 3 becomes 4, while
                        // picIndex 5 stays 5.
                        if (bill.type == 0 && bill.picIndex <= 27 || bill.type == 1 && bill.picIndex <= 4)
                            bill.picIndex++; //iOS的图片序号要+1
                    }
                    bill.picImg = avObject.getString("picImg");
                    bill.name = avObject.getString("name");
                    if (TextUtils.isEmpty(bill.name)) {
                        bill.name = "";
                    }

                    // 查缓存
                    AssetsModel assets = AssetsRemote.parseAssets(avObject.getAVObject("assets"));
                    bill.assets = assets;

                    // A parsed assets reference is replaced by the cached local row, which is null
                    // when its objectId is not in assetsServerMap.
                    if (assets != null) {
                        bill.assets = assetsServerMap.get(assets.objectId);
                    }
                    AccountModel account = AccountManager.parseAccount(avObject.getAVObject("account"));
                    bill.account = account;
                    // Only accounts with delete 0 are replaced by the cached row; other accounts
                    // keep the parsed object.
                    if (account != null && account.delete == 0) {
                        bill.account = accountsServerMap.get(account.objectId);
                    }
                    // The key is time followed by the cloud id. Example: time 1000 and id 5 give
                    // "10005". The first bill seen for a key wins, and pages arrive newest
                    // createdAt first.
                    if (allBills.get(bill.time + "" + avObject.getInt("id")) == null) {
                        allBills.put(bill.time + "" + avObject.getInt("id"), bill);
                    }
                }
            }
        } else {
            Logger.e("账单同步失败：" + e.getMessage());
        }
    }

    /**
     * 记录登录时间
     */
    @Override
    public void onLoggedIn() {
        // Stored as a decimal string of epoch milliseconds.
        MoneyFormat.putString("login_time", System.currentTimeMillis() + "");
    }

    @Override
    public void onLoggedOut() {
        // Logs out of the cloud SDK first, then wipes local data and clears the current account.
        AVUser.logOut();
        clearLocalData();
        AccountManager.setCurrentAccount(null);
    }

    /**
     * Bills are synced to the cloud only for a logged-in user.
     */
    public boolean isSyncEnabled() {
        return isLoggedIn();
    }

    public String getUserId() {
        AVUser user = AVUser.getCurrentUser();
        // Returns an empty string, not null, when nobody is logged in.
        return user == null ? "" : user.getObjectId();
    }

    /**
     * 开始执行上传
     */
    public void startUpload() {
        // When no one is logged in, this posts EventMessage 1 and queues nothing.
        if (!isLoggedIn()) {
            EventBus.getDefault().post(new EventMessage(1));
            return;
        }
        // The upload runs on uploadThread, where BillUploader blocks on its network save.
        uploadHandler.post(new Runnable() {
            @Override
            public void run() {
                BillUploader.uploadBills();
            }
        });
    }

    static {
        // Runs once, when the class loads, so the handler exists before any call to startUpload.
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper());
    }
}
