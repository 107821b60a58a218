/*
 * Opens the wish screen from the discovery tab and checks that an empty entry is refused with a
 * toast and nothing added. It then adds two wishes and reopens the screen from the same intent to
 * see that both were kept. Each entry reads as today's date, two spaces and the trimmed text,
 * newest first, and the input is cleared after each add.
 */
package com.quavatra.base.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quavatra.base.util.DateUtils;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The wish entry of the discovery tab: an empty wish is refused, a wish is listed first and kept. */
@RunWith(RobolectricTestRunner.class)
public class WishActivityTest {
    @Test
    public void wishIsListedFirstAndKept() {
        BillMainActivity main = TestSupport.launch();
        TestSupport.click(main, R.id.tab_discovery);
        TestSupport.click(main, R.id.tvPost2);
        Intent open = TestSupport.nextStarted(main);
        WishActivity wish = TestSupport.start(WishActivity.class, open);
        ListView list = (ListView) wish.findViewById(R.id.lvWish);
        assertEquals(0, list.getAdapter().getCount());

        TestSupport.click(wish, R.id.btnWish);
        assertEquals("愿望不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        EditText edit = (EditText) wish.findViewById(R.id.etWish);
        edit.setText("first");
        TestSupport.click(wish, R.id.btnWish);
        edit.setText("  second  ");
        TestSupport.click(wish, R.id.btnWish);
        String today = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd");
        assertEquals(today + "  second", list.getAdapter().getItem(0));
        assertEquals("", edit.getText().toString());

        // A new instance built from the same intent shows both wishes, so the list is read back
        // from storage rather than held by the first instance.
        WishActivity again = TestSupport.start(WishActivity.class, open);
        ListView kept = (ListView) again.findViewById(R.id.lvWish);
        assertEquals(2, kept.getAdapter().getCount());
        assertEquals(today + "  first", kept.getAdapter().getItem(1));
        // The preferences file and key that the wishes are stored under.
        assertTrue(wish.getSharedPreferences("quavatra_wish", 0).getString("wishes", "").contains("second"));
    }
}
