/*
 * Builds a RecyclerView list for one budget period: row 0 is a header with the overall budget, the
 * last row is an empty footer, and each row in between shows one classify group from
 * userSetting.list. The constructor calls computeRemaining. That call works out the period bounds
 * from the user's startDay, loads the current account's bills in that window, and adds up spending
 * overall and per bill name in classifySpent. It returns the budget minus what was spent. The
 * header and item holders read those shared fields. Item rows also compare against timePercent,
 * which only bindHeader sets, so it stays 0 until the header has been bound.
 */
package com.quavatra.bill.module.settings.account.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavatra.bill.AppContext;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.bill.model.BudgetModel;
import com.quavatra.bill.module.settings.account.model.UserSettingModel;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import account.AccountManager;
import database.DbManager;
import icons.IconUtil;
import settings.SettingManager;
import utils.DimenUtil;
import utils.ScreenSize;
import utils.TextFormatUtil;

/**
 * 预算列表adapter：头部总预算、各分类预算、底部
 */
public class BudgetAdapter extends RecyclerView.Adapter {

    private Context context;
    private Resources resources;
    private List<BillModel> bills;
    private UserSettingModel userSetting;
    /**
     * Spending per bill name, summed by computeRemaining from type-0 bills in the period and read
     * by sumClassifySpent; entries are only added or increased here.
     */
    private HashMap<String, Double> classifySpent = new HashMap<String, Double>();
    /**
     * Budget minus spent for the period as returned by computeRemaining; 0 when no budget string
     * is set or the query or parsing fails.
     */
    private double remaining = 0D;
    private int year = 0, month = 0;
    /**
     * Period bounds in epoch millis: startTime is 00:00:00 on startDay of the chosen month, and
     * endTime is one millisecond before the same point in the next month.
     */
    private long startTime, endTime;
    /**
     * Elapsed share of the period as a whole percent, written by bindHeader and read by every item
     * row to pick its progress colour.
     */
    private int timePercent;

    /**
     * year and month are not stored here directly; computeRemaining assigns them along with
     * startTime, endTime, bills and classifySpent before returning remaining.
     */
    public BudgetAdapter(Context context, int year, int month) {
        this.context = context;
        this.resources = context.getResources();
        this.userSetting = SettingManager.getUserSetting();
        this.remaining = computeRemaining(year, month);
    }

