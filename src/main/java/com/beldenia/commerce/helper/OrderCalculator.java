/*
 * Computes order totals and shipping fees, generates order numbers, and opens a QQ chat with
 * customer service. totalPrice sums the line items, and totalWithFreight adds the result of
 * calculateFreight. calculateFreight compares the sum with the province's free-shipping threshold
 * and charges the province's fee only below it. Provinces are grouped by prefix into east, west
 * and default, with east checked first, and getRegionFee and getFreeThreshold use identical
 * matching. The fees and thresholds are mutable public statics, so changing them affects all later
 * calculations.
 */
package com.beldenia.commerce.helper;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.quavatra.base.util.Logger;
import com.beldenia.commerce.constant.OrderStatus;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 订单计算逻辑.
 * 1. 订单金额 = 各商品单价*购买数量之和
 * 2. 订单金额未达到所在地区的免邮阈值时，按地区收取运费
 * 运费规则:
 * 1. 江苏、浙江、安徽、上海, 6元
 * 2. 新疆、西藏、内蒙古、青海、海南、宁夏, 20元
 * 3. 其他地区15元
 */


public class OrderCalculator {

    /**
     * Fee in yuan per region, returned by getRegionFee.
     */
    public static int eastFee = 6;
    public static int defaultFee = 15;
    public static int westFee = 20;
    // 免邮金额阈值
    public static int eastThreshold = 0;
    /**
     * With eastThreshold and defaultThreshold at 0, any non-negative order price in those regions
     * meets the threshold and ships free.
     */
    public static int defaultThreshold = 0;
    /**
     * Integer.MAX_VALUE means a west-region order of any realistic price is charged westFee. For
     * example, price 50 for 新疆 gives 50 < 2147483647, so 20 is added.
     */
    public static int westThreshold = Integer.MAX_VALUE;

    // 东部省份,按前缀匹配,江苏、江苏省这种模式都支持.
    private static String[] EAST_PROVINCES = {"江苏", "浙江", "安徽", "上海"};
    // 西部
    private static String[] WEST_PROVINCES = {"西藏", "青海", "内蒙古", "新疆", "海南", "宁夏"};

    /**
     * 计算运费:订单金额达到免邮阈值时为0
     */
    public static float calculateFreight(float price, DeliveryAddressModel deliveryAddressModel) {
        // No address yet means no freight is added.
        if (deliveryAddressModel == null) return 0f;

        // Example: price 50 with province 江苏省 gives threshold 0, and 50 < 0 is false, so freight
        // is 0. The same price for 西藏 returns 20.
        if (price < getFreeThreshold(deliveryAddressModel)) {
            return getRegionFee(deliveryAddressModel);
        } else {
            return 0;
        }
    }

    public static int getRegionFee(DeliveryAddressModel deliveryAddressModel) {
        for (int i = 0; i < EAST_PROVINCES.length; i++) {
            // province must be non-null. Prefix matching accepts both 江苏 and 江苏省.
            if (deliveryAddressModel.province.startsWith(EAST_PROVINCES[i])) {
                return eastFee;
            }
        }
        for (int i = 0; i < WEST_PROVINCES.length; i++) {
            if (deliveryAddressModel.province.startsWith(WEST_PROVINCES[i])) {
                return westFee;
            }
        }
        return defaultFee;
    }

    public static int getFreeThreshold(DeliveryAddressModel deliveryAddressModel) {
        for (int i = 0; i < EAST_PROVINCES.length; i++) {
            if (deliveryAddressModel.province.startsWith(EAST_PROVINCES[i])) {
                return eastThreshold;
            }
        }
        for (int i = 0; i < WEST_PROVINCES.length; i++) {
            if (deliveryAddressModel.province.startsWith(WEST_PROVINCES[i])) {
                return westThreshold;
            }
        }
        return defaultThreshold;
    }

    //生成订单编号
    public static String generateOrderNo() {
        // Ten timestamp digits are followed by Random.nextInt(). The substring keeps those ten
        // plus the first five characters of the random part, and a leading minus sign from a
        // negative value becomes an underscore.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        String timeStr = dateFormat.format(new Date());
        String result = timeStr + new Random().nextInt();
        return result.substring(0, 15).replaceAll("-", "_");
    }

    public static float totalPrice(List<CommerceOrderedModel> models) {
        float totalPrice = 0;
        // Sum of getPrice() times count for each item. An empty list gives 0.
        for (int i = 0; i < models.size(); i++) {
            totalPrice += models.get(i).getPrice() * models.get(i).count;
        }
        return totalPrice;
    }

    /**
     * 计算最后售价
     */
    public static float totalWithFreight(float totalPrice, DeliveryAddressModel deliveryAddressModel) {
        // Freight is computed from the item total alone and then added to it.
        totalPrice = totalPrice + calculateFreight(totalPrice, deliveryAddressModel);
        return totalPrice;
    }

    /**
     * 判断应用是否已安装
     */
    public static final boolean isPackageInstalled(
            Context context, String packageName) {
        // GET_UNINSTALLED_PACKAGES also finds packages that were removed with their data kept.
        // NameNotFoundException is the only signal that the package is absent.
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    // 联系QQ
    public static void contactQq(final Context context) {

        if (!OrderCalculator.isPackageInstalled(context, "com.tencent.mobileqq")) {
            Logger.showToastWithDuration("请先安装QQ！", 0);
            return;
        }

        try {
            // Opens a chat with OrderStatus.serviceQq through the mqqwpa scheme. If launching
            // throws, the catch shows a dialog that offers to copy the number instead.
            final String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + OrderStatus.serviceQq;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            showQqDialog(context);
        }
    }

    private static void showQqDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("QQ客服打开失败，请手动添加客服账号：" + OrderStatus.serviceQq);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("复制QQ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Copies the service number to the clipboard so the user can add the account by
                // hand.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(OrderStatus.serviceQq);
                Logger.showToast("QQ号已复制");
            }
        });

        builder.show();
    }
}
