/*
 * Shows horoscope details for one selected zodiac sign: a header with the sign's icon, name and
 * date range, and one of six tab panels (today, tomorrow, this week, next week, month, year)
 * chosen by tab index. Construction inflates the header and all six panels, restores the saved
 * sign from StarsStorage, resets that storage when its stored date differs from
 * StarsApi.currentDate(), and starts the today load. Each loader first looks for a cached JSON
 * string keyed by date, sign name and period suffix. On a hit it parses and fills the panel at
 * once; on a miss it calls StarsApi on BackgroundExecutor and posts the result back through
 * runOnUiThread. A shared loadGeneration counter lets only the newest load write to the views. The
 * context must be an Activity, because it is cast for window metrics, runOnUiThread and
 * startActivityForResult.
 */
package com.quavatra.starts.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.BackgroundExecutor;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.starts.R;
import com.quavatra.starts.api.StarsApi;
import com.quavatra.starts.activity.ChooseStarActivity;
import com.quavatra.starts.storage.StarsStorage;
import com.quavatra.starts.model.MonthStars;
import com.quavatra.starts.model.NextWeekStars;
import com.quavatra.starts.model.TodayStars;
import com.quavatra.starts.model.TomorrowStars;
import com.quavatra.starts.model.WeekStars;
import com.quavatra.starts.model.YearStars;
import com.quavatra.starts.view.StarLevelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every constructor calls init, so inflation, view lookup, data restore and listener binding
 * happen in the same order whether the view is built from XML or in code.
 */
public class StarDetailView extends RelativeLayout {

    /**
     * Header container from view_stars_detail; a tap anywhere on it opens the sign chooser, the
     * same as tapping the name or the icon.
     */
    private RelativeLayout detailLayout;
    /**
     * The constructor's context, used for inflation, storage and strings, and cast to Activity to
     * post results with runOnUiThread; a non-Activity context throws ClassCastException at that
     * cast.
     */
    private Context context;

    private ImageView starImage;
    private TextView starNameText;
    private TextView dateText;
    /**
     * Shared by all six tabs: it shows the loading message while a request runs and, after a
     * failed request, becomes a tappable retry link handled by StarDetailClickListener.
     */
    private TextView loadingText;

    /**
     * Holds at most one tab panel at a time, because setCurrentContent empties it before adding
     * the chosen panel.
     */
    private RelativeLayout contentLayout;
    /**
     * Panels in tab order, 0 today to 5 year; the index must match selectedTabIndex and the
     * if-chains in setCurrentContent, setSelectStar and the click listener, so a new tab needs an
     * entry in all of them.
     */
    private List<View> contentViews;
    /**
     * Root of the today panel; the widget fields below are looked up once in initTodayView and
     * reused by every load.
     */
    private View todayView;
    private TextView todayMatchStars;
    private TextView todayLuckyColor;
    private TextView todayLuckyNumber;
    private TextView todayContent;
    /**
     * Five rating widgets, each given a 0 to 5 level computed from a percentage string.
     */
    private StarLevelView todayTotalStarLevel;
    private StarLevelView todayHealthyStarLevel;
    private StarLevelView todayMoneyStarLevel;
    private StarLevelView todayLoveStarLevel;
    private StarLevelView todayWorkStarLevel;
    //tomorrow
    private View tomorrowView;
    /**
     * Tomorrow's widgets come from a second inflation of the today layout, so they share IDs with
     * the today fields but are separate view objects.
     */
    private TextView tomorrowMatchStars, tomorrowLuckyColor, tomorrowLuckyNumber, tomorrowSummary;
    /**
     * Fed the same percent / 100 * 5 levels as the today ratings, after the percent signs are
     * stripped.
     */
    private StarLevelView tomorrowTotalStarLevel, tomorrowHealthyStarLevel, tomorrowMoneyStarLevel,
            tomorrowLoveStarLevel, tomorrowWorkStarLevel;

    //week
    private View weekView;
    /**
     * Text fields of the week panel; the next-week fields below come from a separate inflation of
     * the same layout.
     */
    private TextView weekHealthy, weekJob, weekLove, weekMoney, weekNumber, weekWork;

    //nextWeek
    private View nextWeekView;
    private TextView nextWeekHealthy, nextWeekJob, nextWeekLove, nextWeekMoney, nextWeekNumber, nextWeekWork;

    //month
    private View monthView;
    /**
     * One text per area; loadMonthStars removes newlines before display.
     */
    private TextView monthAll, monthHealthy, monthLove, monthMoney, monthWork;

    //year
    private View yearView;
    /**
     * The first five are cut out of bracketed, quoted strings in loadYearStars; yearStone is shown
     * as received.
     */
    private TextView yearAll, yearHealthy, yearLove, yearMoney, yearWork, yearStone;


    /**
     * Sign icons in the same order as starNames and indexed by selectedStarIndex; twelve entries,
     * so valid indexes run 0 to 11.
     */
    private int[] starIcons = new int[]{
            R.drawable.baiyangzuo,//白羊座
            R.drawable.jinniuzuo,//金牛座
            R.drawable.shuangzizuo,//双子座
            R.drawable.juxiezuo,//巨蟹座
            R.drawable.shizizuo,//狮子座
            R.drawable.chunvzuo,//处女座
            R.drawable.tianchengzuo,//天秤座
            R.drawable.tianxiezuo,//天蝎座
            R.drawable.sheshouzuo,//射手座
            R.drawable.mojiezuo,//摩羯座
            R.drawable.shuipingzuo,//水瓶座
            R.drawable.shuangyuzuo//双鱼座
    };

    /**
     * Public and static, so the names can be read by index without an instance; a sign's name is
     * also part of each cache key built by the loaders.
     */
    public static final String[] starNames = new String[]{
            "白羊座","金牛座","双子座","巨蟹座","狮子座","处女座","天秤座","天蝎座","射手座","摩羯座","水瓶座","双鱼座"
    };


    /**
     * One listener instance serves the header views and loadingText; onViewClick tells them apart
     * by identity.
     */
    private StarDetailClickListener clickListener = new StarDetailClickListener();

    /**
     * Loaded from resource arrays in initData and read at the same index as starNames and
     * starIcons in setSelectStar.
     */
    private String[] starPoints;
    private String[] starDates;

    /**
     * Current tab, 0 today to 5 year; it is assigned only in setCurrentContent and read by every
     * reload path.
     */
    private int selectedTabIndex = 0;
    /**
     * Index shared by starNames, starIcons, starDates and starPoints; restored from storage in
     * initData and set by setSelectStar.
     */
    private int selectedStarIndex = 0;
    // Incremented by every load, so a background result from an earlier load is dropped.
    private int loadGeneration = 0;
    /**
     * Only starDescription has an initializer; initData assigns all three before they are read.
     */
    private String starName, starDate, starDescription = "";

