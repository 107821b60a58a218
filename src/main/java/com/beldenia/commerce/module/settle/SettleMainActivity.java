/*
 * Shows the checkout screen for a set of items and runs payment. A static start method must fill
 * the static item list, existing order id and preset address before the activity is created,
 * because onCreate builds the adapter from them. When a logged-in user with an address taps buy,
 * the order is created remotely, the items leave the cart, and an encrypted request is posted to
 * the payment page in a web view. The result comes through the Alipay callback, or for WeChat by
 * polling the trade status on resume. Both paths end in saveOrder or onPayFailed.
 */
package com.beldenia.commerce.module.settle;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.util.Logger;
import com.beldenia.commerce.R;
import com.beldenia.commerce.constant.OrderStatus;
import com.beldenia.commerce.callback.ResultCallback;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.beldenia.commerce.helper.OrderCalculator;
import com.beldenia.commerce.helper.PriceFormatter;
import com.beldenia.commerce.helper.LoginHelper;
import com.beldenia.commerce.module.cart.CartManager;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.order.OrderMainActivity;
import com.beldenia.commerce.module.order.OrderRemote;
import com.beldenia.commerce.module.order.model.OrderedModel;
import com.beldenia.commerce.module.settle.adapter.SettleAdapter;
import com.beldenia.commerce.module.settle.delivery.DeliveryAddressManager;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

