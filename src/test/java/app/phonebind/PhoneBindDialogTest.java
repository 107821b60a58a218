/*
 * Runs the bind flow end to end against the local stub server: a user logged in with no phone
 * opens the discovery tab and taps write, and after the main looper runs 200 ms the newest dialog
 * is the bind dialog. The test asks for a code for one number, reads the code the server issued,
 * then submits three times: with another number it expects the mismatch toast, with a wrong code
 * the code-error toast and the dialog still open, and with the right pair the dialog closes, the
 * success toast shows and both the user row and LoginManager hold the number.
 */
package app.phonebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.avos.avoscloud.AVUser;
import com.quavatra.base.login.LoginManager;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.stubserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * A logged-in user without a phone taps write-post on the discovery tab: the bind dialog asks the
 * verify-code service for a code and binds the phone only with that code.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindDialogTest {
    @Test
    public void writePostWithoutPhoneBindsWithTheSentCode() throws Exception {
        LocalServer server = TestSupport.server();
        BillMainActivity activity = TestSupport.launch();
        AVUser user = TestSupport.login(activity);
        // Precondition: the bind dialog only appears for a user with no phone.
        assertTrue(TextUtils.isEmpty(LoginManager.getPhoneNumber()));
        TestSupport.click(activity, R.id.tab_discovery);
        TestSupport.click(activity, R.id.imgWrite);
        // The dialog is shown after the taps on the main looper, so it has to run before the
        // dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        String phone = "13800000001";
        ((EditText) dialog.findViewById(R.id.etLoginName)).setText(phone);
        ((CheckBox) dialog.findViewById(R.id.cbLogin)).setChecked(true);
        Button sms = (Button) dialog.findViewById(R.id.btnSmdcode);
        sms.performClick();
        // The button turns into a countdown such as "60s" once the request succeeds, which marks
        // the code as sent; the next line also rules out the failure toast.
        TestSupport.waitFor(() -> sms.getText().toString().matches("\\d+s"));
        assertNotEquals("短信验证码发送失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        String code = server.lastVerifyCode(phone);
        assertNotNull(code);

        EditText etCode = (EditText) dialog.findViewById(R.id.etSmsCode);
        ((EditText) dialog.findViewById(R.id.etLoginName)).setText("13800000002");
        etCode.setText(code);
        dialog.findViewById(R.id.btnLogin).performClick();
        assertEquals("验证失败，手机号不匹配！", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etLoginName)).setText(phone);

        // Picks a code sure to differ from the sent one: sent "0000" gives "1111", any other gives
        // "0000".
        etCode.setText(code.equals("0000") ? "1111" : "0000");
        dialog.findViewById(R.id.btnLogin).performClick();
        assertEquals("验证失败，验证码错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        etCode.setText(code);
        dialog.findViewById(R.id.btnLogin).performClick();
        // Binding finishes off the main thread, so the test waits for the dialog to close before
        // reading the toast and the user row.
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, user.getString("mobilePhoneNumber"));
        assertEquals(phone, LoginManager.getPhoneNumber());
    }
}
