/*
 * Binds the footer row by setting the height of its spacer view to the height carried by the
 * FooterItem.
 */
package com.beldenia.commerce.module.main.adapter.holder;

import android.view.View;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.main.adapter.AdapterItem;
import com.beldenia.commerce.module.main.adapter.BaseViewHolder;

import mainitem.FooterItem;

public class FooterViewHolder extends BaseViewHolder {

    public FooterViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bind(AdapterItem item, int position) {
        View spaceView = itemView.findViewById(R.id.space);

        FooterItem footerItem = (FooterItem) item;
        // Layout params hold the height in pixels, and the change applies on the next layout pass.
        spaceView.getLayoutParams().height = footerItem.getHeight();
    }
}
