/*
 * Binds one picked-image cell for the detail module, reusing the evaluate picker holder but
 * overriding its look. An empty path shows the add-image icon with its caption, any other path
 * loads through the image loader, and the delete button is always hidden.
 */
package com.beldenia.commerce.module.detail.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.helper.ImageOptions;
import com.beldenia.commerce.module.evaluate.holder.ImagePickerHolder;

import imagepreview.lib.browser.core.ImageBrowser;

public class AddImageViewHolder extends ImagePickerHolder {


    public AddImageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindImage(String path, int pos, View.OnClickListener deleteListener,ImageBrowser imageBrowser) {
        // The base binding runs first, so the settings below override whatever it applied to the
        // same views.
        super.bindImage(path, pos, deleteListener,imageBrowser);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
        TextView textView = (TextView) itemView.findViewById(R.id.text);
        ImageView delete = (ImageView) itemView.findViewById(R.id.delete);
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(R.drawable.add_img_icon);
            textView.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.getInstance().displayImage(path, imageView, ImageOptions.buildImageOptions());
            textView.setVisibility(View.GONE);
        }
        delete.setVisibility(View.GONE);
        // The path tag and this holder as listener let a click identify the tapped image. The
        // delete button keeps its position tag and listener even while hidden.
        itemView.setTag(path);
        itemView.setOnClickListener(this);
        delete.setTag(pos);
        delete.setOnClickListener(deleteListener);
    }
}
