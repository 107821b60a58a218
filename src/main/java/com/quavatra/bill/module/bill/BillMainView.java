/*
 * Builds the bill home screen: a summary block with income, expense and a balance or budget
 * figure, a bill list fed by BillListAdapter, shortcut entries, a cloud-sync notice and a
 * pull-down popup of today's bills. The constructor inflates the layout and then runs initViews,
 * setupViews and setClickListeners in that order, and every registered widget reports to the
 * single onClick method. The stored cycle setting (0 month, 1 year, 2 all) and the fields
 * selectYear and selectMonth set the time range that updateSummary sums over and that the adapter
 * loads. reloadData reapplies that range after a picker choice or a deletion. The today popup is
 * slid in by a background thread, and handler messages 2, 3 and 4 move it, capture a share image
 * and restore its size on the main thread.
 */
package com.quavatra.bill.module.bill;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.j256.ormlite.stmt.Where;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.activity.WebH5Activity;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.ActionCallback;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.ChartColorUtils;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.util.BackgroundExecutor;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.permission.PermissionsActivity;
import com.quavatra.base.permission.PermissionHelper;
import com.quavatra.base.view.datepicker.OnPickerSelectListener;
import com.quavatra.base.view.datepicker.UIInfoPicker;
import com.quavatra.base.view.datepicker.UIPickerView;
import com.quavatra.base.wish.WishActivity;
import com.quavatra.bill.AppContext;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.adapter.BillListAdapter;
import com.quavatra.bill.module.bill.activity.AddAccountActivity;
import com.quavatra.bill.module.bill.activity.AssetsActivity;
import com.quavatra.bill.module.bill.activity.BillDetailActivity;
import com.quavatra.bill.module.bill.activity.BillSearchActivity;
import com.quavatra.bill.module.bill.activity.BillYearActivity;
import com.quavatra.bill.module.bill.activity.BillChartActivity;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;
import com.quavatra.bill.module.bill.remote.AssetsRemote;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.bill.model.BudgetModel;
import com.quavatra.bill.module.bill.view.AccountLeftDrawer;
import com.quavatra.bill.module.bill.view.ImageViewerDialog;
import com.quavatra.bill.module.bill.view.UIMonthPicker;
import com.quavatra.bill.module.discovery.OneActivity;
import com.quavatra.bill.module.settings.account.UserSettingStore;
import com.quavatra.bill.module.settings.account.activity.BudgetActivity;
import com.quavatra.bill.module.settings.account.activity.CycleSettingActivity;
import com.quavatra.bill.module.stars.StarDetailActivity;
import com.quavatra.bill.sync.BillDao;
import com.quavatra.bill.sync.BillSyncManager;
import com.quavatra.bill.sync.BillUploader;
import app.phonebind.SharePopup;
import com.umeng.analytics.MobclickAgent;
import com.zhy.changeskin.SkinManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 账单主页面
 */
