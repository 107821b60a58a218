/*
 * Builds the discovery screen: a header with four fixed entries and six configurable link entries,
 * above a three-page post feed that a tab strip switches between. The constructor inflates the
 * layout, then runs bindViews, setupEntries and setListeners in that order, because each step uses
 * the views the one before it looked up. The six link entries come from a JSON array stored in
 * MoneyFormat under "discovery", or from an asset file when that is empty. Each entry's name
 * becomes the text, its url becomes the view tag, and its icon is loaded by Glide. One shared
 * click listener routes every tap and, where needed, asks for login by posting an EventBus
 * message; the public refresh and filter methods forward to the three page views held in
 * pageViews.
 */
package com.quavatra.bill.module.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quavatra.base.activity.WebH5Activity;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.listener.ResultCallback;
import com.quavatra.base.login.LoginManager;
import com.quavatra.base.util.ChartColorUtils;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.view.TabLayout;
import com.quavatra.base.wish.WishActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.shop.ShoppingActivity;
import com.quavatra.bill.module.stars.StarDetailActivity;
import com.quavatra.bill.sync.BillUploader;
import com.quavatra.forum.activity.WritePostActivity;
import com.quavatra.forum.activity.user.UserMainPageActivity;
import com.quavatra.starts.view.CustomViewPager;
import com.zhy.changeskin.SkinManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import app.phonebind.PhoneBindDialog;

/**
 * Must be created with an Activity context, because the login messages, the phone bind dialog and
 * startActivityForResult all cast context to Activity.
 */
public class PostMainView extends RelativeLayout {
    /** WritePostActivity's request code; the host reloads "最新" and "关注" on its result. */
    public static final int REQUEST_WRITE_POST = 10003;
    private Context context;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private ImageView mineImage, topImage, writeImage;
    private TextView shopEntry, wishEntry, starEntry, oneEntry;
    private TextView discoveryText1, discoveryText2, discoveryText3, discoveryText4, discoveryText5, discoveryText6;
    private LinearLayout headerLayout;

    private String[] tabTitles = new String[]{"最热", "最新", "关注"};
    /**
     * Filled in a field initializer, which runs after super(context), so getResources() already
     * works here; the order matches shop, wish, star and the fourth entry in setupEntries.
     */
    private Drawable[] entryIcons = new Drawable[]{getResources().getDrawable(R.drawable.discovery_youhuiquan),
            getResources().getDrawable(R.drawable.setting_wish),
            getResources().getDrawable(R.drawable.discovery_star),
            getResources().getDrawable(R.drawable.setting_gongzhonghao),
    };

    /**
     * Holds the three pages in tab order: hot, new, attention. The pager adapter adds and removes
     * these same instances, so a page keeps its state when it leaves the pager.
     */
    private List<View> pageViews = new ArrayList<>();
    private PostClickListener clickListener = new PostClickListener();
    /**
     * Edge length in pixels for downloaded discovery icons; setupEntries sets it from the first
     * fixed icon before loadDiscoveryEntries starts any Glide load.
     */
    private int iconSize = 0;
    /**
     * Guards the hot page so its data is fetched only the first time its tab is selected.
     */
    private int hotLoadCount = 0;
    private RecommendView hotRecommendView, newRecommendView;
    private AttentionView attentionView;
    private AppBarLayout appBarLayout;

