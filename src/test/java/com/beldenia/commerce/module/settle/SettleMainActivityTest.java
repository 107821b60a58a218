package com.beldenia.commerce.module.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.beldenia.commerce.R;
import com.beldenia.commerce.ShopFixture;
import com.beldenia.commerce.helper.OrderInfoCodec;
import com.beldenia.commerce.module.cart.CartManager;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.order.OrderMainActivity;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Settling the cart: the default address with its region's freight, the payment method, the order
 * made in the backend ("待付款", the lines, the address), the cart emptied; the pay page's host
 * does not answer, so the order stays to pay and the orders open on that tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SettleMainActivityTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void settleMakesAnOrderThatStaysToPay() throws Exception {
        ShopFixture.seed();
        BillMainActivity main = TestSupport.launch();
        TestSupport.login(main);
        AVObject address = ShopFixture.address("王五", "新疆");
        AVObject config = new AVObject("CommerceUserConfig");
        config.put("user", AVUser.getCurrentUser());
        config.put("delivery", address);
        config.save();

        SettleMainActivity settle = ShopFixture.openSettle(ShopFixture.openShop(main));
        RecyclerView rows = settle.findViewById(R.id.recyclerView);
        // the default address; the west pays freight 20 on any total: 50 + 20
        TestSupport.waitFor(() -> text(settle.getWindow().getDecorView(), R.id.all_price).equals("¥70.00"));
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("王五", text(ShopFixture.row(rows, 0), R.id.name));
        assertEquals("运费：¥20.00", text(ShopFixture.row(rows, 4), R.id.yunfei));
        assertEquals("共计：¥50.00", text(ShopFixture.row(rows, 4), R.id.totalPrice));
        ShopFixture.row(rows, 1).findViewById(R.id.layoutwechat).performClick();

        TestSupport.click(settle, R.id.buy);
        TestSupport.waitFor(() -> CartManager.count() == 0);
        List<AVObject> orders = new AVQuery<AVObject>("CommerceOrderedModel").find();
        assertEquals(1, orders.size());
        AVObject order = orders.get(0);
        assertEquals("待付款", order.getString("status"));
        assertEquals("微信", order.getString("payMethod"));
        assertEquals(15, order.getString("tradeNo").length());
        assertEquals(address.getObjectId(), order.getAVObject("delivery").getObjectId());
        List<CommerceOrderedModel> lines = OrderInfoCodec.parseJsonArray(order.getString("orderInfo"),
                CommerceOrderedModel.class, "zip".equals(order.getString("encode")));
        assertEquals(2, lines.size());
        assertEquals(30f, lines.get(0).getPrice() * lines.get(0).count, 0f);
        assertEquals(0, DatabaseManager.queryAll(CommerceOrderedModel.class).size());

        // the pay page's host does not answer: the order stays to pay, the orders open on that tab
        WebView web = settle.findViewById(R.id.web);
        assertEquals(View.VISIBLE, web.getVisibility());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "");
        assertTrue(settle.isFinishing());
        Intent next = TestSupport.nextStarted(settle);
        assertEquals(OrderMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        assertEquals("待付款", ShopFixture.get("CommerceOrderedModel", order.getObjectId()).getString("status"));
    }
}