    /**
     * Returns the first stored BudgetModel for the account. If there is none, or the query throws,
     * it returns a new unsaved model that only has account set, so callers always get a non-null
     * object.
     */
    private BudgetModel findOrCreateBudget(AccountModel accountModel) {
        BudgetModel budgetModel = null;
        try {
            Where where = DbManager.getQueryBuilder(BudgetModel.class).where();
            where.eq("account", accountModel);
            budgetModel = (BudgetModel) where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (budgetModel == null) {
            budgetModel = new BudgetModel();
            budgetModel.account = accountModel;
        }
        return budgetModel;
    }

    /**
     * Adds up the spending for each classify name in the group, and names with no bills count as
     * 0. For example, classify [A, B] with classifySpent {A: 12.5} gives 12.5. A name listed twice
     * is counted twice.
     */
    private double sumClassifySpent(UserSettingModel.BudgetClassifyBean budgetClassifyBean) {
        double res = 0;
        for (int idx = 0; idx < budgetClassifyBean.classify.size(); idx++) {
            if (classifySpent.containsKey(budgetClassifyBean.classify.get(idx))) {
                res += classifySpent.get(budgetClassifyBean.classify.get(idx));
            }
        }
        return res;
    }

    @Override
    public int getItemCount() {
        // Adds two rows for the header and the footer, so an empty list still shows 2 rows.
        return userSetting.list.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks the header and 1 the footer; every other row gets -1, which onCreateViewHolder
        // treats as a classify item.
        if (position == 0) {
            return 0;
        }
        if (position == getItemCount() - 1) {
            return 1;
        }
        return -1;
    }

    /**
     * The start string is built as year-MM-startDay at midnight, with the month zero-padded (3
     * becomes "03") and startDay inserted as it is.
     */
    public double computeRemaining(int year, int month) {
        this.year = year;
        this.month = month;
        String monthStr = this.month < 10 ? "0" + this.month : this.month + "";
        String baseTimeStr = this.year + "-" + monthStr + "-" + SettingManager.getUserSetting().startDay + " 00:00:00";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(baseTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        startTime = date.getTime();
        // December rolls into January of year + 1, so month 12 gives a next-period start of
        // (year+1)-01-startDay.
        if (this.month == 12) {
            baseTimeStr = (this.year + 1) + "-01-" + SettingManager.getUserSetting().startDay + " 00:00:00";
        } else {
            baseTimeStr = this.year + "-" + (this.month + 1) + "-" + SettingManager.getUserSetting().startDay + " 00:00:00";
        }
        date = null;
        try {
            date = format.parse(baseTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Taking one millisecond off the next period's start makes the inclusive between() below
        // leave out bills at exactly that instant.
        endTime = date.getTime() - 1L;

        double total = 0;
        double totalBudget = 0;
        try {
            Where where;
            QueryBuilder q = DbManager.getQueryBuilder(BillModel.class);
            // Only these bill columns are loaded; other BillModel fields keep their defaults on
            // the returned objects.
            String[] columns = {"_id", "hasUpLoaded", "objectId", "time", "address", "extra", "type", "nameIndex",
                    "value", "picIndex", "name", "billImg", "account"};
            q.selectColumns(columns);
            AccountModel accountModel = AccountManager.getCurrentAccount();
            // With no current account, bills stored without an account are used, which matches the
            // default-book branch further down.
            if (accountModel == null) {
                where = q.where().isNull("account");
            } else {
                where = q.where().eq("account", accountModel);
            }
            // ORMLite between() is inclusive at both ends, so the window is startTime through
            // endTime.
            bills = where.and().between("time", startTime, endTime).query();
            for (int idx = 0; idx < bills.size(); idx++) {
                BillModel billModel = bills.get(idx);
                // Going through String.valueOf into BigDecimal avoids binary rounding drift: 0.1 +
                // 0.2 as doubles gives 0.30000000000000004, but through BigDecimal it gives 0.3.
                BigDecimal value = new BigDecimal(String.valueOf(billModel.value));
                // Only type-0 bills count as spending; they add to the period total and to the
                // running sum under their name.
                if (billModel.type == 0 && billModel.time >= startTime) {
                    total = new BigDecimal(String.valueOf(total)).add(value).doubleValue();
                    double typeSpent = classifySpent.containsKey(billModel.name) ? classifySpent.get(billModel.name) : 0D;
                    typeSpent = new BigDecimal((String.valueOf(typeSpent))).add(value).doubleValue();
                    classifySpent.put(billModel.name, typeSpent);
                }
            }
            // showType "30" means a per-account budget. The current account's BudgetModel.value is
            // used, or the accountBudget string when no account is selected. Any other showType
            // uses the totalBudget string.
            if ("30".equals(userSetting.showType)) {
                AccountModel ifExistAccount = AccountManager.getCurrentAccount();
                if (ifExistAccount != null) {
                    BudgetModel budgetModel = findOrCreateBudget(ifExistAccount);
                    return budgetModel.value - total;
                } else {
                    // An empty budget string skips the return and ends at return 0, so remaining
                    // is 0 even if money was spent.
                    if (!TextUtils.isEmpty(SettingManager.getUserSetting().accountBudget)) {
                        totalBudget = new BigDecimal(SettingManager.getUserSetting().accountBudget).doubleValue();
                        return totalBudget - total;
                    }
                }
            } else {
                if (!TextUtils.isEmpty(SettingManager.getUserSetting().totalBudget)) {
                    totalBudget = new BigDecimal(SettingManager.getUserSetting().totalBudget).doubleValue();
                    return totalBudget - total;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The casts rely on getItemViewType giving the same position split, so each position
        // receives the holder type created for it.
        if (position == 0) {
            BudgetHeaderHolder budgetHeaderHolder = (BudgetHeaderHolder) viewHolder;
            budgetHeaderHolder.bindHeader();
        } else if (position == getItemCount() - 1) {
            // The footer has nothing to bind; its layout is shown as inflated.
            BudgetFooterHolder budgetFooterHolder = (BudgetFooterHolder) viewHolder;
        } else {
            BudgetItemHolder budgetItemHolder = (BudgetItemHolder) viewHolder;
            // Offset by one because row 0 is the header.
            budgetItemHolder.bindItem(userSetting.list.get(position - 1));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_budget_header, parent, false);
            return new BudgetHeaderHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_budget_footer, parent, false);
            return new BudgetFooterHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_budget, parent, false);
        return new BudgetItemHolder(v);
    }

    /**
     * Every row reports the same id, 0.
     */
    @Override
    public long getItemId(int position) {
        return 0L;
    }

    private class BudgetHeaderHolder extends RecyclerView.ViewHolder {

        public BudgetHeaderHolder(View itemView) {
            super(itemView);
        }

        public void bindHeader() {
            // A count of 2 means only the header and footer exist, so the classify caption is
            // hidden.
            if (getItemCount() == 2) {
                itemView.findViewById(R.id.classify_text).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.classify_text).setVisibility(View.VISIBLE);
            }
            double totalSpent = 0D;
            TextView totalBudgetView = (TextView) itemView.findViewById(R.id.total_budget_text);
            TextView totalBudgetLabel = (TextView) itemView.findViewById(R.id.total_budget_label);
            double totalBudget = 0;
            // The displayed budget is loaded again using the same showType and account rules as
            // computeRemaining, so totalSpent = totalBudget - remaining gets back the amount
            // spent. For example, a budget of 1200 with remaining 900 gives 300 spent.
            if ("30".equals(userSetting.showType)) {
                AccountModel ifExistAccount = AccountManager.getCurrentAccount();
                if (ifExistAccount == null) {
                    totalBudgetLabel.setText(TextFormatUtil.getSavedString("modifyDefault", "默认账本") + " 账本预算(月)");
                    if (TextUtils.isEmpty(userSetting.accountBudget)) {
                        totalBudgetView.setText("未设置");
                    } else {
                        totalBudget = new BigDecimal(userSetting.accountBudget).doubleValue();
                        totalBudgetView.setText(userSetting.accountBudget);
                    }
                } else {
                    BudgetModel budgetModel = findOrCreateBudget(ifExistAccount);
                    totalBudget = budgetModel.value;
                    totalBudgetLabel.setText(ifExistAccount.name + " 账本预算(月)");
                    // For a selected account the budget comes from findOrCreateBudget again, so a
                    // new unsaved model shows its default value.
                    totalBudgetView.setText(TextFormatUtil.formatNumber(budgetModel.value));
                }
                totalSpent = totalBudget - remaining;
            } else {
                if (TextUtils.isEmpty(userSetting.totalBudget)) {
                    // With no total budget, totalBudget is 0 and remaining is 0, so totalSpent is
                    // 0 and the progress bar stays empty.
                    totalSpent = totalBudget - remaining;
                    totalBudgetView.setText("未设置");
                } else {
                    totalBudget = new BigDecimal(userSetting.totalBudget).doubleValue();
                    totalSpent = totalBudget - remaining;
                    totalBudgetView.setText(userSetting.totalBudget);
                }
            }
            TextView desView = (TextView) itemView.findViewById(R.id.des);

            Date currentDate = new Date();
            // Once the period has ended, the header says how much was saved or overspent. A
            // remaining of exactly 0 goes to the overspent text with 0.
            if (endTime < currentDate.getTime()) {
                if (remaining > 0) {
                    desView.setText("恭喜您" + year + "年" + month + "月省下了：" + TextFormatUtil.formatNumber(remaining));
                } else {
                    desView.setText("很遗憾!您" + year + "年" + month + "月超支了：" + TextFormatUtil.formatNumber(-remaining));
                }
            } else {
                if (remaining > 0) {
                    AppContext.calendar.set(Calendar.MONTH, month);
                    // Counts the days left, including today, with integer division: if endTime is
                    // 2.5 days away, (2.5 + 1) days / 1 day = 3. Here endTime is at least now, so
                    // days is at least 1.
                    long days = (endTime + 24 * 3600 * 1000L - currentDate.getTime()) / (1000L * 3600 * 24);
                    double aver = remaining / days;
                    desView.setText(year + "年" + month + "月份剩余预算：" + TextFormatUtil.formatNumber(remaining) + "  \r\n平均每日可用预算：" + TextFormatUtil.formatNumber(aver));
                } else {
                    // During the period, a zero or negative remaining shows 0 left plus the amount
                    // overspent.
                    desView.setText(year + "年" + month + "月份剩余预算：0" + "  \r\n已超支：" + TextFormatUtil.formatNumber(-remaining));
                }
            }

            TextView progressTextView = (TextView) itemView.findViewById(R.id.progressText);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            double progress = 0D;
            // Percent of budget spent, left at 0 when there is no budget so there is no division
            // by zero. For example, 300 spent of 1200 gives 25.
            if (totalBudget != 0) {
                progress = totalSpent * 100 / totalBudget;
            }
            progressBar.setProgress((int) progress);
            progressTextView.setText(TextFormatUtil.formatNumber(progress) + "%");
            RelativeLayout cursorLayout = (RelativeLayout) itemView.findViewById(R.id.cusor_layout);
            TextView today_Text = (TextView) itemView.findViewById(R.id.today);
            today_Text.setText((AppContext.currentMonth + 1) + "月" + AppContext.currentDay + "日");
            // 当前时间在本预算周期中所占的百分比
            timePercent = (int) ((AppContext.currentTime - startTime) * 100L / (endTime - startTime));
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) cursorLayout.getLayoutParams();
            // Converts the time percent into pixels along the bar track, which is the screen width
            // minus 30dp. With a width of 1080 and 30dp = 90px, 25% gives 990 * 25 / 100 = 247.
            int margin_left = (timePercent * (ScreenSize.width - DimenUtil.dpToPx(30.0F))) / 100;
            Paint paint = new Paint();
            paint.setTextSize(DimenUtil.dpToPx(13.0F));
            // Approximate width of the date label: its text measured at 13dp plus 6dp of padding.
            int today_wd = (int) (DimenUtil.dpToPx(6.0F) + paint.measureText(today_Text.getText().toString()));
            // Near the left edge, the cursor layout keeps its own margins, and only the divider
            // line inside it is pushed to margin_left.
            if (margin_left < today_wd / 2) {
                layoutParam = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.divider_line).getLayoutParams();
                layoutParam.setMargins(margin_left, 0, 0, 0);
            } else if (margin_left > ScreenSize.width - DimenUtil.dpToPx(30.0F) - today_wd) {
                layoutParam.setMargins(ScreenSize.width - DimenUtil.dpToPx(30.0F) - today_wd, 0, 0, 0);
                layoutParam = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.divider_line).getLayoutParams();
                layoutParam.setMargins(margin_left - (ScreenSize.width - DimenUtil.dpToPx(30.0F)) + today_wd, 0, 0, 0);
            } else {
                // In the middle, the whole cursor layout is moved to margin_left and the divider
                // is centred within it.
                layoutParam.setMargins(margin_left, 0, 0, 0);
                layoutParam = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.divider_line).getLayoutParams();
                layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            // The bar turns red when the share of budget spent is ahead of the share of time
            // passed, and green otherwise.
            if (progress > timePercent) {
                progressBar.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.progress_bg_no_corner_red));
            } else {
                progressBar.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.progress_bg_no_corner_green));
            }
            TextView date1View = (TextView) itemView.findViewById(R.id.date1);
            TextView date2View = (TextView) itemView.findViewById(R.id.date2);
            // startTime + 1s shows the first day of the period. endTime is the last millisecond,
            // so date2 shows the day before the next period's startDay.
            AppContext.calendar.setTimeInMillis(startTime + 1000L);
            date1View.setText((1 + AppContext.calendar.get(Calendar.MONTH)) + "月" + AppContext.calendar.get(Calendar.DATE) + "日");
            AppContext.calendar.setTimeInMillis(endTime);
            date2View.setText((1 + AppContext.calendar.get(Calendar.MONTH)) + "月" + AppContext.calendar.get(Calendar.DATE) + "日");
        }
    }

    private class BudgetItemHolder extends RecyclerView.ViewHolder {
        public BudgetItemHolder(View itemView) {
            super(itemView);
        }

        public void bindItem(UserSettingModel.BudgetClassifyBean budgetClassifyBean) {
            String picName = "";

            ImageView img1 = (ImageView) itemView.findViewById(R.id.img1);
            ImageView img2 = (ImageView) itemView.findViewById(R.id.img2);
            ImageView img3 = (ImageView) itemView.findViewById(R.id.img3);
            ImageView img4 = (ImageView) itemView.findViewById(R.id.img4);

            TextView name = (TextView) itemView.findViewById(R.id.name);
            TextView des = (TextView) itemView.findViewById(R.id.des);
            TextView resetV = (TextView) itemView.findViewById(R.id.reset);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            name.setText(budgetClassifyBean.name);
            des.setText("预算金额:" + budgetClassifyBean.budget);

            double spent = sumClassifySpent(budgetClassifyBean);
            // The budget is a string parsed with BigDecimal, and this group's spending is
            // subtracted from it.
            resetV.setText("剩余预算：" + TextFormatUtil.formatNumber(new BigDecimal(budgetClassifyBean.budget).doubleValue() - spent));
            // Percent spent is spent * 100 / budget, cut to an int: 45 of 150 gives 30. A budget
            // of "0" makes the float division Infinity, which the int cast turns into
            // Integer.MAX_VALUE, or 0 when spent is also 0.
            spent *= 100;
            progressBar.setProgress((int) (spent / Float.parseFloat(budgetClassifyBean.budget)));
            // Uses the same red/green rule as the header, compared with the timePercent that
            // bindHeader left behind.
            if ((int) (spent / Float.parseFloat(budgetClassifyBean.budget)) > timePercent) {
                progressBar.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.progress_bg_no_corner_red));
            } else {
                progressBar.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.progress_bg_no_corner_green));
            }
            // One classify hides both dividers and three icon slots; two shows img1 and img2 with
            // the horizontal divider; three or more uses all four slots. Visibility is set in
            // every branch because holders are reused.
            if (budgetClassifyBean.classify.size() == 1) {
                itemView.findViewById(R.id.dividerHori).setVisibility(View.GONE);
                itemView.findViewById(R.id.dividerVerti).setVisibility(View.GONE);

                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                // Maps a picList number to an icon name. Values up to 28 become "jz_<n>_normal",
                // except 28 on a group whose name lacks "其他", which becomes "sr_1_normal". 29
                // gives "sr_2_normal", and 30 or 31 give "sr_4_normal" or "sr_5_normal". Any
                // larger value leaves the name empty.
                if (budgetClassifyBean.picList.get(0) <= 28) {
                    picName = "jz_" + String.valueOf(budgetClassifyBean.picList.get(0)) + "_normal";
                    if (budgetClassifyBean.picList.get(0) == 28 && !budgetClassifyBean.name.contains("其他")) {
                        picName = "sr_" + (budgetClassifyBean.picList.get(0) - 27) + "_normal";
                    }
                } else if (budgetClassifyBean.picList.get(0) == 29) {
                    picName = "sr_" + (budgetClassifyBean.picList.get(0) - 27) + "_normal";
                } else if (budgetClassifyBean.picList.get(0) == 30 || budgetClassifyBean.picList.get(0) == 31) {
                    picName = "sr_" + (budgetClassifyBean.picList.get(0) - 26) + "_normal";
                }
                // "jz_28_normal" is passed as the last argument together with the resolved name.
                img1.setImageDrawable(IconUtil.getDrawable(context, picName, "jz_28_normal"));
            } else if (budgetClassifyBean.classify.size() == 2) {
                itemView.findViewById(R.id.dividerHori).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.dividerVerti).setVisibility(View.GONE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                String pic1Name = "";
                if (budgetClassifyBean.picList.get(0) <= 28) {
                    pic1Name = "jz_" + String.valueOf(budgetClassifyBean.picList.get(0)) + "_normal";
                    if (budgetClassifyBean.picList.get(0) == 28 && !budgetClassifyBean.name.contains("其他")) {
                        pic1Name = "sr_" + (budgetClassifyBean.picList.get(0) - 27) + "_normal";
                    }
                } else if (budgetClassifyBean.picList.get(0) == 29) {
                    pic1Name = "sr_" + (budgetClassifyBean.picList.get(0) - 27) + "_normal";
                } else if (budgetClassifyBean.picList.get(0) == 30 || budgetClassifyBean.picList.get(0) == 31) {
                    pic1Name = "sr_" + (budgetClassifyBean.picList.get(0) - 26) + "_normal";
                }
                if (budgetClassifyBean.picList.get(1) <= 28) {
                    picName = "jz_" + String.valueOf(budgetClassifyBean.picList.get(1)) + "_normal";
                    if (budgetClassifyBean.picList.get(1) == 28 && !budgetClassifyBean.name.contains("其他")) {
                        picName = "sr_" + (budgetClassifyBean.picList.get(1) - 27) + "_normal";
                    }
                } else if (budgetClassifyBean.picList.get(1) == 29) {
                    picName = "sr_" + (budgetClassifyBean.picList.get(1) - 27) + "_normal";
                } else if (budgetClassifyBean.picList.get(1) == 30 || budgetClassifyBean.picList.get(1) == 31) {
                    picName = "sr_" + (budgetClassifyBean.picList.get(1) - 26) + "_normal";
                }
                Drawable pic1Drawable = IconUtil.getDrawable(context, pic1Name, "jz_28_normal");
                Drawable pic2Drawable = IconUtil.getDrawable(context, picName, "jz_28_normal");
                img1.setImageDrawable(pic1Drawable);
                img2.setImageDrawable(pic2Drawable);
            } else {
                itemView.findViewById(R.id.dividerHori).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.dividerVerti).setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.VISIBLE);
                img4.setVisibility(View.VISIBLE);

                String pic1Name = "";
                if (budgetClassifyBean.picList.get(0) <= 28) {
                    pic1Name = "jz_" + String.valueOf(budgetClassifyBean.picList.get(0)) + "_normal";
                    if (budgetClassifyBean.picList.get(0) == 28 && !budgetClassifyBean.name.contains("其他")) {
                        pic1Name = "sr_" + (budgetClassifyBean.picList.get(0) - 27) + "_normal";
                    }
                } else if (budgetClassifyBean.picList.get(0) == 29) {
                    pic1Name = "sr_" + (budgetClassifyBean.picList.get(0) - 27) + "_normal";
                } else if (budgetClassifyBean.picList.get(0) == 30 || budgetClassifyBean.picList.get(0) == 31) {
                    pic1Name = "sr_" + (budgetClassifyBean.picList.get(0) - 26) + "_normal";
                }
                String pic2Name = "";
                if (budgetClassifyBean.picList.get(1) <= 28) {
                    pic2Name = "jz_" + String.valueOf(budgetClassifyBean.picList.get(1)) + "_normal";
                    if (budgetClassifyBean.picList.get(1) == 28 && !budgetClassifyBean.name.contains("其他")) {
                        pic2Name = "sr_" + (budgetClassifyBean.picList.get(1) - 27) + "_normal";
                    }
                } else if (budgetClassifyBean.picList.get(1) == 29) {
                    pic2Name = "sr_" + (budgetClassifyBean.picList.get(1) - 27) + "_normal";
                } else if (budgetClassifyBean.picList.get(1) == 30 || budgetClassifyBean.picList.get(1) == 31) {
                    pic2Name = "sr_" + (budgetClassifyBean.picList.get(1) - 26) + "_normal";
                }
                String pic3Name = "";
                if (budgetClassifyBean.picList.get(2) <= 28) {
                    pic3Name = "jz_" + String.valueOf(budgetClassifyBean.picList.get(2)) + "_normal";
                    if (budgetClassifyBean.picList.get(2) == 28 && !budgetClassifyBean.name.contains("其他")) {
                        pic3Name = "sr_" + (budgetClassifyBean.picList.get(2) - 27) + "_normal";
                    }
                } else if (budgetClassifyBean.picList.get(2) == 29) {
                    pic3Name = "sr_" + (budgetClassifyBean.picList.get(2) - 27) + "_normal";
                } else if (budgetClassifyBean.picList.get(2) == 30 || budgetClassifyBean.picList.get(2) == 31) {
                    pic3Name = "sr_" + (budgetClassifyBean.picList.get(2) - 26) + "_normal";
                }
                Drawable pic1Drawable = IconUtil.getDrawable(context, pic1Name, "jz_28_normal");
                Drawable pic2Drawable = IconUtil.getDrawable(context, pic2Name, "jz_28_normal");
                Drawable pic3Drawable = IconUtil.getDrawable(context, pic3Name, "jz_28_normal");
                img1.setImageDrawable(pic1Drawable);
                img2.setImageDrawable(pic2Drawable);
                img3.setImageDrawable(pic3Drawable);
                // The fourth icon is drawn only with more than three classify entries, and extra
                // entries beyond four are not shown. Otherwise img4 is cleared so a reused holder
                // does not keep an old icon.
                if (budgetClassifyBean.classify.size() > 3) {
                    String pic4Name = "";
                    if (budgetClassifyBean.picList.get(3) <= 28) {
                        pic4Name = "jz_" + String.valueOf(budgetClassifyBean.picList.get(3)) + "_normal";
                        if (budgetClassifyBean.picList.get(3) == 28 && !budgetClassifyBean.name.contains("其他")) {
                            pic4Name = "sr_" + (budgetClassifyBean.picList.get(3) - 27) + "_normal";
                        }
                    } else if (budgetClassifyBean.picList.get(3) == 29) {
                        pic4Name = "sr_" + (budgetClassifyBean.picList.get(3) - 27) + "_normal";
                    } else if (budgetClassifyBean.picList.get(3) == 30 || budgetClassifyBean.picList.get(3) == 31) {
                        pic4Name = "sr_" + (budgetClassifyBean.picList.get(3) - 26) + "_normal";
                    }
                    Drawable pic4Drawable = IconUtil.getDrawable(context, pic4Name, "jz_28_normal");
                    img4.setImageDrawable(pic4Drawable);
                } else {
                    img4.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * No bind method; onBindViewHolder only casts to this holder, so the footer shows its inflated
     * layout as it is.
     */
    private class BudgetFooterHolder extends RecyclerView.ViewHolder {
        public BudgetFooterHolder(View itemView) {
            super(itemView);
        }
    }

}
