/*
 * Feeds a ListView with every image URL except the first, and hooks the same full URL list into an
 * ImageBrowser so that tapping an img view opens a full-screen preview. setImages stores the list
 * and builds the browser. getCount and getItem then shift by one, so list position 0 shows URL
 * index 1. After each image loads, its view's height is recalculated so the picture keeps its
 * aspect ratio at the row's width.
 */
package com.beldenia.commerce.module.detail.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.beldenia.commerce.R;
import com.beldenia.commerce.helper.ImageOptions;

import imagepreview.lib.browser.core.ImageBrowser;

import java.util.List;

public class DetailImageAdapter extends BaseAdapter implements View.OnClickListener {
    private List<String> imageUrls;
    private ListView listView;

    public DetailImageAdapter(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null or empty list yields no rows, which also keeps size() - 1 from going negative.
        if (imageUrls == null || imageUrls.size() == 0) {
            return 0;
        }
        //第一张图片不在列表中显示
        return imageUrls.size() - 1;
    }

    @Override
    public String getItem(int position) {
        //从第二张图片开始显示
        return imageUrls.get(position + 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.commerce_detail_adapter, null);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        ImageLoader.getInstance().displayImage(getItem(position), img, ImageOptions.buildImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();
                int viewWidth = view.getWidth();
                // Height scales with the view's width, using integer division. For example, an
                // 800x600 bitmap in a view 400 pixels wide gives 600 * 400 / 800 = 300.
                int viewHeight = imgHeight * viewWidth / imgWidth;
                // The cast requires the img view's parent in commerce_detail_adapter to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.height = viewHeight;
                view.setLayoutParams(layoutParams);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingStarted(String s, View view) {

            }
        });
        // The row's id becomes its list position, replacing any id set in the layout.
        convertView.setId(position);
        convertView.setOnClickListener(this);
        return convertView;
    }

    public void setImages(List<String> images) {
        this.imageUrls = images;
        ImageBrowser.Builder builder = ImageBrowser.newBuilder();
        // The browser receives the full list, including the first URL that the list itself hides,
        // and uses the same URLs as thumbnails.
        builder.setImageUrls(images);
        builder.setThumbnailUrls(images);
        builder.setImageAdapter(new imagepreview.lib.browser.view.adapter.DefaultImageAdapter());
        builder.setDialog(new imagepreview.lib.browser.view.dialog.BrowserDialog());
        builder.setEnabled(true);
        builder.setDuration(200);
        builder.attach(listView, R.id.img);
    }

    @Override
    public void onClick(View v) {

    }
}
