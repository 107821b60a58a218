/*
 * Robolectric tests for the chart screens, run over six bills inserted before each test. They
 * cover the chart tab's daily spending line, its income and spending totals, the category pie and
 * the ranking list. They also cover a custom date range that is saved and reused by new chart
 * views, the month chart opened from the bill page, and a ranking row that leads to that
 * category's bills. The helpers find the chart view in the main layout, unwrap the ranking adapter
 * from its header wrapper and drive the date dialogs.
 */
package com.quavatra.bill.module.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.AppContext;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.bill.activity.BillChartActivity;
import com.quavatra.bill.module.bill.activity.BillDetailActivity;
import com.quavatra.bill.module.bill.model.BillModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Issue 10, charts: bills in three categories over two months (this month: 餐饮 30 + 20 on the 1st
 * and 2nd, 交通 15 on the 2nd, 购物 100 on the 3rd, an income of 500; last month: 餐饮 40 on the 5th).
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    /**
     * Main activity launched in the setup; chartView searches its content for the chart tab.
     */
    private BillMainActivity main;
    /**
     * Current year and 0-based month taken from AppContext; every bill date and expected date is
     * derived from them.
     */
    private int year, month;

    @Before
    public void billsOverTwoMonths() {
        main = TestSupport.launch();
        year = AppContext.currentYear;
        month = AppContext.currentMonth;
        // This month's spending comes to 30 on the 1st, 35 on the 2nd and 100 on the 3rd, 165 in
        // all; the salary has type 1, income, so it counts only toward the 500 income total.
        bill(0, 1, "餐饮", 30, 0);
        bill(0, 2, "餐饮", 20, 0);
        bill(0, 2, "交通", 15, 0);
        bill(0, 3, "购物", 100, 0);
        bill(0, 1, "工资", 500, 1);
        // The single bill from the previous month: outside the default month view but inside the
        // custom range tested below.
        bill(-1, 5, "餐饮", 40, 0);
    }

    @Test
    public void chartTabShowsDailyLineCategoryPieAndRanking() throws Exception {
        TestSupport.click(main, R.id.tab_chart);
        ChartMainView chart = chartView();
        List<PointValue> points = ((LineChartView) chart.findViewById(R.id.linechart)).getLineChartData().getLines().get(0).getValues();
        // The line has one point per day in order, with the 2nd summing 20 and 15 into 35.
        assertEquals(30, points.get(0).getY(), 0);
        assertEquals(35, points.get(1).getY(), 0);
        assertEquals(100, points.get(2).getY(), 0);
        assertEquals("165.00", ((TextView) chart.findViewById(R.id.zhichu)).getText().toString());
        assertEquals("500.00", ((TextView) chart.findViewById(R.id.shouru)).getText().toString());
        chart.findViewById(R.id.switch_chart_btn).performClick();
        PieChart pie = chart.findViewById(R.id.piechart);
        assertEquals(View.VISIBLE, pie.getVisibility());
        List<PieEntry> slices = pieData(pie).getDataSet().getEntries();
        // Slices are ordered by amount and labelled with their share of 165 to two decimals:
        // 100/165 = 60.61%, 50/165 = 30.30%, 15/165 = 9.09%.
        assertEquals("购物 60.61%", slices.get(0).getLabel());
        assertEquals("餐饮 30.30%", slices.get(1).getLabel());
        assertEquals("交通 9.09%", slices.get(2).getLabel());
        assertEquals(165, ranking(chart).total, 0);
    }

    @Test
    public void dateRangeIsSavedAndChartFollows() throws Exception {
        TestSupport.click(main, R.id.tab_chart);
        ChartMainView chart = chartView();
        // an end that is not after the start is refused
        chart.findViewById(R.id.top_layout).performClick();
        // The third entry of the range dialog leads to a start picker and then an end picker,
        // which pickDate answers in that order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        pickDate(year, month, 2);
        pickDate(year, month, 2);
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        // A refused range saves nothing, so the stored start stays absent.
        assertEquals(null, MoneyFormat.getString("char_startstr"));
        chart.findViewById(R.id.top_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Start on the 1st of the previous month; (month + 11) % 12 wraps January (0) to December
        // (11), and in that case the year is taken back by one.
        pickDate(month == 0 ? year - 1 : year, (month + 11) % 12, 1);
        pickDate(year, month, 2);
        // The start is stored as year, 0-based month and day joined by hyphens, so a current
        // January gives the previous year followed by -11-1.
        assertEquals((month == 0 ? year - 1 : year) + "-" + (month + 11) % 12 + "-1", MoneyFormat.getString("char_startstr"));
        // The range holds 40 from last month plus this month's 1st and 2nd: 40 + 30 + 20 + 15 =
        // 105, while the 100 on the 3rd falls after the end day. The ranking then has two
        // categories, with 餐饮 first at 40 + 30 + 20 = 90.
        assertEquals("105.00", ((TextView) chart.findViewById(R.id.zhichu)).getText().toString());
        assertEquals(2, ranking(chart).getCount());
        assertEquals(90, sum(ranking(chart).getItem(0)), 0);
        // a new chart view starts from the saved range
        ChartMainView again = new ChartMainView(main);
        // Built fresh, the view reads the saved range rather than the current month, so it shows
        // 105 and not 165.
        assertEquals("105.00", ((TextView) again.findViewById(R.id.zhichu)).getText().toString());
    }

    @Test
    public void monthChartFromBillPage() throws Exception {
        TestSupport.click(main, R.id.tubiao);
        Intent intent = TestSupport.nextStarted(main);
        // The extra carries the 0-based month; the title checked below adds one for display.
        assertEquals(month, intent.getIntExtra("select_month", -1));
        BillChartActivity activity = TestSupport.start(BillChartActivity.class, intent);
        assertEquals(year + "年" + (month + 1) + "月", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        ChartMainView chart = (ChartMainView) ((ViewGroup) activity.findViewById(R.id.layoutConyainer)).getChildAt(0);
        assertEquals("165.00", ((TextView) chart.findViewById(R.id.zhichu)).getText().toString());
    }

    @Test
    public void rankingRowOpensItsBills() throws Exception {
        TestSupport.click(main, R.id.tab_chart);
        ListView list = chartView().findViewById(R.id.list);
        // ListView positions count its header rows, and position 2 lands on 餐饮, whose two bills
        // this month (30 and 20) give the list count of 2.
        list.performItemClick(null, 2, 0);
        BillListDetailActivity detail = TestSupport.start(BillListDetailActivity.class, TestSupport.nextStarted(main));
        assertEquals("餐饮", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        ListView bills = detail.findViewById(R.id.list);
        assertEquals(2, bills.getAdapter().getCount());
        bills.performItemClick(null, 0, 0);
        Intent intent = TestSupport.nextStarted(detail);
        assertEquals(BillDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("餐饮", ((BillModel) intent.getSerializableExtra("bill")).name);
    }

    // --- helpers ---

    private void bill(int monthOffset, int day, String name, double value, int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar is lenient by default, so an offset of -1 in January gives month -1, which
        // rolls to December of the previous year; bills are set at noon after clear() zeroes the
        // other fields.
        calendar.set(year, month + monthOffset, day, 12, 0);
        BillModel bill = new BillModel();
        bill.time = calendar.getTimeInMillis();
        bill.name = name;
        bill.picIndex = 1;
        bill.value = value;
        bill.type = type;
        bill.billImg = "";
        DatabaseManager.insert(bill);
    }

    /** The data the pie was given (the stand-in keeps it private, as the library's chart). */
    private static com.github.mikephil.charting.data.PieData pieData(PieChart pie) throws Exception {
        // getDeclaredField looks only at fields declared by PieChart itself, not inherited ones,
        // so a missing field fails with NoSuchFieldException.
        java.lang.reflect.Field field = PieChart.class.getDeclaredField("data");
        field.setAccessible(true);
        return (com.github.mikephil.charting.data.PieData) field.get(pie);
    }

    private ChartMainView chartView() {
        ViewGroup content = main.findViewById(R.id.main_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ChartMainView) {
                return (ChartMainView) content.getChildAt(i);
            }
        }
        // Reached when no chart tab view has been added to main_content.
        throw new AssertionError("no chart tab");
    }

    private static com.quavatra.bill.module.chart.adapter.ChartRankAdapter ranking(ChartMainView chart) {
        ListView list = chart.findViewById(R.id.list);
        // The ranking ListView has header views, so its adapter is a HeaderViewListAdapter with
        // the ChartRankAdapter inside it.
        return (com.quavatra.bill.module.chart.adapter.ChartRankAdapter)
                ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static double sum(List<BillModel> bills) {
        double all = 0;
        for (BillModel bill : bills) {
            all += bill.value;
        }
        return all;
    }

    private static void pickDate(int year, int month, int day) {
        // The cast fails if the latest dialog is not a date picker, which catches a wrong order of
        // steps.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts, so the refusal toast or the redrawn
        // chart is in place for the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
