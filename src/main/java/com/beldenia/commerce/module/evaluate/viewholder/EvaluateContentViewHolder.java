/*
 * Fills one review row with the author's avatar and name, or a fixed anonymous label and default
 * icon, followed by the text, formatted date and description. The nested horizontal list of review
 * images gets a new layout manager and adapter on every bind, so a recycled row never keeps the
 * previous review's images.
 */
package com.beldenia.commerce.module.evaluate.viewholder;

import aa.EvaluateHelper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.module.detail.adapter.CommerceEvaluateAdapter;
import com.beldenia.commerce.module.evaluate.adapter.EvaluateImageAdapter;

import r9.EvaluateContentModel;

public class EvaluateContentViewHolder extends RecyclerView.ViewHolder {

    public EvaluateContentViewHolder(View itemView) {
        super(itemView);
    }

    public void bindContent(EvaluateContentModel model) {
        ImageView icon = itemView.findViewById(R.id.user_icon);
        TextView username = itemView.findViewById(R.id.username);

        // model.user is read only when the review is not anonymous.
        if (!model.anonymous) {
            ImageLoader.getInstance().displayImage(EvaluateHelper.avatarOf(model.user), icon, EvaluateHelper.defaultOptions());
            username.setText(EvaluateHelper.nameOf(model.user));
        } else {
            username.setText("匿名用户");
            icon.setImageResource(R.drawable.commerce_default_user_icon);
        }
        TextView content = itemView.findViewById(R.id.content);
        content.setText(model.content);
        TextView date = itemView.findViewById(R.id.date);
        date.setText(EvaluateHelper.formatDate(model.date));
        TextView des = itemView.findViewById(R.id.des);
        des.setText(model.description);

        RecyclerView recyclerView = itemView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        EvaluateImageAdapter adapter = new CommerceEvaluateAdapter(recyclerView);
        // Images are added before the adapter is set. addImages iterates the list, so model.images
        // must be non-null. It keeps at most six images and attaches its drag helper to this
        // recycler view.
        adapter.addImages(model.images);
        recyclerView.setAdapter(adapter);
    }
}
