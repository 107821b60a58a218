/*
 * Shows a web reading page in an X5WebView under a title bar with a back arrow. onCreate picks the
 * URL, then findViews, setupWebView and bindEvents run in that order, and setupWebView ends by
 * calling loadPage. During each load the web view is one pixel high, and it returns to full height
 * 600 ms after the page finishes. A time saved under the URL at full progress lets a recent page
 * prefer the cache on its next load. Links are routed by URL substring either to in-place loads or
 * to other activities, and connection failures swap in an error view with a refresh button.
 */
package com.quavatra.bill.module.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.x6.X5WebView;
import com.quavatra.bill.AppContext;
import com.quavatra.bill.R;
import com.umeng.analytics.MobclickAgent;

public class BookActivity extends BaseSwipeBackActivity {

    /**
     * Request code for the BookDetailActivity started for a result in the link router.
     */
    private int requestCode = 1001;
    private String url = "http://read.doukouxiaoshuo.com/home";
    private X5WebView webView;
    private TextView titleView;
    private ImageView backView;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private Button refreshButton;
    private boolean hasLoaded;
    private boolean isRetrying;

    /**
     * Set to this before super.onCreate so that PageWebViewClient can start activities through it;
     * it is cast to Activity for startActivityForResult.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);

        // A missing or empty "url" extra falls back to the same home address the field starts
        // with.
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = "http://read.doukouxiaoshuo.com/home";
        }

        // The layout must be set before findViews, and findViews must run before setupWebView,
        // which uses the found views and then loads the page.
        setContentView(R.layout.activity_web_detail);

        findViews();
        setupWebView();
        bindEvents();

        MobclickAgent.onEvent(this, "book_main");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void bindEvents() {
        backView.setOnClickListener(backListener);
    }

    private void loadPage() {
        // The web view is shown but sized one pixel high under the top bar;
        // PageWebViewClient.onPageFinished restores full height.
        webView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.layoutTop);
        webView.setLayoutParams(layoutParams);
        errorLayout.setVisibility(View.GONE);

        // Reads the load time saved at full progress under the same URL. An empty value leaves
        // time at 0, and a non-numeric value makes parseLong throw. Example: a page saved 5
        // minutes ago gives time + 600000 ms, still ahead of now, so cache is preferred; with 0
        // the cache mode is not touched.
        String cacheTime = MoneyFormat.getValue(url);
        long time = 0;
        if (!TextUtils.isEmpty(cacheTime)) {
            time = Long.parseLong(cacheTime);
        }
        if (time + 10 * 60000 > System.currentTimeMillis()) {
            // 缓存10分钟
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if (isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);

                // At 100 the bar hides and three scripts run in order: the first declares the
                // global content, the second fills it and the third hands it over. The load time
                // is then stored for the cache check above.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);

                    view.loadUrl("javascript:var content = '';");
                    view.loadUrl("javascript:(function(){" +
                            "var classobj= new Array();" + //创建数组
                            "var classint=0;" + //数组元素的下标
                            "var tags=document.body;" +
                            "content=tags.innerHTML;" +
                            "})()");

                    view.loadUrl("javascript:window.local_obj.showSource(content);");

                    MoneyFormat.saveValue(url, System.currentTimeMillis() + "");
                }
            }
        });

        webView.setWebViewClient(new PageWebViewClient());
    }

    private void setupWebView() {
        backView.setVisibility(View.VISIBLE);
        titleView.setText("阅读吧");

        // Adds " quavatra" to the default agent, or uses "quavatra" alone when no default exists.
        String originalUserAgent = webView.getSettings().getUserAgentString();

        if (TextUtils.isEmpty(originalUserAgent)) {
            originalUserAgent = "quavatra";
        } else {
            originalUserAgent = originalUserAgent + " quavatra";
        }
        webView.getSettings().setUserAgentString(originalUserAgent);
        // The page's body is handed to window.local_obj.showSource when a load completes.
        webView.addJavascriptInterface(new LocalObj(), "local_obj");

        // Every long press is reported as handled, so it goes no further.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        loadPage();
    }

    private void findViews() {
        webView = findViewById(R.id.x5StarsDetailwebView);
        titleView = findViewById(R.id.tvTitle);
        backView = findViewById(R.id.imgBack);
        progressBar = findViewById(R.id.progressBar);
        errorLayout = findViewById(R.id.detail_webview_error);
        refreshButton = findViewById(R.id.detail_error_refresh);
    }

    /**
     * Replaces the web view with the error layout. The refresh handler is set anew on each call.
     * It reloads the activity's url rather than the failing one, and it calls loadUrl directly, so
     * the cache check in loadPage is not run again.
     */
    private void showErrorView() {
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasLoaded = false;
                isRetrying = true;
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            }
        });
    }

    /**
     * window.local_obj: receives the body HTML of each loaded page; nothing in the code reads it.
     */
    private class LocalObj {
        @JavascriptInterface
        public void showSource(String html) {
        }
    }

    private BackClickListener backListener = new BackClickListener();

    /**
     * Finishes the activity only when the click came from backView.
     */
    private class BackClickListener extends CenterClickListener {

        @Override
        public void onViewClick(View view) {
            if (view == backView) {
                BookActivity.this.finish();
            }
        }
    }

    private class PageWebViewClient extends WebViewClient {

        /**
         * Each new page collapses the web view to one pixel high again. Pages whose URL starts
         * with the listed https address return before super and keep the current size.
         */
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            if (isFinishing()) {
                return;
            }
            if (url.startsWith("https://www.app.example/lucky.htm")) {
                return;
            }
            super.onPageStarted(webView, url, favicon);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.layoutTop);
            BookActivity.this.webView.setLayoutParams(layoutParams);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            if (isFinishing()) {
                return;
            }
            // Full height is restored 600 ms after the page finishes, through
            // AppContext.postDelayed.
            AppContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.layoutTop);
                    BookActivity.this.webView.setLayoutParams(layoutParams);
                }
            }, 600);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            if (isFinishing()) {
                return;
            }
            // Only host lookup, connect and timeout errors show the error view; every other code
            // leaves the page as it is.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {
                showErrorView();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Defers to the base class; the platform WebViewClient's default passes the URL string
            // to the overload below, where all routing is done.
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Routes each link by substring, and the first match wins. A finishing activity swallows
         * the link. A URL containing the login host opens BookLoginActivity. List pages load in
         * place through super. "/book/" without "exposure=" opens ReadDetailActivity, and anything
         * else opens BookDetailActivity for a result. Returning true keeps the web view from
         * loading the link itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isFinishing()) {
                return true;
            }
            if (url.contains("sj.qq.com")) {
                Intent intent = new Intent(context, BookLoginActivity.class);
                context.startActivity(intent);
                return true;
            }

            if (url.contains("/ranking?")
                    || url.contains("/category?")
                    || url.contains("/monthly?")
                    || url.contains("m.zhuishushenqi.com/?pageSource=1")) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Example: ".../book/12" opens the reading page and ".../book/12?exposure=1" falls
            // through to the detail page. A URL with both "/ranking?" and "/book/" stays in place
            // because the list check runs first.
            if (url.contains("/book/") && !url.contains("exposure=")) {
                // 阅读详情页面
                isRetrying = false;
                Intent intent = new Intent(context, ReadDetailActivity.class);
                intent.putExtra("read_detail_url", url);
                context.startActivity(intent);

                return true;
            }

            isRetrying = false;
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("book_detail_url", url);
            ((Activity) context).startActivityForResult(intent, requestCode);

            return true;
        }
    }
}
