/*
 * Loads a page bundled in the app's assets into an X5WebView and shows a progress bar while it
 * loads. onCreate binds the views, hooks both buttons to onClick and installs the clients before
 * calling loadUrl, so the progress callbacks reach the bar from the first one. The back button
 * closes the screen and the QR button starts another activity. onPause and onResume report the
 * screen to MobclickAgent.
 */
package com.quavatra.bill.module.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.x6.X5WebView;
import com.quavatra.bill.R;
import com.umeng.analytics.MobclickAgent;

/**
 * "One" entry (BillMainView's layoutShopping, PostMainView's fourth entry, whose icon is the
 * official-account one): shows the page of the day, the daily sign "美日签" that the app ships in
 * its assets; the top-right button opens QRcodeActivity, where the account behind it can be
 * followed.
 */
public class OneActivity extends BaseSwipeBackActivity {

    private static final String PAGE_URL = "file:///android_asset/meiriqian/meiriqian.html";

    private View backButton, qrcodeButton;
    private X5WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one);

        backButton = findViewById(R.id.imgOneBack);
        qrcodeButton = findViewById(R.id.imgOneQrcode);
        webView = (X5WebView) findViewById(R.id.oneWebView);
        progressBar = (ProgressBar) findViewById(R.id.pbOne);
        ((TextView) findViewById(R.id.tvOneTitle)).setText("美日签");

        backButton.setOnClickListener(this);
        qrcodeButton.setOnClickListener(this);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress callbacks can still arrive after finish() has been called; this check
                // skips touching the bar then.
                if (isFinishing()) {
                    return;
                }
                progressBar.setProgress(newProgress);
                // The bar hides only at exactly 100. Any lower value shows it again, so a later
                // navigation that reports 10 brings the bar back.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.loadUrl(PAGE_URL);
    }

    @Override
    public void onClick(View v) {
        // The tapped view is compared by identity with the stored fields, so clicks from any other
        // view are ignored.
        if (v == backButton) {
            finish();
        } else if (v == qrcodeButton) {
            startActivity(new Intent(this, QRcodeActivity.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the MobclickAgent.onResume call below, so the analytics library sees when
        // this screen leaves the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
