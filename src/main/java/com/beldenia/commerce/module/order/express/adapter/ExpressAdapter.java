/*
 * Lists parcel-tracking entries newest first. The constructor compares the timestamps of the first
 * and last entries. When the list runs oldest to newest, it builds a reversed copy. Each row is
 * bound by ExpressViewHolder, which colours position 0 as the latest entry and hides the timeline
 * connector on the final row.
 */
package com.beldenia.commerce.module.order.express.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.network.express.ExpressModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpressAdapter extends RecyclerView.Adapter {
    private List<ExpressModel.ExpressItem> items;

    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

    public ExpressAdapter(List<ExpressModel.ExpressItem> items) {
        this.items = items;
        // Only the two ends are compared. Lists of zero or one entry are kept as given, and a
        // parse failure on either timestamp also leaves the order unchanged.
        if (items.size() > 1) {
            ExpressModel.ExpressItem first = items.get(0);
            ExpressModel.ExpressItem last = items.get(items.size() - 1);
            Date firstDate;
            try {
                firstDate = dateTimeFormat.parse(first.dateTime);
                Date lastDate = dateTimeFormat.parse(last.dateTime);
                // Example: a first entry at 09:00 and a last at 18:00 on the same day means the
                // list runs forward, so it is reversed and 18:00 becomes position 0. Equal times
                // keep the given order.
                if (lastDate.getTime() > firstDate.getTime()) {
                    this.items = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        // Inserting each element at index 0 reverses it into a new ArrayList,
                        // leaving the caller's list untouched.
                        this.items.add(0, items.get(i));
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ExpressViewHolder expressHolder = (ExpressViewHolder) holder;
        // The flag is true for every row except the last, so the timeline connector is drawn
        // between entries and dropped after the final one.
        expressHolder.bindItem(items.get(position), position, position != items.size() - 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.express_view_holder, parent, false);
        return new ExpressViewHolder(view);
    }
}
