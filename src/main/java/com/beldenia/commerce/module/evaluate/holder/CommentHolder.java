/*
 * Fills one review row of a RecyclerView from an EvaluateContentModel: author avatar and name,
 * text, relative time, description, and a horizontal strip of attached images. Views are looked up
 * again on every bind instead of being cached, so each call rewrites every field of the recycled
 * row.
 */
package com.beldenia.commerce.module.evaluate.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.module.detail.adapter.DetailAddImageAdapter;
import com.beldenia.commerce.module.evaluate.adapter.AddImageAdapter;
import com.beldenia.commerce.module.evaluate.model.EvaluateContentModel;
import com.beldenia.commerce.helper.EvaluateUtils;

public class CommentHolder extends RecyclerView.ViewHolder {

    public CommentHolder(View itemView) {
        super(itemView);
    }

    /**
     * Both branches set the icon and the name, so a row recycled from a named author to an
     * anonymous one keeps no stale avatar or name.
     */
    public void bindComment(EvaluateContentModel model) {
        ImageView userIcon = (ImageView) itemView.findViewById(R.id.user_icon);
        TextView username = (TextView) itemView.findViewById(R.id.username);
        if (!model.anonymous) {
            ImageLoader.getInstance().displayImage(EvaluateUtils.getAvatarUrl(model.user), userIcon, EvaluateUtils.buildAvatarOptions());
            username.setText(EvaluateUtils.getDisplayName(model.user));
        } else {
            username.setText("匿名用户");
            userIcon.setImageResource(R.drawable.commerce_default_user_icon);
        }

        ((TextView)itemView.findViewById(R.id.content)).setText(model.content);
        ((TextView)itemView.findViewById(R.id.date)).setText(EvaluateUtils.formatRelativeTime(model.time));
        ((TextView)itemView.findViewById(R.id.des)).setText(model.des);
        // A new horizontal LinearLayoutManager and a fresh DetailAddImageAdapter are built on
        // every bind, so images from a previously bound comment are not carried over. The adapter
        // gets model.imgList before it is attached.
        RecyclerView recyclerView = (RecyclerView)itemView.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        AddImageAdapter adapter = new DetailAddImageAdapter(recyclerView);
        adapter.addImages(model.imgList);
        recyclerView.setAdapter(adapter);
    }
}
