/*
 * Shows a single-wheel string or number picker in a dialog at the bottom of the screen. initView
 * inflates the layout, wires cancel and confirm to dismiss the dialog, and makes this view the
 * dialog's content. Callers fill the wheel with setWheelValue or setAdapter, call show, and read
 * the choice by index or text after confirm passes this view and its tag to the listener. Methods
 * given an index above zero address further wheels as children of wheelContainer at that position.
 * The main wheel is looked up lazily, so the position setters and readers act only after a filling
 * method has found it.
 */
package com.quavatra.starts.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.starts.R;

import java.util.ArrayList;

public class UIPickerView extends LinearLayout {

    /**
     * 取消、确认按钮,标题标签
     */
    public Button cancelButton, confirmButton;
    private TextView titleView;

    private LinearLayout wheelContainer;
    private RelativeLayout titleLine;

    private String[] values;
    private Dialog dialog;
    private Window window;
    private WindowManager.LayoutParams windowParams;
    private com.quavatra.starts.view.datepicker.OnPickerSelectListener listener;

    private android.widget.LinearLayout.LayoutParams wheelLayoutParams;
    private RelativeLayout wheelLayout;

    private WheelView wheel;
    /**
     * Count of wheels read by the multi-wheel getters. It starts at 1 and no method here changes
     * it, so those getters return null.
     */
    private int wheelCount = 1;
    private int tag;
    private Context context;

