/*
 * Lets the user open the category, cycle and budget settings and wipe chosen account books, both
 * from the local database and from the cloud. onClick routes each row. The clear row goes through
 * a confirm dialog, then showAccountSelectDialog fills selectedAccounts, and its OK button calls
 * startClearAccounts. That method deletes on a BackgroundExecutor thread and reports progress
 * through the deleteProgress and deletingAccountName fields, which UI-thread runnables read back
 * into the progress dialog. The cycle and budget screens need a logged-in cloud user; without one,
 * a login request is posted over EventBus instead.
 */
package com.quavatra.bill.module.settings.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.ActionCallback;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.BackgroundExecutor;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.util.DrawableUtil;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.view.WarpLinearLayout;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.settings.account.activity.CycleSettingActivity;
import com.quavatra.bill.module.settings.category.CategoryActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AccountSettingActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private ImageView      backButton;
    private LinearLayout   categoryLayout;
    private LinearLayout   budgetLayout;
    private LinearLayout   rubbishLayout;
    private LinearLayout   cycleLayout;
    /**
     * Built once and reused; its content view is inflated again each time the selection is shown.
     */
    private Dialog accountSelectDialog = null;
    /**
     * Reused like the selection dialog; progressBar and progressText point into its most recently
     * inflated content view.
     */
    private Dialog progressDialog      = null;

    private ProgressBar                       progressBar      = null;
    private TextView                          progressText     = null;
    /**
     * Written on the background thread and read by UI runnables; holds the percent of cloud
     * batches finished for the account being cleared.
     */
    private int                               deleteProgress;
    /**
     * Name of the account being cleared, set on the background thread before the UI runnable that
     * displays it.
     */
    private String                            deletingAccountName;
    /**
     * 选中要清空的账本
     */
    private HashMap<String, AccountModel> selectedAccounts = null;

    /**
     * Splits totalList into size/10+1 consecutive sublists whose lengths differ by at most one.
     * The first size%groups sublists each take one extra element, and offSet shifts every later
     * start index past those extras. For 25 items: 3 groups, lastMod 1, number 8, giving [0,9),
     * [9,17) and [17,25). An empty list yields one empty sublist. The results are subList views
     * backed by totalList.
     */
    public static <T> List<List<T>> partitionList(List<T> totalList, int batchSize) {
        List<List<T>> lists = new ArrayList<List<T>>();
        int mod = totalList.size() / 10 + 1;
        int lastMod = totalList.size() % mod;
        int number = totalList.size() / mod;
        int offSet = 0;
        for (int i = 0; i < mod; i++) {
            List<T> value;
            if (lastMod > 0) {
                value = totalList.subList(i * number + offSet, (i + 1) * number + offSet + 1);
                lastMod--;
                offSet++;
            } else {
                value = totalList.subList(i * number + offSet, (i + 1) * number + offSet);
            }
            lists.add(value);
        }
        return lists;
    }

    /**
     * Needs initViews to have run first, since every field it touches is null until then.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        budgetLayout.setOnClickListener(this);
        cycleLayout.setOnClickListener(this);
        rubbishLayout.setOnClickListener(this);
    }

    private void initData() {
    }

    /**
     * Shows the progress dialog, then clears every account in selectedAccounts off the UI thread.
     * For each account it reads the bills, deletes them locally, then deletes their cloud copies
     * in batches.
     */
    private void startClearAccounts() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_progress_clear_account, null);
        progressText = (TextView) view.findViewById(R.id.text);
        progressText.setText("正在清空账本：");
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressDialog.setContentView(view);
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
        // Centred and 50dp narrower than the screen.
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        //设置宽度
        params.width = DisplayInfo.screenWidth - DensityUtil.dip2px(50.0F);
        // Not cancelable, so the user can't close it while deletion runs; only dismissDialog
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.onWindowAttributesChanged(params);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing or empty selection skips straight to dismissal and the completion
                    // message.
                    if (selectedAccounts != null && selectedAccounts.size() > 0) {
                        Iterator<Map.Entry<String, AccountModel>> iterator = selectedAccounts.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, AccountModel> next = iterator.next();

                            // The bills are read before the delete because the objectIds needed
                            // for the cloud deletion come only from these local rows.
                            QueryBuilder builder = DatabaseManager.createQueryBuilder(BillModel.class);

                            builder.selectColumns("_id", "hasUpLoaded", "objectId", "time", "address", "extra", "type", "nameIndex", "value", "picIndex", "name", "billImg", "account");

                            Where where = builder.where();

                            // The default account is the one whose name equals the stored
                            // "modifyDefault" string (fallback 默认账本). Its bills have a null
                            // account column, so it is matched with isNull instead of eq; the
                            // delete below repeats the same rule.
                            String defaultAccount = MoneyFormat.getString("modifyDefault", "默认账本");
                            if (defaultAccount.equals(next.getValue().name)) {
                                where.isNull("account");
                            } else {
                                where.eq("account", next.getValue());
                            }
                            // Newest first; this only sets the order of the cloud batches.
                            List<BillModel> query = builder.orderBy("time", false).query();

                            // Only bills with an objectId have a cloud copy; rows with an empty
                            // objectId are deleted locally only.
                            List<AVObject> queryList = new ArrayList<>();
                            String className = BillModel.class.getSimpleName();
                            AVUser avUser = AVUser.getCurrentUser();
                            // Users created after a fixed cutoff time keep their bills in a
                            // per-year cloud class named "BillModel_" plus the year of their
                            // creation; everyone else uses the plain BillModel class.
                            if (avUser != null && avUser.getCreatedAt().getTime() > 1609430400000L) {
                                className = "BillModel_" + DateUtils.format(avUser.getCreatedAt().getTime(), "yyyy");
                            }
                            for (int i = 0; i < query.size(); i++) {
                                if (!TextUtils.isEmpty(query.get(i).objectId)) {
                                    AVObject avObject = AVObject.createWithoutData(className, query.get(i).objectId);
                                    queryList.add(avObject);
                                }
                            }


                            // Deletes every local bill of this account, using the same account
                            // condition as the query above.
                            DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = DatabaseManager.createDeleteBuilder(BillModel.class);

                            Where<BaseOrmModel, Integer> deleteAllBillsWhere = deleteBuilder.where();

                            if (defaultAccount.equals(next.getValue().name)) {
                                deleteAllBillsWhere.isNull("account");
                            } else {
                                deleteAllBillsWhere.eq("account", next.getValue());
                            }

                            deleteBuilder.delete();

                            // Kept in a field because the anonymous UI runnable can't capture the
                            // loop's non-final entry.
                            deletingAccountName = next.getValue().name;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressText.setText("正在删除" + deletingAccountName);
                                }
                            });
                            // Cloud deletion goes in batches; 25 ids, for example, give three
                            // batches of 9, 8 and 8.
                            List<List<AVObject>> lists = partitionList(queryList, 10);
                            for (int i = 0; i < lists.size(); i++) {
                                AVObject.deleteAll(lists.get(i));
                                // Percent of batches finished for this account; three batches give
                                // 33, 66 and 100. It starts again from the first batch of each
                                // account, so the bar refills once per account.
                                deleteProgress = (i + 1) * 100 / lists.size();
                                if (deleteProgress > 100) {
                                    deleteProgress = 100;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress(deleteProgress);
                                    }
                                });
                            }
                        }
                    }
                    // Reached after every selected account is done; the dismissal is posted to the
                    // UI thread.
                    dismissDialog(progressDialog);
                    Logger.showMessage("清理完毕！");
                    // Refreshes the main screen, if one exists, on the UI thread.
                    if (BillMainActivity.instance != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BillMainActivity.instance.refresh();
                            }
                        });
                    }
                } catch (SQLException e) {
                    // Local rows removed before a cloud failure stay removed. Either failure
                    // closes the dialog and shows the exception message.
                    e.printStackTrace();
                    dismissDialog(progressDialog);
                    Logger.showMessage("本地数据删除失败：" + e.getMessage());
                } catch (AVException e) {
                    e.printStackTrace();
                    dismissDialog(progressDialog);
                    Logger.showMessage("云端数据删除失败：" + e.getMessage());
                }
            }

        });
    }

    /**
     * Posts the dismissal to the UI thread, since startClearAccounts calls it from a background
     * thread.
     */
    private void dismissDialog(final Dialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Must run after setContentView. Each row gets a two-colour selector background built by
     * DrawableUtil.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        categoryLayout = (LinearLayout) findViewById(R.id.layoutCategory);
        budgetLayout = (LinearLayout) findViewById(R.id.layoutBudget);
        cycleLayout = (LinearLayout) findViewById(R.id.layoutCycle);
        rubbishLayout = (LinearLayout) findViewById(R.id.layoutRubbish);

        categoryLayout.setBackground(DrawableUtil.createSelector(0xffffffff, 0xfff0f0f0));
        budgetLayout.setBackground(DrawableUtil.createSelector(0xffffffff, 0xfff0f0f0));
        cycleLayout.setBackground(DrawableUtil.createSelector(0xffffffff, 0xfff0f0f0));
        rubbishLayout.setBackground(DrawableUtil.createSelector(0xffffffff, 0xfff0f0f0));
    }

    /**
     * Starts a fresh selection map and lists the stored accounts, with a default entry prepended
     * at index 0. Then it shows one checkbox per account. The default entry is a new AccountModel
     * with only its name set; startClearAccounts recognises it by that name.
     */
    private void showAccountSelectDialog() {
        selectedAccounts = new HashMap<String, AccountModel>();
        final List<AccountModel> accounts = AccountManager.queryAllAccounts();
        AccountModel account = new AccountModel();
        account.name = MoneyFormat.getString("modifyDefault", "默认账本");
        accounts.add(0, account);
        // Reused dialog; the account list inside it is rebuilt from a newly inflated view each
        // time.
        if (accountSelectDialog == null) {
            accountSelectDialog = new Dialog(this);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.view_account_select, null);
        WarpLinearLayout layoutAccount = (WarpLinearLayout) view.findViewById(R.id.layoutAccount);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView tvOk = (TextView) view.findViewById(R.id.tvOk);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText("请选择要清空的账本:");
        tvCancel.setOnClickListener(new CenterClickListener() {
            @Override
            public void onViewClick(View v) {
                // Cancel empties the selection so nothing stays chosen for a later run.
                if (selectedAccounts != null) {
                    selectedAccounts.clear();
                }
                accountSelectDialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new CenterClickListener() {
            @Override
            public void onViewClick(View v) {
                // With no account checked, OK only shows a hint and keeps the dialog open.
                if (selectedAccounts != null && selectedAccounts.size() == 0) {
                    Logger.showMessage("请至少选择一个账本");
                    return;
                }
                // startClearAccounts reads selectedAccounts later, on its background thread, so
                // the map must hold the final choice at this point.
                startClearAccounts();
                accountSelectDialog.dismiss();
            }
        });
        String item;
        for (int i = 0; i < accounts.size(); i++) {
            item = accounts.get(i).name;
            View accountItemView = LayoutInflater.from(this).inflate(R.layout.view_account_multiple_select_item, null);
            final CheckBox checkBox = (CheckBox) accountItemView.findViewById(R.id.cbAccount);
            // The tag stores the list index, which the change listener parses back to find the
            // account.
            checkBox.setTag(i);
            if (i == 0) {//默认选中默认账本
                selectedAccounts.put(item, accounts.get(i));
                checkBox.setChecked(true);
                checkBox.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                // Accounts are keyed by name, so two accounts with the same name share one
                // selection entry.
                selectedAccounts.remove(item);
                checkBox.setChecked(false);
                checkBox.setTextColor(ContextCompat.getColor(this, R.color.font_color));
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = Integer.parseInt(checkBox.getTag().toString());
                    if (isChecked) {
                        selectedAccounts.put(accounts.get(position).name, accounts.get(position));
                        checkBox.setTextColor(ContextCompat.getColor(AccountSettingActivity.this, R.color.white));
                    } else {
                        selectedAccounts.remove(accounts.get(position).name);
                        checkBox.setTextColor(ContextCompat.getColor(AccountSettingActivity.this, R.color.font_color));
                    }
                }
            });
            checkBox.setText(item);
            layoutAccount.addView(accountItemView);
        }
        accountSelectDialog.setContentView(view);
        if (!accountSelectDialog.isShowing() && !isFinishing()) {
            accountSelectDialog.show();
        }
        // Centred and 100dp narrower than the screen.
        WindowManager.LayoutParams params = accountSelectDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        //设置宽度
        params.width = DisplayInfo.screenWidth - DensityUtil.dip2px(100.0F);
        accountSelectDialog.onWindowAttributesChanged(params);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == categoryLayout) {
            startActivity(new Intent(this, CategoryActivity.class));
        } else if (v == cycleLayout || v == budgetLayout) {
            // Cycle and budget settings require a login. The callback clicks the item again after
            // login so the user continues to the same screen.
            if (AVUser.getCurrentUser() == null) {
                Logger.showMessage("该功能登录后可以使用，请先登录");
                EventMessage eventMessage = new EventMessage(1001);
                eventMessage.activity = this;
                eventMessage.callback = (new ActionCallback() {
                    @Override
                    public void onAction(String data, int errorCode, int code) {
                        v.performClick();
                    }
                });
                EventBus.getDefault().post(eventMessage);
                return;
            }
            Intent intent = new Intent(this, CycleSettingActivity.class);
            if (v == budgetLayout) {
                // The budget, as the bill page's 预算 entry opens it.
                intent.putExtra("showType", "Budget");
            }
            startActivity(intent);
        } else if (v == rubbishLayout) {
            // Asks for confirmation first; only the positive button moves on to choosing accounts.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("账本清空后数据无法再恢复，请确认是否清空数据");
            builder.setNegativeButton("不，我再想想", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("是的，我要清空", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showAccountSelectDialog();
                }
            });
            builder.show();
        }
    }

    /**
     * Sets the layout, finds the views, then binds listeners. The order matters because the later
     * steps use the views found from the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account);
        initViews();
        initData();
        bindClickListeners();
    }

}
