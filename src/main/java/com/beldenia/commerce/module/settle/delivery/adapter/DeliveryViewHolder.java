/*
 * Shows one saved address on the address list screen and sends taps on it back to the hosting
 * DeliveryAddressListActivity. bind fills the texts, wires the listeners and keeps the address and
 * the activity, so onClick can pass the address to the delete, edit, set-default or choose action.
 * The check mark and the select icon reflect state read from the activity and from
 * AddressSelection when the row is bound.
 */
package com.beldenia.commerce.module.settle.delivery.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.settle.delivery.DeliveryAddressListActivity;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

import address.AddressSelection;

public class DeliveryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private DeliveryAddressModel address;
    private ImageView selectImage;
    private TextView defaultText;
    private TextView deleteText;
    private TextView editText;
    /**
     * Taken from the item view's context in bind, so the row must sit in a
     * DeliveryAddressListActivity or the cast fails.
     */
    private DeliveryAddressListActivity activity;

    public DeliveryViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(DeliveryAddressModel address) {
        this.address = address;
        TextView nameText = itemView.findViewById(R.id.name);
        TextView phoneText = itemView.findViewById(R.id.phone);
        TextView addressText = itemView.findViewById(R.id.address);

        nameText.setText(address.name);
        phoneText.setText(address.phone);
        // The address parts are joined with no separator between them.
        addressText.setText(address.province + address.city + address.country + address.street);

        selectImage = itemView.findViewById(R.id.select_img);
        defaultText = itemView.findViewById(R.id.default_text);
        selectImage.setOnClickListener(this);
        defaultText.setOnClickListener(this);

        deleteText = itemView.findViewById(R.id.delete);
        editText = itemView.findViewById(R.id.edit);
        deleteText.setOnClickListener(this);
        editText.setOnClickListener(this);

        View gou = itemView.findViewById(R.id.gou);
        activity = (DeliveryAddressListActivity) itemView.getContext();
        // The gou view is shown only for the address that the activity reports as current.
        if (activity.isCurrentAddress(address))
            gou.setVisibility(View.VISIBLE);
        else
            gou.setVisibility(View.GONE);

        // The select icon marks the default address, which is tracked apart from the current one.
        if (AddressSelection.isDefault(address))
            selectImage.setImageResource(R.drawable.commerce_icon_selected);
        else
            selectImage.setImageResource(R.drawable.commerce_icon_unselect);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in bind; a click from any other
        // view does nothing.
        if (v == deleteText)
            activity.deleteAddress(address);
        else if (v == editText)
            activity.editAddress(address);
        else if (v == selectImage || v == defaultText)
            activity.setDefaultAddress(address);
        else if (v == itemView)
            activity.chooseAddress(address);
    }
}
