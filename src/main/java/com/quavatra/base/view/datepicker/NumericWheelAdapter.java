/*
 * Maps a wheel index to a number counted up from min.
 */
package com.quavatra.base.view.datepicker;

/**
 * The numbers min..max, each written with the format (e.g. "%02d"), plain when there is none.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(int min, int max) {
        this(min, max, null);
    }

    public NumericWheelAdapter(int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // The range includes both ends: 1..12 gives 12 items.
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = min + index;
        // Example: min 1, index 0 and format "%02d" give "01"; String.format uses the default
        // locale.
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
