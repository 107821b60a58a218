/*
 * Drives the settle screen end to end under Robolectric. Each test seeds the shop, starts the
 * local server, launches and logs in, then opens settle from the shop and waits for the total.
 * PostingWebView captures the pay post in static fields. followPayPage replays that post over real
 * HTTP and feeds the returned link back into the screen's WebView client. unpaidOrderNumber waits
 * for the screen to finish with the failure toast, follows to the order list and reads the newest
 * to-pay order's number. Every post overwrites the captured url and body, so a test must post
 * before it replays.
 */
package com.beldenia.commerce.module.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.beldenia.commerce.R;
import com.beldenia.commerce.ShopFixture;
import com.beldenia.commerce.helper.OrderInfoCodec;
import com.beldenia.commerce.module.cart.CartManager;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.order.OrderMainActivity;
import com.beldenia.commerce.module.order.adapter.OrderPagerAdapter;
import com.beldenia.commerce.module.order.detail.OrderDetailActivity;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settling the cart: the default address with its region's freight, the payment method, the order
 * made in the backend ("待付款", the lines, the address), the cart emptied; the pay host's page
 * hands the trade to WeChat or Alipay, neither pays, so the order stays to pay, numbered by the
 * backend, and the orders open on that tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettleMainActivityTest.PostingWebView.class)
public class SettleMainActivityTest {

    /** Robolectric's WebView loads nothing: this one keeps what the settle screen posts. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Kept static so the test can read them without a handle on the shadow instance. Each
         * postUrl replaces both, and they hold the previous test's values until the next post.
         */
        static String url;
        static byte[] body;

