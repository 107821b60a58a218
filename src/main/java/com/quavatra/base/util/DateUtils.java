/*
 * Formats epoch-millisecond times with patterns in the default locale and time zone, turns a time
 * into a relative age text, and answers month-length and same-day questions. format backs the
 * fixed-pattern helpers, and formatTime falls back to formatDate for anything three days old or
 * older.
 */
package com.quavatra.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts.
 */
public class DateUtils {

    public static String format(long time, String pattern) {
        // A new SimpleDateFormat per call, so calls from different threads never share one
        // formatter's state.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** "2024-03-05 14:07" */
    public static String formatDateTime(long time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /** "2024-03-05" */
    public static String formatDate(long time) {
        return format(time, "yyyy-MM-dd");
    }

    /** Relative age: "刚刚", "5分钟前", "3小时前", "2天前", else the date. */
    public static String formatTime(long time) {
        long diff = System.currentTimeMillis() - time;
        // For example, a diff of 150000 ms gives 2 and "2分钟前". A time in the future gives a
        // negative diff, which also lands here and yields "刚刚".
        if (diff < 3600 * 1000L) {
            long minutes = diff / 60000L;
            return minutes < 1 ? "刚刚" : minutes + "分钟前";
        } else if (diff < 24 * 3600 * 1000L) {
            return diff / (3600 * 1000L) + "小时前";
        } else if (diff < 3 * 24 * 3600 * 1000L) {
            // Only 1 or 2 can come out here, since diff is at least 24 hours and under 72.
            return diff / (24 * 3600 * 1000L) + "天前";
        }
        return formatDate(time);
    }

    /** month is 0-based, as in Calendar. */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so that only the year and month set below decide
        // the answer; month 1 gives 28 or 29 depending on the year.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Day-of-year together with year identifies a calendar day in the default time zone.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
