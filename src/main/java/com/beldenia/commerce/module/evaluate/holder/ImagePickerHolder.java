/*
 * Renders one slot of an image-selection grid. An empty path shows an add placeholder that opens
 * the Matisse picker. A filled path shows the local image, and tapping it opens a full-screen
 * browser at its position. The row's tag holds the file URI or null, and onClick uses it to tell
 * the two cases apart. The delete icon's tag holds the position for a listener supplied by the
 * caller.
 */
package com.beldenia.commerce.module.evaluate.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.beldenia.commerce.helper.ImageOptions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;

import imagepreview.lib.browser.view.dialog.BrowserDialog;
import imagepreview.lib.browser.core.ImageBrowser;

public class ImagePickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


    /**
     * Both fields are set in bindImage and read later in onClick, so a click uses whatever the
     * holder was last bound with.
     */
    private ImageBrowser imageBrowser;
    private int position;

    public ImagePickerHolder(View itemView) {
        super(itemView);
    }

    public void bindImage(String url, int position, View.OnClickListener deleteListener, ImageBrowser imageBrowser){
        ImageView imageView  = itemView.findViewById(R.id.img);
        TextView textView = itemView.findViewById(R.id.text);
        ImageView delete = itemView.findViewById(R.id.delete);
        this.imageBrowser = imageBrowser;
        this.position = position;
        if(TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.add_img_icon);
            textView.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
        }else {
            ImageLoader.getInstance().displayImage(toFileUri(url), imageView, ImageOptions.buildImageOptions());
            textView.setVisibility(View.INVISIBLE);
            delete.setVisibility(View.VISIBLE);
        }
        itemView.setTag(toFileUri(url));
        itemView.setOnClickListener(this);

        delete.setTag(position);
        delete.setOnClickListener(deleteListener);
    }

    protected String toFileUri(String path){
        if(TextUtils.isEmpty(path))return null;
        return "file://" +path;
    }

    @Override
    public void onClick(View v) {
        // No image yet: open the picker
        if (v.getTag() == null) {
            // The row's context must be an Activity. The picker allows up to six items and returns
            // the selection to that activity under request code 10000.
            SelectionCreator builder = Matisse.from((Activity) v.getContext())
                    .choose(MimeType.ofAll());
            builder.countable(true);
            builder.maxSelectable(6);
            builder.restrictOrientation(-1);
            builder.thumbnailScale(0.85f);
            builder.imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine());
            builder.theme(R.style.Matisse_Zhihu);
            builder.forResult(10000);
            return;
        }
        ImageLoader.getInstance().clearMemoryCache();
        // The preview dialog is created once and kept on the activity, so every slot reuses it.
        // The cast requires the host to be a CommerceSwipeBackActivity.
        CommerceSwipeBackActivity activity = (CommerceSwipeBackActivity) itemView.getContext();
        if (activity.previewDialog == null) activity.previewDialog = BrowserDialog.create(activity);
        imageBrowser.setCurrentPosition(position);
        BrowserDialog dialog = activity.previewDialog;
        dialog.setAdapter(imageBrowser);
        dialog.show();
    }
}
