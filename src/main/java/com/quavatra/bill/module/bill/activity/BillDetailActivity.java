/*
 * Shows one bill passed in the launching Intent under the "bill" extra, and lets the user share it
 * as an image, open it for editing, or delete it. onCreate inflates the layout, then findViews
 * fills the view fields, then populateBill and bindListeners use them, so that order must hold.
 * populateBill picks a category icon from skin resources, falls back to the app's own drawables,
 * fills the labelled rows and loads up to three attached images. A single BillClickListener routes
 * every click. Sharing renders the dialog's card to a bitmap, which is either saved as a JPEG
 * under picPath and handed to the media scanner, or passed to the share helper; deleting flags the
 * remote record and removes the local row.
 */
package com.quavatra.bill.module.bill.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.ChartColorUtils;
import com.quavatra.base.util.PathManager;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.color.ColorUtils;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.permission.PermissionsActivity;
import com.quavatra.base.permission.PermissionHelper;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.remote.AssetsRemote;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.bill.view.ImageViewerDialog;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import app.share.platform.WeChatShare;

/**
 * Swipe-back screen for a single bill; all of its state comes from the Intent extra read in
 * populateBill.
 */
public class BillDetailActivity extends BaseSwipeBackActivity {

    private Context context;

    private Resources resources;

    private ImageView backImage;

    private ImageView iconImage;

    private TextView nameText;

    private TextView shareText;

    private TextView typeText;

    private TextView valueText;

    private TextView dateText;

    private TextView extraText;

    private TextView assetsText;

    private TextView editText;

    private TextView deleteText;

    private LinearLayout imageLayout;

    /**
     * Set only when the extras carry a "bill" value; otherwise it stays null. The delete handler
     * checks for null, while the share, edit and image handlers read it directly.
     */
    private com.quavatra.bill.module.bill.model.BillModel bill;

    private int titleBgColor;

    private PermissionHelper permissionHelper;

    /**
     * Directory path ending in a slash; saveBitmap appends the fixed file name. It is recomputed
     * in populateBill and after the permission result because DisplayInfo.storagePath can change
     * once the root directory is initialised.
     */
    private String picPath = DisplayInfo.storagePath + "pic/";

    /**
     * Checked before the share card is written to storage; the same array is passed to the
     * permission screen.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * One listener instance serves the back, share, edit and delete views and every attached-image
     * thumbnail; it tells them apart by tag and identity.
     */
    private BillClickListener clickListener = new BillClickListener();

    /**
     * Thumbnails are not wired here; populateBill attaches the listener only to image views it
     * actually loads.
     */
    private void bindListeners() {
        backImage.setOnClickListener(clickListener);
        shareText.setOnClickListener(clickListener);
        editText.setOnClickListener(clickListener);
        deleteText.setOnClickListener(clickListener);
    }

