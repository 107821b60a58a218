/*
 * Cloud table operations on MUObject, all passed on to the ServerUtil singleton. Methods come in
 * two forms. Those that return a value call the server directly and block the calling thread.
 * Those that take an MUListener submit the same call to QuavatraCloud's executor, return at once,
 * and report through MuToastUtil with status 0 on success or 1 plus a short message on failure.
 * Write calls treat a ServerUtil return of 0 as success, and queries treat a null list as failure.
 */
package com.quavatra.cloud.opt;

import com.quavatra.cloud.QuavatraCloud;
import com.quavatra.cloud.listener.MUListener;
import com.quavatra.cloud.net.ServerUtil;
import com.quavatra.cloud.object.MUObject;
import com.quavatra.cloud.util.MuToastUtil;

import java.util.List;
import java.util.Map;

/**
 * 处理云端表数据（MUObject）
 */
public class MuOpt {

    /**
     * 添加（或按objectId更新）数据，必须在子线程调用该方法
     *
     * @return 0 成功，1 失败
     */
    public int addMuObject(String userObjectId, List<MUObject> muObjectList) {
        // Runs on the caller's thread and returns ServerUtil.saveData's code unchanged.
        return ServerUtil.getInstance().saveData(userObjectId, muObjectList);
    }

    /**
     * 添加（或按objectId更新）数据
     */
    public void addMuObject(final String userObjectId, final List<MUObject> muObjectList,
                            final MUListener listener) {
        // The method returns before the save runs; the listener only learns the outcome through
        // postDone once the task has finished on the executor.
        QuavatraCloud.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                int code = ServerUtil.getInstance().saveData(userObjectId, muObjectList);
                // Any nonzero code, not only 1, becomes status 1 with a fixed message, so the
                // server's own code is not passed on to the listener.
                if (code != 0) {
                    MuToastUtil.getInstance().postDone(listener, 1, "save server error");
                } else {
                    MuToastUtil.getInstance().postDone(listener, 0, null);
                }
            }
        });
    }

    /**
     * 删除数据（标记删除，可恢复）
     */
    public void delMuObject(final MUObject muObject, final MUListener listener) {
        QuavatraCloud.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                // Follows the same pattern as the asynchronous addMuObject, with
                // ServerUtil.delMUObject's return code mapped to 0 or 1.
                int code = ServerUtil.getInstance().delMUObject(muObject);
                if (code != 0) {
                    MuToastUtil.getInstance().postDone(listener, 1, "del server error");
                } else {
                    MuToastUtil.getInstance().postDone(listener, 0, null);
                }
            }
        });
    }

    /**
     * 恢复数据
     */
    public void recoverMuObject(final MUObject muObject, final MUListener listener) {
        QuavatraCloud.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                int code = ServerUtil.getInstance().recoverMUObject(muObject);
                if (code != 0) {
                    MuToastUtil.getInstance().postDone(listener, 1, "recover server error");
                } else {
                    MuToastUtil.getInstance().postDone(listener, 0, null);
                }
            }
        });
    }

    /**
     * 根据objectid删除数据
     */
    public void deleteMuObjectEventually(final MUObject muObject, final MUListener listener) {
        QuavatraCloud.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                // Follows the same pattern as delMuObject, but goes through
                // ServerUtil.deleteMuObjectEventually.
                int code = ServerUtil.getInstance().deleteMuObjectEventually(muObject);
                if (code != 0) {
                    MuToastUtil.getInstance().postDone(listener, 1, "delete server error");
                } else {
                    MuToastUtil.getInstance().postDone(listener, 0, null);
                }
            }
        });
    }

    /**
     * 根据key删除数据
     */
    public void deleteDataEventuallyByKeys(final String tableName, final Map<String, String> keys,
                                           final MUListener listener) {
        QuavatraCloud.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                // The key map is passed as given; ServerUtil decides which rows in tableName match
                // it.
                int code = ServerUtil.getInstance().deleteDataEventuallyByKeys(tableName, keys);
                if (code != 0) {
                    MuToastUtil.getInstance().postDone(listener, 1, "delete server error");
                } else {
                    MuToastUtil.getInstance().postDone(listener, 0, null);
                }
            }
        });
    }

    /**
     * 按页查询数据，结果在回调的 done(List, MUException) 中返回
     */
    public void queryMuObject(final MUObject muObject, final int page, final int pageSize,
                              final MUListener listener) {
        QuavatraCloud.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                List<MUObject> list = ServerUtil.getInstance().queryMUObject(muObject, page, pageSize);
                // Only a null list counts as failure. An empty list is a successful query with no
                // rows and is reported with status 0.
                if (list == null) {
                    MuToastUtil.getInstance().postListDone(listener, null, 1, "query server error");
                } else {
                    MuToastUtil.getInstance().postListDone(listener, list, 0, null);
                }
            }
        });
    }

    /**
     * 查询第一条符合条件的数据，必须在子线程调用该方法
     *
     * @return MUObject 或 null
     */
    public MUObject queryMuObject(MUObject muObject) {
        // Requests page 1 with a page size of 1, so at most one row is fetched. A null result from
        // a failed query and an empty list from no match both end in a null return.
        List<MUObject> list = ServerUtil.getInstance().queryMUObject(muObject, 1, 1);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 按页查询数据，必须在子线程调用该方法
     */
    public List<MUObject> queryMuObject(MUObject muObject, int page, int pageSize) {
        // Returns ServerUtil's list as is, so a null here means the query failed rather than that
        // it found nothing.
        return ServerUtil.getInstance().queryMUObject(muObject, page, pageSize);
    }

    /**
     * 查询数据条数，必须在子线程调用该方法
     */
    public int queryMuObjectCount(MUObject muObject) {
        return ServerUtil.getInstance().queryMUObjectCount(muObject);
    }

    /**
     * 自增，必须在子线程调用该方法
     *
     * @return 0 成功，1 失败
     */
    public int increment(MUObject muObject, String key, int amount) {
        // Passes amount through unchanged; ServerUtil.increment applies it to the named key.
        return ServerUtil.getInstance().increment(muObject, key, amount);
    }

    /**
     * 自减，必须在子线程调用该方法
     *
     * @return 0 成功，1 失败
     */
    public int decrement(MUObject muObject, String key, int amount) {
        // Has the same contract as increment and goes through ServerUtil.decrement with the amount
        // unchanged.
        return ServerUtil.getInstance().decrement(muObject, key, amount);
    }
}
