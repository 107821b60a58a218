/*
 * Edits one BillModel through a form: an expense or income toggle, a category grid from
 * CategoryRepository, amount, note, date, account book, asset and pictures. Saving first checks
 * the amount and uploads any picked pictures on a background thread. Then, on the main thread, it
 * undoes the old bill's effect on its asset, applies the new one and writes the bill locally. It
 * starts an upload when a user is logged in, posts event 1006 and returns RESULT_OK. The images
 * list is shared by the picker, the uploader and the stored JSON.
 */
package com.quavatra.bill.module.bill.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.BackgroundExecutor;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.AssetsModel;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.bill.remote.AssetsRemote;
import com.quavatra.bill.module.settings.category.CategoryModel;
import com.quavatra.bill.module.settings.category.CategoryRepository;
import com.quavatra.bill.sync.BillSyncManager;
import com.quavatra.forum.feedback.ImagePicker;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 记一笔: writes a new bill, or edits the bill passed as extra "bill". Up to three pictures are
 * uploaded as AVFile on save and kept in billImg as a JSON array of their URLs. The bill is saved
 * locally, uploaded when someone is logged in, and RESULT_OK tells the caller to reload.
 */
public class WriteBillActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Built-in expense categories; category i uses icon jz_(i + 1). The last one must stay "其他".
     */
    public static String[] expenseNames = new String[]{"餐饮", "交通", "购物", "零食", "日用", "服饰", "娱乐",
            "住房", "水电", "通讯", "医疗", "教育", "美容", "运动", "旅行", "宠物", "烟酒", "数码", "汽车", "社交",
            "礼物", "书籍", "孩子", "长辈", "维修", "办公", "捐赠", "其他"};

    /**
     * Built-in income categories; category i uses icon sr_(i + 1). The last one must stay "其他".
     */
    public static String[] incomeNames = new String[]{"工资", "奖金", "理财", "兼职", "其他"};

    /**
     * Request codes for the asset picker and the gallery picker, matched in onActivityResult.
     */
    private static final int REQUEST_ASSETS = 10011;
    private static final int REQUEST_IMAGE = 10012;

    private Context context;
    private TextView backText, expenseText, incomeText, categoryText, dateText, accountText, assetsText, addImageText;
    private LinearLayout imageLayout;
    private EditText valueEdit, noteEdit;
    private GridView categoryGrid;
    private Button saveButton;
    private CategoryAdapter categoryAdapter;

    /**
     * In edit mode this is the same object as originalBill, so storeBill overwrites the passed
     * bill's fields in place.
     */
    private BillModel bill;
    /**
     * Non-null only when editing; it decides between insert and save, and whether an old asset
     * balance is reverted.
     */
    private BillModel originalBill;
    /**
     * 0 is expense and 1 is income; a stored bill with any type other than 0 opens as income.
     */
    private int type = 0;
    private List<CategoryModel> categories;
    /**
     * Position in categories; it goes back to 0 whenever the type switches.
     */
    private int selectedIndex = 0;
    /**
     * Holds the bill's date and time; the date picker changes only year, month and day, so an
     * edited bill keeps its time of day.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Null stands for the default book, shown under the modifyDefault name.
     */
    private AccountModel account;
    private AssetsModel assets;
    /** The bill's pictures: URLs of uploaded ones (String), picked ones not yet uploaded (Uri). */
    private final List<Object> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.bill_activity_write_bill);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        backText = (TextView) findViewById(R.id.writeBillBack);
        expenseText = (TextView) findViewById(R.id.writeBillExpense);
        incomeText = (TextView) findViewById(R.id.writeBillIncome);
        categoryGrid = (GridView) findViewById(R.id.writeBillCategories);
        categoryText = (TextView) findViewById(R.id.writeBillCategoryName);
        valueEdit = (EditText) findViewById(R.id.writeBillValue);
        noteEdit = (EditText) findViewById(R.id.writeBillNote);
        dateText = (TextView) findViewById(R.id.writeBillDate);
        accountText = (TextView) findViewById(R.id.writeBillAccount);
        assetsText = (TextView) findViewById(R.id.writeBillAssets);
        saveButton = (Button) findViewById(R.id.writeBillSave);
        imageLayout = (LinearLayout) findViewById(R.id.writeBillImages);
        addImageText = (TextView) findViewById(R.id.writeBillAddImage);
    }

    private void initData() {
        if (getIntent().getSerializableExtra("bill") != null) {
            originalBill = (BillModel) getIntent().getSerializableExtra("bill");
            bill = originalBill;
            type = bill.type == 0 ? 0 : 1;
            calendar.setTimeInMillis(bill.time);
            account = bill.account;
            assets = bill.assets;
            valueEdit.setText(MoneyFormat.format(bill.value));
            noteEdit.setText(bill.extra);
            try {
                // A null, empty or malformed billImg throws and leaves the bill with no pictures;
                // each stored URL is listed as a picture already uploaded.
                JSONArray array = new JSONArray(bill.billImg);
                for (int i = 0; i < array.length(); i++) {
                    addImage(array.getString(i));
                }
            } catch (Exception e) {
                // no pictures
            }
        } else {
            bill = new BillModel();
            account = AccountManager.getCurrentAccount();
        }
        categoryAdapter = new CategoryAdapter();
        categoryGrid.setAdapter(categoryAdapter);
        // switchType loads the categories and selects the first, so a new bill starts on category
        // 0.
        switchType(type);
        if (originalBill != null) {
            // The edited bill's category is found by its name, or by nameIndex for built-in ones.
            String name = isDefaultItem(originalBill) ? getTypeName(type, originalBill.nameIndex) : originalBill.name;
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).name.equals(name)) {
                    selectCategory(i);
                    break;
                }
            }
        }
        showDate();
        showAccount();
        showAssets();
    }

    private void bindListeners() {
        backText.setOnClickListener(this);
        expenseText.setOnClickListener(this);
        incomeText.setOnClickListener(this);
        dateText.setOnClickListener(this);
        accountText.setOnClickListener(this);
        assetsText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        addImageText.setOnClickListener(this);
        categoryGrid.setOnItemClickListener(this);
    }

    private void switchType(int type) {
        this.type = type;
        expenseText.setAlpha(type == 0 ? 1f : 0.5f);
        incomeText.setAlpha(type == 0 ? 0.5f : 1f);
        // The grid's list is replaced here, which is why the selection goes back to 0 right after.
        categories = CategoryRepository.getCategories(type);
        selectCategory(0);
    }

    private void selectCategory(int index) {
        selectedIndex = index;
        // Guards against an empty category list; the adapter is redrawn either way to move the
        // highlight.
        if (categories.size() > index) {
            categoryText.setText((type == 0 ? "支出：" : "收入：") + categories.get(index).name);
        }
        categoryAdapter.notifyDataSetChanged();
    }

    private void showDate() {
        dateText.setText(DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd"));
    }

    private void showAccount() {
        accountText.setText(account == null ? MoneyFormat.getString("modifyDefault", "默认账本") : account.name);
    }

    private void showAssets() {
        assetsText.setText(assets == null ? "选择资产" : assets.name);
    }

    private void addImage(Object image) {
        images.add(image);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(60), DensityUtil.dip2px(60));
        params.rightMargin = DensityUtil.dip2px(10);
        // Inserted before the last child so the add-picture button stays at the end of the row;
        // the button hides once three pictures are listed.
        imageLayout.addView(imageView, imageLayout.getChildCount() - 1, params);
        Glide.with(context).load(image.toString()).into(imageView);
        addImageText.setVisibility(images.size() < 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectCategory(position);
    }

    @Override
    public void onClick(View v) {
        if (v == backText) {
            finish();
        } else if (v == expenseText) {
            switchType(0);
        } else if (v == incomeText) {
            switchType(1);
        } else if (v == dateText) {
            new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // Only the date fields change; the time of day stays.
                    calendar.set(year, month, dayOfMonth);
                    showDate();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        } else if (v == accountText) {
            showAccountDialog();
        } else if (v == assetsText) {
            startActivityForResult(new Intent(context, AssetsSelectActivity.class), REQUEST_ASSETS);
        } else if (v == saveButton) {
            saveBill();
        } else if (v == addImageText) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE);
        }
    }

    private void showAccountDialog() {
        final List<AccountModel> accounts = AccountManager.queryAllAccounts();
        // Slot 0 is the default book, so choice i maps to accounts.get(i - 1) and choice 0 to
        // null.
        String[] names = new String[accounts.size() + 1];
        names[0] = MoneyFormat.getString("modifyDefault", "默认账本");
        for (int i = 0; i < accounts.size(); i++) {
            names[i + 1] = accounts.get(i).name;
        }
        new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                account = which == 0 ? null : accounts.get(which - 1);
                showAccount();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data leaves the form unchanged.
        if (requestCode == REQUEST_ASSETS && resultCode == RESULT_OK && data != null) {
            assets = (AssetsModel) data.getSerializableExtra("assets_select");
            showAssets();
        } else if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            addImage(data.getData());
        }
    }

    private void saveBill() {
        String value = valueEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            Logger.toast("请输入金额");
            return;
        }
        double money;
        try {
            money = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            Logger.toast("请输入正确的金额");
            return;
        }
        // With no categories there is nothing to file the bill under, so saving stops without a
        // message.
        if (categories.size() == 0) {
            return;
        }
        // One picture not yet uploaded (a Uri) is enough to send the whole save through
        // uploadImages; with only URLs the bill is stored at once.
        for (Object image : images) {
            if (image instanceof Uri) {
                uploadImages(money);
                return;
            }
        }
        storeBill(money);
    }

    /**
     * Uploads the picked pictures off the main thread, then stores the bill with their URLs.
     */
    private void uploadImages(final double money) {
        showProgressDialog("正在上传图片");
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean uploaded = true;
                // Stops at the first failed upload. Pictures uploaded before it have already been
                // replaced by their URLs, so a retry uploads only the rest.
                for (int i = 0; i < images.size() && uploaded; i++) {
                    if (images.get(i) instanceof Uri) {
                        try {
                            String path = ImagePicker.getPathFromUri(context, (Uri) images.get(i));
                            AVFile file = AVFile.withAbsoluteLocalPath(new File(path).getName(), path);
                            file.save();
                            images.set(i, file.getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                            uploaded = false;
                        }
                    }
                }
                final boolean done = uploaded;
                // storeBill touches views and the database, so it runs back on the main thread
                // after the dialog closes.
                BaseApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (done) {
                            storeBill(money);
                        } else {
                            Logger.toast("图片上传失败，请稍后重试");
                        }
                    }
                });
            }
        });
    }

    private void storeBill(double money) {
        CategoryModel category = categories.get(selectedIndex);
        // The old amount goes back to the asset the bill used before the edit.
        if (originalBill != null && originalBill.assets != null) {
            // The old amount is passed negated. An edited expense of 50 first puts 50 back on its
            // old asset, then the new amount is taken from the chosen asset, which may be the same
            // one.
            applyToAssets(originalBill.assets, originalBill.type, -originalBill.value, originalBill.name);
        }
        bill.type = type;
        bill.name = category.name;
        // nameIndex and picIndex come from the category, so isDefaultItem and getIconName can find
        // it again on the next edit.
        bill.nameIndex = category.position;
        bill.picIndex = category.picIndex;
        bill.value = money;
        bill.extra = noteEdit.getText().toString().trim();
        bill.time = calendar.getTimeInMillis();
        bill.account = account;
        // The bill is marked as not uploaded before every local write, whether new or edited.
        bill.hasUpLoaded = false;
        // An empty list is stored as an empty string rather than [].
        bill.billImg = images.isEmpty() ? "" : new JSONArray(images).toString();
        if (assets != null) {
            bill.assets = applyToAssets(assets, type, money, category.name);
        } else {
            bill.assets = null;
        }
        if (originalBill == null) {
            DatabaseManager.insert(bill);
        } else {
            DatabaseManager.save(bill);
        }
        // Without a logged-in user the bill stays local only.
        if (AVUser.getCurrentUser() != null) {
            BillSyncManager.getInstance().startUpload();
        }
        // Event 1006 makes BillMainActivity reload its bill list and mine page.
        EventBus.getDefault().post(new EventMessage(1006));
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Moves an asset's balance by the bill amount (an expense lowers it, an income raises it), adds
     * a "type|name|amount" entry to its history and stores it. Returns the stored asset.
     */
    private AssetsModel applyToAssets(AssetsModel target, int billType, double amount, String name) {
        AssetsModel stored = target;
        try {
            // The asset is reloaded from the database by _id, so the change applies to its latest
            // stored balance rather than to the copy held by the bill or the picker. If the lookup
            // finds nothing or fails, the given object is used.
            AssetsModel temp = (AssetsModel) DatabaseManager.getQueryBuilder(AssetsModel.class).where().eq("_id", target._id).queryForFirst();
            if (temp != null) {
                stored = temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stored.value = billType == 0 ? stored.value - amount : stored.value + amount;
        // The history code is 0 when the balance goes down and 1 when it goes up. An expense of 50
        // gives 0, reverting it (amount -50) gives 1, an income of 30 gives 1, and reverting that
        // gives 0. The amount is written as positive.
        AssetsRemote.addHistory(stored, ((billType == 0) == (amount >= 0) ? "0" : "1") + "|" + name + "|" + MoneyFormat.format(Math.abs(amount)));
        stored.hasUpLoaded = false;
        DatabaseManager.save(stored);
        return stored;
    }

    private static boolean isDefaultItem(BillModel model) {
        // A bill without a name, or with picIndex 0, counts as a built-in category.
        return TextUtils.isEmpty(model.name) || model.picIndex == 0;
    }

    private static String getTypeName(int type, int index) {
        String[] names = type == 0 ? expenseNames : incomeNames;
        // An out-of-range index gives an empty name, which matches no category.
        return index >= 0 && index < names.length ? names[index] : "";
    }

    /**
     * Icon name of a category: expense 1-27 jz_N, 28 jz_28 for "其他" and sr_1 otherwise, 29 sr_2,
     * 30/31 sr_4/sr_5; income 1-4 sr_N, 5 sr_5 for "其他" and jz_1 otherwise, 6-24 jz_(N-4),
     * 25-30 jz_(N-3), 31 sr_5.
     */
    public static String getIconName(int type, int picIndex, String name) {
        String iconName = "";
        if (type == 0) {
            // An expense picIndex outside the listed ranges, such as 0 or 32, leaves the name
            // empty, so the result is just "_click".
            if (picIndex <= 28) {
                iconName = "jz_" + picIndex;
                if (picIndex == 28 && (name == null || !name.contains("其他"))) {
                    iconName = "sr_1";
                }
            } else if (picIndex == 29) {
                iconName = "sr_2";
            } else if (picIndex == 30 || picIndex == 31) {
                iconName = "sr_" + (picIndex - 26);
            }
        } else {
            // For income, 31 is checked before the lower ranges, so it maps to sr_5 instead of
            // falling through to jz_28.
            if (picIndex < 5) {
                iconName = "sr_" + picIndex;
            } else if (picIndex == 31) {
                iconName = "sr_5";
            } else if (picIndex < 25) {
                iconName = "jz_" + (picIndex - 4);
                if (picIndex == 5 && name != null && name.contains("其他")) {
                    iconName = "sr_5";
                }
            } else {
                iconName = "jz_" + (picIndex - 3);
            }
        }
        return iconName + "_click";
    }

    private final class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
                convertView = LayoutInflater.from(context).inflate(R.layout.bill_item_category, parent, false);
            }
            CategoryModel category = categories.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.itemCategoryIcon);
            TextView name = (TextView) convertView.findViewById(R.id.itemCategoryName);
            name.setText(category.name);
            Resources resources = getResources();
            // getIdentifier returns 0 for an unknown name; the icon is then cleared so a recycled
            // view does not keep its old picture.
            int id = resources.getIdentifier(getIconName(type, category.picIndex, category.name), "drawable", getPackageName());
            if (id != 0) {
                icon.setImageResource(id);
            } else {
                icon.setImageDrawable(null);
            }
            // The selected cell gets the highlight, and every other cell is reset to transparent,
            // recycled ones included.
            convertView.setBackgroundResource(position == selectedIndex ? R.color.bill_item_selected_bg : android.R.color.transparent);
            return convertView;
        }
    }
}
