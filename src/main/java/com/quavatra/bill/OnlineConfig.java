package com.quavatra.bill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.BackgroundExecutor;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.cloud.common.ServerConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's online settings (check_info, show_praise, discovery, firstview_ad, ...): fetched in the
 * background from the settings service on the app's cloud host, a JSON object of key → value, and
 * cached key by key where MoneyFormat.getString/getConfig read them. A failed fetch keeps what is cached.
 */
public class OnlineConfig {
    private static final String CONFIG_URL = "http://data.app.example/getOnlineConfig.action";

    public static void fetch() {
        BackgroundExecutor.execute(() -> {
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(6000L, TimeUnit.MILLISECONDS)
                        .readTimeout(6000L, TimeUnit.MILLISECONDS).build();
                Request request = new Request.Builder().get().url(ServerConfig.url(CONFIG_URL)).build();
                Response response = client.newCall(request).execute();
                if (200 == response.code()) {
                    JSONObject config = JSON.parseObject(response.body().string());
                    // stored together on the main thread, where the screens read them
                    BaseApplication.postToMain(() -> {
                        for (String key : config.keySet()) {
                            MoneyFormat.putString(key, config.getString(key));
                        }
                    });
                } else {
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
