/*
 * Binds one cell of the review image list, either a stored image or the trailing add slot when the
 * path is empty. The item tag decides what a click does. A null tag opens a media picker for up to
 * six files, while a file URI starts a drag through the activity's shared drag controller. The
 * delete button carries the cell's position for the adapter's listener.
 */
package com.beldenia.commerce.module.evaluate.viewholder;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.zhihu.matisse.MimeType;

import aa.DisplayOptions;

import ka.MediaPicker;

import ma.ImageLoadEngine;

import y4.DragController;
import y4.ItemDragHelper;

public class EvaluateImageViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {
    /**
     * Stored at bind time because onClick needs the helper and position from the cell's current
     * binding.
     */
    private ItemDragHelper dragHelper;
    private int position;

    public EvaluateImageViewHolder(View itemView) {
        super(itemView);
    }

    public void bindImage(String imgPath, int position, View.OnClickListener listener,
                          ItemDragHelper helper) {
        ImageView img = itemView.findViewById(R.id.img);
        TextView text = itemView.findViewById(R.id.text);
        ImageView delete = itemView.findViewById(R.id.delete);

        this.dragHelper = helper;
        this.position = position;

        if (TextUtils.isEmpty(imgPath)) {
            img.setImageResource(R.drawable.add_img_icon);
            text.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(toFileUri(imgPath), img, DisplayOptions.defaults());
            text.setVisibility(View.INVISIBLE);
            delete.setVisibility(View.VISIBLE);
        }

        // The tag is null for the add slot, since toFileUri maps an empty path to null. onClick
        // relies on this to tell the two kinds of cell apart.
        itemView.setTag(toFileUri(imgPath));
        itemView.setOnClickListener(this);

        delete.setTag(position);
        delete.setOnClickListener(listener);
    }

    protected String toFileUri(String imgPath) {
        if (TextUtils.isEmpty(imgPath)) {
            return null;
        }
        return "file://" + imgPath;
    }

    @Override
    public void onClick(View view) {
        Object object = view.getTag();
        if (object == null) {
            MediaPicker.from((Activity) view.getContext())
                    .choose(MimeType.ofAll())
                    .countable(true)
                    .maxSelectable(6)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(new ImageLoadEngine())
                    .theme(R.style.Matisse_Zhihu)
                    .forResult(10000);
        } else {
            ImageLoader.getInstance().c();
            CommerceSwipeBackActivity activity = (CommerceSwipeBackActivity) itemView.getContext();
            // The controller lives on the activity and is created on the first drag, so every cell
            // in that activity shares one. The context must be a CommerceSwipeBackActivity for the
            // cast above.
            if (activity.dragController == null) {
                activity.dragController = DragController.create(activity);
            }
            dragHelper.startDrag(position);
            activity.dragController.bindHelper(dragHelper).start();
        }
    }
}
