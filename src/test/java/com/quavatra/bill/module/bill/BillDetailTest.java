/*
 * Drives the bill detail screen under Robolectric. Bills are inserted locally and BillMainActivity
 * is launched. A list row is clicked, and the intent it started is fed into a new
 * BillDetailActivity. The first test logs in and waits for the upload to give the bill an
 * objectId. It then checks the share dialog text, the image share intent and the delete, which
 * removes the local row, marks the backend copy, updates the list totals and returns the amount to
 * the linked asset. The second test writes two PNG files, points a bill's image list at them, and
 * saves one from the image viewer opened on the detail screen.
 */
package com.quavatra.bill.module.bill;

import static com.quavatra.bill.module.bill.BillListTest.adapter;
import static com.quavatra.bill.module.bill.BillListTest.bill;
import static com.quavatra.bill.module.bill.BillListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.util.DateUtils;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.bill.activity.BillDetailActivity;
import com.quavatra.bill.module.bill.model.AssetsModel;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.bill.remote.AssetsRemote;
import com.quavatra.forum.util.RichTextHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * A bill's detail screen: share image, delete, and its images in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class BillDetailTest {

    /**
     * Reads every object of the backend class "AssetsModel" and expects exactly one, so it only
     * fits a test that has synced a single asset. AssetsRemote.parseAssets turns that object into
     * a local model whose value can be compared.
     */
    private static AssetsModel backendAssets() throws Exception {
        List<AVObject> list = new AVQuery<AVObject>("AssetsModel").find();
        assertEquals(1, list.size());
        return AssetsRemote.parseAssets(list.get(0));
    }

    @Test
    public void detailSharesAndDeletesAnUploadedBill() throws Exception {
        // 25.50 paid from 现金 (200 before the bill).
        AssetsModel cash = new AssetsModel();
        cash.name = "现金";
        // The balance after the bill: 200 − 25.5 = 174.5, so deleting the bill should bring it
        // back to 200, as the last checks expect.
        cash.value = 174.5;
        DatabaseManager.insert(cash);
        // Type 0 is the expense that the share text calls 支出. bill() has already inserted the row,
        // so the asset link is set afterwards and written with save.
        BillModel food = bill(0, 25.5, "餐饮", 0, 2, 12);
        food.assets = cash;
        DatabaseManager.save(food);
        // An income bill of 100 on day 1, older than the expense on day 2; it is the one left
        // after the delete.
        bill(1, 100, "工资", 0, 1, 8);
        BillMainActivity main = TestSupport.launch();
        AVUser user = TestSupport.login(main);
        // The backend class the bill lands in is "BillModel_" plus the four-digit year of the
        // user's creation time; the delete check below queries that class.
        String className = "BillModel_" + DateUtils.format(user.getCreatedAt().getTime(), "yyyy");
        // Blocks until the stored bill has an objectId, so the delete later in the test acts on a
        // bill that also exists in the backend.
        TestSupport.waitFor(() -> ((BillModel) DatabaseManager.queryAll(BillModel.class).get(0)).objectId != null);

        ((ListView) main.findViewById(R.id.list)).performItemClick(null, 1, 0);
        BillDetailActivity detail = TestSupport.start(BillDetailActivity.class, TestSupport.nextStarted(main));
        assertEquals("餐饮", text(detail, R.id.tvName));
        TestSupport.click(detail, R.id.tvShare);
        // The share dialog is posted with a delay, so the main looper is advanced past it before
        // the dialog is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));   // shown after 100 ms
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent);
        // Non-breaking spaces are turned into plain ones first, and (?s) lets .* cross line
        // breaks; the content must end with the name, 支出 and the amount to two decimals.
        assertTrue(content.getText().toString().replace('\u00a0', ' ').matches("(?s).*餐饮\\s*支出\\s*25\\.50"));
        // WeChat share hands the card picture to the system chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgWechat).performClick();
        // The started activity is a chooser; the share intent itself travels in its EXTRA_INTENT,
        // and its stream is a content URI from the app's image provider authority.
        Intent shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", shared.getType());
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.quavatra.bill.imageselector.provider", stream.getAuthority());

        TestSupport.settle();   // the detail's clicks are let through once per 500 ms
        // The share click came just before, so this extra 500 ms wait lets the delete click
        // through the detail screen's throttle.
        Thread.sleep(500);
        TestSupport.click(detail, R.id.tvDelete);
        // Confirms the delete in the alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertTrue(detail.isFinishing());
        // Only the income bill remains locally.
        List<BillModel> left = DatabaseManager.queryAll(BillModel.class);
        assertEquals(1, left.size());
        assertEquals("工资", left.get(0).name);
        // Polls the backend until exactly one object in this year's class carries delete == 2; a
        // failing query counts as not yet done.
        TestSupport.waitFor(() -> {
            try {
                return new AVQuery<AVObject>(className).whereEqualTo("delete", 2).find().size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(1, adapter(main).getCount());
        // The only remaining bill is income, so the expense total drops to 0.00.
        assertEquals("0.00", text(main, R.id.zhichu));
        // The amount went back to 现金, locally and in the backend.
        TestSupport.waitFor(() -> ((AssetsModel) DatabaseManager.queryAll(AssetsModel.class).get(0)).value == 200);
        // A delta of 0 requires the backend value to be exactly 200.
        assertEquals(200, backendAssets().value, 0);
    }

    @Test
    public void imageViewerShowsAndSavesABillImage() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String[] paths = new String[2];
        // Two real 40×30 PNG files in the app's files directory, so the detail screen and viewer
        // have images to load.
        for (int i = 0; i < 2; i++) {
            File file = new File(dir, "img" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths[i] = file.getAbsolutePath();
        }
        BillModel bill = bill(0, 30, "餐饮", 0, 2, 12);
        // billImg holds a JSON array string of the two absolute paths.
        bill.billImg = "[\"" + paths[0] + "\",\"" + paths[1] + "\"]";
        DatabaseManager.save(bill);
        BillMainActivity main = TestSupport.launch();
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, 1, 0);
        BillDetailActivity detail = TestSupport.start(BillDetailActivity.class, TestSupport.nextStarted(main));
        ((android.view.ViewGroup) detail.findViewById(R.id.layoutImg)).getChildAt(1).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // Clicking child 1 of layoutImg opens the viewer on the second of the two images, so the
        // counter must read 2/2.
        assertNotNull(findText(viewer.getWindow().getDecorView(), "2/2"));
        // The save button is found by its text; the wait expects exactly one file in
        // RichTextHelper.diarySavePath, and list() is null while that directory does not exist
        // yet.
        findText(viewer.getWindow().getDecorView(), "保存").performClick();
        File saved = new File(RichTextHelper.diarySavePath);
        TestSupport.waitFor(() -> saved.list() != null && saved.list().length == 1);
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals the given string exactly.
     * It returns the first match in child order, or null when there is none; buttons match too
     * because they are TextViews.
     */
    private static TextView findText(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
