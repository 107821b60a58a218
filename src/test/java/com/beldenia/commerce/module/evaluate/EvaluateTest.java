/*
 * Runs the whole evaluation flow under Robolectric. An order waiting for evaluation is seeded, and
 * its row on the orders screen leads through the commodity chooser to the evaluation form. The
 * results are then checked in the backend, and on the commodity's detail and its evaluation list.
 * Activity results are passed back by hand: the picker's results go to the form with
 * receiveResult, and the form's result code goes to the chooser with the intent captured before
 * the form started. statusOf reads the stored order so that the test can wait for its status to
 * change.
 */
package com.beldenia.commerce.module.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.beldenia.commerce.R;
import com.beldenia.commerce.ShopFixture;
import com.beldenia.commerce.module.detail.CommerceDetailActivity;
import com.beldenia.commerce.module.order.OrderMainActivity;
import com.beldenia.commerce.module.order.adapter.OrderPagerAdapter;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.shop.ShoppingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Evaluating a received order from its row: an empty text is refused; stars, text and a picked
 * image (not one that is gone by then) are saved with the commodity's totals, the order
 * is done, and the commodity's detail lists the evaluation.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {
    @Test
    public void evaluationWithTextAndImageShowsInTheCommoditysList() throws Exception {
        ShopFixture.seed();
        BillMainActivity main = TestSupport.launch();
        TestSupport.login(main);
        AVObject order = ShopFixture.order("待评价", ShopFixture.address("王五", "浙江省"));
        ShoppingActivity shop = ShopFixture.openShop(main);
        TestSupport.click(shop, R.id.imgRight);
        OrderMainActivity orders = ShopFixture.follow(shop, OrderMainActivity.class);
        // Page 4 of the pager is the to-evaluate tab, and the one seeded order is expected there.
        RecyclerView list = ((OrderPagerAdapter) ((ViewPager) orders.findViewById(R.id.viewpager)).getAdapter()).getRecyclerView(4);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        ShopFixture.row(list, 0).findViewById(R.id.btn2).performClick();
        ChooseEvaluateCommerceActivity choose = ShopFixture.follow(orders, ChooseEvaluateCommerceActivity.class);
        RecyclerView items = choose.findViewById(R.id.recyclerView);
        // The chooser lists two commodities for the seeded order, and the first one is evaluated.
        assertEquals(2, items.getAdapter().getItemCount());
        ShopFixture.row(items, 0).findViewById(R.id.evaluate).performClick();
        // The started intent is peeked rather than taken, so follow can still open the form from
        // it. It is kept to hand the form's result back to the chooser at the end.
        Intent form = shadowOf(choose).peekNextStartedActivityForResult().intent;
        EvaluateMainActivity evaluate = ShopFixture.follow(choose, EvaluateMainActivity.class);

        // Submitting with no text only shows a toast, and the form stays open.
        TestSupport.click(evaluate, R.id.submit);
        assertEquals("您还没有输入评价", ShadowToast.getTextOfLatestToast());
        assertFalse(evaluate.isFinishing());

        // the add cell opens the picker; the picked image joins the list
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A real 20 by 20 PNG is written to the cache, so the first picked URI points at an
        // existing file.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView images = evaluate.findViewById(R.id.recyclerView);
        // Row 0 of the image list is the add cell. One picked image brings the count to 2.
        ShopFixture.row(images, 0).performClick();
        // The picker's intent is taken here and reused for both results below.
        Intent pick = shadowOf(evaluate).getNextStartedActivityForResult().intent;
        shadowOf(evaluate).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(2, images.getAdapter().getItemCount());
        // a picked picture that is gone by the time it is sent is left out of the saved images
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        // gone.png is never written, yet it still joins the list (count 3). Only the saved record
        // drops it, which leaves one image in imgList.
        shadowOf(evaluate).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertEquals(3, images.getAdapter().getItemCount());

        ((EditText) evaluate.findViewById(R.id.edit)).setText("很好用");
        TestSupport.click(evaluate, R.id.submit);
        // The form finishes once the submit goes through, so the test waits for isFinishing.
        TestSupport.waitFor(evaluate::isFinishing);
        // The chooser receives the form's own result code, after which the order's stored status
        // becomes 已完成.
        shadowOf(choose).receiveResult(form, shadowOf(evaluate).getResultCode(), null);
        TestSupport.waitFor(() -> "已完成".equals(statusOf(order)));
        List<AVObject> saved = new AVQuery<AVObject>("CommerceEvaluateModel").find();
        assertEquals(1, saved.size());
        assertEquals("很好用", saved.get(0).getString("content"));
        // No star is touched, so the level of 5 comes from the form as it opened. The commodity's
        // totals then read 1 evaluation with total level 5.
        assertEquals(5, saved.get(0).getInt("level"));
        assertEquals(1, saved.get(0).getList("imgList").size());
        AVObject level = new AVQuery<AVObject>("CommerceEvaluateLevel").find().get(0);
        assertEquals(1, level.getInt("totalNum"));
        assertEquals(5, level.getInt("totalLevel"));

        // the commodity's detail counts it, and its list shows it with the image
        ShopFixture.row(shop.findViewById(R.id.recyclerView), 4).findViewById(R.id.commerce_home_cell1).performClick();
        CommerceDetailActivity detail = ShopFixture.follow(shop, CommerceDetailActivity.class);
        TextView title = detail.findViewById(R.id.evaluate_title);
        TestSupport.waitFor(() -> title.getText().toString().equals("商品评价(1)"));
        TestSupport.click(detail, R.id.layout_evaluate_title);
        EvaluateListActivity evaluations = ShopFixture.follow(detail, EvaluateListActivity.class);
        RecyclerView rows = evaluations.findViewById(R.id.recyclerView);
        // The list shows two rows for one saved evaluation, and the comment is at row 1, not row
        // 0.
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        View comment = ShopFixture.row(rows, 1);
        assertEquals("很好用", ((TextView) comment.findViewById(R.id.content)).getText().toString());
        assertEquals(1, ((RecyclerView) comment.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /**
     * Wraps the checked exception of the backend read in an AssertionError, so the lambda passed
     * to waitFor can call it.
     */
    private static String statusOf(AVObject order) {
        try {
            return ShopFixture.get("CommerceOrderedModel", order.getObjectId()).getString("status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
