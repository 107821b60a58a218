/*
 * Binds one cart order row: name, spec, image, line price, a quantity stepper and a select toggle.
 * bind looks up the views and registers this holder as the click listener. refreshCounter and
 * refreshSelection then redraw from the shared ordered model. Each click changes that model,
 * persists it with OrderManager.save, and asks the hosting CartMainActivity to recompute the cart
 * total, so the holder's context must be that activity.
 */
package com.beldenia.commerce.module.cart.adapter;

import aa.PriceFormatter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.module.cart.CartMainActivity;
import com.beldenia.commerce.module.detail.CommerceDetailActivity;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;

import m9.PaymentMethodNames;

import o9.OrderManager;

import u5.DrawableFactory;

public class CartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private CommerceOrderedModel ordered;
    private ImageView selectImg;
    private TextView priceView;
    private RelativeLayout selectLayout;
    private TextView minusView;
    private TextView plusView;
    private TextView numView;
    private TextView statusView;
    /**
     * Copied from bind; when true, a nonzero status does not hide the select icon or clear the
     * selection.
     */
    private boolean statusShown = false;

    public CartViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Minus is enabled only while count is above 1. At count 2 a press gives 1, and the button
     * then disables itself. The price is the line total: count 3 at 12.5 shows 37.5 as formatted
     * by PriceFormatter.
     */
    private void refreshCounter() {
        if (ordered.count > 1) {
            minusView.setBackground(DrawableFactory.createSelector(itemView.getContext(), R.drawable.price_calc_left_bg_dark, R.drawable.price_calc_left_bg_gray));
            minusView.setEnabled(true);
            minusView.setTextColor(itemView.getResources().getColor(R.color.main_text_color_black));
        } else {
            minusView.setBackground(DrawableFactory.createSelector(itemView.getContext(), R.drawable.price_calc_left_bg_gray, R.drawable.price_calc_left_bg_gray));
            minusView.setEnabled(false);
            minusView.setTextColor(itemView.getResources().getColor(R.color.main_text_color_gray));
        }
        // Appending "" makes the int a String, so setText does not take it as a resource id.
        numView.setText(ordered.count + "");
        float price = ordered.count * ordered.getPrice();
        priceView.setText("¥" + PriceFormatter.format(price));
    }

    private void refreshCartTotal() {
        // Throws ClassCastException if the item view's context is not a CartMainActivity.
        CartMainActivity activity = (CartMainActivity) itemView.getContext();
        activity.refreshTotal();
    }

    private void refreshSelection() {
        int status = ordered.getStatus();
        // The status value indexes PaymentMethodNames.names, so it must be within that array's
        // bounds. Such an order is also unselected in the model, not only in the view.
        if (status != 0 && !statusShown) {
            statusView.setText(PaymentMethodNames.names[status]);
            ordered.setSelect(false);
            selectImg.setVisibility(View.INVISIBLE);
            statusView.setVisibility(View.VISIBLE);
        } else {
            selectImg.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.INVISIBLE);
        }
        // The icon is chosen after any clearing above, so a blocked order always shows unselected.
        if (ordered.isSelect()) {
            selectImg.setImageResource(R.drawable.commerce_icon_selected);
        } else {
            selectImg.setImageResource(R.drawable.commerce_icon_unselect);
        }
    }

    /**
     * 绑定数据
     */
    public void bind(CommerceOrderedModel ordered, boolean statusShown) {
        this.ordered = ordered;
        this.statusShown = statusShown;
        TextView textView = itemView.findViewById(R.id.name);
        textView.setText(ordered.getName());
        textView = itemView.findViewById(R.id.des);
        textView.setText(ordered.getOrderedSpecDes());

        priceView = itemView.findViewById(R.id.price);
        // This raw unit price is overwritten right after by refreshCounter, which shows the
        // formatted line total.
        priceView.setText("¥" + ordered.getPrice());
        ImageView img = itemView.findViewById(R.id.pre_img);
        // Only the first image is shown; an empty imgList throws IndexOutOfBoundsException.
        ImageLoader.getInstance().displayImage(ordered.commerceType.imgList.get(0), img);

        selectImg = itemView.findViewById(R.id.select_img);
        selectLayout = itemView.findViewById(R.id.selectLayout);
        selectImg.setOnClickListener(this);
        selectLayout.setOnClickListener(this);

        statusView = itemView.findViewById(R.id.status);

        minusView = itemView.findViewById(R.id.minus);
        plusView = itemView.findViewById(R.id.plus);
        numView = itemView.findViewById(R.id.num);

        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        // Only minus has a disabled look; plus never limits the count.
        plusView.setBackground(DrawableFactory.createSelector(itemView.getContext(), R.drawable.price_calc_right_bg_dark, R.drawable.price_calc_right_bg_gray));
        refreshCounter();
        refreshSelection();

        itemView.setOnClickListener(this);
        itemView.setBackground(DrawableFactory.createColorSelector(Color.WHITE, itemView.getResources().getColor(R.color.light_gray_color)));
    }

    @Override
    public void onClick(View v) {
        if (v == minusView) {
            // There is no lower-bound check here; going below 1 is prevented only by
            // refreshCounter disabling minus.
            ordered.count--;
            OrderManager.save();
            refreshCounter();
        } else if (v == plusView) {
            ordered.count++;
            OrderManager.save();
            refreshCounter();
        } else if (v == selectImg || v == selectLayout) {
            // refreshSelection runs before save, so a toggle on a blocked order is reverted to
            // unselected before it is persisted.
            ordered.setSelect(!ordered.isSelect());
            refreshSelection();
            OrderManager.save();
        } else if (v == itemView) {
            CommerceDetailActivity.start(v.getContext(), this.ordered.getCommerceModel());
        }
        // This runs after every click, including the row click that opens the detail screen.
        refreshCartTotal();
    }
}
