package com.beldenia.commerce.ui.main.adapter.item;

import android.view.View;

/**
 * One row of the shop home list: the layout it is drawn with and how it fills that layout.
 */
public abstract class HomeItem {

    public abstract int getLayout();

    public abstract void bind(View itemView);
}
