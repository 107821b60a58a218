/*
 * Shows a menu of eight asset kinds. Each kind's layout is tagged with the same address key that
 * AssetsActivity gives its built-in rows. A click passes that tag as "assets_add_type", either to
 * the detail form (cash, liabilities, claim, others) or to the list screen (bank, credit, wallet,
 * prepay). The screen listens on EventBus and closes itself when event 3001 arrives, the same code
 * that makes AssetsActivity reload.
 */
package com.quavatra.bill.module.bill.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述:资产管理 添加资产
 */
public class AssetsAddActivity extends BaseSwipeBackActivity {

    private Context context;

    private AssetsAddClickListener clickListener = new AssetsAddClickListener();

    private ImageView backImage;
    private LinearLayout cashLayout, bankLayout, creditLayout, walletLayout, prepayLayout, liabilitiesLayout, claimLayout, othersLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registration is paired with unregister in onDestroy, so a finished menu stops receiving
        // events.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_assets_add);
        initViews();
        initPlaceholder();
        // 绑定点击监听
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        switch (message.what) {
            // Only 3001 closes this menu; 3002 is ignored here, although it also makes
            // AssetsActivity reload.
            case 3001:
                this.finish();
                break;
        }
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);

        cashLayout = (LinearLayout) findViewById(R.id.layoutCash);
        // Tags must match the address strings used in AssetsActivity, because the click handler
        // routes on them the same way.
        cashLayout.setTag("cash");
        bankLayout = (LinearLayout) findViewById(R.id.layoutBank);
        bankLayout.setTag("bank");
        creditLayout = (LinearLayout) findViewById(R.id.layoutCredit);
        creditLayout.setTag("credit");
        walletLayout = (LinearLayout) findViewById(R.id.layoutWallet);
        walletLayout.setTag("wallet");
        prepayLayout = (LinearLayout) findViewById(R.id.layoutPrepay);
        prepayLayout.setTag("prepay");
        liabilitiesLayout = (LinearLayout) findViewById(R.id.layoutLiabilities);
        liabilitiesLayout.setTag("liabilities");
        claimLayout = (LinearLayout) findViewById(R.id.layoutClaim);
        claimLayout.setTag("claim");
        othersLayout = (LinearLayout) findViewById(R.id.layoutOthers);
        othersLayout.setTag("others");
    }

    private void initPlaceholder() {
    }

    private void bindClickListeners() {
        backImage.setOnClickListener(clickListener);
        cashLayout.setOnClickListener(clickListener);
        bankLayout.setOnClickListener(clickListener);
        creditLayout.setOnClickListener(clickListener);
        walletLayout.setOnClickListener(clickListener);
        prepayLayout.setOnClickListener(clickListener);
        liabilitiesLayout.setOnClickListener(clickListener);
        claimLayout.setOnClickListener(clickListener);
        othersLayout.setOnClickListener(clickListener);
    }

    private final class AssetsAddClickListener extends CenterClickListener {
        @Override
        public void onViewClick(View view) {
            if (view == backImage) {
                finish();
            } else if (view == cashLayout || view == bankLayout || view == creditLayout || view == walletLayout
                    || view == prepayLayout || view == liabilitiesLayout || view == claimLayout || view == othersLayout) {
                // The tag set in initViews is the only input here, so every clickable layout must
                // be tagged before clicks are bound.
                String tag = view.getTag().toString();
                Intent intent;
                if ("cash".equals(tag) || "liabilities".equals(tag) || "claim".equals(tag) || "others".equals(tag)) {
                    intent = new Intent(context, AssetsAddDetailActivity.class);
                } else {
                    // 显示账户列表
                    intent = new Intent(context, AssetsAddListActivity.class);
                }
                intent.putExtra("assets_add_type", tag);
                startActivity(intent);
            }
        }
    }

}
