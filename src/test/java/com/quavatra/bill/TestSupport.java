package com.quavatra.bill;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.quavatra.base.event.EventMessage;
import com.quavatra.cloud.common.ServerConfig;
import com.quavatra.stubserver.LocalServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: the local server, the launcher, the login from it, and waiting for the
 * backend stand-in, which answers on the main looper.
 */
public class TestSupport {
    private static LocalServer server;

    public static synchronized LocalServer server() throws Exception {
        if (server == null) {
            server = LocalServer.start(0);
        }
        ServerConfig.host = server.url();
        return server;
    }

    public static BillMainActivity launch() {
        return Robolectric.buildActivity(BillMainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, so that background answers arrive. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Logs in as the user would: the login event that the app's gates post, answered by the launcher. */
    public static AVUser login(Activity activity) throws InterruptedException {
        EventMessage message = new EventMessage(1001);
        message.activity = activity;
        EventBus.getDefault().post(message);
        waitFor(() -> AVUser.getCurrentUser() != null && "qq".equals(AVUser.getCurrentUser().getString("loginType")));
        settle();
        return AVUser.getCurrentUser();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Starts the activity of the intent, as the system does. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
