/*
 * Shows the categories of one bill type at a time. They are loaded from CategoryRepository into
 * `categories`, which the inner adapter reads directly. Every change (add, move up, delete) edits
 * that list in place and then calls saveCategories, which stores it, starts a cloud upload and
 * redraws the list. switchType swaps in the other type's list and dims the tab that is not
 * selected.
 */
package com.quavatra.bill.module.settings.category;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.Logger;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;

import java.util.List;

/**
 * 类别管理: the expense and income categories offered when writing a bill. "Add" appends a
 * category with the "other" icon, a long press moves one up or removes it; changes are kept by
 * CategoryRepository and uploaded by CategoryManager.
 */
public class CategoryActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    private TextView backText, expenseText, incomeText, addText;
    private ListView listView;
    private CategoryListAdapter adapter;
    /**
     * 0 is expense and 1 is income. This picks which list is loaded and which key is saved.
     */
    private int type = 0;
    /**
     * Replaced on every type switch. The adapter reads this field directly, so no copy is passed
     * to it.
     */
    private List<CategoryModel> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_activity_category);
        backText = (TextView) findViewById(R.id.categoryBack);
        expenseText = (TextView) findViewById(R.id.categoryExpense);
        incomeText = (TextView) findViewById(R.id.categoryIncome);
        addText = (TextView) findViewById(R.id.categoryAdd);
        listView = (ListView) findViewById(R.id.categoryList);
        adapter = new CategoryListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        backText.setOnClickListener(this);
        expenseText.setOnClickListener(this);
        incomeText.setOnClickListener(this);
        addText.setOnClickListener(this);
        switchType(0);
    }

    private void switchType(int type) {
        this.type = type;
        // The selected tab is drawn at full opacity and the other at half.
        expenseText.setAlpha(type == 0 ? 1f : 0.5f);
        incomeText.setAlpha(type == 0 ? 0.5f : 1f);
        categories = CategoryRepository.getCategories(type);
        adapter.notifyDataSetChanged();
    }

    private void saveCategories() {
        // The list is stored before the upload because CategoryManager.upload reads both lists
        // back from CategoryRepository rather than taking this one.
        CategoryRepository.saveCategories(type, categories);
        CategoryManager.upload();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == backText) {
            finish();
        } else if (v == expenseText) {
            switchType(0);
        } else if (v == incomeText) {
            switchType(1);
        } else if (v == addText) {
            final EditText editText = new EditText(this);
            editText.setHint("类别名称");
            new AlertDialog.Builder(this).setTitle("添加类别").setView(editText)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = editText.getText().toString().trim();
                            // A blank or all-space name is rejected. The dialog has already
                            // closed, so the name has to be typed again.
                            if (TextUtils.isEmpty(name)) {
                                Logger.toast("请输入类别名称");
                                return;
                            }
                            // Duplicates are found by an exact, case-sensitive name match within
                            // the current type only.
                            for (CategoryModel model : categories) {
                                if (name.equals(model.name)) {
                                    Logger.toast("类别已存在");
                                    return;
                                }
                            }
                            CategoryModel model = new CategoryModel();
                            model.name = name;
                            // Built-in categories use icons 1 to n, where n is the number of
                            // built-in names. A new one gets n, so with 10 expense names it gets
                            // icon 10, the same as the last built-in.
                            model.picIndex = type == 0 ? WriteBillActivity.expenseNames.length : WriteBillActivity.incomeNames.length;
                            categories.add(model);
                            saveCategories();
                        }
                    }).show();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        new AlertDialog.Builder(this).setTitle(categories.get(position).name)
                .setItems(new String[]{"上移", "删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first item cannot move up. Example: the item at 3 is removed and
                        // reinserted at 2, and the old item at 2 moves to 3.
                        if (which == 0 && position > 0) {
                            categories.add(position - 1, categories.remove(position));
                            saveCategories();
                        } else if (which == 1 && categories.size() > 1) {
                            categories.remove(position);
                            saveCategories();
                        }
                    }
                }).show();
        return true;
    }

    private final class CategoryListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards the calls made before switchType first sets the list.
            return categories == null ? 0 : categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled. Every field is set on each call, so a reused row keeps no old
                // text.
                convertView = LayoutInflater.from(CategoryActivity.this).inflate(R.layout.bill_item_search, parent, false);
            }
            CategoryModel model = categories.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.searchBillIcon);
            ((TextView) convertView.findViewById(R.id.searchBillName)).setText(model.name);
            // The row reuses the search item layout, so the columns that do not apply are hidden.
            convertView.findViewById(R.id.searchBillExtra).setVisibility(View.GONE);
            convertView.findViewById(R.id.searchBillDate).setVisibility(View.GONE);
            convertView.findViewById(R.id.searchBillValue).setVisibility(View.GONE);
            // The icon is found by drawable name at run time. A name with no drawable gives id 0,
            // and the image is then cleared so a recycled row does not keep an old icon.
            int iconId = getResources().getIdentifier(WriteBillActivity.getIconName(type, model.picIndex, model.name), "drawable", getPackageName());
            if (iconId != 0) {
                icon.setImageResource(iconId);
            } else {
                icon.setImageDrawable(null);
            }
            return convertView;
        }
    }
}
