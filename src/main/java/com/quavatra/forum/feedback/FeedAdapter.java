/*
 * Renders a feedback conversation as a RecyclerView list in which each FeedRecord becomes either a
 * developer bubble or a user bubble. getLayoutIndex picks the layout from the sender. onBindData
 * then fills that layout's text or image views and adds a relative timestamp from formatTime.
 * Every image slot shares one LayoutParams sized once in the constructor, and a tap on any row is
 * passed to the listener given at construction.
 */
package com.quavatra.forum.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavatra.forum.R;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import lib.widget.recycler.adapter.AssetsItemClickListener;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.DisplayInfo;

public class FeedAdapter extends EasyRVAdapter<FeedRecord> {

    private final int devType = 0;
    private final int userType = 1;
    private Context context;
    private List<FeedRecord> items;
    private AssetsItemClickListener listener;
    private ViewGroup.LayoutParams imageLayoutParams = null;
    /**
     * Used only for records three days old or more. SimpleDateFormat is not thread-safe, so this
     * shared instance relies on binding happening on the UI thread.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    public FeedAdapter(Context context, List<FeedRecord> items, AssetsItemClickListener listener) {
        // The two layouts are passed in the order dev, user, so layout index 0 and 1 from
        // getLayoutIndex select them in that order.
        super(context, items, R.layout.adapter_feedback_dev_reply, R.layout.adapter_feedback_user_reply);
        this.context = context;
        this.items = items;
        this.listener = listener;

        // Image slots are half the screen wide and taller than they are wide. For example, a
        // screen width of 1080 gives 540 × 873, because 540000 / 618 truncates to 873. Multiplying
        // before dividing keeps integer precision. A DisplayInfo.screenWidth of 0 yields a 0 × 0 slot.
        int width = DisplayInfo.screenWidth / 2;
        int height = 1000 * width / 618;
        imageLayoutParams = new LinearLayout.LayoutParams(width, height);
    }

    /**
     * Turns an epoch-millisecond time into a relative label based on the elapsed gap, truncating
     * each unit. For example, 90 minutes (5,400,000 ms) gives 1 hour and 2.5 days gives 2 days.
     * Three days or more falls through to a yyyy/MM/dd date. A time in the future gives a negative
     * gap, which lands in the under-a-minute label.
     */
    private String formatTime(long time) {
        long diff = System.currentTimeMillis() - time;

        if (diff < 3600 * 1000) {
            long minutes = diff / 60000;
            if (minutes < 1) {
                return "刚刚";
            } else {
                return minutes + "分钟前";
            }
        } else if (diff < 3600 * 24 * 1000) {
            return (diff / (3600 * 1000)) + "小时前";
        } else if (diff < 3600 * 24 * 3 * 1000) {
            return (diff / (3600 * 24 * 1000)) + "天前";
        }
        return dateFormat.format(new Date(time));
    }

    @Override
    public EasyRVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getLayoutIndex(int position, FeedRecord item) {
        // Any sender other than "dev", including null, gets the user layout. equals is called on
        // the literal, so a null sender does not throw.
        if ("dev".equals(item.sender)) {
            return devType;
        } else if ("user".equals(item.sender)) {
            return userType;
        }
        return userType;
    }

    @Override
    protected void onBindData(EasyRVHolder holder, int position, FeedRecord item) {
        // Relies on the item view type matching the index that getLayoutIndex returned for this
        // row.
        int type = getItemViewType(position);
        if (type == devType) {
            // A contentType other than TEXT or IMG changes neither the content view nor the image
            // view, so a recycled holder keeps what its previous row showed. Only the timestamp is
            // rewritten.
            if ("TEXT".equals(item.contentType)) {
                holder.setText(R.id.dev_feedback_content, item.content);
                holder.setVisible(R.id.dev_feedback_content, View.VISIBLE);
                holder.setVisible(R.id.dev_feedback_image, View.GONE);
            } else if ("IMG".equals(item.contentType)) {
                // Text is cleared as well as hidden, so a recycled text row leaves nothing behind.
                holder.setText(R.id.dev_feedback_content, "");
                holder.setVisible(R.id.dev_feedback_content, View.GONE);
                holder.setVisible(R.id.dev_feedback_image, View.VISIBLE);
                holder.getView(R.id.dev_feedback_image).setLayoutParams(imageLayoutParams);
                // A local copy is preferred when its path is set and the file still exists.
                // Otherwise content is treated as the image URL.
                if (!TextUtils.isEmpty(item.localPath)) {
                    File file = new File(item.localPath);
                    if (file.exists()) {
                        holder.setImageFile(R.id.dev_feedback_image, item.localPath);
                    } else {
                        holder.setImageUrl(R.id.dev_feedback_image, item.content);
                    }
                } else {
                    holder.setImageUrl(R.id.dev_feedback_image, item.content);
                }
            }
            holder.setText(R.id.dev_feedback_timestamp, formatTime(item.timestamp));
        } else if (userType == type) {
            if ("TEXT".equals(item.contentType)) {
                holder.setText(R.id.user_feedback_content, item.content);
                holder.setVisible(R.id.user_feedback_content, View.VISIBLE);
                holder.setVisible(R.id.user_feedback_image, View.GONE);
            } else if ("IMG".equals(item.contentType)) {
                holder.setText(R.id.user_feedback_content, "");
                holder.setVisible(R.id.user_feedback_content, View.GONE);
                holder.setVisible(R.id.user_feedback_image, View.VISIBLE);
                holder.setImageUrl(R.id.user_feedback_image, item.content);
                holder.getView(R.id.user_feedback_image).setLayoutParams(imageLayoutParams);
                if (!TextUtils.isEmpty(item.localPath)) {
                    File file = new File(item.localPath);
                    if (file.exists()) {
                        holder.setImageFile(R.id.user_feedback_image, item.localPath);
                    } else {
                        holder.setImageUrl(R.id.user_feedback_image, item.content);
                    }
                } else {
                    holder.setImageUrl(R.id.user_feedback_image, item.content);
                }
            }
            holder.setText(R.id.user_feedback_timestamp, formatTime(item.timestamp));
        }

        // A new listener is set on each bind, so the captured position and item match the row now
        // shown.
        holder.setOnItemViewClickListener(new CenterClickListener() {
            @Override
            public void onViewClick(View v) {
                listener.onItemClick(holder.getItemView(), position, item);
            }
        });
    }
}
