/*
 * Hosts four tab views inside one frame and routes app-wide events to them. Each view is built the
 * first time its tab is shown, and after that it is only hidden or shown, so its state lasts as
 * long as the activity. refresh, refreshBills and the event handler reach the views through the
 * fields and skip any tab that has not been opened yet. A static instance lets onUserAction play
 * the click feedback from anywhere. onEvent runs on the main thread and handles the login, logout,
 * reload, theme and sync-state messages posted on the default EventBus.
 */
package com.quavatra.bill;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.ResultCallback;
import com.quavatra.base.login.AuthCallback;
import com.quavatra.base.login.LoginManager;
import com.quavatra.base.login.ThirdPartyLogin;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.module.settings.account.UserSettingStore;
import com.quavatra.bill.sync.BillSyncManager;
import com.quavatra.bill.module.bill.BillMainView;
import com.quavatra.bill.module.chart.ChartMainView;
import com.quavatra.bill.module.discovery.PostMainView;
import com.quavatra.bill.module.settings.MineView;
import com.quavatra.bill.module.settings.SettingFlags;
import com.quavatra.cloud.Exception.MUException;
import com.quavatra.cloud.QuavatraCloud;
import com.quavatra.cloud.common.LoginChannel;
import com.quavatra.cloud.listener.MUListener;
import com.quavatra.cloud.object.MUObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.List;

/**
 * The launcher: hosts the bill list, the charts, the discovery tab and the 我的 page above a footer bar.
 */
