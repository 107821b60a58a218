/*
 * Builds a two-column grid of icon and skin packages for one type, fetched through SkinRepository,
 * and lets the user apply, download or unlock them. Construction inflates the layout, binds views
 * and starts loadIcons, whose callback chains into loadSkins, so icons are added before skins in
 * the shared skinList that the adapter receives. Clicks go through SkinItemClickListener, which
 * gates priced items on login and member level and then calls applySkin. applySkin either applies
 * a file already on disk or starts downloadSkin, which saves the bytes, counts the download
 * remotely and applies the item. trialState is shared by the click path, dialogs, ad callbacks and
 * download callback, and it decides whether a trial timestamp is recorded.
 */
package com.quavatra.bill.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.quavatra.addam.AdHelper;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.listener.LoginCallback;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.util.NetworkUtils;
import com.quavatra.base.util.Toaster;
import com.quavatra.bill.R;
import com.quavatra.bill.member.MemberChecker;
import com.quavatra.bill.member.MemberDialog;
import com.quavatra.bill.module.skin.SkinAdapter;
import com.quavatra.bill.module.skin.SkinFileHelper;
import com.quavatra.bill.module.skin.SkinItem;
import com.quavatra.bill.module.skin.SkinRepository;
import com.quavatra.forum.query.ForumRepository;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤选择窗口
 */
