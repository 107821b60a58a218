/*
 * Shows a web reading page and lets the user share it. onCreate binds the views, starts loading
 * the address from the starting intent, and only then attaches the web clients. The chrome client
 * hides the web view during loading and runs scripts that strip page sections. At full progress it
 * asks the page, through JsBridge, for the book or chapter title. The view client sends payment
 * addresses to an outside app and can replace the login page with a login prompt, whose result
 * comes back in onResult. currentUrl, loadFailed and pageCleaned are shared by all these
 * callbacks.
 */
package com.quavatra.bill.module.book;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatra.cloud.util.Base64;
import app.phonebind.SharePopup;
import com.quavatra.answer.LoginGuide;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.listener.OnResultListener;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.x6.X5WebView;
import com.quavatra.bill.R;
import com.quavatra.bill.sync.BillSyncManager;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

public class ReadDetailActivity extends BaseSwipeBackActivity implements OnResultListener {

    private Context context;
    private ImageView backButton;
    private ImageView menuButton;
    private TextView titleView;
    private X5WebView webView;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private Button refreshButton;

    //详情页地址
    private String currentUrl = "";
    //缓存当前阅读的章节标题
    private String chapterTitle = "小说";
    //默认分享标题
    private String defaultShareTitle = "更多你喜欢的小说";
    //是否加载错误
    private boolean loadFailed = false;
    //页面是否处理过
    private boolean pageCleaned = false;

