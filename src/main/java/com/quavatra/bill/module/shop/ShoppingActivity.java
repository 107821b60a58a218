package com.quavatra.bill.module.shop;

import android.os.Bundle;

import com.beldenia.commerce.CommerceApp;
import com.beldenia.commerce.CommerceMainView;
import com.beldenia.commerce.module.cart.CartManager;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;

/**
 * The shop, opened from the shop entry of the discovery page: shows the shop home
 * (CommerceMainView). Opening it gives the shop its context and loads the cart from the database;
 * each resume tells the shop home (its resume listener), which loads on the first one and
 * refreshes the cart badge on the others.
 */
public class ShoppingActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommerceApp.setContext(getApplicationContext());
        CartManager.load();
        setContentView(new CommerceMainView(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommerceApp.ResumeListener listener = CommerceApp.getResumeListener();
        if (listener != null) {
            listener.onResume();
        }
    }
}
