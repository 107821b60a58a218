/*
 * Renders each color string in the list as a RecyclerView swatch. The item's background is painted
 * in that color, and its label is drawn in white or black depending on the color's brightness.
 * Taps go to the supplied ColorSelectListener with the item view, the bound position and the
 * color.
 */
package com.quavatra.bill.module.font;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.quavatra.bill.R;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;


import java.util.List;

import com.quavatra.base.listener.CenterClickListener;

public class FontColorAdapter extends EasyRVAdapter<String> {

    private ColorSelectListener listener;

    public FontColorAdapter(Context context, List<String> list, ColorSelectListener listener) {
        super(context, list, R.layout.adapter_font_color);
        this.listener = listener;
    }

    public void clearItems() {
        mList.clear();
    }

    /**
     * Returns true when the weighted brightness 0.299R+0.587G+0.114B, scaled to 0..1, is at most
     * 0.5. Pure black gives 1-0=1 and counts as dark, while grey 128 gives 1-0.502=0.498 and
     * counts as light.
     */
    public boolean isDarkColor(int color) {
        return !(1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5);
    }

    @Override
    protected void onBindData(final EasyRVHolder holder, final int position, final String color) {
        if (isDarkColor(Color.parseColor(color))) {
            holder.setTextColor(R.id.tvFontColor, Color.WHITE);
        } else {
            holder.setTextColor(R.id.tvFontColor, Color.BLACK);
        }
        holder.setText(R.id.tvFontColor, color);
        holder.setBackgroundColor(R.id.tvFontColor, Color.parseColor(color));
        holder.setOnItemViewClickListener(new CenterClickListener() {
            @Override
            public void onViewClick(View v) {
                listener.onColorClick(holder.getItemView(), position, color);
            }
        });
    }

}
