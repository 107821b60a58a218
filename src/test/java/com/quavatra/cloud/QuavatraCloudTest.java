/*
 * Tests the app's own cloud client against the local server that TestSupport.server starts. The
 * first test logs in by phone and takes a PostModel row through add, query, count, increment and
 * decrement, a delete that leaves it findable with the del flag, and a final delete. The other
 * tests cover calls made without a login and the launcher's login and logout. Asynchronous calls
 * report to a Result listener whose await polls until a code arrives, while counts and the
 * single-row query return directly.
 */
package com.quavatra.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatra.base.event.EventMessage;
import com.quavatra.bill.TestSupport;
import com.quavatra.cloud.Exception.MUException;
import com.quavatra.cloud.common.LoginChannel;
import com.quavatra.cloud.listener.MUListener;
import com.quavatra.cloud.object.MUObject;
import com.quavatra.forum.ForumFixture;
import com.quavatra.forum.model.PostModel;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own cloud client against the local server: login, then a row's life in table PostModel;
 * the launcher's login and logout take the app into it and out.
 */
@RunWith(RobolectricTestRunner.class)
public class QuavatraCloudTest {
    /**
     * The shared client, which setUp initialises again before every test.
     */
    private final QuavatraCloud cloud = QuavatraCloud.getInstance();

    /** Collects what a listener receives on the main looper. */
    static class Result implements MUListener {
        /**
         * The code stays null until a callback arrives, which lets await tell a pending call from
         * a finished one; 0 means success.
         */
        Integer code;
        List<MUObject> rows;

        public void done(int code, MUException e) {
            this.code = code;
        }

        public void done(List<MUObject> list, MUException e) {
            // List callbacks turn only the exception into 0 or 1, while the int callback passes
            // the code through, for example -1 for a refused call.
            this.code = e == null ? 0 : 1;
            this.rows = list;
        }

        Result await() throws InterruptedException {
            TestSupport.waitFor(() -> code != null);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        cloud.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginAddQueryCountIncrementDelete() throws Exception {
        Result login = new Result();
        cloud.login(LoginChannel.PHONE, null, null, null, "13800000000", login);
        assertEquals(0, (int) login.await().code);
        assertTrue(cloud.isLogin());

        // nanoTime makes the title unique, so the query by title finds only this run's row.
        String title = "cloud-" + System.nanoTime();
        MUObject row = new MUObject("PostModel");
        row.put("title", title);
        row.put("likenum", 0);
        assertEquals(0, (int) add(row).code);

        MUObject q = new MUObject("PostModel");
        q.put("title", title);
        Result found = new Result();
        cloud.queryMuObject(q, found);
        found.await();
        assertEquals(1, found.rows.size());
        MUObject p = found.rows.get(0);
        // The query returns the same objectId that add set on the row passed in.
        assertEquals(row.getObjectId(), p.getObjectId());
        assertEquals(1, cloud.queryMuObjectCount(q));

        cloud.increment(p, "likenum", 2);
        cloud.decrement(p, "likenum", 1);
        // 0 + 2 - 1 = 1.
        assertEquals(1, cloud.queryMuObject(q).getInt("likenum"));

        Result del = new Result();
        cloud.delMuObject(p, del);
        assertEquals(0, (int) del.await().code);
        assertEquals(0, cloud.queryMuObjectCount(q));

        MUObject deleted = new MUObject("PostModel");
        deleted.put("title", title);
        deleted.setdel(true);
        // After delMuObject the row no longer counts in a normal query, but a query with
        // setdel(true) still finds it. deleteMuObjectEventually then brings even that count to 0.
        assertEquals(1, cloud.queryMuObjectCount(deleted));
        Result gone = new Result();
        cloud.deleteMuObjectEventually(p, gone);
        assertEquals(0, (int) gone.await().code);
        assertEquals(0, cloud.queryMuObjectCount(deleted));
    }

    @Test
    public void rowCallsAreRefusedWithoutLogin() throws Exception {
        cloud.logout();
        assertFalse(cloud.isLogin());
        Result noPhone = new Result();
        cloud.login(LoginChannel.PHONE, null, null, null, "", noPhone);
        // Read without await: an empty phone number is expected to be refused with -1 before the
        // call returns.
        assertEquals(-1, (int) noPhone.code);
        assertEquals(-1, (int) add(new MUObject("PostModel")).code);
    }

    @Test
    public void launcherLoginStoresThePostsCloudRecordAndLogoutLeaves() throws Exception {
        TestSupport.login(TestSupport.launch());
        TestSupport.waitFor(cloud::isLogin);
        PostModel post = ForumFixture.savePost("with a record", 0, 1);
        // The post saved through the fixture must get a record in IPConfigModel1 that is linked by
        // post_objectid.
        MUObject record = new MUObject("IPConfigModel1");
        record.put("post_objectid", post.objectId);
        TestSupport.waitFor(() -> cloud.queryMuObjectCount(record) == 1);

        EventBus.getDefault().post(new EventMessage(9001)); // what a cancellation sends
        // The client is expected to be logged out as soon as the event has been posted, with no
        // wait.
        assertFalse(cloud.isLogin());
    }

    private Result add(MUObject row) throws InterruptedException {
        Result r = new Result();
        cloud.addMuObject(row, r);
        return r.await();
    }
}
