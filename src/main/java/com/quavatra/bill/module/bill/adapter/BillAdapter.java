/*
 * Adapts a list of bills, given by setBills, to list rows that show an icon, a category name, an
 * optional note, a date and a signed, coloured amount. getCount reports zero while no list is set,
 * so the list view asks for no rows until setBills has run. getView reuses a recycled row when one
 * is given and resets every field on it.
 */
package com.quavatra.bill.module.bill.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;
import com.quavatra.bill.module.bill.model.BillModel;

import java.util.List;

/**
 * Plain bill rows (icon, category, note, date, amount) for the search results.
 */
public class BillAdapter extends BaseAdapter {

    private List<BillModel> bills;

    /**
     * Keeps the caller's list itself rather than a copy, and nothing here tells the view to
     * refresh.
     */
    public void setBills(List<BillModel> bills) {
        this.bills = bills;
    }

    public BillModel getBill(int position) {
        return bills.get(position);
    }

    @Override
    public int getCount() {
        return bills == null ? 0 : bills.size();
    }

    @Override
    public Object getItem(int position) {
        return getBill(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the row's place in the list and not the
        // bill.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is given; attachToRoot is false because the list
            // adds the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_item_search, parent, false);
        }
        BillModel bill = bills.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.searchBillIcon);
        TextView name = (TextView) convertView.findViewById(R.id.searchBillName);
        TextView extra = (TextView) convertView.findViewById(R.id.searchBillExtra);
        TextView date = (TextView) convertView.findViewById(R.id.searchBillDate);
        TextView value = (TextView) convertView.findViewById(R.id.searchBillValue);

        boolean defaultItem = BillListAdapter.isDefaultItem(bill);
        name.setText(defaultItem ? BillListAdapter.getTypeName(bill.type, bill.nameIndex) : bill.name);
        // For a default item, an expense with nameIndex 2 gives "jz_3_click" and an income gives
        // "sr_3_click". Other bills pass the type folded to 0 or 1.
        String iconName = defaultItem ? (bill.type == 0 ? "jz_" : "sr_") + (bill.nameIndex + 1) + "_click"
                : WriteBillActivity.getIconName(bill.type == 0 ? 0 : 1, bill.picIndex, bill.name);
        Resources resources = parent.getResources();
        int id = resources.getIdentifier(iconName, "drawable", parent.getContext().getPackageName());
        // getIdentifier returns 0 when no drawable has that name; the image is cleared so a
        // recycled row does not keep the previous bill's icon.
        if (id != 0) {
            icon.setImageResource(id);
        } else {
            icon.setImageDrawable(null);
        }
        // Visibility is set in both branches because a recycled row may still hide or show a note
        // from another bill.
        if (TextUtils.isEmpty(bill.extra)) {
            extra.setVisibility(View.GONE);
        } else {
            extra.setVisibility(View.VISIBLE);
            extra.setText(bill.extra);
        }
        date.setText(DateUtils.format(bill.time, "yyyy-MM-dd"));
        // Type 0 is shown as an expense with a minus sign; any other type is shown as income with
        // a plus sign.
        if (bill.type == 0) {
            value.setText("-" + MoneyFormat.format(bill.value));
            value.setTextColor(resources.getColor(R.color.zhichu_color));
        } else {
            value.setText("+" + MoneyFormat.format(bill.value));
            value.setTextColor(resources.getColor(R.color.shouru_color));
        }
        return convertView;
    }
}
