/*
 * Walks the row buttons of the orders screen status by status. Four orders are seeded for one
 * address: two to pay, one to ship and one to receive. Each tab's list is checked as the buttons
 * change the stored status. The tabs and lists share one OrderPagerAdapter, whose
 * getRecyclerView(i) gives the page of tab i. The order of the steps matters: the order cancelled
 * first is later found on the all tab, bought again and deleted.
 */
package com.beldenia.commerce.module.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.beldenia.commerce.R;
import com.beldenia.commerce.ShopFixture;
import com.beldenia.commerce.module.evaluate.ChooseEvaluateCommerceActivity;
import com.beldenia.commerce.module.order.adapter.OrderPagerAdapter;
import com.beldenia.commerce.module.order.detail.OrderDetailActivity;
import com.beldenia.commerce.module.settle.SettleMainActivity;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.shop.ShoppingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The orders screen from the shop home's orders icon: its tabs filter by status, and the row
 * buttons cancel, pay again, remind, confirm receipt, delete and buy again; a row opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderMainActivityTest {

    /**
     * btn1 and btn2 carry different actions depending on the row's status, so callers name the
     * button by id.
     */
    private static TextView button(RecyclerView list, int row, int id) {
        return ShopFixture.row(list, row).findViewById(id);
    }

    /**
     * Confirms the latest alert, then idles the main looper so the work started by the click runs
     * before the next check.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads the status from the backend rather than from the seeded object.
     */
    private static String status(AVObject order) throws Exception {
        return ShopFixture.get("CommerceOrderedModel", order.getObjectId()).getString("status");
    }

    @Test
    public void orderButtonsFollowTheStatus() throws Exception {
        ShopFixture.seed();
        BillMainActivity main = TestSupport.launch();
        TestSupport.login(main);
        AVObject address = ShopFixture.address("王五", "浙江省");
        AVObject toPayLater = ShopFixture.order("待付款", address);
        AVObject toPay = ShopFixture.order("待付款", address);
        AVObject toShip = ShopFixture.order("待发货", address);
        AVObject toReceive = ShopFixture.order("待收货", address);
        ShoppingActivity shop = ShopFixture.openShop(main);
        TestSupport.click(shop, R.id.imgRight);
        OrderMainActivity orders = ShopFixture.follow(shop, OrderMainActivity.class);
        TabLayout tabs = orders.findViewById(R.id.tablayout);
        OrderPagerAdapter pages = (OrderPagerAdapter) ((ViewPager) orders.findViewById(R.id.viewpager)).getAdapter();
        // The screen opens on tab 1, the to-pay list, showing both to-pay orders.
        assertEquals(1, tabs.getSelectedTabPosition());
        RecyclerView list = pages.getRecyclerView(1);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // to pay: cancel the newest, pay the other again, open its detail
        assertEquals("取消订单", button(list, 0, R.id.btn1).getText().toString());
        // Row 0 is toPay, the order created later. Cancelling stores 已取消 and drops it from this
        // list.
        button(list, 0, R.id.btn1).performClick();
        yes();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("已取消", status(toPay));
        // Paying again starts the settle screen for a result, with request code 30000.
        button(list, 0, R.id.btn2).performClick();
        assertEquals(30000, shadowOf(orders).getNextStartedActivityForResult().requestCode);
        assertEquals(SettleMainActivity.class.getName(), TestSupport.nextStarted(orders).getComponent().getClassName());
        ShopFixture.row(list, 0).performClick();
        OrderDetailActivity detail = ShopFixture.follow(orders, OrderDetailActivity.class);
        assertEquals(true, ((RecyclerView) detail.findViewById(R.id.commerce_order_detail_list)).getAdapter().getItemCount() > 2);

        // to ship: remind the seller
        tabs.getTabAt(2).select();
        RecyclerView shipping = pages.getRecyclerView(2);
        TestSupport.waitFor(() -> shipping.getAdapter().getItemCount() == 1);
        button(shipping, 0, R.id.btn2).performClick();
        Dialog remind = ShadowDialog.getLatestDialog();
        ((EditText) remind.findViewById(R.id.edit)).setText("快点发货");
        // The text typed in the remind dialog is stored in the order's remind field and
        // acknowledged with a toast.
        remind.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> "已经帮您提醒卖家发货".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("快点发货", ShopFixture.get("CommerceOrderedModel", toShip.getObjectId()).getString("remind"));

        // to receive: confirm, then the prompt leads to the evaluation
        tabs.getTabAt(3).select();
        RecyclerView receiving = pages.getRecyclerView(3);
        TestSupport.waitFor(() -> receiving.getAdapter().getItemCount() == 1);
        button(receiving, 0, R.id.btn2).performClick();
        // The first confirm moves the order to 待评价 and empties the list. A second prompt follows,
        // and confirming it starts the evaluation chooser.
        yes();
        TestSupport.waitFor(() -> receiving.getAdapter().getItemCount() == 0);
        assertEquals("待评价", status(toReceive));
        yes();
        assertEquals(ChooseEvaluateCommerceActivity.class.getName(),
                TestSupport.nextStarted(orders).getComponent().getClassName());

        // all: the cancelled order can be bought again or deleted
        tabs.getTabAt(0).select();
        RecyclerView all = pages.getRecyclerView(0);
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() == 4);
        int row = 0;
        // The order of the all tab is not fixed here, so the test searches for the row showing
        // 交易关闭, the cancelled order.
        while (!"交易关闭".equals(((TextView) ShopFixture.row(all, row).findViewById(R.id.text_status)).getText().toString())) {
            row++;
        }
        // On a closed order btn2 buys again, which starts settle, and btn1 deletes the order.
        button(all, row, R.id.btn2).performClick();
        assertEquals(SettleMainActivity.class.getName(), TestSupport.nextStarted(orders).getComponent().getClassName());
        assertEquals("删除订单", button(all, row, R.id.btn1).getText().toString());
        button(all, row, R.id.btn1).performClick();
        yes();
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() == 3);
        // Deleting sets delete to 1 on toPay and drops it from the all list (4 to 3). The other
        // to-pay order keeps 待付款.
        assertEquals(1, ShopFixture.get("CommerceOrderedModel", toPay.getObjectId()).getInt("delete"));
        assertEquals("待付款", status(toPayLater));
    }
}
