/*
 * Drives a RecyclerView for a monthly budget screen: one header row that sums up the whole budget,
 * one row per budget category taken from the user settings, and a footer row. The constructor runs
 * calculateRemaining. It loads the current account's bills between the configured start day of the
 * month and the same day of the next month, sums their expenses overall and per bill name into
 * classifyTotals, and returns the budget minus that spending. bindHeader reads remaining,
 * startTime and endTime and stores elapsedPercent. bindItem reads classifyTotals and compares each
 * category's spent share against elapsedPercent, which is still 0 if no header has been bound yet.
 */
package com.quavatra.bill.module.settings.account.activity.budgetclassify;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.AppContext;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.bill.model.BudgetModel;
import com.quavatra.bill.module.settings.account.UserSettingStore;
import com.quavatra.bill.module.settings.account.model.UserSettingModel;
import com.zhy.changeskin.IconSkinManager;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Position 0 is the header, the last position is the footer, and every position between maps to
 * one entry of settings.list.
 */
public class BudgetAdapter extends RecyclerView.Adapter {
    /**
     * Percentage of the period already passed. bindHeader writes it and bindItem reads it, so
     * category rows compare against the value from the most recent header bind.
     */
    private int elapsedPercent;
    /**
     * Keys are bill names and values are summed expense amounts for the period. sumClassifySpent
     * reads it to total each category.
     */
    private HashMap<String, Double> classifyTotals = new HashMap();
    /**
     * Budget minus expenses for the period; 0 when no budget string is configured or when
     * calculateRemaining hits an exception.
     */
    private double remaining = 0.0;
    /**
     * Millisecond instant of midnight on the start day, inclusive.
     */
    private long startTime;
    /**
     * Last millisecond before the next period starts, so the inclusive between() query and the
     * date labels stay inside one period.
     */
    private long endTime;
    private Context context;
    private Resources resources;
    /**
     * Bills from the last calculateRemaining call, with only the selected columns filled.
     */
    private List<BillModel> bills;
    /**
     * Fetched once in the constructor. Its list sets the row count and its showType picks the
     * budget mode, while calculateRemaining re-reads UserSettingStore for startDay and the budget
     * strings.
     */
    private UserSettingModel settings;
    /**
     * One-based month as used in the date strings, for example 12 rolls the period end into year +
     * 1. Both fields are set by calculateRemaining.
     */
    private int year = 0;
    private int month = 0;

    public BudgetAdapter(Context context, int year, int month) {
        this.context = context;
        resources = context.getResources();
        settings = UserSettingStore.getSettings();
        // The remaining budget for the period is budget minus expenses. The header text shows a
        // positive value as money left and a negative one as overspending. This call also fills
        // classifyTotals, startTime and endTime, which the view holders read later, so it must run
        // before any binding.
        remaining = calculateRemaining(year, month);
    }

