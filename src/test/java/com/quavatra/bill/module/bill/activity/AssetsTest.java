/*
 * Tests the assets screens opened from the bill page after login. The @Before step opens
 * AssetsActivity, and the tests create assets through AssetsAddDetailActivity via the save helper.
 * They then check local rows found by mine(), the backend "AssetsModel" class and the overview's
 * total texts. Overview rows are told apart by address: category rows carry one such as "cash",
 * "bank" or "prepay" and start an add flow, while the user's own assets have a null or empty
 * address; row() and mine() rely on that split. Many clicks are preceded by a 510 ms sleep,
 * keeping successive clicks more than 500 ms apart.
 */
package com.quavatra.bill.module.bill.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.bill.model.AssetsModel;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Issue 8, assets: the overview from the bill page, adding, the detail screen (update, modify,
 * delete), the long-press delete, and a bill that moves its asset's balance.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {
    private BillMainActivity main;
    private AssetsActivity overview;

    @Before
    public void openOverview() throws Exception {
        main = TestSupport.launch();
        TestSupport.login(main);
        TestSupport.click(main, R.id.layoutImg);
        overview = TestSupport.start(AssetsActivity.class, TestSupport.nextStarted(main));
    }

    @Test
    public void overviewSeedsTypesAndAddsCashAndBank() throws Exception {
        // Opening the overview leaves 8 category rows in the local table; later counts are
        // measured from that 8.
        assertEquals(8, DatabaseManager.queryAll(AssetsModel.class).size());
        // cash category row: straight to the form; an empty amount is refused
        AssetsAddDetailActivity form = TestSupport.start(AssetsAddDetailActivity.class, clickRow(overview, "cash"));
        TestSupport.click(form, R.id.btnSave);
        // The cash form refuses a save with an empty amount.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        save(form, "1000");
        // bank category row: the bank list first, then the form with the bank's name
        AssetsAddListActivity banks = TestSupport.start(AssetsAddListActivity.class, clickRow(overview, "bank"));
        RecyclerView list = banks.findViewById(R.id.assetsListRecycler);
        // The second entry of the bank list leads to the form with that bank's name.
        AssetsAddDetailActivity bankForm = TestSupport.start(AssetsAddDetailActivity.class, clickAt(banks, list, 1));
        ((EditText) bankForm.findViewById(R.id.etCardNum)).setText("6222");
        save(bankForm, "500.5");
        // One backend object per saved asset: the cash and the bank.
        assertEquals(2, new AVQuery<AVObject>("AssetsModel").find().size());
        AssetsModel bank = mine("建设银行");
        assertEquals(1, bank.type);
        assertEquals(2, bank.picIndex);
        // values is a JSON array of history entries; the first entry's "v" holds the opening
        // balance.
        assertEquals(500.5, new JSONArray(bank.values).getJSONObject(0).getDouble("v"), 0);
        // 1000 + 500.5, shown with a grouping separator as 1,500.50.
        assertTrue(text(overview, R.id.tvAssetsValue).contains("1,500.50"));
    }

    @Test
    public void liabilityCountsAsDebtAndEmptyNameIsRefused() throws Exception {
        // The form is started directly with the "liabilities" type rather than through an overview
        // row.
        Intent intent = new Intent(overview, AssetsAddDetailActivity.class).putExtra("assets_add_type", "liabilities");
        AssetsAddDetailActivity form = TestSupport.start(AssetsAddDetailActivity.class, intent);
        ((EditText) form.findViewById(R.id.etValue)).setText("300");
        TestSupport.click(form, R.id.btnSave);
        // With an amount but no name, a liability is refused.
        assertEquals("请输入资产名称", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etName)).setText("房贷");
        Thread.sleep(510);
        save(form, "300");
        save(TestSupport.start(AssetsAddDetailActivity.class, clickRow(overview, "cash")), "1000");
        // The 300 entered is stored as −300 for a liability.
        assertEquals(-300, mine("房贷").value, 0);
        assertTrue(text(overview, R.id.tvLiabilities).contains("-300.00"));
        // Net assets are 1000 − 300 = 700.00.
        assertTrue(text(overview, R.id.tvNetAssets).contains("700.00"));
    }

    @Test
    public void detailUpdatesModifiesAndDeletes() throws Exception {
        save(TestSupport.start(AssetsAddDetailActivity.class, clickRow(overview, "cash")), "1000");
        // A null address picks the first of the user's own assets, which opens its detail screen.
        AssetsDetailActivity detail = TestSupport.start(AssetsDetailActivity.class, clickRow(overview, null));
        // update the balance: "1,000" is refused, then a new history entry, newest first
        TestSupport.click(detail, R.id.tvUpdate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("1,000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A grouping comma in the input is refused.
        assertEquals("输入数值不符合规范", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.editText)).setText("800");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> mine("现金").value == 800);
        // The opening 1000 entry plus the 800 update make two history entries.
        assertEquals(2, new JSONArray(mine("现金").values).length());
        RecyclerView history = detail.findViewById(R.id.recyclerview);
        assertEquals(2, history.getAdapter().getItemCount());
        assertTrue(text(detail, R.id.tvAssetsValue).contains("800"));
        // modify: the changed fields are written over the same row
        Thread.sleep(510);
        TestSupport.click(detail, R.id.btnModify);
        AssetsModifyActivity modify = TestSupport.start(AssetsModifyActivity.class, TestSupport.nextStarted(detail));
        ((EditText) modify.findViewById(R.id.etExtra)).setText("钱包里");
        ((EditText) modify.findViewById(R.id.etValue)).setText("1,000");
        TestSupport.click(modify, R.id.btnSave);
        assertEquals("输入数值不符合规范", ShadowToast.getTextOfLatestToast());
        // The modify form stays open after the refused value.
        assertFalse(modify.isFinishing());
        ((EditText) modify.findViewById(R.id.etValue)).setText("750");
        Thread.sleep(510);
        TestSupport.click(modify, R.id.btnSave);
        TestSupport.waitFor(() -> mine("现金").value == 750);
        assertEquals("钱包里", mine("现金").extra);
        // 8 category rows + 1 asset = 9: modify wrote over the existing row instead of adding one.
        assertEquals(9, DatabaseManager.queryAll(AssetsModel.class).size());
        // delete after the confirm: the row goes, the backend copy is marked deleted
        Thread.sleep(510);
        TestSupport.click(detail, R.id.btnDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals(8, DatabaseManager.queryAll(AssetsModel.class).size());
        // Only one backend object exists here; delete == 2 marks it deleted rather than removing
        // it.
        assertEquals(2, new AVQuery<AVObject>("AssetsModel").find().get(0).getInt("delete"));
    }

    @Test
    public void longPressDeletesAnAsset() throws Exception {
        save(TestSupport.start(AssetsAddDetailActivity.class, clickRow(overview, "cash")), "20");
        assertTrue(text(overview, R.id.tvNetAssets).contains("20.00"));
        // a category row offers no delete
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(overview, "cash").performLongClick();
        // The latest dialog is unchanged, so long-pressing a category row opened nothing.
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        row(overview, null).performLongClick();
        // Item 0 of the long-press menu deletes the asset.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Back to the 8 category rows.
        TestSupport.waitFor(() -> DatabaseManager.queryAll(AssetsModel.class).size() == 8);
        assertFalse(text(overview, R.id.tvNetAssets).contains("20.00"));
    }

    @Test
    public void billPicksAnAssetAndMovesItsBalance() throws Exception {
        save(TestSupport.start(AssetsAddDetailActivity.class, clickRow(overview, "cash")), "1000");
        // The form is started directly with a plain intent, not for a result from main.
        WriteBillActivity write = TestSupport.start(WriteBillActivity.class, new Intent(main, WriteBillActivity.class));
        TestSupport.click(write, R.id.writeBillAssets);
        Intent pick = TestSupport.nextStarted(write);
        AssetsSelectActivity select = TestSupport.start(AssetsSelectActivity.class, pick);
        // Position 0 is the cash asset just saved, as the name check below shows.
        holderAt(select.findViewById(R.id.recyclerview), 0).performClick();
        // the picker answers as WriteBillActivity reads it
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The picker's own result intent is forwarded to the form, so the form reads what the
        // picker actually returned.
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("现金", text(write, R.id.writeBillAssets));
        ((EditText) write.findViewById(R.id.writeBillValue)).setText("35");
        TestSupport.click(write, R.id.writeBillSave);
        TestSupport.settle();
        AssetsModel cash = mine("现金");
        // 1000 − 35 = 965: the expense is taken from the asset.
        assertEquals(965, cash.value, 0);
        JSONArray history = new JSONArray(cash.values);
        assertTrue(history.getJSONObject(1).getString("des").startsWith("0|"));
        Thread.sleep(510);
        TestSupport.click(main, R.id.layoutImg);
        AssetsActivity again = TestSupport.start(AssetsActivity.class, TestSupport.nextStarted(main));
        // A freshly opened overview also shows 965.
        assertTrue(text(again, R.id.tvNetAssets).contains("965"));
    }

    @Test
    public void prepayCardIsTypeSevenThroughDetailAndModify() throws Exception {
        AssetsAddListActivity cards = TestSupport.start(AssetsAddListActivity.class, clickRow(overview, "prepay"));
        save(TestSupport.start(AssetsAddDetailActivity.class, clickAt(cards, cards.findViewById(R.id.assetsListRecycler), 1)), "50");
        // The second card in the prepay list saves with type 7.
        assertEquals(7, mine("交通卡").type);
        AssetsDetailActivity detail = TestSupport.start(AssetsDetailActivity.class, clickRow(overview, null));
        TestSupport.click(detail, R.id.imgAdd);
        // The add button on a prepay asset's detail screen starts the form with type "prepay".
        assertEquals("prepay", TestSupport.nextStarted(detail).getStringExtra("assets_add_type"));
        Thread.sleep(510);
        TestSupport.click(detail, R.id.btnModify);
        AssetsModifyActivity modify = TestSupport.start(AssetsModifyActivity.class, TestSupport.nextStarted(detail));
        ((EditText) modify.findViewById(R.id.etValue)).setText("45");
        TestSupport.click(modify, R.id.btnSave);
        TestSupport.waitFor(() -> mine("交通卡").value == 45);
        // Changing the value through modify keeps type 7.
        assertEquals(7, mine("交通卡").type);
    }

    // --- helpers ---

    static void save(Activity form, String value) throws Exception {
        // Counts local rows, fills etValue, waits past the click gap, saves, then waits for
        // exactly one more row and settles. It only fits a save that adds a row; a refused save or
        // an update never reaches before + 1.
        int before = DatabaseManager.queryAll(AssetsModel.class).size();
        ((EditText) form.findViewById(R.id.etValue)).setText(value);
        Thread.sleep(510);
        TestSupport.click(form, R.id.btnSave);
        TestSupport.waitFor(() -> DatabaseManager.queryAll(AssetsModel.class).size() == before + 1);
        TestSupport.settle();
    }

    static AssetsModel mine(String name) {
        for (AssetsModel m : (List<AssetsModel>) DatabaseManager.queryAll(AssetsModel.class)) {
            // The first local asset with that name and a null or empty address, meaning a user
            // asset, not a category row; it throws AssertionError when there is none.
            if (name.equals(m.name) && (m.address == null || m.address.isEmpty())) {
                return m;
            }
        }
        throw new AssertionError("no asset " + name);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The overview row of a category (its address), or with null the first asset of the user. */
    static View row(AssetsActivity activity, String address) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Items are walked in adapter order, so index i is also the adapter position passed to
        // holderAt.
        List<AssetsModel> items = ((com.quavatra.bill.module.bill.adapter.AssetsAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            String a = items.get(i).address;
            if (address == null ? (a == null || a.isEmpty()) : address.equals(a)) {
                return holderAt(list, i);
            }
        }
        throw new AssertionError("no row " + address);
    }

    static Intent clickRow(AssetsActivity activity, String address) throws Exception {
        // The sleep keeps this click more than 500 ms after the previous one; the intent the click
        // started is returned.
        Thread.sleep(510);
        row(activity, address).performClick();
        return TestSupport.nextStarted(activity);
    }

    static Intent clickAt(Activity activity, RecyclerView list, int position) {
        // Returns the intent started by clicking the item at that adapter position.
        holderAt(list, position).performClick();
        return TestSupport.nextStarted(activity);
    }

    static View holderAt(RecyclerView list, int position) {
        // RecyclerView creates its item views only during layout, so an exact 1080×20000 size is
        // measured and laid out first, making the list tall enough to hold every row. For a
        // position that is not laid out, findViewHolderForAdapterPosition returns null and
        // .itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
