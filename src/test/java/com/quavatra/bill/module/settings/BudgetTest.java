/*
 * Robolectric tests for budgets, each starting from a launched, logged-in main activity. They
 * cover the monthly budget set through CycleSettingActivity, with its remaining amount on the bill
 * page and in BudgetActivity, and a category budget added through BudgetClassifyActivity and
 * AddBudgetClassifyActivity. They also cover a spending period that starts on a configured day.
 * Bills come either from WriteBillActivity or straight from DatabaseManager, and the row helper
 * lays out a RecyclerView so its rows can be read.
 */
package com.quavatra.bill.module.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.settings.account.UserSettingStore;
import com.quavatra.bill.module.settings.account.activity.AddBudgetClassifyActivity;
import com.quavatra.bill.module.settings.account.activity.BudgetActivity;
import com.quavatra.bill.module.settings.account.activity.BudgetClassifyActivity;
import com.quavatra.bill.module.settings.account.activity.CycleSettingActivity;
import com.quavatra.bill.module.settings.account.activity.budgetclassify.BudgetAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Issue 9, budgets: the monthly budget from the bill page, a category budget, and the period and
 * percentage rules the budget screen rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class BudgetTest {
    private BillMainActivity main;

    @Before
    public void launch() throws Exception {
        main = TestSupport.launch();
        TestSupport.login(main);
    }

    @Test
    public void monthlyBudgetShowsRemainingAsBillsAreRecorded() throws Exception {
        CycleSettingActivity cycle = openBudgetSetting();
        // Saving with an empty amount is refused with a toast before anything is stored.
        TestSupport.click(cycle, R.id.cycleSave);
        assertEquals("请输入预算金额", ShadowToast.getTextOfLatestToast());
        ((EditText) cycle.findViewById(R.id.budgetValue)).setText("2000");
        TestSupport.click(cycle, R.id.cycleSave);
        // A saved amount is stored as a string together with showType 10, and the bill page
        // switches its label to the remaining budget.
        assertEquals("10", UserSettingStore.getSettings().showType);
        assertEquals("2000", UserSettingStore.getSettings().totalBudget);
        assertEquals("预算(剩余)", text(main, R.id.yuetext));
        assertEquals("2000.00", text(main, R.id.left));
        recordBill("300");
        // 2000 − 300 = 1700 once the recorded bill is counted.
        assertEquals("1700.00", text(main, R.id.left));
        TestSupport.click(main, R.id.yuelayout);
        BudgetActivity budget = TestSupport.start(BudgetActivity.class, TestSupport.nextStarted(main));
        View header = row(budget, 0);
        assertEquals("2000", text(header, R.id.total_budget_text));
        assertTrue(text(header, R.id.des).contains("剩余预算：1700.00"));
        // Row 0 is the monthly header; 300 spent of 2000 gives 15.00%.
        assertEquals("15.00%", text(header, R.id.progressText));
    }

    @Test
    public void categoryBudgetShowsItsOwnSpending() throws Exception {
        CycleSettingActivity cycle = openBudgetSetting();
        TestSupport.click(cycle, R.id.budgetClassify);
        BudgetClassifyActivity classify = TestSupport.start(BudgetClassifyActivity.class, TestSupport.nextStarted(cycle));
        TestSupport.click(classify, R.id.addClassify);
        Intent addIntent = TestSupport.nextStarted(classify);
        AddBudgetClassifyActivity add = TestSupport.start(AddBudgetClassifyActivity.class, addIntent);
        TestSupport.click(add, R.id.save);
        assertEquals("请选择预算类别", ShadowToast.getTextOfLatestToast());
        ExpandableListView list = add.findViewById(R.id.list);
        // Builds the first child row of group 1 straight from the adapter, without expanding the
        // list; its add button carries a CategoryModel as its tag, and that name is kept for the
        // later check.
        View child = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        String category = ((com.quavatra.bill.module.settings.category.CategoryModel) child.findViewById(R.id.add).getTag()).name;
        child.findViewById(R.id.add).performClick();
        ((EditText) add.findViewById(R.id.money_edit)).setText("500");
        TestSupport.click(add, R.id.save);
        // The add page's result is delivered by hand so that the classify list reloads and shows
        // the one new budget.
        shadowOf(classify).receiveResult(addIntent, Activity.RESULT_OK, null);
        assertEquals(1, ((RecyclerView) classify.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        ((EditText) cycle.findViewById(R.id.budgetValue)).setText("2000");
        TestSupport.click(cycle, R.id.cycleSave);
        // The recorded bill counts against the category budget: 500 − 120 = 380, shown in row 1
        // after the monthly header.
        recordBill("120");
        TestSupport.click(main, R.id.yuelayout);
        BudgetActivity budget = TestSupport.start(BudgetActivity.class, TestSupport.nextStarted(main));
        View item = row(budget, 1);
        assertEquals(category, text(item, R.id.name));
        assertEquals("剩余预算：380.00", text(item, R.id.reset));
    }

    @Test
    public void periodFollowsStartDayAndZeroBudgetIsHandled() throws Exception {
        CycleSettingActivity cycle = openBudgetSetting();
        ((EditText) cycle.findViewById(R.id.budgetValue)).setText("0");
        TestSupport.click(cycle, R.id.cycleSave);
        // A budget of 0 gets the exceeded label on the bill page.
        assertEquals("预算(超出)", text(main, R.id.yuetext));
        // December with start day 10: from 10 Dec to just before 10 Jan
        UserSettingStore.getSettings().startDay = 10;
        // Each bill sits at minute 59, second 59 of its hour, and the values 1, 2, 4 and 8 make
        // every subset sum differ. Only the 10 Dec and 9 Jan bills fall inside the period, so
        // spending is 2 + 4 = 6, and with a budget of 0 the remaining amount is −6.
        insertBill(2025, Calendar.DECEMBER, 9, 0, 1);
        insertBill(2025, Calendar.DECEMBER, 10, 0, 2);
        insertBill(2026, Calendar.JANUARY, 9, 23, 4);
        insertBill(2026, Calendar.JANUARY, 10, 0, 8);
        // BudgetAdapter and calculateRemaining take 1-based months (12 for December), unlike the
        // Calendar.DECEMBER constant used above.
        assertEquals(-6, new BudgetAdapter(main, 2025, 12).calculateRemaining(2025, 12), 0);
        // a zero budget gives no percentage rather than a division by zero
        BudgetActivity budget = TestSupport.start(BudgetActivity.class,
                new Intent(main, BudgetActivity.class).putExtra("selectYear", "2025").putExtra("selectMonth", "12"));
        assertEquals("0.00%", text(row(budget, 0), R.id.progressText));
    }

    // --- helpers ---

    private CycleSettingActivity openBudgetSetting() {
        TestSupport.click(main, R.id.layoutBudget);
        Intent intent = TestSupport.nextStarted(main);
        // The settings entry opens the cycle page in its budget mode, which this extra marks.
        assertEquals("Budget", intent.getStringExtra("showType"));
        return TestSupport.start(CycleSettingActivity.class, intent);
    }

    private void recordBill(String value) throws Exception {
        // Only the amount is entered, so the rest of the bill comes from the write page's own
        // defaults.
        WriteBillActivity write = TestSupport.start(WriteBillActivity.class, new Intent(main, WriteBillActivity.class));
        ((EditText) write.findViewById(R.id.writeBillValue)).setText(value);
        TestSupport.click(write, R.id.writeBillSave);
        // Lets the save and the bill page's update finish before the caller reads amounts.
        TestSupport.settle();
    }

    private static void insertBill(int year, int month, int day, int hour, double value) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() first zeroes every field, milliseconds included, so the times are exact; the
        // month here is 0-based.
        calendar.set(year, month, day, hour, 59, 59);
        BillModel bill = new BillModel();
        bill.time = calendar.getTimeInMillis();
        bill.value = value;
        bill.name = "餐饮";
        bill.billImg = "";
        DatabaseManager.insert(bill);
    }

    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // RecyclerView binds view holders only during layout, so the list is measured and laid out
        // at 1080 by 20000 pixels, tall enough to bind the rows used here; an unbound position
        // gives a null holder and a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Two overloads read a TextView's text by id, one from an activity and one from a single row
     * view.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
