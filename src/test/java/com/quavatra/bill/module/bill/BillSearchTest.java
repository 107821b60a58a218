/*
 * Inserts three bills, opens BillSearchActivity from the main screen's search icon, and submits
 * each query through the IME search action. After each query it counts the rows in the result
 * adapter. The queries target one bill's replaced note, text found in one bill's name and note,
 * and the " note" suffix that bill() gives each bill. Clicking the first result must start
 * WriteBillActivity with that bill as the serializable extra "bill".
 */
package com.quavatra.bill.module.bill;

import static com.quavatra.bill.module.bill.BillListTest.bill;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.bill.activity.BillSearchActivity;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;
import com.quavatra.bill.module.bill.model.BillModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Searching bills from the bill list: LIKE over name and note, the result opens the bill.
 */
@RunWith(RobolectricTestRunner.class)
public class BillSearchTest {

    @Test
    public void searchFindsNameAndNoteAndOpensTheBill() throws Exception {
        bill(0, 30, "餐饮", 0, 2, 12);
        BillModel taxi = bill(0, 12.5, "交通", 0, 3, 9);
        taxi.extra = "机场打车";
        // bill() already inserted the row, so the new note is written with save.
        DatabaseManager.save(taxi);
        bill(1, 100, "工资", 0, 1, 8);
        BillMainActivity main = TestSupport.launch();
        TestSupport.click(main, R.id.imgSearch);
        BillSearchActivity search = TestSupport.start(BillSearchActivity.class, TestSupport.nextStarted(main));
        EditText input = (EditText) search.findViewById(R.id.etBillSearch);
        ListView results = (ListView) search.findViewById(R.id.lvBillSearch);
        input.setText("打车");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the taxi bill's note contains 打车.
        assertEquals(1, results.getAdapter().getCount());
        input.setText("餐");   // the name of one, the note "餐饮 note" of the same one
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, results.getAdapter().getCount());
        input.setText("note");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "note" matches the 餐饮 and 工资 notes, but not the taxi bill, whose note was replaced.
        assertEquals(2, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        Intent open = TestSupport.nextStarted(search);
        assertEquals(WriteBillActivity.class.getName(), open.getComponent().getClassName());
        // The first result is the 餐饮 bill.
        assertEquals("餐饮", ((BillModel) open.getSerializableExtra("bill")).name);
    }
}
