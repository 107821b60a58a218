/*
 * Takes the user from a three-item list dialog to one of three pickers and reports the choice
 * through DateRangeListener, one callback per mode. The custom range chains two platform
 * DatePickerDialogs: the end dialog opens only after a start date is set, and the listener fires
 * only after both are set. Cancelling any dialog reports nothing. The shared instance holds no
 * state between calls; each show builds new dialogs.
 */
package com.quavatra.bill.module.chart;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.view.datepicker.OnPickerSelectListener;
import com.quavatra.base.view.datepicker.UIPickerView;
import com.quavatra.bill.AppContext;
import com.quavatra.bill.module.bill.view.UIMonthPicker;

import java.util.Calendar;

/**
 * Chooses the chart period: one month, one year or a custom range of days. A custom range starts
 * from the range saved in the preferences char_startstr / char_endstr ("year-month-day", month
 * 0-based). Range months are reported 1-based, the single month 0-based.
 */
public class DateRangePicker {

    public interface DateRangeListener {
        void onRangeSelected(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay);

        void onYearSelected(int year);

        void onMonthSelected(int year, int month);
    }

    /**
     * Created lazily without synchronisation, so first use must come from a single thread such as
     * the UI thread.
     */
    private static DateRangePicker instance;

    public static DateRangePicker getInstance() {
        if (instance == null) {
            instance = new DateRangePicker();
        }
        return instance;
    }

    public void show(View anchor, final Context context, final DateRangeListener listener) {
        // Item 0 opens the month picker, 1 the year picker and any other index the range dialogs.
        new AlertDialog.Builder(context).setItems(new String[]{"按月查看", "按年查看", "自定义时间段"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showMonthPicker(context, listener);
                } else if (which == 1) {
                    showYearPicker(context, listener);
                } else {
                    showRangePicker(context, listener);
                }
            }
        }).show();
    }

    private void showMonthPicker(Context context, final DateRangeListener listener) {
        final UIMonthPicker picker = new UIMonthPicker(context);
        picker.setOnPickerSelectListener(new OnPickerSelectListener() {
            @Override
            public void onPickerSelect(View view, int position) {
                // The picker returns strings and a 1-based month; subtracting one gives the
                // 0-based month, so "3" is reported as 2.
                listener.onMonthSelected(Integer.parseInt(picker.getYear()), Integer.parseInt(picker.getMonth()) - 1);
            }
        });
        picker.show();
    }

    private void showYearPicker(Context context, final DateRangeListener listener) {
        final UIPickerView picker = new UIPickerView(context);
        // The wheel runs from 1970 to ten years past AppContext.currentYear and position p stands
        // for 1970 + p; position 50 is 2020, which the listener below reverses.
        picker.setWheelValue(1970, AppContext.currentYear + 10, 0);
        // Position currentYear - 1970 preselects the current year.
        picker.setCurrentItem(AppContext.currentYear - 1970);
        picker.setOnPickerSelectListener(new OnPickerSelectListener() {
            @Override
            public void onPickerSelect(View view, int position) {
                listener.onYearSelected(picker.getCurrentItem() + 1970);
            }
        });
        picker.show();
    }

    private void showRangePicker(final Context context, final DateRangeListener listener) {
        final int[] start = savedDate("char_startstr");
        final int[] end = savedDate("char_endstr");
        // The start dialog opens at the saved start; its result is captured in final variables for
        // the end dialog's callback.
        DatePickerDialog startDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int startYear, final int startMonth, final int startDay) {
                DatePickerDialog endDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int endYear, int endMonth, int endDay) {
                        // DatePickerDialog months are 0-based, so +1 turns March, delivered as 2,
                        // into 3.
                        listener.onRangeSelected(startYear, startMonth + 1, startDay, endYear, endMonth + 1, endDay);
                    }
                }, end[0], end[1], end[2]);
                endDialog.setTitle("结束日期");
                endDialog.show();
            }
        }, start[0], start[1], start[2]);
        startDialog.setTitle("开始日期");
        startDialog.show();
    }

    /**
     * The saved date as {year, 0-based month, day}, or today.
     */
    private static int[] savedDate(String key) {
        Calendar calendar = Calendar.getInstance();
        // Today, as {year, 0-based month, day}, is the fallback when nothing usable is saved.
        int[] date = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
        String saved = MoneyFormat.getString(key, "");
        if (!TextUtils.isEmpty(saved)) {
            try {
                // Splits "year-month-day" on '-'; too few parts or a non-number throws into the
                // catch, and since date is replaced only after all three parse, today's date is
                // kept whole.
                String[] parts = saved.split("[-]");
                date = new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }
}
