/*
 * Walks the address flow from the settle screen with Robolectric shadows. add fills and saves the
 * form and turns the area picker by reflection. It then hands the form's result back to the caller
 * by hand, since built activities do not pass results to one another. saved reads the backend
 * address rows whose delete field is 0. The single test checks the form's refusals on a separately
 * started copy, then adds through add and checks the stored area, the freight and the default in
 * CommerceUserConfig, and then works the list screen. Each step reads rows and defaults that the
 * step before it left.
 */
package com.beldenia.commerce.module.settle.delivery;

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
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.beldenia.commerce.R;
import com.beldenia.commerce.ShopFixture;
import com.beldenia.commerce.module.settle.SettleMainActivity;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;

/**
 * Delivery addresses from the settle screen's address row: the first is added (a wrong phone and a
 * missing area are refused, the area comes from the picker, its freight from the region) and becomes the default; the list then adds, sets the
 * default, edits, deletes and picks.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressTest {

    /**
     * Clicks OK on the latest dialog, then runs the main looper so the click's work is done before
     * the next assertion.
     */
    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Fills the form, turns the picker to the province (its capital, first district) and saves; answers the caller. */
    private static DeliveryAddressModel add(Activity caller, String name, String province, String street) throws Exception {
        // Follows the form the caller has just started, so the caller must open it first.
        AddDeliveryAddressActivity add = ShopFixture.follow(caller, AddDeliveryAddressActivity.class);
        ((EditText) add.findViewById(R.id.editName)).setText(name);
        ((EditText) add.findViewById(R.id.editPhone)).setText("13912345678");
        // Opens the area dialog, whose custom view holds the wheels.
        TestSupport.click(add, R.id.textArea);
        ViewGroup wheels = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        // Relies on the dialog's layout: child 0 of the custom view is a group whose own child 0
        // is the province wheel.
        NumberPicker provinces = (NumberPicker) ((ViewGroup) wheels.getChildAt(0)).getChildAt(0);
        // as a swipe of the wheel does: the value changes and the cities follow
        ReflectionHelpers.callInstanceMethod(provinces, "setValueInternal",
                ClassParameter.from(int.class, Arrays.asList(provinces.getDisplayedValues()).indexOf(province)),
                ClassParameter.from(boolean.class, true));
        // Confirms the picker. The form then holds the province, its capital and the first
        // district, as the stored row shows later.
        positive();
        ((EditText) add.findViewById(R.id.editStreet)).setText(street);
        TestSupport.click(add, R.id.save);
        // The form closes once the save has gone through.
        TestSupport.waitFor(add::isFinishing);
        Intent result = shadowOf(add).getResultIntent();
        // The form's result intent is fed to the caller against the request the caller started for
        // result.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        // Lets the caller finish handling the result, including any backend answers.
        TestSupport.settle();
        // The model the form put in its result, carrying the saved objectId used below.
        return (DeliveryAddressModel) result.getSerializableExtra("model");
    }

    private static List<AVObject> saved() throws Exception {
        // Counts only rows whose delete field is 0.
        return new AVQuery<AVObject>("CommerceDeliveryAddressModel").whereEqualTo("delete", 0).find();
    }

    @Test
    public void addressesAreAddedPickedEditedAndDeleted() throws Exception {
        ShopFixture.seed();
        BillMainActivity main = TestSupport.launch();
        TestSupport.login(main);
        SettleMainActivity settle = ShopFixture.openSettle(ShopFixture.openShop(main));
        RecyclerView rows = settle.findViewById(R.id.recyclerView);
        // Lets the settle screen finish loading so that its rows exist.
        TestSupport.settle();

        // no address yet: the address row opens the form; a wrong phone, then a missing area are refused
        ShopFixture.row(rows, 0).performClick();
        // peek leaves the intent queued, so add can later take it as the next started-for-result.
        Intent form = shadowOf(settle).peekNextStartedActivityForResult().intent;
        // This copy of the form is used only for the refusals. add follows the same queued intent
        // to a fresh form.
        AddDeliveryAddressActivity refused = TestSupport.start(AddDeliveryAddressActivity.class, form);
        ((EditText) refused.findViewById(R.id.editName)).setText("张三");
        ((EditText) refused.findViewById(R.id.editPhone)).setText("1391234");
        TestSupport.click(refused, R.id.save);
        // A seven-digit phone is refused before the area is checked.
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) refused.findViewById(R.id.editPhone)).setText("13912345678");
        ((EditText) refused.findViewById(R.id.editStreet)).setText("某路1号");
        TestSupport.click(refused, R.id.save);
        // With the phone and street filled in, only the area is missing.
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the form open.
        assertFalse(refused.isFinishing());

        DeliveryAddressModel first = add(settle, "张三", "四川省", "某路1号");
        assertEquals("张三", ((TextView) ShopFixture.row(rows, 0).findViewById(R.id.name)).getText().toString());
        AVObject stored = saved().get(0);
        assertEquals("四川省", stored.getString("province"));
        assertEquals("成都市", stored.getString("city"));
        // The district is stored in the field named country.
        assertEquals("锦江区", stored.getString("country"));
        // neither east nor west: 15, but any total reaches that region's free-freight threshold (0)
        assertEquals("运费：¥0.00", ((TextView) ShopFixture.row(rows, 4).findViewById(R.id.yunfei)).getText().toString());
        // With no freight, the total equals the 50 goods total.
        assertEquals("¥50.00", ((TextView) settle.findViewById(R.id.all_price)).getText().toString());
        // The first address becomes the default in the user's config.
        assertEquals(first.objectId, new AVQuery<AVObject>("CommerceUserConfig").find().get(0).getAVObject("delivery").getObjectId());

        // the list: add a second, make it the default, edit the first, delete the second, pick the first
        ShopFixture.row(rows, 0).performClick();
        // Once an address exists, the row opens the list instead of the form.
        DeliveryAddressListActivity list = ShopFixture.follow(settle, DeliveryAddressListActivity.class);
        RecyclerView listRows = list.findViewById(R.id.recyclerView);
        // newAddress starts the form for result, and add follows it from the list.
        TestSupport.click(list, R.id.newAddress);
        DeliveryAddressModel second = add(list, "李四", "北京市", "某路2号");
        // The list shows both addresses, with the new one in row 1.
        assertEquals(2, listRows.getAdapter().getItemCount());
        // Tapping row 1's default mark moves the default to the second address, and settle lets
        // the backend update arrive.
        ShopFixture.row(listRows, 1).findViewById(R.id.default_text).performClick();
        TestSupport.settle();
        assertEquals(second.objectId, new AVQuery<AVObject>("CommerceUserConfig").find().get(0).getAVObject("delivery").getObjectId());
        // The manager's local view agrees with the backend config.
        assertTrue(DeliveryAddressManager.isDefault(second));

        // Row 0 is still the first address, and its edit button opens the form filled from it.
        ShopFixture.row(listRows, 0).findViewById(R.id.edit).performClick();
        AddDeliveryAddressActivity edit = ShopFixture.follow(list, AddDeliveryAddressActivity.class);
        assertEquals("张三", ((EditText) edit.findViewById(R.id.editName)).getText().toString());
        ((EditText) edit.findViewById(R.id.editStreet)).setText("新路3号");
        TestSupport.click(edit, R.id.save);
        TestSupport.waitFor(edit::isFinishing);
        // Editing updates the existing row, so there are still two.
        assertEquals(2, saved().size());
        assertEquals("新路3号", ShopFixture.get("CommerceDeliveryAddressModel", first.objectId).getString("street"));

        // Deletes row 1, the second address and current default, after the confirm dialog.
        ShopFixture.row(listRows, 1).findViewById(R.id.delete).performClick();
        positive();
        TestSupport.settle();
        assertEquals(1, saved().size());
        // The list drops the row as well.
        assertEquals(1, listRows.getAdapter().getItemCount());

        View row = ShopFixture.row(listRows, 0);
        row.performClick();
        // Tapping a row shows its check view and sets that address as the list's result.
        assertEquals(View.VISIBLE, row.findViewById(R.id.gou).getVisibility());
        DeliveryAddressModel picked = (DeliveryAddressModel) shadowOf(list).getResultIntent().getSerializableExtra("model");
        assertEquals(first.objectId, picked.objectId);
    }
}
