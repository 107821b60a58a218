/*
 * Lists the items of one order so the user can pick which to evaluate, then saves a new order
 * status once an evaluation succeeds. start passes the OrderedModel as the order extra. onCreate
 * wires the vertical RecyclerView before initData hands the order to ChooseCommerceAdapter. When a
 * launched child such as EvaluateMainActivity returns RESULT_OK, the status is saved remotely.
 */
package com.beldenia.commerce.module.evaluate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.beldenia.commerce.R;
import com.beldenia.commerce.constant.OrderStatus;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.beldenia.commerce.module.evaluate.adapter.ChooseCommerceAdapter;
import com.beldenia.commerce.module.order.OrderRemote;
import com.beldenia.commerce.module.order.model.OrderedModel;

public class ChooseEvaluateCommerceActivity extends CommerceSwipeBackActivity {

    private RecyclerView recyclerView;
    private OrderedModel order;

    private void initListener() {

    }

    private void initData() {
        order = (OrderedModel) getIntent().getSerializableExtra("order");
        ChooseCommerceAdapter adapter = new ChooseCommerceAdapter(order);
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    public static void start(Context context, OrderedModel model) {
        Intent intent = new Intent(context, ChooseEvaluateCommerceActivity.class);
        intent.putExtra("order", model);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity returning RESULT_OK triggers the update; requestCode is not checked.
        // A failed save is reported to the user.
        if (resultCode == RESULT_OK) {
            // Sets the status to entry 4 of OrderStatus.statuses for this order's objectId; a
            // successful save shows nothing.
            OrderRemote.updateStatus(order.objectId, OrderStatus.statuses[4], new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e != null) {
                        Toast.makeText(ChooseEvaluateCommerceActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_evaluate_commerce);
        // initView must run before initData, which sets the adapter on the RecyclerView found
        // here.
        initView();
        initData();
        initListener();
    }
}
