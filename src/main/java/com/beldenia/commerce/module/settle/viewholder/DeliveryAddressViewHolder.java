/*
 * Shows the delivery address at the top of the settlement list, or a placeholder when none is
 * chosen. A tap opens a screen to add or pick an address. Which screen opens depends on the static
 * address list in DeliveryAddressManager at click time, not on the address bound to the row.
 */
package com.beldenia.commerce.module.settle.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.settle.delivery.AddDeliveryAddressActivity;
import com.beldenia.commerce.module.settle.delivery.DeliveryAddressListActivity;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

import java.util.ArrayList;

import com.quavatra.base.util.DrawableUtil;

import com.beldenia.commerce.module.settle.delivery.DeliveryAddressManager;

public class DeliveryAddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private DeliveryAddressModel address;

    public DeliveryAddressViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(DeliveryAddressModel address, boolean clickable) {
        this.address = address;
        LinearLayout layout = itemView.findViewById(R.id.layout);
        // With no address the placeholder layout shows and layout1, which holds the address texts,
        // is hidden; otherwise the reverse.
        if (address == null) {
            layout.setBackground(DrawableUtil.createSelector(Color.WHITE,
                    itemView.getResources().getColor(R.color.light_gray_color)));
            layout.setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.layout1).setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.GONE);
            itemView.findViewById(R.id.layout1).setVisibility(View.VISIBLE);
            TextView name = itemView.findViewById(R.id.name);
            TextView phone = itemView.findViewById(R.id.phone);
            TextView addressText = itemView.findViewById(R.id.address);
            name.setText(address.name);
            phone.setText(address.phone);
            // The address parts are joined with no separator between them.
            addressText.setText(address.province + address.city + address.country + address.street);
        }

        // When clickable is false, no listener is set here.
        if (clickable)
            itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            ArrayList<DeliveryAddressModel> addresses = DeliveryAddressManager.addressList;
            // An empty or unset list leads straight to the add screen with no address; otherwise
            // the list screen opens with the bound address, which may be null. Both calls require
            // the context to be an Activity.
            if (addresses == null || addresses.size() == 0)
                AddDeliveryAddressActivity.start((Activity) v.getContext(), null);
            else
                DeliveryAddressListActivity.start((Activity) v.getContext(), address);
        }
    }
}
