/*
 * Starts the local server, checks that the application Robolectric built is an AppContext, and
 * sets up the launcher, which registers itself as BillMainActivity.instance. With native graphics,
 * the decor view is drawn into a bitmap of its own size and written as a PNG. The target folder
 * must already exist, or FileOutputStream throws.
 */
package com.quavatra.bill;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: AppContext is created, the launcher shows its first screen. Also the README's start
 * command: with the local server up, it saves that screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherShowsFirstScreen() throws Exception {
        TestSupport.server();
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
        BillMainActivity activity = Robolectric.buildActivity(BillMainActivity.class).setup().get();
        assertSame(activity, BillMainActivity.instance);
        View root = activity.getWindow().getDecorView().getRootView();
        assertNotNull(activity.findViewById(R.id.main_content));
        // The root must have been laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
