/*
 * Shows a year, month and day wheel picker in a dialog pinned to the bottom of the screen at full
 * width. initView inflates the layout, registers this view as change listener on the three wheels,
 * and starts them at today's date. Scroll listeners on the year and month wheels rebuild the day
 * wheel so its length fits the month, and the day wheel's scroll listener records that the user
 * picked a day. Each change reported through onPickerChanged rewrites either the title and left
 * label or only the right label, depending on which label was tapped last in range mode. The
 * confirm button passes the title view to the registered select listener.
 */
package com.quavatra.base.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.R;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.ChartColorUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UIDatePicker extends LinearLayout implements WheelView.OnWheelChangedListener, View.OnTouchListener {

    /**
     * Created once in initView. Show, the button handlers and the center buttons all act on this
     * same dialog.
     */
    protected Dialog dialog;
    protected Window window;
    /**
     * Filled only by show, from the dialog's window after the dialog is shown.
     */
    protected WindowManager.LayoutParams windowParams;

    private Button cancelButton;
    private Button confirmButton;
    private Button centerLeftButton;
    private Button centerRightButton;
    private Context context;

    private TextView leftTimeView;
    private Button centerButton;
    private TextView rightTimeView;

    /**
     * Layout params for the wheel container. They are created on the first measure pass and reused
     * after that, with only the height updated.
     */
    private LinearLayout.LayoutParams wheelLayoutParams;
    private RelativeLayout wheelRelativeLayout;
    private LinearLayout wheelLinearLayout;
    private OnPickerSelectListener listener;
    private TextView titleView;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    /**
     * Reused formatter that is reassigned to "yyyy", then "MM", then "dd". Each use must set the
     * pattern it needs just before formatting.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Snapshot of the time taken once in initView. The default year, month and day all come from
     * it, even if the picker is shown much later.
     */
    private Date date;
    private Calendar calendar;
    /**
     * Becomes true on the first scroll of the day wheel and never resets. From then on, rebuilding
     * the day wheel keeps the user's day instead of today's.
     */
    private boolean dayChosen = false;
    /**
     * Chooses what onPickerChanged writes: true writes the left label plus the title, false writes
     * the right label. onTouch sets it from the label that was tapped.
     */
    private boolean leftTimeSelected = true;
    /**
     * Years from this one on use the full Gregorian leap rule. Earlier years count as leap
     * whenever they divide by 4.
     */
    private static int gregorianStartYear = 1582;

    public UIDatePicker(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public UIDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // A touch outside the dialog dismisses it. The cancel, confirm and center buttons dismiss
        // it explicitly.
        dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout into this LinearLayout itself, so the findViewById calls below
        // search the picker's own children.
        inflater.inflate(R.layout.girlcalendar_uidatepicker, this);

        yearWheel = findViewById(R.id.pickeryear);
        yearWheel.addChangedListener(this);
        monthWheel = findViewById(R.id.pickermonth);
        monthWheel.addChangedListener(this);
        dayWheel = findViewById(R.id.pickerday);
        dayWheel.addChangedListener(this);
        cancelButton = findViewById(R.id.leftButtonForDatePicker);
        confirmButton = findViewById(R.id.rightButtonForDatePicker);
        centerLeftButton = findViewById(R.id.btnCenterLeft);
        centerRightButton = findViewById(R.id.btnCenterRight);
        centerButton = findViewById(R.id.btnCenter);
        // The same skin colour, title_bg_color, is passed for both colour arguments of the
        // background drawable.
        centerButton.setBackground(ChartColorUtils.createBackgroundDrawable(
                com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getColor("title_bg_color"),
                com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getColor("title_bg_color"), 2, 14.0F));
        leftTimeView = findViewById(R.id.leftButtonForDatePickerTitle);
        rightTimeView = findViewById(R.id.rightButtonForDatePickerTitle);
        confirmButton.setText("确定");//设置默认取消和确定按钮上的文字
        confirmButton.setTextColor(com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getColor("title_bg_color"));
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no select listener set, a tap on confirm does nothing and the dialog stays
                // open. The listener gets the title view, whose text onPickerChanged keeps at the
                // selected date while the left label is active, and -1 in place of a tag.
                if (listener != null) {
                    dialog.dismiss();
                    listener.onPickerSelect(titleView, -1);
                }
            }
        });
        cancelButton.setText("取消");
        cancelButton.setTextColor(com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getColor("title_bg_color"));
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        titleView = findViewById(R.id.datePickerTitleView);

        calendar = Calendar.getInstance();
        date = calendar.getTime();
        // Years run from 1949 to 2100, so a year's index is the year minus 1949; for 2024 the
        // wheel starts at index 75. setWheelDate relies on the same offset.
        NumericWheelAdapter mYearAdapter = new NumericWheelAdapter(1949, 2100);//设置年的范围
        dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        yearWheel.setAdapter(mYearAdapter);
        yearWheel.setLabel("年");
        yearWheel.setCurrentItem(Integer.parseInt(dateFormat.format(date)) - 1949);

        //设置月
        NumericWheelAdapter mMonthAdapter = new NumericWheelAdapter(1, 12, "%02d");
        monthWheel.setAdapter(mMonthAdapter);
        monthWheel.setLabel("月");
        monthWheel.setCyclic(true);
        dateFormat =
                new SimpleDateFormat("MM", Locale.getDefault());
        // Today's month formatted as "MM", for example "03", is parsed to 3, and subtracting 1
        // gives index 2.
        monthWheel.setCurrentItem(Integer.parseInt(dateFormat.format(date)) - 1);
        //设置日
        dayWheel.setLabel("日");
        dayWheel.setCyclic(true);
        // The day wheel gets its first adapter here, so this call must come after the year and
        // month wheels are set up. It reads both current labels, for example "2024" and "02",
        // parses them to 2024 and 2, and builds a 29-day wheel.
        updateDayCount(Integer.parseInt(yearWheel.getAdapter().getItem(yearWheel.getCurrentItem())), Integer.parseInt(monthWheel.getAdapter().getItem(monthWheel.getCurrentItem())));

        // Year scrolls change the day count only for February, where the leap year matters.
        yearWheel.addScrollListener(new WheelView.OnWheelScrollListener() {

            @Override
            public void onScrollChanged(WheelView wheel, int oldValue, int newValue) {
                updateDayCount(Integer.parseInt(yearWheel.getAdapter().getItem(yearWheel.getCurrentItem())), Integer.parseInt(monthWheel.getAdapter().getItem(monthWheel.getCurrentItem())));
            }
        });
        monthWheel.addScrollListener(new WheelView.OnWheelScrollListener() {

            @Override
            public void onScrollChanged(WheelView wheel, int oldValue, int newValue) {
                updateDayCount(Integer.parseInt(yearWheel.getAdapter().getItem(yearWheel.getCurrentItem())), Integer.parseInt(monthWheel.getAdapter().getItem(monthWheel.getCurrentItem())));
            }
        });
        // Scrolling the day wheel marks the day as chosen. Later month or year changes then keep
        // it, clamped to the month's length, instead of jumping back to today's day.
        dayWheel.addScrollListener(new WheelView.OnWheelScrollListener() {

            @Override
            public void onScrollChanged(WheelView wheel, int oldValue, int newValue) {
                dayChosen = true;
            }
        });
        if (dialog != null) {
            // Shows the initial selection in the title as year, month and day joined with hyphens.
            titleView.setText(getSelectDate());
        }
    }

    /**
     * 判断是否为闰年，gregorianStartYear之前只按能否被4整除判断
     */
    private boolean isLeapYear(int year) {
        // Example: 1900 divides by 100 but not by 400, so it is not a leap year, while 2000 is.
        if (year >= gregorianStartYear) {
            return (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));
        } else {
            return (year % 4 == 0);
        }
    }

    /**
     * Nothing happens while a wheel is still moving. Labels change only through onPickerChanged.
     */
    @Override
    public void onPickerScrolling(WheelView wheel) {
    }

    /**
     * 设置按钮文字
     */
    private void setButton(Button btn, String title, int color, OnClickListener onClickListener) {
        // The listener passed in replaces the button's earlier handler, including any dismiss call
        // that handler made.
        btn.setText(title);
        btn.setTextColor(color);
        btn.setGravity(Gravity.CENTER);
        btn.setOnClickListener(onClickListener);
    }

    /**
     * 更新天数
     *
     * @param year
     * @param month
     */
    private void updateDayCount(int year, int month) {
        // Maps the 1-based month to its length and leaves the leap-day adjustment to setDayWheel.
        // A month outside 1 to 12 matches no case and leaves the day wheel unchanged.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12: {//31天
                // The leap flag is passed for every month, but setDayWheel acts on it only when
                // the count is 28.
                setDayWheel(31, isLeapYear(year));
                break;
            }
            case 2: {//2月
                setDayWheel(28, isLeapYear(year));
                break;
            }
            case 4:
            case 6:
            case 9:
            case 11: {//30天
                setDayWheel(30, isLeapYear(year));
                break;
            }
        }
    }

    /**
     * 设置天的滚动
     *
     * @param day         天数
     * @param isLeapYear  是否是闰年
     */
    private void setDayWheel(int day, boolean isLeapYear) {
        // Only February in a leap year gets a 29th day; for example, updateDayCount(2024, 2)
        // arrives here as (28, true) and becomes 29.
        if (isLeapYear && day == 28) {
            day += 1;
        }
        int dayWheelMaxIndex;
        // Clamps the old index to the new month's last index before the adapter is replaced. Day
        // 31 (index 30) moved to April, with 30 days, becomes index 29, the 30th.
        if (dayWheel.getCurrentItem() > day - 1) {
            dayWheelMaxIndex = day - 1;
        } else {
            dayWheelMaxIndex = dayWheel.getCurrentItem();
        }
        dayWheel.setAdapter(new NumericWheelAdapter(1, day, "%02d"));

        // The pattern must be "dd" before the else branch formats the captured date.
        dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
        if (dayChosen) {
            // Reads the label at the clamped index and turns it back into an index by subtracting
            // 1. With days starting at 1, this lands on the clamped index itself.
            dayWheel.setCurrentItem(Integer.parseInt(dayWheel.getAdapter().getItem(dayWheelMaxIndex)) - 1);
        } else {
            // Until the user has touched the day wheel, the day follows today's day of month,
            // taken from the date captured when the picker was built and clamped to the last day.
            dayWheel.setCurrentItem(Math.min(Integer.parseInt(dateFormat.format(date)) - 1, day - 1));
        }
    }

    @Override
    public void onPickerChanged(WheelView wheel) {
        // The left label and the title move together. The right label is written alone when the
        // right label was the last one tapped.
        if (leftTimeSelected) {
            titleView.setText(getSelectDate());
            leftTimeView.setText(getSelectDate());
        } else {
            rightTimeView.setText(getSelectDate());
        }
    }

    public String getDay() {
        return dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
    }

    public Button getLeftButton() {
        return cancelButton;
    }

    /**
     * Returns null only when the layout has no left time label.
     */
    public String getLeftTime() {
        if (leftTimeView != null) {
            return (String) leftTimeView.getText();
        }
        return null;
    }

    public String getMonth() {
        return monthWheel.getAdapter().getItem(monthWheel.getCurrentItem());
    }

    public Button getRightButton() {
        return confirmButton;
    }

    public String getRightTime() {
        if (rightTimeView != null) {
            return (String) rightTimeView.getText();
        }
        return null;
    }

    /**
     * Joins the three current labels with hyphens; for example, labels "2024", "02" and "09" give
     * "2024-02-09". onTouch accepts this form as well as the slash form.
     */
    public String getSelectDate() {
        return yearWheel.getAdapter().getItem(yearWheel.getCurrentItem()) + "-" + monthWheel.getAdapter().getItem(monthWheel.getCurrentItem()) + "-"
                + dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
    }

    public TextView getTitle() {
        return titleView;
    }

    /**
     * Joins the left and right labels with a hyphen, for example "2024/03/05-2024/04/01" after
     * setLeftRightTime. Returns null if either label is missing.
     */
    public String getTitleTime() {
        if (leftTimeView != null && rightTimeView != null) {
            return leftTimeView.getText() + "-" + rightTimeView.getText();
        }
        return null;
    }

    public String getYear() {
        return yearWheel.getAdapter().getItem(yearWheel.getCurrentItem());
    }

    public void show() {

        // The dialog is shown first. Then its window is pinned to the bottom at full width with
        // the popup animation, and this view becomes its content.
        dialog.show();
        window = dialog.getWindow();// 得到对话框的窗口
        windowParams = window.getAttributes(); // 获取对话框当前的参数值
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = LayoutParams.MATCH_PARENT;
        dialog.onWindowAttributesChanged(windowParams);
        window.setWindowAnimations(R.style.PopupAnimation);

        dialog.setContentView(this);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal measure, sets the wheel container's height to the measured height of
        // the wheel row plus 10 pixels.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        wheelLinearLayout = findViewById(R.id.uidatepicker_wheelLinearLayout);

        wheelRelativeLayout = findViewById(R.id.uidatepicker_wheelRelativeLayout);
        if (wheelLayoutParams == null) {
            wheelLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, wheelLinearLayout.getMeasuredHeight() + 10);
        }
        wheelLayoutParams.height = wheelLinearLayout.getMeasuredHeight() + 10;
        wheelRelativeLayout.setLayoutParams(wheelLayoutParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only when the finger lifts. Other touch actions are consumed without effect,
        // because the method returns true.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only the two time labels get this listener, through setTimeTitleView, so the cast
            // holds for them.
            TextView tvTime = (TextView) v;
            String time = null;
            if (tvTime == leftTimeView) {
                time = getLeftTime();
                leftTimeSelected = true;
            }
            if (tvTime == rightTimeView) {
                time = getRightTime();
                leftTimeSelected = false;
            }
            // Labels are expected as year/month/day split by "/" or "-"; a label with neither is
            // ignored and the event is not consumed.
            if (time != null) {
                time = time.replace("-", "/");
            }
            if (time == null || !time.contains("/")) {
                return false;
            }
            // For "2024-03-15": it becomes "2024/03/15", splits into 2024, 3 and 15, and the
            // wheels move to indexes 75, 2 and 14. A label with fewer than three parts, or with a
            // part that is not a number, makes the parsing throw.
            String[] times = time.split("/");
            setWheelDate(Integer.parseInt(times[0]), Integer.parseInt(times[1]), Integer.parseInt(times[2]));
        }
        return true;
    }

    public void setCenterButton(final CenterClickListener leftClick, final CenterClickListener rightClick) {
        // Makes the center-left button's parent visible. Both callbacks must be non-null, because
        // each click dismisses the dialog and then calls its callback.
        View rootLinearLayout = (LinearLayout) centerLeftButton.getParent();
        rootLinearLayout.setVisibility(View.VISIBLE);
        centerLeftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                leftClick.onClick(v);
            }
        });
        centerRightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rightClick.onClick(v);
            }
        });
    }

    /**
     * set left button text
     */
    public void setLeftButton(String content, int color, OnClickListener onClickListener) {
        setButton(cancelButton, content, color, onClickListener);
    }

    /**
     * 设置左右时间和滚轮的默认时间
     *
     * @param initYear
     * @param initMonth
     * @param initDay
     */
    public void setLeftRightTime(int initYear, int initMonth, int initDay, int finallyYear, int finallyMonth, int finallyDay) {
        // Moves the wheels to the first date and fills both labels in zero-padded year/month/day
        // form. For example, (2024, 3, 5, 2024, 4, 1) gives "2024/03/05" and "2024/04/01".
        setWheelDate(initYear, initMonth, initDay);
        leftTimeView.setText(initYear + "/"
                + (initMonth < 10 ? "0" + initMonth : initMonth) + "/"
                + (initDay < 10 ? "0" + initDay : initDay));

        rightTimeView.setText(
                finallyYear + "/"
                        + (finallyMonth < 10 ? "0" + finallyMonth : finallyMonth)
                        + "/"
                        + (finallyDay < 10 ? "0" + finallyDay : finallyDay));
    }

    public void setOnPickerSelectListener(OnPickerSelectListener listener) {
        // A null listener is ignored, so a listener that has been set cannot be cleared here.
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * set right button
     */
    public void setRightButton(String content, int color, OnClickListener onClickListener) {
        setButton(confirmButton, content, color, onClickListener);
    }

    /**
     * 设置时间选择头部时间显示
     *
     * @param isPickView 设置是否展示日期控件
     */
    public void setTimeTitleView(boolean isPickView) {
        // Switches the header to range mode: the title becomes a dash, a tap on either label loads
        // its date into the wheels, and both labels start at the current selection. The cast needs
        // the title view in the layout to be a Button. Later wheel changes still rewrite the title
        // while the left label is active.
        if (isPickView) {
            ((Button) titleView).setText("—");
            leftTimeSelected = true;
            leftTimeView.setOnTouchListener(this);
            rightTimeView.setOnTouchListener(this);
            // 时间更新
            leftTimeView.setText(getSelectDate());
            rightTimeView.setText(getSelectDate());
            // 设置时间大小
            leftTimeView.setTextSize(8.0F);
            rightTimeView.setTextSize(8.0F);
        }
    }

    /**
     * Takes a tag but stores nothing. This picker always reports -1 to its listener.
     */
    public void setTag(int tag) {

    }

    public void setTitle(String content) {
        titleView.setText(content);
    }

    /**
     * 设置默认滚轮的的时间
     *
     * @param initYear
     * @param initMonth
     * @param initDay
     */
    public void setWheelDate(int initYear, int initMonth, int initDay) {
        // Turns a calendar date into wheel indexes: the year minus 1949, the month minus 1 and the
        // day minus 1.
        yearWheel.setCurrentItem(initYear - 1949);
        monthWheel.setCurrentItem(initMonth - 1);
        dayWheel.setCurrentItem(initDay - 1);
    }
}
