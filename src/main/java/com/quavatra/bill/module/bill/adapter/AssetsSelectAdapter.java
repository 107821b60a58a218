/*
 * Fills an adapter_assets row for each asset account. The type code 0 to 7 picks a Chinese
 * category label and an icon. The name gets the card number appended, the extra line and value are
 * filled, and the total value and arrow views are hidden. The "top" header view is shown on the
 * first row and wherever an item's type differs from the one before it, so the list needs to
 * arrive grouped by type. A row click is passed to the AssetsItemClickListener given to the
 * constructor, along with the row's view, position and model.
 */
package com.quavatra.bill.module.bill.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.model.AssetsModel;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;

import lib.widget.recycler.adapter.AssetsItemClickListener;

import java.util.List;

import com.quavatra.base.listener.CenterClickListener;

import com.quavatra.base.util.MoneyFormat;

public class AssetsSelectAdapter extends EasyRVAdapter<AssetsModel> {

    private Context context;
    private AssetsItemClickListener clickListener;
    /**
     * picIndex is 1-based into these tables: 1 selects element 0. A value of 0, a negative value,
     * or one beyond the length falls back to the type's generic icon. The arrays are static, so
     * every adapter instance shares them.
     */
    public static int[] bankIcons = new int[]{
            R.drawable.icon_assets_bank_pbc,
            R.drawable.icon_assets_bank_ccb,
            R.drawable.icon_assets_bank_abc,
            R.drawable.icon_assets_bank_icbc,
            R.drawable.icon_assets_bank_cmb,
            R.drawable.icon_assets_bank_bcm,
            R.drawable.icon_assets_bank_ccbc,
            R.drawable.icon_assets_bank_pdb,
            R.drawable.icon_assets_bank_ceb,
            R.drawable.icon_assets_bank_gdb,
            R.drawable.icon_assets_bank_others
    };
    /**
     * Two credit entries come first, so picIndex 3 here selects the same drawable that picIndex 1
     * selects in bankIcons.
     */
    public static int[] creditIcons = new int[]{
            R.drawable.icon_assets_credit_ali,
            R.drawable.icon_assets_credit_jd,
            R.drawable.icon_assets_bank_pbc,
            R.drawable.icon_assets_bank_ccb,
            R.drawable.icon_assets_bank_abc,
            R.drawable.icon_assets_bank_icbc,
            R.drawable.icon_assets_bank_cmb,
            R.drawable.icon_assets_bank_bcm,
            R.drawable.icon_assets_bank_ccbc,
            R.drawable.icon_assets_bank_pdb,
            R.drawable.icon_assets_bank_ceb,
            R.drawable.icon_assets_bank_gdb,
            R.drawable.icon_assets_credit_others
    };
    public static int[] walletIcons = new int[]{
            R.drawable.icon_assets_wallet_ali,
            R.drawable.icon_assets_wallet_wx,
            R.drawable.icon_assets_wallet_others
    };
    public static int[] prepayIcons = new int[]{
            R.drawable.icon_assets_shopping,
            R.drawable.icon_assets_traffic,
            R.drawable.icon_assets_school,
            R.drawable.icon_assets_prepay_others
    };

    public AssetsSelectAdapter(Context context, List<AssetsModel> list, AssetsItemClickListener listener) {
        super(context, list, R.layout.adapter_assets);
        this.context = context;
        this.clickListener = listener;
    }

    @Override
    protected void onBindData(final EasyRVHolder holder, final int position, final AssetsModel model) {
        // Types 0, 4, 5 and 6 choose between two drawables depending on whether address is empty,
        // while types 1, 2, 3 and 7 use picIndex. A type outside 0 to 7 sets neither the label nor
        // the icon.
        if (model.type == 0) {
            holder.setText(R.id.assetsTotalType, "现金");
            if (TextUtils.isEmpty(model.address)) {
                holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_cash1);
            } else {
                holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_cash);
            }
        } else if (model.type == 1) {
            holder.setText(R.id.assetsTotalType, "借记卡");
            // bankIcons has 11 entries, so picIndex 11 gives icon_assets_bank_others and picIndex
            // 12 falls back to icon_assets_bankcard.
            if (model.picIndex > 0 && model.picIndex <= bankIcons.length) {
                holder.setImageResource(R.id.assetsIcon, bankIcons[model.picIndex-1]);
            } else {
                holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_bankcard);
            }
        } else if (model.type == 2) {
            holder.setText(R.id.assetsTotalType, "信用卡");
            if (model.picIndex > 0 && model.picIndex <= creditIcons.length) {
                holder.setImageResource(R.id.assetsIcon, creditIcons[model.picIndex-1]);
            } else {
                holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_creditcard);
            }
        } else if (model.type == 3) {
            holder.setText(R.id.assetsTotalType, "电子钱包");
            if (model.picIndex > 0 && model.picIndex <= walletIcons.length) {
                holder.setImageResource(R.id.assetsIcon, walletIcons[model.picIndex-1]);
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
                holder.setImageResource(R.id.assetsIcon, prepayIcons[model.picIndex-1]);
            } else {
                holder.setImageResource(R.id.assetsIcon, R.drawable.icon_assets_prepay);
            }
        }
        // Only the previous item is compared, so items of one type must be adjacent to get a
        // single header. For example, types 1,1,2,1 show headers on rows 0, 2 and 3.
        if (position > 0) {
            AssetsModel preModel = getItem(position-1);
            if (preModel.type == model.type) {
                holder.setVisible(R.id.top, View.GONE);
            } else {
                holder.setVisible(R.id.top, View.VISIBLE);
            }
        } else {
            holder.setVisible(R.id.top, View.VISIBLE);
        }
        // The total-value view is hidden on every row, whatever the type.
        holder.setVisible(R.id.assetsTotalValue, View.GONE);
        // TextUtils.isEmpty treats null as empty. Otherwise name "Card" with cardNum "1234" shows
        // "Card(1234)".
        if (TextUtils.isEmpty(model.cardNum)) {
            holder.setText(R.id.assetsName, model.name);
        } else {
            holder.setText(R.id.assetsName, model.name + "(" + model.cardNum + ")");
        }

        // The extra line is made visible again when text is present, because an earlier bind may
        // have hidden it.
        if (TextUtils.isEmpty(model.extra)) {
            holder.setVisible(R.id.assetsExtra, View.GONE);
        } else {
            holder.setVisible(R.id.assetsExtra, View.VISIBLE);
            holder.setText(R.id.assetsExtra, model.extra);
        }

        holder.setText(R.id.assetsValue, MoneyFormat.formatMoney(model.value));
        holder.setVisible(R.id.imgArrow, View.GONE);
        // A new listener is set on each bind and captures this bind's position and model. If
        // clickListener is null, a click does nothing.
        holder.setOnItemViewClickListener(new CenterClickListener() {
            @Override
            public void onViewClick(View v) {
                if (clickListener != null)
                    clickListener.onItemClick(holder.getItemView(), position, model);
            }
        });
    }
}
