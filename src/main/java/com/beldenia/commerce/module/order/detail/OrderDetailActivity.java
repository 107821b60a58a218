/*
 * Shows one order as a vertical list. start puts the order into the intent as a Serializable
 * extra. onCreate reads it back and hands it to OrderDetailAdapter, which draws the rows. The back
 * view finishes the screen.
 */
package com.beldenia.commerce.module.order.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beldenia.commerce.R;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.beldenia.commerce.module.order.model.OrderedModel;

/**
 * One order in full (status and order number, address, items, payment, time), opened from a row
 * of the orders screen. The order comes as the "order" extra.
 */
public class OrderDetailActivity extends CommerceSwipeBackActivity implements View.OnClickListener {

    public static void start(Activity from, OrderedModel order) {
        Intent intent = new Intent(from, OrderDetailActivity.class);
        intent.putExtra("order", order);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commerce_order_detail_activity);
        // Launches must go through start so the "order" extra is present. The cast assumes an
        // OrderedModel under that key.
        OrderedModel order = (OrderedModel) getIntent().getSerializableExtra("order");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.commerce_order_detail_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new OrderDetailAdapter(order));
        findViewById(R.id.commerce_order_detail_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back view is given this listener, so any click just closes the screen.
        finish();
    }
}
