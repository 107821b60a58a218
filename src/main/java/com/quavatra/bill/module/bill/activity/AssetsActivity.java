/*
 * Shows the asset overview. Each load first makes sure one built-in row exists in the local
 * database for every type from 0 to 7. It then reads them in a fixed order, adds up positive
 * values as assets and negative values as liabilities, shows assets, liabilities and net worth,
 * and appends an unsaved "AddAssets" row at the end. Tapping a built-in row opens the add flow for
 * that kind, while rows with an empty address open their detail screen. Only rows with an empty
 * address can be long-pressed and deleted, first remotely and then locally. EventBus messages 3001
 * and 3002 clear the adapter and reload everything.
 */
package com.quavatra.bill.module.bill.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.ChartColorUtils;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.util.Logger;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.view.DividerItemDecoration;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.adapter.AssetsAdapter;
import com.quavatra.bill.module.bill.remote.AssetsRemote;
import com.quavatra.bill.module.bill.model.AssetsModel;

import lib.widget.recycler.adapter.AssetsItemClickListener;
import lib.widget.recycler.adapter.AssetsItemLongClickListener;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述:资产管理
 */
public class AssetsActivity extends BaseSwipeBackActivity implements AssetsItemClickListener<AssetsModel>, AssetsItemLongClickListener<AssetsModel> {

    private Context context;

    /**
     * One listener instance handles the back button and is also passed to AssetsAdapter, so rows
     * built by the adapter can route clicks through it.
     */
    private AssetsClickListener clickListener = new AssetsClickListener();

    private RelativeLayout topLayout;

    private ImageView backImage;

    private TextView titleView, netAssetsView, assetsValueView, liabilitiesView;

    private RecyclerView recyclerView;

