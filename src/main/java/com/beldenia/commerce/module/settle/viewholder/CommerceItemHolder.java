/*
 * Binds one ordered item row on the checkout list. It shows the name, the spec description, the
 * two-decimal price with a currency sign, the first image of the item's type, and the count.
 * Tapping the row opens the detail screen for the underlying item.
 */
package com.beldenia.commerce.module.settle.viewholder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.util.DrawableUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.helper.PriceFormatter;
import com.beldenia.commerce.module.detail.CommerceDetailActivity;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;

public class CommerceItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Kept so that the click handler knows which item to open.
     */
    private CommerceOrderedModel commerceModel;

    public CommerceItemHolder(View itemView) {
        super(itemView);
    }

    /**
     * Looks the views up on every bind. dividerVisibility comes from SettleAdapter, which passes
     * GONE only for the last item row.
     */
    public void bind(CommerceOrderedModel model, int dividerVisibility) {
        commerceModel = model;
        TextView name = (TextView) itemView.findViewById(R.id.name);
        name.setText(model.getName());
        TextView des = (TextView) itemView.findViewById(R.id.des);
        des.setText(model.getOrderedSpecDes());
        TextView price = (TextView) itemView.findViewById(R.id.price);
        price.setText("¥" + PriceFormatter.formatTwoDecimals(commerceModel.getPrice()));
        ImageView imageView = (ImageView) itemView.findViewById(R.id.pre_img);
        // Requires a non-empty image list, because the first entry is always read.
        ImageLoader.getInstance().displayImage(model.commerceType.imgList.get(0), imageView);
        TextView num = (TextView) itemView.findViewById(R.id.num);
        num.setText("X" + commerceModel.count);

        itemView.setOnClickListener(this);
        // The row gets a white background with a light gray selector state, because the whole row
        // is clickable.
        itemView.setBackground(DrawableUtil.createSelector(Color.WHITE, itemView.getResources().getColor(R.color.light_gray_color)));
        itemView.findViewById(R.id.divider).setVisibility(dividerVisibility);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            CommerceDetailActivity.start(v.getContext(), commerceModel.getCommerceModel());
        }
    }
}
