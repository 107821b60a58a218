package com.beldenia.commerce.module.cart;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.ShopFixture;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.settle.SettleMainActivity;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.shop.ShoppingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cart, opened from the shop home: its lines come from the database, +/- and the selection
 * change the total of the selected lines, edit mode deletes the selected after a confirm, and
 * settle takes the selected lines to the settle screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CartMainActivityTest {

    @Test
    public void cartChangesCountsDeletesAndSettlesTheSelected() throws Exception {
        ShopFixture.seed();
        BillMainActivity main = TestSupport.launch();
        TestSupport.login(main);
        ShoppingActivity shop = ShopFixture.openShop(main);
        // two lines in the cart table: 商品A 红色 size M (10 + 5) x 2, 商品B (20) x 1
        ArrayList<CommerceOrderedModel> lines = ShopFixture.lines();
        DatabaseManager.insertAll(lines, new HashMap<>());

        TestSupport.click(shop, R.id.cartImg);
        CartMainActivity cart = ShopFixture.follow(shop, CartMainActivity.class);
        RecyclerView list = cart.findViewById(R.id.recyclerView);
        TextView total = cart.findViewById(R.id.all_price);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("¥50.00", total.getText().toString());
        View first = ShopFixture.row(list, 0);
        View second = ShopFixture.row(list, 1);
        second.findViewById(R.id.plus).performClick();
        assertEquals("¥70.00", total.getText().toString());
        first.findViewById(R.id.minus).performClick();
        assertEquals("¥55.00", total.getText().toString());
        assertEquals(false, first.findViewById(R.id.minus).isEnabled());
        second.findViewById(R.id.select_img).performClick();
        assertEquals("¥15.00", total.getText().toString());
        TestSupport.click(cart, R.id.select_img);
        assertEquals("¥55.00", total.getText().toString());

        // edit mode: delete 商品A after the confirm
        TestSupport.click(cart, R.id.tvEdit);
        assertEquals("删除", ((TextView) cart.findViewById(R.id.buy)).getText().toString());
        second.findViewById(R.id.select_img).performClick();
        TestSupport.click(cart, R.id.buy);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, CartManager.count());
        CartManager.load();
        assertEquals(1, CartManager.count());

        // back from edit mode, settle the rest: 商品B x 2
        TestSupport.click(cart, R.id.tvEdit);
        TestSupport.click(cart, R.id.select_img);
        TestSupport.click(cart, R.id.buy);
        SettleMainActivity settle = ShopFixture.follow(cart, SettleMainActivity.class);
        TestSupport.waitFor(() -> ((TextView) settle.findViewById(R.id.all_price)).getText().toString().equals("¥40.00"));
    }
}
