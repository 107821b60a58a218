package com.quavatra.starts.view.datepicker;

/**
 * The items of an array for the starts wheels (base's adapter).
 */
public class ArrayWheelAdapter<T> extends com.quavatra.base.view.datepicker.ArrayWheelAdapter<T> {

    public ArrayWheelAdapter(T[] items) {
        super(items);
    }
}
