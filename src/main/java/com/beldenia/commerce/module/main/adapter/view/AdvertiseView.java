/*
 * Shows a paged banner of advertisement images with a dot indicator, and tapping a page opens the
 * detail screen of the commerce item attached to it. The constructor inflates the layout into this
 * view and wires the pager's page changes to the DotView. setAdvertiseList supplies the pages
 * through a new adapter and tells the dots how many there are.
 */
package com.beldenia.commerce.module.main.adapter.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.module.detail.CommerceDetailActivity;
import com.beldenia.commerce.module.main.adapter.view.advertise.AdvertiseItemModel;
import com.beldenia.commerce.module.main.adapter.view.advertise.DotView;
import com.beldenia.commerce.module.main.adapter.view.advertise.LoopViewPager;
import com.beldenia.commerce.module.model.CommerceModel;

import java.util.ArrayList;

public class AdvertiseView extends LinearLayout {

    private LoopViewPager viewPager;
    private DotView dotView;
    private AdvertisePagerAdapter adapter;

    public AdvertiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.loop_advertise_layout, this);
        viewPager = (LoopViewPager) findViewById(R.id.viewpager);
        dotView = (DotView) findViewById(R.id.dot);
        viewPager.addOnPageChangeListener(dotView);
    }

    public void setAdvertiseList(ArrayList<AdvertiseItemModel> bannerList) {
        adapter = new AdvertisePagerAdapter(bannerList);
        viewPager.setAdapter(adapter);
        // A null list gives a count of 0 here, so the dots are set to zero.
        dotView.setNum(adapter.getCount());
    }

    /**
     * Each page is a bare ImageView created on demand and removed on destroy, so the page object
     * and its view are the same instance. isViewFromObject checks this by identity.
     */
    public class AdvertisePagerAdapter extends PagerAdapter implements OnClickListener {
        private ArrayList<AdvertiseItemModel> items;

        public AdvertisePagerAdapter(ArrayList<AdvertiseItemModel> items) {
            this.items = items;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // A light gray fill shows until the banner image loaded from getImageUrl replaces it.
            imageView.setImageDrawable(new ColorDrawable(0xffe0e0e0));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), imageView);
            imageView.setOnClickListener(this);
            // The tag carries the item's CommerceModel for onClick, which passes it to
            // CommerceDetailActivity.
            imageView.setTag(items.get(position).getCommerceModel());
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onClick(View v) {
            CommerceModel model = (CommerceModel) v.getTag();
            CommerceDetailActivity.start(v.getContext(),model);
        }
    }
}
