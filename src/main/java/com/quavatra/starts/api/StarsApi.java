package com.quavatra.starts.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavatra.cloud.common.ServerConfig;
import com.quavatra.starts.model.MonthStars;
import com.quavatra.starts.model.NextWeekStars;
import com.quavatra.starts.model.TodayStars;
import com.quavatra.starts.model.TomorrowStars;
import com.quavatra.starts.model.WeekStars;
import com.quavatra.starts.model.YearStars;
import com.quavatra.starts.storage.StarsStorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches one sign's horoscope of a period from the horoscope service
 * (GET &lt;ServerConfig.host&gt;/stars?consName=&amp;type=&amp;date=&amp;key=) and caches the answer's JSON
 * under "&lt;currentDate()&gt;&lt;sign&gt;_&lt;period&gt;" in {@link StarsStorage}, where StarDetailView reads it.
 * Each get* call runs the request on the calling thread and returns the model, or, when the request
 * fails, the reason as a String (StarDetailView treats anything but the model as a failed load).
 */
public class StarsApi {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /** Today as yyyy-MM-dd: the day the cache entries belong to. */
    public static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static Object getTodayStars(Context context, String consName, String key) {
        return fetch(context, consName, key, "today", TodayStars.class);
    }

    public static Object getTomorrowStars(Context context, String consName, String key) {
        return fetch(context, consName, key, "tomorrow", TomorrowStars.class);
    }

    public static Object getWeekStars(Context context, String consName, String key) {
        return fetch(context, consName, key, "week", WeekStars.class);
    }

    public static Object getNextWeekStars(Context context, String consName, String key) {
        return fetch(context, consName, key, "nextweek", NextWeekStars.class);
    }

    public static Object getMonthStars(Context context, String consName, String key) {
        return fetch(context, consName, key, "month", MonthStars.class);
    }

    public static Object getYearStars(Context context, String consName, String key) {
        return fetch(context, consName, key, "year", YearStars.class);
    }

    /**
     * type is the service's period name; the cache key uses the view's names (_today, _tomorrow,
     * _week, _nextweek, _month, _year).
     */
    private static Object fetch(Context context, String consName, String key, String type, Class<?> clazz) {
        String date = currentDate();
        try {
            HttpUrl base = HttpUrl.parse(ServerConfig.host);
            if (base == null) {
                return "bad server address: " + ServerConfig.host;
            }
            HttpUrl url = base.newBuilder()
                    .addPathSegment("stars")
                    .addQueryParameter("consName", consName)
                    .addQueryParameter("type", type)
                    .addQueryParameter("date", date)
                    .addQueryParameter("key", key)
                    .build();
            Request request = new Request.Builder().url(url).get().build();
            Response response = client.newCall(request).execute();
            try {
                String body = response.body() == null ? "" : response.body().string();
                JSONObject json = null;
                try {
                    json = JSON.parseObject(body);
                } catch (Exception e) {
                    // not JSON: answered below with the HTTP status
                }
                if (!response.isSuccessful() || json == null || json.getIntValue("error_code") != 0) {
                    if (json != null && json.getString("reason") != null) {
                        return json.getString("reason");
                    }
                    return "HTTP " + response.code();
                }
                Object stars = JSON.parseObject(body, clazz);
                StarsStorage.putString(context, date + consName + "_" + type, body);
                return stars;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(e.getMessage());
        }
    }
}