    /**
     * Passed to every StarsApi request; setKey replaces it.
     */
    private String apiKey = "YOUR_API_KEY";

    public StarDetailView(Context context) {
        super(context);
        init(context);
    }

    public StarDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StarDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Runs last in init, after findViews has assigned these three views. loadingText is not bound
     * here; it gets the listener only after a failed load.
     */
    private void bindClickListeners() {
        detailLayout.setOnClickListener(clickListener);
        starNameText.setOnClickListener(clickListener);
        starImage.setOnClickListener(clickListener);
    }

    /**
     * Down arrow drawn after the sign name; created in initData with explicit bounds.
     */
    private Drawable arrowDrawable = null;

    /**
     * Restores the selected sign, resets the daily cache, builds the tab list and starts the today
     * load. It reads starNameText, dateText, starImage and the six panel views, so findViews must
     * have run first.
     */
    private void initData() {
        // Screen size and density are read through the Activity's window and stored in the static
        // DisplayInfo fields, so any code reading DisplayInfo sees this display's values.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        DisplayInfo.width = dm.widthPixels;
        DisplayInfo.height = dm.heightPixels;
        DisplayInfo.density = dm.density;

        arrowDrawable = getResources().getDrawable(R.drawable.icon_arrow_down_pink);
        // setCompoundDrawables draws a drawable at its own bounds, so this 15 dp square sets the
        // arrow's size; without bounds it would be drawn at zero size.
        arrowDrawable.setBounds(0, 0, DensityUtil.dp(15.0F), DensityUtil.dp(15.0F));

        // Both arrays are read at the same index as starNames, so the resources must list the
        // signs in the same order.
        starPoints = getResources().getStringArray(R.array.stars_point);
        starDates = getResources().getStringArray(R.array.stars_date);

        // The selection is stored as four separate strings, written by setSelectStar and by the
        // daily reset below.
        starName = StarsStorage.getString(context, "select_stars");
        starDate = StarsStorage.getString(context, "select_stars_date");
        starDescription = StarsStorage.getString(context, "select_stars_des");
        String selectStarIndex = StarsStorage.getString(context, "select_stars_index");

        // If any one of the three texts is missing, all three fall back to the first sign, 白羊座, so
        // name, date and description always come from the same entry.
        if (TextUtils.isEmpty(starName) || TextUtils.isEmpty(starDate) || TextUtils.isEmpty(starDescription)) {
            starName = starNames[0];
            starDate = starDates[0];
            starDescription = starPoints[0];
        }
        // The index is restored separately, and an empty value keeps the default 0. It is stored
        // as a decimal string, which parseInt reads back; a non-numeric value would throw
        // NumberFormatException inside the constructor.
        if (!TextUtils.isEmpty(selectStarIndex)){
            selectedStarIndex = Integer.parseInt(selectStarIndex);
        }

        // The name, like the icon, opens the chooser when tapped; the arrow sits 5 dp after the
        // text in the end slot, and the other three slots are cleared with null.
        starNameText.setText(starName);
        starNameText.setCompoundDrawablePadding(DensityUtil.dp(5.0F));
        starNameText.setCompoundDrawables(null, null, arrowDrawable, null);
        dateText.setText(starDate);

        // cached horoscope data is only valid for the day it was stored
        String savedDate = StarsStorage.getString(context, "date");
        // Cached horoscope entries are keyed by date, so on the first run of a new day the whole
        // storage is cleared and the new date recorded. The star selection read just above is
        // written back, so it survives the clear.
        if (TextUtils.isEmpty(savedDate) || !StarsApi.currentDate().equals(savedDate)) {
            StarsStorage.clear(context);
            StarsStorage.putString(context, "date", StarsApi.currentDate());
            StarsStorage.putString(context, "select_stars", starName);
            StarsStorage.putString(context, "select_stars_date", starDate);
            StarsStorage.putString(context, "select_stars_des", "" + starDescription);
            StarsStorage.putString(context, "select_stars_index", "" + selectedStarIndex);
        }

        // The order here defines the tab indexes used everywhere else: 0 today, 1 tomorrow, 2
        // week, 3 next week, 4 month, 5 year. No panel is attached to contentLayout yet; that
        // happens only in setCurrentContent.
        contentViews = new ArrayList<>();
        contentViews.add(todayView);
        contentViews.add(tomorrowView);
        contentViews.add(weekView);
        contentViews.add(nextWeekView);
        contentViews.add(monthView);
        contentViews.add(yearView);

        // The icon uses selectedStarIndex, which was restored separately from the name text above.
        starImage.setImageResource(starIcons[selectedStarIndex]);
        // Starts the today load while todayView is still detached; a cache hit fills it at once,
        // and a miss fills it when the request returns.
        loadTodayStars();
    }

    /**
     * Looks up the header widgets in the already inflated view_stars_detail layout, then inflates
     * the six detached tab panels. It must run after the inflate in init and before initData.
     */
    private void findViews() {
        detailLayout = (RelativeLayout) findViewById(R.id.layoutDetail);
        starImage = (ImageView) findViewById(R.id.imgStarsDetail);
        starNameText = (TextView) findViewById(R.id.tvStarsName);
        dateText = (TextView) findViewById(R.id.tvDate);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        // Later loads replace this paint's flags with setFlags, switching between anti-aliased and
        // underlined text.
        loadingText.getPaint().setAntiAlias(true);

        contentLayout = (RelativeLayout) findViewById(R.id.contentView);

        initTodayView();
        initTomorrowView();
        initWeekView();
        initNextWeekView();
        initMonthView();
        initYearView();
    }

    /**
     * Order matters here: the layout must be inflated into this view before findViews can find its
     * children, initData needs those views and starts the first load, and listeners are attached
     * last.
     */
    private void init(Context context) {
        this.context = context;
        // Inflated with this view as the root and attached, so the layout's children become
        // children of this RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.view_stars_detail, this);
        findViews();
        initData();
        bindClickListeners();
    }

    /**
     * Builds the month panel and keeps references to its five text fields.
     */
    private void initMonthView() {
        // A null root with attachToRoot false leaves the panel detached until setCurrentContent
        // adds it; with no parent, the layout's root layout_ attributes are not applied at
        // inflation.
        monthView = LayoutInflater.from(context).inflate(R.layout.view_stars_detail_month, null, false);
        monthAll = (TextView) monthView.findViewById(R.id.tvMonthAll);
        monthHealthy = (TextView) monthView.findViewById(R.id.tvMonthHealthy);
        monthLove = (TextView) monthView.findViewById(R.id.tvMonthLove);
        monthMoney = (TextView) monthView.findViewById(R.id.tvMonthMoney);
        monthWork = (TextView) monthView.findViewById(R.id.tvMonthWork);
    }

