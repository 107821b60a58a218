/*
 * Shows the delivery address row at the top of checkout: a prompt when there is no address,
 * otherwise the name, phone and full address. A tap opens the address editor when the manager's
 * list is null or empty, or the address list screen with the current address as the selection when
 * it has entries. Both screens report back to the hosting activity through startActivityForResult.
 */
package com.beldenia.commerce.module.settle.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.util.DrawableUtil;
import com.beldenia.commerce.R;
import com.beldenia.commerce.module.settle.delivery.AddDeliveryAddressActivity;
import com.beldenia.commerce.module.settle.delivery.DeliveryAddressListActivity;
import com.beldenia.commerce.module.settle.delivery.DeliveryAddressManager;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

import java.util.ArrayList;

public class DeliveryAddressHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Passed to the list screen so that it can mark this address as selected.
     */
    private DeliveryAddressModel deliveryAddress;

    public DeliveryAddressHolder(View itemView) {
        super(itemView);
    }

    public void bind(DeliveryAddressModel model, boolean clickable) {
        this.deliveryAddress = model;
        LinearLayout promptLayout = (LinearLayout) itemView.findViewById(R.id.layout);
        // With no address, only the clickable prompt is shown and the details block is hidden.
        // With an address, the reverse.
        if (model == null) {
            promptLayout.setBackground(DrawableUtil.createSelector(Color.WHITE, itemView.getResources().getColor(R.color.light_gray_color)));
            promptLayout.setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.layout1).setVisibility(View.GONE);
        } else {
            promptLayout.setVisibility(View.GONE);
            itemView.findViewById(R.id.layout1).setVisibility(View.VISIBLE);
            TextView nameView = (TextView) itemView.findViewById(R.id.name);
            TextView phoneView = (TextView) itemView.findViewById(R.id.phone);
            TextView addressView = (TextView) itemView.findViewById(R.id.address);
            nameView.setText(model.name);
            phoneView.setText(model.phone);
            // Joined without separators in the same order as the editor's area text, followed by
            // the street.
            addressView.setText(model.province + model.city + model.country + model.street);
        }

        // A false value adds no listener but does not clear one set by an earlier bind.
        if (clickable) {
            itemView.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            ArrayList<DeliveryAddressModel> modelList = DeliveryAddressManager.addressList;
            // The choice is made at tap time from the manager's static list, not from the bound
            // model.
            if (modelList == null || modelList.size() == 0) {
                // The casts require the row's context to be an Activity.
                AddDeliveryAddressActivity.start((Activity) v.getContext(), null);
            } else {
                DeliveryAddressListActivity.start((Activity) v.getContext(), deliveryAddress);
            }
        }
    }
}
