/*
 * Shows one product's detail page. It fetches the product through CommerceDataService, then fills
 * an image pager, name, prices, type chips, detail images and a one-review preview. The selected
 * type (currentType) is the shared state: picking a type chip runs refreshDetail and
 * updateBuyButton again, and they redraw the page for that type. Add-to-cart and buy both open one
 * bottom spec dialog, which is built once and reused. The commit button's tag holds the action to
 * run, and that action goes ahead only when every specification has a chosen value. The dialog's
 * price and the quantity field follow each pick, and scrolling the list fades a floating bar in.
 */
package com.beldenia.commerce.module.detail;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.DrawableUtil;
import com.quavatra.base.util.Logger;
import com.quavatra.base.view.WarpLinearLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.beldenia.commerce.R;
import com.beldenia.commerce.callback.CommerceCallback;
import com.beldenia.commerce.callback.ResultCallback;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.beldenia.commerce.constant.OrderStatus;
import com.beldenia.commerce.service.CommerceDataService;
import com.beldenia.commerce.module.cart.CartMainActivity;
import com.beldenia.commerce.module.cart.CartManager;
import com.beldenia.commerce.module.detail.adapter.DetailImageAdapter;
import com.beldenia.commerce.module.detail.adapter.DetailPagerAdapter;
import com.beldenia.commerce.module.detail.adapter.DetailAddImageAdapter;
import com.beldenia.commerce.module.evaluate.EvaluateListActivity;
import com.beldenia.commerce.module.evaluate.EvaluateManager;
import com.beldenia.commerce.module.evaluate.adapter.AddImageAdapter;
import com.beldenia.commerce.module.evaluate.model.EvaluateContentModel;
import com.beldenia.commerce.module.evaluate.model.EvaluateLevelModel;
import com.beldenia.commerce.module.main.adapter.view.advertise.LoopViewPager;
import com.beldenia.commerce.module.model.BaseCommerceModel;
import com.beldenia.commerce.module.model.BaseCommerceModel.CommerceSpecification;
import com.beldenia.commerce.module.model.CommerceModel;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.settle.SettleMainActivity;
import com.beldenia.commerce.helper.EvaluateUtils;
import com.beldenia.commerce.helper.ImageOptions;
import com.beldenia.commerce.helper.OrderCalculator;
import com.beldenia.commerce.helper.PriceFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommerceDetailActivity extends CommerceSwipeBackActivity implements OnPageChangeListener, OnClickListener, AbsListView.OnScrollListener {
    private LoopViewPager imageViewPager;
    private TextView pageNumText;
    private TextView nameText;
    private TextView desText;
    private TextView currentPriceText;
    private TextView originalPriceText;
    private TextView evaluateTitleText;
    private LinearLayout evaluateLayout;
    private RelativeLayout cartLayout;
    private RelativeLayout onlineServiceLayout;
    private TextView addToCartButton;
    private TextView buyButton;
    private TextView cartUnreadText;

    private DetailImageAdapter listAdapter;
    /**
     * Read from the launching intent in onCreate. After fetchDetail succeeds, its typeList is read
     * without a size check, so it needs at least one entry.
     */
    private CommerceModel commerce;

    private WarpLinearLayout typeLayout;
    private TextView selectedTypeView;
    /**
     * Null until the detail fetch succeeds, which is why updateBuyButton checks it before reading
     * its status.
     */
    private BaseCommerceModel.CommerceType currentType;

    /**
     * Handles taps on the type chips that loadDetail creates. Those chips exist only when there
     * are two or more types, so selectedTypeView is already set when this runs.
     */
    private OnClickListener typeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A chip's view id is its position in typeList, because loadDetail assigns it with
            // setId(i).
            int index = v.getId();
            BaseCommerceModel.CommerceType type = commerce.typeList.get(index);
            // Tapping the chip that is already selected does nothing, which avoids rebuilding the
            // pager and the specs.
            if (currentType == type) {
                return;
            }
            currentType = type;
            // The old chip is drawn as unselected before selectedTypeView is pointed at the tapped
            // one. Doing these in the other order would leave both chips drawn as unselected.
            selectedTypeView.setTextColor(getResources().getColor(R.color.font_color));
            selectedTypeView.setBackgroundResource(R.drawable.bg_light_gray_corner_solid);
            selectedTypeView = (TextView) v;
            selectedTypeView.setBackgroundResource(R.drawable.bg_commerce_color_corner_solid);
            selectedTypeView.setTextColor(Color.WHITE);
            refreshDetail();
            updateBuyButton();
        }
    };

    /**
     * Called after loadDetail has started. The views were already found in initViews, so none of
     * these references are null.
     */
    private void setListeners() {
        imageViewPager.addOnPageChangeListener(this);
        addToCartButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        onlineServiceLayout.setOnClickListener(this);
    }

    /**
     * Checks only currentType's specifications and stops at the first one with no chosen value
     * (selectIndex -1). It shows a toast asking for that specification by name. A type with no
     * specification list always passes.
     */
    private boolean isSpecSelected() {
        ArrayList<CommerceSpecification> specificationList = currentType.specificationList;
        if (specificationList != null) {
            for (CommerceSpecification specification : specificationList) {
                if (specification.selectIndex == -1) {
                    Logger.showToast("请选择" + specification.name);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * There are three cases. First, a non-zero product status disables both buttons and shows that
     * status's name. Second, the product status is 0 but the type status is non-zero, so the
     * type's status name is shown instead. Third, both buttons are enabled and the label is
     * statusNames[0], because commerce.status is 0 on that branch. Both status values are used as
     * array indexes, so they must fall inside statusNames.
     */
    private void updateBuyButton() {
        if (commerce.status != 0) {
            buyButton.setEnabled(false);
            buyButton.setBackgroundColor(getResources().getColor(R.color.main_text_color_gray));
            buyButton.setText(OrderStatus.statusNames[commerce.status]);
            // Only the enabled state of add-to-cart changes here. Its look is left to its own
            // drawable states.
            addToCartButton.setEnabled(false);
        } else if (currentType != null && currentType.status != 0) {
            buyButton.setEnabled(false);
            buyButton.setText(OrderStatus.statusNames[currentType.status]);
            buyButton.setBackgroundColor(getResources().getColor(R.color.main_text_color_gray));
            addToCartButton.setEnabled(false);
        } else {
            addToCartButton.setEnabled(true);
            buyButton.setEnabled(true);
            buyButton.setBackgroundResource(R.drawable.btn_commerce_bg);
            buyButton.setText(OrderStatus.statusNames[commerce.status]);
        }
    }

    /**
     * The spinner is shown and the list and bottom bar are hidden until the fetch ends. This stops
     * the user from acting on an empty product.
     */
    private void loadDetail() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.list).setVisibility(View.GONE);
        findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        // The callback updates views only through runOnUiThread. The success branch reads the
        // fields of commerce rather than result.
        CommerceDataService.fetchDetail(this.commerce, new ResultCallback() {
            @Override
            public void onResult(Object result, AVException e) {
                if (result != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            findViewById(R.id.list).setVisibility(View.VISIBLE);
                            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                            // The first type starts as selected, and its chip is highlighted in
                            // the loop below.
                            currentType = commerce.typeList.get(0);
                            // With a single type there is nothing to choose, so the chip row is
                            // hidden and no chips are made.
                            if (commerce.typeList.size() == 1) {
                                typeLayout.setVisibility(View.GONE);
                            } else {
                                typeLayout.setVisibility(View.VISIBLE);

                                for (int i = 0; i < commerce.typeList.size(); i++) {
                                    TextView typeView = (TextView) LayoutInflater.from(CommerceDetailActivity.this).inflate(R.layout
                                            .commerce_detail_type_text, null);
                                    typeView.setText(commerce.typeList.get(i).name);
                                    // The id equals the index, and typeClickListener uses it to
                                    // look up the type.
                                    typeView.setId(i);
                                    typeView.setOnClickListener(typeClickListener);
                                    typeLayout.addView(typeView);
                                    if (i == 0) {
                                        selectedTypeView = typeView;
                                        selectedTypeView.setBackgroundResource(R.drawable.bg_commerce_color_corner_solid);
                                        selectedTypeView.setTextColor(Color.WHITE);
                                    }
                                }
                            }
                            // Runs in this order: refreshDetail fills the page for currentType,
                            // updateBuyButton reads that type's status, and then the reviews are
                            // requested.
                            refreshDetail();
                            updateBuyButton();
                            loadEvaluates();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed fetch leaves the list and bottom bar hidden and shows the
                            // no-network view in place of the spinner.
                            showNoWifi();
                        }
                    });
                }
            }
        });
    }

    private void showNoWifi() {
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.nowifi).setVisibility(View.VISIBLE);
    }

    private ListView listView;
    private View headerView;

    private void initViews() {
        listView = (ListView) findViewById(R.id.list);
        listView.setOnScrollListener(this);
        // The header is added before setAdapter. Older ListView versions refuse addHeaderView once
        // an adapter has been set.
        headerView = getLayoutInflater().inflate(R.layout.commerce_detail_header, null);
        listView.addHeaderView(headerView);
        listAdapter = new DetailImageAdapter(listView);
        listView.setAdapter(listAdapter);
        imageViewPager = (LoopViewPager) findViewById(R.id.viewpager);
        pageNumText = (TextView) findViewById(R.id.num);
        nameText = (TextView) findViewById(R.id.name);
        desText = (TextView) findViewById(R.id.des);
        currentPriceText = (TextView) findViewById(R.id.currentPrice);
        originalPriceText = (TextView) findViewById(R.id.origPrice);
        addToCartButton = (TextView) findViewById(R.id.add_to_cart);
        evaluateTitleText = (TextView) findViewById(R.id.evaluate_title);
        evaluateLayout = (LinearLayout) findViewById(R.id.layout_evaluate);
        buyButton = (TextView) findViewById(R.id.buy);
        cartLayout = (RelativeLayout) findViewById(R.id.layout_cart);
        onlineServiceLayout = (RelativeLayout) findViewById(R.id.img_online_service);
        cartUnreadText = (TextView) findViewById(R.id.cart_unread);
        typeLayout = (WarpLinearLayout) findViewById(R.id.typelayout);
        typeLayout.setHorizontal_Space(DensityUtil.dp2px(10));
        typeLayout.setVertical_Space(DensityUtil.dp2px(10));
        // The spacing is converted from dp to pixels. For example, 10dp on a 3x-density screen
        // becomes 30px.
        typeLayout.setGrivate(1);
    }

    /**
     * These dialog views stay null until the first showSpecDialog call. That is why buildSpecViews
     * returns early while specDialog is null.
     */
    private Dialog specDialog;
    private ImageView specImage;
    private TextView specPriceText;
    private TextView specText;
    private ImageView closeImage;
    private LinearLayout specLayout;
    private TextView commitButton;
    private TextView minusButton;
    private TextView plusButton;
    private TextView specQuantityText;

    /**
     * On the first call the dialog is built, its views are found and the spec chips are built.
     * Later calls only show it again.
     */
    private void showSpecDialog(Runnable action) {
        if (specDialog == null) {
            specDialog = new Dialog(this, R.style.FullHeightDialog);
            // The dialog is shown before its window attributes are changed, so the window already
            // exists when getWindow is called.
            specDialog.show();
            Window mWindow = specDialog.getWindow();
            WindowManager.LayoutParams mParams = mWindow.getAttributes();
            mParams.gravity = Gravity.BOTTOM;
            mParams.width = WindowManager.LayoutParams.FILL_PARENT;
            // The dialog takes two thirds of the screen height. For example, a 1920px screen gives
            // 1280px, with integer division.
            mParams.height = DisplayInfo.screenHeight * 2 / 3;
            specDialog.onWindowAttributesChanged(mParams);
            mWindow.setWindowAnimations(R.style.PopupAnimation);
            View inflate = getLayoutInflater().inflate(R.layout
                    .commerce_detail_spec_content_layout, null);
            specImage = (ImageView) inflate.findViewById(R.id.img);
            specPriceText = (TextView) inflate.findViewById(R.id.price);
            specText = (TextView) inflate.findViewById(R.id.text);
            closeImage = (ImageView) inflate.findViewById(R.id.gray_x);
            specLayout = (LinearLayout) inflate.findViewById(R.id.spec_layout);
            minusButton = (TextView) inflate.findViewById(R.id.minus);
            plusButton = (TextView) inflate.findViewById(R.id.plus);
            specQuantityText = (TextView) inflate.findViewById(R.id.num);
            commitButton = (TextView) inflate.findViewById(R.id.commit);
            commitButton.setOnClickListener(this);
            // This runs only after every dialog view has been assigned, because buildSpecViews and
            // updatePrice use them.
            buildSpecViews();
            specDialog.setContentView(inflate);
        } else {
            specDialog.show();
        }
        // The action is set on every call. Commit therefore runs whichever of add-to-cart or buy
        // opened the dialog most recently.
        commitButton.setTag(action);
    }

    /**
     * The minus button is disabled at a quantity of 1 or below. As a result, taps can't lower
     * quantity under 1.
     */
    private void updateQuantityView() {
        if (quantity > 1) {
            minusButton.setBackground(DrawableUtil.createSelector(this, R.drawable.price_calc_left_bg_dark, R.drawable.price_calc_left_bg_gray));
            minusButton.setEnabled(true);
            minusButton.setTextColor(getResources().getColor(R.color.main_text_color_black));
        } else {
            minusButton.setBackground(DrawableUtil.createSelector(this, R.drawable.price_calc_left_bg_gray, R.drawable.price_calc_left_bg_gray));
            minusButton.setEnabled(false);
            minusButton.setTextColor(getResources().getColor(R.color.main_text_color_gray));
        }
        specQuantityText.setText("" + quantity);
    }

    /**
     * Maps each specification to its value chips, in the same order as rangeList. This lets
     * updatePrice use one index j for the chip, the offset and selectIndex. buildSpecViews fills
     * it, and putting the same specification again replaces its chips.
     */
    private HashMap<CommerceSpecification, ArrayList> specViewMap = new HashMap<CommerceSpecification, ArrayList>();
    /**
     * Reset to 1 by refreshDetail, changed by the plus and minus buttons, and passed to the cart
     * or the settle screen.
     */
    private int quantity = 1;

    private OnClickListener specClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The chip's id is the value index and its tag is the specification it belongs to,
            // both set in buildSpecViews.
            int index = v.getId();
            CommerceSpecification specification = (CommerceSpecification) v.getTag();
            // The choice is stored on the specification object itself. It therefore stays after
            // the dialog closes and is read again by isSpecSelected and updatePrice.
            specification.selectIndex = index;
            updatePrice();
        }
    };

    /**
     * Works out the price label from the type's base price plus each value's offset in rangeList.
     * A chosen value's offset is added to both ends of the range. For an unchosen specification,
     * its smallest offset is added to the low end and its largest to the high end. Example: base 10, offsets {0, 5}
     * with nothing chosen gives "¥10-15". Choosing the 5 gives "¥15".
     */
    private void updatePrice() {
        float lowestPrice = currentType.currentPrice;
        float highestPrice = lowestPrice;
        // The null test sits in the loop condition, so a type with no specifications keeps its
        // base price only.
        for (int i = 0; currentType.specificationList != null && i < currentType.specificationList.size(); i++) {
            ArrayList arrayList = specViewMap.get(currentType.specificationList.get(i));
            // A specification without rangeList has no chips in the map, so it adds no offset.
            if (arrayList == null) {
                continue;
            }
            float minOffset = 0;
            float maxOffset = 0;
            for (int j = 0; j < arrayList.size(); j++) {
                TextView textView = (TextView) arrayList.get(j);
                if (currentType.specificationList.get(i).selectIndex != -1) {
                    if (currentType.specificationList.get(i).selectIndex == j) {
                        textView.setBackgroundResource(R.drawable.bg_commerce_color_corner_solid);
                        textView.setTextColor(Color.WHITE);
                        // Each rangeList entry is read through toString and Float.parseFloat.
                        // Entries must therefore have a numeric string form, or
                        // NumberFormatException is thrown.
                        lowestPrice += Float.parseFloat(currentType.specificationList.get(i).rangeList.get(j).toString());
                        highestPrice += Float.parseFloat(currentType.specificationList.get(i).rangeList.get(j).toString());
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.font_color));
                        textView.setBackgroundResource(R.drawable.bg_light_gray_corner_solid);
                    }
                } else {
                    float offset = Float.parseFloat(currentType.specificationList.get(i).rangeList.get(j).toString());
                    // The first offset seeds both the min and the max. Negative offsets are then
                    // handled correctly, which starting from 0 would not do.
                    if (j == 0 || offset < minOffset) {
                        minOffset = offset;
                    }
                    if (j == 0 || offset > maxOffset) {
                        maxOffset = offset;
                    }
                    textView.setTextColor(getResources().getColor(R.color.font_color));
                    textView.setBackgroundResource(R.drawable.bg_light_gray_corner_solid);
                }
            }
            // For example, take base 20, a chosen offset of 3 on one specification and unchosen
            // offsets {-1, 2} on another. The low end is 22 and the high end is 25, so a range is
            // shown.
            if (currentType.specificationList.get(i).selectIndex == -1) {
                lowestPrice += minOffset;
                highestPrice += maxOffset;
            }
        }
        if (lowestPrice == highestPrice) {
            specPriceText.setText("¥" + PriceFormatter.formatTwoDecimals(lowestPrice));

        } else {
            specPriceText.setText("¥" + PriceFormatter.formatTwoDecimals(lowestPrice) + "-" + PriceFormatter.formatTwoDecimals(highestPrice));
        }
    }

    /**
     * Redraws the page for currentType and is called both after loading and on each type change.
     * Building a new pager adapter each time replaces the previous type's images.
     */
    private void refreshDetail() {
        imageViewPager.setAdapter(new DetailPagerAdapter(this, currentType.message, currentType.imgList));
        if (commerce.typeList.size() == 1) {
            nameText.setText(commerce.name);
        } else {
            nameText.setText(commerce.name + "(" + currentType.name + ")");
        }

        if (TextUtils.isEmpty(commerce.des)) {
            desText.setVisibility(View.GONE);
        } else {
            desText.setText(commerce.des);
        }
        // The counter restarts at the first page because the pager has just been given a new
        // adapter.
        pageNumText.setText("1/" + imageViewPager.getAdapter().getCount());

        currentPriceText.setText("¥ " + PriceFormatter.formatTwoDecimals(currentType.currentPrice));
        originalPriceText.setText(PriceFormatter.formatTwoDecimals(currentType.originalPrice));
        // The struck-through original price is hidden when it equals the current price, since
        // there is no discount to show.
        if (currentType.originalPrice == currentType.currentPrice) {
            originalPriceText.setVisibility(View.GONE);
        } else {
            originalPriceText.setVisibility(View.VISIBLE);
        }
        // This sets the whole flag set, replacing any flags the paint had before, so anti-aliasing
        // is set again next to the strike-through.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Each type change returns the quantity to 1. It also rebuilds the dialog's chips for the
        // new type, which does nothing if the dialog hasn't been built yet.
        quantity = 1;
        buildSpecViews();

        updateCartCount();
        // The detail section is hidden only when there is neither text nor images. An empty image
        // list counts the same as null.
        if (TextUtils.isEmpty(commerce.detailDes) && (commerce.detailImgList == null || commerce.detailImgList.size() == 0)) {
            findViewById(R.id.commerce_detail).setVisibility(View.GONE);
        } else {
            TextView desTextView = (TextView) findViewById(R.id.detail_cotent);
            // This checks for null rather than emptiness. An empty description string (with images
            // present) keeps the text view shown with no text.
            if (commerce.detailDes != null) {
                desTextView.setText(commerce.detailDes);
            } else {
                desTextView.setVisibility(View.GONE);
            }
            listAdapter.setImages(commerce.detailImgList);
            if (commerce.detailImgList != null && commerce.detailImgList.size() > 0) {
                headerView.findViewById(R.id.imgLayout).setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) headerView.findViewById(R.id.img);
                ImageLoader.getInstance().displayImage(commerce.detailImgList.get(0), imageView, ImageOptions.buildImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // keep the image's aspect ratio at the view's width
                        int width = loadedImage.getWidth();
                        int height = loadedImage.getHeight();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.height = view.getWidth() * height / width;
                        view.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }
                });
            }
        }
    }

    /**
     * Sends two independent requests: the review summary, for the count and the view-all link, and
     * a single review for the preview. Neither one waits for the other.
     */
    private void loadEvaluates() {
        EvaluateManager.fetchEvaluateLevel(commerce, new ResultCallback() {
            @Override
            public void onResult(Object result, AVException e) {
                if (result != null) {
                    final EvaluateLevelModel level = (EvaluateLevelModel) result;
                    evaluateTitleText.setText("商品评价(" + level.totalNum + ")");
                    // With no reviews, the view-all arrow and label are hidden and no click
                    // handler is set. The title then does nothing when tapped.
                    if (level.totalNum == 0) {
                        findViewById(R.id.evaluate_view_all).setVisibility(View.GONE);
                        findViewById(R.id.evaluate_view_all_img).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.layout_evaluate_title).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // level is final so this listener can pass the fetched summary on
                                // to the review list screen.
                                EvaluateListActivity.start(CommerceDetailActivity.this, level, commerce);
                            }
                        });
                    }
                }
            }
        });
        // Only one review is fetched (limit 1) and shown as a preview.
        EvaluateManager.fetchEvaluates(commerce, 1, null, new CommerceCallback() {
            @Override
            public void onResult(final List dataList, AVException e) {
                if (dataList != null && dataList.size() > 0) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EvaluateContentModel contentModel = (EvaluateContentModel) dataList.get(0);
                            final View view = getLayoutInflater().inflate(R.layout.evaluate_content_item, null);
                            // Removing old views first means a repeated load replaces the preview
                            // rather than stacking a second one.
                            evaluateLayout.removeAllViews();
                            evaluateLayout.addView(view);
                            ImageView icon = (ImageView) view.findViewById(R.id.user_icon);
                            TextView usernameText = (TextView) view.findViewById(R.id.username);
                            // An anonymous review gets a fixed display name, and no avatar is
                            // loaded into the icon.
                            if (contentModel.anonymous) {
                                usernameText.setText("匿名用户");
                            } else {
                                ImageLoader.getInstance().displayImage(EvaluateUtils.getAvatarUrl(contentModel.user), icon, EvaluateUtils.buildAvatarOptions());
                                usernameText.setText(EvaluateUtils.getDisplayName(contentModel.user));
                            }

                            TextView contentText = (TextView) view.findViewById(R.id.content);
                            contentText.setText(contentModel.content);
                            // The preview text is capped at 4 lines.
                            contentText.setMaxLines(4);
                            TextView dateText = (TextView) view.findViewById(R.id.date);
                            dateText.setText(EvaluateUtils.formatRelativeTime(contentModel.time));
                            TextView desText = (TextView) view.findViewById(R.id.des);
                            desText.setText(contentModel.des);
                            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(CommerceDetailActivity.this);
                            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            recyclerView.setLayoutManager(layoutManager);
                            AddImageAdapter imageAdapter = new DetailAddImageAdapter(recyclerView);
                            imageAdapter.addImages(contentModel.imgList);
                            recyclerView.setAdapter(imageAdapter);
                        }
                    });
                }
            }
        });

    }

    /**
     * CartManager.count() is read each time, so the badge follows adds made here and changes made
     * on the cart screen once onResume runs. A count of 0 hides the badge.
     */
    private void updateCartCount() {
        int cartCount = CartManager.count();

        if (cartCount == 0) {
            cartUnreadText.setVisibility(View.GONE);
        } else {
            cartUnreadText.setVisibility(View.VISIBLE);
            cartUnreadText.setText("" + cartCount);
        }
    }

    private void buildSpecViews() {
        // Before the first showSpecDialog call the dialog views don't exist. Chips are then built
        // from inside showSpecDialog instead.
        if (specDialog == null) {
            return;
        }
        // Builds the dialog prompt from the fixed leading text, each specification name followed
        // by a space, and a closing quantity label.
        StringBuffer buffer = new StringBuffer("请选择 ");
        // The old chips are cleared so that switching type doesn't stack one type's specifications
        // below another's.
        specLayout.removeAllViews();
        if (currentType.specificationList != null) {
            for (int i = 0; i < currentType.specificationList.size(); i++) {
                buffer.append(currentType.specificationList.get(i).name + " ");
                View view = getLayoutInflater().inflate(R.layout.commerce_detail_spec_item, null);
                specLayout.addView(view);
                TextView nameText = (TextView) view.findViewById(R.id.name);
                nameText.setText(currentType.specificationList.get(i).name);
                WarpLinearLayout flowLayout = (WarpLinearLayout) view.findViewById(R.id.warpLinearLayout);
                flowLayout.setHorizontal_Space(DensityUtil.dp2px(10));
                flowLayout.setVertical_Space(DensityUtil.dp2px(10));
                flowLayout.setGrivate(1);
                // Chips are made from the rangeList length but labelled from valueList. valueList
                // must therefore have at least as many entries as rangeList.
                if (currentType.specificationList.get(i).rangeList != null) {
                    ArrayList<TextView> textViews = new ArrayList<TextView>();
                    for (int j = 0; j < currentType.specificationList.get(i).rangeList.size(); j++) {
                        TextView valueText = (TextView) LayoutInflater.from(this).inflate(R.layout.commerce_detail_spec_text, null);
                        valueText.setText(currentType.specificationList.get(i).valueList.get(j));
                        // The id is the value's index and the tag is the specification.
                        // specClickListener reads both to record the choice.
                        valueText.setId(j);
                        valueText.setTag(currentType.specificationList.get(i));
                        valueText.setOnClickListener(specClickListener);
                        flowLayout.addView(valueText);
                        textViews.add(valueText);
                    }
                    specViewMap.put(currentType.specificationList.get(i), textViews);
                }
            }
        }
        buffer.append("数量");
        // The first image of the type is used, so imgList must not be empty.
        ImageLoader.getInstance().displayImage(currentType.imgList.get(0), specImage, ImageOptions.buildCachedImageOptions());
        specText.setText(buffer.toString());
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                specDialog.dismiss();
            }
        });
        // These run after the chips exist, so updatePrice can restyle chips for any selectIndex
        // left from an earlier pick.
        updateQuantityView();
        updatePrice();
        // The button listeners are set again on every rebuild, and each new listener replaces the
        // previous one.
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity--;
                updateQuantityView();
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity++;
                updateQuantityView();
            }
        });
    }

    /**
     * The product goes in as a serializable extra under "commerce", the same key onCreate reads
     * back.
     */
    public static void start(Context context, CommerceModel commerce) {
        Intent intent = new Intent(context, CommerceDetailActivity.class);
        intent.putExtra("commerce", commerce);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == cartLayout) {
            CartMainActivity.start(this);
        } else if (v == onlineServiceLayout) {
            // The product id is copied to the clipboard so it can be pasted into the support chat.
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText("商品ID：" + commerce.objectId);
            Logger.showToast("商品ID已复制，正在打开QQ客服...");
            // Opening the chat waits 1500 ms so the toast can be seen first.
            onlineServiceLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OrderCalculator.contactQq(CommerceDetailActivity.this);
                }
            }, 1500);
        } else if (v == addToCartButton) {
            // Selecting values and quantity happens in the dialog. The cart add runs only when
            // commit is tapped and every specification has a value.
            showSpecDialog(new Runnable() {
                @Override
                public void run() {
                    if (isSpecSelected()) {
                        specDialog.dismiss();
                        int result = CartManager.add(commerce, currentType, quantity);
                        // 100 means the cart is full
                        if (result == 100) {
                            Logger.showToast("购物车满了，先清空下吧");
                        }
                        updateCartCount();
                    }
                }
            });
        } else if (v == buyButton) {
            showSpecDialog(new Runnable() {
                @Override
                public void run() {
                    if (isSpecSelected()) {
                        specDialog.dismiss();
                        // Buy skips the cart and goes straight to settlement with this one
                        // product, type and quantity.
                        SettleMainActivity.startSingle(CommerceDetailActivity.this, new CommerceOrderedModel(commerce, currentType, quantity));
                    }
                }
            });
        } else if (v == commitButton) {
            ((Runnable) v.getTag()).run();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commerce_detail);
        // Read before initViews and loadDetail, because the fetch works on this object.
        commerce = (CommerceModel) getIntent().getSerializableExtra("commerce");
        // Views must be found before loadDetail, whose callbacks write to them.
        initViews();
        loadDetail();
        setListeners();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position starts at 0, so the second page shows "2/n".
        pageNumText.setText(position + 1 + "/" + imageViewPager.getAdapter().getCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge after returning from the cart or settlement screens, where the cart
        // may have changed.
        updateCartCount();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // fade in the floating bar as the header scrolls away
        if (firstVisibleItem == 0 && view.getChildAt(0) != null) {
            // The header's top goes negative as it scrolls up. The resulting alpha is the scrolled
            // distance over 150dp, so 75dp scrolled gives an alpha of 0.5.
            float ratio = 1 - -headerView.getTop() / ((float) DensityUtil.dp2px(150));
            findViewById(R.id.emptyView).setAlpha(1 - ratio);
            findViewById(R.id.float_layout).setAlpha(1 - ratio);
        }
    }

}
