/*
 * Drives the screens reached from the launcher's 我的 tab under Robolectric, starting every test
 * from a launcher that the launch method creates anew. Most tests go through openFromMine, which
 * selects the tab, clicks a row and then starts the activity from the intent that click recorded.
 * Each test then checks the resulting screen, the local database, the stored preferences or the
 * backend. Login, uploads and backend deletes run asynchronously, so the tests poll with
 * TestSupport.waitFor and call settle before assertions that read views.
 */
package com.quavatra.bill.module.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.bill.BillListTest;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.settings.account.AccountSettingActivity;
import com.quavatra.bill.module.settings.account.UserSettingStore;
import com.quavatra.bill.module.settings.account.activity.CycleSettingActivity;
import com.quavatra.bill.module.settings.category.CategoryActivity;
import com.quavatra.bill.module.settings.category.CategoryModel;
import com.quavatra.bill.sync.BillUploader;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Issues 9 and 21, the launcher's 我的 tab: 同步账单, account settings (categories, cycle, budget,
 * clearing the ledgers), more settings and the cancellation, each opened from that tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The launcher that every test and helper works on; openFromMine and mineName read from it,
     * and the clearing and cancellation tests check its bill list afterwards.
     */
    private BillMainActivity main;

    @Before
    public void launch() {
        main = TestSupport.launch();
    }

    /** Opens a screen from a row of the launcher's 我的 tab, as the user does. */
    private <T extends Activity> T openFromMine(int row, Class<T> type) {
        TestSupport.click(main, R.id.tab_mine);
        TestSupport.click(main, row);
        // The screen is built from the launcher's next started intent, so the click on row decides
        // what gets started.
        return TestSupport.start(type, TestSupport.nextStarted(main));
    }

    private String mineName() {
        // The tests expect 登录 here while no user is logged in, and a name starting with QQ用户 after
        // a login.
        return ((TextView) main.findViewById(R.id.mineName)).getText().toString();
    }

    @Test
    public void mineSyncLogsInFirstThenUploads() throws Exception {
        // One local bill already exists before the first sync, so the first tap on mineSync has to
        // log in and upload.
        BillListTest.bill(0, 30, "餐饮", 0, 2, 12);
        TestSupport.click(main, R.id.tab_mine);
        assertEquals("登录", mineName());
        TestSupport.click(main, R.id.mineSync);
        // The wait ends only when the name has changed, no bill is left to upload and no upload is
        // in progress.
        TestSupport.waitFor(() -> mineName().startsWith("QQ用户") && !BillUploader.hasUnuploadedBills() && !BillUploader.isUploading);
        TestSupport.settle();
        // A second bill made after the login checks that a later tap uploads it directly, without
        // another login.
        BillListTest.bill(0, 7, "交通", 0, 3, 9);
        TestSupport.click(main, R.id.mineSync);
        TestSupport.waitFor(() -> !BillUploader.hasUnuploadedBills());
    }

    @Test
    public void categoriesFeedTheAddBillScreenAndCycleNeedsLogin() throws Exception {
        AccountSettingActivity settings = openFromMine(R.id.mineAccountSetting, AccountSettingActivity.class);
        TestSupport.click(settings, R.id.layoutCategory);
        CategoryActivity categories = TestSupport.start(CategoryActivity.class, TestSupport.nextStarted(settings));
        ListView list = categories.findViewById(R.id.categoryList);
        int count = list.getAdapter().getCount();
        // 宠物 is expected among the existing categories, so adding it only toasts 类别已存在; the count
        // + 1 check below shows it was not added a second time.
        addCategory(categories, "宠物");
        assertEquals("类别已存在", ShadowToast.getTextOfLatestToast());
        addCategory(categories, "彩票");
        assertEquals(count + 1, list.getAdapter().getCount());
        // a long press moves it up one place
        list.getOnItemLongClickListener().onItemLongClick(list, null, count, count);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        WriteBillActivity write = TestSupport.start(WriteBillActivity.class, new Intent(main, WriteBillActivity.class));
        GridView grid = write.findViewById(R.id.writeBillCategories);
        assertEquals(count + 1, grid.getAdapter().getCount());
        // The new category was added in the last place, index count; after the move up it is
        // expected at count - 1 in the add-bill grid. For example, with 20 categories it goes from
        // index 20 to 19.
        assertEquals("彩票", ((CategoryModel) grid.getAdapter().getItem(count - 1)).name);
        // the cycle asks for a login first, then opens
        TestSupport.click(settings, R.id.layoutCycle);
        // The test opens the cycle screen only after a current user exists, followed by settle.
        TestSupport.waitFor(() -> AVUser.getCurrentUser() != null);
        TestSupport.settle();
        // The intent is taken from settings, not main, because the account settings screen
        // launches the cycle screen.
        CycleSettingActivity cycle = TestSupport.start(CycleSettingActivity.class, TestSupport.nextStarted(settings));
        // With the settings as they stand at this point, the budget part of the cycle screen is
        // expected hidden.
        assertEquals(View.GONE, cycle.findViewById(R.id.cycleBudgetLayout).getVisibility());
        ((RadioButton) cycle.findViewById(R.id.cycleYear)).setChecked(true);
        TestSupport.click(cycle, R.id.cycleSave);
        // Checking the year option and saving stores cycle = 1 in UserSettingStore.
        assertEquals(1, UserSettingStore.getSettings().cycle);
        // the budget row opens the budget setting, as the bill page's 预算 entry does
        TestSupport.click(settings, R.id.layoutBudget);
        // Only the started intent is checked, by its showType extra; no budget screen is started
        // here.
        assertEquals("Budget", TestSupport.nextStarted(settings).getStringExtra("showType"));
    }

    /**
     * Types name into the add dialog, whose view is the EditText, and submits it with the positive
     * button. The settle call lets the list refresh or the duplicate toast happen before the
     * caller asserts.
     */
    private static void addCategory(CategoryActivity categories, String name) throws Exception {
        TestSupport.click(categories, R.id.categoryAdd);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    @Test
    public void clearingLedgersDeletesLocalRowsAndBackendObjects() throws Exception {
        // A login is required because the backend class name depends on the current user:
        // BillModel_ followed by the four-digit year of the user's creation time.
        TestSupport.login(main);
        String className = "BillModel_" + DateUtils.format(AVUser.getCurrentUser().getCreatedAt().getTime(), "yyyy");
        // Each of the twelve bills is saved to the backend first, and its objectId is stored on
        // the local row. Twelve is more than the chunk size of ten that partitionList is tested
        // with below.
        for (int i = 0; i < 12; i++) {
            AVObject object = new AVObject(className);
            object.put("value", i + 1);
            object.save();
            BillModel bill = new BillModel();
            bill.time = System.currentTimeMillis();
            bill.value = i + 1;
            bill.name = "餐饮";
            bill.billImg = "";
            bill.objectId = object.getObjectId();
            DatabaseManager.insert(bill);
        }
        main.refresh();
        // After refresh reads the inserted rows, the empty background must be hidden before
        // clearing starts.
        assertEquals(View.GONE, main.findViewById(R.id.empty_bg).getVisibility());
        AccountSettingActivity settings = openFromMine(R.id.mineAccountSetting, AccountSettingActivity.class);
        TestSupport.click(settings, R.id.layoutRubbish);
        // Clearing takes two confirmations: the alert's positive button, then tvOk in the dialog
        // that follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        Dialog select = ShadowDialog.getLatestDialog();
        select.findViewById(R.id.tvOk).performClick();
        TestSupport.waitFor(() -> DatabaseManager.queryAll(BillModel.class).isEmpty());
        // A query that throws counts as not yet empty, so the wait keeps polling instead of
        // failing on a transient error.
        TestSupport.waitFor(() -> {
            try {
                return new AVQuery<AVObject>(className).find().isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        // The launcher is expected to show its empty background by itself; the test does not call
        // refresh after clearing.
        TestSupport.waitFor(() -> main.findViewById(R.id.empty_bg).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cancellationOffersFeedbackAndLogsOut() throws Exception {
        BillListTest.bill(0, 30, "餐饮", 0, 2, 12);
        TestSupport.login(main);
        // The cancellation screen is opened only once the bill made before the login has been
        // uploaded.
        TestSupport.waitFor(() -> !BillUploader.hasUnuploadedBills());
        CancellationActivity cancel = openFromMine(R.id.mineCancellation, CancellationActivity.class);
        TestSupport.click(cancel, R.id.cancellationButton);
        // The neutral button is expected to start FeedbackActivity, not to cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.settle();
        assertEquals(com.quavatra.forum.feedback.FeedbackActivity.class.getName(),
                TestSupport.nextStarted(cancel).getComponent().getClassName());
        Thread.sleep(510);
        TestSupport.click(cancel, R.id.cancellationButton);
        // The negative button carries out the cancellation: the screen finishes, and the launcher
        // ends logged out with an empty list and the 登录 label.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        assertTrue(cancel.isFinishing());
        // event 9001: the launcher logs the user out and empties the bill list
        assertNull(AVUser.getCurrentUser());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_bg).getVisibility());
        assertEquals("登录", mineName());
    }

    @Test
    public void backendDeletesGoInChunksOfAtMostTen() {
        // The sizes include empty, values just below, at and above ten and one hundred, and 25.
        // For each size the chunks must hold at most ten items and, joined in order, give back the
        // original list, so no item is dropped, duplicated or moved.
        for (int size : new int[]{0, 9, 10, 11, 25, 100, 101}) {
            List<Integer> all = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                all.add(i);
            }
            List<Integer> joined = new ArrayList<>();
            for (List<Integer> chunk : AccountSettingActivity.partitionList(all, 10)) {
                assertTrue(chunk.size() <= 10);
                joined.addAll(chunk);
            }
            assertEquals(all, joined);
        }
    }

    @Test
    public void moreSettingsSwitchesStoreTheirPrefs() {
        MoreSettingActivity more = openFromMine(R.id.mineMoreSetting, MoreSettingActivity.class);
        Switch common = more.findViewById(R.id.setting_changyong_button);
        // The common-items switch starts on. Turning it off stores "1" under jizhang_changyong, so
        // for this key "1" means off, while for needSound and needVibrate "1" means on.
        assertTrue(common.isChecked());
        common.setChecked(false);
        assertEquals("1", MoneyFormat.getString("jizhang_changyong"));
        ((Switch) more.findViewById(R.id.setting_yinxiao_button)).setChecked(true);
        assertEquals("1", MoneyFormat.getString("needSound"));
        // Besides the stored string, the static flag changes at once when the switch is turned on.
        assertTrue(SettingFlags.needSound);
        ((Switch) more.findViewById(R.id.setting_zhendong_button)).setChecked(true);
        assertEquals("1", MoneyFormat.getString("needVibrate"));
        assertTrue(SettingFlags.needVibrate);
        // a new screen shows the stored state
        MoreSettingActivity again = openFromMine(R.id.mineMoreSetting, MoreSettingActivity.class);
        // The second screen must show the states stored above, not the defaults.
        assertFalse(((Switch) again.findViewById(R.id.setting_changyong_button)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.setting_yinxiao_button)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.setting_zhendong_button)).isChecked());
        // SettingFlags fields are static and outlive this test, so they are set back to false to
        // keep later tests from starting with sound and vibration on.
        SettingFlags.needSound = false;
        SettingFlags.needVibrate = false;
    }
}
