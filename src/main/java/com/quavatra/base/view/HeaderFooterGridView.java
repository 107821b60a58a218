package com.quavatra.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView whose header and footer cells are described by HeaderFooterItem
 * (used by {@link HeaderFooterGridAdapter}).
 */
public class HeaderFooterGridView extends GridView {

    /** One header or footer cell: its view, its data (getItem) and whether it can be selected. */
    public static class HeaderFooterItem {
        public View view;
        public Object data;
        public boolean isSelectable;
    }

    public HeaderFooterGridView(Context context) {
        super(context);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
