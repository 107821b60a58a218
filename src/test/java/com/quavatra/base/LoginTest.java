/*
 * Launches the main screen with no user and clicks the gated image. It then waits until the login
 * posted from that click leaves a current user whose loginType is "qq". The first click logs in
 * instead of opening anything, and a second click on the same view starts the assets screen, so
 * the gate is checked both closed and open.
 */
package com.quavatra.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.avos.avoscloud.AVUser;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.bill.activity.AssetsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Login from the launcher: the bill list's login gate posts event 1001, the launcher logs in, and the
 * gated action then passes.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void loginFromLauncherOpensTheGate() throws Exception {
        BillMainActivity activity = TestSupport.launch();
        assertNull(AVUser.getCurrentUser());
        TestSupport.click(activity, R.id.layoutImg);
        TestSupport.waitFor(() -> AVUser.getCurrentUser() != null
                && "qq".equals(AVUser.getCurrentUser().getString("loginType")));
        AVUser user = AVUser.getCurrentUser();
        // The auth data is keyed by the same login type.
        assertTrue(user.getJSONObject("authData").toString().startsWith("{\"qq\":"));
        TestSupport.click(activity, R.id.layoutImg);
        Intent intent = TestSupport.nextStarted(activity);
        assertEquals(AssetsActivity.class.getName(), intent.getComponent().getClassName());
    }
}