    /**
     * After initView this view sits inside the dialog's content, so it is removed from that parent
     * here. show() attaches it again.
     */
    public UIPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        ((ViewGroup) getParent()).removeView(this);
    }

    public UIPickerView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Forwards to the dialog. The listener then fires on any dismissal: cancel, confirm or a touch
     * outside.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public void initView() {
        dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.uipickerview, this);

        cancelButton = (Button) findViewById(R.id.emptyleftButton);
        confirmButton = (Button) findViewById(R.id.emptyrightButton);
        wheelContainer = (LinearLayout) findViewById(R.id.wheelViewLinearLayout);
        confirmButton.setText("确认");
        cancelButton.setText("取消");

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Notifies the listener with this view and the stored tag before dismissing, so the
        // listener can still read the wheel.
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPickerSelect(UIPickerView.this, tag);
                dialog.dismiss();
            }
        });
        titleView = (TextView) findViewById(R.id.emptypickerTitleView);
        titleLine = (RelativeLayout) findViewById(R.id.emptytitleViewLine);
        // This view is the dialog's content from construction on, unless inflated from XML.
        // show() sets it again before showing.
        dialog.setContentView(this);
    }

    /**
     * Stores the array and fills the main wheel. A null array still replaces the stored values but
     * keeps the wheel's previous adapter.
     */
    public void setWheelValue(String[] values) {
        this.values = values;
        setupWheel();
    }

    public String[] getWheelValue() {
        return values;
    }

    /**
     * Finds the main wheel once and sets its id to 0. Later calls reuse it.
     */
    private void setupWheel() {
        if (wheel == null) {
            wheel = (WheelView) findViewById(R.id.emptyPicker);
            wheel.setId(0);
        }
        if (values != null)
            wheel.setAdapter(new ArrayWheelAdapter<String>(values));

    }

    public void setTag(int i) {
        tag = i;
    }

    /**
     * Index 0 fills the main wheel, and a positive index fills the wheelContainer child at that
     * position, which must be a WheelView. A negative index or a null array changes nothing, and
     * the stored values from setWheelValue(String[]) are not updated.
     */
    public void setWheelValue(String[] values, int wheelContainerIndex) {

        if (values != null) {
            if (wheelContainerIndex == 0) {
                if (wheel == null)
                    wheel = (WheelView) findViewById(R.id.emptyPicker);
                wheel.setAdapter(new ArrayWheelAdapter<String>(values));
            }
            if (wheelContainerIndex > 0)
                ((WheelView) wheelContainer.getChildAt(wheelContainerIndex)).setAdapter(new ArrayWheelAdapter<String>(values));

        }

    }

    public void setOnPickerSelectListener(com.quavatra.starts.view.datepicker.OnPickerSelectListener onPickerSelectListener) {
        if (onPickerSelectListener != null)
            listener = onPickerSelectListener;
    }

    /**
     * Sets bottom gravity, full width and the popup animation on the dialog window, attaches this
     * view as the content again, then shows the dialog.
     */
    public void show() {
        window = dialog.getWindow();
        windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = LayoutParams.FILL_PARENT;
        dialog.onWindowAttributesChanged(windowParams);
        window.setWindowAnimations(R.style.PopupAnimation);
        dialog.setContentView(this);
        dialog.show();
    }

    /**
     * Same sizing rule as the date picker: the wheel frame is set to the wheel row's measured
     * height plus 10 pixels on every pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        wheelLayout = (RelativeLayout) findViewById(R.id.wheelRelativeLayout);
        if (wheelLayoutParams == null)
            wheelLayoutParams = new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    (wheelContainer.getMeasuredHeight() + 10));

        wheelLayoutParams.height = wheelContainer.getMeasuredHeight() + 10;
        wheelLayout.setLayoutParams(wheelLayoutParams);

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
    /**
     * Replaces the default cancel listener, so this button dismisses the dialog only if the new
     * listener does so.
     */
    public void setLeftButton(String leftButtonStr, OnClickListener listener1) {
        cancelButton.setText(leftButtonStr);
        cancelButton.setOnClickListener(listener1);
    }

    /**
     * Replaces the default confirm listener, which also drops the call to the picker listener and
     * the dismissal.
     */
    public void setRightButton(String rightButtonStr, OnClickListener listener1) {
        confirmButton.setText(rightButtonStr);
        confirmButton.setOnClickListener(listener1);
    }

    public void setCurrentItem(int indexOfItem) {
        if (wheel != null)
            wheel.setCurrentItem(indexOfItem);

    }

    /**
     * The main wheel must already be found, even when another wheel is addressed. Index 0 moves
     * the main wheel; a positive index moves the container child at that position.
     */
    public void setCurrentItems(int wfcIndex, int indexOfItem) {
        if (wheel != null) {
            if (wfcIndex == 0)
                wheel.setCurrentItem(indexOfItem);
            if (wfcIndex > 0)
                ((WheelView) wheelContainer.getChildAt(wfcIndex)).setCurrentItem(indexOfItem);
        }

    }
    public int getCurrentItem() {
        return wheel != null ? wheel.getCurrentItem() : -1;
    }

    /**
     * Returns one position per wheel, main wheel first, only when wheelCount exceeds 1; otherwise
     * it returns null.
     */
    public int[] getCurrentItems() {
        int[] is = null;
        if (wheelCount > 1) {
            is = new int[wheelCount];
            is[0] = wheel.getCurrentItem();
            for (int i = 1; i < wheelCount; i++) {
                is[i] = ((WheelView) wheelContainer.getChildAt(i)).getCurrentItem();
            }

        }

        return is;
    }

    /**
     * Fills the main wheel with numbers from start to end, looking it up first if needed. The
     * stored string values are left unchanged.
     */
    public void setAdapter(int start, int end) {
        if (wheel == null)
            wheel = (WheelView) findViewById(R.id.emptyPicker);
        wheel.setAdapter(new NumericWheelAdapter(start, end));

    }

    public void setWheelValue(int start, int end, int wfcIndex) {

        if (wfcIndex == 0) {
            if (wheel == null)
                wheel = (WheelView) findViewById(R.id.emptyPicker);
            wheel.setAdapter(new NumericWheelAdapter(start, end));
        }
        if (wfcIndex > 0)
            ((WheelView) wheelContainer.getChildAt(wfcIndex)).setAdapter(new NumericWheelAdapter(start, end));
    }

    /**
     * Returns the selected item's text, or null when anything throws, for example when the wheel
     * has not been found yet.
     */
    public String getSelectWheelValue() {
        String value = null;
        try {
            value = wheel.getAdapter().getItem(wheel.getCurrentItem());
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Like getCurrentItems, this collects item text from every wheel only when wheelCount exceeds
     * 1, and returns null otherwise.
     */
    public ArrayList<Object> getSelectWheelValues() {
        ArrayList<Object> values = null;
        if (wheelCount > 1) {
            values = new ArrayList<Object>();
            values.add(wheel.getAdapter().getItem(wheel.getCurrentItem()));
            for (int i = 1; i < wheelCount; i++) {
                values.add(((WheelView) wheelContainer.getChildAt(i)).getAdapter().getItem(((WheelView) wheelContainer.getChildAt(i)).getCurrentItem()));
            }

        }

        return values;
    }
}
