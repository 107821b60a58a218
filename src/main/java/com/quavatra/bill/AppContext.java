/*
 * At process start, sets up the skin manager and cloud client, queues the online-config fetch on
 * the main thread, records today's date in static fields and schedules two daily reminder alarms.
 * It also supplies the base application's hooks: a channel, an app key, database version 1 and the
 * ORMLite tables. The tables are created on a new database and created again, where missing, on an
 * upgrade.
 */
package com.quavatra.bill;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavatra.base.BaseApplication;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.AssetsModel;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.bill.model.BudgetModel;
import com.quavatra.bill.push.PushNotificationReceiver;
import com.quavatra.cloud.QuavatraCloud;
import com.quavatra.forum.db.PraiseRecord;
import com.quavatra.forum.db.ReadRecord;
import com.quavatra.forum.db.VoteRecord;
import com.zhy.changeskin.SkinManager;

import java.util.Calendar;

/**
 * The app's Application: the dates the screens start from, and the ORMLite tables of the app.
 */
public class AppContext extends BaseApplication {
    public static Calendar calendar = Calendar.getInstance();
    /**
     * Set once per process in onCreate. Calendar's MONTH is zero-based, so January is 0; month and
     * day start equal to the current values.
     */
    public static int currentYear, currentMonth, currentDay, month, day;
    public static long currentTime;

    /**
     * Each entity class listed here gets its table; a new entity needs adding to this array.
     */
    private static final Class<?>[] TABLES = {BillModel.class, AccountModel.class, AssetsModel.class, BudgetModel.class,
            CommerceOrderedModel.class, ReadRecord.class, VoteRecord.class, PraiseRecord.class};

    @Override
    public void onCreate() {
        super.onCreate();
        SkinManager.getInstance().init(this);
        QuavatraCloud.getInstance().init(this);
        postToMain(OnlineConfig::fetch); // the online settings, fetched once the start is done
        currentTime = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTime);
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = month = calendar.get(Calendar.MONTH);
        currentDay = day = calendar.get(Calendar.DATE);
        scheduleReminders();
    }

    /**
     * The daily reminders that PushNotificationReceiver posts: "T1" in the morning, "T2" in the
     * evening.
     */
    private void scheduleReminders() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        String[] extras = {"T1", "T2"};
        int[] hours = {8, 21};
        for (int i = 0; i < extras.length; i++) {
            Intent intent = new Intent(this, PushNotificationReceiver.class).setAction("TIMER_ACTION_REPEATING")
                    .putExtra("TIMER_ACTION_REPEATING", extras[i]);
            // The request code i keeps the two PendingIntents apart, since they share action and
            // component and differ only in extras, which Android ignores when comparing intents.
            PendingIntent operation = PendingIntent.getBroadcast(this, i, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, hours[i]);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            // A time already past today moves to tomorrow: after a start at 22:00, both the 8:00
            // and 21:00 alarms go to the next day.
            if (time.getTimeInMillis() < System.currentTimeMillis()) {
                time.add(Calendar.DATE, 1);
            }
            // This runs on each start; the same request code and FLAG_UPDATE_CURRENT reuse the
            // same PendingIntent, so the alarm is set again rather than added twice.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, operation);
        }
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        postToMainDelayed(r, delayMillis);
    }

    @Override
    public String getChannel() {
        return "official";
    }

    @Override
    public String getAppKey() {
        return "quavatra_bill";
    }

    @Override
    public int getDbVersion() {
        return 1;
    }

    @Override
    public void onCreateTables(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists leaves existing tables and their rows as they are. An
            // exception ends the loop, so later tables are not created in that call; it is
            // printed, not thrown.
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgradeTables(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // An upgrade only adds missing tables; the columns of existing tables stay unchanged.
        onCreateTables(database, connectionSource);
    }
}