    private void populateBill() {
        picPath = DisplayInfo.storagePath + "pic/";
        permissionHelper = new PermissionHelper(this);
        // The skin returns 0 when it has no colour of this name, and that case triggers the
        // fallback to the app's colour resource.
        titleBgColor = SkinManager.getInstance().getResourceManager().getColor("title_bg_color");
        if (titleBgColor == 0) {
            titleBgColor = resources.getColor(R.color.title_bg_color);
        }
        // Read once up front; an empty name or "2" later decides whether the icon gets tinted.
        String skin = com.zhy.changeskin.IconSkinManager.getInstance().getCurrentSkinName();
        if (getIntent().getExtras() != null && getIntent().getExtras().get("bill") != null) {
            bill = (BillModel) getIntent().getExtras().get("bill");
            nameText.setText(bill.name);
            String pic = "";
            Drawable drawable;
            // Expense bills (type 0) map picIndex onto the icon names: 1..28 use "jz_N", except 28
            // without "其他" in the name, which switches to "sr_1"; 29 gives "sr_2"; 30 and 31 give
            // "sr_4" and "sr_5". Any higher value falls back to "jz_1".
            if (bill.type == 0) {
                // 如果是支出
                if (bill.picIndex <= 28) {
                    pic = "jz_" + bill.picIndex + "_click";
                    if (bill.picIndex == 28 && bill.name != null && !bill.name.contains("其他")) {
                        pic = "sr_" + (bill.picIndex - 27) + "_click";
                    }
                } else if (bill.picIndex == 29) {
                    pic = "sr_" + (bill.picIndex - 27) + "_click";
                } else if (bill.picIndex == 30 || bill.picIndex == 31) {
                    // 30 and 31 use an offset of 26 while 29 uses 27, so 29, 30 and 31 become
                    // sr_2, sr_4 and sr_5; for example 30 - 26 = 4 gives "sr_4_click".
                    pic = "sr_" + (bill.picIndex - 26) + "_click";
                } else {
                    pic = "jz_1_click";
                }
                // When the name is empty or picIndex is 0, the pic computed above is ignored and
                // the icon comes from nameIndex + 1, e.g. nameIndex 2 gives "jz_3_click". The skin
                // package is tried first, then the app's drawable of the same name.
                if (isNameOrPicMissing(bill)) {
                    drawable = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName("jz_" + (bill.nameIndex + 1) + "_click");
                    if (drawable == null) {
                        // getIdentifier returns 0 when no drawable of that name exists, and
                        // getDrawable(0) then throws Resources.NotFoundException, so every
                        // generated name must match a bundled resource.
                        drawable = resources.getDrawable(resources.getIdentifier("jz_" + (bill.nameIndex + 1) + "_click", "drawable", context.getPackageName()));
                    }
                } else {
                    drawable = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName(pic);
                    if (drawable == null) {
                        drawable = resources.getDrawable(resources.getIdentifier(pic, "drawable", context.getPackageName()));
                    }
                }
            } else {
                // This writes back into the bill object itself, so the copy later passed to the
                // edit screen also carries the reset value.
                if (bill.picIndex > 31) {
                    bill.picIndex = 1;
                }
                // Income mapping: 1..4 give sr_N; 31 gives sr_5; 5..24 give jz_(N-4), e.g. 10
                // gives "jz_6_click"; 5 with "其他" in the name gives sr_5; 25..30 give jz_(N-3),
                // e.g. 25 gives "jz_22_click". Index 0 yields "sr_0_click" here but is replaced by
                // the nameIndex branch below.
                if (bill.picIndex < 5) {
                    pic = "sr_" + bill.picIndex + "_click";
                } else if (bill.picIndex == 31) {
                    pic = "sr_" + 5 + "_click";
                } else if (bill.picIndex >= 5 && bill.picIndex < 25) {
                    pic = "jz_" + (bill.picIndex - 4) + "_click";
                    if (bill.picIndex == 5 && bill.name != null && bill.name.contains("其他")) {
                        pic = "sr_" + (bill.picIndex) + "_click";
                    }
                } else if (bill.picIndex >= 25 && bill.picIndex < 31) {
                    pic = "jz_" + (bill.picIndex - 3) + "_click";
                }
                // Same fallback as for expenses, using the sr_ family, e.g. nameIndex 0 gives
                // "sr_1_click".
                if (isNameOrPicMissing(bill)) {
                    drawable = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName("sr_" + (bill.nameIndex + 1) + "_click");
                    if (drawable == null) {
                        drawable = resources.getDrawable(resources.getIdentifier("sr_" + (bill.nameIndex + 1) + "_click", "drawable", context.getPackageName()));
                    }
                } else {
                    drawable = com.zhy.changeskin.IconSkinManager.getInstance().getResourceManager().getDrawableByName(pic);
                    if (drawable == null) {
                        drawable = resources.getDrawable(resources.getIdentifier(pic, "drawable", context.getPackageName()));
                    }
                }
            }
            if (TextUtils.isEmpty(skin) || "2".equals(skin)) {
                // mutate() gives this drawable its own state, so the tint does not spread to other
                // users of the same resource.
                drawable = ChartColorUtils.tintDrawable(drawable.mutate(), 1);
            }
            iconImage.setImageDrawable(drawable);
            // Only values starting with "http" are loaded; the local icon set above stays visible
            // until Glide replaces it, and it remains if the load fails.
            if (bill.picImg != null && !bill.picImg.equals("") && bill.picImg.startsWith("http")) {
                Glide.with(context)
                        .load(bill.picImg)
                        .into(iconImage);
            }
            String type = bill.type == 0 ? "支出" : "收入";
            typeText.setText(Html.fromHtml("类型" + "&nbsp;&nbsp;&nbsp;&nbsp;<font color=#333333>" + type
                    + "</font>"));
            String value = MoneyFormat.format(bill.value);
            valueText.setText(Html.fromHtml("金额" + "&nbsp;&nbsp;&nbsp;&nbsp;<font color=#333333>" + value
                    + "</font>"));
            // Falls back to the bill name when the remark is null or empty.
            String extra = !TextUtils.isEmpty(bill.extra) ? bill.extra : bill.name;
            extraText.setText(Html.fromHtml("备注" + "&nbsp;&nbsp;&nbsp;&nbsp;<font color=#333333>" + extra
                    + "</font>"));
            // The asset row is shown only when the bill is linked to an asset; otherwise it is
            // removed from layout with GONE.
            if (bill.assets != null) {
                assetsText.setVisibility(View.VISIBLE);
                assetsText.setText(Html.fromHtml("资产" + "&nbsp;&nbsp;&nbsp;&nbsp;<font color=#333333>" + bill.assets.name
                        + "</font>"));
            } else {
                assetsText.setVisibility(View.GONE);
            }
            String date = DateUtils.formatDateTime(bill.time);
            dateText.setText(Html.fromHtml("时间" + "&nbsp;&nbsp;&nbsp;&nbsp;<font color=#333333>" + date
                    + "</font>"));
            // billImg holds a JSON array of image URLs. The length check skips very short strings
            // such as "[]", and any parse or load exception is caught and printed, leaving the
            // thumbnails empty.
            if (!TextUtils.isEmpty(bill.billImg) && bill.billImg.length() >= 5) {
                try {
                    JSONArray array = new JSONArray(bill.billImg);
                    for (int i = 0; i < array.length(); i++) {
                        // At most three images are shown (indices 0, 1, 2), one per child of
                        // imageLayout in order.
                        if (i > 2) {
                            break;
                        }
                        ImageView img = (ImageView) imageLayout.getChildAt(i);
                        // The tag is the only marker BillClickListener uses to recognise a
                        // thumbnail, and it is passed to the viewer as the starting index.
                        img.setTag(i);
                        Glide.with(context)
                                .load(array.get(i).toString())
                                .into(img);
                        img.setOnClickListener(clickListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    private void findViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        iconImage = (ImageView) findViewById(R.id.imgIcon);
        nameText = (TextView) findViewById(R.id.tvName);
        shareText = (TextView) findViewById(R.id.tvShare);
        typeText = (TextView) findViewById(R.id.tvType);
        valueText = (TextView) findViewById(R.id.tvValue);
        dateText = (TextView) findViewById(R.id.tvDate);
        extraText = (TextView) findViewById(R.id.tvExtras);
        assetsText = (TextView) findViewById(R.id.tvAssets);
        editText = (TextView) findViewById(R.id.tvEdit);
        deleteText = (TextView) findViewById(R.id.tvDelete);
        imageLayout = (LinearLayout) findViewById(R.id.layoutImg);
    }

    /**
     * True when the name is null or empty, or picIndex is 0; populateBill then chooses the icon by
     * nameIndex instead.
     */
    private boolean isNameOrPicMissing(BillModel billModel) {
        if (TextUtils.isEmpty(billModel.name) || billModel.picIndex == 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds a full-screen dialog around a share card; each action renders shareLayout to a bitmap
     * through the drawing cache and then dismisses the dialog.
     */
    private void showShareDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_bill_share, null, false);
        dialog.setContentView(view);
        final LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.layoutShare);
        // The card is 4/5 of the screen width, centred; for example, 1080 px becomes 864 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayInfo.screenWidth * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        shareLayout.setLayoutParams(layoutParams);
        TextView textView = (TextView) view.findViewById(R.id.tvContent);
        // The amount colour comes from the app's colour resource, not the skin, so the card looks
        // the same under any skin.
        String textColor = ColorUtils.toHexString(context.getResources().getColor(R.color.title_bg_color));
        String content = DateUtils.format(bill.time, "yyyy年MM月dd日") +
                "<br><strong><big><big><big>" + bill.name + "</big></big></big></strong><br>"
                + (bill.type == 0 ? "支出" : "收入") +
                "&nbsp;&nbsp;&nbsp;&nbsp;<font color=" + textColor + "><strong><big><big><big>"
                + MoneyFormat.format(bill.value) + "</big></big></big></strong></font>";
        textView.setText(Html.fromHtml(content));
        ImageView billImg = (ImageView) view.findViewById(R.id.imgBill);
        // The card background is chosen by bill type: one drawable for expense and another for
        // income.
        billImg.setImageResource(bill.type == 0 ? R.drawable.bg_bill_share2 : R.drawable.bg_bill_share1);

        ImageView downImg = (ImageView) view.findViewById(R.id.imgDown);
        downImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without write permission it opens the permission screen with request code 0,
                // which onActivityResult handles. The dialog stays open, so the user taps save
                // again once permission is granted.
                if (permissionHelper.lacksPermissions(permissions)) {
                    PermissionsActivity.startActivityForResult(BillDetailActivity.this, 0, null, permissions);
                } else {
                    // The bitmap is read from the drawing cache and used before
                    // destroyDrawingCache frees it. The returned path of saveBitmap is not used,
                    // and the log line is printed either way.
                    shareLayout.buildDrawingCache();
                    Bitmap bitmap = shareLayout.getDrawingCache();
                    saveBitmap(bitmap, picPath);
                    Logger.log("图片已经保存至：" + picPath + "bill_share.jpg");
                    shareLayout.destroyDrawingCache();
                    dialog.dismiss();
                }
            }
        });

        ImageView weChatImg = (ImageView) view.findViewById(R.id.imgWechat);
        weChatImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLayout.buildDrawingCache();
                Bitmap bitmap = shareLayout.getDrawingCache();
                // Target 0 here and 1 for the second button below; both share the same rendered
                // card bitmap.
                WeChatShare.shareImageToWeChat(shareLayout, 0, bitmap);
                shareLayout.destroyDrawingCache();
                dialog.dismiss();
            }
        });

        ImageView friendImg = (ImageView) view.findViewById(R.id.imgFriend);
        friendImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLayout.buildDrawingCache();
                Bitmap bitmap = shareLayout.getDrawingCache();
                WeChatShare.shareImageToWeChat(shareLayout, 1, bitmap);
                shareLayout.destroyDrawingCache();
                dialog.dismiss();
            }
        });

        // A tap on the dialog's root area closes it, while taps on the icons are handled by their
        // own listeners.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The window is sized to the full screen so the root view covers everything and its
        // dismiss-on-tap works anywhere outside the card.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = DisplayInfo.screenWidth;
        lp.height = DisplayInfo.screenHeight;
        dialog.onWindowAttributesChanged(lp);
        dialogWindow.setWindowAnimations(R.style.PopupAnimation);
        // Shown 100 ms later on the main thread. The check skips showing when the dialog is
        // already visible or the activity is finishing, because its window would then be gone.
        BaseApplication.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing() && !activity.isFinishing()) {
                    dialog.show();
                }
            }
        }, 100);
    }

    /**
     * Kept in a field so the anonymous client's callbacks can reach the connection; each scanFile
     * call replaces it.
     */
    private MediaScannerConnection scannerConnection;

    /**
     * Connecting is asynchronous: the scan is requested only once onMediaScannerConnected fires,
     * and the connection is closed when the scan completes. This makes the saved image visible to
     * gallery apps.
     */
    private void scanFile(final String path) {
        scannerConnection = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                scannerConnection.scanFile(path, "image/*");
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                scannerConnection.disconnect();
            }
        });
        scannerConnection.connect();
    }

    /**
     * Creates the directory if needed and overwrites the fixed file bill_share.jpg each time at
     * JPEG quality 100. It returns the absolute path on success, or null when file creation or
     * writing throws.
     */
    private String saveBitmap(Bitmap bitmap, String filePath) {
        File appDir = new File(filePath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File file = new File(filePath, "bill_share.jpg");
        FileOutputStream fileOutputStream = null;
        try {
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            scanFile(file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Request code 0 is the one used when launching the permission screen. On result code 0 it
     * initialises the storage root and recomputes picPath, so the next save uses the new
     * directory.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 0) {
            PathManager.getInstance().initRootDir("quavatra/" + getPackageName());
            picPath = DisplayInfo.storagePath + "pic/";
        }
    }

    /**
     * Tagged views are checked first because only thumbnails carry tags; the others are matched by
     * identity against the fields.
     */
    private final class BillClickListener extends CenterClickListener {

        @Override
        public void onViewClick(View v) {
            if (v.getTag() != null) {
                int index = Integer.parseInt(v.getTag().toString());
                // The viewer receives the whole JSON string plus the index of the tapped
                // thumbnail.
                ImageViewerDialog.getInstance().show(context, bill.billImg, index);
            } else if (v == backImage) {
                finish();
            } else if (v == shareText) {
                showShareDialog(BillDetailActivity.this);
            } else if (v == editText) {
                // The edit screen gets this bill object, including any picIndex reset above. This
                // screen then finishes, so returning from the editor does not show outdated
                // details.
                Intent intent = new Intent(context, WriteBillActivity.class);
                intent.putExtra("bill", bill);
                startActivity(intent);
                finish();
            } else if (v == deleteText) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("删除账单");
                dialog.setMessage("账单删除后不能恢复，是否确认删除？");
                dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (bill != null) {
                            // Only bills with an objectId have a remote record; bills stored only
                            // locally skip straight to the local delete.
                            if (!TextUtils.isEmpty(bill.objectId)) {
                                String tableName = BillModel.class.getSimpleName();
                                AVUser avUser = AVUser.getCurrentUser();
                                // 2021年后注册的用户，账单表按注册年份区分
                                if (avUser != null && avUser.getCreatedAt().getTime() > 1609430400000l) {
                                    tableName = "BillModel_" + DateUtils.format(avUser
                                            .getCreatedAt().getTime(), "yyyy");
                                }
                                // createWithoutData refers to the existing remote row by id
                                // without fetching it. Setting "delete" to 2 flags it rather than
                                // removing it, and the background save is not awaited.
                                final AVObject billObject = AVObject.createWithoutData(tableName, bill.objectId);
                                billObject.put("delete", 2);
                                billObject.saveInBackground();
                                if (bill.assets != null) {
                                    // The linked asset is updated remotely; only on success is the
                                    // local asset row updated with its objectId.
                                    AssetsRemote.updateAssets(bill, new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                HashMap<String, Object> value = new HashMap<>();
                                                value.put("objectId", bill.assets.objectId);
                                                DatabaseManager.update(bill.assets, value);
                                            }
                                        }
                                    });
                                }
                            }
                            // The local delete and event 1006 happen right away, whatever the
                            // outcome of the background saves.
                            DatabaseManager.delete(bill);
                            EventBus.getDefault().post(new EventMessage(1006));
                        }
                        // RESULT_OK tells the caller a delete was confirmed; it is set even when
                        // bill is null.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create();
                dialog.show();
            }
        }
    }

    /**
     * context and resources are assigned before populateBill, which reads both when building the
     * icon and loading images.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        resources = getResources();
        setContentView(R.layout.activity_bill_detail);
        findViews();
        populateBill();
        bindListeners();
    }
}
