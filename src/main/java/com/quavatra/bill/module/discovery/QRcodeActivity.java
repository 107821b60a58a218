/*
 * Shows a bundled HTML page in an X5 web view, with a fixed title and a styled instruction text,
 * plus a menu button that shares a QR code image. onCreate binds the views, starts the page load
 * and then attaches the web view clients; analytics events and sessions go through MobclickAgent.
 * Progress callbacks reveal the web view at 100 percent unless a load error has set loadFailed.
 * The error layout and its retry button are shown only for http or https page URLs.
 */
package com.quavatra.bill.module.discovery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.BackgroundExecutor;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.x6.X5WebView;
import com.quavatra.bill.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import app.phonebind.SharePopup;

public class QRcodeActivity extends BaseSwipeBackActivity {
    private Context context;
    private ImageView backButton, menuButton;
    private X5WebView webView;
    private TextView titleText, attentionText;
    private ProgressBar progressBar;
    private Button errorRefreshButton;
    private LinearLayout errorLayout;
    private QRcodeClickListener clickListener = new QRcodeClickListener();
    private Bitmap qrBitmap = null;
    private boolean loadFailed = false;
    /**
     * A local asset URL; because it is neither http nor https, showErrorState leaves the screen
     * unchanged for it.
     */
    private String pageUrl = "file:////android_asset/meiriqian/meiriqian.html";

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        menuButton.setOnClickListener(clickListener);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (isFinishing()) {
                    return;
                }
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) { // 网络未连接
                    showErrorState();
                } else if (errorCode == WebViewClient.ERROR_CONNECT) {  // 连接失败
                    showErrorState();
                } else if (errorCode == WebViewClient.ERROR_TIMEOUT) {  // 超时
                    showErrorState();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                if (isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                // At 100 the bar hides. The web view is shown only when no error has set
                // loadFailed, so a failed page stays behind the error layout.
                if (progress == 100) {
                    if (!loadFailed) {
                        QRcodeActivity.this.webView.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadContent() {
        webView.loadUrl(pageUrl);
        titleText.setText("美日签");
        attentionText.setText(Html.fromHtml("关注方式：<font color=#828282>长按二维码保存手机或分享到微信，在微信中识别二维码关注；或在微信公众号内搜索“美日签”关注。</font>"));
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        menuButton = (ImageView) findViewById(R.id.imgMenu);
        titleText = (TextView) findViewById(R.id.tvTitle);
        attentionText = (TextView) findViewById(R.id.tvAttention);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (X5WebView) findViewById(R.id.x5WebView);

        errorLayout = (LinearLayout) findViewById(R.id.detail_webview_error);
        errorRefreshButton = (Button) findViewById(R.id.detail_error_refresh);
    }

    private void showErrorState() {
        // Remote pages only. It sets loadFailed so the next progress callback at 100 keeps the web
        // view hidden, and it wires retry to clear that flag, hide the error layout and reload the
        // same URL.
        if (pageUrl.startsWith("http:") || pageUrl.startsWith("https:")) {
            loadFailed = true;
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorRefreshButton.setVisibility(View.VISIBLE);
            errorRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFailed = false;
                    errorLayout.setVisibility(View.GONE);
                    webView.loadUrl(pageUrl);
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned before super.onCreate and refers to this activity itself.
        this.context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        MobclickAgent.onEvent(this.context, "QRcodeActivity_onCreate");
        bindViews();
        // Views must be bound before loadContent writes to them and before bindListeners attaches
        // the clients.
        loadContent();
        bindListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so that MobclickAgent can track this screen's session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private class QRcodeClickListener extends CenterClickListener {
        @Override
        public void onViewClick(View view) {
            if (view == backButton) {
                finish();
            } else if (view == menuButton) {
                // The bitmap is decoded once and cached. On that first tap it is also written to
                // the fixed share file on a background thread, unless the file already exists.
                // Later taps reuse the cached bitmap and skip the file check.
                if (qrBitmap == null) {
                    qrBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_qrcode);
                    String fileDir = DisplayInfo.appDir + "share_img/";
                    String fileName = "share_img00000000.png";
                    if (!new File(fileDir + fileName).exists()) {
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                DensityUtil.saveBitmap(DisplayInfo.appDir + "share_img/", "share_img00000000.png", qrBitmap);
                            }
                        });
                    }
                }
                // The popup gets the in-memory bitmap, so it does not wait for the background
                // save.
                SharePopup.show(webView, qrBitmap);
            }
        }
    }
}
