/*
 * Backs a RecyclerView list of budget classification entries. Each row shows a name, a budget
 * label, up to four category icons, and modify and delete actions. The adapter holds the caller's
 * list by reference, so moveItem reordering and deletes from a row's click handler change that
 * same list object. onCreateViewHolder inflates one row layout per holder, and onBindViewHolder
 * passes the entry at a position to the holder's bind. bind picks a one-, two- or multi-icon
 * layout from the entry's classify count. It then turns each icon index into a drawable name,
 * trying the icon skin manager before the app's own resources.
 */
package com.quavatra.bill.module.settings.account.activity.budgetclassify;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.bill.R;
import com.quavatra.bill.module.settings.account.activity.AddBudgetClassifyActivity;
import com.quavatra.bill.module.settings.account.model.UserSettingModel;

import java.util.Collections;
import java.util.List;

public class BudgetClassifyAdapter extends RecyclerView.Adapter {

    /**
     * Shared by reference with the constructor's caller and with AddBudgetClassifyActivity on
     * modify; every position in this adapter indexes into it.
     */
    private List<UserSettingModel.BudgetClassifyBean> budgetClassifies;
    /**
     * Resources and context are kept only to look up a drawable by name in the app's package when
     * the skin manager has no match.
     */
    private Resources resources;
    private Context context;

    /**
     * The context must be non-null because its resources are read here at once.
     */
    public BudgetClassifyAdapter(Context context, List<UserSettingModel.BudgetClassifyBean> budgetClassifies){
        this.context = context;
        this.resources = context.getResources();
        this.budgetClassifies = budgetClassifies;
    }

    /**
     * Moves one entry by swapping it with its neighbour one step at a time, which shifts the
     * entries in between by one. For example, moving 1 to 3 in [A,B,C,D] gives [A,C,B,D] and then
     * [A,C,D,B]. Equal positions skip both loops and only notify. Both positions must be valid
     * list indices, or Collections.swap throws.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(budgetClassifies, i, i + 1);
            }

        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(budgetClassifies, i, i - 1);
            }
        }
        // Notifying after the list is reordered lets RecyclerView animate a single move instead of
        // rebinding the whole list.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return budgetClassifies.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only this holder type, whatever the
        // view type.
        BudgetClassifyViewHolder categoryViewHolder = (BudgetClassifyViewHolder) holder;
        categoryViewHolder.bind(budgetClassifies.get(position));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the row
        // keeps the parent's layout params.
        View v = (LayoutInflater.from(parent.getContext())).inflate(R.layout.view_holder_budget_classify, parent, false);

        return new BudgetClassifyViewHolder(v, this);
    }

    /**
     * This is a non-static inner class, so the bare budgetClassifies in onClick reads the
     * enclosing adapter's list, the same one reached through the adapter field.
     */
    private class BudgetClassifyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private BudgetClassifyAdapter adapter;

