/*
 * Draws one cart row and handles its clicks. bind stores the item and mode and looks up the row's
 * views on each call, since a holder is reused for other positions; bindCount shows the quantity
 * and line total, and bindStatus shows either the selection icon or a status label. Clicks change
 * the item in place, save the whole cart through CartManager.save, redraw the row and then ask the
 * hosting CartMainActivity to recompute its bottom panel.
 */
package com.beldenia.commerce.module.cart.item;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.util.DrawableUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.constant.OrderStatus;
import com.beldenia.commerce.helper.PriceFormatter;
import com.beldenia.commerce.module.cart.CartMainActivity;
import com.beldenia.commerce.module.cart.CartManager;
import com.beldenia.commerce.module.detail.CommerceDetailActivity;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;

public class CartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private CommerceOrderedModel item;

    private TextView statusText;

    private ImageView selectImage;

    private RelativeLayout selectLayout;

    private TextView plusText;

    private TextView minusText;

    private TextView numText;

    private TextView priceText;

    private boolean editMode = false;

    public CartViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The minus button is enabled only when the count is above 1, so it cannot take a row below 1.
     * Example: a count of 3 at price 2.5 shows "3" and a line total of "¥" plus the two-decimal
     * form of 7.5.
     */
    private void bindCount() {
        if (item.count > 1) {
            minusText.setBackground(DrawableUtil.createSelector(itemView.getContext(),
                    R.drawable.price_calc_left_bg_dark, R.drawable.price_calc_left_bg_gray));
            minusText.setEnabled(true);
            minusText.setTextColor(itemView.getResources().getColor(R.color.main_text_color_black));
        } else {
            minusText.setBackground(DrawableUtil.createSelector(itemView.getContext(),
                    R.drawable.price_calc_left_bg_gray, R.drawable.price_calc_left_bg_gray));
            minusText.setEnabled(false);
            minusText.setTextColor(itemView.getResources().getColor(R.color.main_text_color_gray));
        }
        numText.setText("" + item.count);
        priceText.setText("¥" + PriceFormatter.formatTwoDecimals(item.count * item.getPrice()));
    }

    /**
     * The cast requires the row's context to be the CartMainActivity; any other context throws
     * ClassCastException.
     */
    private void refreshCart() {
        ((CartMainActivity) itemView.getContext()).refreshPanel();
    }

    /**
     * Outside edit mode a nonzero status shows the name at that index of OrderStatus.statusNames
     * and forces the item unselected, which keeps it out of the panel total; INVISIBLE keeps the
     * icon's space so the row layout does not shift.
     */
    private void bindStatus() {
        int status = item.getStatus();
        if ((status != 0) && (!editMode)) {
            statusText.setText(OrderStatus.statusNames[status]);
            item.setSelect(false);
            selectImage.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.VISIBLE);
        } else {
            selectImage.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.INVISIBLE);
        }

        if (item.isSelect()) {
            selectImage.setImageResource(R.drawable.commerce_icon_selected);
        } else {
            selectImage.setImageResource(R.drawable.commerce_icon_unselect);
        }
    }

    public void bind(CommerceOrderedModel item, boolean editMode) {
        this.item = item;
        this.editMode = editMode;
        ((TextView) itemView.findViewById(R.id.name)).setText(item.getName());
        ((TextView) itemView.findViewById(R.id.des)).setText(item.getOrderedSpecDes());
        priceText = ((TextView) itemView.findViewById(R.id.price));
        // Shows the unit price first; bindCount below overwrites this text with count times price.
        priceText.setText("¥" + item.getPrice());
        ImageView preImg = (ImageView) itemView.findViewById(R.id.pre_img);
        // The type's imgList must hold at least one entry, or get(0) throws.
        ImageLoader.getInstance().displayImage(item.commerceType.imgList.get(0), preImg);

        selectImage = (ImageView) itemView.findViewById(R.id.select_img);
        selectLayout = (RelativeLayout) itemView.findViewById(R.id.selectLayout);
        selectImage.setOnClickListener(this);
        selectLayout.setOnClickListener(this);

        statusText = (TextView) itemView.findViewById(R.id.status);
        minusText = (TextView) itemView.findViewById(R.id.minus);
        plusText = (TextView) itemView.findViewById(R.id.plus);
        numText = (TextView) itemView.findViewById(R.id.num);
        minusText.setOnClickListener(this);
        plusText.setOnClickListener(this);
        plusText.setBackground(DrawableUtil.createSelector(itemView.getContext(),
                R.drawable.price_calc_right_bg_dark, R.drawable.price_calc_right_bg_gray));

        bindCount();
        bindStatus();

        itemView.setOnClickListener(this);

        itemView.setBackground(DrawableUtil.createSelector(Color.WHITE, itemView.getResources().getColor(
                R.color.light_gray_color)));
    }

    @Override
    public void onClick(View v) {
        if (v == minusText) {
            item.count--;
            CartManager.save();
            bindCount();
        } else if (v == plusText) {
            item.count++;
            CartManager.save();
            bindCount();
        } else if (v == selectImage || v == selectLayout) {
            // For a nonzero-status row outside edit mode, bindStatus sets the selection straight
            // back to false, so the toggle has no lasting effect there.
            item.setSelect(!item.isSelect());
            bindStatus();
            CartManager.save();
        } else if (v == itemView) {
            // Opens the product detail; the panel refresh below still runs.
            CommerceDetailActivity.start(v.getContext(), item.getCommerceModel());
        }
        // Runs after every branch so the bottom bar's count, total and button state follow the
        // change just made.
        refreshCart();
    }
}
