/*
 * Fills a grid of up to eight sub-class slots whose views are found by name, e.g. layout3,
 * forumImg3 and forumText3 for the third slot. Slots one to seven show sub-classes in order. The
 * eighth becomes a "more" entry when there are at least eight sub-classes and is blank otherwise.
 * The second row is hidden when there are fewer than five. onClick tells the two cases apart by
 * the type of tag: the "more" entry carries the parent class model and opens the full sub-class
 * list, while an ordinary slot opens its own sub-class.
 */
package com.beldenia.commerce.module.main.adapter.holder;

import commerceutil.ImageOptions;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.activity.childrenclass.ChildrenClassifiedCommerceActivity;
import com.beldenia.commerce.activity.subclass.SubClassifiedCommerceActivity;
import com.beldenia.commerce.module.main.adapter.AdapterItem;
import com.beldenia.commerce.module.main.adapter.BaseViewHolder;
import com.beldenia.commerce.module.model.CommerceClassModel;
import com.beldenia.commerce.module.model.CommerceSubClassModel;

import java.util.List;

import mainitem.SubClassItem;

import uiutil.DrawableFactory;

public class SubClassViewHolder extends BaseViewHolder implements View.OnClickListener{

    /**
     * Kept from the last bind so the "more" click can pass the whole list along.
     */
    private List<CommerceSubClassModel> subClasses;

    public SubClassViewHolder(View itemView) {
        super(itemView);
    }

    private void bindSubClasses(List<CommerceSubClassModel> subClasses){
        this.subClasses = subClasses;

        // Only seven slots are filled from the list, even when more sub-classes exist; the eighth
        // slot is handled after the loop.
        for (int i = 0; i < 7; i++) {
            Resources resources = itemView.getResources();

            // Ids are resolved by name at run time, so the layout must define layout1 to layout8,
            // forumImg1 to forumImg8 and forumText1 to forumText8.
            int layoutId = resources.getIdentifier("layout"+(i+1), "id", itemView.getContext().getPackageName());
            int imgId = itemView.getResources().getIdentifier("forumImg"+(i+1), "id", itemView.getContext().getPackageName());
            int txtId = itemView.getResources().getIdentifier("forumText"+(i+1), "id", itemView.getContext().getPackageName());

            View root = (RelativeLayout) itemView.findViewById(layoutId);
            ImageView img = (ImageView) itemView.findViewById(imgId);
            TextView nameTxt = (TextView) itemView.findViewById(txtId);

            // With no list, every slot is removed from layout.
            if (subClasses == null) {
                root.setVisibility(View.GONE);
            } else {
                // Both branches hide slots at or past the list size, keeping their space; e.g.
                // with 3 sub-classes, slots 4 to 7 are invisible.
                if (subClasses.size() < i) {
                    root.setVisibility(View.INVISIBLE);
                } else if (subClasses.size() == i) {
                    root.setVisibility(View.INVISIBLE);
                }else{
                    ((ViewGroup)root.getParent()).setVisibility(View.VISIBLE);

                    // The slot's parent is made visible first; without this, a parent hidden
                    // during an earlier bind would stay hidden even though the slot is shown.
                    root.setVisibility(View.VISIBLE);
                    CommerceSubClassModel model = subClasses.get(i);
                    root.setTag(model);
                    ImageLoader.getInstance().displayImage(model.iconUrl,img, ImageOptions.iconOptions());
                    nameTxt.setText(model.nameCn);
                    root.setBackground(DrawableFactory.selector(new ColorDrawable(0), new ColorDrawable(0XFFE0E0E0)));
                    root.setOnClickListener(this);
                }
            }
        }

        // Fewer than five entries hides the second row, e.g. 4 sub-classes fill slots 1 to 4 and
        // the row below goes away.
        if (subClasses == null || subClasses.size() < 5) {
            itemView.findViewById(R.id.content_layout_2).setVisibility(View.GONE);
        }else if (subClasses.size() >= 8) {
            // From eight entries on, e.g. 10 sub-classes, slots 1 to 7 show the first seven and
            // slot 8 becomes the "more" entry.
            int layoutId = itemView.getResources().getIdentifier("layout8", "id", itemView.getContext().getPackageName());
            int imgId = itemView.getResources().getIdentifier("forumImg8", "id", itemView.getContext().getPackageName());
            int txtId = itemView.getResources().getIdentifier("forumText8", "id", itemView.getContext().getPackageName());

            RelativeLayout moreLayout = (RelativeLayout) itemView.findViewById(layoutId);
            moreLayout.setVisibility(View.VISIBLE);
            ImageView img = (ImageView) itemView.findViewById(imgId);
            TextView nameTxt = (TextView) itemView.findViewById(txtId);
            moreLayout.setBackground(DrawableFactory.selector(new ColorDrawable(0), new ColorDrawable(0XFFE0E0E0)));
            moreLayout.setOnClickListener(this);
            // get(0) is always present here because the size is at least eight; its parent class
            // model is the tag that onClick checks for.
            moreLayout.setTag(subClasses.get(0).clazzModel);
            img.setImageResource(R.drawable.icon_more);
            nameTxt.setText("查看全部");
        }else {
            // With five to seven entries the eighth slot stays blank but keeps its space.
            int layoutId = itemView.getResources().getIdentifier("layout8", "id", itemView.getContext().getPackageName());
            itemView.findViewById(layoutId).setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void bind(AdapterItem item, int position) {
        SubClassItem subClassItem = (SubClassItem) item;
        bindSubClasses(subClassItem.getSubClasses());
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only the "more" slot is tagged with a CommerceClassModel; it opens the class screen
        // along with the sub-class list stored at bind time.
        if (tag instanceof CommerceClassModel){
            CommerceClassModel model = (CommerceClassModel) tag;
            SubClassifiedCommerceActivity.start(v.getContext(), model, subClasses);
        }else{
            // Every other tapped slot holds a CommerceSubClassModel set in the loop above.
            CommerceSubClassModel model = (CommerceSubClassModel) v.getTag();
            ChildrenClassifiedCommerceActivity.start(v.getContext(), model);
        }

    }
}