    /**
     * Returns the first BudgetModel whose account column equals the given account. When no row
     * matches or the query throws, it returns a new unsaved model bound to that account, so
     * callers never receive null.
     */
    private BudgetModel loadBudget(AccountModel accountModel) {
        BudgetModel model = null;
        try {
            Where where = DatabaseManager.getQueryBuilder(BudgetModel.class).where();
            where.eq("account", accountModel);
            model = (BudgetModel) where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (model == null) {
            model = new BudgetModel();
            model.account = accountModel;
        }
        return model;
    }

    /**
     * Adds the classifyTotals entry for each name in the category's classify list, skipping names
     * with no expenses in the period. Example: classify of a and b with only a at 12.5 gives 12.5.
     * A name listed twice is added twice.
     */
    private double sumClassifySpent(UserSettingModel.BudgetClassifyBean model) {
        double total = 0.0;
        for (int i = 0; i < model.classify.size(); i++) {
            if (classifyTotals.containsKey(model.classify.get(i))) {
                total += classifyTotals.get(model.classify.get(i));
            }
        }
        return total;
    }

    // header, one row per budget category, footer
    @Override
    public int getItemCount() {
        // With an empty category list the count is 2, which bindHeader checks to hide the category
        // caption.
        return settings.list.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts rely on getItemViewType assigning the same positions, so each holder type
        // matches its branch here.
        if (position == 0) {
            ((HeaderViewHolder) holder).bindHeader();
        } else if (position == getItemCount() - 1) {
            // the footer has nothing to bind
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Position 1 maps to list index 0. The footer branch above keeps the index below the
            // list size.
            UserSettingModel.BudgetClassifyBean model = settings.list.get(position - 1);
            itemViewHolder.bindItem(model);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 or 1 inflates a category row.
        if (viewType == 0) {
            View view0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_budget_header, parent, false);
            return new HeaderViewHolder(view0);
        } else if (viewType == 1) {
            View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_budget_footer, parent, false);
            return new FooterViewHolder(view1);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_budget, parent, false);
            return new ItemViewHolder(view);
        }
    }

    /**
     * Stores year and month, derives the period bounds from the configured start day, loads the
     * matching bills, accumulates expense totals and returns the budget minus spending. The fields
     * it sets are read later by the view holders.
     */
    public double calculateRemaining(int year, int month) {
        this.year = year;
        this.month = month;

        // Zero-pads the start month, for example 3 becomes 03 and 11 stays 11, to match the MM
        // pattern.
        String m = this.month < 10 ? "0" + this.month : "" + this.month;

        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        try {
            // The period starts at midnight of the settings' startDay in this month, in the
            // default time zone.
            startDate = f.parse(this.year + "-" + m + "-" + UserSettingStore.getSettings().startDay + " 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        startTime = startDate.getTime();

        String endYear = "";
        String endMonth = "";

        // December's period ends in January of the following year. Other months end in month + 1
        // of the same year, unpadded, which SimpleDateFormat still parses because a dash follows
        // the month digits.
        if (this.month == 12) {
            endYear = (this.year + 1) + "";
            endMonth = "01";
        } else {
            endYear = this.year + "";
            endMonth = (this.month + 1) + "";
        }
        Date endDate = null;
        try {
            endDate = f.parse(endYear + "-" + endMonth + "-" + UserSettingStore.getSettings().startDay + " 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Subtracting one millisecond keeps a bill stamped exactly at the next period's start out
        // of the inclusive between() range below.
        endTime = endDate.getTime() - 1;

        try {
            // Only the listed columns are loaded, so any other BillModel field stays at its
            // default in the returned objects.
            QueryBuilder queryBuilder = DatabaseManager.getQueryBuilder(BillModel.class).selectColumns(
                    "_id", "hasUpLoaded", "objectId", "time", "address", "extra", "type", "nameIndex", "value", "picIndex",
                    "name", "billImg", "account");
            AccountModel accountModel = AccountManager.getCurrentAccount();
            // Without a current account, the query matches bills whose account column is null;
            // otherwise it matches the current account's bills. Both paths filter time between the
            // two bounds, inclusive at both ends.
            bills = (accountModel == null ? queryBuilder.where().isNull("account") :
                    queryBuilder.where().eq("account", accountModel)).and().between("time", startTime, endTime).query();
            double spentTotal = 0.0;
            for (int i = 0; i < bills.size(); i++) {
                BillModel model = bills.get(i);
                // Each sum goes through BigDecimal built from String.valueOf, so the addition is
                // decimal. For example, 0.1 plus 0.2 yields 0.3 instead of the binary double
                // result 0.30000000000000004.
                BigDecimal b1 = new BigDecimal(String.valueOf(model.value));
                BigDecimal b2 = new BigDecimal(String.valueOf(spentTotal));
                // Only type 0 bills count as expenses. Others are loaded but ignored.
                if (model.type == 0 && model.time >= startTime) {
                    spentTotal = b2.add(b1).doubleValue();
                    double subItemTotal = 0.0;
                    // The first bill with a given name starts its running total from 0.
                    if (classifyTotals.containsKey(model.name)) {
                        subItemTotal = classifyTotals.get(model.name);
                    }
                    b2 = new BigDecimal(String.valueOf(subItemTotal));
                    subItemTotal = b2.add(b1).doubleValue();

                    classifyTotals.put(model.name, subItemTotal);
                }
            }

            // showType "30" uses the per-account budget: the current account's BudgetModel value,
            // or the accountBudget string when no account is selected. Any other showType uses
            // totalBudget.
            if ("30".equals(settings.showType)) {
                AccountModel account = AccountManager.getCurrentAccount();
                if (account != null) {
                    BudgetModel budgetModel = loadBudget(account);
                    return budgetModel.value - spentTotal;
                } else if (!TextUtils.isEmpty(UserSettingStore.getSettings().accountBudget)) {
                    // A non-numeric budget string makes BigDecimal throw, and the catch below
                    // turns that into a result of 0.
                    return new BigDecimal(UserSettingStore.getSettings().accountBudget).doubleValue() - spentTotal;
                }
            } else {
                if (!TextUtils.isEmpty(UserSettingStore.getSettings().totalBudget)) {
                    return new BigDecimal(UserSettingStore.getSettings().totalBudget).doubleValue() - spentTotal;
                }
            }
        } catch (Exception e) {
            // Any failure returns 0, even though bills and classifyTotals may already be partly
            // filled.
            e.printStackTrace();
        }
        // Also reached when the required budget string is empty, so having no budget and spending
        // exactly the budget both yield 0.
        return 0;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inner class, so it reads the adapter's fields directly. All header text is rebuilt on every
     * bind.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        public void bindHeader() {
            // A count of 2 means only the header and footer exist, so the category caption is
            // hidden.
            if (getItemCount() == 2) {
                itemView.findViewById(R.id.classify_text).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.classify_text).setVisibility(View.VISIBLE);
            }

            TextView totalBudgetText = (TextView) itemView.findViewById(R.id.total_budget_text);
            TextView totalBudgetLabel = (TextView) itemView.findViewById(R.id.total_budget_label);
            // Stays 0 when no budget is set. The zero guard before the percentage then keeps
            // spentPercent at 0.
            double totalBudgetNum = 0.000;
            double spent = 0.00;
            // Mirrors the budget selection in calculateRemaining so the header and the remaining
            // value describe the same budget.
            if ("30".equals(settings.showType)) {
                AccountModel account = AccountManager.getCurrentAccount();
                if (account == null) {
                    totalBudgetLabel.setText(MoneyFormat.getString("modifyDefault", "默认账本") + " 账本预算(月)");
                    if (TextUtils.isEmpty(settings.accountBudget)) {
                        totalBudgetText.setText("未设置");
                    } else {
                        totalBudgetNum = new BigDecimal(settings.accountBudget).doubleValue();
                        totalBudgetText.setText(settings.accountBudget);
                    }
                } else {
                    // Queries the budget row again on each bind rather than caching the
                    // constructor's result.
                    BudgetModel budgetModel = loadBudget(account);
                    totalBudgetNum = budgetModel.value;
                    totalBudgetLabel.setText(account.name + " 账本预算(月)");
                    totalBudgetText.setText(MoneyFormat.format(budgetModel.value));
                }
                // Spending is recovered as budget minus remaining instead of summing bills again.
                // For example, a budget of 1000 with 250 remaining gives 750.
                spent = totalBudgetNum - remaining;
            } else {
                if (TextUtils.isEmpty(settings.totalBudget)) {
                    totalBudgetText.setText("未设置");
                    // With no total budget, totalBudgetNum is 0, so spent is simply -remaining.
                    spent = totalBudgetNum - remaining;
                } else {
                    totalBudgetNum = new BigDecimal(settings.totalBudget).doubleValue();
                    spent = totalBudgetNum - remaining;
                    totalBudgetText.setText(settings.totalBudget);
                }
            }
            TextView desText = (TextView) itemView.findViewById(R.id.des);
            Date date = new Date();
            // If endTime is already past, the period is over and the text reports the saved or
            // overspent amount. A remaining of exactly 0 takes the overspent branch and shows 0.
            if (endTime < date.getTime()) {
                if (remaining > 0) {
                    desText.setText("恭喜您" + year + "年" + month + "月省下了：" + MoneyFormat.format(remaining));
                } else {
                    desText.setText("很遗憾!您" + year + "年" + month + "月超支了：" + MoneyFormat.format(-remaining));
                }
            } else {
                if (remaining > 0) {
                    // The month set on the shared calendar here is replaced by setTimeInMillis
                    // further down, before this method reads the calendar.
                    AppContext.calendar.set(Calendar.MONTH, month);
                    // Days left, counting today, with integer division: (endTime + one day − now)
                    // / one day. At noon on the period's last day this gives 36h / 24h = 1, and
                    // two days earlier it gives 3. The arithmetic is long because endTime is long.
                    long betweenDay = (endTime + 1000 * 60 * 60 * 24 - date.getTime()) / (1000 * 60 * 60 * 24);
                    desText.setText(year + "年" + month + "月份剩余预算：" + MoneyFormat.format(remaining)
                            + "  平均每日可用预算：" + MoneyFormat.format(remaining / (double) betweenDay));
                } else {
                    desText.setText(year + "年" + month + "月份剩余预算：0  已超支：" + MoneyFormat.format(-remaining));
                }
            }

            TextView progressText = (TextView) itemView.findViewById(R.id.progressText);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress);


            double spentPercent = 0.0;
            if (totalBudgetNum != 0) {
                // This is the percentage of the budget already spent. With a zero budget it stays 0
                // instead of dividing by zero.
                spentPercent = spent * 100 / totalBudgetNum;
            }
            // The int cast truncates, so 75.6 percent fills the bar to 75 while the text shows the
            // formatted double.
            progressBar.setProgress((int) spentPercent);
            progressText.setText(MoneyFormat.format(spentPercent) + "%");

            RelativeLayout cursorLayout = (RelativeLayout) itemView.findViewById(R.id.cusor_layout);
            TextView todayText = (TextView) itemView.findViewById(R.id.today);
            todayText.setText((AppContext.month + 1) + "月" + AppContext.day + "日");
            // share of the period that has already passed, used to place the "today" cursor
            elapsedPercent = (int) ((AppContext.currentTime - startTime) * 100 / (endTime - startTime));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cursorLayout.getLayoutParams();
            // Converts the elapsed share into a pixel offset along the track, which is the screen
            // width minus 30dp. For example, 50 percent on a 1080px track of 990px usable width
            // gives 495.
            int left1 = elapsedPercent * (DisplayInfo.screenWidth - DensityUtil.dp2px(30)) / 100;
            Paint textPaint = new Paint();
            textPaint.setTextSize(DensityUtil.dp2px(13));
            // Width of the date label at 13dp text size plus 6dp, used to keep the label on
            // screen.
            int todayTextWidth = (int) (DensityUtil.dp2px(6) + textPaint.measureText(todayText.getText().toString()));
            // Three placements. Near the left edge, the cursor keeps its margin and only the
            // divider line moves to left1. Near the right edge, the cursor is clamped so the label
            // ends at the track end. Otherwise the cursor moves to left1 and the divider is
            // centred under it.
            if (left1 < todayTextWidth / 2) {
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.divider_line).getLayoutParams();
                layoutParams1.setMargins(left1, 0, 0, 0);
            } else if (left1 > DisplayInfo.screenWidth - DensityUtil.dp2px(30) - todayTextWidth) {
                layoutParams.setMargins(DisplayInfo.screenWidth - DensityUtil.dp2px(30) - todayTextWidth, 0, 0, 0);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.divider_line).getLayoutParams();
                // Offsets the divider inside the clamped cursor by the overshoot. For example, a
                // track of 990, a label of 100 and left1 of 950 give a cursor margin of 890 and a
                // divider margin of 60.
                layoutParams2.setMargins(left1 - (DisplayInfo.screenWidth - DensityUtil.dp2px(30)) + todayTextWidth, 0, 0, 0);
            } else {
                layoutParams.setMargins(left1, 0, 0, 0);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.divider_line).getLayoutParams();
                layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }

            // Red marks a budget spent faster than the period has elapsed.
            // Green marks the other case.
            if (spentPercent > elapsedPercent) {
                progressBar.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.progress_bg_no_corner_red));
            } else {
                progressBar.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.progress_bg_no_corner_green));
            }

            TextView date1 = (TextView) itemView.findViewById(R.id.date1);
            TextView date2 = (TextView) itemView.findViewById(R.id.date2);
            // Calendar months are zero-based, hence the + 1 in both labels. The start label reads
            // the instant one second after startTime.
            AppContext.calendar.setTimeInMillis(startTime + 1000);
            date1.setText((AppContext.calendar.get(Calendar.MONTH) + 1) + "月" + (AppContext.calendar.get(Calendar.DAY_OF_MONTH)) + "日");
            // endTime is the last millisecond of the period, so this label shows the day before
            // the next period's start day.
            AppContext.calendar.setTimeInMillis(endTime);
            date2.setText((AppContext.calendar.get(Calendar.MONTH) + 1) + "月" + (AppContext.calendar.get(Calendar.DAY_OF_MONTH)) + "日");
        }
    }

    /**
     * Has no bind logic. onBindViewHolder skips the last position.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Fills one category row from a BudgetClassifyBean, using classifyTotals and elapsedPercent
     * from the adapter.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Sets the name and budget text, computes spent and remaining for the category, colours
         * the bar against elapsedPercent, and then shows one, two or four icon slots depending on
         * how many classify names the category has.
         */
        public void bindItem(UserSettingModel.BudgetClassifyBean model) {
            ImageView img1 = (ImageView) itemView.findViewById(R.id.img1);
            ImageView img2 = (ImageView) itemView.findViewById(R.id.img2);
            ImageView img3 = (ImageView) itemView.findViewById(R.id.img3);
            ImageView img4 = (ImageView) itemView.findViewById(R.id.img4);
            TextView name = (TextView) itemView.findViewById(R.id.name);
            TextView des = (TextView) itemView.findViewById(R.id.des);
            TextView reset = (TextView) itemView.findViewById(R.id.reset);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress);

            name.setText(model.name);
            des.setText("预算金额:" + model.budget);
            double spent = sumClassifySpent(model);
            // model.budget is a numeric string. It is parsed by BigDecimal here and by
            // Float.parseFloat for the percentages below.
            reset.setText("剩余预算：" + MoneyFormat.format(new BigDecimal(model.budget).doubleValue() - spent));
            // Percent of the category budget spent. For example, a budget of "200" with 50 spent
            // gives 25.
            progressBar.setProgress((int) (100 * spent / Float.parseFloat(model.budget)));

            // Same red/green rule as the header, but it compares the truncated int percent against
            // elapsedPercent.
            if ((int) (100 * spent / Float.parseFloat(model.budget)) > elapsedPercent) {
                progressBar.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.progress_bg_no_corner_red));
            } else {
                progressBar.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.progress_bg_no_corner_green));
            }

            // One classify name shows a single icon with no dividers. Two show a pair split by the
            // horizontal divider. Three or more use the four-slot grid with both dividers.
            if (model.classify.size() == 1) {
                itemView.findViewById(R.id.dividerHori).setVisibility(View.GONE);
                itemView.findViewById(R.id.dividerVerti).setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                String name1 = "";
                // Maps a picList code to a drawable name. Codes up to 28 become jz_<code>_normal,
                // except that code 28 on a category whose name lacks the checked literal becomes
                // sr_1_normal. Code 29 becomes sr_2_normal, and codes 30 and 31 become sr_4_normal
                // and sr_5_normal. Any other code leaves the name empty.
                if (model.picList.get(0) <= 28) {
                    name1 = "jz_" + model.picList.get(0) + "_normal";
                    if (model.picList.get(0) == 28 && !model.name.contains("其他")) {
                        name1 = "sr_" + (model.picList.get(0) - 27) + "_normal";
                    }
                } else if (model.picList.get(0) == 29) {
                    name1 = "sr_" + (model.picList.get(0) - 27) + "_normal";
                } else if (model.picList.get(0) == 30 || model.picList.get(0) == 31) {
                    name1 = "sr_" + (model.picList.get(0) - 26) + "_normal";
                }

                // Looks up the skin manager's drawable first and falls back to the app's own
                // drawable resource of the same name.
                Drawable drawable = IconSkinManager.getInstance().getResourceManager().getDrawableByName(name1);
                if (null == drawable) {
                    drawable = resources.getDrawable(resources.getIdentifier(name1, "drawable", context.getPackageName()));
                }
                img1.setImageDrawable(drawable);
            } else if (model.classify.size() == 2) {
                itemView.findViewById(R.id.dividerHori).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.dividerVerti).setVisibility(View.GONE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                String name1 = "";
                String name2 = "";
                // Same code-to-name mapping for the first two picList entries. picList needs at
                // least as many entries as icons drawn.
                if (model.picList.get(0) <= 28) {
                    name1 = "jz_" + model.picList.get(0) + "_normal";
                    if (model.picList.get(0) == 28 && !model.name.contains("其他")) {
                        name1 = "sr_" + (model.picList.get(0) - 27) + "_normal";
                    }
                } else if (model.picList.get(0) == 29) {
                    name1 = "sr_" + (model.picList.get(0) - 27) + "_normal";
                } else if (model.picList.get(0) == 30 || model.picList.get(0) == 31) {
                    name1 = "sr_" + (model.picList.get(0) - 26) + "_normal";
                }
                if (model.picList.get(1) <= 28) {
                    name2 = "jz_" + model.picList.get(1) + "_normal";
                    if (model.picList.get(1) == 28 && !model.name.contains("其他")) {
                        name2 = "sr_" + (model.picList.get(1) - 27) + "_normal";
                    }
                } else if (model.picList.get(1) == 29) {
                    name2 = "sr_" + (model.picList.get(1) - 27) + "_normal";
                } else if (model.picList.get(1) == 30 || model.picList.get(1) == 31) {
                    name2 = "sr_" + (model.picList.get(1) - 26) + "_normal";
                }

                Drawable drawable = IconSkinManager.getInstance().getResourceManager().getDrawableByName(name1);
                Drawable drawable2 = IconSkinManager.getInstance().getResourceManager().getDrawableByName(name2);
                if (null == drawable) {
                    drawable = resources.getDrawable(resources.getIdentifier(name1, "drawable", context.getPackageName()));
                }
                if (null == drawable2) {
                    drawable2 = resources.getDrawable(resources.getIdentifier(name2, "drawable", context.getPackageName()));
                }
                img1.setImageDrawable(drawable);
                img2.setImageDrawable(drawable2);
            } else {
                itemView.findViewById(R.id.dividerHori).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.dividerVerti).setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.VISIBLE);
                img4.setVisibility(View.VISIBLE);
                String name1 = "";
                String name2 = "";
                String name3 = "";


                // With three or more classify names, the first three picList entries are mapped
                // the same way. Names beyond the fourth get no icon.
                if (model.picList.get(0) <= 28) {
                    name1 = "jz_" + model.picList.get(0) + "_normal";
                    if (model.picList.get(0) == 28 && !model.name.contains("其他")) {
                        name1 = "sr_" + (model.picList.get(0) - 27) + "_normal";
                    }
                } else if (model.picList.get(0) == 29) {
                    name1 = "sr_" + (model.picList.get(0) - 27) + "_normal";
                } else if (model.picList.get(0) == 30 || model.picList.get(0) == 31) {
                    name1 = "sr_" + (model.picList.get(0) - 26) + "_normal";
                }
                if (model.picList.get(1) <= 28) {
                    name2 = "jz_" + model.picList.get(1) + "_normal";
                    if (model.picList.get(1) == 28 && !model.name.contains("其他")) {
                        name2 = "sr_" + (model.picList.get(1) - 27) + "_normal";
                    }
                } else if (model.picList.get(1) == 29) {
                    name2 = "sr_" + (model.picList.get(1) - 27) + "_normal";
                } else if (model.picList.get(1) == 30 || model.picList.get(1) == 31) {
                    name2 = "sr_" + (model.picList.get(1) - 26) + "_normal";
                }
                if (model.picList.get(2) <= 28) {
                    name3 = "jz_" + model.picList.get(2) + "_normal";
                    if (model.picList.get(2) == 28 && !model.name.contains("其他")) {
                        name3 = "sr_" + (model.picList.get(2) - 27) + "_normal";
                    }
                } else if (model.picList.get(2) == 29) {
                    name3 = "sr_" + (model.picList.get(2) - 27) + "_normal";
                } else if (model.picList.get(2) == 30 || model.picList.get(2) == 31) {
                    name3 = "sr_" + (model.picList.get(2) - 26) + "_normal";
                }
                // Each slot resolves independently, so one slot can come from the skin while
                // another falls back to app resources.
                Drawable drawable = IconSkinManager.getInstance().getResourceManager().getDrawableByName(name1);
                if (null == drawable) {
                    drawable = resources.getDrawable(resources.getIdentifier(name1, "drawable", context.getPackageName()));
                }
                Drawable drawable2 = IconSkinManager.getInstance().getResourceManager().getDrawableByName(name2);
                if (null == drawable2) {
                    drawable2 = resources.getDrawable(resources.getIdentifier(name2, "drawable", context.getPackageName()));
                }
                Drawable drawable3 = IconSkinManager.getInstance().getResourceManager().getDrawableByName(name3);
                if (null == drawable3) {
                    drawable3 = resources.getDrawable(resources.getIdentifier(name3, "drawable", context.getPackageName()));
                }
                img1.setImageDrawable(drawable);
                img2.setImageDrawable(drawable2);
                img3.setImageDrawable(drawable3);


                // The fourth icon is filled only when there are more than three classify entries.
                // Otherwise img4 stays visible with its image cleared.
                if (model.classify.size() > 3) {
                    String name4 = "";
                    // Same mapping for the fourth picList entry.
                    if (model.picList.get(3) <= 28) {
                        name4 = "jz_" + model.picList.get(3) + "_normal";
                        if (model.picList.get(3) == 28 && !model.name.contains("其他")) {
                            name4 = "sr_" + (model.picList.get(3) - 27) + "_normal";
                        }
                    } else if (model.picList.get(3) == 29) {
                        name4 = "sr_" + (model.picList.get(3) - 27) + "_normal";
                    } else if (model.picList.get(3) == 30 || model.picList.get(3) == 31) {
                        name4 = "sr_" + (model.picList.get(3) - 26) + "_normal";
                    }
                    Drawable drawable4 = IconSkinManager.getInstance().getResourceManager().getDrawableByName(name4);
                    if (null == drawable4) {
                        drawable4 = resources.getDrawable(resources.getIdentifier(name4, "drawable", context.getPackageName()));
                    }
                    img4.setImageDrawable(drawable4);
                } else {
                    img4.setImageDrawable(null);
                }
            }
        }
    }
}
