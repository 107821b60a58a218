package com.beldenia.commerce.ui.main.adapter.item;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.helper.ImageOptions;
import com.beldenia.commerce.module.model.CommerceClassModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Horizontal row of the commodity classes (icon and name).
 */
public class CommerceClassItem extends HomeItem {
    private List<CommerceClassModel> classes;

    public CommerceClassItem(List<CommerceClassModel> classes) {
        this.classes = classes;
    }

    @Override
    public int getLayout() {
        return R.layout.commerce_home_hlist;
    }

    @Override
    public void bind(View itemView) {
        ((TextView) itemView.findViewById(R.id.commerce_home_title)).setText("商品分类");
        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.commerce_home_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return classes == null ? 0 : classes.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.commerce_home_class_cell, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                CommerceClassModel model = classes.get(position);
                ImageView icon = (ImageView) holder.itemView.findViewById(R.id.commerce_home_class_icon);
                ImageLoader.getInstance().displayImage(model.iconUrl, icon, ImageOptions.buildCachedImageOptions());
                ((TextView) holder.itemView.findViewById(R.id.commerce_home_class_name)).setText(model.nameCn);
            }
        });
    }
}
