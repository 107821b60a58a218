/*
 * Supplies the rows of the address list screen, one DeliveryViewHolder for each
 * DeliveryAddressModel in the list passed to setAddresses.
 */
package com.beldenia.commerce.module.settle.delivery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

import java.util.ArrayList;

public class DeliveryAdapter extends RecyclerView.Adapter {
    private ArrayList<DeliveryAddressModel> addresses;

    public void setAddresses(ArrayList<DeliveryAddressModel> data) {
        // Only swaps the reference; rows change once the adapter is notified.
        addresses = data;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as zero rows, so binding is never reached before
        // setAddresses.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((DeliveryViewHolder) holder).bind(addresses.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.delivery_view_holder, parent, false);
        return new DeliveryViewHolder(view);
    }
}
