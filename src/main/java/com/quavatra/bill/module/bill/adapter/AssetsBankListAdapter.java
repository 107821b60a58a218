/*
 * Binds asset entries to rows of the adapter_assets_list layout. Each row shows an icon chosen
 * from the entry's type and picIndex, plus the entry's name, and passes row clicks to the listener
 * given at construction. All binding happens in onBindData each time a row is bound, and the four
 * icon tables are read only there.
 */
package com.quavatra.bill.module.bill.adapter;

import android.content.Context;
import android.view.View;

import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.model.AssetsModel;

import java.util.List;

public class AssetsBankListAdapter extends com.yuyh.easyadapter.recyclerview.EasyRVAdapter<AssetsModel> {

    /**
     * Icon tables are indexed by picIndex minus one, so picIndex 1 maps to element 0. bankIcons
     * holds 11 entries, creditIcons 13, walletIcons 3 and prepayIcons 4, and each ends with its
     * group's "others" icon.
     */
    private int[] bankIcons = new int[]{R.drawable.icon_assets_bank_pbc, R.drawable.icon_assets_bank_ccb, R.drawable.icon_assets_bank_abc, R.drawable.icon_assets_bank_icbc, R.drawable.icon_assets_bank_cmb, R.drawable.icon_assets_bank_bcm, R.drawable.icon_assets_bank_ccbc, R.drawable.icon_assets_bank_pdb, R.drawable.icon_assets_bank_ceb, R.drawable.icon_assets_bank_gdb, R.drawable.icon_assets_bank_others};
    private int[] creditIcons = new int[]{R.drawable.icon_assets_credit_ali, R.drawable.icon_assets_credit_jd, R.drawable.icon_assets_bank_pbc, R.drawable.icon_assets_bank_ccb, R.drawable.icon_assets_bank_abc, R.drawable.icon_assets_bank_icbc, R.drawable.icon_assets_bank_cmb, R.drawable.icon_assets_bank_bcm, R.drawable.icon_assets_bank_ccbc, R.drawable.icon_assets_bank_pdb, R.drawable.icon_assets_bank_ceb, R.drawable.icon_assets_bank_gdb, R.drawable.icon_assets_credit_others};
    private int[] walletIcons = new int[]{R.drawable.icon_assets_wallet_ali, R.drawable.icon_assets_wallet_wx, R.drawable.icon_assets_wallet_others};
    private int[] prepayIcons = new int[]{R.drawable.icon_assets_shopping, R.drawable.icon_assets_traffic, R.drawable.icon_assets_school, R.drawable.icon_assets_prepay_others};

    /**
     * Every row click calls this without a null check, so a null listener would throw when a row
     * is tapped.
     */
    private lib.widget.recycler.adapter.AssetsItemClickListener listener;

    public AssetsBankListAdapter(Context context, List<AssetsModel> data, lib.widget.recycler.adapter.AssetsItemClickListener listener) {
        super(context, data, R.layout.adapter_assets_list);
        this.listener = listener;
    }

    @Override
    protected void onBindData(final com.yuyh.easyadapter.recyclerview.EasyRVHolder holder, final int position, final AssetsModel model) {
        // Only type codes 1, 2, 3 and 7 choose an icon here. Any other type binds just the name
        // and the click handler.
        if (model.type == 1) {
            //储蓄卡
            if (model.picIndex > 0 && model.picIndex <= bankIcons.length) {
                holder.setImageResource(R.id.imgBank, bankIcons[model.picIndex - 1]);
            } else {
                holder.setImageResource(R.id.imgBank, R.drawable.icon_assets_bank_others);
            }
        } else if (model.type == 2) {
            //信用卡
            if (model.picIndex > 0 && model.picIndex <= creditIcons.length) {
                holder.setImageResource(R.id.imgBank, creditIcons[model.picIndex - 1]);
            } else {
                holder.setImageResource(R.id.imgBank, R.drawable.icon_assets_credit_others);
            }
        } else if (model.type == 3) {
            //电子钱包
            if (model.picIndex > 0 && model.picIndex <= walletIcons.length) {
                holder.setImageResource(R.id.imgBank, walletIcons[model.picIndex - 1]);
            } else {
                holder.setImageResource(R.id.imgBank, R.drawable.icon_assets_wallet_others);
            }
        } else if (model.type == 7) {
            //储值卡
            if (model.picIndex > 0 && model.picIndex <= prepayIcons.length) {
                holder.setImageResource(R.id.imgBank, prepayIcons[model.picIndex - 1]);
            } else {
                holder.setImageResource(R.id.imgBank, R.drawable.icon_assets_prepay_others);
            }
        }
        holder.setText(R.id.tvBankName, model.name);
        holder.setOnItemViewClickListener(new CenterClickListener() {
            @Override
            public void onViewClick(View v) {
                // position and model are the values captured when this row was bound, not values
                // read again at click time.
                listener.onItemClick(holder.getItemView(), position, model);
            }
        });
    }
}
