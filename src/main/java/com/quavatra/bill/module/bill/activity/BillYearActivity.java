/*
 * Builds a twelve-row summary of one year from the bill store and lets the user step a year back
 * or forward. loadYear recomputes, for the current account book, each month's income and expense
 * sums and their difference. It then adds up the year totals shown above the list and hands the
 * rows to the adapter.
 */
package com.quavatra.bill.module.bill.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.AppContext;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.adapter.YearSummaryAdapter;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.MonthSummary;
import com.quavatra.bill.sync.BillDao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年度账单: income, expense and balance of each month of the year given as extra "selectYear",
 * for the current account book, December first.
 */
public class BillYearActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private TextView backText, prevText, nextText, titleText, totalText;
    private ListView listView;
    private YearSummaryAdapter adapter;
    private int year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_activity_year);
        // Without the extra, the screen opens on AppContext.currentYear.
        year = getIntent().getIntExtra("selectYear", AppContext.currentYear);
        backText = (TextView) findViewById(R.id.yearBack);
        prevText = (TextView) findViewById(R.id.yearPrev);
        nextText = (TextView) findViewById(R.id.yearNext);
        titleText = (TextView) findViewById(R.id.yearTitle);
        totalText = (TextView) findViewById(R.id.yearTotal);
        listView = (ListView) findViewById(R.id.yearList);
        adapter = new YearSummaryAdapter();
        listView.setAdapter(adapter);
        backText.setOnClickListener(this);
        prevText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        loadYear();
    }

    private void loadYear() {
        titleText.setText(year + "年");
        AccountModel account = AccountManager.getCurrentAccount();
        // When there is no current book, sumValue gets a null id.
        String accountId = account == null ? null : account._id + "";
        List<MonthSummary> items = new ArrayList<>();
        double yearIncome = 0, yearExpend = 0;
        Calendar calendar = Calendar.getInstance();
        // Counts down so that December is the first row.
        for (int month = 11; month >= 0; month--) {
            // clear() drops the time fields left from the previous pass, so start is exactly
            // midnight on the 1st. For month 11, adding a month rolls end over to 1 January of the
            // next year.
            calendar.clear();
            calendar.set(year, month, 1, 0, 0, 0);
            long start = calendar.getTimeInMillis();
            calendar.add(Calendar.MONTH, 1);
            long end = calendar.getTimeInMillis();
            MonthSummary summary = new MonthSummary();
            // sumValue leaves out both bounds, so the start is moved back by 1 ms.
            summary.income = BillDao.sumValue(start - 1, end, 1, accountId);
            // 1 sums income and 0 sums expense, matching the bill type codes.
            summary.expend = BillDao.sumValue(start - 1, end, 0, accountId);
            // Going through String into BigDecimal keeps the difference exact at the shown
            // decimals: 0.3 minus 0.1 gives 0.2 here, while plain double subtraction gives
            // 0.19999999999999998.
            summary.balance = new BigDecimal(String.valueOf(summary.income)).subtract(new BigDecimal(String.valueOf(summary.expend))).doubleValue();
            yearIncome += summary.income;
            yearExpend += summary.expend;
            items.add(summary);
        }
        // The year totals are added and subtracted as plain doubles.
        totalText.setText("收入 " + MoneyFormat.format(yearIncome) + "    支出 " + MoneyFormat.format(yearExpend)
                + "    结余 " + MoneyFormat.format(yearIncome - yearExpend));
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == backText) {
            finish();
        } else if (v == prevText) {
            // The year has no bounds, and each step reloads the whole list.
            year--;
            loadYear();
        } else if (v == nextText) {
            year++;
            loadYear();
        }
    }
}
