/*
 * Uses the local server to check two things: that the fetched server time is within 5 s of the
 * device clock, and that a signed query carries sign, time, platform and mac parameters in that
 * order.
 */
package com.quavatra.answer.cache;

import static org.junit.Assert.assertTrue;

import com.quavatra.bill.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server time that signs the verify-code requests, read from the time service. */
@RunWith(RobolectricTestRunner.class)
public class ServerTimeTest {
    @Test
    public void serverTimeIsReadFromTheTimeService() throws Exception {
        TestSupport.server();
        long time = Long.parseLong(ServerTime.getInstance().fetchServerTime());
        assertTrue(Math.abs(time - System.currentTimeMillis()) < 5000);
        String query = ServerTime.getInstance().buildSignedQuery("{}");
        assertTrue(query, query.matches(".*&sign=\\w+&time=\\d+&platform=android&mac=.*"));
    }
}