public class BillMainActivity extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only when it still points at this activity, so a
     * newer instance created before an older one is destroyed keeps its reference; static callers
     * must handle null.
     */
    public static BillMainActivity instance;

    private FrameLayout content;
    private TextView[] tabs;
    /**
     * Indexed like tabs: 0 bills, 1 charts, 2 discovery, 3 mine; a null slot means that tab has
     * not been opened yet.
     */
    private View[] views = new View[4];
    private BillMainView billMainView;
    private ChartMainView chartMainView;
    private MineView mineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_bill_main);
        content = (FrameLayout) findViewById(R.id.main_content);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_bill), (TextView) findViewById(R.id.tab_chart),
                (TextView) findViewById(R.id.tab_discovery), (TextView) findViewById(R.id.tab_mine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Each flag is true only when the stored string is exactly "1"; a missing or different
        // value turns that feedback off.
        SettingFlags.needSound = "1".equals(MoneyFormat.getString("needSound"));
        SettingFlags.needVibrate = "1".equals(MoneyFormat.getString("needVibrate"));
        // Registered here and unregistered in onDestroy, so onEvent handles messages only while
        // this activity is alive.
        EventBus.getDefault().register(this);
        // The bill tab is created and shown on every launch.
        showTab(0);
    }

    public void showTab(int index) {
        // On the first visit to a tab, its view is built, given the footer height where it takes
        // one, and added to the frame once; later visits reuse it.
        if (views[index] == null) {
            int footerHeight = getResources().getDimensionPixelSize(R.dimen.main_footer_height);
            if (index == 0) {
                billMainView = new BillMainView(this);
                billMainView.setFooterHeight(footerHeight);
                views[0] = billMainView;
            } else if (index == 1) {
                chartMainView = new ChartMainView(this);
                chartMainView.setFooterHeight(footerHeight);
                views[1] = chartMainView;
            } else if (index == 2) {
                views[2] = new PostMainView(this);
            } else {
                mineView = new MineView(this);
                views[3] = mineView;
            }
            content.addView(views[index]);
        }
        // The loop covers all four slots: the chosen view becomes VISIBLE, every other built one
        // GONE, and only the chosen label gets the selected colour. For example, showTab(2) after
        // only tab 0 was visited sets slot 0 GONE, skips slot 1 because it is null, and sets slot
        // 2 VISIBLE.
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                views[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
            tabs[i].setTextColor(i == index ? getResources().getColor(R.color.main_tab_selected) : Color.GRAY);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Clicks on anything other than a tab label do nothing; a tab click plays the feedback
            // first and then switches, even when that tab is already showing.
            if (v == tabs[i]) {
                onUserAction();
                showTab(i);
            }
        }
    }

    /**
     * The bills changed: the other views that show them follow.
     */
    public void refreshBills() {
        // Only the chart view is refreshed here; the bill list and the mine page are left as they
        // are.
        if (chartMainView != null) {
            chartMainView.refresh();
        }
    }

    /**
     * Reloads the bill list, and with it everything that shows bills.
     */
    public void refresh() {
        // Views that have not been built yet are skipped.
        if (billMainView != null) {
            billMainView.reloadData();
        }
        if (mineView != null) {
            mineView.refresh();
        }
    }

    /**
     * A click of the user: the sound and vibration that the settings ask for.
     */
    public static void onUserAction() {
        // Without a live activity there is no window or system service to use, so the call is
        // dropped silently.
        if (instance == null) {
            return;
        }
        if (SettingFlags.needSound) {
            instance.getWindow().getDecorView().playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (SettingFlags.needVibrate) {
            ((Vibrator) instance.getSystemService(VIBRATOR_SERVICE)).vibrate(30);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // Codes not listed are ignored. 1001 logs in on the activity that asked, or on this one;
        // 9001 logs out of both the bill sync and the app's cloud, then reloads the views.
        switch (message.what) {
            case 1001:
                login(message.activity != null ? message.activity : this, message.callback);
                break;
            case 1006:
                refresh();
                break;
            case 0:
            case 1000:
                // Both sync-state messages are dropped when the bill tab has never been opened.
                if (billMainView != null) {
                    billMainView.updateSyncState();
                }
                break;
            case -1:
            case 1005:
                if (billMainView != null) {
                    billMainView.onSyncFailed();
                }
                break;
            case 9001:
                BillSyncManager.getInstance().logout();
                QuavatraCloud.getInstance().logout();
                refresh();
                break;
            case 1012:
                if (billMainView != null) {
                    billMainView.applyTheme(true);
                }
                break;
        }
    }

    /**
     * The login that event 1001 asks for: QQ sign-in, then the backend user of that QQ account; the
     * user's books and bills come down, and the caller gets the result (status 0 on success).
     */
    private void login(Activity activity, final ResultCallback callback) {
        ThirdPartyLogin.qqAuthorize(new AuthCallback() {
            @Override
            public void onLoginResult(int code, final String result) {
                // On a failed QQ sign-in the caller gets the auth message with its code as status,
                // and no backend login is tried.
                if (code != 0) {
                    Logger.e("登录失败：" + result);
                    if (callback != null) {
                        callback.onResult(result, code, 0);
                    }
                    return;
                }
                // The backend login uses the QQ credentials read from preferences under qq_openid,
                // qq_token and qq_expires.
                HashMap<String, Object> authData = new HashMap<>();
                authData.put("openid", MoneyFormat.getPref("qq_openid"));
                authData.put("access_token", MoneyFormat.getPref("qq_token"));
                authData.put("expires_in", MoneyFormat.getPref("qq_expires"));
                AVUser.loginWithAuthData(authData, "qq", new LogInCallback<AVUser>() {
                    @Override
                    public void done(AVUser user, AVException e) {
                        // A backend failure reports the exception's message and code; the QQ
                        // sign-in is not undone.
                        if (e != null) {
                            Logger.e("登录失败：" + e.getMessage());
                            if (callback != null) {
                                callback.onResult(e.getMessage(), e.getCode(), 0);
                            }
                            return;
                        }
                        BillSyncManager.getInstance().saveLoginStatus("qq");
                        // The app's own cloud (forum records) logs in with the same QQ account.
                        QuavatraCloud.getInstance().login(LoginChannel.QQ, MoneyFormat.getPref("qq_openid"), "qq",
                                MoneyFormat.getPref("qq_token"), null, new MUListener() {
                                    @Override
                                    public void done(List<MUObject> list, MUException e) {
                                    }

                                    @Override
                                    public void done(int code, MUException e) {
                                    }
                                });
                        // Cached user settings are cleared before the books and bills are pulled
                        // from the cloud; when the pull reports back, whatever its result, the
                        // views reload.
                        UserSettingStore.clearCache();
                        BillSyncManager.getInstance().saveLoginInfo("", null);
                        BillSyncManager.getInstance().syncFromCloud(new LoginManager.LoginCallback() {
                            @Override
                            public void onResult(int success) {
                                refresh();
                            }
                        });
                        // The caller is told of success right away, before the cloud pull has
                        // finished.
                        if (callback != null) {
                            callback.onResult(result, 0, 0);
                        }
                    }
                });
            }
        }, activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request codes 10002 and 100 reload the bills and the mine page; a written
        // post refreshes the discovery lists only if that tab has been built.
        if (requestCode == 10002 || requestCode == 100) {
            refresh();
        } else if (requestCode == PostMainView.REQUEST_WRITE_POST && resultCode == RESULT_OK && views[2] != null) {
            ((PostMainView) views[2]).refreshNewRecommend();
            ((PostMainView) views[2]).refreshAttention();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the bill tab's popup if it is open; only a second press leaves the
        // activity.
        if (billMainView != null && billMainView.isPopupShowing()) {
            billMainView.dismissPopup();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
