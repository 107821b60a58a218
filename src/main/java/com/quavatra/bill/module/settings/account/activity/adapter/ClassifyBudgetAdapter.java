/*
 * Shows a reorderable list of budget groups, each a row with a name, a budget amount and a grid of
 * up to four category icons. The adapter keeps a reference to the caller's list, not a copy. So
 * reordering in moveItem and row deletion in the holder change that list directly and then notify
 * the RecyclerView. onCreateViewHolder inflates a row, and onBindViewHolder hands the bean at that
 * position to the holder's bind, which picks its icons by how many categories the bean has. The
 * modify button opens AddBudgetClassifyActivity with the tapped item and the whole list.
 */
package com.quavatra.bill.module.settings.account.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatra.bill.R;
import com.quavatra.bill.module.settings.account.activity.AddBudgetClassifyActivity;
import com.quavatra.bill.module.settings.account.model.UserSettingModel;

import java.util.Collections;
import java.util.List;

import util.IconUtil;

import y0.g_2;

/**
 * The adapter is declared without a holder type, so onBindViewHolder casts each holder back to
 * ClassifyBudgetViewHolder; this works because onCreateViewHolder is the only place holders are
 * created.
 */
public class ClassifyBudgetAdapter extends RecyclerView.Adapter {
    /**
     * The same list object the constructor received, also handed to AddBudgetClassifyActivity;
     * getItemCount, moves and deletes all read or change it, so its size should change only
     * together with a matching notify call.
     */
    private List<UserSettingModel.BudgetClassifyBean> budgetClassifies;

    private Context context;
    private Resources resources;

    public ClassifyBudgetAdapter(Context context, List<UserSettingModel.BudgetClassifyBean> budgetClassifies) {
        this.context = context;
        this.resources = context.getResources();
        this.budgetClassifies = budgetClassifies;
    }

    /**
     * Moves one element by adjacent swaps rather than remove and insert. With start 1 and end 4,
     * the swaps are (1,2), (2,3) and (3,4): the old item 1 lands at 4 and items 2 to 4 each shift
     * up one place. With start equal to end, neither loop runs.
     */
    public void moveItem(int start, int end) {
        if (start < end)
            for (int i = start; i < end; i++)
                Collections.swap(budgetClassifies, i, i + 1);
        else
            for (int i = start; i > end; i--)
                Collections.swap(budgetClassifies, i, i - 1);

        // The notify call comes after the swaps, so the RecyclerView animates the move against
        // data that already matches its new order.
        notifyItemMoved(start, end);
    }

