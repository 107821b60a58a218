/*
 * Checks the logistics button on the to-receive tab for two sent orders: one whose tracking number
 * has an ExpressModel row in the backend, and one without. sent puts the tracking fields on a
 * fresh order, and step builds the map form of one express step. The known parcel's row opens
 * ExpressMainActivity with the company, the number and the steps. The unknown number instead
 * brings up an alert that shows the number.
 */
package com.beldenia.commerce.module.order.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.beldenia.commerce.R;
import com.beldenia.commerce.ShopFixture;
import com.beldenia.commerce.module.order.OrderMainActivity;
import com.beldenia.commerce.module.order.adapter.OrderPagerAdapter;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.shop.ShoppingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Logistics of a sent order, from its row on the orders screen: the express steps kept in the
 * backend under the order's tracking number; an unknown number offers it for copying instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressMainActivityTest {

    /**
     * expressId, expressCompany and expressName are each stored as a one-element JSON array string
     * of objects with a name. For example, number SF1 gives one object whose name is SF1.
     */
    private static AVObject sent(AVObject address, String number) throws Exception {
        AVObject order = ShopFixture.order("待收货", address);
        order.put("expressId", "[{\"name\":\"" + number + "\"}]");
        order.put("expressCompany", "[{\"name\":\"顺丰\"}]");
        order.put("expressName", "[{\"name\":\"顺丰 " + number + "\"}]");
        order.save();
        return order;
    }

    /**
     * Each step carries a time, a remark and the zone 杭州. The step list shows the remark in its
     * content view.
     */
    private static Map<String, Object> step(String time, String remark) {
        Map<String, Object> step = new HashMap<>();
        step.put("dateTime", time);
        step.put("remark", remark);
        step.put("zone", "杭州");
        return step;
    }

    @Test
    public void logisticsShowTheStepsOfTheOrdersParcel() throws Exception {
        ShopFixture.seed();
        BillMainActivity main = TestSupport.launch();
        TestSupport.login(main);
        AVObject address = ShopFixture.address("王五", "浙江省");
        // SF404 is created first and SF1 second, and the test expects SF1 on row 0 and SF404 on
        // row 1.
        sent(address, "SF404");
        sent(address, "SF1");
        AVObject express = new AVObject("ExpressModel");
        express.put("expressId", "SF1");
        express.put("comNameCn", "顺丰速运");
        // Steps are stored newest first, and the first row shows 已签收.
        express.put("itemList", Arrays.asList(step("2026-12-02 10:00:00", "已签收"), step("2026-12-01 09:00:00", "已揽收")));
        express.save();

        ShoppingActivity shop = ShopFixture.openShop(main);
        TestSupport.click(shop, R.id.imgRight);
        OrderMainActivity orders = ShopFixture.follow(shop, OrderMainActivity.class);
        RecyclerView list = ((OrderPagerAdapter) ((ViewPager) orders.findViewById(R.id.viewpager)).getAdapter()).getRecyclerView(3);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        TextView logistics = ShopFixture.row(list, 0).findViewById(R.id.btn1);
        assertEquals("查看物流", logistics.getText().toString());
        logistics.performClick();
        // The express screen is not started at once, so the test waits until a start is recorded.
        TestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(orders).peekNextStartedActivity() != null);
        ExpressMainActivity steps = ShopFixture.follow(orders, ExpressMainActivity.class);
        assertEquals("顺丰速运", ((TextView) steps.findViewById(R.id.commerce_express_company)).getText().toString());
        assertEquals("运单号：SF1", ((TextView) steps.findViewById(R.id.commerce_express_number)).getText().toString());
        RecyclerView stepList = steps.findViewById(R.id.commerce_express_list);
        assertEquals(2, stepList.getAdapter().getItemCount());
        assertEquals("已签收", ((TextView) ShopFixture.row(stepList, 0).findViewById(R.id.content)).getText().toString());

        // a number the backend does not know: the number is offered for copying
        ShopFixture.row(list, 1).findViewById(R.id.btn1).performClick();
        // The number without an ExpressModel row leads to an alert rather than a new screen. Its
        // message contains the tracking number.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("物流单号：SF404"));
    }
}
