/*
 * Shows the tracking steps of one parcel. start serializes the ExpressModel into the intent.
 * onCreate reads it back, writes the company name and the tracking number into the header, and
 * gives itemList to ExpressAdapter. The back view finishes the screen.
 */
package com.beldenia.commerce.module.order.express;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.beldenia.commerce.module.order.express.adapter.ExpressAdapter;
import com.beldenia.commerce.network.express.ExpressModel;

/**
 * The express steps of one parcel, newest first, under its company and tracking number. The
 * parcel comes as the "express" extra.
 */
public class ExpressMainActivity extends CommerceSwipeBackActivity implements View.OnClickListener {

    public static void start(Context context, ExpressModel model) {
        Intent intent = new Intent(context, ExpressMainActivity.class);
        intent.putExtra("express", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commerce_express_activity);
        // This screen needs the "express" extra that start puts in. The header lines below read
        // fields of the model directly, with no null check.
        ExpressModel model = (ExpressModel) getIntent().getSerializableExtra("express");
        ((TextView) findViewById(R.id.commerce_express_company)).setText(model.comNameCn);
        ((TextView) findViewById(R.id.commerce_express_number)).setText("运单号：" + model.expressId);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.commerce_express_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // itemList is passed as is. LogisticsService.queryExpress sets it only when the backend
        // row has an "itemList" column.
        recyclerView.setAdapter(new ExpressAdapter(model.itemList));
        findViewById(R.id.commerce_express_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
