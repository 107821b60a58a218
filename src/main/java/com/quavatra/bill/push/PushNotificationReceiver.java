/*
 * Turns a repeating timer broadcast into a reminder notification. Only the action
 * TIMER_ACTION_REPEATING is handled: the extra of the same name picks a message variant, and the
 * number of bills timed within the last 24 hours decides whether the no-records message replaces
 * it. The notification is built with a channel on Android 8.0 and later, or through
 * NotificationCompat below that, and posted under id 3. Any exception along the way is caught and
 * printed.
 */
package com.quavatra.bill.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.quavatra.base.util.AppConfig;
import com.quavatra.base.db.DbHelper;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.R;

public class PushNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(TextUtils.equals("TIMER_ACTION_REPEATING", intent.getAction())) {
            String characteristic = intent.getStringExtra("TIMER_ACTION_REPEATING");
            // A missing or empty extra falls back to T1.
            if(TextUtils.isEmpty(characteristic)) characteristic = "T1";
            try {
                long endTime = System.currentTimeMillis();
                // 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int before being subtracted
                // from the long, and the window ends at the current time.
                long timeSpan = endTime - 24*3600*1000;//1天
                // The matching rows are fetched, and only the size of the list is used.
                int count = DbHelper.from(BillModel.class)
                    .where().between("time", timeSpan, endTime).query().size();
                String content = null;
                // With no bills in the window, the no-records text is used whatever the variant.
                if (count <= 0) {
                    content = "您最近3天都没有记录新的账单呢";
                } else {
                    // contains rather than equals, so any variant with T1 inside it, such as T10,
                    // selects the first message.
                    if(characteristic.contains("T1")){
                        content = "我的小鱼你醒了，还认识早晨吗？";
                    } else {
                        content = "结束了一天繁忙的生活，给自己打个call吧！";
                    }
                }

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String notificationId = AppConfig.channelId;
                String notificationName = context.getResources().getString(R.string.app_name);
                // Tapping opens this app's launch activity, FLAG_UPDATE_CURRENT updates an
                // existing matching PendingIntent instead of making another, and FLAG_IMMUTABLE
                // prevents it from being modified.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                        context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Notification notification;
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //android8.0+必须加通道：
                    NotificationChannel mChannel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_MAX);
                    // 设置通知出现时的闪灯（如果 android 设备支持的话）
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);
                    // 是否显示角标
                    mChannel.setShowBadge(true);
                    // The channel is created on every broadcast under AppConfig.channelId, and the
                    // notification below must carry that same id to appear in it.
                    manager.createNotificationChannel(mChannel);
                    notification = new Notification.Builder(context).setChannelId(notificationId)
                            .setBadgeIconType(Notification.BADGE_ICON_SMALL).setContentTitle(notificationName)
                            .setContentText(content).setContentIntent(contentIntent)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.quavatra.bill.R.drawable.ic_launcher))
                            .setSmallIcon(com.quavatra.bill.R.drawable.ic_launcher).setAutoCancel(true).build();
                }else {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                    mBuilder.setContentTitle(notificationName).setContentText(content).setContentIntent(contentIntent)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.quavatra.bill.R.drawable.ic_launcher))
                            .setSmallIcon(com.quavatra.bill.R.drawable.ic_launcher).setOngoing(true);
                    // The pre-8.0 notification is marked ongoing yet still set to cancel when
                    // tapped.
                    mBuilder.setAutoCancel(true);
                    notification = mBuilder.build();
                }
                // A fixed id of 3 means each new reminder replaces the previous one if it is still
                // shown.
                manager.notify(3, notification);
            } catch (Exception e) {
                // Failures in the query or in building the notification are only printed, and the
                // broadcast then ends without posting anything.
                e.printStackTrace();
            }
        }
    }
}