    /**
     * One listener serves both top-bar buttons and tells them apart by comparing the clicked view.
     */
    private TopBarClickListener clickListener = new TopBarClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the analytics events in loadDetailUrl and
        // shouldOverrideUrlLoading have a context from the start.
        this.context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        //初始化控件
        bindViews();
        //加载图书详情页面
        loadDetailUrl();
        //设置WebView
        setupWebView();
    }

    /**
     * 设置WebView
     */
    private void setupWebView() {
        //对外提供方法
        webView.addJavascriptInterface(new JsBridge(), "anquanqi");
        // The view client decides which navigations the web view handles itself and when the error
        // page replaces the content.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //页面销毁，不在处理错误
                if (isFinishing()) {
                    return;
                }
                // Only host lookup, connect and timeout failures switch to the error page; other
                // error codes leave the view as it is.
                switch (errorCode) {
                    case WebViewClient.ERROR_HOST_LOOKUP:
                    case WebViewClient.ERROR_CONNECT:
                    case WebViewClient.ERROR_TIMEOUT:
                        showErrorPage();
                        break;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //页面销毁，直接返回
                if (isFinishing()) {
                    // Returning true consumes the navigation, so nothing more loads once the
                    // screen is closing.
                    return true;
                }
                //缓存当前加载、跳转的URL
                currentUrl = url;
                // Payment addresses are handed to whatever app handles ACTION_VIEW. If none is
                // installed, the exception is only printed, and the navigation is still consumed
                // in both cases.
                if (url.contains("Alipay/Index") || url.contains("weixin://wap/pay")) {
                    //支付统计一下
                    MobclickAgent.onEvent(context, "pay_open");
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Exact match only. If showLoginGuide returns true, the page is not loaded and
                // this activity waits for onResult. Otherwise the web view loads the login page
                // normally.
                if (url.equals("http://nsrl.gungunbook.com/index.php/Index/Login")) {
                    if (LoginGuide.showLoginGuide(ReadDetailActivity.this, ReadDetailActivity.this)) {
                        return true;
                    }
                }
                //不处理，让webView自己处理
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (isFinishing()) {
                    return;
                }
                // Shown on every progress update and hidden again at 100, so a new navigation
                // brings the bar back.
                progressBar.setVisibility(View.VISIBLE);
                //同步进度
                progressBar.setProgress(newProgress);
                //页面处理前先隐藏WebView
                if (!pageCleaned) {
                    // Hidden until the cleanup scripts have run, so the stripped sections never
                    // flash on screen. pageCleaned is reset only in loadDetailUrl, so later
                    // navigations inside the view stay visible while they load.
                    webView.setVisibility(View.GONE);
                }
                // pageCleaned does not guard this block, so the scripts run on every callback at
                // 50 or above. For example, progress 60, 85 and 100 run them three times. Each
                // script acts on the first element of its class only.
                if (newProgress >= 50) {
                    //隐藏头部
                    view.loadUrl("javascript:(function(){document.getElementsByClassName(\"read-top\")[0].remove()})()");
                    //隐藏搜索头部
                    view.loadUrl("javascript:(function(){document.getElementsByClassName(\"back-head\")[0].style.display = 'none'})()");
                    //隐藏分页
                    view.loadUrl("javascript:(function(){document.getElementsByClassName(\"row pl row-border\")[0].style.display = 'none'})()");
                    //推荐链接
                    view.loadUrl("javascript:(function(){document.getElementsByClassName(\"recommend-link\")[0].remove()})()");
                    //下载App提示
                    view.loadUrl("javascript:(function(){document.getElementsByClassName(\"toDownApp\")[0].remove()})()");
                    //点赞
                    view.loadUrl("javascript:(function(){document.getElementsByClassName(\"praise\")[0].remove()})()");
                    //阅读推荐
                    view.loadUrl("javascript:(function(){document.getElementsByClassName(\"read-rec\")[0].remove()})()");
                    //广告
                    view.loadUrl("javascript:(function(){document.getElementsByClassName(\"advertisement\")[0].remove()})()");
                    //处理过了
                    pageCleaned = true;
                }
                //加载完成
                if (newProgress == 100) {
                    // The three scripts in each branch run as separate loads that share a
                    // page-global variable. It is declared first, then filled from the first
                    // matching element's innerHTML, then passed to the bridge, so their order
                    // matters.
                    String url = view.getUrl();
                    //图书详情页取书名，章节页取章节标题
                    if (url.contains("/Book/Index/id/")) {
                        view.loadUrl("javascript:var content = '';");
                        view.loadUrl("javascript:(function(){var tags=document.getElementsByClassName(\"all-books\")[0];content=tags.innerHTML;})()");
                        view.loadUrl("javascript:window.anquanqi.getTitle(content);");
                    } else if (url.contains("Book/chapter/")) {
                        view.loadUrl("javascript:var title = '';");
                        view.loadUrl("javascript:(function(){var titleTags=document.getElementsByClassName(\"read-title\")[0];title=titleTags.innerHTML;})()");
                        view.loadUrl("javascript:window.anquanqi.getChapterTitle(title);");
                    }
                    // After a failure the web view stays hidden and the error layout stays up,
                    // even though the bar is hidden.
                    if (!loadFailed) {
                        //显示WebView
                        webView.setVisibility(View.VISIBLE);
                        //缓存当前加载、跳转的URL
                        currentUrl = view.getUrl();
                    }
                    //隐藏ProgressBar
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                //页面销毁，不在处理更新Title
                if (isFinishing()) {
                    return;
                }
                //1.先移除无用的标题信息,再设置Title
                if (title.contains("滚滚小说")) {
                    // Every occurrence of the site name is removed before the title is trimmed at
                    // a separator.
                    title = title.replaceAll("滚滚小说", "");
                }
                // When both separators exist, the text is cut at the earlier one. For example,
                // "Name_Chapter-Site" has '_' at 4 and '-' at 12, so the title shows "Name".
                if (title.contains("-") && title.contains("_")) {
                    if (title.indexOf("-") > title.indexOf("_")) {
                        titleView.setText(title.substring(0, title.indexOf("_")));
                    } else {
                        titleView.setText(title.substring(0, title.indexOf("-")));
                    }
                } else if (title.contains("-")) {
                    titleView.setText(title.substring(0, title.indexOf("-")));
                } else if (title.contains("--")) {
                    titleView.setText(title.substring(0, title.indexOf("--")));
                } else if (title.contains("_")) {
                    titleView.setText(title.substring(0, title.indexOf("_")));
                } else {
                    titleView.setText(title);
                }
            }
        });
        //顶部栏
        backButton.setOnClickListener(clickListener);
        // Both buttons share clickListener; see TopBarClickListener for how the click is routed.
        menuButton.setOnClickListener(clickListener);

    }

    /**
     * 加载默认Url
     */
    private void loadDetailUrl() {
        MobclickAgent.onEvent(context, "open_read_detail");
        // The starting address comes from the read_detail_url extra. pageCleaned is cleared so
        // this first page stays hidden until cleanup.
        currentUrl = getIntent().getStringExtra("read_detail_url");
        //加载当前的URL地址
        webView.loadUrl(currentUrl);
        pageCleaned = false;
    }

    private void bindViews() {
        //顶部栏
        backButton = (ImageView) findViewById(R.id.imgBack);
        menuButton = (ImageView) findViewById(R.id.imgMenu);
        titleView = (TextView) findViewById(R.id.tvTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //WebView
        webView = (X5WebView) findViewById(R.id.x5WebView);
        //错误提示
        errorLayout = (LinearLayout) findViewById(R.id.detail_webview_error);
        refreshButton = (Button) findViewById(R.id.detail_error_refresh);
    }

    /**
     * 显示分享文本框
     */
    private void showShareDialog() {
        // Shares the address now in the view, plus the latest chapter title reported by JsBridge,
        // anchored to the menu button.
        SharePopup.showTextShareDialog(menuButton, null, currentUrl, chapterTitle, defaultShareTitle, "http://p19.qhimg.com/t0183a739295246e337.png");
    }

    /**
     * 显示错误提示页面
     */
    private void showErrorPage() {
        // Only http or https addresses get the error page. currentUrl was already set in
        // shouldOverrideUrlLoading, so it names the address that failed.
        if (currentUrl.startsWith("http:") || currentUrl.startsWith("https:")) {
            loadFailed = true;
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            // The listener is replaced on each failure. Refresh clears loadFailed and reloads, and
            // the web view reappears when the reload reaches 100.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadFailed = false;
                    errorLayout.setVisibility(View.GONE);
                    webView.loadUrl(currentUrl);
                }
            });
        }
    }

    /**
     * 登录回调
     *
     * @param result
     * @param status
     * @param arg
     */
    @Override
    public void onResult(String result, int status, int arg) {
        // Only status 0 leads anywhere; any other status leaves this screen open.
        if (status == 0) {
            Intent intent = new Intent(this, BookActivity.class);
            // defaultLink stays the site root when the stored login data is empty or when building
            // the signed link throws.
            String json = null, defaultLink = "http://nsrl.gungunbook.com";
            // The stored result is picked by login channel: "qq" uses the qq result, and any other
            // value uses the weixin result.
            if ("qq".equals(MoneyFormat.getPreference("LOGIN_STATUS"))) {
                json = MoneyFormat.getPreference("qq_json_result");
            } else {
                json = MoneyFormat.getPreference("weixin_json_result");
            }
            if (!TextUtils.isEmpty(json)) {
                try {
                    //1.拼接参数
                    String params = "appKey=YOUR_APP_KEY&redirect=http://nsrl.gungunbook.com&timestamp=" + System.currentTimeMillis() / 1000 + "&uid=" + BillSyncManager.getInstance().getUserId();
                    //2.拼接链接
                    defaultLink = "http://user.gungunbook.com/index.php/Channel2/NsrlConnect?" + params + "&sign=" + MoneyFormat.signParams(params + "&appSecret=YOUR_APP_SECRET") + "&userinfo=" + URLEncoder.encode(Base64.encode(json.getBytes("utf-8")), "utf-8");


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            intent.putExtra("url", defaultLink);
            startActivity(intent);
            //回到这个页面的时候直接销毁
            finish();
        }
    }

    /**
     * Exposed to page scripts under the name given in addJavascriptInterface. Its methods are
     * called off the UI thread, so each one posts its work with runOnUiThread.
     */
    public class JsBridge {

        @JavascriptInterface
        public void getTitle(final String title) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty result falls back to a fixed label, so the title bar is never left
                    // blank.
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    } else {
                        titleView.setText("图书详情");
                    }
                }
            });
        }

        @JavascriptInterface
        public void getChapterTitle(final String title) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Feeds showShareDialog; an empty result restores the default share title.
                    if (!TextUtils.isEmpty(title)) {
                        chapterTitle = title;
                    } else {
                        chapterTitle = "小说";
                    }
                }
            });
        }
    }


    /**
     * Back closes the screen and menu opens the share dialog; any other view is ignored.
     */
    private class TopBarClickListener extends CenterClickListener {

        @Override
        public void onViewClick(View v) {
            if (v == backButton) {
                finish();
            } else if (v == menuButton) {
                showShareDialog();
            }
        }
    }

    /************************************ 生命周期和分页统计 ******************************************/
    @Override
    protected void onPause() {
        // The analytics pause and resume calls are paired, so page-time statistics cover only the
        // visible period.
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