        /**
         * Replaces the real postUrl, so the WebView loads nothing and the pay page arrives only
         * when followPayPage requests it.
         */
        @Implementation
        protected void postUrl(String url, byte[] body) {
            PostingWebView.url = url;
            PostingWebView.body = body;
        }
    }

    /**
     * Throws ClassCastException if the id is not a TextView under the parent, and
     * NullPointerException if the id is absent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** What the WebView does: posts to the pay host, then goes to the link of the page it gets. */
    private static void followPayPage(SettleMainActivity settle) throws Exception {
        // Needs an earlier postUrl, since a null url makes new URL throw. The body is written
        // unchanged, so the pay host receives the same bytes the screen posted.
        HttpURLConnection post = (HttpURLConnection) new URL(PostingWebView.url).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(PostingWebView.body);
        // Reads the page as UTF-8 and takes its first href; assertTrue fails the test if the page
        // has none.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"")
                .matcher(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(link.find());
        WebView web = settle.findViewById(R.id.web);
        // Hands the link to the screen's own WebViewClient, which decides whether to start a pay
        // app or show a toast.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
    }

    /** The settle screen gave up as unpaid: the orders on the to-pay tab, the newest one's number. */
    private static String unpaidOrderNumber(SettleMainActivity settle, int orders) throws Exception {
        // The screen closes itself after the failed payment. Waiting for both the finish and the
        // toast means the order-list intent has been started before follow reads it.
        TestSupport.waitFor(() -> settle.isFinishing() && ShadowToast.showedToast("支付失败！"));
        OrderMainActivity list = ShopFixture.follow(settle, OrderMainActivity.class);
        // Page 1 of the pager is the to-pay tab.
        OrderPagerAdapter pages = (OrderPagerAdapter) ((android.support.v4.view.ViewPager) list.findViewById(R.id.viewpager)).getAdapter();
        RecyclerView toPay = pages.getRecyclerView(1);
        // orders is the count expected on that tab; the wait times out after 30 s if the count
        // never matches. Row 0 is then taken as the newest order.
        TestSupport.waitFor(() -> toPay.getAdapter().getItemCount() == orders);
        ShopFixture.row(toPay, 0).performClick();
        OrderDetailActivity detail = ShopFixture.follow(list, OrderDetailActivity.class);
        // Row 0 of the detail list carries the number text, for example "订单号：1000001".
        return text(ShopFixture.row(detail.findViewById(R.id.commerce_order_detail_list), 0), R.id.tradeNo);
    }

    @Test
    public void wechatOrderStaysToPay() throws Exception {
        ShopFixture.seed();
        TestSupport.server();
        BillMainActivity main = TestSupport.launch();
        TestSupport.login(main);
        // The returned address is kept so its objectId can be matched against the order's delivery
        // pointer.
        AVObject address = ShopFixture.defaultAddress("王五", "新疆");

        SettleMainActivity settle = ShopFixture.openSettle(ShopFixture.openShop(main));
        RecyclerView rows = settle.findViewById(R.id.recyclerView);
        // the default address; the west pays freight 20 on any total: 50 + 20
        TestSupport.waitFor(() -> text(settle.getWindow().getDecorView(), R.id.all_price).equals("¥70.00"));
        // Row 0 shows the address, row 1 the payment choices and row 4 the freight with a goods
        // total that excludes the freight.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("王五", text(ShopFixture.row(rows, 0), R.id.name));
        assertEquals("运费：¥20.00", text(ShopFixture.row(rows, 4), R.id.yunfei));
        assertEquals("共计：¥50.00", text(ShopFixture.row(rows, 4), R.id.totalPrice));
        // Switches payment to the weixin option, which is read back below as payMethod "微信".
        ShopFixture.row(rows, 1).findViewById(R.id.layoutwechat).performClick();

        TestSupport.click(settle, R.id.buy);
        // The cart count reaching 0 marks that the order was saved and the cart cleared, so the
        // backend query below finds it.
        TestSupport.waitFor(() -> CartManager.count() == 0);
        List<AVObject> orders = new AVQuery<AVObject>("CommerceOrderedModel").find();
        assertEquals(1, orders.size());
        AVObject order = orders.get(0);
        assertEquals("待付款", order.getString("status"));
        assertEquals("微信", order.getString("payMethod"));
        // Only the length of the app-made trade number is checked, not its content.
        assertEquals(15, order.getString("tradeNo").length());
        assertEquals(address.getObjectId(), order.getAVObject("delivery").getObjectId());
        // orderInfo may be zipped, and the encode field tells the codec which way to read it.
        List<CommerceOrderedModel> lines = OrderInfoCodec.parseJsonArray(order.getString("orderInfo"),
                CommerceOrderedModel.class, "zip".equals(order.getString("encode")));
        assertEquals(2, lines.size());
        // The first line's price times its count is 30 of the 50 goods total.
        assertEquals(30f, lines.get(0).getPrice() * lines.get(0).count, 0f);
        // The local cart table is emptied as well, not just the counter.
        assertEquals(0, DatabaseManager.queryAll(CommerceOrderedModel.class).size());

        // the pay page hands over to WeChat; back from it, the pay host says the trade is not paid
        followPayPage(settle);
        // The page's link started an activity instead of loading in the WebView.
        Intent wechat = TestSupport.nextStarted(settle);
        assertEquals("weixin", wechat.getData().getScheme());
        // The intent's data ends with this order's trade number, which ties the hand-over to this
        // order.
        assertTrue(wechat.getDataString().endsWith(order.getString("tradeNo")));
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming mimics coming back from the pay app. After that the screen learns
        // the trade is unpaid and gives up.
        app.callActivityOnPause(settle);
        app.callActivityOnResume(settle);
        // 1000001 is the backend's first order number, not the 15-character tradeNo. The prefix is
        // stripped before comparing.
        assertEquals("1000001", unpaidOrderNumber(settle, 1).replace("订单号：", ""));
        assertTrue(ShadowToast.showedToast("支付未完成"));
        // The status is read from the backend after the screen gives up, and it is still to-pay.
        assertEquals("待付款", ShopFixture.get("CommerceOrderedModel", order.getObjectId()).getString("status"));
    }

    @Test
    public void wechatMissingIsToldAndNotWaitedFor() throws Exception {
        ShopFixture.seed();
        TestSupport.server();
        BillMainActivity main = TestSupport.launch();
        TestSupport.login(main);
        ShopFixture.defaultAddress("王五", "新疆");
        SettleMainActivity settle = ShopFixture.openSettle(ShopFixture.openShop(main));
        TestSupport.waitFor(() -> text(settle.getWindow().getDecorView(), R.id.all_price).equals("¥70.00"));
        ShopFixture.row(settle.findViewById(R.id.recyclerView), 1).findViewById(R.id.layoutwechat).performClick();
        TestSupport.click(settle, R.id.buy);
        TestSupport.waitFor(() -> CartManager.count() == 0);
        // no app on the device takes the weixin:// link
        shadowOf(settle.getApplication()).checkActivities(true);
        followPayPage(settle);
        // The missing app shows up as this toast, with no wait for a return.
        assertTrue(ShadowToast.showedToast("未找到可处理支付的应用"));
    }

    @Test
    public void alipayOrderStaysToPayWithTheNextNumber() throws Exception {
        ShopFixture.seed();
        TestSupport.server();
        BillMainActivity main = TestSupport.launch();
        TestSupport.login(main);
        // A to-pay order is seeded first, so the one made here is the second.
        ShopFixture.order("待付款", ShopFixture.defaultAddress("王五", "浙江省"));

        // 支付宝 is the preselected payment
        SettleMainActivity settle = ShopFixture.openSettle(ShopFixture.openShop(main));
        // The total stays at the goods total of 50, so this region adds no freight here.
        TestSupport.waitFor(() -> text(settle.getWindow().getDecorView(), R.id.all_price).equals("¥50.00"));
        TestSupport.click(settle, R.id.buy);
        TestSupport.waitFor(() -> CartManager.count() == 0);
        followPayPage(settle);
        // The seeded order holds 1000001, so the backend numbers this one 1000002, and the to-pay
        // tab lists both.
        assertEquals("订单号：1000002", unpaidOrderNumber(settle, 2));
    }
}
