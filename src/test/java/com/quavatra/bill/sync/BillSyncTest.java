/*
 * Runs bill sync against the backend in three tests. The first is a round trip: upload at login,
 * wipe at logout and download at the next login. The second covers uploading bills that share one
 * asset, and the third the batch size of fifty. The backend helper counts a class's objects with a
 * query limited to 1000 rows and turns query errors into assertion failures. billClass needs a
 * logged-in user because it takes the year of that user's creation time.
 */
package com.quavatra.bill.sync;

import static com.quavatra.bill.module.bill.BillListTest.adapter;
import static com.quavatra.bill.module.bill.BillListTest.bill;
import static com.quavatra.bill.module.bill.BillListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.util.DateUtils;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.bill.cloud.AccountRemote;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.AssetsModel;
import com.quavatra.bill.module.bill.model.BillModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Bills to and from the backend: upload after login (in batches, into the class of the user's
 * creation year), the wipe at logout and the download at the next login.
 */
@RunWith(RobolectricTestRunner.class)
public class BillSyncTest {

    private static int backend(String className) {
        try {
            // The limit of 1000 is well above the largest count asserted in these tests, 120.
            return new AVQuery<AVObject>(className).limit(1000).find().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String billClass() {
        return "BillModel_" + DateUtils.format(AVUser.getCurrentUser().getCreatedAt().getTime(), "yyyy");
    }

    @Test
    public void loginUploadsLogoutWipesLoginDownloads() throws Exception {
        bill(0, 30, "餐饮", 0, 2, 12);
        bill(1, 100, "工资", 0, 1, 8);
        bill(0, 7, "交通", -1, 20, 9);
        BillMainActivity main = TestSupport.launch();
        View banner = main.findViewById(R.id.localdata_upload_layout);
        // While local bills are not uploaded and no user is logged in, the upload banner is shown.
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner asks to log in; after the login the bills go up.
        TestSupport.click(main, R.id.localdata_upload_text);
        TestSupport.waitFor(() -> AVUser.getCurrentUser() != null);
        // All three bills are expected in the per-year class; the next check requires none in the
        // plain BillModel class.
        TestSupport.waitFor(() -> backend(billClass()) == 3 && !BillUploader.hasUnuploadedBills());
        TestSupport.settle();
        assertEquals(0, backend("BillModel"));
        assertEquals(View.GONE, banner.getVisibility());

        // A book made after the login, with a bill in it.
        AccountModel book = new AccountModel();
        book.name = "旅行";
        // The book is created in the backend first and inserted locally only in the callback, so
        // the wait on _id > 0 marks the local insert.
        AccountRemote.create(book, new SaveCallback() {
            @Override
            public void done(AVException e) {
                AccountManager.insert(book);
            }
        });
        TestSupport.waitFor(() -> book._id > 0);
        BillModel trip = bill(0, 50, "住房", 0, 4, 10);
        trip.account = book;
        // The trip is saved again after its account is set, so the stored row holds the link to
        // the book before the upload.
        DatabaseManager.save(trip);
        BillSyncManager.getInstance().startUpload();
        // The expected backend count rises from 3 to 4 with the trip.
        TestSupport.waitFor(() -> backend(billClass()) == 4 && !BillUploader.hasUnuploadedBills());
        TestSupport.settle();

        BillSyncManager.getInstance().logout();
        assertNull(AVUser.getCurrentUser());
        // Logout must remove both the local bills and the local books.
        assertEquals(0, DatabaseManager.queryAll(BillModel.class).size());
        assertEquals(0, DatabaseManager.queryAll(AccountModel.class).size());

        TestSupport.login(main);
        // The next login must bring back all four bills and the one book, matched by name.
        TestSupport.waitFor(() -> DatabaseManager.queryAll(BillModel.class).size() == 4);
        List<AccountModel> books = DatabaseManager.queryAll(AccountModel.class);
        assertEquals(1, books.size());
        assertEquals("旅行", books.get(0).name);
        TestSupport.settle();
        // The default list shows three bills, because the trip belongs to 旅行 and only appears once
        // that book is selected. Expenses are 30 + 7 = 37, and income is 100.
        assertEquals(3, adapter(main).getCount());
        assertEquals("收入\n100.00", text(main, R.id.shouru));
        assertEquals("37.00", text(main, R.id.zhichu));
        AccountManager.selectAccount(books.get(0));
        main.refresh();
        assertEquals(1, adapter(main).getCount());
        assertEquals("住房", adapter(main).getItem(0).name);
    }

    @Test
    public void uploadingBillsOfOneAssetKeepsOneAsset() throws Exception {
        // Three bills share one local asset; after the upload exactly one asset must exist locally
        // and one in AssetsModel on the backend.
        AssetsModel cash = new AssetsModel();
        cash.name = "现金";
        cash.value = 200;
        DatabaseManager.insert(cash);
        for (int i = 0; i < 3; i++) {
            BillModel bill = bill(0, 10, "餐饮", 0, 2 + i, 12);
            bill.assets = cash;
            DatabaseManager.save(bill);
        }
        TestSupport.login(TestSupport.launch());
        TestSupport.waitFor(() -> !BillUploader.hasUnuploadedBills() && !BillUploader.isUploading);
        TestSupport.settle();
        List<AssetsModel> local = DatabaseManager.queryAll(AssetsModel.class);
        assertEquals(1, local.size());
        assertEquals(1, backend("AssetsModel"));
    }

    private static void clickBanner(BillMainActivity main) throws InterruptedException {
        TestSupport.click(main, R.id.localdata_upload_text);
        // The banner text turns into 正在同步... right after the tap, and the helper returns only
        // after it changes again, so the caller can count backend rows.
        assertEquals("正在同步...", text(main, R.id.localdata_upload_text));
        TestSupport.waitFor(() -> !"正在同步...".equals(text(main, R.id.localdata_upload_text)));
    }

    @Test
    public void uploadGoesInBatchesOfFifty() throws Exception {
        for (int i = 0; i < 120; i++) {
            bill(0, 1, "餐饮", 0, 1 + i % 28, i % 24);
        }
        BillMainActivity main = TestSupport.launch();
        TestSupport.login(main);
        String className = billClass();
        TestSupport.waitFor(() -> backend(className) == 50 && !BillUploader.isUploading);
        TestSupport.settle();
        // The banner stays visible while bills remain unuploaded after the first batch.
        assertEquals(View.VISIBLE, main.findViewById(R.id.localdata_upload_layout).getVisibility());
        clickBanner(main);
        assertEquals(100, backend(className));
        clickBanner(main);
        assertEquals(120, backend(className));
        assertTrue(!BillUploader.hasUnuploadedBills());
        assertEquals(View.GONE, main.findViewById(R.id.localdata_upload_layout).getVisibility());
        // After the last batch, every local bill has an objectId from the backend.
        for (Object bill : DatabaseManager.queryAll(BillModel.class)) {
            assertTrue(((BillModel) bill).objectId != null);
        }
    }
}
