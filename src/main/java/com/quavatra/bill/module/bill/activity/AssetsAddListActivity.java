/*
 * Lists the institutions for one asset kind and hands the chosen one to the detail form. The name
 * arrays are turned into models that carry the type and a 1-based picIndex. The detail screen
 * relies on the last picIndex equalling the array length to treat that entry as typed-in. The
 * screen stays open under the form and closes when event 3001 reports a saved asset.
 */
package com.quavatra.bill.module.bill.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavatra.base.event.EventMessage;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.adapter.AssetsBankListAdapter;
import com.quavatra.bill.module.bill.model.AssetsModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import lib.widget.recycler.adapter.AssetsItemClickListener;

/**
 * 添加资产: the institutions of one asset kind (extra "assets_add_type": bank, credit, wallet or
 * prepay). Picking one opens AssetsAddDetailActivity with it as extra "assets"; the picIndex is
 * the 1-based place in the list, the last entry being "other".
 */
public class AssetsAddListActivity extends BaseSwipeBackActivity implements View.OnClickListener, AssetsItemClickListener<AssetsModel> {

    /**
     * Each array ends with its "other" entry, and its length is the threshold
     * AssetsAddDetailActivity checks: 11, 13, 3 and 4.
     */
    private static final String[] BANKS = {"中国人民银行", "建设银行", "农业银行", "工商银行", "招商银行", "交通银行",
            "中信银行", "浦发银行", "光大银行", "广发银行", "其他银行"};
    private static final String[] CREDITS = {"蚂蚁花呗", "京东白条", "中国人民银行", "建设银行", "农业银行", "工商银行",
            "招商银行", "交通银行", "中信银行", "浦发银行", "光大银行", "广发银行", "其他信用卡"};
    private static final String[] WALLETS = {"支付宝", "微信", "其他电子钱包"};
    private static final String[] PREPAYS = {"购物卡", "交通卡", "校园卡", "其他储值卡"};

    private Context context;
    private TextView backText, titleText;
    private RecyclerView recyclerView;
    private String assetsAddType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registered for the whole life of the screen and unregistered in onDestroy, so a save on
        // the detail form can close it while it is in the back stack.
        EventBus.getDefault().register(this);
        setContentView(R.layout.bill_activity_assets_add_list);
        assetsAddType = getIntent().getStringExtra("assets_add_type");
        backText = (TextView) findViewById(R.id.assetsListBack);
        titleText = (TextView) findViewById(R.id.assetsListTitle);
        recyclerView = (RecyclerView) findViewById(R.id.assetsListRecycler);
        backText.setOnClickListener(this);

        String[] names;
        int type;
        if ("credit".equals(assetsAddType)) {
            names = CREDITS;
            type = 2;
            titleText.setText("选择信用卡");
        } else if ("wallet".equals(assetsAddType)) {
            names = WALLETS;
            type = 3;
            titleText.setText("选择电子钱包");
        } else if ("prepay".equals(assetsAddType)) {
            names = PREPAYS;
            type = 7;
            titleText.setText("选择储值卡");
        } else {
            names = BANKS;
            type = 1;
            titleText.setText("选择银行");
        }
        List<AssetsModel> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            AssetsModel model = new AssetsModel();
            model.name = names[i];
            model.type = type;
            // The index is 1-based, so with BANKS the last entry 其他银行 gets picIndex 11.
            model.picIndex = i + 1;
            list.add(model);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new AssetsBankListAdapter(context, list, this));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A saved asset (3001) closes this list too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        if (message.what == 3001) {
            finish();
        }
    }

    @Override
    public void onItemClick(View view, int position, AssetsModel model) {
        Intent intent = new Intent(context, AssetsAddDetailActivity.class);
        // The kind and the chosen model go to the form; the position is not passed because the
        // model already carries its picIndex.
        intent.putExtra("assets_add_type", assetsAddType);
        intent.putExtra("assets", model);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == backText) {
            finish();
        }
    }
}
