/*
 * Robolectric tests for the One entry of the discovery tab. The entry opens OneActivity, which
 * loads a page from the app's assets and starts QRcodeActivity from its code image. That page's
 * menu starts a share chooser and writes the code picture into the app's share folder.
 */
package com.quavatra.bill.module.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavatra.base.util.DisplayInfo;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;


/** The "One" entry: the daily page from the assets, and the QR code page it opens. */
@RunWith(RobolectricTestRunner.class)
public class OneActivityTest {
    @Test
    public void oneShowsDailyPageAndOpensQrcode() throws Exception {
        BillMainActivity main = TestSupport.launch();
        TestSupport.click(main, R.id.tab_discovery);
        // The discovery tab is opened first so that the entry can be clicked.
        TestSupport.click(main, R.id.tvPost4);
        OneActivity one = TestSupport.start(OneActivity.class, TestSupport.nextStarted(main));
        WebView web = (WebView) one.findViewById(R.id.oneWebView);
        assertEquals("file:///android_asset/meiriqian/meiriqian.html", shadowOf(web).getLastLoadedUrl());

        TestSupport.click(one, R.id.imgOneQrcode);
        Intent qr = TestSupport.nextStarted(one);
        assertEquals(QRcodeActivity.class.getName(), qr.getComponent().getClassName());
    }

    @Test
    public void qrcodeMenuSharesTheCodePicture() throws Exception {
        TestSupport.launch();
        QRcodeActivity page = TestSupport.start(QRcodeActivity.class, new Intent());
        assertEquals("美日签", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        TestSupport.click(page, R.id.imgMenu);
        Intent share = TestSupport.nextStarted(page);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The test polls until the file has content instead of checking once, because it may still
        // be being written when the chooser intent is seen.
        File saved = new File(DisplayInfo.appDir + "share_img/share_img00000000.png");
        TestSupport.waitFor(() -> saved.length() > 0);
    }
}
