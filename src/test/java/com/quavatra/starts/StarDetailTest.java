/*
 * Robolectric test of the horoscope screen opened from the bill page: the default sign, choosing
 * another sign, the per-day cache in StarsStorage, and retrying a failed fetch. Expected texts
 * come from Horoscope.generate called with the same sign, type and StarsApi.currentDate() as the
 * local server uses. Cache keys join the date, the sign and "_today" or "_tomorrow". A failed load
 * is forced by pointing ServerConfig.host at an unreachable port, and the host is restored before
 * the retry.
 */
package com.quavatra.starts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.TestSupport;
import com.quavatra.bill.module.stars.StarDetailActivity;
import com.quavatra.cloud.common.ServerConfig;
import com.quavatra.starts.activity.ChooseStarActivity;
import com.quavatra.starts.api.StarsApi;
import com.quavatra.starts.storage.StarsStorage;
import com.quavatra.stubserver.Horoscope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The horoscope from the bill page's teach entry: today of the chosen sign from the local service,
 * cached per day and sign; a failed fetch offers a retry that loads the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StarDetailTest {
    @Test
    public void chosenSignShowsTodayAndFailedFetchRetries() throws Exception {
        // The server's URL is kept so the host can be restored after the forced failure.
        String host = TestSupport.server().url();
        BillMainActivity main = TestSupport.launch();
        TestSupport.click(main, R.id.layoutTeach);
        Intent open = TestSupport.nextStarted(main);
        assertEquals("0", open.getStringExtra("more_item_type"));
        StarDetailActivity stars = TestSupport.start(StarDetailActivity.class, open);
        TextView today = findToday(stars);
        TestSupport.waitFor(() -> today.isShown());
        // With no sign chosen yet, 白羊座 is shown.
        assertEquals(summary("白羊座", "today"), today.getText().toString());

        TestSupport.click(stars, R.id.tvStarsName);
        ShadowActivity.IntentForResult choose = shadowOf(stars).getNextStartedActivityForResult();
        // The chooser is started for a result under request code 20000.
        assertEquals(20000, choose.requestCode);
        ChooseStarActivity chooser = TestSupport.start(ChooseStarActivity.class, choose.intent);
        GridView grid = (GridView) chooser.findViewById(R.id.gridChooseStar);
        // Grid position 4 stands for 狮子座, stored as index "4".
        grid.performItemClick(null, 4, 4);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Robolectric does not pass the result back on its own, so the test hands the chooser's
        // result intent to the screen.
        shadowOf(stars).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        TestSupport.waitFor(() -> today.isShown());
        assertEquals("狮子座", ((TextView) stars.findViewById(R.id.tvStarsName)).getText().toString());
        assertEquals(summary("狮子座", "today"), today.getText().toString());
        // Today's text is cached under the date, the sign and "_today".
        assertNotNull(StarsStorage.getString(stars, StarsApi.currentDate() + "狮子座_today"));
        assertEquals("4", StarsStorage.getString(stars, "select_stars_index"));
        // on the first opening of a new day the day's cache goes, the chosen sign stays
        StarsStorage.putString(stars, "date", "2000-01-01");
        TestSupport.start(StarDetailActivity.class, open);
        assertEquals("4", StarsStorage.getString(stars, "select_stars_index"));
        assertEquals("狮子座", StarsStorage.getString(stars, "select_stars"));

        // Nothing is expected to listen on port 1 of the loopback address, so fetches fail.
        ServerConfig.host = "http://127.0.0.1:1";
        TestSupport.click(stars, R.id.tvStarTab0); // today comes from the day's cache
        assertTrue(today.isShown());
        assertEquals(summary("狮子座", "today"), today.getText().toString());
        // Tomorrow is not cached, so this tab's fetch fails and the loading view shows the
        // load-again text.
        TestSupport.click(stars, R.id.tvStarTab1);
        TextView loading = (TextView) stars.findViewById(R.id.tvLoading);
        String again = stars.getString(R.string.stars_detail_load_again);
        TestSupport.waitFor(() -> again.equals(loading.getText().toString()));
        ServerConfig.host = host;
        Thread.sleep(500); // the view's click listener lets one click through per 500 ms
        loading.performClick();
        // The retry succeeds, the loading view is removed from the layout, and tomorrow's text is
        // cached.
        TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
        assertNotNull(StarsStorage.getString(stars, StarsApi.currentDate() + "狮子座_tomorrow"));
    }

    /**
     * Looks up the today text inside the content view.
     */
    private static TextView findToday(Activity activity) {
        View content = activity.findViewById(R.id.contentView);
        return (TextView) content.findViewById(R.id.tvTodayContent);
    }

    /**
     * The same text the local server would return for this sign, type and today's date.
     */
    private static String summary(String sign, String type) {
        return Horoscope.generate(sign, type, StarsApi.currentDate()).getString("summary");
    }
}
