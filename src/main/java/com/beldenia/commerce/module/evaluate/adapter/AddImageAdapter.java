/*
 * Backs the image picker grid of the evaluation form. The adapter holds the chosen local paths, a
 * trailing cell for adding more, and an image browser attached to the RecyclerView for previews.
 * addImages appends paths up to the cap and rebuilds the browser. Each holder is bound with this
 * adapter as its listener, so onClick receives the holders' clicks.
 */
package com.beldenia.commerce.module.evaluate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatra.base.util.Logger;
import com.beldenia.commerce.R;
import com.beldenia.commerce.module.evaluate.holder.ImagePickerHolder;

import imagepreview.lib.browser.core.ImageBrowser;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the chosen image paths followed by one extra cell for adding more; a click on an image's
 * delete button removes it.
 */
public class AddImageAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ImageBrowser imageBrowser;
    private RecyclerView recyclerView;

    public AddImageAdapter(RecyclerView rv) {
        this.recyclerView = rv;
    }

    public void addImages(List<String> imgList) {
        for (int i = 0; i < imgList.size(); i++) {
            // The size is checked before each add, so the list stops at six. Example: with four
            // paths and three new ones, two are added and the third breaks the loop.
            if (imagePaths.size() > 5) {
                Logger.e("最多只能上传6张图片");
                break;
            }
            imagePaths.add(imgList.get(i));
        }

        // A new browser is built and attached on every call, and holders bound afterwards receive
        // this new instance.
        ImageBrowser.Builder builder = ImageBrowser.newBuilder();
        builder.setImageUrls(getImagePaths());
        builder.setThumbnailUrls(getImagePaths());
        builder.setImageAdapter(new imagepreview.lib.browser.view.adapter.DefaultImageAdapter());
        builder.setDialog(new imagepreview.lib.browser.view.dialog.BrowserDialog());
        builder.setEnabled(true);
        builder.setDuration(200L);
        imageBrowser = builder.attach(recyclerView,R.id.img);
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    @Override
    public int getItemCount() {
        // The one position past the paths is the add cell, which is bound with a null path.
        return imagePaths.size() + 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImagePickerHolder viewHolder = (ImagePickerHolder)holder;
        if (position < imagePaths.size()) {
            viewHolder.bindImage(imagePaths.get(position), position, this, imageBrowser);
        } else {
            viewHolder.bindImage(null, position, this, imageBrowser);
        }
    }

    @Override
    public void onClick(View v) {
        // The view's tag must hold the image's Integer position. notifyDataSetChanged then rebinds
        // every cell with its new position.
        int position = (int)v.getTag();
        imagePaths.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.evaluate_add_img_item,parent,false);
        ImagePickerHolder holder = new ImagePickerHolder(view);
        return holder;
    }
}
