package com.quavatra.starts.view.datepicker;

import android.view.View;

/**
 * Told when the user confirms a starts picker: the picker (or its title view) and the picker's tag.
 */
public interface OnPickerSelectListener {
    void onPickerSelect(View view, int tag);
}
