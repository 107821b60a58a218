package com.beldenia.commerce;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.beldenia.commerce.helper.DeliveryAddressConverter;
import com.beldenia.commerce.module.model.BaseCommerceModel;
import com.beldenia.commerce.module.model.CommerceModel;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.order.OrderRemote;
import com.beldenia.commerce.module.settle.SettleMainActivity;
import com.beldenia.commerce.service.CommerceDataService;
import com.beldenia.commerce.module.settle.delivery.DeliveryAddressManager;
import com.beldenia.commerce.module.settle.viewholder.PaymentHolder;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.shop.ShoppingActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The shop tests' backend data and the way into the shop from the app's start.
 */
public class ShopFixture {
    /** 商品A (types 红色 10 with 尺寸 S/M at +0/+5, and 蓝色 12), 商品B 20, 商品C 30. */
    public static AVObject[] commodities;

    /** Puts the commodities, their types and spec and two classes into the backend stand-in. */
    public static void seed() throws Exception {
        // static state outlives a test in the JVM: the address cache and the chosen payment
        DeliveryAddressManager.addressList = null;
        PaymentHolder.selectedPayment = 0;
        TestSupport.server(); // the pictures' file storage
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{1, 2, 3});
        }
        AVFile img = AVFile.withAbsoluteLocalPath("p.png", png.getAbsolutePath());
        img.save();
        String[] names = {"商品A", "商品B", "商品C"};
        String[] types = {"top", "recommend", "normal"};
        commodities = new AVObject[3];
        AVObject red = null;
        for (int i = 0; i < 3; i++) {
            AVObject c = new AVObject("CommerceModel");
            c.put("name", names[i]);
            c.put("des", "好东西");
            c.put("originalPrice", 40);
            c.put("currentPrice", 10 * (i + 1));
            c.put("preImg", img);
            c.put("status", 0);
            c.put("pkgName", RuntimeEnvironment.getApplication().getPackageName());
            c.put("type", types[i]);
            c.put("detailDes", "详情");
            c.put("detailImgList", Arrays.asList(img.getUrl()));
            Thread.sleep(2);
            c.save();
            commodities[i] = c;
            AVObject type = type(c, i == 0 ? "红色" : "默认", 10 * (i + 1), img.getUrl());
            red = red == null ? type : red;
        }
        type(commodities[0], "蓝色", 12, img.getUrl());
        AVObject spec = new AVObject("CommerceSpecification");
        spec.put("commerceType", AVObject.createWithoutData("CommerceType", red.getObjectId()));
        spec.put("name", "尺寸");
        spec.put("valueList", Arrays.asList("S", "M"));
        spec.put("rangeList", Arrays.asList(0, 5));
        spec.save();
        for (String name : new String[]{"服装", "食品"}) {
            AVObject cls = new AVObject("CommerceClassModel");
            cls.put("nameCn", name);
            cls.put("iconUrl", img);
            cls.put("pkgName", RuntimeEnvironment.getApplication().getPackageName());
            cls.save();
        }
    }

    private static AVObject type(AVObject commodity, String name, float price, String url) throws Exception {
        AVObject t = new AVObject("CommerceType");
        t.put("commerce", AVObject.createWithoutData("CommerceModel", commodity.getObjectId()));
        t.put("name", name);
        t.put("imgList", Arrays.asList(url, url));
        t.put("status", 0);
        t.put("originalPrice", 40);
        t.put("currentPrice", price);
        t.put("message", "{}");
        t.save();
        return t;
    }

    /** The commodity with its types, as the detail screen reads it. */
    public static CommerceModel detail(int i) throws Exception {
        CommerceModel model = DeliveryAddressConverter.toCommerceModel(commodities[i]);
        Object[] done = new Object[1];
        CommerceDataService.fetchDetail(model, (result, e) -> done[0] = result);
        TestSupport.waitFor(() -> done[0] != null);
        return model;
    }

    /** Two selected cart lines: 商品A 红色 size M (10 + 5) x 2 and 商品B (20) x 1, 50 in all. */
    public static ArrayList<CommerceOrderedModel> lines() throws Exception {
        CommerceModel a = detail(0);
        BaseCommerceModel.CommerceType red = a.typeList.get(0);
        red.specificationList.get(0).selectIndex = 1;
        CommerceModel b = detail(1);
        ArrayList<CommerceOrderedModel> lines = new ArrayList<>();
        lines.add(new CommerceOrderedModel(a, red, 2));
        lines.add(new CommerceOrderedModel(b, b.typeList.get(0), 1));
        for (CommerceOrderedModel line : lines) {
            line.setSelect(true);
        }
        return lines;
    }

    /** The settle screen of the cart's two lines, from the shop home's cart icon. */
    public static SettleMainActivity openSettle(ShoppingActivity shop) throws Exception {
        DatabaseManager.insertAll(lines(), new HashMap<>());
        TestSupport.click(shop, R.id.cartImg);
        Activity cart = follow(shop, com.beldenia.commerce.module.cart.CartMainActivity.class);
        TestSupport.click(cart, R.id.buy);
        return follow(cart, SettleMainActivity.class);
    }

    /** An address of the logged-in user in the backend. */
    public static AVObject address(String name, String province) throws Exception {
        AVObject address = new AVObject("CommerceDeliveryAddressModel");
        address.put("user", AVUser.getCurrentUser());
        address.put("name", name);
        address.put("phone", "13912345678");
        address.put("province", province);
        address.put("city", "某市");
        address.put("country", "某区");
        address.put("street", "某路1号");
        address.put("delete", 0);
        address.save();
        return address;
    }

    /** An address of the logged-in user, made the default one. */
    public static AVObject defaultAddress(String name, String province) throws Exception {
        AVObject address = address(name, province);
        AVObject config = new AVObject("CommerceUserConfig");
        config.put("user", AVUser.getCurrentUser());
        config.put("delivery", address);
        config.save();
        return address;
    }

    /** An order of the two lines, made as the settle screen makes it, then given the status. */
    public static AVObject order(String status, AVObject address) throws Exception {
        AVObject[] made = new AVObject[1];
        OrderRemote.createOrder(null, RuntimeEnvironment.getApplication().getPackageName(), lines(), "支付宝",
                DeliveryAddressConverter.toDeliveryAddressModel(address), (result, e) -> made[0] = (AVObject) result);
        TestSupport.waitFor(() -> made[0] != null);
        made[0].put("status", status);
        Thread.sleep(2);
        made[0].save();
        return made[0];
    }

    /** The backend's row as it is now. */
    public static AVObject get(String className, String objectId) throws Exception {
        return new com.avos.avoscloud.AVQuery<AVObject>(className).whereEqualTo("objectId", objectId).find().get(0);
    }

    /** From the launcher: the discovery tab, its shop entry, the shop home loaded. */
    public static ShoppingActivity openShop(BillMainActivity main) throws Exception {
        TestSupport.click(main, com.quavatra.bill.R.id.tab_discovery);
        TestSupport.click(main, com.quavatra.bill.R.id.tvPost1);
        ShoppingActivity shop = follow(main, ShoppingActivity.class);
        RecyclerView list = shop.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 3);
        return shop;
    }

    /** Starts the activity that the screen started last, checking its type. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = TestSupport.nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return TestSupport.start(type, intent);
    }

    /** Lays the list out so that its rows exist as views. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
