/*
 * Binds a list of BillModel records to ledger rows, one row per bill, with a day header above the
 * first bill of each local calendar day. getView formats the date and weekday from the shared
 * calendar. For a header row it then calls showDayTotal, which queries the database for that whole
 * day and writes the expense and income sums into the banner. Each row picks an icon name from the
 * bill's type and picIndex, looks it up in the current icon skin and falls back to the app's own
 * drawable. It then optionally tints the icon or replaces it with a remote image.
 */
package com.quavatra.bill.module.bill.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavatra.base.util.ChartColorUtils;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.AppContext;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.bill.view.ImageViewerDialog;
import com.quavatra.bill.sync.BillSyncManager;
import com.zhy.changeskin.IconSkinManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * 概述：日记账适配器
 */
public class DailyBillAdapter extends BaseAdapter {

    private Context context;

    private Resources resources;
    /**
     * Stored by reference in setItems with no copy, and getCount and getItem read it directly on
     * each bind.
     */
    private List<BillModel> bills;

    /**
     * One Calendar shared by getView and showDayTotal; getView reads the date and weekday before
     * showDayTotal moves it to the day's midnight, so that order must stay.
     */
    private Calendar calendar = Calendar.getInstance();

    public DailyBillAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    @Override
    public BillModel getItem(int i) {
        // An empty or unset list gives null instead of throwing; a non-empty list still throws for
        // an out-of-range index.
        if (bills == null || bills.size() == 0) {
            return null;
        }
        return bills.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes whenever the list is reordered.
        return i;
    }

    @Override
    public int getCount() {

        return bills == null ? 0 : bills.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Reuses a recycled row when one is passed, which is why every view below is set on each
        // bind: a recycled view still carries the previous bill's text, visibility and listeners.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.bill_adapter, null);
        }

        final BillModel bill = getItem(position);
        view.findViewById(R.id.top).setVisibility(View.VISIBLE);

        /*日期*/
        TextView billday = (TextView) view.findViewById(R.id.billday);

        TextView billweek = (TextView) view.findViewById(R.id.billweek);

        // Positions the shared calendar on this bill's time; the year, month, day and weekday
        // below are all read from it.
        calendar.setTimeInMillis(bill.time);

        StringBuffer buffer = new StringBuffer();
        // The year is prefixed only for bills outside AppContext.currentYear; a bill in the
        // current year shows just month and day.
        if (calendar.get(Calendar.YEAR) != AppContext.currentYear) {
            buffer.append(calendar.get(Calendar.YEAR) + "年");
        }

        buffer.append(
                + (calendar.get(Calendar.MONTH) + 1) + "月"
                        + calendar.get(Calendar.DAY_OF_MONTH) + "日");

