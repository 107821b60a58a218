/*
 * Binds an advertisement row by handing the item's advertise list to the AdvertiseView found in
 * the row layout.
 */
package com.beldenia.commerce.module.main.adapter.holder;

import android.view.View;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.main.adapter.AdapterItem;
import com.beldenia.commerce.module.main.adapter.BaseViewHolder;
import com.beldenia.commerce.module.main.adapter.view.AdvertiseView;

import mainitem.AdvertiseItem;

public class AdvertiseViewHolder extends BaseViewHolder {

    private View rootView;
    private AdvertiseView advertiseView;

    public AdvertiseViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        // Looked up once here so that each bind only updates the existing view.
        advertiseView = itemView.findViewById(R.id.advertise);
    }

    @Override
    protected void bind(AdapterItem item, int position) {
        AdvertiseItem advertiseItem = (AdvertiseItem) item;
        advertiseView.setAdvertiseList(advertiseItem.getAdvertiseList());
    }

}
