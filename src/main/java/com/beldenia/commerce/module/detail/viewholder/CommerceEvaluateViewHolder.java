/*
 * Binds one image cell by first running the inherited binding, which records the position and drag
 * helper that the inherited click handler uses. It then overwrites the views. The path goes to the
 * image loader and to the item tag exactly as given, with no file prefix, and the caption is
 * removed from layout rather than just hidden.
 */
package com.beldenia.commerce.module.detail.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.module.evaluate.viewholder.EvaluateImageViewHolder;

import aa.DisplayOptions;

import y4.ItemDragHelper;

public class CommerceEvaluateViewHolder extends EvaluateImageViewHolder {
    public CommerceEvaluateViewHolder(View view) {
        super(view);
    }

    @Override
    public void bindImage(String imgPath, int position, View.OnClickListener listener, ItemDragHelper helper) {
        super.bindImage(imgPath, position, listener, helper);
        ImageView img = itemView.findViewById(R.id.img);
        TextView text = itemView.findViewById(R.id.text);
        ImageView delete = itemView.findViewById(R.id.delete);
        if (TextUtils.isEmpty(imgPath)) {
            img.setImageResource(R.drawable.add_img_icon);
            text.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.getInstance().displayImage(imgPath, img, DisplayOptions.defaults());
            text.setVisibility(View.GONE);
        }

        // Hidden in both branches, so cells bound here offer no delete action even though the
        // delete tag and listener are still set below.
        delete.setVisibility(View.GONE);
        itemView.setTag(imgPath);
        itemView.setOnClickListener(this);

        delete.setTag(position);
        delete.setOnClickListener(listener);
    }
}
