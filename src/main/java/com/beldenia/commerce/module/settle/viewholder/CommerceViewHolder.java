/*
 * Renders one ordered item in the settlement list and opens its detail screen when tapped. bind
 * shows the name, spec description, price, first image and quantity. It also sets the divider to
 * the visibility value the adapter passes in.
 */
package com.beldenia.commerce.module.settle.viewholder;

import com.beldenia.commerce.helper.PriceFormatter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.module.detail.CommerceDetailActivity;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;

import com.quavatra.base.util.DrawableUtil;

public class CommerceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private CommerceOrderedModel commerceModel;

    public CommerceViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * dividerVisible is a View visibility value: SettleMainAdapter passes View.GONE for the last
     * item row and View.VISIBLE otherwise.
     */
    public void bind(CommerceOrderedModel commerceModel, int dividerVisible) {
        this.commerceModel = commerceModel;
        TextView nameText = itemView.findViewById(R.id.name);
        TextView desText = itemView.findViewById(R.id.des);
        TextView priceText = itemView.findViewById(R.id.price);
        ImageView preImage = itemView.findViewById(R.id.pre_img);
        TextView numText = itemView.findViewById(R.id.num);

        nameText.setText(commerceModel.getName());
        desText.setText(commerceModel.getOrderedSpecDes());
        // The price is shown with two decimals after a ¥ sign.
        priceText.setText("¥" + PriceFormatter.formatTwoDecimals(this.commerceModel.getPrice()));
        // Uses the first image of the type's list, so that list must hold at least one entry.
        ImageLoader.getInstance().displayImage(
                commerceModel.commerceType.imgList.get(0),
                preImage);
        // Quantity reads as X followed by the count, for example X3.
        numText.setText("X" + this.commerceModel.count);
        itemView.setOnClickListener(this);

        itemView.setBackground(DrawableUtil.createSelector(
                Color.WHITE,
                itemView.getResources().getColor(R.color.light_gray_color)));

        View divider = itemView.findViewById(R.id.divider);
        divider.setVisibility(dividerVisible);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            // Opens the detail screen with the underlying commerce model, not the ordered wrapper.
            CommerceDetailActivity.start(v.getContext(), commerceModel.getCommerceModel());
        }
    }
}