    private AssetsAdapter adapter;
    /**
     * Replaced on every load by the query result, then extended with the sentinel row.
     */
    private List<AssetsModel> assetsList = new ArrayList<>();
    /**
     * totalLiabilities collects negative values, so it is zero or below.
     */
    private double totalAssets = 0, totalLiabilities = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registered before any reload event can arrive and unregistered in onDestroy, so the bus
        // stops delivering to a destroyed activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_assets);
        initViews();
        setupRecyclerView();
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
        // 资产有变动时重新加载
        switch (message.what) {
            case 3001:
                // Both event codes clear the adapter before loadAssets supplies fresh data through
                // setData.
                adapter.clear();
                loadAssets();
                break;
            case 3002:
                adapter.clear();
                loadAssets();
                break;
        }
    }

    private void initViews() {
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        backImage = (ImageView) findViewById(R.id.imgBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        netAssetsView = (TextView) findViewById(R.id.tvNetAssets);
        assetsValueView = (TextView) findViewById(R.id.tvAssetsValue);
        liabilitiesView = (TextView) findViewById(R.id.tvLiabilities);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    private void setupRecyclerView() {
        // The header keeps a 520:1080 ratio to screen width; a 720px screen gives 720 × 520 / 1080
        // = 346px after integer division.
        topLayout.getLayoutParams().height = DisplayInfo.screenWidth * 520 / 1080;
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, 0, false));

        // The adapter starts empty and is filled by loadAssets. The activity itself is passed as
        // both the item-click and the long-click listener.
        adapter = new AssetsAdapter(context, new ArrayList<>(), this, this, clickListener);
        recyclerView.setAdapter(adapter);
        // 将字体颜色应用到标题、资产、负债、净资产
        applyFontColor();
        // 显示账本所有资产
        loadAssets();
    }

    private void loadAssets() {
        try {
            // 现金
            if (DatabaseManager.queryBuilder(AssetsModel.class).where().eq("type", 0).countOf() == 0) {
                AssetsModel assets = new AssetsModel();
                assets.name = "现金";
                assets.value = 0;
                assets.type = 0;
                assets.address = "cash";
                DatabaseManager.insert(assets);
            }
            // 借记卡
            if (DatabaseManager.queryBuilder(AssetsModel.class).where().eq("type", 1).countOf() == 0) {
                AssetsModel assets = new AssetsModel();
                assets.name = "借记卡";
                assets.value = 0;
                assets.type = 1;
                assets.address = "bank";
                DatabaseManager.insert(assets);
            }
            // 信用卡
            if (DatabaseManager.queryBuilder(AssetsModel.class).where().eq("type", 2).countOf() == 0) {
                AssetsModel assets = new AssetsModel();
                assets.name = "信用卡";
                assets.extra = "信用卡/蚂蚁花呗/京东白条";
                assets.value = 0;
                assets.type = 2;
                assets.address = "credit";
                DatabaseManager.insert(assets);
            }
            // 电子钱包
            if (DatabaseManager.queryBuilder(AssetsModel.class).where().eq("type", 3).countOf() == 0) {
                AssetsModel assets = new AssetsModel();
                assets.name = "电子钱包";
                assets.extra = "支付宝/微信";
                assets.value = 0;
                assets.type = 3;
                assets.address = "wallet";
                DatabaseManager.insert(assets);
            }
            // 负债
            if (DatabaseManager.queryBuilder(AssetsModel.class).where().eq("type", 4).countOf() == 0) {
                AssetsModel assets = new AssetsModel();
                assets.name = "负债";
                assets.extra = "贷款/借入";
                assets.value = 0;
                assets.type = 4;
                assets.address = "liabilities";
                DatabaseManager.insert(assets);
            }
            // 债权
            if (DatabaseManager.queryBuilder(AssetsModel.class).where().eq("type", 5).countOf() == 0) {
                AssetsModel assets = new AssetsModel();
                assets.name = "债权";
                assets.extra = "应收/出借";
                assets.value = 0;
                assets.type = 5;
                assets.address = "claim";
                DatabaseManager.insert(assets);
            }
            // 其他资产
            if (DatabaseManager.queryBuilder(AssetsModel.class).where().eq("type", 6).countOf() == 0) {
                AssetsModel assets = new AssetsModel();
                assets.name = "其他资产";
                assets.value = 0;
                assets.type = 6;
                assets.address = "others";
                DatabaseManager.insert(assets);
            }
            // 储值卡
            if (DatabaseManager.queryBuilder(AssetsModel.class).where().eq("type", 7).countOf() == 0) {
                AssetsModel assets = new AssetsModel();
                assets.name = "储值卡";
                assets.value = 0;
                assets.type = 7;
                assets.address = "prepay";
                DatabaseManager.insert(assets);
            }
            // 先列出类型 0-3 与 7 及以上，再列出类型 4-6
            assetsList = DatabaseManager.queryBuilder(AssetsModel.class).orderBy("type", true).where().le("type", 3).or().ge("type", 7).query();
            List<AssetsModel> list = DatabaseManager.queryBuilder(AssetsModel.class).orderBy("type", true).where().between("type", 4, 6).query();
            assetsList.addAll(list);
            // 计算总资产和总负债
            totalAssets = 0;
            totalLiabilities = 0;
            // Sums go through BigDecimal built from strings to avoid double rounding. For values
            // 100.5, −30 and 0, totalAssets is 100.5 and totalLiabilities is −30; a value of
            // exactly 0 counts toward neither.
            BigDecimal total = new BigDecimal("0");
            for (AssetsModel model : assetsList) {
                BigDecimal value = new BigDecimal(String.valueOf(model.value));
                if (model.value > 0) {
                    total = new BigDecimal(String.valueOf(totalAssets)).add(value);
                    totalAssets = total.doubleValue();
                } else if (model.value < 0) {
                    total = new BigDecimal(String.valueOf(totalLiabilities)).add(value);
                    totalLiabilities = total.doubleValue();
                }
            }
            // Totals are computed before the sentinel row is appended, so that row never affects
            // them.
            updateSummary();
            // An unsaved placeholder with type 11 and address "AddAssets" always ends the list.
            AssetsModel add = new AssetsModel();
            add.type = 11;
            add.address = "AddAssets";
            assetsList.add(add);
            adapter.setData(assetsList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void updateSummary() {
        BigDecimal total = new BigDecimal(String.valueOf(totalAssets));
        BigDecimal liabilities = new BigDecimal(String.valueOf(totalLiabilities));
        // Liabilities are negative, so adding them gives net worth: 100.5 + (−30) = 70.5.
        BigDecimal result = total.add(liabilities);
        // The HTML puts the label on one line and the formatted amount below it.
        assetsValueView.setText(Html.fromHtml("资产<br><font>" + MoneyFormat.formatMoney(totalAssets) + "</font>"));
        liabilitiesView.setText(Html.fromHtml("负债<br><font>" + MoneyFormat.formatMoney(totalLiabilities) + "</font>"));
        netAssetsView.setText(Html.fromHtml("净资产<br><font><strong><big><big>" + MoneyFormat.formatMoney(result.doubleValue()) + "</big></big></strong></font>"));
    }

    private void bindClickListeners() {
        backImage.setOnClickListener(clickListener);
    }

    private void applyFontColor() {
        // Without a stored "font_color" the layout's default colors stay. A stored value must be a
        // string Color.parseColor accepts, such as "#RRGGBB".
        String color = MoneyFormat.getString("font_color");
        if (!TextUtils.isEmpty(color)) {
            Resources resources = context.getResources();
            ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(color));
            titleView.setTextColor(colorStateList);
            assetsValueView.setTextColor(colorStateList);
            liabilitiesView.setTextColor(colorStateList);
            netAssetsView.setTextColor(colorStateList);
            // mutate gives this screen its own drawable state, so tinting the back arrow does not
            // change other uses of the same resource.
            Drawable drawable = resources.getDrawable(R.drawable.back).mutate();
            drawable = ChartColorUtils.tintDrawable(drawable, colorStateList);
            backImage.setImageDrawable(drawable);
        }
    }

    @Override
    public void onItemClick(View view, int position, AssetsModel assets) {
        if (assets != null) {
            // An empty address marks a user-created asset, which opens its details. A non-empty
            // address marks a built-in kind: cash, liabilities, claim and others go straight to
            // the detail form, and every other address goes to the list screen. AssetsAddActivity
            // routes the same keys the same way.
            if (TextUtils.isEmpty(assets.address)) {
                // 查看详情
                Intent intent = new Intent(context, AssetsDetailActivity.class);
                intent.putExtra("assets", assets);
                startActivity(intent);
            } else {
                Intent intent;
                if ("cash".equals(assets.address) || "liabilities".equals(assets.address) || "claim".equals(assets.address) || "others".equals(assets.address)) {
                    intent = new Intent(context, AssetsAddDetailActivity.class);
                } else {
                    intent = new Intent(context, AssetsAddListActivity.class);
                }
                intent.putExtra("assets_add_type", assets.address);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position, final AssetsModel assets) {
        // Only user-created rows, those with an empty address, offer deletion.
        if (assets != null && TextUtils.isEmpty(assets.address)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String[] items = new String[]{"删除"};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgressDialog("正在删除");
                    // The remote delete runs first. The local row is deleted and the list reloaded
                    // only on success, and the progress dialog is dismissed on both outcomes.
                    AssetsRemote.delete(assets, new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            dismissProgressDialog();
                            if (e == null) {
                                DatabaseManager.delete(assets);
                                adapter.clear();
                                loadAssets();
                            } else {
                                Logger.toast("删除异常，请稍后重试");
                            }
                        }
                    });
                }
            });
            builder.create();
            builder.show();
        }
    }

    private final class AssetsClickListener extends CenterClickListener {
        @Override
        public void onViewClick(View v) {
            // The back image finishes the screen. A view with id assetsAdd opens
            // AssetsAddActivity; such views can come from the adapter, which receives this
            // listener.
            if (v == backImage) {
                finish();
            } else {
                if(v.getId() == R.id.assetsAdd){
                    Intent intent = new Intent(context, AssetsAddActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

}
