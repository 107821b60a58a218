/*
 * Shows a paged list of the current account's bills within a date range, newest first. Each row
 * gets its date, a per-day expense and income banner, a category icon, a signed amount, a label, a
 * note, a sync marker and the first attached image. updateDateRange sets startTime and endTime
 * from the user's cycle setting, reloadBills then queries the first 50 matching bills, and
 * loadMoreBills appends the next 50 using the current count as offset. onBindData and
 * showDayTotals share one Calendar field, and the banner totals come from BillDao rather than from
 * the loaded rows.
 */
package com.quavatra.bill.module.bill.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavatra.base.util.ChartColorUtils;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.AppContext;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.settings.account.UserSettingStore;
import com.quavatra.bill.sync.BillDao;
import com.quavatra.bill.sync.BillSyncManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class BillListAdapter extends com.yuyh.easyadapter.abslistview.EasyLVAdapter<BillModel> {
    /**
     * onBindData and showDayTotals both reuse this Calendar. showDayTotals overwrites its time, so
     * onBindData reads every date field it needs before calling it.
     */
    private Calendar calendar = Calendar.getInstance();
    private String packageName;

    /**
     * Inclusive time-filter bounds in milliseconds. Only updateDateRange writes them, and every
     * query reads them.
     */
    private long startTime, endTime;
    private Context context;
    private Resources resources;

    private View.OnClickListener clickListener;

    public BillListAdapter(Context context, List<BillModel> data, View.OnClickListener clickListener) {
        super(context, data, R.layout.bill_adapter);
        this.context = context;
        this.resources = context.getResources();
        this.clickListener = clickListener;
        // startTime and endTime are still 0 here. This first query therefore matches only bills at
        // time 0 until updateDateRange and reloadBills set a real range.
        loadBills();
        packageName = context.getPackageName();
    }

    private void loadBills() {
        try {
            QueryBuilder<BillModel, Integer> b = DatabaseManager.getQueryBuilder(BillModel.class);
            // Only the listed columns are filled from the database into each loaded BillModel.
            b.selectColumns("_id", "hasUpLoaded", "objectId", "time", "address", "extra", "type", "nameIndex", "value", "picIndex", "name", "billImg", "account", "picImg");
            Where<BillModel, Integer> w = b.where().between("time", startTime, endTime);
            // With no current account, the filter matches bills whose account column is null.
            // Otherwise it matches only that account's bills.
            AccountModel account = AccountManager.getCurrentAccount();
            if (account == null) {
                w.and().isNull("account");
            } else {
                w.and().eq("account", account);
            }
            // The query returns at most 50 rows, newest first. clear and addAll then replace the
            // whole list, and if the query throws, the list is left as it was.
            List<BillModel> list = b.orderBy("time", false).limit(50L).query();
            clear();
            addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindData(com.yuyh.easyadapter.abslistview.EasyLVHolder holder, int position, BillModel model) {
        calendar.setTimeInMillis(model.time);
        StringBuffer buff = new StringBuffer();
        // The year is added only when it differs from AppContext.currentYear, and MONTH is
        // zero-based, hence the +1. A bill on day 5 of month index 2 in the current year reads
        // "3月5日".
        if (calendar.get(Calendar.YEAR) != AppContext.currentYear) {
            buff.append(calendar.get(Calendar.YEAR) + "年");
        }
        buff.append(calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
        holder.setText(R.id.billday, buff.toString());
        holder.setText(R.id.billweek, getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)));

        //显示每天流水的总支出和总收入
        if (position > 0) {
            // The banner appears on the first row and wherever the day changes from the row above.
            // Day totals are computed only for those rows, so with newest-first order each day's
            // top row carries its totals.
            if (DateUtils.isSameDay(getItem(position - 1).time, model.time)) {
                holder.setVisible(R.id.top, View.GONE);
            } else {
                holder.setVisible(R.id.top, View.VISIBLE);
                showDayTotals((TextView) holder.getView(R.id.billBanner), model);
            }
        } else {
            holder.setVisible(R.id.top, View.VISIBLE);
            showDayTotals((TextView) holder.getView(R.id.billBanner), model);
        }

        String skinName = com.zhy.changeskin.IconSkinManager.getInstance().getCurrentSkinName();
        if (model.type == 0) {
            String resourceName = "";
            // Expense icon name from picIndex: 1–27 give jz_N_click. 28 gives jz_28_click only for
            // an "other" name, and otherwise sr_1_click. 29 gives sr_2_click. 30 and 31 give
            // sr_4_click and sr_5_click; a higher value falls back to jz_1_click.
            if (model.picIndex <= 28) {//支出
                resourceName = "jz_" + model.picIndex + "_click";
                if (model.picIndex == 28 && model.name != null && !model.name.contains("其他")) {
                    resourceName = "sr_" + (model.picIndex - 27) + "_click";
                }
            } else {
                if (model.picIndex == 29) {
                    resourceName = "sr_" + (model.picIndex - 27) + "_click";
                } else if (model.picIndex == 30 || model.picIndex == 31) {
                    resourceName = "sr_" + (model.picIndex - 26) + "_click";
                } else {
                    resourceName = "jz_1_click";
                }
            }
            Drawable drawable = null;
            // Default items ignore resourceName and use nameIndex + 1, so nameIndex 2 loads
            // jz_3_click. The skin manager is asked first, with the app's own drawable resources
            // as the fallback.
            if (isDefaultItem(model)) {
                drawable = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName("jz_" + (model.nameIndex + 1) + "_click");
                if (drawable == null) {
                    drawable = resources.getDrawable(resources.getIdentifier("jz_" + (model.nameIndex + 1) + "_click", "drawable", context.getPackageName()));
                }
            } else {
                drawable = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName(resourceName);
                if (drawable == null) {
                    drawable = resources.getDrawable(resources.getIdentifier(resourceName, "drawable", context.getPackageName()));
                }
            }


            // Tinting runs only when the skin name is empty or "2". mutate() gives this drawable
            // its own state, so the tint chosen from the row position does not spread to other
            // uses of the same resource.
            if (TextUtils.isEmpty(skinName) || "2".equals(skinName)) {
                holder.setImageDrawable(R.id.billicon, ChartColorUtils.tintDrawable(drawable.mutate(), position));
            } else {
                holder.setImageDrawable(R.id.billicon, drawable);
            }

            // A picImg starting with "http" replaces the local icon with an image loaded from that
            // URL.
            if (model.picImg != null && !model.picImg.equals("") && model.picImg.startsWith("http")) {
                holder.setImageUrl(R.id.billicon, model.picImg);
            }

            holder.setText(R.id.billvalue, "-" + MoneyFormat.format(model.value));
            holder.setTextColorRes(R.id.billvalue, R.color.zhichu_color);
        } else {
            // The reset is written back into the model, so this bill reads picIndex 1 from then
            // on.
            if (model.picIndex > 31) {
                model.picIndex = 1;
            }
            String resourceName = "";
            // Income icon names come from picIndex: 1–4 give sr_N_click, 5–24 give jz_(N−4)_click,
            // 25–30 give jz_(N−3)_click and 31 gives sr_5_click. For example, 10 gives jz_6_click
            // and 25 gives jz_22_click.
            if (model.picIndex < 5) {
                resourceName = "sr_" + model.picIndex + "_click";
            } else if (model.picIndex == 31) {
                resourceName = "sr_5_click";
            } else if (model.picIndex >= 5 && model.picIndex < 25) {
                resourceName = "jz_" + (model.picIndex - 4) + "_click";
                // picIndex 5 with a name containing "其他" gives sr_5_click instead of jz_1_click.
                if (model.picIndex == 5 && model.name != null && model.name.contains("其他")) {//收入的其他、选择的是其他收入时，选择第五个
                    resourceName = "sr_" + model.picIndex + "_click";
                }
            } else if (model.picIndex >= 25 && model.picIndex < 31) {
                resourceName = "jz_" + (model.picIndex - 3) + "_click";
            }
            Drawable drawable = null;
            // As in the expense branch, default items use nameIndex + 1, here with the sr_ prefix
            // and the same skin-then-resources lookup.
            if (isDefaultItem(model)) {
                drawable = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName("sr_" + (model.nameIndex + 1) + "_click");
                if (drawable == null) {
                    drawable = resources.getDrawable(resources.getIdentifier("sr_" + (model.nameIndex + 1) + "_click", "drawable", context.getPackageName()));
                }
            } else {
                drawable = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName(resourceName);
                if (drawable == null) {
                    drawable = resources.getDrawable(resources.getIdentifier(resourceName, "drawable", context.getPackageName()));
                }
            }
            if (TextUtils.isEmpty(skinName) || "2".equals(skinName)) {
                holder.setImageDrawable(R.id.billicon, ChartColorUtils.tintDrawable(drawable.mutate(), position));
            } else {
                holder.setImageDrawable(R.id.billicon, drawable);
            }
            if (model.picImg != null && !model.picImg.equals("") && model.picImg.startsWith("http")) {
                holder.setImageUrl(R.id.billicon, model.picImg);
            }

            holder.setText(R.id.billvalue, "+" + MoneyFormat.format(model.value));
            holder.setTextColorRes(R.id.billvalue, R.color.shouru_color);
        }

        // Default items take their label from WriteBillActivity's name arrays by nameIndex, so
        // nameIndex must be a valid index for the bill's type.
        if (isDefaultItem(model)) {
            holder.setText(R.id.billtype, getTypeName(model.type, model.nameIndex));
        } else {
            holder.setText(R.id.billtype, model.name);
        }

        // The text is cleared as well as hidden, so a recycled row cannot show another bill's
        // note.
        if (!TextUtils.isEmpty(model.extra)) {
            holder.setText(R.id.billextra, model.extra);
            holder.setVisible(R.id.billextra, View.VISIBLE);
        } else {
            holder.setText(R.id.billextra, "");
            holder.setVisible(R.id.billextra, View.GONE);
        }

        // The not-synced marker shows only when the bill is not yet uploaded, sync is enabled and
        // the app runs under this exact package name.
        if (!model.hasUpLoaded && BillSyncManager.getInstance().isSyncEnabled() && packageName.equals("com.quavatra.bill")) {
            holder.setVisible(R.id.tvUnsyconized, View.VISIBLE);
        } else {
            holder.setVisible(R.id.tvUnsyconized, View.GONE);
        }
        // billImg holds a JSON array of image URLs, and only its first element is shown. Strings
        // shorter than 5 characters count as no image. The tag carries the bill so clickListener
        // can tell which bill's image was tapped.
        if (!TextUtils.isEmpty(model.billImg) && model.billImg.length() >= 5) {
            holder.setVisible(R.id.billImg, View.VISIBLE);
            holder.setTag(R.id.billImg, model);
            try {
                JSONArray jsonArray = new JSONArray(model.billImg);
                if (jsonArray.length() > 0) {
                    String url = jsonArray.get(0).toString();
                    holder.setImageUrl(R.id.billImg, url);
                    holder.setOnClickListener(R.id.billImg, clickListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // The tag and listener are cleared so a recycled row does not keep another bill's
            // image click.
            holder.setVisible(R.id.billImg, View.GONE);
            holder.setTag(R.id.billImg, null);
            holder.setOnClickListener(R.id.billImg, null);
        }
    }

    /**
     * Type 0 reads expenseNames and any other type reads incomeNames. index must be a valid
     * position in that array.
     */
    public static String getTypeName(int type, int index) {
        if (type == 0) {
            return WriteBillActivity.expenseNames[index];
        }
        return WriteBillActivity.incomeNames[index];
    }

    /**
     * The bill at a list position, or null when the position holds no bill.
     */
    public BillModel getBillAt(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return getItem(position);
    }

    /**
     * A bill is a default item when it has no custom name or its picIndex is 0. Its icon and label
     * then come from nameIndex instead.
     */
    public static boolean isDefaultItem(BillModel model) {
        return TextUtils.isEmpty(model.name) || model.picIndex == 0;
    }


    /**
     * Counts bills with the same time range and account filter as loadBills, and returns 0 if the
     * query throws.
     */
    public long countBills() {
        try {
            QueryBuilder<BillModel, Integer> b = DatabaseManager.getQueryBuilder(BillModel.class);
            b.selectColumns("_id", "hasUpLoaded", "objectId", "time", "address", "extra", "type", "nameIndex", "value", "picIndex", "name", "billImg", "account", "picImg");
            Where<BillModel, Integer> w = b.where().between("time", startTime, endTime);
            AccountModel account = AccountManager.getCurrentAccount();
            if (account == null) {
                w.and().isNull("account");
            } else {
                w.and().eq("account", account);
            }
            return b.orderBy("time", false).limit(50L).countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Does nothing when the adapter already holds every matching bill. For example, with 50 rows
     * loaded and 73 matching, it queries from offset 50 and appends the remaining 23.
     */
    public void loadMoreBills() {
        try {
            QueryBuilder<BillModel, Integer> b = DatabaseManager.getQueryBuilder(BillModel.class);
            b.selectColumns("_id", "hasUpLoaded", "objectId", "time", "address", "extra", "type", "nameIndex", "value", "picIndex", "name", "billImg", "account", "picImg");
            AccountModel account = AccountManager.getCurrentAccount();
            Where<BillModel, Integer> wTotal;
            if (account == null) {
                wTotal = b.where().isNull("account");
            } else {
                wTotal = b.where().eq("account", account);
            }
            long totalCount = wTotal.and().between("time", startTime, endTime).countOf();
            if (getCount() >= totalCount) {
                return;
            }
            // A fresh builder is made so the page query carries only its own where clause, not the
            // one used for the count.
            b = DatabaseManager.getQueryBuilder(BillModel.class);
            b.selectColumns("_id", "hasUpLoaded", "objectId", "time", "address", "extra", "type", "nameIndex", "value", "picIndex", "name", "billImg", "account", "picImg");
            Where<BillModel, Integer> w = b.where().between("time", startTime, endTime);
            account = AccountManager.getCurrentAccount();
            if (account == null) {
                w.and().isNull("account");
            } else {
                w.and().eq("account", account);
            }
            // The offset is the number of rows already held, so the next page starts right after
            // them in the same newest-first order.
            List<BillModel> list = b.orderBy("time", false).limit(50L).offset((long) getCount()).query();
            addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示每天的流水的总支出和总收入
     */
    public void showDayTotals(TextView view, BillModel model) {
        // Any exception is printed and leaves the banner's previous text in place.
        try {
            calendar.setTimeInMillis(model.time);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // The day runs from local midnight to the last millisecond before the next midnight.
            calendar.set(year, month, day, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long dayStart = calendar.getTimeInMillis();

            calendar.add(Calendar.DAY_OF_MONTH, 1);
            long dayEnd = calendar.getTimeInMillis() - 1;
            AccountModel account = AccountManager.getCurrentAccount();
            String accountId = account == null ? null : account._id + "";

            // Expense is summed as type 0 and income as type 1 over the day's bounds for this
            // account id, which is null when no account is current.
            double totalExpenseValue = BillDao.sumValue(dayStart, dayEnd, 0, accountId);
            double totalIncomeValue = BillDao.sumValue(dayStart, dayEnd, 1, accountId);
            view.setText("支出：" + MoneyFormat.format(totalExpenseValue) + "    " + "收入：" + MoneyFormat.format(totalIncomeValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reruns the first-page query with the current range and account and replaces all rows. Call
     * it after updateDateRange for a new range to take effect.
     */
    public void reloadBills() {
        loadBills();
    }

    /**
     * Changes the shared AppContext.calendar and only stores the new range. The list itself is not
     * reloaded here.
     */
    public void updateDateRange(int year, int month) {
        Calendar cal = AppContext.calendar;
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        int cycle = UserSettingStore.getSettings().cycle;
        // A cycle other than 0, 1 or 2 leaves startTime and endTime as they were.
        switch (cycle) {
            // Cycle 0 is a month starting on the user's startDay. With month index 2 and startDay
            // 10, startTime is one second before midnight of day 10 in month index 2, and endTime
            // is one millisecond before midnight of day 10 in month index 3.
            case 0: {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, UserSettingStore.getSettings().startDay);
                this.startTime = cal.getTimeInMillis() - 1000;

                // December, month index 11, rolls over to January of the next year.
                if (cal.get(Calendar.MONTH) == 11) {
                    cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
                    cal.set(Calendar.MONTH, 0);
                } else {
                    cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                    cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
                }
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                endTime = cal.getTimeInMillis() - 1;
                break;
            }
            // Cycle 1 spans a whole year, from one second before midnight of January 1 to one
            // millisecond before the next January 1. The month argument is ignored.
            case 1: {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, 0);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                this.startTime = cal.getTimeInMillis() - 1000;

                cal.set(Calendar.YEAR, year + 1);
                cal.set(Calendar.MONTH, 0);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                endTime = cal.getTimeInMillis() - 1;
                break;
            }
            // Cycle 2 covers everything from time 0 to a fixed far-future moment parsed in the
            // default time zone. If parsing fails, endTime stays at the current time.
            case 2: {
                this.startTime = 0;
                this.endTime = System.currentTimeMillis();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    this.endTime = format.parse("2099-12-31 23:59:59").getTime();
                } catch (Exception e) {

                }
                break;
            }
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a short Chinese weekday
     * label.
     */
    private String getWeekdayName(int dayOfWeek) {
        if (dayOfWeek == 1) return "周日";
        else if (dayOfWeek == 2) return "周一";
        else if (dayOfWeek == 3) return "周二";
        else if (dayOfWeek == 4) return "周三";
        else if (dayOfWeek == 5) return "周四";
        else if (dayOfWeek == 6) return "周五";
        else if (dayOfWeek == 7) return "周六";
        return "周末";
    }

}
