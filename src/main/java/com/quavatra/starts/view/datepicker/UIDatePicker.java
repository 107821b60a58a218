/*
 * Builds a year/month/day wheel picker that starts on today's date and keeps the day wheel's
 * length matched to the chosen month and year. A change on the year or month wheel rebuilds the
 * day wheel through updateDays and setDayCount, and a finished scroll copies the selected date
 * into the title views. In range mode, turned on by setTimeTitleView, two side titles hold a start
 * date and an end date. leftActive decides which one a finished scroll writes, and touching a side
 * title loads its "yyyy/MM/dd" text back into the wheels. A dialog is created alongside, and the
 * default buttons dismiss it.
 */
package com.quavatra.starts.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.starts.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UIDatePicker extends LinearLayout implements View.OnTouchListener,
        com.quavatra.starts.view.datepicker.WheelView.OnWheelScrollListener {

    private com.quavatra.starts.view.datepicker.WheelView yearWheel, monthWheel, dayWheel;
    private TextView titleView, leftTitleView, rightTitleView;
    private RelativeLayout titleLine;
    private Button leftButton, rightButton;

    private LinearLayout wheelContainer;
    private RelativeLayout wheelLayout;
    private com.quavatra.starts.view.datepicker.OnPickerSelectListener listener;

    private int tag;
    private Calendar calendar;
    /**
     * Construction time. setDayCount uses its day of month until the user moves the day wheel.
     */
    private Date currentDate;
    /**
     * Reassigned with a new pattern at each use ("yyyy", "MM", then "dd"), so it holds no fixed
     * format between calls.
     */
    private SimpleDateFormat dateFormat;
    /**
     * dayChanged turns true on the first change of the day wheel and never resets. From then on
     * setDayCount keeps the user's day instead of today's. leftActive picks which side title
     * receives finished scrolls.
     */
    private boolean dayChanged = false, leftActive = true;
    /**
     * First Gregorian year. Below it, isLeapYear applies the every-fourth-year rule.
     */
    private static int gregorianStartYear = 1582;
    String leftSavedDate, rightSavedDate;
    protected Dialog dialog;

    private android.widget.LinearLayout.LayoutParams wheelLayoutParams;

    private Context context;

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

    /**
     * The wheels must be filled in this order: year and month first, then updateDays, because the
     * day wheel's length depends on both.
     */
    private void initView() {
        dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.uidatepicker, this);

        yearWheel = (WheelView) findViewById(R.id.year);
        yearWheel.addScrollingListener(this);
        monthWheel = (WheelView) findViewById(R.id.month);
        monthWheel.addScrollingListener(this);
        dayWheel = (WheelView) findViewById(R.id.day);
        dayWheel.addScrollingListener(this);

        leftButton = (Button) findViewById(R.id.leftButtonForDatePicker);
        rightButton = (Button) findViewById(R.id.rightButtonForDatePicker);
        leftTitleView = (TextView) findViewById(R.id.leftButtonForDatePickerTitle);
        rightTitleView = (TextView) findViewById(R.id.rightButtonForDatePickerTitle);

        rightButton.setText("确定");
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Confirm dismisses only when a listener is set, and it passes the title view with
                // -1 rather than the stored tag. Without a listener the press does nothing.
                if (listener != null) {
                    dialog.dismiss();
                    listener.onPickerSelect(UIDatePicker.this.titleView, -1);
                }

            }
        });
        leftButton.setText("取消");
        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        titleView = (TextView) findViewById(R.id.datePickerTitleView);
        titleLine = (RelativeLayout) findViewById(R.id.titleViewLineForDatePicker);
        calendar = Calendar.getInstance();
        currentDate = calendar.getTime();// 会返回一个date对象

        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(1949, 2100);
        dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        yearWheel.setAdapter(yearAdapter);
        yearWheel.setLabel("年");
        // Positions count from 1949, the first adapter value, so 2024 sits at index 75.
        yearWheel.setCurrentItem(Integer.parseInt(dateFormat.format(currentDate))
                - 1949);
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));

        monthWheel.setLabel("月");
        monthWheel.setCyclic(true);
        dateFormat = new SimpleDateFormat("MM", Locale.getDefault());
        // The month position is the month minus one, so March is index 2.
        monthWheel.setCurrentItem(Integer.parseInt(dateFormat.format(currentDate)) - 1);

        dayWheel.setLabel("日");
        dayWheel.setCyclic(true);

        // First fill of the day wheel. Adapter items are parsed back to numbers because the wheels
        // hold positions, not values.
        updateDays(Integer.parseInt(yearWheel.getAdapter().getItem(
                        yearWheel.getCurrentItem())),
                Integer.parseInt(monthWheel.getAdapter().getItem(
                        monthWheel.getCurrentItem())));

        // Only February depends on the year, but both the year listener and the month listener
        // recompute the day count on any change.
        yearWheel.addChangingListener(new com.quavatra.starts.view.datepicker.WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(com.quavatra.starts.view.datepicker.WheelView wheel, int oldValue, int newValue) {
                updateDays(Integer.parseInt(yearWheel.getAdapter()
                                .getItem(yearWheel.getCurrentItem())), Integer
                        .parseInt(monthWheel.getAdapter().getItem(
                                monthWheel.getCurrentItem())));
            }
        });
        monthWheel.addChangingListener(new com.quavatra.starts.view.datepicker.WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(com.quavatra.starts.view.datepicker.WheelView wheel, int oldValue, int newValue) {
                updateDays(
                        Integer.parseInt(yearWheel.getAdapter().getItem(
                                yearWheel.getCurrentItem())), Integer
                                .parseInt(monthWheel.getAdapter().getItem(
                                        monthWheel.getCurrentItem())));
            }
        });
        dayWheel.addChangingListener(new com.quavatra.starts.view.datepicker.WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(com.quavatra.starts.view.datepicker.WheelView wheel, int oldValue, int newValue) {
                // Marks that the user chose a day, so later rebuilds keep that day rather than
                // today's.
                dayChanged = true;
            }
        });
        if (dialog != null)
            titleView.setText(getSelectDate());
    }

    /**
     * Updates day wheel. Sets max days according to month and year
     */
    private void updateDays(int year, int month) {

        // Maps the month to 31, 30 or 28 days, and setDayCount adds February's leap day. A month
        // outside 1..12 leaves the day wheel unchanged.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                // 31天
                setDayCount(31, isLeapYear(year));
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                // 30天
                setDayCount(30, isLeapYear(year));
                break;
            case 2:
                // 平年28天，润年29天
                setDayCount(28, isLeapYear(year));
                break;
        }
    }

    private void setDayCount(int maxDate, boolean leapYear) {
        // Only February's 28 can match, so only February gains a day in a leap year.
        if (leapYear && maxDate == 28) {
            maxDate += 1;
        }
        // The current position is read before the adapter is replaced, then clamped to the new
        // length. With day 31 (index 30) selected and April chosen, it becomes index 29.
        int tmpCurrItem = (dayWheel.getCurrentItem() > (maxDate - 1) ? (maxDate - 1)
                : dayWheel.getCurrentItem());
        dayWheel.setAdapter(new NumericWheelAdapter(1, maxDate, "%02d"));
        dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
        // After a user choice the clamped day is kept, since the item at the clamped index minus
        // one gives that index back.
        if (dayChanged) {
            dayWheel.setCurrentItem(Integer.parseInt(dayWheel.getAdapter().getItem(
                    tmpCurrItem))
                    - 1);
        } else {
            // Without a user choice, today's day is used with the same clamp. On the 31st,
            // choosing February of a leap year gives min(30, 28), which is index 28.
            dayWheel.setCurrentItem(Math.min(Integer.parseInt(dateFormat
                    .format(currentDate)) - 1, maxDate - 1));
        }
    }

    public void setOnPickerSelectListener(com.quavatra.starts.view.datepicker.OnPickerSelectListener onPickerSelectListener) {
        if (onPickerSelectListener != null) {
            this.listener = onPickerSelectListener;
        }
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Converts a calendar date to positions using the same offsets as initView: 2024, 3, 7 become
     * indices 75, 2 and 6. The values are not checked against the wheel ranges.
     */
    public void setWheelDate(int year, int month, int day) {
        yearWheel.setCurrentItem(year - 1949);
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(day - 1);

    }

    /**
     * After the normal measure, sets the wheel frame's height to the wheel row's measured height
     * plus 10 pixels. The params object is created once and its height is refreshed on every pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        wheelContainer = (LinearLayout) findViewById(R.id.uidatepicker_wheelLinearLayout);
        wheelLayout = (RelativeLayout) findViewById(R.id.uidatepicker_wheelRelativeLayout);
        if (wheelLayoutParams == null)
            wheelLayoutParams = new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    (wheelContainer.getMeasuredHeight() + 10));

        wheelLayoutParams.height = wheelContainer.getMeasuredHeight() + 10;
        wheelLayout.setLayoutParams(wheelLayoutParams);

    }

    /**
     * Joins the three adapter items with '-'. Month and day come from "%02d" adapters, so 7 March
     * 2024 reads "2024-03-07".
     */
    public String getSelectDate() {

        return yearWheel.getAdapter().getItem(yearWheel.getCurrentItem()) + "-"
                + monthWheel.getAdapter().getItem(monthWheel.getCurrentItem()) + "-"
                + dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
    }

    public String getYear() {
        return yearWheel.getAdapter().getItem(yearWheel.getCurrentItem());
    }

    public String getMonth() {

        return monthWheel.getAdapter().getItem(monthWheel.getCurrentItem());
    }

    public String getDay() {
        return dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getTitle() {
        return titleView;
    }

    /**
     * Turns on range mode. The title view in the layout must be a Button, because it is cast to
     * one here. Both side titles start at the current selection in '-' form, which onTouch ignores
     * until setLeftRightTime writes the '/' form.
     */
    public void setTimeTitleView(boolean flag) {
        if (flag) {
            ((Button) titleView).setText("—");
            leftActive = true;
            leftTitleView.setOnTouchListener(this);
            rightTitleView.setOnTouchListener(this);
            leftSavedDate = getSelectDate();
            leftTitleView.setText(getSelectDate());
            rightSavedDate = getSelectDate();
            rightTitleView.setText(getSelectDate());
            leftTitleView.setTextSize(8);
            rightTitleView.setTextSize(8);
        }
    }

    /**
     * Moves the wheels to the left date only. It then writes both dates with zero padding, so
     * 2024, 3, 7 gives "2024/03/07", the form onTouch parses.
     */
    public void setLeftRightTime(int leftYear, int leftMonth, int leftDay,
                                 int rightYear, int rightMonth, int rightDay) {
        setWheelDate(leftYear, leftMonth, leftDay);
        leftTitleView.setText(leftYear + "/"
                + (leftMonth < 10 ? ("0" + leftMonth) : leftMonth) + "/"
                + (leftDay < 10 ? ("0" + leftDay) : leftDay));
        rightTitleView.setText(rightYear
                + "/"
                + (rightMonth < 10 ? ("0" + rightMonth) : rightMonth)
                + "/"
                + (rightDay < 10 ? ("0" + rightDay) : rightDay));
    }

    public String getTitleTime() {
        if (leftTitleView != null && rightTitleView != null)
            return leftTitleView.getText() + "-" + rightTitleView.getText();
        return null;
    }

    public String getLeftTime() {
        return leftTitleView != null ? (String) leftTitleView.getText() : null;
    }

    public String getRightTime() {
        return rightTitleView != null ? (String) rightTitleView.getText() : null;
    }

    public void setLeftButton(String leftButtonStr, int width,
                              OnClickListener listener1) {
        setButton(leftButton, leftButtonStr, width, listener1);
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public void setRightButton(String rightButtonStr, int width,
                               OnClickListener listener1) {
        setButton(rightButton, rightButtonStr, width, listener1);
    }

    private void setButton(Button button, String buttonStr, int width,
                           OnClickListener listener1) {
        button.setText(buttonStr);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener1);
    }

    /**
     * From 1582 on, the Gregorian rule applies: 2000 is leap because it divides by 400, and 1900
     * is not because it divides by 100 but not by 400. Earlier years are leap when they divide by
     * 4.
     */
    private boolean isLeapYear(int year) {
        if (year >= gregorianStartYear) {
            return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
        } else {
            return ((year % 4 == 0));
        }
    }

    @Override
    public void onScrollingStarted(com.quavatra.starts.view.datepicker.WheelView wheel) {

    }

    /**
     * In left mode the main title and the left title both follow the wheels; otherwise only the
     * right title does. The text written uses the '-' form from getSelectDate.
     */
    @Override
    public void onScrollingFinished(com.quavatra.starts.view.datepicker.WheelView wheel) {
        if (leftActive) {
            titleView.setText(getSelectDate());
            leftTitleView.setText(getSelectDate());
        } else {
            rightTitleView.setText(getSelectDate());
        }

    }

    /**
     * Acts only on ACTION_UP and returns true for every other action, which keeps the touch
     * sequence with this view. A tap makes that side active and loads its text into the wheels, so
     * "2024/03/07" sets indices 75, 2 and 6.
     */
    @Override
    public boolean onTouch(View v, MotionEvent arg1) {
        if (arg1.getAction() == MotionEvent.ACTION_UP) {
            String tmpDateStr = null;
            if ((TextView) v == leftTitleView) {
                tmpDateStr = getLeftTime();
                leftActive = true;

            }
            if ((TextView) v == rightTitleView) {
                tmpDateStr = getRightTime();

                leftActive = false;

            }
            // Text in '-' form, as written by getSelectDate, returns false here and leaves the
            // wheels where they are.
            if (tmpDateStr == null || !tmpDateStr.contains("/")) {
                return false;
            }
            String[] leftTime = tmpDateStr.split("/");
            setWheelDate(Integer.parseInt(leftTime[0]),
                    Integer.parseInt(leftTime[1]),
                    Integer.parseInt(leftTime[2]));
        }
        return true;
    }
}
