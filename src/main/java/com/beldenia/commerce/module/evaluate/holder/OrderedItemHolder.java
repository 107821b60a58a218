/*
 * Binds one purchased order line (name, spec, price, first image, quantity) and turns its evaluate
 * button into a link that opens EvaluateMainActivity for that item.
 */
package com.beldenia.commerce.module.evaluate.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.helper.PriceFormatter;
import com.beldenia.commerce.module.evaluate.EvaluateMainActivity;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;

public class OrderedItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public OrderedItemHolder(View itemView) {
        super(itemView);
    }

    public void bindOrderedModel(CommerceOrderedModel model){
        ((TextView)itemView.findViewById(R.id.name)).setText(model.getName());
        ((TextView)itemView.findViewById(R.id.des)).setText(model.getOrderedSpecDes());
        ((TextView)itemView.findViewById(R.id.price)).setText("¥" + PriceFormatter.formatTwoDecimals(model.getPrice()));
        ImageView preImg = (ImageView) itemView.findViewById(R.id.pre_img);
        // The commerce type must have at least one image, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        ImageLoader.getInstance().displayImage(model.commerceType.imgList.get(0),preImg);
        ((TextView)itemView.findViewById(R.id.num)).setText("X" + model.count);
        TextView evaluate = (TextView) itemView.findViewById(R.id.evaluate);
        // The model rides on the button's tag so that the holder, acting as the listener, can
        // recover which item was tapped. The context must be an Activity for the cast in onClick.
        evaluate.setTag(model);
        evaluate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CommerceOrderedModel model = (CommerceOrderedModel) v.getTag();
        EvaluateMainActivity.start((Activity) v.getContext(),model);
    }
}
