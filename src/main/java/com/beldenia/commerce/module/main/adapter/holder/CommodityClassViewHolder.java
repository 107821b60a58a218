/*
 * Shows a horizontal strip of commodity classes inside one main-page row, each with an icon and a
 * name. The row holder builds a nested RecyclerView and its ClassAdapter once in the constructor.
 * Later binds only swap the adapter's list and refresh it. Each class cell keeps its model as the
 * view tag, so a tap reads the tag and opens SubClassCommerceMainActivity for that class.
 */
package com.beldenia.commerce.module.main.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.activity.subclass.SubClassCommerceMainActivity;
import com.beldenia.commerce.module.main.adapter.AdapterItem;
import com.beldenia.commerce.module.main.adapter.BaseViewHolder;
import com.beldenia.commerce.module.model.CommerceClassModel;

import java.util.List;

import mainitem.ClassItem;

public class CommodityClassViewHolder extends BaseViewHolder {

    private RecyclerView recyclerView;
    private ClassAdapter classAdapter;

    public CommodityClassViewHolder(View itemView) {
        super(itemView);

        recyclerView = itemView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // Starts with a null list, which getItemCount reports as zero rows until the first bind
        // supplies classes.
        classAdapter = new ClassAdapter(null);
        recyclerView.setAdapter(classAdapter);

    }

    @Override
    protected void bind(AdapterItem item, int position) {
        ClassItem classItem = (ClassItem) item;

        // The nested adapter is reused across binds, so the list is replaced rather than rebuilt,
        // and the full refresh that follows redraws the strip for the recycled row.
        classAdapter.setClasses(classItem.getClasses());
        classAdapter.notifyDataSetChanged();
    }

    /**
     * Nested adapter holding a reference to the class list handed in, not a copy; all cells use
     * one layout and are bound by position.
     */
    public class ClassAdapter extends RecyclerView.Adapter {

        private List<CommerceClassModel> classes;

        public ClassAdapter(List<CommerceClassModel> classes) {
            this.classes = classes;
        }

        public void setClasses(List<CommerceClassModel> classes) {
            this.classes = classes;
        }

        @Override
        public int getItemCount() {
            // Guards the empty state before the first bind, when no list has been set.
            if (classes == null) {
                return 0;
            }
            return classes.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ClassItemViewHolder classItemViewHolder = (ClassItemViewHolder) holder;
            classItemViewHolder.bindModel(classes.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View itemView = layoutInflater.inflate(R.layout.commodity_class_item, parent, false);
            return new ClassItemViewHolder(itemView);
        }
    }

    /**
     * One class cell; binding stores the model on the item view so the click handler needs no
     * extra field.
     */
    private class ClassItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ClassItemViewHolder(View itemView) {
            super(itemView);
        }

        public void bindModel(CommerceClassModel model) {
            ImageView img = itemView.findViewById(R.id.img);
            TextView nameTxt = itemView.findViewById(R.id.text);

            // The icon loads asynchronously from model.iconUrl through the shared ImageLoader
            // instance.
            ImageLoader.getInstance().displayImage(model.iconUrl, img);
            nameTxt.setText(model.nameCn);
            // The tag must be set here because onClick reads the model back from it.
            itemView.setTag(model);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            CommerceClassModel model = (CommerceClassModel) v.getTag();
            SubClassCommerceMainActivity.start(v.getContext(), model);
        }
    }
}
