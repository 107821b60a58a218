/*
 * Edits the statistics cycle and, in budget mode, a budget amount. All of it is done on one
 * UserSettingModel, loaded in onCreate and written back only by save. fillData copies the settings
 * into the radio buttons and the start day, and showBudget refills the amount field each time the
 * budget kind changes. save checks the amount, writes the fields and stores the settings. For the
 * current book's budget it also writes a local BudgetModel row and, for a logged-in user, a cloud
 * copy of it.
 */
package com.quavatra.bill.module.settings.account.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.BudgetModel;
import com.quavatra.bill.module.settings.account.UserSettingStore;
import com.quavatra.bill.module.settings.account.model.UserSettingModel;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;

/**
 * 统计周期 (month from a start day, year or all) and, with extra "showType" = "Budget", the monthly
 * budget: the total budget (showType "10") or the current book's budget (showType "30", a
 * BudgetModel row, or the setting accountBudget for the default book). Saving stores the user
 * settings, returns RESULT_OK and posts event 1006 so the bill page reloads.
 */
public class CycleSettingActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private TextView backText, titleText, saveText, startDayText, classifyText;
    private RadioButton monthButton, yearButton, allButton, totalButton, accountButton;
    private EditText budgetEdit;
    private View budgetLayout;

    /**
     * Read from the intent. It decides both whether the budget section is visible and whether save
     * checks and stores an amount.
     */
    private boolean budgetMode;
    /**
     * Loaded once. Edits stay in memory until save passes this object to UserSettingStore.save;
     * leaving with back discards them.
     */
    private UserSettingModel settings;
    /**
     * Kept apart from settings, so a day picked in the dialog is stored only when the user saves.
     * Its range is 1 to 28.
     */
    private int startDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_activity_cycle_setting);
        budgetMode = "Budget".equals(getIntent().getStringExtra("showType"));
        settings = UserSettingStore.getSettings();
        initViews();
        fillData();
    }

    private void initViews() {
        backText = (TextView) findViewById(R.id.cycleBack);
        titleText = (TextView) findViewById(R.id.cycleTitle);
        saveText = (TextView) findViewById(R.id.cycleSave);
        startDayText = (TextView) findViewById(R.id.cycleStartDay);
        classifyText = (TextView) findViewById(R.id.budgetClassify);
        monthButton = (RadioButton) findViewById(R.id.cycleMonth);
        yearButton = (RadioButton) findViewById(R.id.cycleYear);
        allButton = (RadioButton) findViewById(R.id.cycleAll);
        totalButton = (RadioButton) findViewById(R.id.budgetTotal);
        accountButton = (RadioButton) findViewById(R.id.budgetAccount);
        budgetEdit = (EditText) findViewById(R.id.budgetValue);
        budgetLayout = findViewById(R.id.cycleBudgetLayout);

        backText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        startDayText.setOnClickListener(this);
        classifyText.setOnClickListener(this);
        totalButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
    }

    private void fillData() {
        titleText.setText(budgetMode ? "预算设置" : "统计周期");
        budgetLayout.setVisibility(budgetMode ? View.VISIBLE : View.GONE);
        // cycle 0 checks month, 1 checks year, and any other value checks all.
        if (settings.cycle == 0) {
            monthButton.setChecked(true);
        } else if (settings.cycle == 1) {
            yearButton.setChecked(true);
        } else {
            allButton.setChecked(true);
        }
        // A stored start day of 0 or less shows as 1.
        startDay = settings.startDay > 0 ? settings.startDay : 1;
        showStartDay();
        // Any showType other than "30", null included, checks the total budget.
        if ("30".equals(settings.showType)) {
            accountButton.setChecked(true);
        } else {
            totalButton.setChecked(true);
        }
        showBudget();
    }

    private void showStartDay() {
        startDayText.setText("每月起始日：" + startDay + "日");
    }

    /**
     * Shows the stored budget of the chosen kind.
     */
    private void showBudget() {
        String value = "";
        // For the book budget, the amount comes from settings.accountBudget when there is no
        // current book, and otherwise from that book's BudgetModel row.
        if (accountButton.isChecked()) {
            AccountModel account = AccountManager.getCurrentAccount();
            if (account == null) {
                value = settings.accountBudget;
            } else {
                BudgetModel budget = loadBudget(account);
                // A missing row, or a row with value 0, leaves the field empty.
                if (budget != null && budget.value > 0) {
                    value = MoneyFormat.format(budget.value);
                }
            }
        } else {
            value = settings.totalBudget;
        }
        // A null setting is shown as an empty field.
        budgetEdit.setText(value == null ? "" : value);
    }

    /**
     * Returns the first BudgetModel whose account column matches. Any exception returns null,
     * which callers treat like a missing row, so saveAccountBudget then inserts a new row.
     */
    private static BudgetModel loadBudget(AccountModel account) {
        try {
            return (BudgetModel) DatabaseManager.getQueryBuilder(BudgetModel.class).where().eq("account", account).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == backText) {
            finish();
        } else if (v == totalButton || v == accountButton) {
            showBudget();
        } else if (v == startDayText) {
            // The days stop at 28, a day that exists in every month.
            final String[] days = new String[28];
            for (int i = 0; i < days.length; i++) {
                days[i] = (i + 1) + "日";
            }
            new AlertDialog.Builder(this).setItems(days, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which counts from 0, so tapping the first item, 1日, sets startDay to 1.
                    startDay = which + 1;
                    showStartDay();
                }
            }).show();
        } else if (v == classifyText) {
            // The dialog opens with the in-memory settings, which may hold unsaved choices.
            BudgetClassifyActivity.start(this, settings);
        } else if (v == saveText) {
            save();
        }
    }

    private void save() {
        // The field is read outside budget mode too, but only budget mode uses it.
        String budget = budgetEdit.getText().toString().trim();
        if (budgetMode) {
            // In budget mode, an empty or non-numeric amount shows a toast and returns before
            // anything is stored.
            if (TextUtils.isEmpty(budget)) {
                Logger.toast("请输入预算金额");
                return;
            }
            try {
                // The amount is normalised through BigDecimal. For example, " 1e3" is trimmed and
                // becomes "1000", and "12.50" stays "12.50".
                budget = new BigDecimal(budget).toPlainString();
            } catch (NumberFormatException e) {
                Logger.toast("请输入正确的金额");
                return;
            }
        }
        // If neither month nor year is checked, the cycle is 2.
        settings.cycle = monthButton.isChecked() ? 0 : (yearButton.isChecked() ? 1 : 2);
        settings.startDay = startDay;
        if (budgetMode) {
            // Saving in budget mode always turns showBudget on.
            settings.showBudget = true;
            if (accountButton.isChecked()) {
                settings.showType = "30";
                AccountModel account = AccountManager.getCurrentAccount();
                if (account == null) {
                    settings.accountBudget = budget;
                } else {
                    // The string has already passed BigDecimal, so Double.parseDouble accepts it.
                    saveAccountBudget(account, Double.parseDouble(budget));
                }
            } else {
                settings.showType = "10";
                settings.totalBudget = budget;
            }
        }
        UserSettingStore.save(settings, null);
        EventBus.getDefault().post(new EventMessage(1006));
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Stores the book's budget locally and, for a logged-in user, as a cloud "BudgetModel".
     */
    private void saveAccountBudget(AccountModel account, double value) {
        // The book's existing row is reused. hasUpLoaded is set to false to mark a local change
        // that is not in the cloud yet, and it turns true only in the save callback.
        BudgetModel stored = loadBudget(account);
        final BudgetModel budget = stored == null ? new BudgetModel() : stored;
        budget.account = account;
        budget.value = value;
        budget.hasUpLoaded = false;
        // A new row is inserted and an existing one is saved, so a book keeps a single budget row.
        if (stored == null) {
            DatabaseManager.insert(budget);
        } else {
            DatabaseManager.save(budget);
        }
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        // Without a cloud id a new object is made. With one, createWithoutData updates the
        // existing object without fetching it first.
        final AVObject avObject = TextUtils.isEmpty(budget.objectId) ? new AVObject("BudgetModel")
                : AVObject.createWithoutData("BudgetModel", budget.objectId);
        avObject.put("value", budget.value);
        // The cloud copy keeps the local row's _id under the key "id".
        avObject.put("id", budget._id);
        avObject.put("hasUpLoaded", true);
        avObject.put("user", AVUser.getCurrentUser());
        // The book is linked only when it has a cloud id of its own.
        if (!TextUtils.isEmpty(account.objectId)) {
            avObject.put("account", AVObject.createWithoutData("AccountModel", account.objectId));
        }
        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // On success the cloud id is recorded, so the next save updates the same object.
                // On failure hasUpLoaded stays false.
                if (e == null) {
                    budget.objectId = avObject.getObjectId();
                    budget.hasUpLoaded = true;
                    DatabaseManager.save(budget);
                }
            }
        });
    }
}
