package com.quavatra.base.view.datepicker;

/**
 * The items of a {@link WheelView}.
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);
}
