/*
 * Shows array elements as wheel items, keeping the array as given.
 */
package com.quavatra.base.view.datepicker;

/**
 * The items of an array, written with toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        // An out-of-range index or a null element gives null, which WheelView skips when drawing
        // and measuring.
        if (index < 0 || index >= items.length || items[index] == null) {
            return null;
        }
        return items[index].toString();
    }
}
