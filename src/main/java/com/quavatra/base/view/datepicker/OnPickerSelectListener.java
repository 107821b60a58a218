package com.quavatra.base.view.datepicker;

import android.view.View;

/**
 * Told when the user confirms a picker: the picker (or its title view) and the picker's tag.
 */
public interface OnPickerSelectListener {
    void onPickerSelect(View view, int tag);
}
