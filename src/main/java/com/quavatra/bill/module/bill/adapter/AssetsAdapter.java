/*
 * Binds a list of asset accounts to RecyclerView rows, with a separate row type for an add-asset
 * button. Each normal row gets a type label and an icon chosen from the asset type and picture
 * index. When a row starts a run of the same type, it also shows a group header with that type's
 * total, and every row shows the account name, optional extra text and formatted value. Group
 * totals come from a database query per header, summed in showTypeTotal. Clicks and long clicks on
 * rows, and clicks on the add button, go to the listeners given to the constructor.
 */
package com.quavatra.bill.module.bill.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.ChartColorUtils;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.model.AssetsModel;

import java.math.BigDecimal;
import java.util.List;

import lib.widget.recycler.adapter.AssetsItemClickListener;
import lib.widget.recycler.adapter.AssetsItemLongClickListener;
import lib.widget.recycler.adapter.BaseRecyclerAdapter;
import lib.widget.recycler.adapter.RecyclerViewHolder;

public class AssetsAdapter extends BaseRecyclerAdapter<AssetsModel> {

    /**
     * Debit card icons are indexed by picIndex minus one, so picIndex 1 selects the first entry
     * and 11 the last; any other value falls back to the generic bank card icon.
     */
    private int[] bankIcons = {R.drawable.icon_assets_bank_pbc,    //  中国人民银行 1
            R.drawable.icon_assets_bank_ccb,    //  建设银行     2
            R.drawable.icon_assets_bank_abc,    //  农业银行     3
            R.drawable.icon_assets_bank_icbc,   //  工商银行     4
            R.drawable.icon_assets_bank_cmb,    //  招商银行     5
            R.drawable.icon_assets_bank_bcm,    //  交通银行     6
            R.drawable.icon_assets_bank_ccbc,   //  中信银行     7
            R.drawable.icon_assets_bank_pdb,    //  浦发银行     8
            R.drawable.icon_assets_bank_ceb,    //  光大银行     9
            R.drawable.icon_assets_bank_gdb,    //  广发银行     10
            R.drawable.icon_assets_bank_others};//  其他银行     11


    /**
     * Credit icons use the same 1-based picIndex scheme but start with two credit services before
     * the bank icons, so the same picIndex picks a different bank here than in bankIcons: picIndex
     * 3 gives the first bank icon.
     */
    private int[] creditIcons = {R.drawable.icon_assets_credit_ali, //  蚂蚁花呗
            R.drawable.icon_assets_credit_jd,   //  京东白条
            R.drawable.icon_assets_bank_pbc,        //  中国人民银行
            R.drawable.icon_assets_bank_ccb,        //  建设银行
            R.drawable.icon_assets_bank_abc,        //  农业银行
            R.drawable.icon_assets_bank_icbc,       //  工商银行
            R.drawable.icon_assets_bank_cmb,        //  招商银行
            R.drawable.icon_assets_bank_bcm,        //  交通银行
            R.drawable.icon_assets_bank_ccbc,       //  中信银行
            R.drawable.icon_assets_bank_pdb,        //  浦发银行
            R.drawable.icon_assets_bank_ceb,        //  光大银行
            R.drawable.icon_assets_bank_gdb,        //  广发银行
            R.drawable.icon_assets_credit_others};  //  其他信用卡


    /**
     * Wallet icons cover picIndex 1 to 3; the prepaid-card icons below follow the same 1-based
     * scheme with picIndex 1 to 4.
     */
    private int[] walletIcons = {R.drawable.icon_assets_wallet_ali, //  支付宝
            R.drawable.icon_assets_wallet_wx,   //  微信
            R.drawable.icon_assets_wallet_others};  //  其他电子钱包

    private int[] prepayIcons = {R.drawable.icon_assets_shopping,   //  购物
            R.drawable.icon_assets_traffic, //  交通
            R.drawable.icon_assets_school,  //  校园
            R.drawable.icon_assets_prepay_others};  //  其他储值卡

    /**
     * The view types index the two layouts passed to the constructor, so they must stay 0 and 1.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_ADD = 1;

    /**
     * Each of the two item listeners is checked for null before use, while addClickListener is
     * passed straight to the add button.
     */
    private AssetsItemClickListener itemClickListener;
    private AssetsItemLongClickListener itemLongClickListener;
    private View.OnClickListener addClickListener;


    public AssetsAdapter(Context context, List<AssetsModel> list, AssetsItemClickListener itemClickListener,
                         AssetsItemLongClickListener itemLongClickListener,
                         View.OnClickListener addClickListener) {
        super(context, list, R.layout.adapter_assets, R.layout.adapter_assets_add);
        this.itemClickListener = itemClickListener;
        this.itemLongClickListener = itemLongClickListener;
        this.addClickListener = addClickListener;
    }


    @Override
    public int getViewType(int position, AssetsModel model) {

        // A row is the add button only when both conditions hold; a model with type above 10 and
        // any other address is bound as a normal row.
        if (model.type > 10 && "AddAssets".equals(model.address)) {

            return TYPE_ADD;

        } else {
            return TYPE_NORMAL;
        }
    }