    @Override
    public int getItemCount() {
        return budgetClassifies.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ClassifyBudgetViewHolder) holder).bind(budgetClassifies.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
        // still supplies layout params to the inflated root.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_budget_classify, parent, false);
        // The holder gets this same adapter, so its delete handler edits the list that
        // getItemCount reports.
        return new ClassifyBudgetViewHolder(v, this);
    }

    /**
     * An inner (non-static) class, so bind and onClick can read the adapter's context and
     * budgetClassifies directly.
     */
    private class ClassifyBudgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ClassifyBudgetAdapter adapter;

        public ClassifyBudgetViewHolder(View itemView, ClassifyBudgetAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        /**
         * Views are looked up and click listeners set again on every bind, because the holder
         * caches no view references. Every branch below sets the visibility of each divider and
         * image, so a recycled row never keeps another bean's layout.
         */
        public void bind(UserSettingModel.BudgetClassifyBean budgetClassify) {
            ImageView iv1 = itemView.findViewById(R.id.img1);
            ImageView iv2 = itemView.findViewById(R.id.img2);
            ImageView iv3 = itemView.findViewById(R.id.img3);
            ImageView iv4 = itemView.findViewById(R.id.img4);
            TextView title = itemView.findViewById(R.id.name);
            TextView des = itemView.findViewById(R.id.des);
            TextView modify = itemView.findViewById(R.id.modify);
            TextView delete = itemView.findViewById(R.id.delete);
            modify.setOnClickListener(this);
            delete.setOnClickListener(this);
            title.setText(budgetClassify.name);
            // The budget value is appended to a fixed label with string concatenation, with no
            // number formatting.
            des.setText("预算金额:" + budgetClassify.budget);

            // Each name starts empty and is replaced only when its picList value falls in one of
            // the mapped ranges below.
            String classifyResId1 = "";
            String classifyResId2 = "";
            String classifyResId3 = "";
            String classifyResId4 = "";
            //图标显示进行处理
            if (budgetClassify.classify.size() == 1) {
                itemView.findViewById(R.id.dividerHori).setVisibility(View.GONE);
                itemView.findViewById(R.id.dividerVerti).setVisibility(View.GONE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.GONE);
                iv4.setVisibility(View.GONE);

                // A picImg that starts with http goes to g_2 with iv1, and picList is not read at
                // all. Otherwise the first picList value chooses a resource name.
                if (budgetClassify.picImg != null && budgetClassify.picImg.startsWith("http")) {
                    g_2.u(context).v(budgetClassify.picImg).l(iv1);
                } else {
                    // A value up to 28 maps to jz_<value>_normal, for example 12 to jz_12_normal.
                    if (budgetClassify.picList.get(0) <= 28) {
                        classifyResId1 = "jz_" + budgetClassify.picList.get(0) + "_normal";
                        // The value 28 is an exception: unless the name contains the literal
                        // checked here, it becomes sr_1_normal (28 minus 27).
                        if (budgetClassify.picList.get(0) == 28 && !budgetClassify.name.contains("其他"))
                            classifyResId1 = "sr_" + (budgetClassify.picList.get(0) - 27) + "_normal";
                    } else if (budgetClassify.picList.get(0) == 29) {
                        classifyResId1 = "sr_" + (budgetClassify.picList.get(0) - 27) + "_normal";
                    } else if (budgetClassify.picList.get(0) == 30 || budgetClassify.picList.get(0) == 31) {
                        // 29 becomes sr_2_normal through the branch above. Here 30 becomes
                        // sr_4_normal and 31 becomes sr_5_normal, because the offset is 26 here
                        // rather than 27. Values above 31 keep the initial name.
                        classifyResId1 = "sr_" + (budgetClassify.picList.get(0) - 26) + "_normal";
                    }
                    // Every icon lookup in this class passes jz_28_normal as the third argument.
                    iv1.setImageDrawable((IconUtil.getDrawableByName(context, classifyResId1, "jz_28_normal")));
                }

            } else if (budgetClassify.classify.size() == 2) {
                // With two categories, the horizontal divider and the second image are shown, and
                // the vertical divider and slots three and four are set to GONE.
                itemView.findViewById(R.id.dividerHori).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.dividerVerti).setVisibility(View.GONE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.GONE);
                iv4.setVisibility(View.GONE);
                if (budgetClassify.picImg != null && budgetClassify.picImg.startsWith("http")) {
                    g_2.u(context).v(budgetClassify.picImg).l(iv1);
                    // iv2 is cleared in the picImg case so a recycled row does not keep another
                    // bean's second icon.
                    iv2.setImageDrawable(null);
                } else {
                    if (budgetClassify.picList.get(0) <= 28) {
                        classifyResId1 = "jz_" + budgetClassify.picList.get(0) + "_normal";
                        if (budgetClassify.picList.get(0) == 28 && !budgetClassify.name.contains("其他"))
                            classifyResId1 = "sr_" + (budgetClassify.picList.get(0) - 27) + "_normal";
                    } else if (budgetClassify.picList.get(0) == 29) {
                        classifyResId1 = "sr_" + (budgetClassify.picList.get(0) - 27) + "_normal";
                    } else if (budgetClassify.picList.get(0) == 30 || budgetClassify.picList.get(0) == 31) {
                        classifyResId1 = "sr_" + (budgetClassify.picList.get(0) - 26) + "_normal";
                    }

                    // The second slot uses the same mapping on picList index 1, so it needs at
                    // least two picList entries.
                    if (budgetClassify.picList.get(1) <= 28) {
                        classifyResId2 = "jz_" + budgetClassify.picList.get(1) + "_normal";
                        if (budgetClassify.picList.get(1) == 28 && !budgetClassify.name.contains("其他"))
                            classifyResId2 = "sr_" + (budgetClassify.picList.get(1) - 27) + "_normal";
                    } else if (budgetClassify.picList.get(1) == 29) {
                        classifyResId2 = "sr_" + (budgetClassify.picList.get(1) - 27) + "_normal";
                    } else if (budgetClassify.picList.get(1) == 30 || budgetClassify.picList.get(1) == 31) {
                        classifyResId2 = "sr_" + (budgetClassify.picList.get(1) - 26) + "_normal";
                    }

                    Drawable db1 = IconUtil.getDrawableByName(context, classifyResId1, "jz_28_normal");
                    Drawable db2 = IconUtil.getDrawableByName(context, classifyResId2, "jz_28_normal");
                    iv1.setImageDrawable(db1);
                    iv2.setImageDrawable(db2);
                }
            } else {
                // This branch covers every size other than 1 and 2, including 0, and it never
                // checks picImg. It always reads picList indexes 0 to 2, so picList must have at
                // least three entries.
                itemView.findViewById(R.id.dividerHori).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.dividerVerti).setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.VISIBLE);
                iv4.setVisibility(View.VISIBLE);

                if (budgetClassify.picList.get(0) <= 28) {
                    classifyResId1 = "jz_" + budgetClassify.picList.get(0) + "_normal";
                    if (budgetClassify.picList.get(0) == 28 && !budgetClassify.name.contains("其他"))
                        classifyResId1 = "sr_" + (budgetClassify.picList.get(0) - 27) + "_normal";
                } else if (budgetClassify.picList.get(0) == 29) {
                    classifyResId1 = "sr_" + (budgetClassify.picList.get(0) - 27) + "_normal";
                } else if (budgetClassify.picList.get(0) == 30 || budgetClassify.picList.get(0) == 31) {
                    classifyResId1 = "sr_" + (budgetClassify.picList.get(0) - 26) + "_normal";
                }

                if (budgetClassify.picList.get(1) <= 28) {
                    classifyResId2 = "jz_" + budgetClassify.picList.get(1) + "_normal";
                    if (budgetClassify.picList.get(1) == 28 && !budgetClassify.name.contains("其他"))
                        classifyResId2 = "sr_" + (budgetClassify.picList.get(1) - 27) + "_normal";
                } else if (budgetClassify.picList.get(1) == 29) {
                    classifyResId2 = "sr_" + (budgetClassify.picList.get(1) - 27) + "_normal";
                } else if (budgetClassify.picList.get(1) == 30 || budgetClassify.picList.get(1) == 31) {
                    classifyResId2 = "sr_" + (budgetClassify.picList.get(1) - 26) + "_normal";
                }

                if (budgetClassify.picList.get(2) <= 28) {
                    classifyResId3 = "jz_" + budgetClassify.picList.get(2) + "_normal";
                    if (budgetClassify.picList.get(2) == 28 && !budgetClassify.name.contains("其他"))
                        classifyResId3 = "sr_" + (budgetClassify.picList.get(2) - 27) + "_normal";
                } else if (budgetClassify.picList.get(2) == 29) {
                    classifyResId3 = "sr_" + (budgetClassify.picList.get(2) - 27) + "_normal";
                } else if (budgetClassify.picList.get(2) == 30 || budgetClassify.picList.get(2) == 31) {
                    classifyResId3 = "sr_" + (budgetClassify.picList.get(2) - 26) + "_normal";
                }

                // All three lookups are done before any image is set, and they use the same names
                // and the same third argument as the one- and two-slot cases.
                Drawable db1 = IconUtil.getDrawableByName(context, classifyResId1, "jz_28_normal");
                Drawable db2 = IconUtil.getDrawableByName(context, classifyResId2, "jz_28_normal");
                Drawable db3 = IconUtil.getDrawableByName(context, classifyResId3, "jz_28_normal");
                iv1.setImageDrawable(db1);
                iv2.setImageDrawable(db2);
                iv3.setImageDrawable(db3);
                // Slot four is only filled when there are more than three categories. With exactly
                // three, iv4 is still visible and its drawable is cleared.
                if (budgetClassify.classify.size() > 3) {
                    // Index 3 is read only inside this size check, so a bean with exactly three
                    // categories needs only three picList entries.
                    if (budgetClassify.picList.get(3) <= 28) {
                        classifyResId4 = "jz_" + budgetClassify.picList.get(3) + "_normal";
                        if (budgetClassify.picList.get(3) == 28 && !budgetClassify.name.contains("其他"))
                            classifyResId4 = "sr_" + (budgetClassify.picList.get(3) - 27) + "_normal";
                    } else if (budgetClassify.picList.get(3) == 29) {
                        classifyResId4 = "sr_" + (budgetClassify.picList.get(3) - 27) + "_normal";
                    } else if (budgetClassify.picList.get(3) == 30 || budgetClassify.picList.get(3) == 31) {
                        classifyResId4 = "sr_" + (budgetClassify.picList.get(3) - 26) + "_normal";
                    }
                    Drawable db4 = IconUtil.getDrawableByName(context, classifyResId4, "jz_28_normal");
                    iv4.setImageDrawable(db4);
                } else {
                    iv4.setImageDrawable(null);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Both buttons share this listener and are told apart by view id.
            if (v.getId() == R.id.delete) {
                // getAdapterPosition returns NO_POSITION (-1) when the holder is not bound to a
                // current position, for example during a pending removal. The check keeps remove
                // and get from being called with a negative index.
                if (getAdapterPosition() >= 0) {
                    // The caller's list shrinks here, and the range notification of one item comes
                    // next so RecyclerView sees the removal after the data has changed.
                    adapter.budgetClassifies.remove(getAdapterPosition());
                    adapter.notifyItemRangeRemoved(getAdapterPosition(), 1);
                }
            } else if (v.getId() == R.id.modify && getAdapterPosition() >= 0) {
                Context context = v.getContext();
                // The row's context may be the Activity itself or a wrapper around it. Only one
                // wrapper level is unwrapped.
                if (context instanceof Activity) {
                    AddBudgetClassifyActivity.start(((Activity) context), adapter.budgetClassifies.get(getAdapterPosition()), budgetClassifies);
                } else {
                    // The cast requires the wrapper's base context to be an Activity; any other
                    // context throws ClassCastException. The whole list is passed along with the
                    // item, so the started screen receives the same list this adapter shows.
                    AddBudgetClassifyActivity.start(((Activity) ((ContextWrapper) context).getBaseContext()), adapter.budgetClassifies.get(getAdapterPosition()), budgetClassifies);
                }
            }
        }
    }
}
