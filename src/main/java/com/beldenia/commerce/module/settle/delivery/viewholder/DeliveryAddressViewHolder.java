/*
 * Binds one address to a list row and routes the row's clicks to the hosting
 * DeliveryAddressListActivity: delete asks for confirmation, edit opens the editor, the select
 * icon or default label makes the address the default, and a tap elsewhere on the row selects it.
 * bind looks up views and attaches listeners on every call, since a recycled holder receives a
 * different address. The checkmark view reflects the activity's current selection, while the
 * select icon reflects the manager's default address.
 */
package com.beldenia.commerce.module.settle.delivery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.settle.delivery.DeliveryAddressListActivity;
import com.beldenia.commerce.module.settle.delivery.DeliveryAddressManager;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

public class DeliveryAddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView selectImage;
    private DeliveryAddressModel address;
    private TextView deleteButton;
    private TextView defaultText;
    private TextView editButton;
    private DeliveryAddressListActivity activity;

    public DeliveryAddressViewHolder(View view) {
        super(view);
    }

    public void bind(DeliveryAddressModel address) {
        this.address = address;
        TextView name = (TextView) itemView.findViewById(R.id.name);
        TextView phone = (TextView) itemView.findViewById(R.id.phone);
        TextView addressText = (TextView) itemView.findViewById(R.id.address);
        name.setText(address.name);
        phone.setText(address.phone);
        // The parts are joined with no separator, and a null part appears as the text "null".
        addressText.setText(address.province + address.city + address.country + address.street);
        selectImage = (ImageView) itemView.findViewById(R.id.select_img);
        defaultText = (TextView)itemView.findViewById(R.id.default_text);
        selectImage.setOnClickListener(this);
        defaultText.setOnClickListener(this);
        deleteButton = (TextView) itemView.findViewById(R.id.delete);
        editButton = (TextView)itemView.findViewById(R.id.edit);
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        View gou = itemView.findViewById(R.id.gou);
        // The cast requires the row's context to be a DeliveryAddressListActivity; any other host
        // throws ClassCastException here.
        activity = (DeliveryAddressListActivity)itemView.getContext();
        if (activity.isSelected(this.address)) {
            gou.setVisibility(View.VISIBLE);
        } else {
            gou.setVisibility(View.GONE);
        }
        if(DeliveryAddressManager.isDefault(this.address)) {
            selectImage.setImageResource(R.drawable.commerce_icon_selected);
        } else {
            selectImage.setImageResource(R.drawable.commerce_icon_unselect);
        }
        itemView.setOnClickListener(this);
    }

    /**
     * Compares by identity against the views stored in bind, so clicks act on the address most
     * recently bound to this holder.
     */
    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            activity.showDeleteConfirm(address);
        } else if (v == editButton) {
            activity.openEditor(address);
        } else if (v == selectImage || v == defaultText) {
            activity.setDefaultAddress(address);
        } else if (v == itemView) {
            activity.selectAddress(address);
        }
    }
}
