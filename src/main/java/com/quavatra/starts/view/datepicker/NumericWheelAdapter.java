package com.quavatra.starts.view.datepicker;

/**
 * The numbers min..max for the starts wheels (base's adapter).
 */
public class NumericWheelAdapter extends com.quavatra.base.view.datepicker.NumericWheelAdapter {

    public NumericWheelAdapter(int min, int max) {
        super(min, max);
    }

    public NumericWheelAdapter(int min, int max, String format) {
        super(min, max, format);
    }
}
