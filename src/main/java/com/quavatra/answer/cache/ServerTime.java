/*
 * Supplies a timestamp aligned to the server clock and uses it to sign query strings.
 * fetchServerTime queries a time endpoint at most about once an hour. Between queries it adds the
 * local time elapsed since the last sync, kept in the two static fields. buildSignedQuery hashes
 * url plus that time with SignUtil and appends sign, time, platform and a MAC address to the
 * URL-encoded url.
 */
package com.quavatra.answer.cache;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.util.TimeoutDns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ServerTime {

	/**
	 * Local clock reading taken when serverTimeMillis was last set; zero means no sync has
	 * happened yet.
	 */
	private static long syncedAtMillis;
	private static long serverTimeMillis;

    public static ServerTime instance;

	public static ServerTime getInstance() {
		if(instance == null) instance = new ServerTime();

		return instance;
	}

	public String buildSignedQuery(String url) {
		String res = "";
		try {
			// The same time string feeds both the hash and the time parameter.
			String timeString = ServerTime.getInstance().fetchServerTime();
			String sign = SignUtil.signWithMd5(url, timeString, "UTF-8");

			res = URLEncoder.encode(url, "UTF-8");
			res += "&sign=" + sign + "&time=" + timeString + "&platform=android" + "&mac=" + MoneyFormat.getMacAddress(BaseApplication.instance);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}


	public String fetchServerTime() {
		// 同步后一小时内按本地流逝时间推算服务器时间
		if (0 != serverTimeMillis && 0 != syncedAtMillis) {
			long now = System.currentTimeMillis();

			// Example: synced at local 1,000,000 with server 5,000,000; at local 1,060,000 this
			// returns 5,060,000, and once 3,600,000 ms have passed it queries again.
			if (now - syncedAtMillis < 60 * 60 * 1000) {
				return String.valueOf(serverTimeMillis
						+ (now - syncedAtMillis));
			}
		}

		try {
			String url = com.quavatra.cloud.common.ServerConfig.url("http://sync.timehost.example/getServerTime.action");

			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(3000L, TimeUnit.MILLISECONDS)
					.writeTimeout(3000L, TimeUnit.MILLISECONDS)
					.readTimeout(3000L, TimeUnit.MILLISECONDS)
					.dns(new TimeoutDns(1500L))
					.retryOnConnectionFailure(false).build();

			Request request = new Request.Builder().get().url(url).build();

			Response response = client.newCall(request).execute();
			if (200 == response.code()) {
				String result = response.body().string();
				try {
					serverTimeMillis = Long.parseLong(result);
					syncedAtMillis = System.currentTimeMillis();
				} catch (Exception e) {
					// A non-numeric body falls back to local time but still counts as a sync, so
					// no new query is made for an hour.
					serverTimeMillis = System.currentTimeMillis();
					syncedAtMillis = System.currentTimeMillis();
					e.printStackTrace();
				}

				return String.valueOf(serverTimeMillis);
			}
			response.close();
		} catch (Exception e) {
			e.printStackTrace();

		}

		// Returned on a non-200 status or any exception; the cached fields stay as they were, so
		// the next call tries again.
		return "0";
	}

}