        billday.setText(buffer.toString());

        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), the range getWeekdayName
        // maps.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        billweek.setText(getWeekdayName(week));

        /*时间顶部条*/
        if (position > 0) {
            BillModel preModel = getItem(position - 1);
            boolean isSameDay = isSameDay(preModel.time, (bill.time));
            if (isSameDay) {
                view.findViewById(R.id.top).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.top).setVisibility(View.VISIBLE);
                TextView billBanner = (TextView) view.findViewById(R.id.billBanner);
                // The banner total comes from a database query over the whole day, not from the
                // rows held by this adapter.
                showDayTotal(billBanner, bill);
            }
        } else {
            view.findViewById(R.id.top).setVisibility(View.VISIBLE);
            TextView billBanner = (TextView) view.findViewById(R.id.billBanner);
            showDayTotal(billBanner, bill);
        }


        /*金额*/
        TextView billvalue = (TextView) view.findViewById(R.id.billvalue);


        /*图标*/
        ImageView billicon = (ImageView) view.findViewById(R.id.billicon);
        Drawable drawable;


        String skinName = IconSkinManager.getInstance().getCurrentSkinName();

        // Type 0 is expense; any other type value takes the income branch.
        if (bill.type == 0) {//支出
            String resourceName = "";
            // Expense picIndex to icon name, for example: 12 gives jz_12_click, 28 gives
            // sr_1_click unless the name contains the other label, 29 gives sr_2_click, 31 gives
            // sr_5_click, and anything above 31 gives jz_1_click. A value of 0 also takes this
            // first branch but is renamed below as a default icon.
            if (bill.picIndex <= 28) {
                resourceName = "jz_" + bill.picIndex + "_click";
                if (bill.picIndex == 28 && bill.name != null && !bill.name.contains("其他")) {
                    resourceName = "sr_" + (bill.picIndex - 27) + "_click";
                }
            } else if (bill.picIndex == 29) {
                resourceName = "sr_" + (bill.picIndex - 27) + "_click";
            } else if (bill.picIndex == 30 || bill.picIndex == 31) {
                resourceName = "sr_" + (bill.picIndex - 26) + "_click";
            } else {
                resourceName = "jz_1_click";
            }


            // Default-icon bills ignore picIndex and use nameIndex + 1, e.g. nameIndex 0 gives
            // jz_1_click.
            if (isDefaultIcon(bill)) {//默认图标
                resourceName = "jz_" + (bill.nameIndex + 1) + "_click";
                drawable = IconSkinManager.getInstance().getResourceManager().getDrawableByName(resourceName);
                if (drawable == null) {//如果皮肤里查获取皮肤出错则取默认图标
                    // getIdentifier resolves the same name among the drawables of the app's own
                    // package.
                    drawable = resources.getDrawable(
                            resources.getIdentifier(
                                    resourceName,
                                    "drawable",
                                    context.getPackageName()));
                }
            } else {
                drawable = IconSkinManager.getInstance().getResourceManager().getDrawableByName(resourceName);
                if (drawable == null) {//如果皮肤里查获取皮肤出错则取默认图标
                    drawable = resources.getDrawable(
                            resources.getIdentifier(
                                    resourceName,
                                    "drawable",
                                    context.getPackageName()));
                }
            }
            // Only an empty skin name or the skin named "2" gets per-row tinting, with the color
            // chosen from the row position; other skins show the drawable unchanged.
            if (TextUtils.isEmpty(skinName) || "2".equals(skinName)) {
                //mutate 保证该控件的drawable和其他控件不会产生影响
                billicon.setImageDrawable(ChartColorUtils.tint(drawable.mutate(), position));
            } else {
                billicon.setImageDrawable(drawable);
            }


            String url = bill.picImg;
            // A picImg starting with http is loaded by Glide into the same ImageView and takes the
            // place of the drawable set above once it arrives.
            if (url != null && !url.equals("") && bill.picImg.startsWith("http")) {
                Glide.with(context).load(bill.picImg).into(billicon);
            }

            // Expense amounts get a leading minus sign in pink; income further down gets a plus
            // sign in green.
            billvalue.setText("-" + MoneyFormat.format(bill.value));
            billvalue.setTextColor(0xFFFF9AB7);
        } else {//收入
            // An income picIndex above 31 is reset to 1 on the model object itself, so the change
            // stays in the list for later binds.
            if (bill.picIndex > 31) {
                bill.picIndex = 1;
            }

            String resourceName = "";
            // Income picIndex to icon name, for example: 3 gives sr_3_click, 31 gives sr_5_click
            // and 10 gives jz_6_click. 5 gives jz_1_click unless the name contains the other
            // label, which makes it sr_5_click. 27 gives jz_24_click.
            if (bill.picIndex < 5) {
                resourceName = "sr_" + bill.picIndex + "_click";
            } else if (bill.picIndex == 31) {
                resourceName = "sr_5_click";
            } else if (bill.picIndex >= 5 && bill.picIndex < 25) {
                resourceName = "jz_" + (bill.picIndex - 4) + "_click";
                if (bill.picIndex == 5 && bill.name != null && bill.name.contains("其他")) {
                    resourceName = "sr_" + bill.picIndex + "_click";
                }
            } else if (bill.picIndex >= 25 && bill.picIndex < 31) {
                resourceName = "jz_" + (bill.picIndex - 3) + "_click";
            }


            // Default income icons come from the sr_ set by nameIndex + 1, e.g. nameIndex 2 gives
            // sr_3_click.
            if (isDefaultIcon(bill)) {
                resourceName = "sr_" + (bill.nameIndex + 1) + "_click";
                drawable = IconSkinManager.getInstance().getResourceManager().getDrawableByName(resourceName);
                if (drawable == null) {//如果皮肤里查获取皮肤出错则取默认图标
                    drawable = resources.getDrawable(
                            resources.getIdentifier(
                                    resourceName,
                                    "drawable",
                                    context.getPackageName()));
                }
            } else {
                drawable = IconSkinManager.getInstance().getResourceManager().getDrawableByName(resourceName);
                if (drawable == null) {//如果皮肤里查获取皮肤出错则取默认图标
                    drawable = resources.getDrawable(
                            resources.getIdentifier(
                                    resourceName,
                                    "drawable",
                                    context.getPackageName()));
                }
            }

            if (TextUtils.isEmpty(skinName) || "2".equals(skinName)) {
                //mutate 保证该控件的drawable和其他控件不会产生影响
                billicon.setImageDrawable(ChartColorUtils.tint(drawable.mutate(), position));
            } else {
                billicon.setImageDrawable(drawable);
            }

            String url = bill.picImg;
            if (url != null && !url.equals("") && bill.picImg.startsWith("http")) {
                Glide.with(context).load(bill.picImg).into(billicon);
            }


            billvalue.setText("+" + MoneyFormat.format(bill.value));
            billvalue.setTextColor(0xFF81E57F);
        }

        /*分类名称*/
        TextView billtype = (TextView) view.findViewById(R.id.billtype);
        // Default-icon bills show the category label picked by nameIndex; others show their own
        // name followed by a small grey suffix naming the source account.
        if (isDefaultIcon(bill)) {
            billtype.setText(getCategoryName(bill.type, bill.nameIndex));
        } else {
            // A bill with no account uses the saved "modifyDefault" preference, or the built-in
            // default ledger label when none is saved.
            final String defaultAccountName = MoneyFormat.getPreference("modifyDefault", "默认账本");
            String currentAccount = bill.account != null ? bill.account.name : defaultAccountName;
            billtype.setText(Html.fromHtml(bill.name + "<font color=#b8b8b8> - <small>来自"+ currentAccount + "</small></font>"));
        }

        TextView billextra  = (TextView) view.findViewById(R.id.billextra);
        /*备注*/
        if (!TextUtils.isEmpty(bill.extra)) {
            billextra.setText(bill.extra);
            billextra.setVisibility(View.VISIBLE);
        } else {
            billextra.setText("");
            billextra.setVisibility(View.GONE);
        }

        /*未同步标识*/
        TextView tvUnsyconized  = (TextView) view.findViewById(R.id.tvUnsyconized);
        // The unsynced marker appears only when this bill has not been uploaded, sync is switched
        // on, and the running package name equals the app's main package.
        if (!bill.hasUpLoaded && BillSyncManager.getInstance().isSyncEnabled() && DisplayInfo.packageName.equals("com.quavatra.bill")) {
            tvUnsyconized.setVisibility(View.VISIBLE);
        } else {
            tvUnsyconized.setVisibility(View.GONE);
        }

        /*图片*/
        ImageView billImg = (ImageView) view.findViewById(R.id.billImg);
        // Text shorter than 5 characters counts as no attachment; anything longer is parsed as a
        // JSON array of image addresses.
        if (TextUtils.isEmpty(bill.billImg) || bill.billImg.length() < 5) {
            billImg.setVisibility(View.GONE);
            billImg.setTag(null);
            billImg.setOnClickListener(null);
        } else {
            billImg.setVisibility(View.VISIBLE);

            try {
                JSONArray imgAry = new JSONArray(bill.billImg);
                if (imgAry.length() > 0) {
                    // Only the first address becomes the thumbnail; a tap opens the viewer with
                    // the whole JSON string, starting at index 0.
                    Glide.with(context).load(imgAry.get(0).toString()).into(billImg);
                    billImg.setOnClickListener(new CenterClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            ImageViewerDialog.getInstance().show(context, bill.billImg, 0);
                        }
                    });
                } else {
                    billImg.setVisibility(View.GONE);
                    billImg.setOnClickListener(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                billImg.setVisibility(View.GONE);
                billImg.setOnClickListener(null);
            }
        }

        return view;
    }

    /**
     * Stores the list without refreshing the view; nothing here notifies the list view that the
     * data changed.
     */
    public void setItems(List<BillModel> items) {
        this.bills = items;
    }

    /**
     * True when the bill has no name or its picIndex is 0; such bills take their icon and label
     * from nameIndex instead.
     */
    public static boolean isDefaultIcon (BillModel billModel) {
        return TextUtils.isEmpty(billModel.name) || billModel.picIndex == 0;
    }

    /**
     * Compares both times as yyyyMMdd strings in the device's default time zone, so two instants
     * count as the same day only when their local dates match.
     */
    public static boolean isSameDay (long time1, long time2) {
        Date dt1 = new Date(time1);
        Date dt2 = new Date(time2);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        if (sdf.format(dt1).equals(sdf.format(dt2))) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * Writes one day's totals into the banner, expense first, then income. Type 0 adds to the
     * expense sum and every other type adds to income.
     */
    private void showDayTotal(TextView view, BillModel billModel) {
        try {
            double payTotal = 0, incomeTotal = 0;
            List<BillModel> billModels = null;

            // Moves the shared calendar to local midnight of the bill's day; the window ends one
            // millisecond before the next local midnight.
            calendar.setTimeInMillis(billModel.time);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(year, month , day, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long startTime = calendar.getTimeInMillis();
            // The end follows the calendar day, so days with a daylight-saving change are covered
            // whole.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            long endTime = calendar.getTimeInMillis() - 1;
            QueryBuilder q = DatabaseManager.getQueryBuilder(BillModel.class);
            q.selectColumns("_id", "hasUpLoaded",
                    "objectId", "time",
                    "address", "extra",
                    "type", "nameIndex",
                    "value", "picIndex",
                    "name", "billImg", "account");


            Where where = q.where();
            where.between("time", startTime, endTime);

            billModels = q.query();


            for (int j = 0; j < billModels.size(); j++) {
                BillModel localBillModel = billModels.get(j);
                // Each addition goes through BigDecimal built from decimal strings, so 0.1 plus
                // 0.2 gives 0.3 rather than the double 0.30000000000000004.
                BigDecimal decimal = new BigDecimal(localBillModel.value + "");

                if (localBillModel.type == 0) {
                    BigDecimal created = new BigDecimal(payTotal + "");
                    payTotal = created.add(decimal).doubleValue();
                } else {
                    BigDecimal created = new BigDecimal(incomeTotal + "");
                    incomeTotal = created.add(decimal).doubleValue();
                }
            }

            view.setText("支出：" + MoneyFormat.format(payTotal) + "    收入：" + MoneyFormat.format(incomeTotal));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps 1 to 7 onto Chinese weekday labels starting with Sunday; any other value gets the
     * fallback label.
     */
    public static String getWeekdayName(int dayOfWeek) {
        if (dayOfWeek == 1) {
            return "周日";
        } else if (dayOfWeek == 2) {
            return "周一";
        } else if (dayOfWeek == 3) {
            return "周二";
        } else if (dayOfWeek == 4) {
            return "周三";
        } else if (dayOfWeek == 5) {
            return "周四";
        } else if (dayOfWeek == 6) {
            return "周五";
        } else if (dayOfWeek == 7) {
            return "周六";
        }
        return "周末";
    }

    /**
     * Type 0 reads the expense name table and any other type the income table; an index outside
     * that array throws ArrayIndexOutOfBoundsException.
     */
    public static String getCategoryName(int type, int index) {
        if (type == 0) {
            return WriteBillActivity.expenseNames[index];
        } else {
            return WriteBillActivity.incomeNames[index];
        }
    }

}