    public PostMainView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_post_main, this);
        // bindViews must run first, because setupEntries and setListeners dereference the views it
        // looks up.
        bindViews();
        setupEntries();
        setListeners();
    }

    private void setupEntries() {
        // Each fixed icon is shrunk to two thirds of its intrinsic size, so a 96 px wide icon gets
        // bounds 0 to 64. setCompoundDrawables draws at these bounds instead of measuring the
        // drawable again.
        for (int i = 0; i < entryIcons.length; i++) {
            entryIcons[i].setBounds(0, 0, entryIcons[i].getMinimumWidth() * 2 / 3, entryIcons[i].getMinimumHeight() * 2 / 3);
            // Only the first icon with a nonzero scaled width sets iconSize, so a 90 px first icon
            // gives 60 for every remote icon.
            if (iconSize == 0) {
                iconSize = entryIcons[i].getMinimumWidth() * 2 / 3;
            }
        }
        shopEntry.setCompoundDrawables(null, entryIcons[0], null, null);
        wishEntry.setCompoundDrawables(null, entryIcons[1], null, null);
        starEntry.setCompoundDrawables(null, entryIcons[2], null, null);
        oneEntry.setCompoundDrawables(null, entryIcons[3], null, null);

        // Runs after iconSize is set, so the Glide callbacks size downloaded icons to match the
        // fixed ones.
        loadDiscoveryEntries();

        // A non-empty "check_info" value shows the shop entry, the first discovery link and the
        // second header row. Otherwise the header row is removed from layout, and the two entries
        // keep their space as INVISIBLE.
        String checkInfo = MoneyFormat.getString("check_info");
        if (!TextUtils.isEmpty(checkInfo)) {
            shopEntry.setVisibility(VISIBLE);
            discoveryText1.setVisibility(VISIBLE);
            shopEntry.setOnClickListener(clickListener);
            discoveryText1.setOnClickListener(clickListener);
            headerLayout.setVisibility(VISIBLE);
        } else {
            shopEntry.setVisibility(INVISIBLE);
            discoveryText1.setVisibility(INVISIBLE);
            shopEntry.setOnClickListener(null);
            discoveryText1.setOnClickListener(null);
            headerLayout.setVisibility(GONE);
        }

        // The second argument is the feed type passed to RecommendView: 1 for the hot page, 2 for
        // the new page. Only the attention page starts loading here.
        hotRecommendView = new RecommendView(context, 1);
        pageViews.add(hotRecommendView);
        newRecommendView = new RecommendView(context, 2);
        pageViews.add(newRecommendView);
        attentionView = new AttentionView(context);
        attentionView.loadData(false, true);
        pageViews.add(attentionView);
        viewPager.setAdapter(new PostPagerAdapter());
        // With three pages and the start page in the middle, a limit of one keeps all three pages
        // attached.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setNoScroll(true);
        // Page 1 is selected before setListeners attaches the page change listener, so this
        // initial selection triggers no load from onPageSelected.
        viewPager.setCurrentItem(1);

        tabLayout.setIndicatorBottomOffset(DensityUtil.dip2px(4));
        tabLayout.setIndicatorHorizontalOffset(DensityUtil.dip2px(25));
        // Tab titles come from the adapter's getPageTitle, so tabTitles must stay in the same
        // order as pageViews.
        tabLayout.setupWithViewPager(viewPager);
    }

    // 读取发现页配置（无缓存配置时使用 assets 中的 discovery.txt）填写入口
    private void loadDiscoveryEntries() {
        String discoveryString = MoneyFormat.getString("discovery");
        if (TextUtils.isEmpty(discoveryString)) {
            discoveryString = readAssetText(context, "discovery.txt");
        }
        try {
            // Expects at least six objects with "name", "url" and "icon" strings, where indices 0
            // to 5 map to discoveryText1 to discoveryText6. A parse failure or a missing key jumps
            // to the catch: entries filled before the failing index keep their values, and later
            // ones keep the layout defaults.
            JSONArray array = new JSONArray(discoveryString);
            discoveryText1.setText(array.getJSONObject(0).getString("name"));
            // The url is stored as the view tag, which PostClickListener reads when the entry is
            // tapped.
            discoveryText1.setTag(array.getJSONObject(0).getString("url"));
            Glide.with(context).load(array.getJSONObject(0).getString("icon")).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                    // Remote icons are squared to iconSize whatever their own aspect ratio. This
                    // callback can arrive after loadDiscoveryEntries has returned.
                    resource.setBounds(0, 0, iconSize, iconSize);
                    discoveryText1.setCompoundDrawables(null, resource, null, null);
                }
            });

            discoveryText2.setText(array.getJSONObject(1).getString("name"));
            discoveryText2.setTag(array.getJSONObject(1).getString("url"));
            Glide.with(context).load(array.getJSONObject(1).getString("icon")).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                    resource.setBounds(0, 0, iconSize, iconSize);
                    discoveryText2.setCompoundDrawables(null, resource, null, null);
                }
            });

            discoveryText3.setText(array.getJSONObject(2).getString("name"));
            discoveryText3.setTag(array.getJSONObject(2).getString("url"));
            Glide.with(context).load(array.getJSONObject(2).getString("icon")).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                    resource.setBounds(0, 0, iconSize, iconSize);
                    discoveryText3.setCompoundDrawables(null, resource, null, null);
                }
            });

            discoveryText4.setText(array.getJSONObject(3).getString("name"));
            discoveryText4.setTag(array.getJSONObject(3).getString("url"));
            Glide.with(context).load(array.getJSONObject(3).getString("icon")).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                    resource.setBounds(0, 0, iconSize, iconSize);
                    discoveryText4.setCompoundDrawables(null, resource, null, null);
                }
            });

            discoveryText5.setText(array.getJSONObject(4).getString("name"));
            discoveryText5.setTag(array.getJSONObject(4).getString("url"));
            Glide.with(context).load(array.getJSONObject(4).getString("icon")).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                    resource.setBounds(0, 0, iconSize, iconSize);
                    discoveryText5.setCompoundDrawables(null, resource, null, null);
                }
            });

            discoveryText6.setText(array.getJSONObject(5).getString("name"));
            discoveryText6.setTag(array.getJSONObject(5).getString("url"));
            Glide.with(context).load(array.getJSONObject(5).getString("icon")).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                    resource.setBounds(0, 0, iconSize, iconSize);
                    discoveryText6.setCompoundDrawables(null, resource, null, null);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        tabLayout = (TabLayout) findViewById(R.id.postTabs);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        mineImage = (ImageView) findViewById(R.id.imgMine);
        topImage = (ImageView) findViewById(R.id.imgTop);
        writeImage = (ImageView) findViewById(R.id.imgWrite);

        shopEntry = (TextView) findViewById(R.id.tvPost1);
        wishEntry = (TextView) findViewById(R.id.tvPost2);
        starEntry = (TextView) findViewById(R.id.tvPost3);
        oneEntry = (TextView) findViewById(R.id.tvPost4);
        discoveryText1 = (TextView) findViewById(R.id.tvPost5);
        discoveryText2 = (TextView) findViewById(R.id.tvPost6);
        discoveryText3 = (TextView) findViewById(R.id.tvPost7);
        discoveryText4 = (TextView) findViewById(R.id.tvPost8);
        discoveryText5 = (TextView) findViewById(R.id.tvPost9);
        discoveryText6 = (TextView) findViewById(R.id.tvPost10);

        headerLayout = (LinearLayout) findViewById(R.id.header2);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        // Image tint lists exist from API 21 on. refreshSkin also tints through ChartColorUtils,
        // which runs on every version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            writeImage.setImageResource(R.drawable.bg_write_post);
            writeImage.setImageTintList(ColorStateList.valueOf(SkinManager.getInstance().getResourceManager().getColor(("title_bg_color"))));
        }
        // Unselected tabs use a fixed grey, while the selected tab and its indicator use the
        // skin's title_bg_color.
        tabLayout.setTabTextColors(Color.parseColor("#828282"), SkinManager.getInstance().getResourceManager().getColor("title_bg_color"));
        tabLayout.setSelectedTabIndicatorColor(SkinManager.getInstance().getResourceManager().getColor("title_bg_color"));
    }

    /**
     * Reads a whole asset as UTF-8 text in a single read, with the buffer sized from available();
     * on an IOException it returns null.
     */
    private String readAssetText(Context context, String fileName) {
        String text = null;
        AssetManager manager = context.getAssets();
        try {
            InputStream inputStream = manager.open(fileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            text = new String(buffer, "utf-8");
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Posting requires a bound phone number; without one, the bind dialog is shown instead. The
     * result of WritePostActivity reaches the host activity under REQUEST_WRITE_POST.
     */
    private void openWritePost() {
        if (TextUtils.isEmpty(LoginManager.getPhoneNumber())) {
            PhoneBindDialog.getInstance().showBindPhoneDialog((Activity) context);
        } else {
            Intent intent = new Intent(context, WritePostActivity.class);
            ((Activity) context).startActivityForResult(intent, REQUEST_WRITE_POST);
        }
    }

    private void setListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The hot feed loads lazily, on its first selection only. The attention feed
                // reloads on every selection, and tab changes never reload the new feed.
                if (position == 0 && hotLoadCount == 0) {
                    hotLoadCount++;
                    hotRecommendView.loadData();
                } else if (position == 2) {
                    attentionView.loadData(true, true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        writeImage.setOnClickListener(clickListener);
        mineImage.setOnClickListener(clickListener);
        topImage.setOnClickListener(clickListener);
        shopEntry.setOnClickListener(clickListener);
        wishEntry.setOnClickListener(clickListener);
        starEntry.setOnClickListener(clickListener);
        oneEntry.setOnClickListener(clickListener);
        discoveryText1.setOnClickListener(clickListener);
        discoveryText2.setOnClickListener(clickListener);
        discoveryText3.setOnClickListener(clickListener);
        discoveryText4.setOnClickListener(clickListener);
        discoveryText5.setOnClickListener(clickListener);
        discoveryText6.setOnClickListener(clickListener);
    }


    /**
     * Re-tints the write button after a skin change. First it tints a mutated copy of
     * bg_write_post through ChartColorUtils, using R.color.title_bg_color when the skin has no
     * title_bg_color state list; then, on API 21+, it sets an image tint list. When v is true, a
     * redraw is scheduled 200 ms later. Any exception is printed and the current look stays.
     */
    public void refreshSkin(boolean v) {
        try {
            Resources resource = context.getResources();
            ColorStateList cl = SkinManager.getInstance().getResourceManager().getColorStateList("title_bg_color");
            if (cl == null) {
                cl = resource.getColorStateList(R.color.title_bg_color);
            }
            // mutate() gives this view its own drawable state, so the tint does not change other
            // users of the same resource.
            writeImage.setImageDrawable(ChartColorUtils.tintDrawable(resource.getDrawable(R.drawable.bg_write_post).mutate(), cl));

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                writeImage.setImageResource(R.drawable.bg_write_post);
                writeImage.setImageTintList(ColorStateList.valueOf(SkinManager.getInstance().getResourceManager().getColor(("title_bg_color"))));
            }

            if (v) {
                postInvalidateDelayed(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The null check covers calls made before setupEntries has built the pages.
     */
    public void refreshNewRecommend() {
        if (newRecommendView != null) {
            newRecommendView.loadData();
        }
    }

    /**
     * Sends the same filter to all three pages. It has no null guard, so it relies on the pages
     * the constructor built.
     */
    public void applyFeedFilter(int pointType, String restaurantId) {
        hotRecommendView.applyFilter(pointType, restaurantId);
        newRecommendView.applyFilter(pointType, restaurantId);
        attentionView.applyFilter(pointType, restaurantId);
    }

    public void refreshAll() {
        hotRecommendView.onRefresh();
        newRecommendView.onRefresh();
        attentionView.onRefresh();
    }

    public void refreshAttention() {
        if (attentionView != null) {
            // Uses loadData(true, false), while the constructor uses (false, true) and tab
            // selection uses (true, true).
            attentionView.loadData(true, false);
        }
    }

    /**
     * Dispatches by view identity. For the write and profile buttons, a missing AVUser posts
     * EventMessage 1001 on EventBus with the host activity and a callback that continues the
     * action; that callback does not look at its arguments.
     */
    private final class PostClickListener extends CenterClickListener {
        @Override
        public void onViewClick(final View view) {
            if (view == writeImage) {
                if (AVUser.getCurrentUser() == null) {
                    EventMessage message = new EventMessage(1001);
                    message.activity = (Activity) context;
                    message.callback = new ResultCallback() {
                        @Override
                        public void onResult(String result, int statusCode, int loginType) {
                            openWritePost();
                        }
                    };
                    EventBus.getDefault().post(message);
                } else {
                    openWritePost();
                }
            } else if (view == mineImage) {
                if (AVUser.getCurrentUser() == null) {
                    EventMessage message = new EventMessage(1001);
                    message.activity = (Activity) context;
                    message.callback = new ResultCallback() {
                        @Override
                        public void onResult(String result, int statusCode, int loginType) {
                            Intent intent = new Intent();
                            intent.setClass(context, UserMainPageActivity.class);
                            // Reads the current user again inside the callback, since the login
                            // flow runs before it.
                            intent.putExtra("user", AVUser.getCurrentUser());
                            view.getContext().startActivity(intent);
                        }
                    };
                    EventBus.getDefault().post(message);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, UserMainPageActivity.class);
                    intent.putExtra("user", AVUser.getCurrentUser());
                    view.getContext().startActivity(intent);
                }
            } else if (view == shopEntry) {
                Intent intent = new Intent(context, ShoppingActivity.class);
                context.startActivity(intent);
            } else if (view == starEntry) {
                Intent intent = new Intent(context, StarDetailActivity.class);
                intent.putExtra("more_item_type", "0");
                context.startActivity(intent);
            } else if (view == oneEntry) {
                Intent intent = new Intent(context, OneActivity.class);
                context.startActivity(intent);
            } else if (view == wishEntry) {
                Intent intent = new Intent(context, WishActivity.class);
                context.startActivity(intent);
            } else if (view == discoveryText1 || view == discoveryText2 || view == discoveryText3
                    || view == discoveryText4 || view == discoveryText5 || view == discoveryText6) {
                // Taps on entries whose tag is null, such as ones the discovery config never
                // filled, do nothing.
                String title = ((TextView) view).getText().toString().trim();
                if (view.getTag() != null) {
                    final String url = view.getTag().toString().trim();
                    final Intent intent = new Intent(context, WebH5Activity.class);
                    intent.putExtra("title", title);
                    // Links containing "loovee.com" get the user info query appended; when no one
                    // is logged in, a login is requested first and the activity starts once it succeeds.
                    if (url.contains("loovee.com")) {
                        if (AVUser.getCurrentUser() == null) {
                            EventMessage message = new EventMessage(1001);
                            message.activity = (Activity) context;
                            message.callback = new ResultCallback() {
                                @Override
                                public void onResult(String result, int statusCode, int
                                        loginType) {
                                    // A statusCode of 0 is the only result that opens the page;
                                    // any other result drops the tap.
                                    if (statusCode == 0) {
                                        intent.putExtra("url", url + BillUploader.getUserInfoQuery());
                                        context.startActivity(intent);
                                    }
                                }
                            };
                            EventBus.getDefault().post(message);
                            // Returns so that the startActivity call below does not run before the
                            // login callback.
                            return;
                        } else {
                            intent.putExtra("url", url + BillUploader.getUserInfoQuery());
                        }
                    } else {
                        intent.putExtra("url", url);
                    }
                    context.startActivity(intent);
                }
            } else if (view == topImage) {
                // Expands the collapsed header, then scrolls the visible page to its top and
                // refreshes it; page indices follow the order of pageViews.
                appBarLayout.setExpanded(true);
                if (viewPager.getCurrentItem() == 0) {
                    hotRecommendView.scrollToTop();
                    hotRecommendView.onRefresh();
                } else if (viewPager.getCurrentItem() == 1) {
                    newRecommendView.scrollToTop();
                    newRecommendView.onRefresh();
                } else if (viewPager.getCurrentItem() == 2) {
                    attentionView.scrollToTop();
                    attentionView.onRefresh();
                }
            }
        }
    }

    /**
     * Serves the prebuilt pageViews instead of creating pages. destroyItem only detaches a view,
     * so instantiateItem can reattach the same instance with its scroll state.
     */
    private final class PostPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches it.
            return view == object;
        }
    }
}
