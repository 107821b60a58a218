/*
 * Exercises the search screen against the seeded commodities, without logging in. The go button is
 * pressed three times: with an empty word, with a commodity's name, and with a word that matches
 * nothing. The result list and the empty note are read after each press. Results arrive later, so
 * each count is awaited.
 */
package com.beldenia.commerce.module.search;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.ShopFixture;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.shop.ShoppingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Search from the shop home's search box: an empty word is refused, a word of one name finds that
 * commodity only, a word that matches nothing shows the empty note.
 */
@RunWith(RobolectricTestRunner.class)
public class CommerceSearchActivityTest {
    @Test
    public void searchBoxFindsCommoditiesByName() throws Exception {
        ShopFixture.seed();
        ShoppingActivity shop = ShopFixture.openShop(TestSupport.launch());
        TestSupport.click(shop, R.id.search_layout);
        CommerceSearchActivity search = ShopFixture.follow(shop, CommerceSearchActivity.class);
        RecyclerView list = search.findViewById(R.id.commerce_search_list);
        EditText word = search.findViewById(R.id.commerce_search_edit);

        TestSupport.click(search, R.id.commerce_search_go);
        // An empty word only shows a toast.
        assertEquals("请输入要搜索的商品", ShadowToast.getTextOfLatestToast());

        word.setText("商品B");
        TestSupport.click(search, R.id.commerce_search_go);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A row holds two commodity cells side by side. With one hit the second cell is INVISIBLE,
        // so it keeps its space in the row.
        View row = ShopFixture.row(list, 0);
        assertEquals("商品B", ((TextView) row.findViewById(R.id.commerce_home_cell1)
                .findViewById(R.id.commerce_home_cell_name)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.commerce_home_cell2).getVisibility());

        word.setText("没有的");
        TestSupport.click(search, R.id.commerce_search_go);
        // The earlier hit is cleared: the count falls to 0 and the empty note becomes visible.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.commerce_search_empty).getVisibility());
    }
}
