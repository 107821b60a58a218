/*
 * Binds a forum post list that mixes post items with native express ad views. h picks the view
 * type from each item's class. i fills a post row (author, VIP marks, text preview, like state,
 * relative time, up to three thumbnails, click handlers) or places and renders an ad view. A like
 * is recorded in a local PraiseRecord table and announced through EventHub at once, then sent to
 * the cloud on a worker thread; if the cloud call throws, the local record is reverted and a
 * reversing event is posted. addAd and clear change the caller's items list directly.
 */
package com.quavatra.forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import helpers.ImageParser;
import helpers.UserInfoLoader;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.cloud.QuavatraCloud;
import com.quavatra.cloud.object.MUObject;
import com.quavatra.forum.R;
import com.quavatra.forum.db.PraiseRecord;
import com.quavatra.forum.model.PostModel;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;

import textcodec.TextDecoder;

import common.HtmlUtil;
import common.UserManager;

import callbacks.ColorSelectListener;

import eventing.EventHub;

import database.DbManager;

import events.EventMessage;

import clicks.ViewClickListener;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import utils.DimenUtil;
import utils.DrawableFactory;
import utils.ScreenSize;
import utils.TextFormatUtil;
import utils.ThreadUtil;

public class PostList1Adapter extends EasyRVAdapter<Object> {

    /**
     * These are the values h returns; the constructor passes the post layout and then the ad
     * layout to the base adapter in the same order.
     */
    private final int viewTypePost = 0;
    private final int viewTypeAd = 1;

    private List<Object> items;
    private ColorSelectListener callback;
    /**
     * One instance is shared by all three thumbnail views, so every row gets the same size,
     * computed once in the constructor.
     */
    private LinearLayout.LayoutParams imageParams;
    private View.OnClickListener onClickListener;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private boolean clickable = true;
    /**
     * Holds the latest position each ad view was bound at, overwritten on every bind.
     */
    private Map<NativeExpressADView, Integer> adPositions = new HashMap<>();
    /**
     * Taken from the first username view bound, then reapplied on later binds to undo the VIP
     * color a recycled row may still carry.
     */
    private ColorStateList usernameDefaultColor;
    private Context context;

    public PostList1Adapter(Context context, List<Object> items, ColorSelectListener callback, View.OnClickListener onClickListener) {
        super(context, items, R.layout.adapter_post_item1, R.layout.view_express_ad_item);
        this.context = context;
        this.items = items;
        this.callback = callback;
        this.onClickListener = onClickListener;
        // The thumbnails split the screen width minus 50dp. With 1030px available, each is 343px
        // wide and (int)(343 * 0.618) = 211px tall, because the division by 3 is done in integers
        // before scaling.
        int width = ScreenSize.widthPixels - DimenUtil.dp2px(50.0F);
        imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.width = width / 3;
        imageParams.height = (int) (width / 3 * 0.618);
    }