import com.quavatra.cloud.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SettleMainActivity extends CommerceSwipeBackActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView buyButton;
    private TextView allPriceView;
    private SettleAdapter settleAdapter;
    private WebView payWebView;
    /**
     * Package-private so PaymentWebClient can set it when control leaves for the WeChat app. While
     * it is true, each onResume polls the trade status.
     */
    boolean payPending = false;
    /**
     * Counts status queries in the current polling round. pollPaymentResult increments it before
     * each query and gives up once it exceeds 2.
     */
    int queryAttempts = 0;
    /**
     * Static so the start methods can hand data over before the activity exists. Each new start
     * replaces the previous values.
     */
    private static List<CommerceOrderedModel> orderedModels;//所有的要结算的订单
    private static String orderObjectId;//订单id
    private static DeliveryAddressModel deliveryAddress;
    /**
     * Set by loadPaymentPage from the created order. It names the object whose status saveOrder
     * updates after a successful status query.
     */
    private String payObjectId = null;//订单id
    /**
     * Trade number returned with the created order. The payment request and every status query use
     * it.
     */
    private String tradeNo = null;//订单支付id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settle_main);

        //未登录直接退出
        if (!LoginHelper.isLoggedIn()) {
            Logger.e("您还没有登录");
            finish();
            return;
        }

        // 初始化控件
        initViews();
        //设置adapter
        setupAdapter();
        //绑定事件
        bindClickListeners();
        //加载收获地址信息
        loadDeliveryAddress();
    }

    private void bindClickListeners() {
        buyButton.setOnClickListener(this);
    }

    private void setupAdapter() {
        settleAdapter = new SettleAdapter(orderedModels);
        recyclerView.setAdapter(settleAdapter);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //购物车是垂直方向滚动
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);


        buyButton = (TextView) findViewById(R.id.buy);

        allPriceView = (TextView) findViewById(R.id.all_price);
    }

    /**
     * Stores both ids for later polling and saving, configures the web view, then posts the
     * encrypted request.
     */
    private void loadPaymentPage(String payObjectId, String tradeNo) {
        this.tradeNo = tradeNo;
        this.payObjectId = payObjectId;

        payWebView = (WebView) findViewById(R.id.web);
        WebSettings settings = payWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); //5.0起不加载混合内容
        }
        //webview显示
        payWebView.setVisibility(View.VISIBLE);
        // Makes a fresh 32-character hex key for each request: the 36-character UUID minus its
        // four hyphens. The same value goes in the URL query and keys the cipher.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        // The price includes freight for the current address, and the payment name comes from the
        // adapter's selection.
        String params = "params=" + Base64
                .encode(PaymentHelper.buildPayParams(getTotalPrice(), settleAdapter.getPaymentName(), payObjectId, getOrderTitle(), uuid, tradeNo));
        // Replaces every '+' of the Base64 text with '$'. In the form-encoded body that postUrl
        // sends, a raw '+' would be read as a space.
        params = params.replaceAll("\\+", "\\$");
        payWebView.postUrl(com.quavatra.cloud.common.ServerConfig.url("http://pay.shop.example/nspayment.action?uuid=" + uuid), params.getBytes());
        // Cleared so that a resume while the page loads starts no polling. Only a WeChat redirect
        // sets it again.
        payPending = false;
        payWebView.setWebViewClient(new PaymentWebClient(this, payObjectId));
    }

    /**
     * Called by the Alipay runnable on an empty return URL and after three failed status queries.
     * It opens the order list with argument 1 and closes this screen.
     */
    final void onPayFailed() {
        Logger.e("支付失败！");
        OrderMainActivity.launch(this, 1);
        finish();
    }

    final void saveOrder(final String objectId) {
        // Either outcome closes this screen, but only success opens the order list, with argument
        // 2.
        OrderRemote.updateStatus(objectId, OrderStatus.statuses[1], new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    OrderMainActivity.launch(SettleMainActivity.this, 2);
                    finish();
                } else {
                    Logger.e("服务器内部错误，请联系客服");
                    finish();
                }
            }
        });
    }

    /**
     * Runs on the UI thread once the order exists. The items are removed from the cart before
     * payment, so they leave it even if payment later fails.
     */
    private void launchPayment(String objectId, String tradeNo) {
        for (int i = 0; i < orderedModels.size(); i++) {
            CartManager.remove(orderedModels.get(i));
        }

        dismissLoading();
        showLoading("正在请求第三方支付...", false);
        loadPaymentPage(objectId, tradeNo);
    }

    /**
     * Example: with queryAttempts reset to 0, onResume queries at once as attempt 1. An empty
     * reply or exactly "error" leads to attempts 2 and 3, each after 200 ms. The third failure,
     * with queryAttempts at 3, ends in onPayFailed, and any other non-empty reply counts as paid.
     */
    private void pollPaymentResult(long delay) {
        queryAttempts++;
        PaymentHelper.queryTradeStatus(tradeNo, delay, new ResultCallback<String>() {
            @Override
            public void onResult(final String result, AVException e) {
                if (!TextUtils.isEmpty(result) && !result.equals("error")) {
                    dismissLoading();
                    saveOrder(payObjectId);
                } else if (queryAttempts > 2) {
                    // 3 times failed
                    dismissLoading();
                    // An empty result means the query threw or got no usable reply. A non-empty
                    // one here can only be "error".
                    if (TextUtils.isEmpty(result)) {
                        Logger.e("查询支付异常，请联系客服");
                    } else {
                        Logger.e("支付未完成");
                    }
                    onPayFailed();
                } else {
                    pollPaymentResult(200);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the user returns from the WeChat app. The first query of the round runs
        // without delay.
        if (payPending) {
            showLoadingMessage("正在查询支付结果...");
            pollPaymentResult(0);
        }
    }

    private void loadDeliveryAddress() {
        showLoading("", true);
        // A fetched address is applied first, then any address preset by startFromOrder overrides
        // it. The total is shown only afterwards, because freight depends on the address.
        DeliveryAddressManager.fetchAddresses(new ResultCallback() {
            @Override
            public void onResult(Object obj, AVException e) {
                if (obj != null) {
                    DeliveryAddressModel addressModel = (DeliveryAddressModel) obj;
                    settleAdapter.setDeliveryAddress(addressModel);
                }

                if (deliveryAddress != null) {
                    settleAdapter.setDeliveryAddress(deliveryAddress);
                }

                allPriceView.setText("¥" + PriceFormatter.formatTwoDecimals(getTotalPrice()));
                settleAdapter.notifyDataSetChanged();
                dismissLoading();
            }
        });
    }

    /**
     * Wraps the one item in a new list and clears any order id and address left by an earlier
     * start.
     */
    public static void startSingle(Context context, CommerceOrderedModel model) {
        Intent intent = new Intent(context, SettleMainActivity.class);
        orderedModels = new ArrayList<>();
        orderedModels.add(model);

        orderObjectId = null;
        deliveryAddress = null;
        context.startActivity(intent);
    }

    public static void startWithList(Context context, List<CommerceOrderedModel> models) {
        Intent intent = new Intent(context, SettleMainActivity.class);
        // Keeps the caller's list object itself rather than a copy.
        orderedModels = models;

        orderObjectId = null;
        deliveryAddress = null;
        context.startActivity(intent);
    }

    /**
     * Reuses an existing order: its id goes to createOrder on buy, and its address is preset. The
     * activity is started for a result with request code 30000.
     */
    public static void startFromOrder(OrderMainActivity context, OrderedModel model) {
        Intent intent = new Intent(context, SettleMainActivity.class);
        orderedModels = model.list;
        orderObjectId = model.objectId;
        deliveryAddress = model.deliveryAddress;
        context.startActivityForResult(intent, 30000);
    }

    /**
     * Freight is computed from the item sum and the adapter's current address, so the total
     * changes whenever the address does.
     */
    public float getTotalPrice() {
        float sumPrice = OrderCalculator.totalPrice(orderedModels);
        float freight = OrderCalculator.calculateFreight(sumPrice, settleAdapter.getDeliveryAddress());
        return sumPrice + freight;
    }

    /**
     * Example: a 30-character first name with 3 items becomes its first 20 characters followed by
     * 等3件商品, while a single item keeps up to 25 characters. Throws if the list is empty.
     */
    public String getOrderTitle() {
        String subject = orderedModels.get(0).getName();
        if (subject.length() > 25) {
            subject = subject.substring(0, 25);
        }
        if (orderedModels.size() > 1) {
            if (subject.length() > 20) {
                subject = subject.substring(0, 20);
            }
            subject = subject + "等" + orderedModels.size() + "件商品";
        }
        return subject;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles only request code 10000 with RESULT_OK and an intent carrying a "model" address.
        // That address replaces the current one, and the total is recomputed with its freight.
        if (requestCode == 10000) {
            if (resultCode == RESULT_OK && intent != null) {
                //设置收货地址等信息
                DeliveryAddressModel addressModel = (DeliveryAddressModel) intent.getExtras().getSerializable("model");
                settleAdapter.setDeliveryAddress(addressModel);
                settleAdapter.notifyDataSetChanged();
                allPriceView.setText("¥" + PriceFormatter.formatTwoDecimals(getTotalPrice()));
                ArrayList<DeliveryAddressModel> addressModels = DeliveryAddressManager.addressList;
                // When exactly one address is stored, it becomes the default, and the result of
                // that call is ignored.
                if (addressModels != null && addressModels.size() == 1) {
                    //地址只有一条则设置为默认
                    DeliveryAddressManager.setDefaultAddress(DeliveryAddressManager.addressList.get(0), new ResultCallback() {
                        @Override
                        public void onResult(Object result, AVException e) {
                            //don't do anything
                        }
                    });
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v == buyButton) {
            //让订单数据生效，并返回新订单的id
            DeliveryAddressModel deliveryAddress = settleAdapter.getDeliveryAddress();
            // Without an address nothing is sent, and only a message is logged.
            if (deliveryAddress != null) {
                showLoading("正在发起支付...", false);
                // orderObjectId is null unless the activity was started from an existing order.
                OrderRemote.createOrder(orderObjectId, getPackageName(),
                        orderedModels, settleAdapter.getPaymentName(), deliveryAddress, new ResultCallback() {
                            @Override
                            public void onResult(final Object result, AVException e) {
                                if (e == null) {
                                    // launchPayment touches views and the web view, so it is
                                    // posted to the UI thread rather than run in the callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AVObject object = (AVObject) result;
                                            launchPayment(object.getObjectId(), object.getString("tradeNo"));
                                        }
                                    });
                                } else {
                                    dismissLoading();
                                    Logger.e("发起支付失败：" + e.getMessage());
                                }
                            }
                        });
            } else {
                Logger.e("您还没有填写收获地址");
            }
        }
    }

}