    /**
     * Reuses the week layout, so the IDs are the tvWeek ones; these widgets belong to a separate
     * inflation and do not alias the week fields.
     */
    private void initNextWeekView() {
        nextWeekView = LayoutInflater.from(context).inflate(R.layout.view_stars_detail_week, null, false);
        nextWeekHealthy = (TextView) nextWeekView.findViewById(R.id.tvWeekHealthy);
        nextWeekJob = (TextView) nextWeekView.findViewById(R.id.tvWeekJob);
        nextWeekLove = (TextView) nextWeekView.findViewById(R.id.tvWeekLove);
        nextWeekMoney = (TextView) nextWeekView.findViewById(R.id.tvWeekMoney);
        nextWeekNumber = (TextView) nextWeekView.findViewById(R.id.tvWeekNumber);
        nextWeekWork = (TextView) nextWeekView.findViewById(R.id.tvWeekWork);
    }

    /**
     * The today layout also serves as the template for tomorrow; tvTodayContent becomes
     * todayContent here and tomorrowSummary in initTomorrowView.
     */
    private void initTodayView() {
        todayView = LayoutInflater.from(context).inflate(R.layout.view_stars_detail_today, null, false);
        todayMatchStars = (TextView) todayView.findViewById(R.id.tvMatchStars);
        todayLuckyColor = (TextView) todayView.findViewById(R.id.tvLuckyColor);
        todayLuckyNumber = (TextView) todayView.findViewById(R.id.tvLuckyNumber);
        todayContent = (TextView) todayView.findViewById(R.id.tvTodayContent);
        todayTotalStarLevel = (StarLevelView) todayView.findViewById(R.id.rbTotalFortune);
        todayHealthyStarLevel = (StarLevelView)todayView.findViewById(R.id.rbHealthyFortune);
        todayMoneyStarLevel = (StarLevelView)todayView.findViewById(R.id.rbMoneyFortune);
        todayLoveStarLevel = (StarLevelView)todayView.findViewById(R.id.rbLoveFortune);
        todayWorkStarLevel = (StarLevelView)todayView.findViewById(R.id.rbWorkFortune);
    }

    private void initTomorrowView() {
        // A second, separate inflation of the today layout; nothing is shared with todayView
        // except the layout resource.
        tomorrowView = LayoutInflater.from(context).inflate(R.layout.view_stars_detail_today, null, false);
        tomorrowMatchStars = (TextView) tomorrowView.findViewById(R.id.tvMatchStars);
        tomorrowLuckyColor = (TextView) tomorrowView.findViewById(R.id.tvLuckyColor);
        tomorrowLuckyNumber = (TextView) tomorrowView.findViewById(R.id.tvLuckyNumber);
        tomorrowSummary = (TextView) tomorrowView.findViewById(R.id.tvTodayContent);
        tomorrowTotalStarLevel = (StarLevelView)tomorrowView.findViewById(R.id.rbTotalFortune);
        tomorrowHealthyStarLevel = (StarLevelView)tomorrowView.findViewById(R.id.rbHealthyFortune);
        tomorrowMoneyStarLevel = (StarLevelView)tomorrowView.findViewById(R.id.rbMoneyFortune);
        tomorrowLoveStarLevel = (StarLevelView)tomorrowView.findViewById(R.id.rbLoveFortune);
        tomorrowWorkStarLevel = (StarLevelView)tomorrowView.findViewById(R.id.rbWorkFortune);
    }

    private void initWeekView() {
        // Same layout as the next-week panel; the two are filled by different loaders with
        // different cache keys.
        weekView = LayoutInflater.from(context).inflate(R.layout.view_stars_detail_week, null, false);
        weekHealthy = (TextView) weekView.findViewById(R.id.tvWeekHealthy);
        weekJob = (TextView) weekView.findViewById(R.id.tvWeekJob);
        weekLove = (TextView) weekView.findViewById(R.id.tvWeekLove);
        weekMoney = (TextView) weekView.findViewById(R.id.tvWeekMoney);
        weekNumber = (TextView) weekView.findViewById(R.id.tvWeekNumber);
        weekWork = (TextView) weekView.findViewById(R.id.tvWeekWork);
    }

    private void initYearView() {
        // yearStone receives the lucky stone text; the other five receive the text cut from
        // bracketed strings.
        yearView = LayoutInflater.from(context).inflate(R.layout.view_stars_detail_year, null, false);
        yearAll = (TextView) yearView.findViewById(R.id.tvYearAll);
        yearHealthy = (TextView) yearView.findViewById(R.id.tvYearHealthy);
        yearLove = (TextView) yearView.findViewById(R.id.tvYearLove);
        yearMoney = (TextView) yearView.findViewById(R.id.tvYearMoney);
        yearWork = (TextView) yearView.findViewById(R.id.tvYearWork);
        yearStone = (TextView) yearView.findViewById(R.id.tvYearStone);
    }


    /**
     * Returns the tab last passed to setCurrentContent, or 0 before any call.
     */
    public int getSelectTabIndex() {
        return selectedTabIndex;
    }

    /**
     * Swaps the visible panel and reloads it. index must be 0 to 5, because contentViews.get
     * throws for anything else, and by then the layout has already been emptied and
     * selectedTabIndex changed. Every switch reloads, so a cache hit parses the stored JSON again
     * and calls setLevelWithAnimation again.
     */
    public void setCurrentContent(int index) {
        contentLayout.removeAllViews();
        selectedTabIndex = index;
        // The same view object is added each time it is selected, so widget references kept in
        // fields stay valid across tab switches.
        contentLayout.addView(contentViews.get(selectedTabIndex));

        // Maps the tab index to its loader in the same order as contentViews.
        if (selectedTabIndex == 0) {
            loadTodayStars();
        } else if (selectedTabIndex == 1) {
            loadTomorrowStars();
        } else if (selectedTabIndex == 2) {
            loadWeekStars();
        } else if (selectedTabIndex == 3) {
            loadNextWeekStars();
        } else if (selectedTabIndex == 4) {
            loadMonthStars();
        } else if (selectedTabIndex == 5) {
            loadYearStars();
        }
    }

    /**
     * StarsApi requests that read apiKey after this call use the new key; the today request
     * started by the constructor may already have read the earlier value.
     */
    public void setKey(String key) {
        this.apiKey = key;
    }

