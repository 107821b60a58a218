/*
 * Exercises the period selector above the bill list after login. tvCycleSelect opens picker
 * dialogs, whose buttons are clicked through the local click helper, and each confirmed choice
 * reloads the list and totals for the chosen month or year. The bills sit on the month's edges:
 * the first instant of this month counts in the month, while the first instant of next month does
 * not. The test also checks that the choice is stored in UserSettingStore, and that the year
 * summary activity lists twelve months.
 */
package com.quavatra.bill.module.bill;

import static com.quavatra.bill.module.bill.BillListTest.adapter;
import static com.quavatra.bill.module.bill.BillListTest.bill;
import static com.quavatra.bill.module.bill.BillListTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.quavatra.base.view.datepicker.WheelView;
import com.quavatra.bill.AppContext;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.bill.activity.BillYearActivity;
import com.quavatra.bill.module.bill.adapter.YearSummaryAdapter;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.settings.account.UserSettingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The period of the bill list: the month and year pickers (login needed), the period bounds, the
 * kept choice, and the year summary.
 */
@RunWith(RobolectricTestRunner.class)
public class BillPeriodTest {

    /**
     * Clicks a view in the latest dialog, then idles the main looper so work posted by the click
     * runs before the next assertion.
     */
    private static void click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Checks whether a bill falls in AppContext.currentYear. For example, the "next month" bill is
     * outside the year when the current month is December.
     */
    private static boolean inYear(BillModel bill) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(bill.time);
        return calendar.get(Calendar.YEAR) == AppContext.currentYear;
    }

    @Test
    public void pickersChangeThePeriodOfListAndTotals() throws Exception {
        BillModel start = bill(1, 100, "工资", 0, 1, 0);      // first instant of this month
        bill(0, 30, "餐饮", 0, 2, 12);
        // With 0-based month m, adding −12 − m months lands on month 0 of the previous year; for m
        // = 4 the offset is −16.
        BillModel before = bill(0, 7, "餐饮", -12 - AppContext.currentMonth, 31, 23);   // January of last year
        BillModel after = bill(0, 5, "交通", 1, 1, 0);       // first instant of next month
        BillMainActivity activity = TestSupport.launch();
        // The default period is all, so all four bills show before any pick.
        assertEquals(4, adapter(activity).getCount());
        TestSupport.login(activity);

        // "All" opens the year picker; its "by month" button opens the month picker at this month.
        TestSupport.click(activity, R.id.tvCycleSelect);
        click(R.id.btnCenter);
        click(R.id.rightButtonForDatePicker);
        // Calendar months are 0-based, so the label adds 1: month index 4 reads "…年5月".
        assertEquals(AppContext.currentYear + "年" + (AppContext.currentMonth + 1) + "月", text(activity, R.id.tvCycleSelect));
        // Only the two bills of this month remain; the income bill at the month's first instant is
        // the older of the two, at index 1.
        assertEquals(2, adapter(activity).getCount());
        assertEquals(start.time, adapter(activity).getItem(1).time);
        assertEquals("收入\n100.00", text(activity, R.id.shouru));
        assertEquals("30.00", text(activity, R.id.zhichu));
        // 100 − 30 = 70.00.
        assertEquals("70.00", text(activity, R.id.left));

        // January of last year.
        TestSupport.click(activity, R.id.tvCycleSelect);
        WheelView month = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.pickermonth);
        WheelView year = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.pickeryear);
        // The year wheel moves back one and the month wheel goes to index 0, January.
        year.setCurrentItem(year.getCurrentItem() - 1);
        month.setCurrentItem(0);
        click(R.id.rightButtonForDatePicker);
        assertEquals((AppContext.currentYear - 1) + "年1月", text(activity, R.id.tvCycleSelect));
        // Only the 7.00 bill lies in that January.
        assertEquals(1, adapter(activity).getCount());
        assertEquals("7.00", text(activity, R.id.zhichu));

        // The year: from the month picker's "by year" button, the year picker at this year.
        TestSupport.click(activity, R.id.tvCycleSelect);
        click(R.id.btnCenterLeft);
        click(R.id.emptyrightButton);
        // This month's two bills, plus the before and after bills when they fall in the current
        // year.
        int inYear = 2 + (inYear(before) ? 1 : 0) + (inYear(after) ? 1 : 0);
        assertEquals(AppContext.currentYear + "年", text(activity, R.id.tvCycleSelect));
        assertEquals(inYear, adapter(activity).getCount());

        // The choice is kept for the user.
        UserSettingStore.clearCache();
        // clearCache makes getSettings read the stored settings again; after the year pick, the
        // stored cycle must be 1.
        assertEquals(1, UserSettingStore.getSettings().cycle);
    }

    @Test
    public void yearSummaryShowsTwelveMonths() throws Exception {
        bill(1, 100, "工资", 0, 1, 0);
        bill(0, 30, "餐饮", 0, 2, 12);
        bill(0, 12.5, "交通", 0, 3, 9);
        BillMainActivity activity = TestSupport.launch();
        TestSupport.click(activity, R.id.layoutBillYear);
        Intent intent = TestSupport.nextStarted(activity);
        // The year summary entry starts BillYearActivity with the current year under "selectYear".
        assertEquals(AppContext.currentYear, intent.getIntExtra("selectYear", 0));
        BillYearActivity year = TestSupport.start(BillYearActivity.class, intent);
        ListView list = (ListView) year.findViewById(R.id.yearList);
        YearSummaryAdapter adapter = (YearSummaryAdapter) list.getAdapter();
        assertEquals(12, adapter.getCount());
        // For example, month index 4 sits at row 7.
        int position = 11 - AppContext.currentMonth;   // December first
        assertEquals(100, adapter.getItem(position).income, 0);
        // 30 + 12.5 = 42.5 expense, and 100 − 42.5 = 57.5 balance.
        assertEquals(42.5, adapter.getItem(position).expend, 0);
        assertEquals(57.5, adapter.getItem(position).balance, 0);
        // Another month must be empty; row 0 is used unless it is this month, then row 1.
        assertEquals(0, adapter.getItem(position == 0 ? 1 : 0).expend, 0);
    }
}
