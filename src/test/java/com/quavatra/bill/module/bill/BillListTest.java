/*
 * Tests the main bill list and provides static helpers that the other bill tests import. bill()
 * inserts a bill at a day and hour relative to AppContext's current month, adapter() digs the
 * BillListAdapter out of the list, and text() reads a TextView. Each test inserts bills, launches
 * BillMainActivity through TestSupport and checks the adapter rows and the income, expense and
 * balance views. The checks cover order, totals, paging driven by onScroll calls, and deleting
 * through the long-press menu.
 */
package com.quavatra.bill.module.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.AppContext;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.bill.adapter.BillListAdapter;
import com.quavatra.bill.module.bill.model.BillModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/**
 * The bill list of BillMainView: the bills of the period, newest first, 50 a page, the totals, and
 * deleting by a long press.
 */
@RunWith(RobolectricTestRunner.class)
public class BillListTest {

    /** A bill of the default book, at day/hour of the current month plus monthOffset. */
    public static BillModel bill(int type, double value, String name, int monthOffset, int day, int hour) {
        // The calendar is cleared, so minutes, seconds and milliseconds are zero and bill times
        // are exact instants.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 is set before the month offset is added, so adding months never clamps a larger
        // day. The requested day is set only afterwards and rolls into the next month if it is too
        // large (lenient Calendar): day 31 in a 30-day month becomes the 1st of the next. Example:
        // offset −1, day 28, hour 23 gives 23:00 on the 28th of last month.
        calendar.set(AppContext.currentYear, AppContext.currentMonth, 1, hour, 0, 0);
        calendar.add(Calendar.MONTH, monthOffset);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        BillModel bill = new BillModel();
        bill.type = type;
        bill.value = value;
        bill.name = name;
        bill.picIndex = 1;
        // Every bill gets the note "<name> note"; the search test relies on that suffix.
        bill.extra = name + " note";
        bill.time = calendar.getTimeInMillis();
        // The bill is inserted here, so callers that change fields afterwards must save again.
        DatabaseManager.insert(bill);
        return bill;
    }

    public static BillListAdapter adapter(BillMainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The list has header views, so getAdapter returns a HeaderViewListAdapter wrapping the
        // BillListAdapter; that is why list clicks use position 1 for the first bill while adapter
        // positions start at 0.
        return (BillListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsBillsNewestFirstWithTotals() throws Exception {
        bill(0, 30, "餐饮", 0, 2, 12);
        bill(0, 12.5, "交通", 0, 3, 9);
        bill(1, 100, "工资", 0, 1, 0);
        bill(0, 7, "餐饮", -1, 28, 23);
        BillMainActivity activity = TestSupport.launch();
        BillListAdapter adapter = adapter(activity);
        // The default period is "all": the four bills, newest first.
        assertEquals(4, adapter.getCount());
        // 交通 (day 3, 09:00) is newer than 餐饮 (day 2), then 工资 (day 1, 00:00), then last month's
        // 7.00 bill.
        assertEquals("交通", adapter.getItem(0).name);
        assertEquals("餐饮", adapter.getItem(1).name);
        assertEquals("工资", adapter.getItem(2).name);
        assertEquals(7, adapter.getItem(3).value, 0);
        // Income is shown with its label and a line break; expense is 30 + 12.5 + 7 = 49.50, and
        // the balance is 100 − 49.50 = 50.50.
        assertEquals("收入\n100.00", text(activity, R.id.shouru));
        assertEquals("49.50", text(activity, R.id.zhichu));
        assertEquals("50.50", text(activity, R.id.left));
        // Pull-to-refresh shows today's popup.
        BillMainView view = (BillMainView) ((android.view.ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0);
        view.onRefresh();
        assertTrue(view.isPopupShowing());
        // The popup is dismissed so it does not stay showing after the test.
        view.dismissPopup();
    }

    @Test
    public void billsWithoutNameOrWithANewerIconAreListed() throws Exception {
        // a bill stored without a name, and one with an icon index beyond this version's icons
        BillModel nameless = bill(0, 5, null, 0, 2, 12);
        // Both bills are already inserted, so the changed picIndex is written with saveOrUpdate.
        nameless.picIndex = 28;
        DatabaseManager.saveOrUpdate(nameless, null);
        BillModel newer = bill(0, 8, "装修", 0, 3, 12);
        newer.picIndex = 40;
        DatabaseManager.saveOrUpdate(newer, null);
        BillMainActivity activity = TestSupport.launch();
        ListView list = (ListView) activity.findViewById(R.id.list);
        BillListAdapter adapter = adapter(activity);
        assertEquals(2, adapter.getCount());
        TextView first = adapter.getView(0, null, list).findViewById(R.id.billtype);
        TextView second = adapter.getView(1, null, list).findViewById(R.id.billtype);
        // Row 0 is the newer bill and keeps its own name despite picIndex 40; the nameless bill is
        // shown as 餐饮.
        assertEquals("装修", first.getText().toString());
        assertEquals("餐饮", second.getText().toString());
    }

    @Test
    public void listPagesFiftyAtATime() throws Exception {
        // 120 expense bills of 1.00 each. Days cycle through 1 to 28 and hours through 0 to 23,
        // and because lcm(28, 24) = 168 exceeds 120, all 120 times differ.
        for (int i = 0; i < 120; i++) {
            bill(0, 1, "餐饮", 0, 1 + i % 28, i % 24);
        }
        BillMainActivity activity = TestSupport.launch();
        BillListAdapter adapter = adapter(activity);
        // Only the first page of 50 is loaded at launch.
        assertEquals(50, adapter.getCount());
        ListView list = (ListView) activity.findViewById(R.id.list);
        BillMainView view = (BillMainView) ((android.view.ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0);
        // In each call, first + visible equals the total passed: 40 + 12 = 52, 90 + 12 = 102, 110
        // + 12 = 122. Each call thus reaches the list end and loads the next page: 50 → 100 → 120.
        // The third call adds nothing, since all 120 are loaded.
        view.onScroll(list, 40, 12, 52);
        assertEquals(100, adapter.getCount());
        view.onScroll(list, 90, 12, 102);
        assertEquals(120, adapter.getCount());
        view.onScroll(list, 110, 12, 122);
        assertEquals(120, adapter.getCount());
        // Still newest first across the pages.
        for (int i = 1; i < 120; i++) {
            // Order must hold across page boundaries too, not only within a page.
            assertTrue(adapter.getItem(i - 1).time >= adapter.getItem(i).time);
        }
        // 120 bills × 1.00.
        assertEquals("120.00", text(activity, R.id.zhichu));
    }

    @Test
    public void longPressDeletesFromListAndTotals() throws Exception {
        bill(0, 30, "餐饮", 0, 2, 12);
        bill(0, 12.5, "交通", 0, 3, 9);
        BillMainActivity main = TestSupport.launch();
        // 30 + 12.5 = 42.50 before the delete.
        assertEquals("42.50", text(main, R.id.zhichu));
        ListView list = (ListView) main.findViewById(R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);   // the newest: 交通
        // Item 0 of the long-press menu deletes; afterwards the adapter, the expense total (30.00)
        // and the database each hold only the 餐饮 bill.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, adapter(main).getCount());
        assertEquals("餐饮", adapter(main).getItem(0).name);
        assertEquals("30.00", text(main, R.id.zhichu));
        assertEquals(1, DatabaseManager.queryAll(BillModel.class).size());
    }
}