    /**
     * Switches to the sign at index, 0 to 11 for the twelve listed signs, saves it, updates the
     * header and reloads the current tab. Because cache keys contain starName, the new sign reads
     * its own cached entries. An index outside the arrays throws before anything is stored.
     */
    public void setSelectStar(int index){
        selectedStarIndex = index;
        starName = starNames[index];
        starDate = starDates[index];
        int icon = starIcons[index];
        starDescription = starPoints[index];

        // Stored as strings, index included, under the same keys that initData reads and rewrites
        // after a daily reset.
        StarsStorage.putString(context, "select_stars", starName);
        StarsStorage.putString(context, "select_stars_date", starDate);
        StarsStorage.putString(context, "select_stars_des", "" + starDescription);
        StarsStorage.putString(context, "select_stars_index", "" + selectedStarIndex);

        // Only the header is updated here; the panel contents change once the reload below
        // delivers data.
        starNameText.setText(starName);
        dateText.setText(starDate);
        starImage.setImageResource(icon);

        // Reloads the tab that is showing. The load bumps loadGeneration, so a request for the
        // previous sign that is still running is dropped when it returns.
        if (selectedTabIndex == 0) {
            loadTodayStars();
        } else if (selectedTabIndex == 1) {
            loadTomorrowStars();
        } else if (selectedTabIndex == 2) {
            loadWeekStars();
        } else if (selectedTabIndex == 3) {
            loadNextWeekStars();
        } else if (selectedTabIndex == 4) {
            loadMonthStars();
        } else if (selectedTabIndex == 5) {
            loadYearStars();
        }
    }


