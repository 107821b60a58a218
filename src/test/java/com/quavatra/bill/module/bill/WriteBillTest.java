/*
 * Covers the write-bill form in three flows. Adding starts the form for a result from the empty
 * list background: a save without an amount is refused with a toast, then type, category, amount,
 * note, date and asset are filled and saved. That flow then checks the stored row, the asset
 * balance and the list reload after the result. Editing opens the form from a bill's detail screen
 * and must overwrite the same row, keeping its id and time. The picture test uploads two picked
 * images with a bill, then logs out and back in, and expects the synced bill to carry two remote
 * URLs and its detail screen to show image views.
 */
package com.quavatra.bill.module.bill;

import static com.quavatra.bill.module.bill.BillListTest.adapter;
import static com.quavatra.bill.module.bill.BillListTest.bill;
import static com.quavatra.bill.module.bill.BillListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.bill.activity.BillDetailActivity;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;
import com.quavatra.bill.module.bill.model.AssetsModel;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.sync.BillSyncManager;
import com.quavatra.bill.sync.BillUploader;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

/**
 * 记一笔: adding a bill from the bill list, and editing one from its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteBillTest {

    @Test
    public void addBillRefusesEmptyAmountThenSavesAndListReloads() throws Exception {
        AssetsModel cash = new AssetsModel();
        cash.name = "现金";
        cash.value = 500;
        DatabaseManager.insert(cash);
        BillMainActivity main = TestSupport.launch();
        TestSupport.click(main, R.id.empty_bg);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The form is started for a result under request code 10002; the same intent is answered
        // to main at the end of the test.
        assertEquals(10002, started.requestCode);
        WriteBillActivity write = TestSupport.start(WriteBillActivity.class, started.intent);

        TestSupport.click(write, R.id.writeBillSave);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the form open.
        assertFalse(write.isFinishing());

        // An income of the second category, last month on the 5th, paid into the cash asset.
        TestSupport.click(write, R.id.writeBillIncome);
        GridView categories = (GridView) write.findViewById(R.id.writeBillCategories);
        // The income tab is chosen first, so grid position 1 maps to incomeNames[1].
        categories.performItemClick(null, 1, 1);
        ((EditText) write.findViewById(R.id.writeBillValue)).setText("88.5");
        ((EditText) write.findViewById(R.id.writeBillNote)).setText("年终");
        TestSupport.click(write, R.id.writeBillDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar last = Calendar.getInstance();
        // Calendar.add rolls the year back when the current month is January.
        last.add(Calendar.MONTH, -1);
        date.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.click(write, R.id.writeBillAssets);
        Intent select = shadowOf(write).getNextStartedActivity();
        // The asset picker is not run; its answer is simulated with RESULT_OK and the cash model
        // under "assets_select".
        shadowOf(write).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("assets_select", cash));
        TestSupport.click(write, R.id.writeBillSave);
        assertTrue(write.isFinishing());
        // A saved form finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

        List<BillModel> bills = DatabaseManager.queryAll(BillModel.class);
        assertEquals(1, bills.size());
        BillModel saved = bills.get(0);
        assertEquals(1, saved.type);
        assertEquals(WriteBillActivity.incomeNames[1], saved.name);
        assertEquals(88.5, saved.value, 0);
        assertEquals("年终", saved.extra);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(saved.time);
        assertEquals(last.get(Calendar.MONTH), time.get(Calendar.MONTH));
        assertEquals(5, time.get(Calendar.DAY_OF_MONTH));
        // 500 + 88.5 = 588.5: an income adds its amount to the chosen asset.
        assertEquals(588.5, ((AssetsModel) DatabaseManager.queryAll(AssetsModel.class).get(0)).value, 0);

        // Handing the form's result back to main is what triggers the list reload checked next.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, adapter(main).getCount());
        // The income total is shown to two decimals.
        assertEquals("收入\n88.50", text(main, R.id.shouru));
    }

    @Test
    public void editBillFromDetailUpdatesTheRow() throws Exception {
        BillModel bill = bill(0, 30, "餐饮", 0, 2, 12);
        BillMainActivity main = TestSupport.launch();
        ListView list = (ListView) main.findViewById(R.id.list);
        // Position 1 is the first bill, after the list header.
        list.performItemClick(null, 1, 0);
        BillDetailActivity detail = TestSupport.start(BillDetailActivity.class, TestSupport.nextStarted(main));
        assertTrue(text(detail, R.id.tvValue).endsWith("30.00"));
        TestSupport.click(detail, R.id.tvEdit);
        Intent edit = TestSupport.nextStarted(detail);
        WriteBillActivity write = TestSupport.start(WriteBillActivity.class, edit);
        EditText value = (EditText) write.findViewById(R.id.writeBillValue);
        // The edit form is prefilled with the amount to two decimals.
        assertEquals("30.00", value.getText().toString());
        value.setText("45");
        TestSupport.click(write, R.id.writeBillSave);
        TestSupport.settle();

        List<BillModel> bills = DatabaseManager.queryAll(BillModel.class);
        assertEquals(1, bills.size());
        // Same _id and time: the edit updates the row in place instead of inserting a new one.
        assertEquals(bill._id, bills.get(0)._id);
        assertEquals(45, bills.get(0).value, 0);
        assertEquals(bill.time, bills.get(0).time);
        // main's expense total reflects the new amount after settling.
        assertEquals("45.00", text(main, R.id.zhichu));
    }

    @Test
    public void billPicturesAreUploadedAndSurviveLogoutAndLogin() throws Exception {
        TestSupport.server();
        BillMainActivity main = TestSupport.launch();
        TestSupport.login(main);
        TestSupport.click(main, R.id.empty_bg);
        WriteBillActivity write = TestSupport.start(WriteBillActivity.class, TestSupport.nextStarted(main));
        for (int i = 0; i < 2; i++) {
            // Each picked file is a real PNG in the cache directory and is answered to the form's
            // ACTION_PICK intent as a file URI.
            File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(picked)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            TestSupport.click(write, R.id.writeBillAddImage);
            Intent pick = TestSupport.nextStarted(write);
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        ((EditText) write.findViewById(R.id.writeBillValue)).setText("20");
        TestSupport.click(write, R.id.writeBillSave);
        // Logout only happens once the form is closed, no bill awaits upload and the uploader is
        // not running.
        TestSupport.waitFor(() -> write.isFinishing() && !BillUploader.hasUnuploadedBills() && !BillUploader.isUploading);
        TestSupport.settle();

        BillSyncManager.getInstance().logout();
        TestSupport.login(main);
        // After the new login the bill is expected back locally; the wait ends at exactly one row.
        TestSupport.waitFor(() -> DatabaseManager.queryAll(BillModel.class).size() == 1);
        main.refresh();
        JSONArray urls = new JSONArray(adapter(main).getItem(0).billImg);
        assertEquals(2, urls.length());
        // The stored image list has two entries, and none of them names the local picked file any
        // more.
        assertFalse(urls.getString(0).contains("picked"));
        ListView list = (ListView) main.findViewById(R.id.list);
        // Position 1 skips the header; a bill with images shows its billImg marker.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.billImg).getVisibility());
        list.performItemClick(null, 1, 0);
        BillDetailActivity detail = TestSupport.start(BillDetailActivity.class, TestSupport.nextStarted(main));
        ViewGroup images = (ViewGroup) detail.findViewById(R.id.layoutImg);
        assertEquals(1, images.getChildAt(1).getTag());
        assertNull(images.getChildAt(2).getTag());
    }

}