    @Override
    protected void onBind(final RecyclerViewHolder holder, final int position, final AssetsModel model) {
        int viewType = getItemViewType(position);

        if (TYPE_NORMAL == viewType) {

            // Types 0 to 7 choose the label and icon. Cash, liabilities, claims and other assets
            // switch between two icons depending on whether address is empty, while cards and
            // wallets use picIndex.
            if (model.type == 0) {
                holder.setText(R.id.assetsTotalType, "现金");

                if (TextUtils.isEmpty(model.address)) {
                    holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_cash1);

                } else {
                    holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_cash);
                }

            } else if (model.type == 1) {
                holder.setText(R.id.assetsTotalType, "借记卡");

                // The bounds check keeps picIndex within 1 to the array length; for example,
                // picIndex 0 or 12 shows the generic bank card icon.
                if (model.picIndex > 0 && model.picIndex <= bankIcons.length) {
                    holder.setImageResource(R.id.assetsIcon, bankIcons[model.picIndex - 1]);

                } else {
                    holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_bankcard);
                }

            } else if (model.type == 2) {
                holder.setText(R.id.assetsTotalType, "信用卡");

                if (model.picIndex > 0 && model.picIndex <= creditIcons.length) {
                    holder.setImageResource(R.id.assetsIcon, creditIcons[model.picIndex - 1]);

                } else {
                    holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_creditcard);

                }

            } else if (model.type == 3) {
                holder.setText(R.id.assetsTotalType, "电子钱包");

                if (model.picIndex > 0 && model.picIndex <= walletIcons.length) {
                    holder.setImageResource(R.id.assetsIcon, walletIcons[model.picIndex - 1]);

                } else {
                    holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_wallet);
                }

            } else if (model.type == 4) {
                holder.setText(R.id.assetsTotalType, "负债");

                if (TextUtils.isEmpty(model.address)) {
                    holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_liabilities1);

                } else {
                    holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_liabilities);
                }

            } else if (model.type == 5) {
                holder.setText(R.id.assetsTotalType, "债权");

                if (TextUtils.isEmpty(model.address)) {
                    holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_claim1);

                } else {
                    holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_claim);
                }
            } else if (model.type == 6) {
                holder.setText(R.id.assetsTotalType, "其他资产");

                if (TextUtils.isEmpty(model.address)) {
                    holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_others1);

                } else {
                    holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_others);
                }

            } else if (model.type == 7) {
                holder.setText(R.id.assetsTotalType, "储值卡");

                if (model.picIndex > 0 && model.picIndex <= prepayIcons.length) {
                    holder.setImageResource(R.id.assetsIcon, prepayIcons[model.picIndex - 1]);

                } else {
                    holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_prepay);
                }

            }

            // Only the first row of each run of equal types shows the header and total, so rows of
            // one type must be adjacent in the list for each type to get a single header; the row
            // at position 0 always shows it.
            if (position > 0) {
                AssetsModel previous = getItem(position - 1);

                if (previous.type == model.type) {
                    holder.setVisibility(R.id.top, View.GONE);

                } else {
                    holder.setVisibility(R.id.top, View.VISIBLE);
                    TextView totalValueTv = (TextView) holder.getView(R.id.assetsTotalValue);
                    showTypeTotal(totalValueTv, model);
                }

            } else {
                holder.setVisibility(R.id.top, View.VISIBLE);
                TextView totalValueTv = (TextView) holder.getView(R.id.assetsTotalValue);
                showTypeTotal(totalValueTv, model);
            }

            // When a card number is present it is appended in parentheses; for example, name
            // "Salary" and cardNum "1234" give "Salary(1234)".
            if (TextUtils.isEmpty(model.cardNum)) {
                holder.setText(R.id.assetsName, model.name);

            } else {
                holder.setText(R.id.assetsName, model.name + "(" + model.cardNum + ")");
            }


            // Visibility is set in both branches because row views are recycled and may carry the
            // previous row's state.
            if (TextUtils.isEmpty(model.extra)) {
                holder.setVisibility(R.id.assetsExtra, View.GONE);
            } else {
                holder.setVisibility(R.id.assetsExtra, View.VISIBLE);
                holder.setText(R.id.assetsExtra, model.extra);
            }

            holder.setText(R.id.assetsValue, MoneyFormat.format(model.value));

            // The position and model passed on are the ones captured at bind time, not looked up
            // at click time.
            holder.setOnItemClickListener(new CenterClickListener() {
                @Override
                public void onViewClick(View v) {

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder.getItemView(), position, model);
                    }
                }
            });
            holder.setOnItemLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(holder.getItemView(), position, model);
                    }
                    // Returning true consumes the long press even when no listener is set, so a
                    // normal click does not also fire.
                    return true;
                }
            });

        } else if (TYPE_ADD == viewType) {

            holder.setOnClickListener(R.id.assetsAdd, addClickListener);
            // The background is built by ChartColorUtils from the current skin's "title_bg_color",
            // passed twice, and is rebuilt on every bind, so a skin change takes effect on the
            // next rebind.
            holder.setBackground(R.id.assetsAdd, ChartColorUtils.createShapeDrawable(com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getColor("title_bg_color"), com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getColor("title_bg_color"), 2, 14f));
        }
    }

    /**
     * 显示类型统计
     */
    public void showTypeTotal(final TextView view, final AssetsModel model) {
        try {
            // Queries every stored asset of the model's type on each call, so the header total
            // reflects the database rather than the adapter's list; the query runs on the thread
            // that calls onBind.
            List<AssetsModel> list = DatabaseManager.queryBuilder(AssetsModel.class).where().eq("type", model.type).query();

            double total = 0;

            for (int i = 0; i < list.size(); i++) {
                AssetsModel item = list.get(i);
                // Each step converts both values through their decimal string form and adds them
                // as BigDecimal, so binary rounding does not build up: 0.1 plus 0.2 gives exactly
                // 0.3 instead of 0.30000000000000004.
                BigDecimal value = new BigDecimal(String.valueOf(item.value));
                BigDecimal result = new BigDecimal(String.valueOf(total));
                result = result.add(value);
                total = result.doubleValue();
            }

            // An empty result formats a total of 0.
            view.setText(MoneyFormat.format(total));

        } catch (Exception e) {
            // Any query failure is only logged, and the total text stays as it was.
            e.printStackTrace();
        }

    }
}
