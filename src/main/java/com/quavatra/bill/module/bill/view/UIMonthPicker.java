package com.quavatra.bill.module.bill.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.quavatra.base.view.datepicker.UIDatePicker;
import com.quavatra.base.view.datepicker.WheelView;
import com.quavatra.bill.R;

/**
 * Year-and-month picker: the date picker with its day wheel hidden. getYear() and getMonth()
 * (1-based) give the choice; the two centre buttons switch to the yearly and the all-time period.
 */
public class UIMonthPicker extends UIDatePicker {

    public UIMonthPicker(Context context) {
        super(context);
        findViewById(R.id.pickerday).setVisibility(View.GONE);
        ((Button) findViewById(R.id.btnCenterLeft)).setText("按年");
        ((Button) findViewById(R.id.btnCenterRight)).setText("全部");
    }

    /**
     * The wheels are set while the picker is built, before the day wheel has its adapter; the
     * labels follow them only once it has.
     */
    @Override
    public void onPickerChanged(WheelView wheel) {
        if (((WheelView) findViewById(R.id.pickerday)).getAdapter() != null) {
            super.onPickerChanged(wheel);
        }
    }
}
