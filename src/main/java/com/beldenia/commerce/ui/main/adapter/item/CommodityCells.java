package com.beldenia.commerce.ui.main.adapter.item;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.helper.ImageOptions;
import com.beldenia.commerce.helper.PriceFormatter;
import com.beldenia.commerce.module.detail.CommerceDetailActivity;
import com.beldenia.commerce.module.model.CommerceModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Commodity cells of the home rows (image, name, prices); a tap opens the commodity detail.
 */
class CommodityCells {

    private static final View.OnClickListener OPEN_DETAIL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommerceDetailActivity.start(v.getContext(), (CommerceModel) v.getTag());
        }
    };

    /**
     * Fills a commerce_home_commodity_cell; a null model leaves the cell invisible.
     */
    static void bind(View cell, CommerceModel model) {
        if (model == null) {
            cell.setVisibility(View.INVISIBLE);
            cell.setOnClickListener(null);
            return;
        }
        cell.setVisibility(View.VISIBLE);
        ImageView img = (ImageView) cell.findViewById(R.id.commerce_home_cell_img);
        ImageLoader.getInstance().displayImage(model.showImgUrl, img, ImageOptions.buildImageOptions());
        ((TextView) cell.findViewById(R.id.commerce_home_cell_name)).setText(model.name);
        ((TextView) cell.findViewById(R.id.commerce_home_cell_price)).setText("¥" + PriceFormatter.formatTwoDecimals(model.currentPrice));
        TextView origPrice = (TextView) cell.findViewById(R.id.commerce_home_cell_orig_price);
        if (model.originalPrice > model.currentPrice) {
            origPrice.setVisibility(View.VISIBLE);
            origPrice.setText("¥" + PriceFormatter.formatTwoDecimals(model.originalPrice));
            origPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            origPrice.setVisibility(View.GONE);
        }
        cell.setTag(model);
        cell.setOnClickListener(OPEN_DETAIL);
    }

    /**
     * Horizontal list of commodity cells.
     */
    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<CommerceModel> models;

        Adapter(List<CommerceModel> models) {
            this.models = models;
        }

        @Override
        public int getItemCount() {
            return models == null ? 0 : models.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.commerce_home_commodity_cell, parent, false);
            view.getLayoutParams().width = parent.getResources().getDimensionPixelSize(R.dimen.commerce_home_hcell_width);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind(holder.itemView, models.get(position));
        }
    }
}
