/*
 * Robolectric tests for the book pages. BookActivity loads its url extra into a web view, and that
 * view's WebViewClient decides for each link whether to open ReadDetailActivity,
 * BookDetailActivity or BookLoginActivity, or to let the web view load the page itself.
 * ReadDetailActivity loads read_detail_url and exposes a JavaScript bridge whose calls set the
 * title bar and the chapter used in the share text. Its client turns the site's login page into a
 * login prompt, and that prompt ends by handing a sign-in link to BookActivity.
 */
package com.quavatra.bill.module.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;


/** The reading pages: BookActivity routes the links of the site, ReadDetailActivity shows a book. */
@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {
    /**
     * Base of every page address in these tests; the routing checks differ only in the path and
     * query appended to it.
     */
    private static final String SITE = "http://read.doukouxiaoshuo.com";

    @Test
    public void bookLinksGoToTheirPages() {
        BookActivity book = TestSupport.start(BookActivity.class, new Intent().putExtra("url", SITE + "/home"));
        WebView web = (WebView) book.findViewById(R.id.x5StarsDetailwebView);
        assertEquals(SITE + "/home", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A true return means the client handled the link, so the web view does not load it; a
        // plain book path starts the reading page with the full address as its extra.
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "/book/42"));
        Intent read = TestSupport.nextStarted(book);
        assertEquals(ReadDetailActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(SITE + "/book/42", read.getStringExtra("read_detail_url"));

        // The ranking link returns false, so the web view loads it in place and nothing is
        // started, as the null check below confirms.
        assertFalse(client.shouldOverrideUrlLoading(web, SITE + "/ranking?type=1"));
        assertNull(shadowOf(book).getNextStartedActivity());

        // The same book path with an exposure query goes to the detail page instead, through
        // startActivityForResult, so it lands in the for-result queue rather than the plain one.
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "/book/42?exposure=1"));
        Intent detail = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(SITE + "/book/42?exposure=1", detail.getStringExtra("book_detail_url"));

        // A login address on another host is also claimed by the client and opens the login page.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://sj.qq.com/login"));
        Intent login = TestSupport.nextStarted(book);
        assertEquals(BookLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void readDetailBridgeTitlesShareAndLogin() throws Exception {
        TestSupport.launch();
        ReadDetailActivity read = TestSupport.start(ReadDetailActivity.class,
                new Intent().putExtra("read_detail_url", SITE + "/book/42"));
        WebView web = (WebView) read.findViewById(R.id.x5WebView);
        assertEquals(SITE + "/book/42", shadowOf(web).getLastLoadedUrl());
        // The bridge is registered under the name anquanqi, which is the object the page's script
        // calls.
        ReadDetailActivity.JsBridge bridge = (ReadDetailActivity.JsBridge) shadowOf(web).getJavascriptInterface("anquanqi");
        TextView title = (TextView) read.findViewById(R.id.tvTitle);
        // An empty title falls back to the default heading asserted below.
        bridge.getTitle("");
        // The bridge posts its view changes to the main looper, so the looper is idled before the
        // title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("图书详情", title.getText().toString());
        bridge.getTitle("三体");
        bridge.getChapterTitle("第一章");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("三体", title.getText().toString());
        TestSupport.click(read, R.id.imgMenu);
        // The menu starts a chooser; the shared text is in the wrapped intent and is built as
        // chapter title, a space, then the page address.
        Intent send = TestSupport.nextStarted(read).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("第一章 " + SITE + "/book/42", send.getStringExtra(Intent.EXTRA_TEXT));

        // The site's login page: the app's login prompt; a login hands over to BookActivity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://nsrl.gungunbook.com/index.php/Index/Login"));
        // Moves the main looper's clock on by 500 ms so the delayed login prompt is showing before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowDialog.getLatestDialog().findViewById(R.id.login).performClick();
        TestSupport.waitFor(read::isFinishing);
        Intent next = shadowOf(read).getNextStartedActivity();
        // Other activities may be started along the way, so intents are taken in order until the
        // one for BookActivity; if none is found, next stays null and the test fails on it.
        while (next != null && !BookActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(read).getNextStartedActivity();
        }
        // The site's sign-in link for the QQ user, with the stored login answer.
        String url = next.getStringExtra("url");
        // The built address is passed as the assertion message, so a failure shows the link that
        // was produced.
        assertTrue(url, url.startsWith("http://user.gungunbook.com/index.php/Channel2/NsrlConnect?appKey="));
        assertTrue(url, url.contains("&sign=") && url.contains("&userinfo="));
    }
}
