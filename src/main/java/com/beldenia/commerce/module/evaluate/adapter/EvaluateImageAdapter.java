/*
 * Holds the image paths for a horizontal image list and shows them plus one trailing add slot.
 * addImages appends up to six paths, then builds a drag helper over the same list and attaches it
 * to the recycler view. Each bound holder receives that helper, and this adapter as its delete
 * listener. A delete removes the path at the tapped position and rebinds every cell.
 */
package com.beldenia.commerce.module.evaluate.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.evaluate.viewholder.EvaluateImageViewHolder;

import java.util.ArrayList;
import java.util.List;

import u5.ToastUtils;

import w4.DragListener;

import x4.DragCallback;

import y4.ItemDragHelper;

public class EvaluateImageAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * getImagePaths returns this field itself rather than a copy, and that same reference is
     * passed to the drag helper as images and data source.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ItemDragHelper dragHelper;
    private RecyclerView recyclerView;

    public EvaluateImageAdapter(RecyclerView view) {
        this.recyclerView = view;
    }

    public void addImages(List<String> list) {
        // Example: with 4 stored paths and a list of 3, the first two are added (4 to 6). The
        // third then hits the limit, shows the toast and ends the loop.
        for (int i = 0; i < list.size(); i++) {
            // at most 6 images are allowed
            if (imagePaths.size() > 5) {
                ToastUtils.show("最多只能上传6张图片");
                break;
            }

            imagePaths.add(list.get(i));
        }

        // Rebuilt on every call, even for an empty list, so holders bound afterwards get the
        // newest helper. It needs the recycler view passed to the constructor.
        dragHelper = ItemDragHelper.create().setImages(getImagePaths()).setDataSource(getImagePaths())
                .setCallback(new DragCallback())
                .setListener(new DragListener())
                .setEnabled(true)
                .setLongPressDuration(200L)
                .attachTo(recyclerView, R.id.img);
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    @Override
    public int getItemCount() {
        // one extra slot for the "add image" item
        return imagePaths.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EvaluateImageViewHolder viewHolder = (EvaluateImageViewHolder) holder;
        if (position < imagePaths.size()) {
            viewHolder.bindImage(imagePaths.get(position), position, this, dragHelper);
        } else {
            viewHolder.bindImage(null, position, this, dragHelper);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the position set on the delete button. Casting it to a primitive int makes
        // remove use the index overload instead of remove(Object).
        int pos = (int) view.getTag();
        imagePaths.remove(pos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.evaluate_add_img_item, parent, false);
        return new EvaluateImageViewHolder(view);
    }
}
