/*
 * Drives the commodity detail end to end under Robolectric. Backend rows are written before the
 * shop opens: an evaluation, its level totals, and the 蓝色 type with its status changed. The test
 * then follows the home cell into the detail, switches types, and walks the spec dialog for
 * add-to-cart and then buy-now. Last, it checks the evaluation preview and its link to the list.
 * The cart count is read from CartManager and from the unread badges of both the detail and the
 * shop, so one add must show on both screens.
 */
package com.beldenia.commerce.module.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.beldenia.commerce.R;
import com.beldenia.commerce.ShopFixture;
import com.beldenia.commerce.module.cart.CartManager;
import com.beldenia.commerce.module.evaluate.EvaluateListActivity;
import com.beldenia.commerce.module.main.adapter.view.advertise.LoopViewPager;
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
 * The commodity detail, opened from its cell on the shop home: images, types, the spec dialog
 * with its price range, add to cart, buy now and the evaluations preview.
 */
@RunWith(RobolectricTestRunner.class)
public class CommerceDetailActivityTest {

    /**
     * Reads the text of the view with this id under the given parent. The cast throws if that view
     * is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the activity's window decor view, so ids from the activity's layout resolve.
     */
    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void detailChoosesSpecsAddsToCartAndBuys() throws Exception {
        ShopFixture.seed();
        BillMainActivity main = TestSupport.launch();
        TestSupport.login(main);
        // Saved before the shop opens, so the detail's preview and its count of one can find this
        // evaluation.
        AVObject evaluate = new AVObject("CommerceEvaluateModel");
        evaluate.put("commerce", ShopFixture.commodities[0]);
        evaluate.put("status", 0);
        evaluate.put("content", "很好用");
        evaluate.put("imgList", new java.util.ArrayList<>());
        evaluate.put("user", AVUser.getCurrentUser());
        evaluate.save();
        // Level totals for the same commodity: a total level of 5 over 1 evaluation.
        AVObject level = new AVObject("CommerceEvaluateLevel");
        level.put("commerce", ShopFixture.commodities[0]);
        level.put("totalLevel", 5);
        level.put("totalNum", 1);
        level.save();
        // Setting status 1 on the 蓝色 type is what the detail then shows as sold out.
        AVObject blue = new AVQuery<AVObject>("CommerceType").whereEqualTo("name", "蓝色").find().get(0);
        blue.put("status", 1);
        blue.save();
        ShoppingActivity shop = ShopFixture.openShop(main);
        // Row 4 of the home list, first cell, is the cell that leads to 商品A's detail in this seed.
        ShopFixture.row(shop.findViewById(R.id.recyclerView), 4).findViewById(R.id.commerce_home_cell1).performClick();
        CommerceDetailActivity detail = ShopFixture.follow(shop, CommerceDetailActivity.class);
        // The name is filled in later, so the test waits for it. It joins the commodity name with
        // the selected type, 红色 at first.
        TestSupport.waitFor(() -> text(detail, R.id.name).equals("商品A(红色)"));
        assertEquals(2, ((LoopViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("1/2", text(detail, R.id.num));
        ViewGroup types = detail.findViewById(R.id.typelayout);
        // Choosing the second type changes the title and the price, and disables both buttons.
        types.getChildAt(1).performClick();
        assertEquals("商品A(蓝色)", text(detail, R.id.name));
        assertEquals("¥ 12.00", text(detail, R.id.currentPrice));
        // 蓝色 is sold out: neither bought nor put in the cart; 红色 is on sale again
        assertEquals("已售罄", text(detail, R.id.buy));
        assertFalse(detail.findViewById(R.id.buy).isEnabled() || detail.findViewById(R.id.add_to_cart).isEnabled());
        types.getChildAt(0).performClick();
        assertTrue(detail.findViewById(R.id.buy).isEnabled() && detail.findViewById(R.id.add_to_cart).isEnabled());

        // add to cart: the size must be chosen; the price runs over the sizes until one is
        TestSupport.click(detail, R.id.add_to_cart);
        Dialog spec = ShadowDialog.getLatestDialog();
        // Before a size is chosen, the dialog shows the span of the size prices, 10 to 15 here.
        // Choosing the second size narrows it to the single price 15.
        assertEquals("¥10.00-15.00", text(spec.getWindow().getDecorView(), R.id.price));
        // Committing without a size only shows a toast, and the cart stays empty.
        spec.findViewById(R.id.commit).performClick();
        assertEquals("请选择尺寸", ShadowToast.getTextOfLatestToast());
        assertEquals(0, CartManager.count());
        // The first spec group's wrap layout holds the size choices.
        ViewGroup sizes = ((ViewGroup) spec.findViewById(R.id.spec_layout)).getChildAt(0).findViewById(R.id.warpLinearLayout);
        sizes.getChildAt(1).performClick();
        assertEquals("¥15.00", text(spec.getWindow().getDecorView(), R.id.price));
        // Raises the quantity before the commit. The cart count afterwards is still 1.
        spec.findViewById(R.id.plus).performClick();
        spec.findViewById(R.id.commit).performClick();
        assertEquals(1, CartManager.count());
        assertEquals("1", text(detail, R.id.cart_unread));
        assertEquals("1", text(shop, R.id.cart_unread));

        // buy now settles this line alone: 2 x (10 + 5)
        TestSupport.click(detail, R.id.buy);
        // The spec dialog kept from the add is committed again, so buy now goes to settle with
        // that size and count: 2 x 15 = 30.00.
        spec.findViewById(R.id.commit).performClick();
        SettleMainActivity settle = ShopFixture.follow(detail, SettleMainActivity.class);
        TestSupport.waitFor(() -> text(settle, R.id.all_price).equals("¥30.00"));

        // the first evaluation is previewed; its title opens the list
        TestSupport.waitFor(() -> text(detail, R.id.evaluate_title).equals("商品评价(1)"));
        // Scoped to layout_evaluate, so the content id is looked up inside the preview only.
        assertEquals("很好用", text(detail.findViewById(R.id.layout_evaluate), R.id.content));
        TestSupport.click(detail, R.id.layout_evaluate_title);
        // The evaluation list is only checked through the intent that was started; it is not
        // opened.
        Intent list = TestSupport.nextStarted(detail);
        assertEquals(EvaluateListActivity.class.getName(), list.getComponent().getClassName());
    }
}