        public BudgetClassifyViewHolder(View itemView, BudgetClassifyAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        /**
         * Views are looked up and click listeners set on every bind, since holders are recycled
         * across entries. Each branch sets every divider and icon visibility explicitly for the
         * same reason, so a row reused from a four-icon entry keeps no stale icons. picList must
         * hold at least as many entries as the branch reads: one, two, or three to four.
         */
        public void bind(UserSettingModel.BudgetClassifyBean classifyBean) {
            ImageView img1 = (ImageView) itemView.findViewById(R.id.img1);
            ImageView img2 = (ImageView) itemView.findViewById(R.id.img2);
            ImageView img3 = (ImageView) itemView.findViewById(R.id.img3);
            ImageView img4 = (ImageView) itemView.findViewById(R.id.img4);
            TextView name = (TextView) itemView.findViewById(R.id.name);
            TextView des = (TextView) itemView.findViewById(R.id.des);
            TextView modify = (TextView) itemView.findViewById(R.id.modify);
            TextView delete = (TextView) itemView.findViewById(R.id.delete);
            modify.setOnClickListener(this);
            delete.setOnClickListener(this);

            name.setText(classifyBean.name);
            // The budget string is appended to a fixed label as it is, so a null budget shows as
            // the text null.
            des.setText("预算金额:" + classifyBean.budget);
            if (classifyBean.classify.size() == 1) {
                itemView.findViewById(R.id.dividerHori).setVisibility(View.GONE);
                itemView.findViewById(R.id.dividerVerti).setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                // Icon indices up to 28 map to "jz_" drawables; 28 (unless named "其他"), 29, 30 and 31 map to "sr_" drawables
                String path = "";
                // Worked cases: 27 gives jz_27_normal, and 28 gives sr_1_normal unless the name
                // contains 其他. Then 29 gives sr_2_normal, while 30 and 31 give sr_4_normal and
                // sr_5_normal, skipping sr_3.
                if (classifyBean.picList.get(0) <= 28) {
                    path = "jz_" + classifyBean.picList.get(0) + "_normal";
                    if (classifyBean.picList.get(0) == 28 && !classifyBean.name.contains("其他")) {
                        path = "sr_" + (classifyBean.picList.get(0) - 27) + "_normal";
                    }
                } else {
                    if (classifyBean.picList.get(0) == 29) {
                        path = "sr_" + (classifyBean.picList.get(0) - 27) + "_normal";
                    } else if (classifyBean.picList.get(0) == 30 || classifyBean.picList.get(0) == 31) {
                        path = "sr_" + (classifyBean.picList.get(0) - 26) + "_normal";
                    }
                }
                // Fall back to the app's own drawable when the skin provides none
                Drawable drawable = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName(path);
                if(drawable == null){
                    // getIdentifier looks the name up among the app package's drawables, and the
                    // drawable is then loaded through the Resources kept from the constructor.
                    drawable = resources.getDrawable(resources.getIdentifier(path, "drawable", context.getPackageName()));
                }
                img1.setImageDrawable(drawable);
            } else if (classifyBean.classify.size() == 2) {
                itemView.findViewById(R.id.dividerHori).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.dividerVerti).setVisibility(View.GONE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                String path = "";
                if (classifyBean.picList.get(0) <= 28) {
                    path = "jz_" + classifyBean.picList.get(0) + "_normal";
                    if (classifyBean.picList.get(0) == 28 && !classifyBean.name.contains("其他")) {
                        path = "sr_" + (classifyBean.picList.get(0) - 27) + "_normal";
                    }
                } else {
                    if (classifyBean.picList.get(0) == 29) {
                        path = "sr_" + (classifyBean.picList.get(0) - 27) + "_normal";
                    } else if (classifyBean.picList.get(0) == 30 || classifyBean.picList.get(0) == 31) {
                        path = "sr_" + (classifyBean.picList.get(0) - 26) + "_normal";
                    }
                }

                String path1 = "";
                if (classifyBean.picList.get(1) <= 28) {
                    path1 = "jz_" + classifyBean.picList.get(1) + "_normal";
                    if (classifyBean.picList.get(1) == 28 && !classifyBean.name.contains("其他")) {
                        path1 = "sr_" + (classifyBean.picList.get(1) - 27) + "_normal";
                    }
                } else {
                    if (classifyBean.picList.get(1) == 29) {
                        path1 = "sr_" + (classifyBean.picList.get(1) - 27) + "_normal";
                    } else if (classifyBean.picList.get(1) == 30 || classifyBean.picList.get(1) == 31) {
                        path1 = "sr_" + (classifyBean.picList.get(1) - 26) + "_normal";
                    }
                }

                // Each drawable is looked up on its own, so one icon may come from the skin and
                // the other from the app's resources.
                Drawable drawable = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName(path);

                if(drawable == null){
                    drawable = resources.getDrawable(resources.getIdentifier(path, "drawable", context.getPackageName()));
                }

                Drawable drawable1 = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName(path1);

                if(drawable1 == null){
                    drawable1 = resources.getDrawable(resources.getIdentifier(path1, "drawable", context.getPackageName()));
                }

                img1.setImageDrawable(drawable);
                img2.setImageDrawable(drawable1);
            } else {
                // Any other classify count takes this branch, showing both dividers and all four
                // image views, with the first three icons taken from picList indices 0 to 2.
                itemView.findViewById(R.id.dividerHori).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.dividerVerti).setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.VISIBLE);
                img4.setVisibility(View.VISIBLE);

                String path = "";
                if (classifyBean.picList.get(0) <= 28) {
                    path = "jz_" + classifyBean.picList.get(0) + "_normal";
                    if (classifyBean.picList.get(0) == 28 && !classifyBean.name.contains("其他")) {
                        path = "sr_" + (classifyBean.picList.get(0) - 27) + "_normal";
                    }
                } else {
                    if (classifyBean.picList.get(0) == 29) {
                        path = "sr_" + (classifyBean.picList.get(0) - 27) + "_normal";
                    } else if (classifyBean.picList.get(0) == 30 || classifyBean.picList.get(0) == 31) {
                        path = "sr_" + (classifyBean.picList.get(0) - 26) + "_normal";
                    }
                }

                String path1 = "";
                if (classifyBean.picList.get(1) <= 28) {
                    path1 = "jz_" + classifyBean.picList.get(1) + "_normal";
                    if (classifyBean.picList.get(1) == 28 && !classifyBean.name.contains("其他")) {
                        path1 = "sr_" + (classifyBean.picList.get(1) - 27) + "_normal";
                    }
                } else {
                    if (classifyBean.picList.get(1) == 29) {
                        path1 = "sr_" + (classifyBean.picList.get(1) - 27) + "_normal";
                    } else if (classifyBean.picList.get(1) == 30 || classifyBean.picList.get(1) == 31) {
                        path1 = "sr_" + (classifyBean.picList.get(1) - 26) + "_normal";
                    }
                }

                String path2 = "";
                if (classifyBean.picList.get(2) <= 28) {
                    path2 = "jz_" + classifyBean.picList.get(2) + "_normal";
                    if (classifyBean.picList.get(2) == 28 && !classifyBean.name.contains("其他")) {
                        path2 = "sr_" + (classifyBean.picList.get(2) - 27) + "_normal";
                    }
                } else {
                    if (classifyBean.picList.get(2) == 29) {
                        path2 = "sr_" + (classifyBean.picList.get(2) - 27) + "_normal";
                    } else if (classifyBean.picList.get(2) == 30 || classifyBean.picList.get(2) == 31) {
                        path2 = "sr_" + (classifyBean.picList.get(2) - 26) + "_normal";
                    }
                }

                Drawable drawable = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName(path);

                if(drawable == null){
                    drawable = resources.getDrawable(resources.getIdentifier(path, "drawable", context.getPackageName()));
                }

                Drawable drawable1 = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName(path1);

                if(drawable1 == null){
                    drawable1 = resources.getDrawable(resources.getIdentifier(path1, "drawable", context.getPackageName()));
                }

                Drawable drawable2 = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName(path2);

                if(drawable2 == null){
                    drawable2 = resources.getDrawable(resources.getIdentifier(path2, "drawable", context.getPackageName()));
                }

                img1.setImageDrawable(drawable);
                img2.setImageDrawable(drawable1);
                img3.setImageDrawable(drawable2);

                // With exactly three classifications, img4 stays visible and its image is cleared,
                // so it shows no recycled icon from a previous bind.
                if (classifyBean.classify.size() > 3) {
                    // The fourth icon comes from picList index 3; entries past the fourth are
                    // never shown.
                    String path3 = "";
                    if (classifyBean.picList.get(3) <= 28) {
                        path3 = "jz_" + classifyBean.picList.get(3) + "_normal";
                        if (classifyBean.picList.get(3) == 28 && !classifyBean.name.contains("其他")) {
                            path3 = "sr_" + (classifyBean.picList.get(3) - 27) + "_normal";
                        }
                    } else {
                        if (classifyBean.picList.get(3) == 29) {
                            path3 = "sr_" + (classifyBean.picList.get(3) - 27) + "_normal";
                        } else if (classifyBean.picList.get(3) == 30 || classifyBean.picList.get(3) == 31) {
                            path3 = "sr_" + (classifyBean.picList.get(3) - 26) + "_normal";
                        }
                    }
                    Drawable drawable3 = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName(path3);

                    if(drawable3 == null){
                        drawable3 = resources.getDrawable(resources.getIdentifier(path3, "drawable", context.getPackageName()));
                    }

                    img4.setImageDrawable(drawable3);
                } else {
                    img4.setImageDrawable(null);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Delete removes the entry straight from the shared list and notifies a one-item range
            // removal at that position, so later rows shift up by one.
            if (v.getId() == R.id.delete) {
                // getAdapterPosition returns NO_POSITION, which is negative, while the holder has
                // no current position, so clicks in that state are ignored.
                if (getAdapterPosition() >= 0) {
                    adapter.budgetClassifies.remove(getAdapterPosition());
                    adapter.notifyItemRangeRemoved(getAdapterPosition(), 1);
                }
            } else if (v.getId() == R.id.modify && getAdapterPosition() >= 0) {
                // The view's context may be a ContextWrapper around the Activity rather than the
                // Activity itself. In that case its base context is unwrapped one level and cast,
                // which assumes that base is the Activity.
                if (v.getContext() instanceof Activity) {
                    // Passes the tapped entry and the full list, the same list object this adapter
                    // displays.
                    AddBudgetClassifyActivity.start((Activity) v.getContext(), adapter.budgetClassifies.get(getAdapterPosition()), budgetClassifies);
                } else {
                    AddBudgetClassifyActivity.start((Activity) (((ContextWrapper) v.getContext()).getBaseContext()), adapter.budgetClassifies.get(getAdapterPosition()), budgetClassifies);
                }
            }
        }
    }
}