    /**
     * Under an hour gives minutes, with anything below 10 minutes collapsed to a fixed label.
     * Under a day gives whole hours, under a week whole days, and anything older a yyyy/MM/dd
     * date. A 25-minute gap gives 25 minutes and a 200-minute gap gives 3 hours. A future time
     * gives a negative difference and so the fixed label.
     */
    private String formatTime(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 60 * 1000) {
            long d = diff / (60 * 1000);
            if (d < 10) {
                return "刚刚";
            }
            return d + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000) {
            return diff / (60 * 60 * 1000) + "小时前";
        } else if (diff < 7 * 24 * 60 * 60 * 1000) {
            return diff / (24 * 60 * 60 * 1000) + "天前";
        } else {
            return dateFormat.format(new Date(time));
        }
    }

    /**
     * Looks for a local PraiseRecord row whose uuid equals the post id; a database error is
     * printed and counted as not liked.
     */
    private boolean hasPraised(String uuid) {
        try {
            return DbManager.queryBuilder(PraiseRecord.class).where()
                    .eq("uuid", uuid)
                    .countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Ads get the ad type, while PostModel and every other item get the post type, so each non-ad
     * item must be a PostModel or the cast in i fails.
     */
    @Override
    public int h(int i, Object item) {
        if (item instanceof PostModel) {
            return viewTypePost;
        } else if (item instanceof NativeExpressADView) {
            return viewTypeAd;
        }
        return viewTypePost;
    }

    @Override
    public EasyRVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void i(final EasyRVHolder h, final int position, Object o) {
        int viewType = getItemViewType(position);
        if (viewTypePost == viewType) {
            final PostModel model = (PostModel) o;
            h.e(R.id.layoutPost, DrawableFactory.createSelector(new ColorDrawable(0xffffffff), new ColorDrawable(0xffe0e0e0)));
            if (model.pinned) {
                h.s(R.id.imgleft, View.VISIBLE);
            } else {
                h.s(R.id.imgleft, View.GONE);
            }

            h.p(R.id.username, TextDecoder.decode(UserManager.getInstance().getNickname(model.userId, context.getString(R.string.app_name))));
            TextView usernameView = (TextView) h.c(R.id.username);
            if (usernameDefaultColor == null) {
                usernameDefaultColor = usernameView.getTextColors();
            } else {
                usernameView.setTextColor(usernameDefaultColor);
            }
            // The user id is stored as a tag so the asynchronous VIP lookup can tell, when it
            // returns, whether this holder still shows the same author. Both VIP icons start
            // hidden.
            h.c(R.id.imgVip).setTag(model.userId);
            h.s(R.id.imgVip, View.GONE);
            h.s(R.id.imgVipIcon, View.GONE);
            if (model.userId != null) {
                UserInfoLoader.fetchUserInfo(model.userId, new UserInfoLoader.UserInfoCallback() {
                    @Override
                    public void done(AVObject row, AVException e) {
                        if (row != null) {
                            String vip = row.getString("vip");
                            if (!TextUtils.isEmpty(vip)) {
                                try {
                                    // vip is a JSON string whose expire field is compared with the
                                    // current time in milliseconds, so the VIP styling applies
                                    // only while expire is in the future.
                                    JSONObject jsonObject = new JSONObject(vip);
                                    final long expire = jsonObject.getLong("expire");
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The cast of context to Activity before this Runnable
                                            // sits inside the try, so a non-Activity context only
                                            // prints a stack trace. The tag check skips rows
                                            // rebound to another user while the lookup ran.
                                            if (expire > System.currentTimeMillis() && model.userId.equals(h.c(R.id.imgVip).getTag())) {
                                                h.r(R.id.username, R.color.title_bg_color);
                                                h.s(R.id.imgVip, View.VISIBLE);
                                                h.s(R.id.imgVipIcon, View.VISIBLE);
                                            }
                                        }
                                    });
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
            h.f(R.id.user_icon, UserManager.getInstance().getAvatarUrl(model.userId), UserManager.getInstance().getDefaultAvatar());
            // The preview is the content with HTML stripped and trimmed. An empty result hides the
            // text view and sets it back to a single line; otherwise up to two lines are allowed.
            String content = HtmlUtil.stripHtml(model.content).trim();
            if (TextUtils.isEmpty(content)) {
                h.s(R.id.content, View.GONE);
                ((TextView) h.c(R.id.content)).setSingleLine(true);
            } else {
                h.p(R.id.content, content);
                h.s(R.id.content, View.VISIBLE);
                ((TextView) h.c(R.id.content)).setSingleLine(false);
                ((TextView) h.c(R.id.content)).setMaxLines(2);
            }

            // The like control appears only when the show_praise config equals "0"; for any other
            // value it is hidden and its click listener is cleared.
            if ("0".equals(TextFormatUtil.getConfig("show_praise"))) {
                h.s(R.id.layoutPraise, View.VISIBLE);
                boolean hasPraised = hasPraised(model.objectId);
                if (hasPraised) {
                    h.h(R.id.imgPraise, R.drawable.icon_praise_click);
                    h.q(R.id.praise, context.getResources().getColor(R.color.title_bg_color));
                } else {
                    h.h(R.id.imgPraise, R.drawable.icon_praise_unclick);
                    h.q(R.id.praise, context.getResources().getColor(R.color.main_text_color_gray));
                }
                h.p(R.id.praise, "" + Math.max(model.likeCount, 0));
                h.l(R.id.layoutPraise, new ViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // The like state is read again at click time instead of reusing the value
                        // from bind time, so repeated taps alternate correctly.
                        final boolean hasPraised = hasPraised(model.objectId);
                        if (hasPraised) {
                            try {
                                DeleteBuilder<BaseOrmModel, Integer> builder = DbManager.deleteBuilder(PraiseRecord.class);
                                builder.where().eq("uuid", model.objectId);
                                // If this local delete throws SQLException, the catch below skips
                                // both the cloud call and the event, and nothing changes.
                                builder.delete();
                                ThreadUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            MUObject post = new MUObject(PostModel.class.getSimpleName());
                                            post.setObjectId(model.objectId);
                                            post.put("likenum", model.likeCount);
                                            // If the cloud decrement throws, the local record is
                                            // inserted again and event 1100 is posted from this
                                            // worker thread, reversing the 1101 already posted.
                                            QuavatraCloud.getInstance().decrement(post, "likenum", 1);
                                        } catch (Exception e) {
                                            PraiseRecord r = new PraiseRecord();
                                            r.uuid = model.objectId;
                                            DbManager.insert(r);
                                            EventMessage message = new EventMessage(1100);
                                            message.objectId = model.objectId;
                                            EventHub.getDefault().post(message);
                                        }
                                    }
                                });
                                // Posted at once on the click thread, before the cloud call
                                // finishes.
                                EventMessage message = new EventMessage(1101);
                                message.objectId = model.objectId;
                                EventHub.getDefault().post(message);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Liking mirrors unliking: insert locally, post 1100 at once,
                            // increment on a worker, and on failure delete the record and post
                            // 1101.
                            PraiseRecord r = new PraiseRecord();
                            r.uuid = model.objectId;
                            DbManager.insert(r);
                            ThreadUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        MUObject post = new MUObject(PostModel.class.getSimpleName());
                                        post.setObjectId(model.objectId);
                                        post.put("likenum", model.likeCount);
                                        QuavatraCloud.getInstance().increment(post, "likenum", 1);
                                    } catch (Exception e) {
                                        try {
                                            DeleteBuilder<BaseOrmModel, Integer> builder = DbManager.deleteBuilder(PraiseRecord.class);
                                            builder.where().eq("uuid", model.objectId);
                                            builder.delete();
                                            EventMessage message = new EventMessage(1101);
                                            message.objectId = model.objectId;
                                            EventHub.getDefault().post(message);
                                        } catch (SQLException err) {
                                            err.printStackTrace();
                                        }
                                    }
                                }
                            });
                            EventMessage message = new EventMessage(1100);
                            message.objectId = model.objectId;
                            EventHub.getDefault().post(message);
                        }
                    }
                });
            } else {
                h.s(R.id.layoutPraise, View.GONE);
                h.l(R.id.layoutPraise, null);
            }
            h.p(R.id.reply, model.replyCount + " 回复");
            h.p(R.id.date, formatTime(model.createTime));
            // Only the first three images parsed from the content are shown. Slots left over get
            // INVISIBLE when at least one image exists, so they keep their space, and all three
            // get GONE when there are none.
            List<String> images = ImageParser.parseImages(model.content);
            h.g(R.id.img1, new ColorDrawable(0xffffffff));
            h.c(R.id.img1).setLayoutParams(imageParams);
            h.c(R.id.img2).setLayoutParams(imageParams);
            h.c(R.id.img3).setLayoutParams(imageParams);
            if (images.size() == 0) {
                h.s(R.id.img1, View.GONE);
                h.s(R.id.img2, View.GONE);
                h.s(R.id.img3, View.GONE);
            } else if (images.size() == 1) {
                h.s(R.id.img1, View.VISIBLE);
                h.k(R.id.img1, images.get(0));
                h.s(R.id.img2, View.INVISIBLE);
                h.s(R.id.img3, View.INVISIBLE);
            } else if (images.size() == 2) {
                h.s(R.id.img1, View.VISIBLE);
                h.k(R.id.img1, images.get(0));
                h.s(R.id.img2, View.VISIBLE);
                h.k(R.id.img2, images.get(1));
                h.s(R.id.img3, View.INVISIBLE);
            } else {
                h.s(R.id.img1, View.VISIBLE);
                h.k(R.id.img1, images.get(0));
                h.s(R.id.img2, View.VISIBLE);
                h.k(R.id.img2, images.get(1));
                h.s(R.id.img3, View.VISIBLE);
                h.k(R.id.img3, images.get(2));
            }

            // When clickable is false, the avatar and name lose their listeners; otherwise both
            // share onClickListener and get the author id through h.o.
            if (!clickable) {
                h.l(R.id.user_icon, null);
                h.l(R.id.username, null);
            } else {
                h.l(R.id.user_icon, onClickListener);
                h.o(R.id.user_icon, model.userId);
                h.l(R.id.username, onClickListener);
                h.o(R.id.username, model.userId);
            }

            h.n(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Reports h.a(), the position captured at this bind and the model to the
                    // ColorSelectListener.
                    callback.onItemClick(h.a(), position, model);
                }
            });
        } else if (viewTypeAd == viewType) {
            NativeExpressADView view = (NativeExpressADView) o;
            adPositions.put(view, position);
            FrameLayout container = (FrameLayout) h.c(R.id.express_ad_container);
            // A view can have only one parent. If this ad is already the container's first child,
            // nothing is redone; otherwise the container is emptied, the ad is detached from its
            // old parent, then added and rendered.
            if (container.getChildCount() > 0 && container.getChildAt(0) == view) {
                return;
            }
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            h.n(null);
            container.addView(view);
            view.render();
        }
    }

    /**
     * Inserts an ad before an existing item. index must be in [0, size), so an ad cannot be
     * appended after the last item, and a null view is ignored; no change notification is issued
     * here.
     */
    public void addAd(int index, NativeExpressADView view) {
        if (index >= 0 && index < items.size() && view != null) {
            items.add(index, view);
        }
    }

    /**
     * Empties the caller's list in place.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Applies to rows bound after the call, since the listeners are set in i.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
