/*
 * Checks account books through the main screen's drawer. writeBill opens the write screen for
 * result, saves a value and hands its result code back by hand, and chooseBook opens the drawer
 * and clicks a position. The test writes one bill in the default book, adds a book and writes two
 * bills into it, then switches between the two and expects each to list only its own bills.
 * Finally it deletes the book rows in the backend and edits the book, expecting an error toast
 * with the form still open.
 */
package com.quavatra.bill.module.bill;

import static com.quavatra.bill.module.bill.BillListTest.adapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.bill.activity.AddAccountActivity;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;
import com.quavatra.bill.module.bill.manager.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Account books: adding one from the left drawer, writing bills into each book, switching the
 * bill list between them, and a failed edit.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBookTest {

    /**
     * Passes the write screen's own result code with no data, so the main screen handles it as a
     * returned write.
     */
    private static void writeBill(BillMainActivity main, String value) {
        TestSupport.click(main, R.id.imgJiyibi);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        WriteBillActivity write = TestSupport.start(WriteBillActivity.class, started.intent);
        ((EditText) write.findViewById(R.id.writeBillValue)).setText(value);
        TestSupport.click(write, R.id.writeBillSave);
        shadowOf(main).receiveResult(started.intent, shadowOf(write).getResultCode(), null);
    }

    private static void chooseBook(BillMainActivity main, int position) {
        TestSupport.click(main, R.id.zhangben);
        ((ListView) main.findViewById(R.id.drawerAccountList)).performItemClick(null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void twoBooksEachShowTheirOwnBills() throws Exception {
        BillMainActivity main = TestSupport.launch();
        TestSupport.login(main);
        writeBill(main, "20");

        // "Add" in the drawer opens AddAccountActivity; an empty name is refused.
        TestSupport.click(main, R.id.zhangben);
        TestSupport.click(main, R.id.drawerAccountAdd);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 100 is the request code the main screen uses for adding a book.
        assertEquals(100, started.requestCode);
        AddAccountActivity add = TestSupport.start(AddAccountActivity.class, started.intent);
        TestSupport.click(add, R.id.save);
        assertEquals("请输入账本名称", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.edit)).setText("旅行");
        TestSupport.click(add, R.id.save);
        // The save reaches the backend before the form closes.
        TestSupport.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The add screen's result is handed back by hand, and that makes the main screen pick up
        // the new book.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);

        // The new book is chosen and saved to the backend; its list is empty until a bill is written.
        assertEquals("旅行", AccountManager.getCurrentAccount().name);
        List<AVObject> books = new AVQuery<AVObject>("AccountModel").find();
        assertEquals(1, books.size());
        assertEquals(books.get(0).getObjectId(), AccountManager.getCurrentAccount().objectId);
        // The new book's list starts empty even though the default book holds a bill.
        assertEquals(0, adapter(main).getCount());
        writeBill(main, "12");
        writeBill(main, "8");
        assertEquals(2, adapter(main).getCount());
        // The shown expense total is 20.00, from 12 plus 8 in this book.
        assertEquals("20.00", ((TextView) main.findViewById(R.id.zhichu)).getText().toString());

        // Switching through the drawer: the default book, then the travel book again.
        ListView drawer = (ListView) main.findViewById(R.id.drawerAccountList);
        // Two drawer entries: the default book at position 0 and the new one at 1.
        assertEquals(2, drawer.getAdapter().getCount());
        chooseBook(main, 0);
        // The default book is represented by having no current account.
        assertNull(AccountManager.getCurrentAccount());
        assertEquals(1, adapter(main).getCount());
        // Only the earlier bill of 20 is listed there.
        assertEquals(20, adapter(main).getItem(0).value, 0);
        chooseBook(main, 1);
        assertEquals(2, adapter(main).getCount());
        // Row 0 belongs to the travel book again.
        assertEquals("旅行", adapter(main).getItem(0).account.name);

        // Editing a book whose backend row is gone: the error is told and the screen can be used.
        AVObject.deleteAll(books);
        TestSupport.click(main, R.id.zhangben);
        // Long-clicking entry 1 opens the form to edit that book.
        drawer.getOnItemLongClickListener().onItemLongClick(drawer, null, 1, 1);
        AddAccountActivity edit = TestSupport.start(AddAccountActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent);
        ((EditText) edit.findViewById(R.id.edit)).setText("出差");
        TestSupport.click(edit, R.id.save);
        // The toast starts with the backend's not-found message.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Could not find object"));
        // The latest dialog is no longer showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(edit.isFinishing());
    }
}
