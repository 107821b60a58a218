/*
 * Drives the shop home through ShopFixture, which seeds three commodities and two classes and
 * opens the shop from the launcher. The first test checks the list rows with their header and
 * product cells, the orders badge, a pull-to-refresh that puts new commodities first, and the
 * orders icon opening the to-pay tab. The second seeds twelve commodities and checks that the list
 * loads a page of ten, then the last two when its end comes into view, and then stops loading.
 */
package com.beldenia.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.beldenia.commerce.module.order.OrderMainActivity;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.shop.ShoppingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shop home: reached from the launcher's discovery tab, it lists the backend's commodities
 * under the top banner, the classes and the recommendations, pages them, refreshes on a pull and
 * badges the unread orders.
 */
@RunWith(RobolectricTestRunner.class)
public class CommerceMainViewTest {

    /**
     * Returns the name shown in one of a row's two product cells, or null when that cell is
     * hidden, as it is for the empty half of an odd last row.
     */
    private static String cell(RecyclerView list, int row, int cell) {
        View view = ShopFixture.row(list, row).findViewById(cell);
        return view.getVisibility() == View.VISIBLE
                ? ((TextView) view.findViewById(R.id.commerce_home_cell_name)).getText().toString() : null;
    }

    @Test
    public void homeListsCommoditiesClassesAndOrderBadge() throws Exception {
        ShopFixture.seed();
        BillMainActivity main = TestSupport.launch();
        TestSupport.login(main);
        AVObject address = new AVObject("CommerceDeliveryAddressModel");
        address.put("province", "浙江省");
        address.save();
        AVObject order = new AVObject("CommerceOrderedModel");
        order.put("orderInfo", "[]");
        order.put("status", "待付款");
        order.put("delete", 0);
        order.put("user", AVUser.getCurrentUser());
        order.put("delivery", address);
        order.save();

        ShoppingActivity shop = ShopFixture.openShop(main);
        RecyclerView list = shop.findViewById(R.id.recyclerView);
        // banner, classes, recommendations, then the three commodities two a row, newest first
        assertEquals(5, list.getAdapter().getItemCount());
        RecyclerView classes = ShopFixture.row(list, 1).findViewById(R.id.commerce_home_list);
        assertEquals(2, classes.getAdapter().getItemCount());
        // Newest first: 商品C was saved last, so row 3 holds C and B and row 4 holds A alone, its
        // second cell hidden.
        assertEquals("商品C", cell(list, 3, R.id.commerce_home_cell1));
        assertEquals("商品A", cell(list, 4, R.id.commerce_home_cell1));
        assertEquals(null, cell(list, 4, R.id.commerce_home_cell2));
        TextView ordersBadge = shop.findViewById(R.id.msg_unread);
        assertEquals("1", ordersBadge.getText().toString());
        // No cart lines were stored, so the cart badge stays hidden.
        assertEquals(View.GONE, shop.findViewById(R.id.cart_unread).getVisibility());

        // a pull to refresh shows the commodities added meanwhile first, in a new row
        for (String name : new String[]{"商品D", "商品E"}) {
            AVObject c = new AVObject("CommerceModel");
            c.put("name", name);
            c.put("originalPrice", 5);
            c.put("currentPrice", 5);
            c.put("preImg", ShopFixture.commodities[0].getAVFile("preImg"));
            c.put("pkgName", RuntimeEnvironment.getApplication().getPackageName());
            // Two milliseconds between saves give each commodity a distinct creation time, which
            // fixes the newest-first order.
            Thread.sleep(2);
            c.save();
        }
        // Walks up from the list to the home view so that its onRefresh can be called as a pull
        // would call it.
        android.view.ViewParent home = list.getParent();
        while (!(home instanceof CommerceMainView)) {
            home = home.getParent();
        }
        ((CommerceMainView) home).onRefresh();
        // Five commodities in rows of two make three rows, plus the three header rows: 6.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 6);
        // 商品E was saved after 商品D, so it takes the first cell of the first product row.
        assertEquals("商品E", cell(list, 3, R.id.commerce_home_cell1));
        assertEquals("商品D", cell(list, 3, R.id.commerce_home_cell2));

        // the orders icon opens the tab of the earliest unread status (to pay: tab 1)
        TestSupport.click(shop, R.id.imgRight);
        Intent orders = TestSupport.nextStarted(shop);
        assertEquals(OrderMainActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(1, orders.getIntExtra("position", -1));
        // Opening the orders screen clears the badge.
        assertEquals(View.GONE, ordersBadge.getVisibility());
    }

    @Test
    public void homePagesTenAtATimeUntilAShortPage() throws Exception {
        ShopFixture.seed();
        // Nine more commodities on top of the three seeded make twelve, more than one page of ten.
        for (int i = 0; i < 9; i++) {
            AVObject c = new AVObject("CommerceModel");
            c.put("name", "更多" + i);
            c.put("originalPrice", 5);
            c.put("currentPrice", 5);
            c.put("preImg", ShopFixture.commodities[0].getAVFile("preImg"));
            c.put("pkgName", RuntimeEnvironment.getApplication().getPackageName());
            Thread.sleep(2);
            c.save();
        }
        ShoppingActivity shop = ShopFixture.openShop(TestSupport.launch());
        RecyclerView list = shop.findViewById(R.id.recyclerView);
        // 3 header rows, then 12 commodities: a page of 10 (5 rows), then 2 more when the end shows
        ShopFixture.row(list, 0);
        // Order is 更多8 to 更多0, then C, B, A; the first page of ten fills five rows, and the second
        // page, B and A, adds row 8: 3 headers plus 6 rows is 9.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertEquals("商品B", cell(list, 8, R.id.commerce_home_cell1));
        assertEquals("商品A", cell(list, 8, R.id.commerce_home_cell2));
        // A second layout shows the end again, but the last page held 2 of 10, so no further load
        // starts and the count stays 9 with the loading view not visible.
        ShopFixture.row(list, 0);
        TestSupport.settle();
        assertEquals(9, list.getAdapter().getItemCount());
        assertNotEquals(View.VISIBLE, shop.findViewById(R.id.loading).getVisibility());
    }
}
