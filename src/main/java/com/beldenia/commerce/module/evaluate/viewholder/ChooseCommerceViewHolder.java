/*
 * Binds one ordered item into a row showing its name, spec text, price with a yuan sign, first
 * image and quantity. It turns the evaluate button into a launcher for the evaluation screen by
 * storing the model in the button's tag, which onClick reads back.
 */
package com.beldenia.commerce.module.evaluate.viewholder;

import aa.PriceFormatter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.module.evaluate.EvaluateMainActivity;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;

public class ChooseCommerceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ChooseCommerceViewHolder(View itemView) {
        super(itemView);
    }

    public void bindCommerce(CommerceOrderedModel model) {
        TextView name = itemView.findViewById(R.id.name);
        name.setText(model.getName());

        TextView des = itemView.findViewById(R.id.des);
        des.setText(model.getOrderedSpecDes());

        TextView price = itemView.findViewById(R.id.price);
        price.setText("¥" + PriceFormatter.format(model.getPrice()));

        ImageView img = itemView.findViewById(R.id.pre_img);
        // Only the first image is shown, so imgList must hold at least one entry or get(0) throws.
        ImageLoader.getInstance().displayImage(model.commerceType.imgList.get(0), img);

        TextView count = itemView.findViewById(R.id.num);
        count.setText("X" + model.count);

        TextView evaluate = itemView.findViewById(R.id.evaluate);
        evaluate.setTag(model);
        evaluate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        CommerceOrderedModel m = (CommerceOrderedModel) view.getTag();
        // The view's context must be an Activity for this cast to succeed.
        EvaluateMainActivity.start((Activity) view.getContext(), m);
    }
}
