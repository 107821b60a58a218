/*
 * Follows one user's settings through saving, display and logout. The test saves showType and
 * totalBudget through UserSettingStore and finds the backend UserConfig row by its JSON text. It
 * then checks the bill list's budget line and reads the store again after clearing its cache.
 * After logout the store gives defaults, and after the next login the saved values come back.
 */
package com.quavatra.bill.sync;

import static com.quavatra.bill.module.bill.BillListTest.bill;
import static com.quavatra.bill.module.bill.BillListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.beldenia.commerce.callback.ResultCallback;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.settings.account.UserSettingStore;
import com.quavatra.bill.module.settings.account.model.UserSettingModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The user's settings: kept per user and in the backend's UserConfig, read by the bill list's
 * budget line, dropped at logout.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingSyncTest {

    @Test
    public void userSettingsAreKeptForTheUserAndInTheBackend() throws Exception {
        bill(0, 300, "购物", 0, 2, 12);
        BillMainActivity main = TestSupport.launch();
        AVUser user = TestSupport.login(main);
        UserSettingModel settings = UserSettingStore.getSettings();
        settings.showType = "10";
        settings.totalBudget = "1000";
        // The callback fills result[1] with ok or the exception, so a non-null value means the
        // save finished either way.
        Object[] result = new Object[2];
        UserSettingStore.save(settings, new ResultCallback<Object>() {
            @Override
            public void onResult(Object object, AVException e) {
                result[0] = object;
                result[1] = e == null ? "ok" : e;
            }
        });
        TestSupport.waitFor(() -> result[1] != null);
        assertEquals("ok", result[1]);
        List<AVObject> configs = new AVQuery<AVObject>("UserConfig").whereEqualTo("user", user).find();
        assertEquals(1, configs.size());
        // The user must have exactly one UserConfig row, whose usersettings field holds the
        // settings as JSON.
        assertTrue(configs.get(0).getString("usersettings").contains("\"totalBudget\":\"1000\""));

        // The budget line of the bill list follows the saved settings.
        main.refresh();
        assertEquals("预算(剩余)", text(main, R.id.yuetext));
        // With a budget of 1000 and one bill of 300, the remaining budget is 1000 - 300 = 700.00.
        assertEquals("700.00", text(main, R.id.left));

        // Read back for this user; after logout the defaults.
        UserSettingStore.clearCache();
        assertEquals("1000", UserSettingStore.getSettings().totalBudget);
        BillSyncManager.getInstance().logout();
        // After logout, totalBudget is null again.
        assertNull(UserSettingStore.getSettings().totalBudget);
        TestSupport.login(main);
        UserSettingStore.clearCache();
        // After logging in again and clearing the cache, the showType saved before the logout
        // comes back.
        assertEquals("10", UserSettingStore.getSettings().showType);
    }
}
