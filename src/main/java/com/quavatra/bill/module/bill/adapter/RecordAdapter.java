/*
 * Binds a mixed list of bills and accounts awaiting restore, one row per item, with a section
 * header wherever the item's class differs from the row above. Bill rows go through an icon-name
 * mapping, skin lookup with app-drawable fallback, optional tint and an image thumbnail, with no
 * day totals. Account rows show the account name and a colored icon chosen by colorIndex, and they
 * hide the bill-only views. Data arrives through setItems and is read straight from that list on
 * each bind.
 */
package com.quavatra.bill.module.bill.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavatra.base.util.ChartColorUtils;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.bill.view.ImageViewerDialog;
import com.zhy.changeskin.IconSkinManager;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class RecordAdapter extends BaseAdapter {

    private Context context;

    private Resources resources;
    /**
     * Holds BillModel and AccountModel entries side by side; getView tells them apart with
     * instanceof and groups them by class name.
     */
    private List<BaseOrmModel> items;
    private Calendar calendar = Calendar.getInstance();

    public RecordAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    @Override
    public BaseOrmModel getItem(int i) {
        // An empty or unset list gives null; a non-empty one still throws for an out-of-range
        // index.
        if (items == null || items.size() == 0) {
            return null;
        }
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // A recycled row may have shown either kind of item, so each branch below resets the
            // views the other kind changes.
            view = inflater.inflate(R.layout.adapter_bill_recycle, null);
        }
        TextView billvalue = (TextView) view.findViewById(R.id.billvalue);
        TextView top = (TextView) view.findViewById(R.id.top);

        ImageView billicon = (ImageView) view.findViewById(R.id.billicon);
        TextView billtype = (TextView) view.findViewById(R.id.billtype);

        TextView billextra = (TextView) view.findViewById(R.id.billextra);
        final ImageView billImg = (ImageView) view.findViewById(R.id.billImg);

        BaseOrmModel baseModel = getItem(position);

        // The header shows on the first row and wherever the previous item's class name differs.
        // For example, bill, bill, account shows headers on rows 0 and 2, so items of one kind
        // share a header only while they are adjacent.
        if (0 == position) {
            top.setVisibility(View.VISIBLE);
        } else if (position > 0) {
            BaseOrmModel preModel = getItem(position - 1);
            String preTag = preModel.getClass().getSimpleName();
            String currentTag = baseModel.getClass().getSimpleName();
            if (preTag.equals(currentTag)) {
                top.setVisibility(View.GONE);
            } else {
                top.setVisibility(View.VISIBLE);
            }
        } else {
            top.setVisibility(View.GONE);
        }

        if (baseModel instanceof BillModel) {
            final BillModel billModel = (BillModel) baseModel;
            calendar.setTimeInMillis(billModel.time);

            // Header text marks the bills waiting to be restored; the account branch sets the
            // ledger equivalent.
            top.setText("待恢复账单");
            // Shown again here because account rows hide the amount, and this row may be recycled
            // from one.
            billvalue.setVisibility(View.VISIBLE);

            Drawable drawable;
            String skinName = IconSkinManager.getInstance().getCurrentSkinName();

            // Type 0 is expense; every other type value takes the income branch.
            if (billModel.type == 0) {//支出



                String resourceName = "";
                // Maps an expense picIndex to an icon name: 1 to 27 stay as "jz_N"; 28 becomes
                // "sr_1" unless the name contains the "other" label; 29 becomes "sr_2"; 30 and 31
                // become "sr_4" and "sr_5". A higher value falls back to "jz_1".
                if (billModel.picIndex <= 28) {
                    resourceName = "jz_" + billModel.picIndex + "_click";
                    if (billModel.picIndex == 28 && billModel.name != null && !billModel.name.contains("其他")) {
                        resourceName = "sr_" + (billModel.picIndex - 27) + "_click";
                    }
                } else if (billModel.picIndex == 29) {
                    resourceName = "sr_" + (billModel.picIndex - 27) + "_click";
                } else if (billModel.picIndex == 30 || billModel.picIndex == 31) {
                    resourceName = "sr_" + (billModel.picIndex - 26) + "_click";
                } else {
                    resourceName = "jz_1_click";
                }


                // Default-icon bills use nameIndex + 1 instead, e.g. nameIndex 4 gives jz_5_click;
                // the skin resource is tried first, then the app drawable of the same name.
                if (isDefaultIcon(billModel)) {
                    resourceName = "jz_" + (billModel.nameIndex + 1) + "_click";
                    drawable = IconSkinManager.getInstance().getResourceManager().getDrawableByName(resourceName);
                    if (drawable == null) {//如果皮肤里查获取皮肤出错则取默认图标
                        drawable = resources.getDrawable(
                                resources.getIdentifier(
                                        resourceName,
                                        "drawable",
                                        context.getPackageName()));
                    }
                } else {
                    drawable = IconSkinManager.getInstance().getResourceManager().getDrawableByName(resourceName);
                    if (drawable == null) {//如果皮肤里查获取皮肤出错则取默认图标
                        drawable = resources.getDrawable(
                                resources.getIdentifier(
                                        resourceName,
                                        "drawable",
                                        context.getPackageName()));
                    }
                }
                // Only an empty skin name or skin "2" tints the mutated drawable by row position;
                // other skins use it as is.
                if (TextUtils.isEmpty(skinName) || "2".equals(skinName)) {
                    //mutate 保证该控件的drawable和其他控件不会产生影响
                    billicon.setImageDrawable(ChartColorUtils.tint(drawable.mutate(), position));
                } else {
                    billicon.setImageDrawable(drawable);
                }

                String url = billModel.picImg;
                // An http picImg is then loaded by Glide into the same icon view and takes the
                // place of the drawable once loaded.
                if (url != null && !url.equals("") && billModel.picImg.startsWith("http")) {
                    Glide.with(context).load(billModel.picImg).into(billicon);
                }

                // Expense shows a minus sign in pink, income a plus sign in green.
                billvalue.setText("-" + MoneyFormat.format(billModel.value));
                billvalue.setTextColor(0xFFFF9AB7);
            } else {//收入
                // Values above 31 are reset to 1 on the model itself, so the list item keeps the
                // change.
                if (billModel.picIndex > 31) {
                    billModel.picIndex = 1;
                }
                String resourceName = "";
                // Income mapping examples: 2 gives sr_2_click, 31 gives sr_5_click and 9 gives
                // jz_5_click. 5 gives jz_1_click unless the name contains the other label, which
                // makes it sr_5_click. 30 gives jz_27_click.
                if (billModel.picIndex < 5) {
                    resourceName = "sr_" + billModel.picIndex + "_click";
                } else if (billModel.picIndex == 31) {
                    resourceName = "sr_5_click";
                } else if (billModel.picIndex >= 5 && billModel.picIndex < 25) {
                    resourceName = "jz_" + (billModel.picIndex - 4) + "_click";
                    if (billModel.picIndex == 5 && billModel.name != null && billModel.name.contains("其他")) {
                        resourceName = "sr_" + billModel.picIndex + "_click";
                    }
                } else if (billModel.picIndex >= 25 && billModel.picIndex < 31) {
                    resourceName = "jz_" + (billModel.picIndex - 3) + "_click";
                }


                // Default income icons come from the sr_ set, e.g. nameIndex 0 gives sr_1_click.
                if (isDefaultIcon(billModel)) {
                    resourceName = "sr_" + (billModel.nameIndex + 1) + "_click";
                    drawable = IconSkinManager.getInstance().getResourceManager().getDrawableByName(resourceName);
                    if (drawable == null) {//如果皮肤里查获取皮肤出错则取默认图标
                        drawable = resources.getDrawable(
                                resources.getIdentifier(
                                        resourceName,
                                        "drawable",
                                        context.getPackageName()));
                    }
                } else {
                    drawable = IconSkinManager.getInstance().getResourceManager().getDrawableByName(resourceName);
                    if (drawable == null) {//如果皮肤里查获取皮肤出错则取默认图标
                        drawable = resources.getDrawable(
                                resources.getIdentifier(
                                        resourceName,
                                        "drawable",
                                        context.getPackageName()));
                    }
                }

                if (TextUtils.isEmpty(skinName) || "2".equals(skinName)) {
                    //mutate 保证该控件的drawable和其他控件不会产生影响
                    billicon.setImageDrawable(ChartColorUtils.tint(drawable.mutate(), position));
                } else {
                    billicon.setImageDrawable(drawable);
                }

                String url = billModel.picImg;
                if (url != null && !url.equals("") && billModel.picImg.startsWith("http")) {
                    Glide.with(context).load(billModel.picImg).into(billicon);
                }

                billvalue.setText("+" + MoneyFormat.format(billModel.value));
                billvalue.setTextColor(0xFF81E57F);
            }

            // Default-icon bills show the category label picked by nameIndex; others show just
            // their own name.
            if (isDefaultIcon(billModel)) {
                billtype.setText(getCategoryName(billModel.type, billModel.nameIndex));
            } else {
                billtype.setText(billModel.name);
            }


            // An empty remark hides the line and clears its text so nothing from a recycled row
            // stays.
            if (!TextUtils.isEmpty(billModel.extra)) {
                billextra.setText(billModel.extra);
                billextra.setVisibility(View.VISIBLE);
            } else {
                billextra.setText("");
                billextra.setVisibility(View.GONE);
            }


            // Fewer than 5 characters counts as no image. Otherwise the thumbnail starts hidden
            // with no click handler and appears only once the text parses as a non-empty JSON
            // array, so an empty array or a parse failure leaves it hidden.
            if (TextUtils.isEmpty(billModel.billImg) || billModel.billImg.length() < 5) {
                billImg.setVisibility(View.GONE);
                billImg.setTag(null);
                billImg.setOnClickListener(null);
            } else {
                billImg.setVisibility(View.GONE);
                billImg.setOnClickListener(null);

                try {
                    JSONArray imgAry = new JSONArray(billModel.billImg);
                    if (imgAry.length() > 0) {
                        billImg.setVisibility(View.VISIBLE);
                        // The first entry is the thumbnail; tapping opens the viewer on the full
                        // JSON string at index 0.
                        Glide.with(context).load(imgAry.get(0).toString()).into(billImg);
                        billImg.setOnClickListener(new CenterClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                ImageViewerDialog.getInstance().show(context, billModel.billImg, 0);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (baseModel instanceof AccountModel) {
            //账户
            final AccountModel accountModel = (AccountModel) baseModel;
            // Account rows hide the amount, remark and thumbnail and drop the thumbnail's click
            // handler, so nothing from a recycled bill row remains.
            billtype.setText(accountModel.name);
            top.setText("待恢复账本");

            billicon.setImageDrawable(context.getResources().getDrawable(R.drawable.account_bg_4));
            billvalue.setVisibility(View.GONE);
            billextra.setText("");
            billextra.setVisibility(View.GONE);
            billImg.setVisibility(View.GONE);
            billImg.setTag(null);
            billImg.setOnClickListener(null);

            // colorIndex 1 to 8 selects account_bg_1 to account_bg_8; any other value, including 0
            // or a negative, uses account_bg_1.
            int currentIndex = accountModel.colorIndex;
            switch (currentIndex) {
                case 1:
                    billicon.setImageDrawable(context.getResources().getDrawable(R.drawable.account_bg_1));
                    break;
                case 2:
                    billicon.setImageDrawable(context.getResources().getDrawable(R.drawable.account_bg_2));
                    break;
                case 3:
                    billicon.setImageDrawable(context.getResources().getDrawable(R.drawable.account_bg_3));
                    break;
                case 4:
                    billicon.setImageDrawable(context.getResources().getDrawable(R.drawable.account_bg_4));
                    break;
                case 5:
                    billicon.setImageDrawable(context.getResources().getDrawable(R.drawable.account_bg_5));
                    break;
                case 6:
                    billicon.setImageDrawable(context.getResources().getDrawable(R.drawable.account_bg_6));
                    break;
                case 7:
                    billicon.setImageDrawable(context.getResources().getDrawable(R.drawable.account_bg_7));
                    break;
                case 8:
                    billicon.setImageDrawable(context.getResources().getDrawable(R.drawable.account_bg_8));
                    break;
                default:
                    billicon.setImageDrawable(context.getResources().getDrawable(R.drawable.account_bg_1));
                    break;
            }
        }
        return view;
    }

    /**
     * Keeps the caller's list by reference and does not refresh the view itself.
     */
    public void setItems(List<BaseOrmModel> items) {
        this.items = items;
    }

    /**
     * Type 0 reads the expense names and other types the income names; index must lie inside that
     * array.
     */
    private String getCategoryName(int type, int index) {
        if (type == 0) {
            return WriteBillActivity.expenseNames[index];
        } else {
            return WriteBillActivity.incomeNames[index];
        }
    }

    /**
     * No name or picIndex 0 marks a bill whose icon and label come from nameIndex.
     */
    private boolean isDefaultIcon(BillModel billModel) {
        return TextUtils.isEmpty(billModel.name) || billModel.picIndex == 0;
    }
}