public class BillMainView extends RelativeLayout implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * cycleText shows the current period label. updateHeader and the yueLayout click read that
     * label back, so whatever it shows is also used as data. headerView is the list's header row,
     * which puts every bill at adapter position plus one.
     */
    private TextView cycleText, incomeText, expenseText, balanceText,headerView;
    private RelativeLayout payInfoLayout, topLayout;
    private ScrollView popScrollView;
    /**
     * yueText is the label over the balance or budget figure. uploadText holds the sync notice,
     * and the code compares its text literally to tell syncing, failed and idle apart.
     */
    private TextView yueText, uploadText;
    private ListView listView;
    private ImageView managerIcon, oneIcon, jiyibiIcon, closeNoticeButton, eyesIcon, budgetIcon, yearIcon, teachIcon, popCloseButton, popShareButton, accountIcon, searchIcon, chartIcon;
    /**
     * Both pickers are created on first use and reused afterwards, so listeners attached at
     * creation persist. Only the center buttons and wheel values are set again each time.
     */
    private UIPickerView yearPicker, yuePicker;
    private UIInfoPicker infoPicker;
    private UIMonthPicker monthPicker;
    private LinearLayout layoutBudget, layoutYear, layoutTeach, layoutImg, expenseLayout, yueLayout, layoutShopping;
    /**
     * selectMonth is zero-based like Calendar.MONTH, so 11 means December. Until setupListAdapter
     * runs, both selectYear and selectMonth are 0.
     */
    private int selectYear, selectMonth, pendingSelection;
    private Drawable arrowDrawable, yueArrowDrawable;
    private View footerView;
    private Dialog storagePermissionDialog;
    /**
     * Set to "Budget" just before CycleSettingActivity is opened, and passed to it as the
     * "showType" extra.
     */
    private String showType = "";
    private LinearLayout lefttable;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BillListAdapter billAdapter;//账单列表
    /**
     * The two balance choices. getSelectYueIndex picks an entry, and updateSummary swaps in the
     * yearly wording when the cycle is yearly.
     */
    private String[] yueOptions = new String[]{"余额(当月)", "余额(总计)"};
    private LinearLayout layoutEmpty;
    /**
     * Created in setupViews on the thread that constructs this view. Background work posts to it
     * so that view changes run on that thread: what 2 slides the popup, 3 captures and shares, 4
     * restores the popup size.
     */
    private Handler handler;
    private DrawerLayout drawerLayout;
    private AccountLeftDrawer leftDrawer;
    private TextView teachText;

    /**
     * Read once in the constructor. Its prefix picks both the icon and label of the teach entry
     * (applyTheme) and the page that entry opens (onClick).
     */
    private String firstViewAd = "";

    private ImageView imgEmptyThird;

    /**
     * Assigned before inflation because initViews, setupViews and every dialog inflate or start
     * activities through this field.
     */
    private Context context;

    /**
     * Null until the first pull-down. onRefresh replaces it with a new window each time the old
     * one is no longer showing.
     */
    PopupWindow popupWindow = null;

    /**
     * The order matters: context must be stored before initViews inflates the header, and
     * setupViews needs every widget bound before it fills texts and builds the adapter.
     */
    public BillMainView(Context context) {
        super(context);
        firstViewAd = MoneyFormat.getString("firstview_ad");
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.module_bill, this);
        initViews();
        setupViews();
        setClickListeners();
    }

    private void initViews() {
        // Inflated without a parent, so it is attached only as the ListView header a few lines
        // below.
        headerView = (TextView) LayoutInflater.from(context).inflate(R.layout.view_bill_header, null, false);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        LinearLayout layoutBanner = (LinearLayout) findViewById(R.id.layoutBanner);
        layoutBudget = (LinearLayout) findViewById(R.id.layoutBudget);
        layoutYear = (LinearLayout) findViewById(R.id.layoutBillYear);
        layoutTeach = (LinearLayout) findViewById(R.id.layoutTeach);
        layoutImg = (LinearLayout) findViewById(R.id.layoutImg);
        layoutShopping = (LinearLayout) findViewById(R.id.layoutShopping);
        budgetIcon = (ImageView) findViewById(R.id.imgBudget);
        yearIcon = (ImageView) findViewById(R.id.imgBill);
        teachIcon = (ImageView) findViewById(R.id.imgTeach);
        teachText = (TextView) findViewById(R.id.textTeach);
        eyesIcon = (ImageView) findViewById(R.id.imgEyes);
        expenseLayout = (LinearLayout) findViewById(R.id.layoutZhichu);
        managerIcon = (ImageView) findViewById(R.id.imgMeitu);
        oneIcon = (ImageView) findViewById(R.id.imgShopping);
        jiyibiIcon = (ImageView) findViewById(R.id.imgJiyibi);
        cycleText = (TextView) findViewById(R.id.tvCycleSelect);
        incomeText = (TextView) findViewById(R.id.shouru);
        expenseText = (TextView) findViewById(R.id.zhichu);
        balanceText = (TextView) findViewById(R.id.left);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) findViewById(R.id.list);
        // The header is added here, before setupListAdapter calls setAdapter, which keeps it valid
        // on older platform versions that allow headers only before an adapter is set.
        listView.addHeaderView(headerView);
        chartIcon = (ImageView) findViewById(R.id.tubiao);
        accountIcon = (ImageView) findViewById(R.id.zhangben);
        searchIcon = (ImageView) findViewById(R.id.imgSearch);
        yueText = (TextView) findViewById(R.id.yuetext);
        yueLayout = (LinearLayout) findViewById(R.id.yuelayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed so a swipe cannot open the drawer. The account icon still opens it from
        // code, and onClick then calls onDrawerOpened itself.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        lefttable = (LinearLayout) findViewById(R.id.lefttable);
        // This view is passed in as the drawer's ActionCallback, so the drawer's requests arrive
        // in onAction.
        leftDrawer = new AccountLeftDrawer(getContext(), this);
        lefttable.addView(leftDrawer);
        uploadText = (TextView) findViewById(R.id.localdata_upload_text);
        closeNoticeButton = (ImageView) findViewById(R.id.closeNotice);
        layoutEmpty = (LinearLayout) findViewById(R.id.empty_bg);
        imgEmptyThird = (ImageView) findViewById(R.id.empty_third_icon);
    }

    /**
     * A re-entry guard for loadMoreBills. It is raised around the adapter call and lowered right
     * after it.
     */
    private boolean loadingMore = false;

    // 列表滑到底部时加载更多账单
    private void loadMoreBills() {
        // Called from onScroll each time the last row becomes visible. The flag makes a nested
        // call during the adapter's own load return at once.
        if (loadingMore)
            return;
        loadingMore = true;
        if (billAdapter != null) {
            billAdapter.loadMoreBills();
        }
        loadingMore = false;
    }

    /**
     * Any previous instance is dismissed first, so at most one permission prompt is on screen.
     * Because the dialog is not cancelable, the user has to pick one of its two buttons.
     */
    private void showStoragePermissionDialog() {
        if (storagePermissionDialog != null) {
            storagePermissionDialog.dismiss();
            storagePermissionDialog = null;
        }
        // The content layout is reused from the location notice. Only its text and button labels
        // are changed below.
        storagePermissionDialog = new Dialog(context, R.style.MyDialog);
        storagePermissionDialog.setContentView(R.layout.view_location_notice_dialog);
        TextView tvNoticeContent = (TextView) storagePermissionDialog.findViewById(R.id.tvNoticeContent);
        TextView tvSettingsOk = (TextView) storagePermissionDialog.findViewById(R.id.tvSettingsOk);
        TextView tvSettingsCancel = (TextView) storagePermissionDialog.findViewById(R.id.tvSettingsCancel);
        tvNoticeContent.append("为了生成图片并降低流量消耗，提供给用户最优质的体验，需要您授权开启存储权限！");
        tvSettingsCancel.setText("再想想");
        tvSettingsCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                storagePermissionDialog.dismiss();
            }
        });
        tvSettingsOk.setText("同意并继续");
        // The OK button uses the skin's current title color for both arguments of the shape
        // drawable, so it follows theme changes.
        tvSettingsOk.setBackground(ChartColorUtils.createShapeDrawable(SkinManager.getInstance().getResourceManager().getColor("title_bg_color"), SkinManager.getInstance().getResourceManager().getColor("title_bg_color"), 2, 14));
        tvSettingsOk.setOnClickListener(new CenterClickListener() {
            @Override
            public void onViewClick(View v) {
                storagePermissionDialog.dismiss();
                // The result for request code 666 is delivered to BillMainActivity.instance, not
                // to this view. Nothing in this class resumes the share after the grant, so the
                // user taps share again.
                PermissionsActivity.startActivityForResult(BillMainActivity.instance, 666,
                        null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
        storagePermissionDialog.setCancelable(false);
        if (!storagePermissionDialog.isShowing()) {
            storagePermissionDialog.show();
        }
    }

    /**
     * 创建今日账单弹窗内容
     */
    @SuppressLint("ResourceAsColor")
    private RelativeLayout createTodayPopView() {
        // Reset because each call recounts the rows. createTodayPopView and the share click both
        // add this value to the scroll height.
        itemsHeight = 0;
        AccountModel account = AccountManager.getCurrentAccount();
        // 查询当天账单
        List<BillModel> billModels = BillDao.queryBillsByDate(new Date(), account);
        // 渲染账单item
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.today_popview, null, false);
        // 日期
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Always today's date, whatever month is selected in the list, because the query above
        // also uses new Date().
        String date = format.format(new Date());

        TextView tvDay = (TextView) rootView.findViewById(R.id.popview_day);
        tvDay.setText("——" + date + "——");
        // 账本名称
        TextView tvName = (TextView) rootView.findViewById(R.id.popview_account);
        if (account == null) {
            // A null current account means the default account, so a fixed name is shown instead
            // of a model name.
            tvName.setText("默认账本");
        } else {
            tvName.setText(account.name);
        }
        RelativeLayout ll_top_layout = (RelativeLayout) rootView.findViewById(R.id.ll_top_layout);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) ll_top_layout.getLayoutParams();
        // The top panel uses 9/10 of the screen width and a height of 44.4% of that width. For
        // example, a 1080 px screen gives 972 wide and 972*444/1000 = 431 high.
        layoutParams2.width = contentWidth;
        layoutParams2.height = contentWidth * 444 / 1000;
        ll_top_layout.setLayoutParams(layoutParams2);

        RelativeLayout tv_center_layout = (RelativeLayout) rootView.findViewById(R.id.ll_center_layout);
        RelativeLayout.LayoutParams params_cl = (RelativeLayout.LayoutParams) tv_center_layout.getLayoutParams();
        params_cl.width = contentWidth;
        // The center strip is 14% of contentWidth high. With 972 wide that is 136 px.
        params_cl.height = contentWidth * 140 / 1000;
        tv_center_layout.setLayoutParams(params_cl);

        TextView tv_center_out = (TextView) rootView.findViewById(R.id.ll_center_out);
        RelativeLayout.LayoutParams params_co = (RelativeLayout.LayoutParams) tv_center_out.getLayoutParams();
        // The center strip's outline is popWidth plus a dimension resource, so it stays slightly
        // wider than the 7/10-width body below it.
        params_co.width = popWidth + getContext().getResources().getDimensionPixelSize(R.dimen.ll_center_out_width_dimen);
        params_co.height = getContext().getResources().getDimensionPixelSize(R.dimen.ll_center_out_height_dimen);
        tv_center_out.setLayoutParams(params_co);

        RelativeLayout bottomLayout = (RelativeLayout) rootView.findViewById(R.id.ll_bottom_layout);
        RelativeLayout.LayoutParams params_bl = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        params_bl.width = popWidth;
        params_bl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        bottomLayout.setLayoutParams(params_bl);

        // 收入列表
        LinearLayout llShouruList = (LinearLayout) rootView.findViewById(R.id.shouru_total_list);
        // 支出列表
        LinearLayout llZhichuList = (LinearLayout) rootView.findViewById(R.id.zhichu_total_list);

        // 收入总额
        TextView tvShouruTotal = (TextView) rootView.findViewById(R.id.shouru_total_text);
        // 支出总额
        TextView tvZhichuTotal = (TextView) rootView.findViewById(R.id.zhichu_total_text);
        // 遍历所有账单明细
        double zhichuTotal = 0, shouruTotal = 0;
        if (billModels != null && billModels.size() > 0) {
            for (BillModel model : billModels) {
                // Null entries are skipped for the totals. Types other than 0 and 1 are neither
                // listed nor summed.
                if (model != null) {
                    if (model.type == 0) {
                        // 支出
                        llZhichuList.addView(createBillItemView(model));
                        zhichuTotal += model.value;
                    } else if (model.type == 1) {
                        // 收入
                        llShouruList.addView(createBillItemView(model));
                        shouruTotal += model.value;
                    }
                }

                // This runs for every entry, including null or other-typed ones, so the scroll
                // height can grow by 18 dp more per entry than the rows actually drawn.
                itemsHeight += DensityUtil.dp2px(18);
            }
            tvShouruTotal.setText(MoneyFormat.format(shouruTotal));
            tvZhichuTotal.setText(MoneyFormat.format(zhichuTotal));
        } else {
            // With no bills both totals show zero directly, skipping MoneyFormat.
            tvShouruTotal.setText("0.00");
            tvZhichuTotal.setText("0.00");
        }

        TextView bill_describe = (TextView) rootView.findViewById(R.id.bill_describe);

        // The label depends only on today's expense total. For example, 120 falls in the (50, 200]
        // band, and anything at or below 0 gets the first label.
        double totalValue = zhichuTotal;
        if (totalValue <= 0) {
            bill_describe.setText("极简达人");

        } else if (totalValue <= 50) {
            bill_describe.setText("省钱达人");

        } else if (totalValue > 50 && totalValue <= 200) {
            bill_describe.setText("精打细算");

        } else if (totalValue > 200 && totalValue <= 500) {
            bill_describe.setText("小资情调");

        } else if (totalValue > 500 && totalValue <= 1000) {
            bill_describe.setText("高贵奢华");

        } else if (totalValue > 1000) {
            bill_describe.setText("挥金如土");
        }

        popScrollView = (ScrollView) rootView.findViewById(R.id.today_popview_content);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) popScrollView.getLayoutParams();
        layoutParams.width = popWidth;
        // The scroll height is 19/40 of the screen plus the rows, capped at 23/40. On a 1920 px
        // screen the base is 912 and the cap is 1104, so four 54 px rows (912+216 = 1128) hit the
        // cap.
        if (DisplayInfo.screenHeight * 19 / 40 + itemsHeight > DisplayInfo.screenHeight * 23 / 40) {
            layoutParams.height = DisplayInfo.screenHeight * 23 / 40;
        } else {
            layoutParams.height = DisplayInfo.screenHeight * 19 / 40 + itemsHeight;
        }
        popScrollView.setLayoutParams(layoutParams);
        // Posted so the jump to the bottom happens after the new height has been laid out. Called
        // directly, it would scroll the view before it has its size.
        popScrollView.post(new Runnable() {
            @Override
            public void run() {
                popScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        ImageView bottomImage = (ImageView) rootView.findViewById(R.id.today_popview_bottom_image);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomImage.getLayoutParams();
        params.width = popWidth;
        // A strip with a 54:840 aspect ratio. A 756 px popWidth gives 756*54/840 = 48 px after
        // integer division.
        params.height = popWidth * 54 / 840;
        bottomImage.setLayoutParams(params);

        payInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_payInfo);
        LinearLayout.LayoutParams params_pay = (LinearLayout.LayoutParams) payInfoLayout.getLayoutParams();
        params_pay.width = popWidth;
        // The card's height covers the bottom strip plus the scroll area. A negative top margin of
        // the same size places it fully above its slot before the slide-in starts.
        params_pay.height = params.height + layoutParams.height;
        params_pay.topMargin = -(params_pay.height);
        payInfoLayout.setLayoutParams(params_pay);

        popCloseButton = (ImageView) rootView.findViewById(R.id.popview_close);
        popShareButton = (ImageView) rootView.findViewById(R.id.popview_share);
        popCloseButton.setVisibility(VISIBLE);
        popShareButton.setVisibility(VISIBLE);

        popCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        popShareButton.setOnClickListener(new OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View v) {
                // Ignores taps once the popup has closed, because the capture needs the popup's
                // views to be laid out on screen.
                if (popupWindow == null || !popupWindow.isShowing()) {
                    return;
                }
                // 判断是否有存储权限
                PermissionHelper sPermission = new PermissionHelper(context);
                // Without write access the bitmap cannot be saved, so the user is asked first and
                // the share stops here.
                if (sPermission.lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showStoragePermissionDialog();
                    return;
                }
                // 展开全部内容并隐藏按钮，用于生成分享图片
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) popScrollView.getLayoutParams();
                layoutParams.width = popWidth;
                // The cap is lifted to 23/40 of the screen plus all row heights so the captured
                // bitmap includes every bill, not only the visible part.
                layoutParams.height = DisplayInfo.screenHeight * 23 / 40 + itemsHeight;
                popScrollView.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) payInfoLayout.getLayoutParams();
                params.width = popWidth;
                // The card is resized to the enlarged scroll area plus the 54/840 bottom strip,
                // using the same formula as the initial sizing.
                params.height = layoutParams.height + popWidth * 54 / 840;
                payInfoLayout.setLayoutParams(params);

                // Both buttons are hidden so they do not appear in the shared image. Message 4
                // makes them visible again.
                popCloseButton.setVisibility(GONE);
                popShareButton.setVisibility(GONE);

                // Sent through the handler instead of being captured inline, so the bitmap is
                // taken after this click handler returns and the new sizes have been requested.
                Message message = new Message();
                message.what = 3;
                message.obj = rootView;
                handler.sendMessage(message);
            }
        });

        // Slides the card down in 100 steps of 10 ms, about one second in total. Views must not be
        // touched from this thread, so each position is sent to the handler as message 2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int topMargin = params_pay.topMargin;
                // Integer division truncates the step. For topMargin -1152 the step is -11, and
                // step 98 ends at -74.
                int num = topMargin / 100;
                for (int i = 0; i < 100; i++) {
                    int y_value = topMargin - num * i;
                    // The last step is forced to 0 so the card always lands flush, despite the
                    // truncation above.
                    if (i == 99) {
                        y_value = 0;
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Message message = new Message();
                    message.what = 2;
                    message.obj = payInfoLayout;
                    message.arg1 = y_value;
                    handler.sendMessage(message);
                }
            }
        }).start();

        return rootView;
    }

    /**
     * Computed once when the view is built, from DisplayInfo's screen size at that time. A 1080 px
     * screen gives 972 for contentWidth and 756 for popWidth.
     */
    final int contentWidth = DisplayInfo.screenWidth * 9 / 10;
    final int popWidth = DisplayInfo.screenWidth * 7 / 10;
    /**
     * Estimated height of today's rows in pixels, 18 dp each. It is filled by createTodayPopView
     * and read again by the share click.
     */
    int itemsHeight = 0;

    // 初始化消息处理和视图
    private void setupViews() {
        // A no-argument Handler binds to the looper of the thread running setupViews, and the
        // popup's view updates rely on that being the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        int y_value = msg.arg1;
                        // A slide message can still arrive after the popup content has been
                        // rebuilt, so the view is looked up through the field at delivery time.
                        if (payInfoLayout != null) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) payInfoLayout.getLayoutParams();
                            params.topMargin = y_value;
                            payInfoLayout.setLayoutParams(params);
                        }
                        break;

                    case 3:
                        RelativeLayout view = (RelativeLayout) msg.obj;

                        // The current time in milliseconds names the image file. The same stamp is
                        // passed to SharePopup so the share refers to the same file name.
                        String timeStamp = new Date().getTime() + "";
                        String name = "share_img" + timeStamp + ".png";
                        String filePath = DisplayInfo.rootPath + "share_img/" + name;
                        Bitmap bitmap = DensityUtil.getViewBitmap(view);
                        // 防止多次重复保存图片
                        File filesImage = new File(filePath);
                        if (!filesImage.exists()) {
                            // The file write runs on BackgroundExecutor to keep the UI thread
                            // free. It gets its own bitmap copy because the original is also
                            // copied again for the share sheet.
                            BackgroundExecutor.execute(new Runnable() {
                                @Override
                                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                                public void run() {
                                    DensityUtil.saveBitmap(context,
                                            DisplayInfo.rootPath + "share_img/",
                                            "share_img" + timeStamp + ".png",
                                            bitmap.copy(bitmap.getConfig(), false));
                                }
                            });
                        }
                        // Restoring the popup size is queued right behind the capture, so the
                        // enlarged layout lasts only for this one message.
                        Message message = new Message();
                        message.what = 4;
                        message.obj = view;
                        handler.sendMessage(message);
                        // 分享
                        SharePopup.show(view, bitmap.copy(bitmap.getConfig(), false), 0, timeStamp);
                        break;

                    case 4:
                        if (popScrollView != null) {
                            // 恢复scrollview的适应大小
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) popScrollView.getLayoutParams();
                            layoutParams.width = popWidth;
                            // The restored height is always the 23/40 cap, not the smaller height
                            // createTodayPopView may have chosen for a short list.
                            layoutParams.height = DisplayInfo.screenHeight * 23 / 40;
                            popScrollView.setLayoutParams(layoutParams);

                            LinearLayout.LayoutParams pay_params = (LinearLayout.LayoutParams) payInfoLayout.getLayoutParams();
                            pay_params.width = popWidth;
                            // The card height is recomputed as the 54/840 strip plus the restored
                            // scroll height, using the same rule as the initial sizing.
                            pay_params.height = (pay_params.width * 54 / 840) + layoutParams.height;
                            payInfoLayout.setLayoutParams(pay_params);

                            popCloseButton.setVisibility(VISIBLE);
                            popShareButton.setVisibility(VISIBLE);
                        }
                        break;
                }
            }
        };
        swipeRefreshLayout.setColorSchemeResources(R.color.title_bg_color);
        swipeRefreshLayout.setOnRefreshListener(this);

        arrowDrawable = getResources().getDrawable(R.drawable.xiala);
        // A default 15 dp arrow for the period label. applyFontColor replaces it with a tinted
        // copy when a font color is stored.
        arrowDrawable.setBounds(0, 0, DensityUtil.dp2px(15), DensityUtil.dp2px(15));
        cycleText.setCompoundDrawables(null, null, arrowDrawable, null);

        yueArrowDrawable = getResources().getDrawable(R.drawable.xiala);
        yueArrowDrawable.setBounds(0, 0, DensityUtil.dp2px(10), DensityUtil.dp2px(10));
        yueText.setCompoundDrawables(null, null, yueArrowDrawable, null);

        // The summary block keeps a 520:1080 aspect ratio with the screen width. For example, 720
        // px wide gives 346 px high.
        topLayout.getLayoutParams().height = DisplayInfo.screenWidth * 520 / 1080;

        showType = "";

        // Runs before setupListAdapter, while selectYear is still 0, so the period label first
        // comes from AppContext's current date.
        updateSyncState();
        applyTheme(false);
        // Must run before updateSummary, which reads the adapter and the selectYear and
        // selectMonth values that this call resets.
        setupListAdapter();
        updateSummary();
        // Runs last so a stored font color overrides the default arrows and icon tints set above.
        applyFontColor();
    }

    // 设置点击事件监听
    private void setClickListeners() {
        // Every widget is routed to onClick, which tells them apart by object identity, or by id
        // for bill images.
        chartIcon.setOnClickListener(this);
        accountIcon.setOnClickListener(this);//左滑显示记账本
        searchIcon.setOnClickListener(this);
        expenseLayout.setOnClickListener(this);
        cycleText.setOnClickListener(this);
        uploadText.setOnClickListener(this);
        closeNoticeButton.setOnClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        layoutEmpty.setOnClickListener(this);
        listView.setOnItemLongClickListener(this);
        yueLayout.setOnClickListener(this);
        layoutEmpty.setOnClickListener(this);
        layoutBudget.setOnClickListener(this);
        layoutYear.setOnClickListener(this);
        layoutTeach.setOnClickListener(this);
        layoutImg.setOnClickListener(this);

        layoutShopping.setOnClickListener(this);
        jiyibiIcon.setOnClickListener(this);
    }

    // 创建单条账单明细
    private RelativeLayout createBillItemView(BillModel model) {
        // Builds one plain row with the name on the left and the amount on the right, both 14 sp.
        // createTodayPopView budgets 18 dp of height for each row.
        RelativeLayout itemRl=new RelativeLayout(context);

        LinearLayout.LayoutParams itemRlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置账单参数
        itemRl.setLayoutParams(itemRlParams);

        TextView nameText = new TextView(context);
        nameText.setText(model.name);
        nameText.setTextSize(14f);//文字大小
        RelativeLayout.LayoutParams textParams1=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        nameText.setLayoutParams(textParams1);

        //金额
        TextView valueText = new TextView(context);
        valueText.setTextSize(14f);//文字大小
        valueText.setText(MoneyFormat.format(model.value));
        RelativeLayout.LayoutParams textParams2=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        valueText.setLayoutParams(textParams2);

        itemRl.addView(nameText);
        itemRl.addView(valueText);


        return itemRl;
    }

    public void setupListAdapter() {
        // Recomputes the period each time, but the adapter is built only once. Later calls reuse
        // it with whatever range it already holds.
        resetSelectYearAndMonth();
        if (billAdapter == null) {
            billAdapter = new BillListAdapter(context, new ArrayList<>(), this);
            billAdapter.updateDateRange(selectYear, selectMonth);
            billAdapter.reloadBills();
        }
        // Each call adds another footer. The field keeps only the newest one, which is the view
        // setFooterHeight resizes.
        footerView = new View(getContext());
        listView.addFooterView(footerView);
        // Returning true consumes every touch, so the spacer footer never triggers onItemClick or
        // onItemLongClick.
        footerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        listView.setAdapter(billAdapter);
        // Called after setAdapter because it reads the adapter's counts.
        updateHeader();
    }

    public void refreshList() {
        // Only redraws the rows already loaded. It does not query again or change the date range.
        if (billAdapter != null) {
            billAdapter.notifyDataSetChanged();
        }
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    // 收到账单变化后刷新
    public void reloadData() {
        // 刷新详细数据
        billAdapter.updateDateRange(selectYear, selectMonth);
        billAdapter.reloadBills();
        // 刷新统计信息
        updateSummary();
        // 刷新界面数据
        if (BillMainActivity.instance != null) {
            BillMainActivity.instance.refreshBills();
        }
        // Any change reaching this method starts an upload, so deletions and period switches also
        // trigger a sync attempt.
        BillSyncManager.getInstance().startUpload();
        // Runs after updateSummary, which also ends with updateHeader, so the header is rebuilt a
        // second time with the same counts.
        updateHeader();
        //刷新侧边栏
        if(null!=leftDrawer){
            leftDrawer.refresh();
        }
    }

    public void refreshYearMonth() {
        // Only recomputes the period fields. Callers must call reloadData or updateSummary for the
        // screen to follow.
        resetSelectYearAndMonth();
    }

    // 应用字体颜色
    public void applyFontColor() {
        // Does nothing when no color is stored, leaving the default colors from setupViews in
        // place. A stored value must parse with Color.parseColor, for example "#RRGGBB".
        String font_color = MoneyFormat.getString("font_color");
        if (!TextUtils.isEmpty(font_color)) {
            Resources resources = context.getResources();
            ColorStateList csl = ColorStateList.valueOf(Color.parseColor(font_color));
            cycleText.setTextColor(csl);//切换月份文字
            yueText.setTextColor(csl);//预算文字
            incomeText.setTextColor(csl);//收入文字
            expenseText.setTextColor(csl);//支出文字
            balanceText.setTextColor(csl);//余额文字
            // 箭头按钮
            arrowDrawable = resources.getDrawable(R.drawable.xiala).mutate();
            arrowDrawable = ChartColorUtils.tintDrawable(arrowDrawable, csl);
            arrowDrawable.setBounds(0, 0, DensityUtil.dp2px(15), DensityUtil.dp2px(15));
            cycleText.setCompoundDrawables(null, null, arrowDrawable, null);

            yueArrowDrawable = resources.getDrawable(R.drawable.xiala).mutate();
            yueArrowDrawable = ChartColorUtils.tintDrawable(yueArrowDrawable, csl);
            yueArrowDrawable.setBounds(0, 0, DensityUtil.dp2px(10), DensityUtil.dp2px(10));
            yueText.setCompoundDrawables(null, null, yueArrowDrawable, null);

            // 图标
            Drawable drawable = resources.getDrawable(R.drawable.jizhang_tubiao).mutate();
            chartIcon.setImageDrawable(ChartColorUtils.tintDrawable(drawable, csl));

            Drawable searchDrawable = resources.getDrawable(R.drawable.icon_bill_search).mutate();
            searchIcon.setImageDrawable(ChartColorUtils.tintDrawable(searchDrawable, csl));

            drawable = resources.getDrawable(R.drawable.jizhang_zhangben).mutate();
            accountIcon.setImageDrawable(ChartColorUtils.tintDrawable(drawable, csl));
        }
    }

    public void setFooterHeight(int footerHeight) {
        // List children need AbsListView.LayoutParams. footerView must already exist, so
        // setupListAdapter has to run first.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
        footerView.setLayoutParams(params);
    }

    /**
     * 更新账单列表头部信息：当前选中的账本、月份、账单数量
     */
    public void updateHeader() {
        // totalCount covers the whole selected range, while getCount counts only the rows loaded
        // so far. That is why the empty view checks getCount and the text shows totalCount.
        long totalCount = billAdapter.countBills();
        int currentCount = billAdapter.getCount();
        if (currentCount == 0) {
            layoutEmpty.setVisibility(VISIBLE);
            // setImageTintList exists only from API 21, so older devices keep the image's own
            // colors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgEmptyThird.setImageResource(R.drawable.empty_third);
                imgEmptyThird.setImageTintList(ColorStateList.valueOf(SkinManager.getInstance().getResourceManager().getColor("title_bg_color")));
            }
        } else {
            layoutEmpty.setVisibility(GONE);
        }
        String allName = MoneyFormat.getStringWithDefault("modifyDefault", "默认账本");
        // With no current account, the name stored under "modifyDefault" is shown, falling back to
        // the fixed default label.
        String accountName = AccountManager.getCurrentAccount() != null ? AccountManager.getCurrentAccount().name : allName;
        // The period comes from the label text, so this must run after cycleText has been updated,
        // as it is at the end of updateSummary.
        String month = cycleText.getText().toString().trim();
        // The small tags render the connecting words smaller than the account name, period and
        // count when passed through Html.fromHtml.
        String desc = "<small>已选中 </small> " + accountName + ", " + month + " <small>共有</small> " + totalCount + " <small>条记账</small>";
        headerView.setText(Html.fromHtml(desc));
    }

    /**
     * 更新统计信息：统计收入、支出
     */
    public void updateSummary() {
        // 更新顶部显示
        double income = 0;
        double expense = 0;
        double totalExpense = 0;
        double totalIncome = 0;
        BillModel firstBill = billAdapter.getBillAt(listView.getFirstVisiblePosition());
        if (firstBill == null) {
            firstBill = new BillModel();
        }
        try {
            // -- 处于不同的统计周期
            // 以月度统计
            long time = 0;
            long lastTime = 0;
            // Monthly cycle. The period starts on startDay of the selected month, one second
            // before midnight, and ends one millisecond before midnight on startDay of the next
            // month. Calendar is lenient by default, so a startDay beyond a month's length rolls
            // into the following month.
            if (UserSettingStore.getSettings().cycle == 0) {
                calendar.set(Calendar.YEAR, selectYear);
                calendar.set(Calendar.MONTH, selectMonth);
                calendar.set(Calendar.DAY_OF_MONTH, UserSettingStore.getSettings().startDay);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                time = calendar.getTimeInMillis() - 1000;
                String cycle = calendar.get(Calendar.YEAR) + "年" + (selectMonth + 1) + "月";
                cycleText.setText(cycle);
                // 如果当前是12月，则取次年1月
                if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                    calendar.set(Calendar.MONTH, Calendar.JANUARY);
                } else {
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                }
                calendar.set(Calendar.HOUR_OF_DAY, 00);
                calendar.set(Calendar.MINUTE, 00);
                calendar.set(Calendar.SECOND, 00);
                calendar.set(Calendar.MILLISECOND, 00);
                lastTime = calendar.getTimeInMillis() - 1;
            } else if (UserSettingStore.getSettings().cycle == 1) {
                calendar.set(Calendar.YEAR, selectYear);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                time = calendar.getTimeInMillis() - 1000;
                String cycle = calendar.get(Calendar.YEAR) + "年";
                cycleText.setText(cycle);

                calendar.set(Calendar.YEAR, selectYear + 1);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                lastTime = calendar.getTimeInMillis() - 1;
            } else if (UserSettingStore.getSettings().cycle == 2) {
                cycleText.setText("全部");
                lastTime = System.currentTimeMillis();
                SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String nowNewTime = "2099-12-31 23:59:59";
                try {
                    lastTime = dff.parse(nowNewTime).getTime();
                } catch (Exception e) {

                }
            }

            BaseOrmModel account = AccountManager.getCurrentAccount();
            // The default account is represented by a null id, which is passed as-is to
            // BillDao.sumValue.
            String accountId = account == null ? null : account._id + "";

            // Type 0 (expense) sums go into expense and totalExpense, type 1 (income) sums into
            // income and totalIncome. Index 1 (total) starts the totals at 0; the period sums
            // always use the cycle range.
            if (getSelectYueIndex() == 0) {
                totalExpense = BillDao.sumValue(time, lastTime, 0, accountId);
                totalIncome = BillDao.sumValue(time, lastTime, 1, accountId);
                expense = BillDao.sumValue(time, lastTime, 0, accountId);
                income = BillDao.sumValue(time, lastTime, 1, accountId);
            } else {
                totalExpense = BillDao.sumValue(0, lastTime, 0, accountId);
                totalIncome = BillDao.sumValue(0, lastTime, 1, accountId);
                expense = BillDao.sumValue(time, lastTime, 0, accountId);
                income = BillDao.sumValue(time, lastTime, 1, accountId);
            }
            // 显示收入/支出
            incomeText.setText("收入\n" + MoneyFormat.format(income));
            expenseText.setText(MoneyFormat.format(expense));
            // 更新余额显示
            if ("10".equals(UserSettingStore.getSettings().showType)) {
                // 预算模式
                String totalBudget = UserSettingStore.getSettings().totalBudget;
                if (!TextUtils.isEmpty(totalBudget)) {
                    double budget = new BigDecimal(totalBudget).doubleValue();
                    double balance = budget - expense;
                    if (balance > 0) {
                        yueText.setText("预算(剩余)");
                        balanceText.setText(MoneyFormat.format(balance));
                    } else {
                        yueText.setText("预算(超出)");
                        balanceText.setText(MoneyFormat.format(-balance));
                    }
                } else {
                    // 未配置预算
                    yueText.setText("预算(未设置)");
                    balanceText.setText("**");
                }
            } else if ("30".equals(UserSettingStore.getSettings().showType)) {
                AccountModel accountModel = AccountManager.getCurrentAccount();
                if (accountModel == null) {
                    // 当前账本是默认账本
                    String accountBudget = UserSettingStore.getSettings().accountBudget;
                    if (TextUtils.isEmpty(accountBudget)) {
                        yueText.setText("预算(未设置)");
                        balanceText.setText("**");
                    } else {
                        double budget = new BigDecimal(accountBudget).doubleValue();
                        double balance = budget - expense;
                        if (balance > 0) {
                            yueText.setText("预算(剩余)");
                            balanceText.setText(MoneyFormat.format(balance));
                        } else {
                            yueText.setText("预算(超出)");
                            balanceText.setText(MoneyFormat.format(-balance));
                        }
                    }
                } else {
                    // 从DB中取出预算
                    BudgetModel budgetModel = null;
                    try {
                        Where where = DatabaseManager.getQueryBuilder(BudgetModel.class).where();
                        where.eq("account", accountModel);
                        budgetModel = (BudgetModel) where.queryForFirst();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (budgetModel == null || budgetModel.value <= 0) {
                        // 未配置预算
                        yueText.setText("预算(未设置)");
                        balanceText.setText("**");
                    } else {
                        double budget = new BigDecimal(budgetModel.value).doubleValue();
                        double balance = budget - expense;
                        if (balance > 0) {
                            yueText.setText("预算(剩余)");
                            balanceText.setText(MoneyFormat.format(balance));
                        } else {
                            yueText.setText("预算(超出)");
                            balanceText.setText(MoneyFormat.format(-balance));
                        }
                    }
                }
            } else {
                // Cycle 1 gets the yearly wording. Cycles 0 and 2 get the monthly wording.
                if (UserSettingStore.getSettings().cycle != 0 && UserSettingStore.getSettings().cycle != 2) {
                    yueOptions = new String[]{"余额(当年)", "余额(总计)"};
                } else {
                    yueOptions = new String[]{"余额(当月)", "余额(总计)"};
                }
                yueText.setText(yueOptions[getSelectYueIndex()]);


                if (getSelectYueIndex() == 1) {
                    // Going through BigDecimal built from strings avoids binary floating-point
                    // residue in the difference. For example, 0.3 - 0.1 as doubles gives
                    // 0.19999999999999998, while this path gives 0.2.
                    BigDecimal bg = new BigDecimal(String.valueOf(totalIncome));
                    BigDecimal bg2 = new BigDecimal(String.valueOf(totalExpense));
                    balanceText.setText(MoneyFormat.format(bg.subtract(bg2).doubleValue()));
                } else {
                    BigDecimal bg = new BigDecimal(String.valueOf(income));
                    BigDecimal bg2 = new BigDecimal(String.valueOf(expense));
                    balanceText.setText(MoneyFormat.format(bg.subtract(bg2).doubleValue()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置隐私模式
        String state = MoneyFormat.getString("eyes_state");
        // An empty state counts as open. Masking runs after the figures are filled, so it always
        // overrides them, even when the try block above stopped early.
        if (TextUtils.isEmpty(state) || "open".equals(state)) {
            eyesIcon.setImageResource(R.drawable.icon_eyes_open);
        } else {
            eyesIcon.setImageResource(R.drawable.icon_eyes_close);
            incomeText.setText("收入\n****");
            expenseText.setText("****");
            balanceText.setText("****");
        }
        // 更新列表头部信息
        updateHeader();
    }

    // 同步失败的回调
    public void onSyncFailed() {
        // 正在同步时会替换UploadText，同步失败时要恢复
        if (uploadText.getText().equals("正在同步...")) {
            uploadText.setText("同步失败，请检查网络是否通畅，点击重新尝试");
        }
        updateSyncState();
    }

    /**
     * A single reused Calendar. updateSummary sets every field it relies on before each read, so
     * values left over from a previous call do not leak into the next one.
     */
    final Calendar calendar = Calendar.getInstance();

    @Override
    public void onAction(String action, int type, int code) {
        if (type == 0) {
            if (code == -1) {
                Intent intent = new Intent(getContext(), AddAccountActivity.class);
                ((Activity) getContext()).startActivityForResult(intent, 100);
            } else if (code == 1001) {
                // 更新同步状态
                // 延迟100ms
                BaseApplication.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateSyncState();
                    }
                }, 100);
            }
        }
    }

    public void resetSelectYearAndMonth() {
        // In the monthly cycle, a startDay later than today means today still belongs to the
        // period that began last month. For example, with startDay 10 on the 5th of January, the
        // result is December of the previous year.
        if (UserSettingStore.getSettings().cycle == 0
                &&
                UserSettingStore
                        .getSettings()
                        .startDay
                        >
                        AppContext.currentDay) {
            if (AppContext.currentMonth == 0) {
                selectYear = AppContext.currentYear - 1;
                selectMonth = 11;
            } else {
                selectYear = AppContext.currentYear;
                selectMonth = AppContext.currentMonth - 1;
            }
        } else {
            selectYear = AppContext.currentYear;
            selectMonth = AppContext.currentMonth;
        }
    }

    public int getSelectYueIndex() {
        // The choice is stored per cycle under "SELECT_INDEX" plus the cycle number. If nothing is
        // stored, monthly and yearly default to the period balance (0) and all-time defaults to
        // the total (1). A value that is not a number gives 0.
        String index = MoneyFormat.getString("SELECT_INDEX" + UserSettingStore.getSettings().cycle);
        if (TextUtils.isEmpty(index)) {
            if (UserSettingStore.getSettings().cycle == 1) {
                return 0;
            } else if (UserSettingStore.getSettings().cycle == 0) {
                return 0;
            }
            return 1;
        }
        try {
            return Integer.parseInt(index);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(final View v) {
        // Context is cast to Activity here and in several branches below, so this view must be
        // created with an Activity context. Request code 10002 is delivered to that activity.
        if (v == layoutEmpty || v == jiyibiIcon) {
            // 空列表时或点击图标记一笔
            Intent intent = new Intent(getContext(), WriteBillActivity.class);
            ((Activity) getContext()).startActivityForResult(intent, 10002);

        } else if (v == chartIcon) {
            // 图表
            Intent intent = new Intent(getContext(), BillChartActivity.class);
            // The month is passed zero-based, as kept in selectMonth.
            intent.putExtra("select_year", selectYear);
            intent.putExtra("select_month", selectMonth);
            getContext().startActivity(intent);
        } else if (v == accountIcon) {
            // 切换账本
            if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.openDrawer(Gravity.LEFT);
                if (leftDrawer != null) {
                    // Called by hand because the drawer is opened from code, so the drawer can
                    // refresh its contents.
                    leftDrawer.onDrawerOpened();
                }
            } else {
                drawerLayout.closeDrawers();
            }
        } else if (v == uploadText) {
            // 同步本地数据至云端
            if (AVUser.getCurrentUser() == null) {
                // 点击登录
                EventMessage message = new EventMessage(1001);
                EventBus.getDefault().post(message);
                return;
            }
            if (AVUser.getCurrentUser() != null) {
                // 正在同步不提示
                if (uploadText.getText().equals("正在同步...")) {
                    return;
                }
                // 普通同步功能
                if (uploadText.getText().equals("正在同步..."))
                    return;
                // The label doubles as a busy flag. It is cleared by onSyncFailed or by
                // updateSyncState once sync reports back through onAction.
                uploadText.setText("正在同步...");
                BillSyncManager.getInstance().startUpload();
            }
        } else if (v == closeNoticeButton) {
            // 关闭同步提示，再也不显示
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle("关闭提示");
            builder.setMessage("关闭后此提示不再出现，你也可以通过点击\"我的\"中的\"同步账单\"完成同步。");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // updateSyncState reads this flag and, while a user is signed in, keeps the
                    // notice hidden from then on.
                    MoneyFormat.putString("KEY_SHOW_UNSYNCHRONIZED", "true");
                    updateSyncState();

                }
            });
            builder.show();
        } else if (v == searchIcon) {
            // 账单搜索
            MobclickAgent.onEvent(context, "bill_search");
            Intent intent = new Intent(getContext(), BillSearchActivity.class);
            getContext().startActivity(intent);
        } else if (v == yueLayout) {
            // In both budget modes the tap opens BudgetActivity for the period shown. Otherwise it
            // opens a picker to switch between the period balance and the all-time total.
            if ("30".equals(UserSettingStore.getSettings().showType)
                    || "10".equals(UserSettingStore.getSettings().showType)) {
                String month = "";
                String year = "";
                // 通过TextView获取年、月
                if (cycleText != null && cycleText.getText() != null) {
                    String text = cycleText.getText().toString();
                    // Only monthly labels contain the month character. For a label of the form
                    // X年7月, splitting on the year character gives year X and month "7", which is
                    // one-based. Yearly and all-time labels pass empty strings.
                    if (text.contains("月")) {
                        String str[] = text.split("年");
                        year = str[0];
                        month = str[1].split("月")[0];
                    }
                }
                BudgetActivity.start((Activity) getContext(), year, month);
            } else {
                if (yuePicker == null) {
                    yuePicker = new UIPickerView(getContext());
                    yuePicker.setWheelValue(yueOptions);
                    yuePicker.setOnPickerSelectListener(new OnPickerSelectListener() {
                        @Override
                        public void onPickerSelect(View view, int position) {
                            // 选择修改
                            yueText.setText(yueOptions[yuePicker.getCurrentItem()]);
                            // Saved under the current cycle's key so getSelectYueIndex returns it
                            // for that cycle, and updateSummary then redraws with it.
                            MoneyFormat.putString("SELECT_INDEX" + UserSettingStore.getSettings().cycle,
                                    yuePicker.getCurrentItem() + "");
                            pendingSelection = -1;
                            updateSummary();
                        }
                    });
                }

                if (!((Activity) getContext()).isFinishing()) {
                    // The wheel values are set again on each show because updateSummary may have
                    // switched yueOptions between monthly and yearly wording.
                    yuePicker.setWheelValue(yueOptions);
                    yuePicker.show();
                }
            }
        } else if (v == cycleText) {
            if (AVUser.getCurrentUser() == null) {
                // 点击登录
                EventMessage message = new EventMessage(1001);
                EventBus.getDefault().post(message);
                return;
            }
            // -- 以月份为统计周期
            if (UserSettingStore.getSettings().cycle == 0) {
                if (monthPicker == null) {
                    monthPicker = new UIMonthPicker(getContext());
                    monthPicker.setOnPickerSelectListener(new OnPickerSelectListener() {
                        @Override
                        public void onPickerSelect(View view, int position) {
                            UserSettingStore.getSettings().cycle = 0;
                            UserSettingStore.save(UserSettingStore.getSettings(), null);
                            pendingSelection = -1;
                            selectYear = Integer.parseInt(monthPicker.getYear());
                            // The picker's month is one-based, so one is subtracted to match
                            // Calendar.MONTH.
                            selectMonth = Integer.parseInt(monthPicker.getMonth()) - 1;
                            // 刷新界面，统计汇总信息
                            reloadData();
                        }
                    });
                }
                monthPicker.setCenterButton(new CenterClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // The yearly switch is held in memory without saving. It is saved only
                        // once a year is picked, in the year picker's listener.
                        UserSettingStore.getSettings().cycle = 1;
                        cycleText.performClick();
                    }
                }, new CenterClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        UserSettingStore.getSettings().cycle = 2;
                        UserSettingStore.save(UserSettingStore.getSettings(), null);
                        reloadData();
                    }
                });
                if (!((Activity) getContext()).isFinishing())
                    monthPicker.show();
                // -- 以年度或全部为统计周期
            } else if (UserSettingStore.getSettings().cycle == 2 || UserSettingStore.getSettings().cycle == 1) {
                if (yearPicker == null) {
                    yearPicker = new UIPickerView(getContext());
                    // Years run from 1970 to ten years past the current one, so the wheel index is
                    // the year minus 1970.
                    yearPicker.setWheelValue(1970, AppContext.currentYear + 10, 0);
                    yearPicker.setCurrentItem(AppContext.currentYear - 1970);
                    yearPicker.setOnPickerSelectListener(new OnPickerSelectListener() {
                        @Override
                        public void onPickerSelect(View view, int position) {
                            UserSettingStore.getSettings().cycle = 1;
                            UserSettingStore.save(UserSettingStore.getSettings(), null);
                            selectYear = yearPicker.getCurrentItem() + 1970;
                            pendingSelection = -1;
                            // 刷新界面，统计汇总信息
                            reloadData();
                        }
                    });
                }
                yearPicker.setCenterButton(new CenterClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        UserSettingStore.getSettings().cycle = 0;
                        // Switching to monthly is likewise not saved until a month is picked. The
                        // click then reopens cycleText and shows the month picker.
                        cycleText.performClick();
                    }
                }, new CenterClickListener() {

                    @Override
                    public void onViewClick(View v) {
                        UserSettingStore.getSettings().cycle = 2;
                        UserSettingStore.save(UserSettingStore.getSettings(), null);
                        reloadData();
                    }
                });
                if (!((Activity) getContext()).isFinishing())
                    yearPicker.show();
            } else
                // -- 以全部为统计周期
                if (UserSettingStore.getSettings().cycle == 2) {
                    if (infoPicker == null) {
                        infoPicker = new UIInfoPicker(getContext());
                    }
                    infoPicker.setCenterButton(new CenterClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            UserSettingStore.getSettings().cycle = 1;
                            UserSettingStore.save(UserSettingStore.getSettings(), null);
                            cycleText.performClick();
                        }
                    }, new CenterClickListener() {

                        @Override
                        public void onViewClick(View v) {
                            UserSettingStore.getSettings().cycle = 0;
                            UserSettingStore.save(UserSettingStore.getSettings(), null);
                            cycleText.performClick();
                        }
                    });
                    if (!((Activity) getContext()).isFinishing())
                        infoPicker.show();
                }

        } else
            // 预算设置
            if (v == layoutBudget) {
                if (AVUser.getCurrentUser() == null) {
                    // 点击登录
                    EventMessage message = new EventMessage(1001);
                    EventBus.getDefault().post(message);
                    return;
                }
                // Passed as the "showType" extra so CycleSettingActivity opens on its budget
                // setting.
                showType = "Budget";
                Intent intent = new Intent(context, CycleSettingActivity.class);
                intent.putExtra("showType", showType);
                context.startActivity(intent);
            } else if (v == layoutYear) {
                // 年度账单
                Intent intent = new Intent(context, BillYearActivity.class);
                intent.putExtra("selectYear", selectYear);
                context.startActivity(intent);
            } else if (v == layoutTeach) {
                // 根据配置跳转到星座、许愿或抓娃娃
                // The prefix of firstViewAd decides the target page; an empty value or an unknown
                // prefix opens the star detail page. applyTheme picks the matching icon and label.
                if (firstViewAd != null && !firstViewAd.equals("")) {
                    if (firstViewAd.startsWith("xingzuo")) {
                        Intent intent = new Intent(getContext(), StarDetailActivity.class);
                        intent.putExtra("more_item_type", "0");
                        context.startActivity(intent);

                    } else if (firstViewAd.startsWith("xuyuan")) {
                        Intent intent = new Intent(context, WishActivity.class);
                        context.startActivity(intent);

                    } else if (firstViewAd.startsWith("zhuawawa")) {
                        String zhuaUrl = firstViewAd.split("[|]")[1];
                        Intent intent = new Intent(context, WebH5Activity.class);
                        intent.putExtra("title", "免费抓娃娃");
                        // Links to that one host need a signed-in user, and get the user query
                        // string from BillUploader appended. Other links open unchanged.
                        if (zhuaUrl.contains("loovee.com")) {
                            if (AVUser.getCurrentUser() == null) {
                                // 点击登录
                                EventMessage message = new EventMessage(1001);
                                message.activity = (Activity) context;
                                // An empty callback, so nothing resumes after sign-in and the user
                                // taps the entry again.
                                message.callback = new ActionCallback() {
                                    @Override
                                    public void onAction(String action, int type, int code) {

                                    }
                                };
                                EventBus.getDefault().post(message);
                                return;
                            } else {

                                intent.putExtra("url", zhuaUrl + BillUploader.getUserInfoQuery());
                            }
                        } else {
                            intent.putExtra("url", zhuaUrl);
                        }
                        context.startActivity(intent);

                    } else {
                        Intent intent = new Intent(getContext(), StarDetailActivity.class);
                        intent.putExtra("more_item_type", "0");
                        context.startActivity(intent);

                    }
                } else {
                    Intent intent = new Intent(getContext(), StarDetailActivity.class);
                    intent.putExtra("more_item_type", "0");
                    context.startActivity(intent);
                }

            } else if (v == layoutImg) {
                if (AVUser.getCurrentUser() == null) {
                    // 点击登录
                    EventMessage message = new EventMessage(1001);
                    EventBus.getDefault().post(message);
                    return;
                }
                // 我的资产
                MobclickAgent.onEvent(context, "AssetsActivity");
                Intent intent = new Intent(context, AssetsActivity.class);
                context.startActivity(intent);

            } else if (v == layoutShopping) {
                MobclickAgent.onEvent(context, "OneActivity");
                Intent intent = new Intent(context, OneActivity.class);
                context.startActivity(intent);

            } else if (v.getId() == R.id.billImg) {
                //图片查看
                BillModel billModel = (BillModel) v.getTag();
                ImageViewerDialog.getInstance().show(context, billModel.billImg, 0);

            } else
                // 隐私模式
                if (v == expenseLayout) {
                    String state = MoneyFormat.getString("eyes_state");
                    if (TextUtils.isEmpty(state) || "open".equals(state)) {
                        // An empty state counts as open, so the first tap hides the figures.
                        // updateSummary then redraws with the masking applied.
                        MoneyFormat.putString("eyes_state", "close");
                    } else {
                        MoneyFormat.putString("eyes_state", "open");
                    }
                    updateSummary();
                }

    }

    // 点击账单查看详情
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row, so the adapter index is position minus 1.
        if (position == 0) {
            return;
        }
        try {
            BillModel billModel = billAdapter.getItem(position - 1);
            if (billModel != null && billModel._id > 0) {
                // The bill is reloaded by _id so the detail page gets the stored record, not the
                // list's copy. Rows with _id 0 or below are ignored.
                billModel = (BillModel) DatabaseManager.getQueryBuilder(BillModel.class).where().eq("_id", billModel._id).queryForFirst();
                Activity activity = (Activity) getContext();
                Intent intent = new Intent(activity, BillDetailActivity.class);
                intent.putExtra("bill", billModel);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 提示是否删除账单记录
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Returning true on the header row consumes the long press without showing the delete
        // menu.
        if (position == 0) {
            return true;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BillModel model = billAdapter.getItem(position - 1);

                // Only rows saved locally (_id above 0) are checked for a cloud copy. Every row is
                // still deleted locally below.
                if (model._id > 0) {
                    try {
                        BillModel savedModel = (BillModel) DatabaseManager.getQueryBuilder(BillModel.class).where().eq("_id", model._id).queryForFirst();
                        // A non-empty objectId means the bill was uploaded. The cloud copy is then
                        // marked with delete = 2 in the background rather than removed.
                        if (!TextUtils.isEmpty(savedModel.objectId)) {
                            String className = BillModel.class.getSimpleName();
                            // 按用户注册时间选择云端表名
                            AVObject avUser = AVUser.getCurrentUser();
                            // Users created after a fixed millisecond cutoff keep bills in a
                            // per-year class named after their creation year. Everyone else uses
                            // the plain BillModel class.
                            if (avUser != null && avUser.getCreatedAt().getTime() > 1609430400000L) {
                                className = "BillModel_" + DateUtils.format(avUser.getCreatedAt().getTime(), "yyyy");
                            }
                            AVObject billObject = AVObject.createWithoutData(className, savedModel.objectId);
                            billObject.put("delete", 2);
                            billObject.saveInBackground();
                            // 同步关联的资产
                            if (savedModel.assets != null) {
                                // Assets linked to the deleted bill are synced too. On success the
                                // local assets row gets its objectId, so later syncs address the
                                // same cloud object.
                                AssetsRemote.syncAssets(savedModel, new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        // 保存成功后更新本地资产的objectId
                                        if (e == null) {
                                            HashMap<String, Object> update = new HashMap<>();
                                            update.put("objectId", savedModel.assets.objectId);
                                            DatabaseManager.update(savedModel.assets, update);
                                        }
                                    }
                                });
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The local delete and reload run right away, without waiting for the background
                // cloud save to finish.
                DatabaseManager.delete(model);
                reloadData();
            }
        });
        builder.create();
        builder.show();
        // Returning true stops a normal item click from firing after the long press.
        return true;
    }

    // 下拉时弹出今日账单
    @Override
    public void onRefresh() {
        // The spinner is stopped at once. The pull gesture only opens today's popup and does not
        // reload the list.
        swipeRefreshLayout.setRefreshing(false);
        // Skipped while a popup is open, so repeated pulls do not stack windows.
        if (!isPopupShowing()) {
            RelativeLayout view = createTodayPopView();
            // The window is full-screen size and anchored below the drawer's left panel. Outside
            // touches are allowed to close it.
            popupWindow = new PopupWindow(view, DisplayInfo.screenWidth, DisplayInfo.screenHeight);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(lefttable);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (billAdapter == null) {
            return;
        }
        // The counts include the header and footer rows, so more bills are requested once the
        // footer comes into view.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMoreBills();
        }
        // In the all-time cycle the summary is recomputed on every scroll callback.
        if (UserSettingStore.getSettings().cycle == 2) {
            updateSummary();
        }
    }

    /**
     * 应用程序主题设定
     */
    public void applyTheme(boolean refresh) {
        try {
            Resources resources = context.getResources();
            // The skin's title color is used when available. A null state list or a color of 0
            // falls back to the app's own resource.
            ColorStateList color = SkinManager.getInstance().getResourceManager().getColorStateList("title_bg_color");
            if (color == null) {
                color = resources.getColorStateList(R.color.title_bg_color);
            }
            int color_title_bg_color = SkinManager.getInstance().getResourceManager().getColor("title_bg_color");
            if (color_title_bg_color == 0) {
                color_title_bg_color = resources.getColor(R.color.title_bg_color);
            }

            int drawableColors[] = new int[3];
            drawableColors[0] = color_title_bg_color;
            // The header gradient runs left to right from the full color to copies at alpha 60 and
            // 30.
            drawableColors[1] = SkinManager.getInstance().getResourceManager().getColorWithAlpha(color_title_bg_color, 60);
            drawableColors[2] = SkinManager.getInstance().getResourceManager().getColorWithAlpha(color_title_bg_color, 30);

            GradientDrawable colorDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, drawableColors);
            headerView.setBackground(colorDrawable);

            Drawable drawable = resources.getDrawable(R.drawable.icon_bill_budget).mutate();
            budgetIcon.setImageDrawable(ChartColorUtils.tintDrawable(drawable, color));

            drawable = resources.getDrawable(R.drawable.icon_bill_year).mutate();
            yearIcon.setImageDrawable(ChartColorUtils.tintDrawable(drawable, color));

            // Same prefix rules as the teach branch in onClick. An empty or unknown value shows
            // the star icon and label.
            if (firstViewAd != null && !firstViewAd.equals("")) {
                if (firstViewAd.startsWith("xingzuo")) {
                    drawable = resources.getDrawable(R.drawable.icon_bill_xingzuo).mutate();
                    teachIcon.setImageDrawable(ChartColorUtils.tintDrawable(drawable, color));
                    teachText.setText("看星座");
                } else if (firstViewAd.startsWith("xuyuan")) {
                    drawable = resources.getDrawable(R.drawable.icon_bill_xuyuan).mutate();
                    teachIcon.setImageDrawable(ChartColorUtils.tintDrawable(drawable, color));
                    teachText.setText("许愿望");
                } else if (firstViewAd.startsWith("zhuawawa")) {
                    drawable = resources.getDrawable(R.drawable.icon_bill_wawa).mutate();
                    teachIcon.setImageDrawable(ChartColorUtils.tintDrawable(drawable, color));
                    teachText.setText("抓娃娃");
                } else {
                    drawable = resources.getDrawable(R.drawable.icon_bill_xingzuo).mutate();
                    teachIcon.setImageDrawable(ChartColorUtils.tintDrawable(drawable, color));
                    teachText.setText("看星座");
                }
            } else {
                drawable = resources.getDrawable(R.drawable.icon_bill_xingzuo).mutate();
                teachIcon.setImageDrawable(ChartColorUtils.tintDrawable(drawable, color));
                teachText.setText("看星座");
            }

            drawable = resources.getDrawable(R.drawable.icon_bill_manager).mutate();
            managerIcon.setImageDrawable(ChartColorUtils.tintDrawable(drawable, color));

            drawable = resources.getDrawable(R.drawable.icon_bill_one).mutate();
            oneIcon.setImageDrawable(ChartColorUtils.tintDrawable(drawable, color));

            drawable = resources.getDrawable(R.drawable.jiyibi_1).mutate();
            jiyibiIcon.setImageDrawable(ChartColorUtils.tintDrawable(drawable, color));

            if (refresh) {
                // When called for a theme change, a redraw is scheduled 200 ms later. Exceptions
                // are only logged, leaving any icons that were not reached in their previous
                // state.
                postInvalidateDelayed(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSyncState() {
        String sync = MoneyFormat.getString("KEY_SHOW_UNSYNCHRONIZED");
        // The notice shows unless it was dismissed through closeNoticeButton, which stores "true".
        boolean show = TextUtils.isEmpty(sync) || !sync.equals("true");
        // Without a user, the sign-in prompt is always shown, whatever the dismissal flag says.
        if (AVUser.getCurrentUser() == null) {
            uploadText.setText("登录后可以同步账单至云端,永久保存");
            findViewById(R.id.localdata_upload_layout).setVisibility(View.VISIBLE);
        } else if (!uploadText.getText().equals("同步失败，请检查网络是否通畅，点击重新尝试")) {
            uploadText.setText("您有账单未及时同步到云端，打开网络，点击一键同步");
            if (BillUploader.hasUnuploadedBills() && show) {
                findViewById(R.id.localdata_upload_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.localdata_upload_layout).setVisibility(View.GONE);
            }
        }

        // Only the label is refreshed here. The summary figures are not recomputed.
        if (UserSettingStore.getSettings().cycle == 1) {
            // An unset selectYear falls back to AppContext's current year and month.
            if (selectYear > 0 && selectMonth >= 0) {
                String cycle = selectYear + "年";
                cycleText.setText(cycle);
            } else {
                String cycle = AppContext.currentYear + "年";
                cycleText.setText(cycle);
            }
        } else if (UserSettingStore.getSettings().cycle == 2) {
            String cycle = "全部";
            cycleText.setText(cycle);
        } else {
            String cycle;
            if (selectYear > 0 && selectMonth >= 0) {
                cycle = selectYear + "年" + (selectMonth + 1) + "月";
            } else {
                cycle = AppContext.currentYear + "年" + (AppContext.currentMonth + 1) + "月";
            }
            cycleText.setText(cycle);
        }

    }

    // 关闭popupwindow
    public void dismissPopup() {
        // A no-op when no popup was created or it is already closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
