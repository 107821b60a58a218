/*
 * Loads one address from the intent into an X5WebView, with a progress bar that follows loading, a
 * title that follows the page and an error panel for network failures. The url field is kept so
 * the retry button can reload the same address. The activity itself is the click listener for both
 * the back and the retry button, telling them apart in onClick. WebView callbacks check
 * isFinishing() before touching views.
 */
package com.quavatra.bill.module.book;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.x6.X5WebView;
import com.quavatra.bill.R;

/**
 * A reading-site page that is neither a list nor a book page (BookActivity sends those here with
 * the extra "book_detail_url", for a result): loads it in a WebView with the page's title; back
 * closes it with RESULT_OK.
 */
public class BookDetailActivity extends BaseSwipeBackActivity {

    private ImageView backButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private X5WebView webView;
    private LinearLayout errorLayout;
    private Button refreshButton;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);

        backButton = (ImageView) findViewById(R.id.imgBack);
        // The menu icon of the shared title bar has no use on this page and is hidden.
        findViewById(R.id.imgMenu).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tvTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (X5WebView) findViewById(R.id.x5WebView);
        errorLayout = (LinearLayout) findViewById(R.id.detail_webview_error);
        refreshButton = (Button) findViewById(R.id.detail_error_refresh);
        // Only back is wired here; the retry button gets its listener when an error first shows.
        backButton.setOnClickListener(this);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Callbacks can still arrive after finish(); returning early leaves a closing
                // activity's views alone.
                if (isFinishing()) {
                    return;
                }
                // Only host lookup, connect and timeout failures swap in the error panel; any
                // other error code leaves the WebView showing.
                if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                    webView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.VISIBLE);
                    refreshButton.setOnClickListener(BookDetailActivity.this);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (isFinishing()) {
                    return;
                }
                progressBar.setProgress(newProgress);
                // Hidden at 100 and shown again when a later load reports less, such as after a
                // retry.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty title keeps the previous text instead of blanking the title bar.
                if (!isFinishing() && !TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });

        url = getIntent().getStringExtra("book_detail_url");
        // With no address in the extra nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Only this title-bar button sets RESULT_OK; other ways of leaving set no result here.
            setResult(RESULT_OK);
            finish();
        } else if (v == refreshButton) {
            // The WebView is shown again before reloading so progress appears on it; if the load
            // fails again onReceivedError brings the panel back.
            errorLayout.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }
}
