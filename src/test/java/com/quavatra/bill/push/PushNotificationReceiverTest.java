/*
 * Checks the daily reminder path, where the time of the local bills decides the text of
 * notification 3 posted on the TIMER_ACTION_REPEATING broadcast. The app's start must also
 * register two alarms that repeat every day, and firing the one tagged T2 must post the evening
 * text. The broadcast helper sends the action to the app's own package. notificationText idles the
 * main looper before it reads EXTRA_TEXT, so the receivers have run by then.
 */
package com.quavatra.bill.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.module.bill.model.BillModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The repeating timer broadcast, scheduled at start for morning and evening: the reminder
 * notification says whether bills were written in the last day, and the alarm receiver toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationReceiverTest {
    /**
     * No test schedules the alarms itself, so the application's startup must already have
     * registered them when the second test reads them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void timerBroadcastPostsReminderByTodaysBills() {
        bill(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        // With only a bill from two days ago, the broadcast is expected to post the 您最近3天 text.
        assertEquals("您最近3天都没有记录新的账单呢", broadcast());
        // The same broadcast is also expected to produce this toast.
        assertEquals("123456789", ShadowToast.getTextOfLatestToast());

        bill(System.currentTimeMillis() - 3600 * 1000L);
        // Adding a bill from an hour ago switches the broadcast to the other text.
        assertEquals("我的小鱼你醒了，还认识早晨吗？", broadcast());
    }

    @Test
    public void startSchedulesMorningAndEveningReminders() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm evening = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // The evening alarm is found by the T2 value of the extra on the intent it would send.
            if ("T2".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("TIMER_ACTION_REPEATING"))) {
                evening = alarm;
            }
        }
        bill(System.currentTimeMillis() - 3600 * 1000L);
        alarms.fireAlarm(evening);
        assertEquals("结束了一天繁忙的生活，给自己打个call吧！", notificationText());
    }

    private String broadcast() {
        app.sendBroadcast(new Intent("TIMER_ACTION_REPEATING").setPackage(app.getPackageName()));
        return notificationText();
    }

    private String notificationText() {
        // Idling runs the receivers queued by sendBroadcast or fireAlarm before the notification
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(3);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void bill(long time) {
        BillModel bill = new BillModel();
        bill.type = 0;
        bill.value = 9;
        bill.name = "餐饮";
        bill.time = time;
        DatabaseManager.insert(bill);
    }
}