public class SkinSelectView extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Used to build dialogs and the adapter; the click and ad paths cast it to Activity, so the
     * view must be created with an Activity context.
     */
    Context context;
    SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout footLayout;
    private View emptyView;
    private SkinAdapter adapter;
    /**
     * When true, loadSkins handles a result as it does the first page, updating the refresh
     * timestamp and the empty view.
     */
    private boolean refreshAll = false;
    /**
     * One list shared by both loads: headers, placeholders, defaults and fetched items are
     * appended in order, and the whole list is handed to the adapter.
     */
    private List<SkinItem> skinList = new ArrayList<>();
    private int pageSize = 50;
    private int page = 0;
    /**
     * Package type passed to SkinRepository and the adapter; type 0 also gets built-in default
     * entries, and the value prefixes the refresh key, e.g. "0_skin_refresh".
     */
    private int type = -1;
    /**
     * Set to 1 while a trial unlock is running, so applying records a trial timestamp and posts
     * event 1012; 0 for normal use; -1 before any click.
     */
    int trialState = -1;
    /**
     * Items whose download is in progress; downloadSkin checks it so repeated taps do not start a
     * second request for the same item.
     */
    private List downloadingList = new ArrayList<>();
    private boolean hasMore;
    private SkinItemClickListener itemClickListener = new SkinItemClickListener();

    /**
     * type must be assigned before initRecycler, because the adapter and the first load both read
     * it.
     */
    public SkinSelectView(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
        LayoutInflater.from(context).inflate(R.layout.view_skin_page, this);
        findViews();
        initRecycler();
    }

    /**
     * Appends the icon header, then queries icons only when refresh is set, page is not 0, or more
     * than 3 * 60 * 1000 = 180000 ms have passed since the stored timestamp; otherwise it only
     * stops the spinner. The callback calls loadSkins even on error, so a failed icon query still
     * loads skins.
     */
    private void loadIcons(boolean refresh) {
        // 添加分割线
        SkinItem divider = new SkinItem();
        divider.id = "11";
        divider.name = "图标";
        // The placeholder fills the second grid column, so the header sits alone in its row.
        SkinItem nullItem = new SkinItem();
        nullItem.id = "null";
        skinList.add(divider);
        skinList.add(nullItem);

        if (type == 0) {
            SkinItem send = new SkinItem();
            send.price = 0;
            send.category = 30;
            send.name = "默认图标";
            String defaultValues = "1";
            // Image comes from a resource id and file stays null, so isDownloaded reports it
            // present and applySkin resets icons because category is 30.
            send.imageUrl = "drawable://" + R.drawable.default_icon_skin;
            send.tag = defaultValues;
            skinList.add(send);
        }
        // E.g. stored 1000 and now 200000 gives 199000, below 180000, so without refresh or a
        // non-zero page nothing is queried.
        long lastTime = MoneyFormat.getLong(type + "_skin_refresh");
        long time = System.currentTimeMillis();
        if (refresh || page != 0 || time - lastTime > 3 * 60 * 1000) {
            //刷新
            SkinRepository.load(type, "icon", pageSize, 0, new ForumRepository.ResultCallback() {
                @Override
                public void onResult(List list, AVException e) {
                    if (e == null) {
                        if (list != null) {
                            skinList.addAll(list);
                        }
                    }
                    loadSkins();
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }


    /**
     * 加载分类内皮肤
     */
    private void loadSkins() {
        // Pads an odd count so the skin header starts a new row; e.g. 2 header entries + 1 default
        // + 4 icons = 7, padded to 8.
        if (skinList.size() % 2 != 0) {
            SkinItem nullItem = new SkinItem();
            nullItem.id = "null";
            skinList.add(nullItem);
        }

        // 添加分割线
        SkinItem divider = new SkinItem();
        divider.id = "22";
        divider.name = "皮肤";
        SkinItem nullItem = new SkinItem();
        nullItem.id = "null";
        skinList.add(divider);
        skinList.add(nullItem);

        if (type == 0) {
            SkinItem send = new SkinItem();
            send.price = 0;
            send.category = 10;
            send.name = "默认皮肤";
            // Category 10 with a null file, so applySkin resets to the default via
            // applySkinFile("", "").
            send.imageUrl = "drawable://" + R.drawable.default_skin;
            skinList.add(send);
        }

        // Only this callback updates the adapter, so icons fetched earlier appear once skins
        // return; on error only the spinner stops.
        SkinRepository.load(type, "skin", pageSize, page, new ForumRepository.ResultCallback() {
            @Override
            public void onResult(List list, AVException e) {
                if (footLayout.getVisibility() == View.VISIBLE) {
                    footLayout.setVisibility(GONE);
                }
                refreshLayout.setRefreshing(false);
                if (e == null) {
                    if (list != null) {
                        // The timestamp is saved only for the first page or a full refresh,
                        // starting the 3-minute throttle in loadIcons; the empty view reflects the
                        // skin query alone.
                        if (page == 0 || refreshAll) {
                            long at = System.currentTimeMillis();
                            MoneyFormat.putLong(type + "_skin_refresh", at);
                            if (list.size() == 0) {
                                emptyView.setVisibility(VISIBLE);
                            } else {
                                emptyView.setVisibility(GONE);
                            }
                        }

                        // A short page ends paging: e.g. 37 results against 50 sets hasMore false,
                        // exactly 50 sets it true.
                        if (list.size() < pageSize) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        skinList.addAll(list);
                        adapter.setData(skinList);
                    }
                }
            }
        });

    }

    /**
     * 保存文件
     */
    private void saveFile(final byte[] data, final SkinItem item) throws IOException {
        // Writes downloaded bytes to the getFilePath path, creating the skin directory first; an
        // existing file is overwritten by the stream. An IOException reaches downloadSkin, which
        // releases the item.
        File dir = new File(SkinFileHelper.skinDir);
        if (!dir.exists()) {
            //递归创建目录
            dir.mkdirs();
        }
        String path = getFilePath(item);
        File file = new File(path);
        file.createNewFile();
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            outputStream.write(data);
            outputStream.flush();
        } finally {
            // Closed in finally so the handle is released even when write or flush throws.
            outputStream.close();
        }
    }

    /**
     * 获取文件存储路径
     */
    private String getFilePath(SkinItem skinItem) {
        // Items without a file map to "default"; others join skin dir, name and the URL hash, e.g.
        // name "Blue" with hash 12345 gives skinDir + "Blue12345.rar", so a changed URL yields a
        // new file.
        if (skinItem.file == null) {
            return "default";
        }
        return SkinFileHelper.skinDir + skinItem.name + skinItem.file.getUrl().hashCode() + ".rar";
    }

    /**
     * 初始化列表View
     */
    private void initRecycler() {
        // Both type timestamps are zeroed so later loads are not throttled; refresh=true already
        // forces this first load.
        skinList.clear();
        MoneyFormat.putLong("0_skin_refresh", 0);
        MoneyFormat.putLong("1_skin_refresh", 0);
        refreshLayout.setColorSchemeResources(R.color.title_bg_color);
        refreshLayout.setOnRefreshListener(this);
        // Spinner stays on until the skin callback or the throttled branch turns it off.
        refreshLayout.setRefreshing(true);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Two columns and no span lookup, so every entry, headers and placeholders included, takes
        // one cell.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // Starts empty; loadSkins later passes skinList through setData.
        adapter = new SkinAdapter(context, new ArrayList(), type, "skin", itemClickListener);
        recyclerView.setAdapter(adapter);

        loadIcons(true);
    }

    /**
     * 控件绑定
     */
    private void findViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        emptyView = findViewById(R.id.empty_bg);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_skin);
        footLayout = (LinearLayout) findViewById(R.id.layoutFoot);
    }

    /**
     * A swipe only hides the spinner; no reload starts here.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * 判断该皮肤包是否已经下载
     *
     * @param item 皮肤包
     * @return true已下载
     */
    private boolean isDownloaded(SkinItem item) {
        // Items without a file count as downloaded, so built-in defaults never trigger a download.
        if (item.file == null) {
            return true;
        }
        String path = getFilePath(item);
        File file = new File(path);
        return file.exists();
    }

    /**
     * 应用皮肤
     *
     * @param item 皮肤包
     */
    final void applySkin(SkinItem item, boolean trial) {
        // Built-in items reset to defaults with empty arguments, category 30 choosing the icon
        // path; items on disk apply the local file with its hash, plus tag for icons; others
        // download at once on Wi-Fi or after a data-usage dialog. The adapter refreshes at the end
        // of every branch.
        if (item.file == null) {
            //默认皮肤情况下
            if (item.category == 30) {
                SkinFileHelper.applyIcon("", "", "");
            } else {
                SkinFileHelper.applySkinFile("", "");
            }

        } else {
            //确认是否已下载
            if (isDownloaded(item)) {
                if (item.category == 30) {
                    SkinFileHelper.applyIcon(getFilePath(item), item.hash, item.tag);
                } else {
                    SkinFileHelper.applySkinFile(getFilePath(item), item.hash);
                }
                // A second refresh runs 200 ms later on the main thread, besides the immediate one
                // at the end of this method.
                BaseApplication.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter();
                    }
                }, 200);

                // During a trial, stores now under "skin_trial_" + category, e.g. "skin_trial_30",
                // which the click listener reads to choose the dialog.
                if (trialState == 1) {
                    MoneyFormat.putLong("skin_trial_" + item.category, System.currentTimeMillis());
                    EventBus.getDefault().post(new EventMessage(1012));
                }
            } else {
                // A non-trial call ends with trialState 0 once the download starts; a trial call
                // keeps 1, so downloadSkin records the trial when it finishes.
                if (!trial) {
                    trialState = 1;
                }
                // 判断网络状态
                if (NetworkUtils.isWifi(context)) {
                    if (!trial) {
                        trialState = 0;
                    }
                    downloadSkin(item);
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    // Shows the remote file size; nothing downloads until the positive button.
                    dialog.setMessage("下载皮肤包将消耗" + SkinFileHelper.formatSize(item.file.getSize()) + "流量，是否下载该皮肤包");
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!trial) {
                                trialState = 0;
                            }
                            downloadSkin(item);
                        }
                    });
                    dialog.show();
                }
            }
        }
        refreshAdapter();
    }

    /**
     * 下载皮肤
     *
     * @param item 皮肤包
     */
    private void downloadSkin(final SkinItem item) {
        // An item already in downloadingList, compared by equals, is ignored.
        if (downloadingList.contains(item)) {
            return;
        }
        downloadingList.add(item);
        // The done callback always removes the item from downloadingList when the download fails.
        // On success it removes the item after saveFile succeeds, and an IOException while saving
        // also removes it so the download can be retried.
        item.file.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if (e == null) {
                    try {
                        saveFile(bytes, item);
                        item.downloadCount += 1;
                        // Increments the remote downloadCount of the SkinPackage record by id
                        // without fetching it; the save result is not checked.
                        AVObject skinPackage = AVObject.createWithoutData("SkinPackage", item.id);
                        skinPackage.increment("downloadCount");
                        skinPackage.saveInBackground();
                        // 下载成功后移除列表
                        downloadingList.remove(item);
                        // Same apply step as applySkin's downloaded branch, so the item takes
                        // effect as soon as it is saved.
                        if (item.category == 30) {
                            SkinFileHelper.applyIcon(getFilePath(item), item.hash, item.tag);
                        } else {
                            SkinFileHelper.applySkinFile(getFilePath(item), item.hash);
                        }
                        BaseApplication.postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshAdapter();
                            }
                        }, 200);

                        // trialState is read when the download finishes, not when it began.
                        if (trialState == 1) {
                            MoneyFormat.putLong("skin_trial_" + item.category, System.currentTimeMillis());
                            EventBus.getDefault().post(new EventMessage(1012));
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        downloadingList.remove(item);
                        refreshAdapter();
                    }
                } else {
                    Logger.error("下载失败：" + e.getMessage());
                    // 下载失败后也移除列表
                    downloadingList.remove(item);
                    refreshAdapter();
                }
            }
        }, new ProgressCallback() {
            // Each progress value goes into item.progress and redraws the whole list.
            @Override
            public void done(Integer integer) {
                item.progress = integer;
                refreshAdapter();
            }
        });
    }

    /**
     * 刷新数据
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 皮肤选择点击事件
     */
    final class SkinItemClickListener extends CenterClickListener {

        /**
         * Each cell's tag holds its SkinItem. Free items, or users whose member level is 0, apply
         * directly as non-trial; otherwise a logged-out user is sent to login via event 1001 and
         * the click replays after login, while a logged-in user gets a member dialog.
         */
        @Override
        public void onViewClick(final View view) {
            final SkinItem item = (SkinItem) view.getTag();
            if (item.price > 0 && MemberChecker.getLevel(AVUser.getCurrentUser()) != 0) {
                if (AVUser.getCurrentUser() == null) {
                    EventMessage eventMessage = new EventMessage(1001);
                    eventMessage.context = context;
                    eventMessage.callback = new LoginCallback() {
                        @Override
                        public void onLogin(String username, int source, int expires) {
                            view.performClick();
                        }
                    };
                    EventBus.getDefault().post(eventMessage);
                } else {
                    String title;
                    // Level 2 gets the expired text; any other non-zero level gets the
                    // not-a-member text.
                    if (MemberChecker.getLevel(AVUser.getCurrentUser()) == 2) {
                        title = "您的会员已过期，升级后才可以使用该皮肤。";
                    } else {
                        title = "您还不是会员，请先升级成会员后才可以使用该皮肤。";
                    }
                    long icon_ad = MoneyFormat.getLong("skin_trial_10");
                    long bg_ad = MoneyFormat.getLong("skin_trial_30");
                    // Once either trial timestamp is stored, no trial listener is passed; the ad
                    // listener is passed only when "check_info" is non-empty.
                    if (icon_ad > 0 || bg_ad > 0) {
                        if (!TextUtils.isEmpty(MoneyFormat.getString("check_info"))) {
                            MemberDialog.show((Activity) context, title, 3, null, new TrialAdListener(item));
                        } else {
                            MemberDialog.show((Activity) context, title, 2, null, null);
                        }
                    } else {
                        // Otherwise the dialog gets a listener that sets trialState to 1 and
                        // applies as a trial, plus ExpiredAdListener when "check_info" is
                        // non-empty.
                        if (!TextUtils.isEmpty(MoneyFormat.getString("check_info"))) {
                            MemberDialog.show((Activity) context, title, 4, new CenterClickListener() {
                                @Override
                                public void onViewClick(final View v) {
                                    MobclickAgent.onEvent(context, "skin_trail");
                                    trialState = 1;
                                    applySkin(item, true);
                                }
                            }, new ExpiredAdListener(item));
                        } else {
                            MemberDialog.show((Activity) context, title, 3, new CenterClickListener() {
                                @Override
                                public void onViewClick(final View v) {
                                    MobclickAgent.onEvent(context, "skin_trail");
                                    trialState = 1;
                                    applySkin(item, true);
                                }
                            }, null);
                        }
                    }
                }
            } else {
                trialState = 0;
                applySkin(item, false);

            }
        }

        /**
         * Plays a video ad for the stored item; its callback treats an object equal to "closed" as
         * completion.
         */
        final class TrialAdListener extends CenterClickListener {
            final SkinItem item;

            TrialAdListener(SkinItem item) {
                this.item = item;
            }

            @Override
            public void onViewClick(View v) {
                AdHelper.getInstance().showVideoAd((Activity) context, new TrialAdCallback());
            }

            final class TrialAdCallback implements AdHelper.AdCallback {
                @Override
                public void onAdEvent(String s, Object o, int i) {
                    // On "closed", shows a 5000 ms toast, stores now under "skin_video_" +
                    // category and applies as non-trial with trialState 0; any other event only
                    // logs.
                    if ("closed".equals(o)) {
                        Toaster.makeText(refreshLayout, "已获得皮肤一天的使用权，快去看看吧", 5000).setBackgroundColor(0x99000000).setGravity(Gravity.CENTER).create().show();
                        MoneyFormat.putLong("skin_video_" + item.category, System.currentTimeMillis());
                        trialState = 0;
                        applySkin(item, false);
                    } else {
                        Logger.error("视频播放失败");
                    }
                }
            }
        }

        /**
         * Behaves like TrialAdListener, but is passed from the dialog that also offers a trial.
         */
        final class ExpiredAdListener extends CenterClickListener {
            final SkinItem item;

            ExpiredAdListener(SkinItem item) {
                this.item = item;
            }

            @Override
            public void onViewClick(View v) {
                AdHelper.getInstance().showVideoAd((Activity) context, new ExpiredAdCallback());
            }

            final class ExpiredAdCallback implements AdHelper.AdCallback {
                @Override
                public void onAdEvent(String s, Object o, int i) {
                    if ("closed".equals(o)) {
                        Toaster.makeText(refreshLayout, "已获得皮肤一天的使用权，快去看看吧", 5000).setBackgroundColor(0x99000000).setGravity(Gravity.CENTER).create().show();
                        MoneyFormat.putLong("skin_video_" + item.category, System.currentTimeMillis());
                        trialState = 0;
                        applySkin(item, false);
                    } else {
                        Logger.error("视频播放失败");
                    }
                }
            }
        }
    }
}