    /**
     * Shows today's data for starName from the cache when it is present, and fetches it otherwise.
     * Each level is percent / 100 * 5, so a value of 80 gives 4.0 stars and 65 gives 3.25. Values
     * pass through TodayStars.formatStar first, and Float.parseFloat throws on text that is not a
     * number.
     */
    private void loadTodayStars() {
        // Taken before either branch, so even a cache hit invalidates an older request that is
        // still running.
        final int generation = ++loadGeneration;
        // The key is the current date string followed by the sign name and _today, for example the
        // date then 白羊座_today; the other tabs use _tomorrow, _week, _nextweek, _month and _year.
        String todayStarKey = StarsApi.currentDate() + starName + "_today";
        final String todayStarString = StarsStorage.getString(context, todayStarKey);
        // Hidden until new data is written, so the previous sign's or the previous load's content
        // is not visible while loading.
        todayView.setVisibility(GONE);
        if (TextUtils.isEmpty(todayStarString)) {
            loadingText.setVisibility(VISIBLE);
            loadingText.setText(this.context.getString(R.string.stars_detail_loading));
            // Clearing the listener makes taps on the message do nothing while this request runs;
            // setFlags replaces every paint flag, which also removes the underline left by a
            // failed attempt.
            loadingText.setOnClickListener(null);
            loadingText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            // The network call runs off the UI thread; the views are touched only inside the
            // runOnUiThread callback.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // starName and apiKey are read here, when the task runs, not when the load
                    // started.
                    final Object result = StarsApi.getTodayStars(context, starName, apiKey);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result from a load that a newer sign or tab load has replaced
                            // is dropped.
                            if (generation != loadGeneration) {
                                return;
                            }
                            // instanceof is false for null as well as for any other returned
                            // object, so both count as a failure.
                            if (result instanceof TodayStars) {
                                // Success hides the loading message before the panel is filled and
                                // shown.
                                loadingText.setVisibility(GONE);
                                TodayStars todayStars = TodayStars.formatStar((TodayStars) result);
                                // Example: all = 40 gives 40 / 100 * 5 = 2.0 filled stars.
                                todayTotalStarLevel.setLevelWithAnimation(Float.parseFloat(todayStars.all) / 100f * 5f);
                                todayHealthyStarLevel.setLevelWithAnimation(Float.parseFloat(todayStars.health) / 100f * 5f);
                                todayMoneyStarLevel.setLevelWithAnimation(Float.parseFloat(todayStars.money) / 100f * 5f);
                                todayLoveStarLevel.setLevelWithAnimation(Float.parseFloat(todayStars.love) / 100f * 5f);
                                todayWorkStarLevel.setLevelWithAnimation(Float.parseFloat(todayStars.work) / 100f * 5f);
                                todayMatchStars.setText(context.getString(R.string.stars_detail_match, todayStars.QFriend));
                                todayLuckyColor.setText(context.getString(R.string.stars_detail_lucky_color, todayStars.color));
                                todayLuckyNumber.setText(context.getString(R.string.stars_detail_tvlucky_number, "" + todayStars.number));
                                todayContent.setText(todayStars.summary);
                                todayView.setVisibility(VISIBLE);
                            } else {
                                // On failure loadingText becomes the retry control: it gets the
                                // listener, the retry text and an underline, while the panel stays
                                // hidden.
                                loadingText.setOnClickListener(clickListener);
                                loadingText.setText(context.getString(R.string.stars_detail_load_again));
                                loadingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            }
                        }
                    });
                }
            });
        } else {
            // Hides a loading message left from an earlier load before the cached data is shown.
            if (loadingText.getVisibility() == VISIBLE) {
                loadingText.setVisibility(GONE);
            }

            // fastjson builds the object from the cached string; from here on this branch fills
            // the same widgets, in the same way, as the network branch.
            TodayStars todayStarObj = JSON.parseObject(todayStarString, TodayStars.class);
            todayStarObj = TodayStars.formatStar(todayStarObj);
            todayTotalStarLevel.setLevelWithAnimation(Float.parseFloat(todayStarObj.all) / 100f * 5f);
            todayHealthyStarLevel.setLevelWithAnimation(Float.parseFloat(todayStarObj.health) / 100f * 5f);
            todayMoneyStarLevel.setLevelWithAnimation(Float.parseFloat(todayStarObj.money) / 100f * 5f);
            todayLoveStarLevel.setLevelWithAnimation(Float.parseFloat(todayStarObj.love) / 100f * 5f);
            todayWorkStarLevel.setLevelWithAnimation(Float.parseFloat(todayStarObj.work) / 100f * 5f);
            todayMatchStars.setText(context.getString(R.string.stars_detail_match, todayStarObj.QFriend));
            todayLuckyColor.setText(context.getString(R.string.stars_detail_lucky_color, todayStarObj.color));
            todayLuckyNumber.setText(context.getString(R.string.stars_detail_tvlucky_number, "" + todayStarObj.number));
            todayContent.setText(todayStarObj.summary);
            todayView.setVisibility(VISIBLE);
        }
    }

    /**
     * Same flow as loadTodayStars, but fields are normalized here: empty percentages become 0%,
     * empty texts become 无, and then the percent signs are stripped. Example: all = 72% becomes 72
     * and the level 72 / 100 * 5 = 3.6; an empty all becomes 0% and then 0, giving 0 stars.
     */
    private void loadTomorrowStars() {
        final int generation = ++loadGeneration;
        String tomorrowStarKey = StarsApi.currentDate() + starName + "_tomorrow";
        final String tomorrowStarsString = StarsStorage.getString(context, tomorrowStarKey);
        tomorrowView.setVisibility(GONE);
        if (TextUtils.isEmpty(tomorrowStarsString)) {
            loadingText.setVisibility(VISIBLE);
            loadingText.setText(this.context.getString(R.string.stars_detail_loading));
            loadingText.setOnClickListener(null);
            loadingText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Object result = StarsApi.getTomorrowStars(context, starName, apiKey);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (generation != loadGeneration) {
                                return;
                            }
                            if (result instanceof TomorrowStars) {
                                loadingText.setVisibility(GONE);
                                TomorrowStars tomorrowStars = (TomorrowStars) result;

                                // Defaults are applied before the percent strip and parseFloat, so
                                // an empty field parses as 0 instead of throwing.
                                if (TextUtils.isEmpty(tomorrowStars.all)) {
                                    tomorrowStars.all = "0%";
                                }
                                if (TextUtils.isEmpty(tomorrowStars.health)) {
                                    tomorrowStars.health = "0%";
                                }
                                if (TextUtils.isEmpty(tomorrowStars.money)) {
                                    tomorrowStars.money = "0%";
                                }
                                if (TextUtils.isEmpty(tomorrowStars.love)) {
                                    tomorrowStars.love = "0%";
                                }
                                if (TextUtils.isEmpty(tomorrowStars.work)) {
                                    tomorrowStars.work = "0%";
                                }
                                if (TextUtils.isEmpty(tomorrowStars.QFriend)) {
                                    tomorrowStars.QFriend = "无";
                                }
                                if (TextUtils.isEmpty(tomorrowStars.color)) {
                                    tomorrowStars.color = "无";
                                }
                                if (TextUtils.isEmpty(tomorrowStars.summary)) {
                                    tomorrowStars.summary = "无";
                                }

                                // replaceAll takes a regular expression, and % has no special
                                // meaning there, so every percent sign in the value is removed.
                                tomorrowStars.all = tomorrowStars.all.replaceAll("%", "");
                                tomorrowStars.health = tomorrowStars.health.replaceAll("%", "");
                                tomorrowStars.money = tomorrowStars.money.replaceAll("%", "");
                                tomorrowStars.love = tomorrowStars.love.replaceAll("%", "");
                                tomorrowStars.work = tomorrowStars.work.replaceAll("%", "");

                                tomorrowTotalStarLevel.setLevelWithAnimation(Float.parseFloat(tomorrowStars.all) / 100f * 5f);
                                tomorrowHealthyStarLevel.setLevelWithAnimation(Float.parseFloat(tomorrowStars.health) / 100f * 5f);
                                tomorrowMoneyStarLevel.setLevelWithAnimation(Float.parseFloat(tomorrowStars.money) / 100f * 5f);
                                tomorrowLoveStarLevel.setLevelWithAnimation(Float.parseFloat(tomorrowStars.love) / 100f * 5f);
                                tomorrowWorkStarLevel.setLevelWithAnimation(Float.parseFloat(tomorrowStars.work) / 100f * 5f);

                                tomorrowMatchStars.setText(context.getString(R.string.stars_detail_match, tomorrowStars.QFriend));
                                tomorrowLuckyColor.setText(context.getString(R.string.stars_detail_lucky_color, tomorrowStars.color));
                                // number is printed through string concatenation, without defaults
                                // or stripping.
                                tomorrowLuckyNumber.setText(context.getString(R.string.stars_detail_tvlucky_number, "" + tomorrowStars.number));
                                tomorrowSummary.setText(tomorrowStars.summary);
                                tomorrowView.setVisibility(VISIBLE);
                            } else {
                                loadingText.setOnClickListener(clickListener);
                                loadingText.setText(context.getString(R.string.stars_detail_load_again));
                                loadingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            }
                        }
                    });
                }
            });
        } else {
            if (loadingText.getVisibility() == VISIBLE) {
                loadingText.setVisibility(GONE);
            }
            // Cache hit: the parsed object gets the same defaults and percent stripping as a
            // network result, and fills the same widgets.
            TomorrowStars tomorrows = JSON.parseObject(tomorrowStarsString, TomorrowStars.class);
            if (TextUtils.isEmpty(tomorrows.all)) {
                tomorrows.all = "0%";
            }
            if (TextUtils.isEmpty(tomorrows.health)) {
                tomorrows.health = "0%";
            }
            if (TextUtils.isEmpty(tomorrows.money)) {
                tomorrows.money = "0%";
            }
            if (TextUtils.isEmpty(tomorrows.love)) {
                tomorrows.love = "0%";
            }
            if (TextUtils.isEmpty(tomorrows.work)) {
                tomorrows.work = "0%";
            }
            if (TextUtils.isEmpty(tomorrows.QFriend)) {
                tomorrows.QFriend = "无";
            }
            if (TextUtils.isEmpty(tomorrows.color)) {
                tomorrows.color = "无";
            }
            if (TextUtils.isEmpty(tomorrows.summary)) {
                tomorrows.summary = "无";
            }

            tomorrows.all = tomorrows.all.replaceAll("%", "");
            tomorrows.health = tomorrows.health.replaceAll("%", "");
            tomorrows.money = tomorrows.money.replaceAll("%", "");
            tomorrows.love = tomorrows.love.replaceAll("%", "");
            tomorrows.work = tomorrows.work.replaceAll("%", "");

            tomorrowTotalStarLevel.setLevelWithAnimation(Float.parseFloat(tomorrows.all) / 100f * 5f);
            tomorrowHealthyStarLevel.setLevelWithAnimation(Float.parseFloat(tomorrows.health) / 100f * 5f);
            tomorrowMoneyStarLevel.setLevelWithAnimation(Float.parseFloat(tomorrows.money) / 100f * 5f);
            tomorrowLoveStarLevel.setLevelWithAnimation(Float.parseFloat(tomorrows.love) / 100f * 5f);
            tomorrowWorkStarLevel.setLevelWithAnimation(Float.parseFloat(tomorrows.work) / 100f * 5f);

            tomorrowMatchStars.setText(context.getString(R.string.stars_detail_match, tomorrows.QFriend));
            tomorrowLuckyColor.setText(context.getString(R.string.stars_detail_lucky_color, tomorrows.color));
            tomorrowLuckyNumber.setText(context.getString(R.string.stars_detail_tvlucky_number, "" + tomorrows.number));
            tomorrowSummary.setText(tomorrows.summary);
            tomorrowView.setVisibility(VISIBLE);
        }
    }

    /**
     * Same cache-then-network flow for this week's text. Each area may arrive with a Chinese label
     * prefix such as 健康：, which is removed; an empty field shows 无.
     */
    private void loadWeekStars() {
        final int generation = ++loadGeneration;
        String weekStarKey = StarsApi.currentDate() + starName + "_week";

        final String weekStarsString = StarsStorage.getString(context, weekStarKey);
        weekView.setVisibility(GONE);
        if (TextUtils.isEmpty(weekStarsString)) {
            loadingText.setVisibility(VISIBLE);
            loadingText.setText(this.context.getString(R.string.stars_detail_loading));
            loadingText.setOnClickListener(null);
            loadingText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Object result = StarsApi.getWeekStars(context, starName, apiKey);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (generation != loadGeneration) {
                                return;
                            }
                            if (result instanceof WeekStars) {
                                loadingText.setVisibility(GONE);
                                WeekStars weekStars = (WeekStars) result;
                                String health = weekStars.health;
                                // Health is cleaned in two steps: the label is removed, then
                                // everything from the first 作者 onward is cut. Example: 健康：多喝水作者abc
                                // becomes 多喝水. If only the label was present, the empty remainder
                                // becomes 无.
                                if (!TextUtils.isEmpty(health) && health.contains("健康：")) {
                                    health = health.replace("健康：", "");
                                }
                                if (!TextUtils.isEmpty(health) && health.contains("作者")) {
                                    health = health.subSequence(0, health.indexOf("作者")).toString();
                                } else if (TextUtils.isEmpty(health)) {
                                    health = "无";
                                }
                                weekHealthy.setText(health);

                                // Job, love and money are cleaned in one step: the label is
                                // stripped when present, an empty value becomes 无, and text
                                // without the label is shown unchanged.
                                String job = weekStars.job;
                                if (!TextUtils.isEmpty(job) && job.contains("求职：")) {
                                    job = job.replace("求职：", "");
                                } else if (TextUtils.isEmpty(job)) {
                                    job = "无";
                                }
                                weekJob.setText(job);

                                String love = weekStars.love;
                                if (!TextUtils.isEmpty(love) && love.contains("恋爱：")) {
                                    love = love.replace("恋爱：", "");
                                } else if (TextUtils.isEmpty(love)) {
                                    love = "无";
                                }
                                weekLove.setText(love);

                                String money = weekStars.money;
                                if (!TextUtils.isEmpty(money) && money.contains("财运：")) {
                                    money = money.replace("财运：", "");
                                } else if (TextUtils.isEmpty(money)) {
                                    money = "无";
                                }

                                weekMoney.setText(money);
                                // weekth is shown through string concatenation with no default.
                                weekNumber.setText("" + weekStars.weekth);

                                // A non-empty work value without the 工作： label goes to the empty
                                // middle branch and is shown unchanged; only an empty value
                                // becomes 无.
                                String work = weekStars.work;
                                if (!TextUtils.isEmpty(work) && work.contains("工作：")) {
                                    work = work.replace("工作：", "");
                                } else if (!TextUtils.isEmpty(work)) {
                                } else {
                                    work = "无";
                                }
                                weekWork.setText(work);
                                weekView.setVisibility(VISIBLE);
                            } else {
                                // Same retry setup as in the other loaders; the tap later calls
                                // loadWeekStars again through selectedTabIndex 2.
                                loadingText.setOnClickListener(clickListener);
                                loadingText.setText(context.getString(R.string.stars_detail_load_again));
                                loadingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            }
                        }
                    });
                }
            });
        } else {
            if (loadingText.getVisibility() == VISIBLE) {
                loadingText.setVisibility(GONE);
            }

            // The cached week string is parsed into WeekStars and cleaned by the same rules as a
            // network result.
            WeekStars week = JSON.parseObject(weekStarsString, WeekStars.class);
            String health = week.health;
            if (!TextUtils.isEmpty(health) && health.contains("健康：")) {
                health = health.replace("健康：", "");
            }
            if (!TextUtils.isEmpty(health) && health.contains("作者")) {
                health = health.subSequence(0, health.indexOf("作者")).toString();
            } else if (TextUtils.isEmpty(health)) {
                health = "无";
            }
            weekHealthy.setText(health);

            String job = week.job;
            if (!TextUtils.isEmpty(job) && job.contains("求职：")) {
                job = job.replace("求职：", "");
            } else if (TextUtils.isEmpty(job)) {
                job = "无";
            }
            weekJob.setText(job);

            String love = week.love;
            if (!TextUtils.isEmpty(love) && love.contains("恋爱：")) {
                love = love.replace("恋爱：", "");
            } else if (TextUtils.isEmpty(love)) {
                love = "无";
            }
            weekLove.setText(love);

            String money = week.money;
            if (!TextUtils.isEmpty(money) && money.contains("财运：")) {
                money = money.replace("财运：", "");
            } else if (TextUtils.isEmpty(money)) {
                money = "无";
            }
            weekMoney.setText(money);
            weekNumber.setText("" + week.weekth);
            String work = week.work;
            if (!TextUtils.isEmpty(work) && work.contains("工作：")) {
                work = work.replace("工作：", "");
            } else if (!TextUtils.isEmpty(work)) {
            } else {
                work = "无";
            }
            weekWork.setText(work);
            weekView.setVisibility(VISIBLE);
        }
    }

    /**
     * Mirrors loadWeekStars with the _nextweek key, StarsApi.getNextWeekStars and the next-week
     * widgets. The label cleaning is identical, so a change to either method needs the same change
     * in the other.
     */
    private void loadNextWeekStars() {
        final int generation = ++loadGeneration;
        String nextWeekStarKey = StarsApi.currentDate() + starName + "_nextweek";

        final String nextWeekStarsString = StarsStorage.getString(context, nextWeekStarKey);
        nextWeekView.setVisibility(GONE);
        if (TextUtils.isEmpty(nextWeekStarsString)) {
            loadingText.setVisibility(VISIBLE);
            loadingText.setText(this.context.getString(R.string.stars_detail_loading));
            loadingText.setOnClickListener(null);
            loadingText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Object result = StarsApi.getNextWeekStars(context, starName, apiKey);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (generation != loadGeneration) {
                                return;
                            }
                            if (result instanceof NextWeekStars) {
                                loadingText.setVisibility(GONE);
                                // The label handling below matches the week loader line for line:
                                // health is cut at 作者, the other areas only lose their label.
                                NextWeekStars week = (NextWeekStars) result;
                                String health = week.health;
                                if (!TextUtils.isEmpty(health) && health.contains("健康：")) {
                                    health = health.replace("健康：", "");
                                }
                                if (!TextUtils.isEmpty(health) && health.contains("作者")) {
                                    health = health.subSequence(0, health.indexOf("作者")).toString();
                                } else if (TextUtils.isEmpty(health)) {
                                    health = "无";
                                }
                                nextWeekHealthy.setText(health);

                                String job = week.job;
                                if (!TextUtils.isEmpty(job) && job.contains("求职：")) {
                                    job = job.replace("求职：", "");
                                } else if (TextUtils.isEmpty(job)) {
                                    job = "无";
                                }
                                nextWeekJob.setText(job);

                                String love = week.love;
                                if (!TextUtils.isEmpty(love) && love.contains("恋爱：")) {
                                    love = love.replace("恋爱：", "");
                                } else if (TextUtils.isEmpty(love)) {
                                    love = "无";
                                }
                                nextWeekLove.setText(love);
                                String money = week.money;
                                if (!TextUtils.isEmpty(money) && money.contains("财运：")) {
                                    money = money.replace("财运：", "");
                                } else if (TextUtils.isEmpty(money)) {
                                    money = "无";
                                }

                                nextWeekMoney.setText(money);
                                nextWeekNumber.setText("" + week.weekth);

                                String work = week.work;
                                if (!TextUtils.isEmpty(work) && work.contains("工作：")) {
                                    work = work.replace("工作：", "");
                                } else if (!TextUtils.isEmpty(work)) {
                                } else {
                                    work = "无";
                                }
                                nextWeekWork.setText(work);
                                // Shown only after all six texts are set, so a partly filled panel
                                // is never visible.
                                nextWeekView.setVisibility(VISIBLE);
                            } else {
                                loadingText.setOnClickListener(clickListener);
                                loadingText.setText(context.getString(R.string.stars_detail_load_again));
                                loadingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            }
                        }
                    });
                }
            });
        } else {
            if (loadingText.getVisibility() == VISIBLE) {
                loadingText.setVisibility(GONE);
            }

            // A cache hit parses NextWeekStars and applies the same cleaning as the network
            // branch.
            NextWeekStars week = JSON.parseObject(nextWeekStarsString, NextWeekStars.class);
            String health = week.health;
            if (!TextUtils.isEmpty(health) && health.contains("健康：")) {
                health = health.replace("健康：", "");
            }
            if (!TextUtils.isEmpty(health) && health.contains("作者")) {
                health = health.subSequence(0, health.indexOf("作者")).toString();
            } else if (TextUtils.isEmpty(health)) {
                health = "无";
            }
            nextWeekHealthy.setText(health);

            String job = week.job;
            if (!TextUtils.isEmpty(job) && job.contains("求职：")) {
                job = job.replace("求职：", "");
            } else if (TextUtils.isEmpty(job)) {
                job = "无";
            }
            nextWeekJob.setText(job);

            String love = week.love;
            if (!TextUtils.isEmpty(love) && love.contains("恋爱：")) {
                love = love.replace("恋爱：", "");
            } else if (TextUtils.isEmpty(love)) {
                love = "无";
            }
            nextWeekLove.setText(love);

            String money = week.money;
            if (!TextUtils.isEmpty(money) && money.contains("财运：")) {
                money = money.replace("财运：", "");
            } else if (TextUtils.isEmpty(money)) {
                money = "无";
            }
            nextWeekMoney.setText(money);
            nextWeekNumber.setText("" + week.weekth);
            String work = week.work;
            if (!TextUtils.isEmpty(work) && work.contains("工作：")) {
                work = work.replace("工作：", "");
            } else if (!TextUtils.isEmpty(work)) {
            } else {
                work = "无";
            }
            nextWeekWork.setText(work);
            nextWeekView.setVisibility(VISIBLE);
        }
    }

    /**
     * Same flow for the month: empty areas become 无 and every newline is removed, so "a\nb" is
     * shown as "ab" with no separator.
     */
    private void loadMonthStars() {

        final int generation = ++loadGeneration;
        // The key differs from the other tabs only by its _month suffix.
        final String key = StarsApi.currentDate() + starName + "_month";
        final String monthString = StarsStorage.getString(context, key);
        monthView.setVisibility(GONE);
        if (TextUtils.isEmpty(monthString)) {
            loadingText.setVisibility(VISIBLE);
            loadingText.setText(this.context.getString(R.string.stars_detail_loading));
            loadingText.setOnClickListener(null);
            loadingText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Object result = StarsApi.getMonthStars(context, starName, apiKey);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (generation != loadGeneration) {
                                return;
                            }
                            if (result instanceof MonthStars) {
                                loadingText.setVisibility(GONE);
                                // Defaults come before the newline removal, so replace is never
                                // called on an empty or null field.
                                MonthStars monthStars = (MonthStars) result;
                                if (TextUtils.isEmpty(monthStars.all)) {
                                    monthStars.all = "无";
                                }
                                if (TextUtils.isEmpty(monthStars.health)) {
                                    monthStars.health = "无";
                                }
                                if (TextUtils.isEmpty(monthStars.love)) {
                                    monthStars.love = "无";
                                }
                                if (TextUtils.isEmpty(monthStars.money)) {
                                    monthStars.money = "无";
                                }
                                if (TextUtils.isEmpty(monthStars.work)) {
                                    monthStars.work = "无";
                                }

                                monthAll.setText(monthStars.all.replace("\n", ""));
                                monthHealthy.setText(monthStars.health.replace("\n", ""));
                                monthLove.setText(monthStars.love.replace("\n", ""));
                                monthMoney.setText(monthStars.money.replace("\n", ""));
                                monthWork.setText(monthStars.work.replace("\n", ""));
                                // The panel becomes visible only after all five texts are set.
                                monthView.setVisibility(VISIBLE);
                            } else {
                                loadingText.setOnClickListener(clickListener);
                                loadingText.setText(context.getString(R.string.stars_detail_load_again));
                                loadingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            }
                        }
                    });
                }
            });
        } else {
            if (loadingText.getVisibility() == VISIBLE) {
                loadingText.setVisibility(GONE);
            }

            // A cache hit parses MonthStars and applies the same defaults and newline removal.
            MonthStars monthStars = JSON.parseObject(monthString, MonthStars.class);
            if (TextUtils.isEmpty(monthStars.all)) {
                monthStars.all = "无";
            }
            if (TextUtils.isEmpty(monthStars.health)) {
                monthStars.health = "无";
            }
            if (TextUtils.isEmpty(monthStars.love)) {
                monthStars.love = "无";
            }
            if (TextUtils.isEmpty(monthStars.money)) {
                monthStars.money = "无";
            }
            if (TextUtils.isEmpty(monthStars.work)) {
                monthStars.work = "无";
            }
            monthAll.setText(monthStars.all.replace("\n", ""));
            monthHealthy.setText(monthStars.health.replace("\n", ""));
            monthLove.setText(monthStars.love.replace("\n", ""));
            monthMoney.setText(monthStars.money.replace("\n", ""));
            monthWork.setText(monthStars.work.replace("\n", ""));
            monthView.setVisibility(VISIBLE);
        }
    }

    /**
     * Same flow for the year. Five fields arrive as bracketed, quoted strings and are cut with
     * substring from two past the first [ to one before the last ]. Example: ["无"] has [ at 0 and
     * ] at 4, so substring(2, 3) yields 无, which is why empty fields default to that bracketed
     * form rather than plain 无.
     */
    private void loadYearStars() {
        final int generation = ++loadGeneration;
        final String key = StarsApi.currentDate() + starName + "_year";
        final String yearString = StarsStorage.getString(context, key);
        yearView.setVisibility(GONE);
        if (TextUtils.isEmpty(yearString)) {
            loadingText.setVisibility(VISIBLE);
            loadingText.setText(this.context.getString(R.string.stars_detail_loading));
            loadingText.setOnClickListener(null);
            loadingText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Object result = StarsApi.getYearStars(context, starName, apiKey);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (generation != loadGeneration) {
                                return;
                            }
                            if (result instanceof YearStars) {
                                loadingText.setVisibility(GONE);
                                YearStars yearStars = (YearStars) result;
                                if (TextUtils.isEmpty(yearStars.mima)) {
                                    // This default passes through the substring cut below and
                                    // comes out as 无.
                                    yearStars.mima = "[\"无\"]";
                                }
                                if (TextUtils.isEmpty(yearStars.health)) {
                                    yearStars.health = "[\"无\"]";
                                }
                                if (TextUtils.isEmpty(yearStars.love)) {
                                    yearStars.love = "[\"无\"]";
                                }
                                if (TextUtils.isEmpty(yearStars.finance)) {
                                    yearStars.finance = "[\"无\"]";
                                }
                                if (TextUtils.isEmpty(yearStars.career)) {
                                    yearStars.career = "[\"无\"]";
                                }
                                // The lucky stone is displayed without cutting, so its default is
                                // plain 无.
                                if (TextUtils.isEmpty(yearStars.luckeyStone)) {
                                    yearStars.luckeyStone = "无";
                                }
                                // A field without brackets makes indexOf and lastIndexOf return
                                // -1, giving substring(1, -2), which throws; the catch then sets
                                // all five year texts to 无, including any already set in this
                                // block.
                                try {
                                    yearAll.setText(yearStars.mima.substring(yearStars.mima.indexOf("[") + 2, yearStars.mima.lastIndexOf("]") - 1));
                                    yearHealthy.setText(yearStars.health.substring(yearStars.health.indexOf("[") + 2, yearStars.health.lastIndexOf("]") - 1));
                                    yearLove.setText(yearStars.love.substring(yearStars.love.indexOf("[") + 2, yearStars.love.lastIndexOf("]") - 1));
                                    yearMoney.setText(yearStars.finance.substring(yearStars.finance.indexOf("[") + 2, yearStars.finance.lastIndexOf("]") - 1));
                                    yearWork.setText(yearStars.career.substring(yearStars.career.indexOf("[") + 2, yearStars.career.lastIndexOf("]") - 1));
                                } catch (Exception e) {
                                    yearAll.setText("无");
                                    yearHealthy.setText("无");
                                    yearLove.setText("无");
                                    yearMoney.setText("无");
                                    yearWork.setText("无");
                                }
                                // Set outside the try, so the stone text appears even when the cut
                                // failed.
                                yearStone.setText(yearStars.luckeyStone);
                                // Reached on every success path, whether the cut worked or the
                                // catch supplied 无.
                                yearView.setVisibility(VISIBLE);
                            } else {
                                loadingText.setOnClickListener(clickListener);
                                loadingText.setText(context.getString(R.string.stars_detail_load_again));
                                loadingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            }
                        }
                    });
                }
            });
        } else {
            if (loadingText.getVisibility() == VISIBLE) {
                loadingText.setVisibility(GONE);
            }

            // A cache hit parses YearStars and uses the same defaults, cutting and fallback as the
            // network branch.
            YearStars yearStars = JSON.parseObject(yearString, YearStars.class);
            if (TextUtils.isEmpty(yearStars.mima)) {
                yearStars.mima = "[\"无\"]";
            }
            if (TextUtils.isEmpty(yearStars.health)) {
                yearStars.health = "[\"无\"]";
            }
            if (TextUtils.isEmpty(yearStars.love)) {
                yearStars.love = "[\"无\"]";
            }
            if (TextUtils.isEmpty(yearStars.finance)) {
                yearStars.finance = "[\"无\"]";
            }
            if (TextUtils.isEmpty(yearStars.career)) {
                yearStars.career = "[\"无\"]";
            }
            if (TextUtils.isEmpty(yearStars.luckeyStone)) {
                yearStars.luckeyStone = "无";
            }
            try {
                yearAll.setText(yearStars.mima.substring(yearStars.mima.indexOf("[") + 2, yearStars.mima.lastIndexOf("]") - 1));
                yearHealthy.setText(yearStars.health.substring(yearStars.health.indexOf("[") + 2, yearStars.health.lastIndexOf("]") - 1));
                yearLove.setText(yearStars.love.substring(yearStars.love.indexOf("[") + 2, yearStars.love.lastIndexOf("]") - 1));
                yearMoney.setText(yearStars.finance.substring(yearStars.finance.indexOf("[") + 2, yearStars.finance.lastIndexOf("]") - 1));
                yearWork.setText(yearStars.career.substring(yearStars.career.indexOf("[") + 2, yearStars.career.lastIndexOf("]") - 1));
            } catch (Exception e) {
                yearAll.setText("无");
                yearHealthy.setText("无");
                yearLove.setText("无");
                yearMoney.setText("无");
                yearWork.setText("无");
            }

            yearStone.setText(yearStars.luckeyStone);
            yearView.setVisibility(VISIBLE);
        }
    }

    /**
     * Handles taps on the header views and, after a failed load, on loadingText. The header views
     * open the chooser; loadingText retries the loader for selectedTabIndex, which starts a new
     * generation.
     */
    private class StarDetailClickListener extends CenterClickListener {

        @Override
        public void onViewClick(View v) {
            // Views are matched by identity against the fields, so only these four views trigger
            // anything and any other view is ignored.
            if (v == starNameText || v == detailLayout || v == starImage) {
                openChooseStar();
            } else if (v == loadingText) {
                // Same tab-to-loader mapping as setCurrentContent, without swapping the panel that
                // is already attached.
                if (selectedTabIndex == 0) {
                    loadTodayStars();
                } else if (selectedTabIndex == 1) {
                    loadTomorrowStars();
                } else if (selectedTabIndex == 2) {
                    loadWeekStars();
                }else if (selectedTabIndex == 3){
                    loadNextWeekStars();
                }else if (selectedTabIndex == 4){
                    loadMonthStars();
                }else if (selectedTabIndex == 5){
                    loadYearStars();
                }
            }
        }
    }

    /**
     * Starts ChooseStarActivity through the Activity hosting this view, with request code 20000. A
     * View has no result callback, so the result arrives in that Activity's onActivityResult;
     * setSelectStar is this class's method for switching the sign.
     */
    protected void openChooseStar() {
        Intent intent = new Intent();
        // getContext() must be an Activity, as everywhere else in this class, for the cast on the
        // next line.
        intent.setClass(getContext(), ChooseStarActivity.class);
        ((Activity) getContext()).startActivityForResult(intent, 20000);
    }

}
