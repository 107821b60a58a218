package com.beldenia.commerce.ui.main.adapter.item;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.helper.ImageOptions;
import com.beldenia.commerce.module.detail.CommerceDetailActivity;
import com.beldenia.commerce.module.model.CommerceModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Banner of the top commodities; a tap on a page opens that commodity.
 */
public class TopItem extends HomeItem implements View.OnClickListener {
    private List<CommerceModel> models;

    public TopItem(List<CommerceModel> models) {
        this.models = models;
    }

    @Override
    public int getLayout() {
        return R.layout.commerce_home_top;
    }

    @Override
    public void bind(View itemView) {
        ViewPager pager = (ViewPager) itemView.findViewById(R.id.commerce_home_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return models.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.getInstance().displayImage(models.get(position).showImgUrl, imageView, ImageOptions.buildImageOptions());
                imageView.setTag(models.get(position));
                imageView.setOnClickListener(TopItem.this);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void onClick(View v) {
        CommerceDetailActivity.start(v.getContext(), (CommerceModel) v.getTag());
    }
}
