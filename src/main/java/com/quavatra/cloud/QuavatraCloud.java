/*
 * Acts as one shared entry point to a remote object store: init stores the context, starts a
 * ten-thread pool and sets up the user through UserOpt, and the other methods validate arguments
 * and then hand work to a fresh MuOpt or UserOpt. Listener methods first run normalCheck and,
 * where asked, the login check, both reporting failures through done(-1, ...). Field checks that
 * fail after those skip the call with no callback. Synchronous methods skip the login check and
 * return null or 0 for an incomplete query object. Login state comes from values saved under
 * CommonData keys, which logout blanks.
 */
package com.quavatra.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.quavatra.cloud.Exception.MUException;
import com.quavatra.cloud.common.CommonData;
import com.quavatra.cloud.common.LoginChannel;
import com.quavatra.cloud.listener.MUListener;
import com.quavatra.cloud.object.MUObject;
import com.quavatra.cloud.object.UserObject;
import com.quavatra.cloud.opt.MuOpt;
import com.quavatra.cloud.opt.UserOpt;
import com.quavatra.cloud.util.SaveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QuavatraCloud {

    /**
     * Static and shared by every caller; normalCheck treats null as "init has not run".
     */
    private static Context context;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static QuavatraCloud mCloud;

    /**
     * Built in init; changeUser, reInit and logout use it without a check, so init must come
     * first.
     */
    private UserOpt userOpt;

    /**
     * Null until init; handed out through getExecutorService.
     */
    private ExecutorService fixedThreadPool = null;

    public static QuavatraCloud getInstance() {

        if (mCloud == null) {
            mCloud = new QuavatraCloud();
        }
        return mCloud;
    }

    /**
     * 校验
     *
     * @param loginCheck 是否校验 登录状态
     */
    private boolean loginCheck(MUListener muListener, boolean loginCheck) {
        // Returns true only when normalCheck passes and, if loginCheck is set, the current user
        // exists with a non-empty objectId; a null listener gives false with no callback, and any
        // other failure calls done(-1, ...) once.
        if (normalCheck(muListener)) {
            if (loginCheck) {
                if (getInstance().getUserObject() == null) {
                    muListener.done(-1, new MUException("user is null"));
                    return false;
                } else if (getInstance().getUserObject().getObjectId() == null || getInstance().getUserObject().getObjectId().equals("")) {
                    muListener.done(-1, new MUException("user is null"));
                    return false;
                } else {
                    return true;
                }
            } else {//不需要校验
                return true;
            }

        } else {
            return false;
        }

    }

    /**
     * 创建线程池
     *
     * @param nThreads 数量
     */
    private static ExecutorService newFixedThreadPool(int nThreads) {
        // Core and maximum size are both nThreads, with no idle timeout and an unbounded queue, so
        // extra tasks wait rather than adding threads.
        return new ThreadPoolExecutor(nThreads, nThreads, 0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

    }

    /**
     * 初始化 quavatra 服务
     *
     * @param context context
     */
    public void init(Context context) {

        // Assigns the static field; once it is non-null, normalCheck lets calls through.
        this.context = context;
        // Ten worker threads; further tasks wait in the executor's unbounded queue.
        fixedThreadPool = Executors.newFixedThreadPool(10);

        userOpt = new UserOpt();
        userOpt.initUser();

    }

    /**
     * 检测 listener 是否存在以及是否已初始化
     *
     * @param muListener listener
     * @return boolean
     */
    private boolean normalCheck(MUListener muListener) {

        // A null listener is rejected silently, since there is nowhere to report.
        if (muListener == null) {
            return false;
        }
        if (context == null) {
            muListener.done(-1, new MUException("init first"));
            return false;
        }

        return true;
    }

    /**
     * 更改当前用户
     *
     * @param muListener
     */
    public void changeUser(MUListener muListener) {

        // No normalCheck here, and userOpt is null before init.
        userOpt.reBuildUser(muListener);
    }

    public UserObject getUserById(String userId) {
        // Null or empty ids return null without a lookup; otherwise a new UserOpt does the lookup,
        // separate from the one built in init.
        if (userId != null && !userId.equals("")) {
            UserOpt userOpt = new UserOpt();
            return userOpt.getUserById(userId);
        } else {
            return null;
        }
    }


    /**
     * 按 id 列表查询用户
     *
     * @param userIds      ids
     */
    public Map<String, UserObject> getUserByIdList(List<String> userIds) {
        // A null or empty list returns null rather than an empty map.
        if (userIds!=null&&userIds.size()>0) {
            UserOpt userOpt = new UserOpt();
            return userOpt.getUserByIdList(userIds);
        } else {
           return null;
        }
    }

    public UserObject getUserObject() {
        // Before init there is no UserOpt, so this returns null instead of throwing.
        if (userOpt == null) {
            return null;
        } else {
            return userOpt.getUserObject();
        }
    }

    public boolean isLogin() {
        String mudata = SaveData.getValue(CommonData.QUAVATRA_USER_DATA);
        // Login is judged only from the saved user data: empty or the literal text "null" means
        // logged out, as after logout saves "".
        if (!TextUtils.isEmpty(mudata) && !mudata.equals("null")) {
            return true;
        }
        return false;
    }

    /**
     * 添加数据
     *
     * @param muObjectList
     */
    public int addMuObject(List<MUObject> muObjectList) {

            // No listener and no login check: the current user's objectId is read directly, so a
            // logged-in user is required; the int comes straight from MuOpt.
            MuOpt muOpt = new MuOpt();
            return muOpt.addMuObject(getInstance().getUserObject().getObjectId(), muObjectList);
    }

    /**
     * 添加数据
     *
     * @param muObjectList
     */
    public void addMuObject(List<MUObject> muObjectList, MUListener muListener) {

        if (loginCheck(muListener, true)) {
            MuOpt muOpt = new MuOpt();
            muOpt.addMuObject(getInstance().getUserObject().getObjectId(), muObjectList, muListener);
        }
    }

    /**
     * 添加数据
     *
     * @param muObjectList
     */
    public void addMuObject(List<MUObject> muObjectList, boolean loginCheck, String userObjectId, MUListener muListener) {

        // The caller supplies the owner id; with loginCheck false, only init and a non-null
        // listener are required.
        if (loginCheck(muListener, loginCheck)) {
            MuOpt muOpt = new MuOpt();
            muOpt.addMuObject(userObjectId, muObjectList, muListener);
        }
    }

    public void addMuObject(MUObject muObject, MUListener muListener) {

        if (loginCheck(muListener, true)) {
            // Wraps the single object in a one-element list so the same list call serves both
            // forms.
            List<MUObject> muObjectList = new ArrayList<MUObject>();
            muObjectList.add(muObject);
            MuOpt muOpt = new MuOpt();
            muOpt.addMuObject(getInstance().getUserObject().getObjectId(), muObjectList, muListener);
        }
    }

    /**
     * 添加数据
     */
    public void addMuObject(MUObject muObject, boolean loginCheck, String userObjectId, MUListener muListener) {

        if (loginCheck(muListener, loginCheck)) {
            List<MUObject> muObjectList = new ArrayList<MUObject>();
            muObjectList.add(muObject);
            MuOpt muOpt = new MuOpt();
            muOpt.addMuObject(userObjectId, muObjectList, muListener);
        }
    }

    public void delMuObject(MUObject muObject, MUListener muListener) {
        // loginCheck runs first, so login failures reach the listener, but a missing map, table
        // name or objectId skips the delete with no callback.
        if (loginCheck(muListener,true)&&muObject.getuMap() != null && muObject.getuMap().size() > 0 && muObject.getTableName() != null && muObject.getObjectId() != null) {

            MuOpt muOpt = new MuOpt();
            muOpt.delMuObject(muObject, muListener);

        }
    }

    public void delMuObject(MUObject muObject) {
        if (muObject.getuMap() != null && muObject.getuMap().size() > 0 && muObject.getTableName() != null&&muObject.getObjectId()!=null) {

            MuOpt muOpt = new MuOpt();
            // This form skips the login check and passes no listener on.
            muOpt.delMuObject(muObject, null);

        }
    }

    public void recoverMuObject(MUObject muObject, MUListener muListener) {
        // No login check; same field requirements as delMuObject, and a failed check skips without
        // calling the listener.
        if (muObject.getuMap() != null && muObject.getuMap().size() > 0 && muObject.getTableName() != null&&muObject.getObjectId()!=null) {
            MuOpt muOpt = new MuOpt();
            muOpt.recoverMuObject(muObject, muListener);
        }
    }

    public void deleteMuObjectEventually(MUObject muObject, MUListener muListener) {
        if (muObject.getuMap() != null && muObject.getuMap().size() > 0 && muObject.getTableName() != null&&muObject.getObjectId()!=null) {

            MuOpt muOpt = new MuOpt();
            muOpt.deleteMuObjectEventually(muObject, muListener);

        }
    }

    public void deleteDataEventuallyByKeys(String tableName, Map<String, String> keys, MUListener muListener) {
        // Needs a non-empty table name and at least one key; otherwise nothing happens and the
        // listener is not called.
        if (tableName != null && !tableName.equals("")&&keys != null && keys.size() > 0) {

            MuOpt muOpt = new MuOpt();
            muOpt.deleteDataEventuallyByKeys(tableName, keys, muListener);

        }
    }

    /**
     * 更新数据
     *
     * @param muObject
     */
    public void updateMuObject(MUObject muObject, MUListener muListener) {
        // objectId 须为 24 或 32 位
        if (loginCheck(muListener, true) && muObject.getuMap() != null && muObject.getuMap().size() > 1
                && muObject.getTableName() != null && muObject.getObjectId() != null
                && (muObject.getObjectId().length() == 24 || muObject.getObjectId().length() == 32)) {
            // Reached only with more than one map entry and an objectId of 24 or 32 characters, so
            // a 24-character id passes while a 20-character one is dropped without a callback; the
            // update then goes through the same addMuObject call used for inserts.
            List<MUObject> muObjectList = new ArrayList<MUObject>();
            muObjectList.add(muObject);
            MuOpt muOpt = new MuOpt();
            muOpt.addMuObject(getInstance().getUserObject().getObjectId(), muObjectList, muListener);

        }
    }

    /**
     * 更新数据
     *
     * @param muObject
     */
    public void updateMuObject(MUObject muObject, boolean loginCheck, String userId, MUListener muListener) {
        // objectId 须为 24 或 32 位
        if (loginCheck(muListener, loginCheck) && muObject.getuMap() != null && muObject.getuMap().size() > 1
                && muObject.getTableName() != null && muObject.getObjectId() != null
                && (muObject.getObjectId().length() == 24 || muObject.getObjectId().length() == 32)) {
            // Same rules as the form above, but the caller picks the owner id and whether the
            // login check runs.
            List<MUObject> muObjectList = new ArrayList<MUObject>();
            muObjectList.add(muObject);
            MuOpt muOpt = new MuOpt();
            muOpt.addMuObject(userId, muObjectList, muListener);
        }
    }

    /**
     * 查询数据
     *
     * @param loginCheck
     * @param muObject
     * @param muListener
     */
    public void queryMuObject(MUObject muObject, boolean loginCheck, MUListener muListener) {

        // Without explicit paging this asks for page 1 with up to 1000 results.
        if (loginCheck(muListener, loginCheck) && muObject.getuMap() != null && muObject.getuMap().size() > 0 && muObject.getTableName() != null) {
            MuOpt muOpt = new MuOpt();
            muOpt.queryMuObject(muObject, 1, 1000, muListener);
        }
    }

    /**
     * 按页 查询数据
     *
     * @param loginCheck
     * @param muObject
     * @param muListener
     */
    public void queryMuObject(MUObject muObject, boolean loginCheck, int page, int pageSize, MUListener muListener) {

        // page and pageSize are passed on unchanged, with no range check here.
        if (loginCheck(muListener, loginCheck) && muObject.getuMap() != null && muObject.getuMap().size() > 0 && muObject.getTableName() != null) {
            MuOpt muOpt = new MuOpt();
            muOpt.queryMuObject(muObject, page, pageSize, muListener);
        }
    }

    /**
     * 查询数据
     *
     * @param muObject
     * @param muListener
     */
    public void queryMuObject(MUObject muObject, MUListener muListener) {

        // Same page 1 and 1000 defaults, with the login check always on.
        if (loginCheck(muListener, true) && muObject.getuMap() != null && muObject.getuMap().size() > 0 && muObject.getTableName() != null) {
            MuOpt muOpt = new MuOpt();
            muOpt.queryMuObject(muObject, 1, 1000, muListener);
        }
    }

    public void queryMuObject(MUObject muObject, int page, int pageSize, MUListener muListener) {

        if (loginCheck(muListener, true) && muObject.getuMap() != null && muObject.getuMap().size() > 0 && muObject.getTableName() != null) {
            MuOpt muOpt = new MuOpt();
            muOpt.queryMuObject(muObject, page, pageSize, muListener);
        }
    }

    /**
     * 获取查询数据
     *
     * @param muObject
     */
    public MUObject queryMuObject(MUObject muObject) {

        // Synchronous and without a login check; null comes back when the query has no table or no
        // map entries.
        if (muObject.getuMap() != null && muObject.getuMap().size() > 0 && muObject.getTableName() != null) {
            MuOpt muOpt = new MuOpt();
            return muOpt.queryMuObject(muObject);
        }
        return null;
    }

    /**
     * 查询数据
     *
     * @param muObject
     */
    public List<MUObject> queryMuObjectList(MUObject muObject) {

        if (muObject.getuMap() != null && muObject.getuMap().size() > 0 && muObject.getTableName() != null) {
            MuOpt muOpt = new MuOpt();
            // The synchronous list form defaults to page 1 with 200 items, unlike the 1000 used by
            // the listener forms.
            return muOpt.queryMuObject(muObject, 1, 200);
        } else {
            return null;
        }
    }

    /**
     * 查询数据条数
     *
     * @param muObject
     */
    public int queryMuObjectCount(MUObject muObject) {

        // An incomplete query gives 0, the same value as a query that matches nothing.
        if (muObject.getuMap() != null && muObject.getuMap().size() > 0 && muObject.getTableName() != null) {
            MuOpt muOpt = new MuOpt();
            return muOpt.queryMuObjectCount(muObject);
        } else {
            return 0;
        }
    }

    /**
     * 按页 查询数据
     *
     * @param muObject
     */
    public List<MUObject> queryMuObjectList(MUObject muObject, int page, int pageSize) {

        if (muObject.getuMap() != null && muObject.getuMap().size() > 0 && muObject.getTableName() != null) {
            MuOpt muOpt = new MuOpt();
            return muOpt.queryMuObject(muObject, page, pageSize);
        } else {
            return null;
        }
    }


    /**
     * 自增
     *
     * @param key
     * @param amount
     * @param muObject
     */
    public void increment(MUObject muObject, String key, int amount) {


        // Only the table and a non-empty map are checked; key need not exist in the map.
        if (muObject.getuMap() != null && muObject.getuMap().size() > 0 && muObject.getTableName() != null) {
            MuOpt muOpt = new MuOpt();
            muOpt.increment(muObject, key, amount);

        }
    }

    /**
     * 自减
     *
     * @param key
     * @param amount
     * @param muObject
     */
    public void decrement(MUObject muObject, String key, int amount) {
        // Stricter than increment: key must already be in the map with an Integer value, so a Long
        // or String value makes this do nothing.
        if (muObject.getuMap() != null && muObject.getuMap().size() > 0 && muObject.getTableName() != null && muObject.getuMap().containsKey(key) && muObject.getuMap().get(key) instanceof Integer) {
            MuOpt muOpt = new MuOpt();
            muOpt.decrement(muObject, key, amount);

        }
    }

    public Context getContext() {

        return context;
    }

    public ExecutorService getExecutorService() {

        // Null until init creates the pool.
        return fixedThreadPool;
    }

    public void updateUser(UserObject userObject, MUListener muListener) {

        if (loginCheck(muListener, true)) {
            // Uses the objectId of the object passed in, which need not be the logged-in user's,
            // once loginCheck confirms a login exists.
            userOpt.updateUser(userObject.getObjectId(), userObject.getuMap(), muListener);

        }
    }

    public void cancelUser(UserObject userObject, MUListener muListener) {

        if (loginCheck(muListener, true)) {
            // As in updateUser, the passed object's id is used once a login exists.
            userOpt.cancelUser(userObject.getObjectId(), muListener);

        }
    }

    public void reInit(Context context) {

        // Reruns user setup on the UserOpt built by init, so init must have run before this.
        userOpt.initUser();
    }

    /**
     * 用户登录
     *
     * @param muListener
     */
    public void login(LoginChannel channel, String openId, String channelId, String accessToken, String mpNumber, MUListener muListener) {
        if (normalCheck(muListener)) {
            if (channel == null || channel.equals("")) {
                muListener.done(-1, new MUException("channel can not null"));
            } else {
                // A non-null openId takes the third-party path, which needs openId, channelId and
                // accessToken all non-empty; a null openId takes the phone path, which needs only
                // mpNumber. Each failed check calls done(-1, ...) once and returns.
                if (openId!=null){
                    if (openId.equals("")){
                        muListener.done(-1, new MUException("openid can not null"));
                         return;
                    }

                    if (channelId == null || channelId.equals("")) {
                        muListener.done(-1, new MUException("channel can not null"));
                        return;
                    }

                    if (accessToken == null || accessToken.equals("")) {
                        muListener.done(-1, new MUException("expires can not null"));
                        return;
                    }


                }else{
                    if (mpNumber==null||mpNumber.equals("")){
                        muListener.done(-1, new MUException("mpNumber can not null"));
                        return;
                    }

                }
                // Reached only after every check for the chosen path passes; channel is sent in
                // its toString form.
                userOpt.login(channel.toString(), openId, accessToken, "", mpNumber, muListener);
            }
        }
    }

    //退出登陆
    public void logout() {

        // Empties the in-memory user's fields; the user object itself stays in place.
        if (userOpt.getUserObject() != null) {
            userOpt.getUserObject().getuMap().clear();
        }

        // Blanking the saved data makes isLogin return false; only the data and objectId keys are
        // cleared, and the other CommonData values, such as the token, keep their saved values.
        SaveData.saveValue(CommonData.QUAVATRA_USER_DATA,"");
        SaveData.saveValue(CommonData.QUAVATRA_USER_OBJECTID,"");


    }

}
