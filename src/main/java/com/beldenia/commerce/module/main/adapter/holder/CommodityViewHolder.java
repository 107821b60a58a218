/*
 * Binds a main-page row that shows up to two commodities side by side under an optional subtitle.
 * bind passes each half of the CommodityItem to bindCommodity with its own sub-layout.
 * bindCommodity fills in the image, name, current price and struck-through original price, then
 * stores the model as the tag. The holder itself is the click listener, so a tap opens the detail
 * screen for whichever model is tagged on the tapped half.
 */
package com.beldenia.commerce.module.main.adapter.holder;

import commerceutil.ImageOptions;
import commerceutil.PriceFormatter;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.module.detail.CommerceDetailActivity;
import com.beldenia.commerce.module.main.adapter.AdapterItem;
import com.beldenia.commerce.module.main.adapter.BaseViewHolder;
import com.beldenia.commerce.module.model.CommerceModel;

import mainitem.CommodityItem;

import uiutil.DrawableFactory;
import uiutil.ScreenSize;

public class CommodityViewHolder extends BaseViewHolder implements View.OnClickListener {

    public CommodityViewHolder(View itemView) {
        super(itemView);
    }

    private void bindCommodity(View root, CommerceModel model){
        if (model == null) {
            // INVISIBLE rather than GONE keeps the empty half's space, so a lone first commodity
            // stays at half width instead of stretching.
            root.setVisibility(View.INVISIBLE);
            return;
        }

        root.setVisibility(View.VISIBLE);

        ImageView img = root.findViewById(R.id.img);
        // The image height becomes half the screen width, e.g. 540 px on a 1080 px wide screen.
        img.getLayoutParams().height = ScreenSize.width/2;
        // A light grey placeholder clears any image left from a recycled row while the new one
        // loads.
        img.setImageDrawable(new ColorDrawable(0XFFF0F0F0));
        if( !TextUtils.isEmpty(model.showImgUrl)){
            ImageLoader.getInstance().displayImage(model.showImgUrl,img, ImageOptions.defaultOptions());
        }else{
            // Without a URL nothing is loaded, so the cell stays plain white.
            img.setImageDrawable(new ColorDrawable(0XFFFFFFFF));
        }

        TextView nameTxt = root.findViewById(R.id.name);
        nameTxt.setText(model.name);

        TextView currentPriceTxt = root.findViewById(R.id.currentPrice);
        currentPriceTxt.setText(PriceFormatter.format(model.currentPrice));
        TextView originPriceTxt = root.findViewById(R.id.origPrice);
        originPriceTxt.setText(PriceFormatter.format(model.originalPrice));
        // setFlags replaces the paint's flags, so only strike-through and anti-aliasing remain
        // set.
        originPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // The original price only shows when it is higher, e.g. 120 against a current 99; with
        // both at 99 it is hidden.
        if (model.originalPrice <= model.currentPrice) {
            originPriceTxt.setVisibility(View.GONE);
        }else {
            originPriceTxt.setVisibility(View.VISIBLE);
        }

        Drawable drawable = DrawableFactory.colorSelector(0, 0XFFF0F0F0);
        root.setBackground(drawable);

        // The listener and tag are set together because onClick reads the model from the tag of
        // the view that was clicked.
        root.setOnClickListener(this);
        root.setTag(model);
    }

    @Override
    protected void bind(AdapterItem item, int position) {
        CommodityItem commodityItem = (CommodityItem) item;

        bindCommodity(itemView.findViewById(R.id.layout1),commodityItem.getFirst());
        bindCommodity(itemView.findViewById(R.id.layout2),commodityItem.getSecond());

        TextView subtitleTxt = (TextView) itemView.findViewById(R.id.subtitle);
        // An empty or null subtitle removes the subtitle view from the layout entirely.
        if (TextUtils.isEmpty(commodityItem.getSubtitle())) {
            subtitleTxt.setVisibility(View.GONE);
        }else {
            subtitleTxt.setVisibility(View.VISIBLE);
            subtitleTxt.setText(commodityItem.getSubtitle());
        }
    }

    @Override
    public void onClick(View v) {
        CommerceModel model = (CommerceModel) v.getTag();
        CommerceDetailActivity.start(v.getContext(), model);
    }

}
