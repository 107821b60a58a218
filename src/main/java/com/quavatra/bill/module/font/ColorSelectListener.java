package com.quavatra.bill.module.font;

import android.view.View;

/**
 * Told when a font colour is tapped in FontColorAdapter: the row view, its position and the colour
 * ("#RRGGBB").
 */
public interface ColorSelectListener {
    void onColorClick(View view, int position, String color);
}
