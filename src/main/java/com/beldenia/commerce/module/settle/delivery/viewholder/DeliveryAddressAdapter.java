/*
 * Shows a list of address models in a RecyclerView, inflating delivery_view_holder into a
 * DeliveryAddressViewHolder for each row; every row uses the same view type. setAddresses keeps
 * the given list reference and does not notify the RecyclerView, so callers trigger the refresh
 * themselves.
 */
package com.beldenia.commerce.module.settle.delivery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

import java.util.ArrayList;

public class DeliveryAddressAdapter extends RecyclerView.Adapter{

    private ArrayList<DeliveryAddressModel> addresses;

    public void setAddresses(ArrayList<DeliveryAddressModel> addresses) {
        this.addresses = addresses;
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return addresses==null?0:addresses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeliveryAddressViewHolder addressViewHolder = (DeliveryAddressViewHolder) holder;
        addressViewHolder.bind(addresses.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_view_holder, parent,false);
        return new DeliveryAddressViewHolder(view);
    }
}
