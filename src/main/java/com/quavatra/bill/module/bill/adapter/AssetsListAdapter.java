/*
 * Binds asset entries to rows of the adapter_assets layout. Each row shows a group label and an
 * icon picked from the entry's type, and a group header appears only where the type changes from
 * the row above. The row also shows the name with an optional card number, optional extra text and
 * the formatted value. All binding happens in onBindData, and clicks go to an optional listener.
 */
package com.quavatra.bill.module.bill.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.model.AssetsModel;

import java.util.List;

public class AssetsListAdapter extends com.yuyh.easyadapter.recyclerview.EasyRVAdapter<AssetsModel> {

    /**
     * These tables are public and static, so every instance shares them and other classes can read
     * them. They are indexed by picIndex minus one and hold 11, 13, 3 and 4 entries.
     */
    public static int[] bankIcons = new int[]{R.drawable.icon_assets_bank_pbc, R.drawable.icon_assets_bank_ccb, R.drawable.icon_assets_bank_abc, R.drawable.icon_assets_bank_icbc, R.drawable.icon_assets_bank_cmb, R.drawable.icon_assets_bank_bcm, R.drawable.icon_assets_bank_ccbc, R.drawable.icon_assets_bank_pdb, R.drawable.icon_assets_bank_ceb, R.drawable.icon_assets_bank_gdb, R.drawable.icon_assets_bank_others};
    public static int[] creditIcons = new int[]{R.drawable.icon_assets_credit_ali, R.drawable.icon_assets_credit_jd, R.drawable.icon_assets_bank_pbc, R.drawable.icon_assets_bank_ccb, R.drawable.icon_assets_bank_abc, R.drawable.icon_assets_bank_icbc, R.drawable.icon_assets_bank_cmb, R.drawable.icon_assets_bank_bcm, R.drawable.icon_assets_bank_ccbc, R.drawable.icon_assets_bank_pdb, R.drawable.icon_assets_bank_ceb, R.drawable.icon_assets_bank_gdb, R.drawable.icon_assets_credit_others};
    public static int[] walletIcons = new int[]{R.drawable.icon_assets_wallet_ali, R.drawable.icon_assets_wallet_wx, R.drawable.icon_assets_wallet_others};
    public static int[] prepayIcons = new int[]{R.drawable.icon_assets_shopping, R.drawable.icon_assets_traffic, R.drawable.icon_assets_school, R.drawable.icon_assets_prepay_others};

    private lib.widget.recycler.adapter.AssetsItemClickListener listener;

    public AssetsListAdapter(Context context, List<AssetsModel> data, lib.widget.recycler.adapter.AssetsItemClickListener listener) {
        super(context, data, R.layout.adapter_assets);
        this.listener = listener;
    }

    @Override
    protected void onBindData(final com.yuyh.easyadapter.recyclerview.EasyRVHolder holder, final int position, final AssetsModel model) {
        // Types 0 to 7 each get a fixed label: cash, debit card, credit card, e-wallet, liability,
        // claim, other assets and stored-value card. Types 0, 4, 5 and 6 choose between two icon
        // variants by whether address is empty, while types 1, 2, 3 and 7 index a table by
        // picIndex.
        if (model.type == 0) {
            holder.setText(R.id.assetsTotalType, "现金");
            if (TextUtils.isEmpty(model.address)) {
                holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_cash1);
            } else {
                holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_cash);
            }
        } else if (model.type == 1) {
            holder.setText(R.id.assetsTotalType, "借记卡");
            // The out-of-range fallback differs from the table's last entry. picIndex 11 shows the
            // bank "others" icon, but picIndex 0 or 12 shows icon_assets_bankcard.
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
        // The header shows for the first item and wherever the type differs from the previous
        // item, so only adjacent rows of one type share a header. For example, types 0, 0, 1 show
        // headers on rows 0 and 2.
        if (position > 0) {
            if (getItem(position - 1).type == model.type) {
                holder.setVisible(R.id.top, View.GONE);
            } else {
                holder.setVisible(R.id.top, View.VISIBLE);
            }
        } else {
            holder.setVisible(R.id.top, View.VISIBLE);
        }
        holder.setVisible(R.id.assetsTotalValue, View.GONE);
        // An entry named "A" with cardNum "1234" is shown as "A(1234)". An empty cardNum shows the
        // name alone.
        if (TextUtils.isEmpty(model.cardNum)) {
            holder.setText(R.id.assetsName, model.name);
        } else {
            holder.setText(R.id.assetsName, model.name + "(" + model.cardNum + ")");
        }
        // The extra view is hidden when the text is empty, and is both shown and filled otherwise,
        // so a recycled row never keeps another entry's extra.
        if (TextUtils.isEmpty(model.extra)) {
            holder.setVisible(R.id.assetsExtra, View.GONE);
        } else {
            holder.setVisible(R.id.assetsExtra, View.VISIBLE);
            holder.setText(R.id.assetsExtra, model.extra);
        }
        holder.setText(R.id.assetsValue, MoneyFormat.format(model.value));

        holder.setVisible(R.id.imgArrow, View.GONE);

        holder.setOnItemViewClickListener(new CenterClickListener() {
            @Override
            public void onViewClick(View v) {
                // Unlike the click wiring in AssetsBankListAdapter, a null listener is allowed
                // here and the tap is ignored.
                if (listener != null) {
                    listener.onItemClick(holder.getItemView(), position, model);
                }
            }
        });
    }
}
