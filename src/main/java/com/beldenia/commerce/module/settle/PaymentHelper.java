/*
 * Holds two static helpers for the payment flow. One builds the payment request: a JSON object
 * holding the trade number, the two-decimal price, a one-letter method code, the order id and a
 * description. It is encrypted with a per-request key and returned as bytes for the caller to
 * Base64-encode and post. The other asks the payment server on a background executor, after an
 * optional delay, whether a trade number is settled. It reports the raw reply text or an exception
 * to a callback.
 */
package com.beldenia.commerce.module.settle;

import com.avos.avoscloud.AVException;
import com.quavatra.base.util.BackgroundExecutor;
import com.quavatra.base.util.TimeoutDns;
import com.beldenia.commerce.callback.ResultCallback;
import com.beldenia.commerce.helper.PriceFormatter;

import crypto.codec.PayCipher;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHelper {
    /**
     * Returns null instead of throwing when JSON building, UTF-8 encoding or encryption fails, so
     * a caller gets no bytes rather than an exception.
     */
    public static byte[] buildPayParams(float price, String method, String orderNumber, String description, String uuid, String tradeNo) {
        try {
            JSONObject json = new JSONObject();
            json.put("tradeNo", tradeNo);
            json.put("price", PriceFormatter.formatTwoDecimals(price));
            json.put("payMethod", payMethodCode(method));
            json.put("orderId", orderNumber);
            json.put("des", description);
            String jsonStr = json.toString();
            // the uuid serves as the cipher key
            return new PayCipher().crypt(uuid.getBytes("UTF-8"), jsonStr.getBytes("UTF-8"), 1);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the exact string 支付宝 maps to "z", and every other name maps to "w". A null method
     * throws here, which makes buildPayParams return null.
     */
    private static String payMethodCode(String method) {
        if (method.equals("支付宝")) {
            return "z";
        }
        return "w";
    }

    public static void queryTradeStatus(final String tradeNo, final long delay, final ResultCallback<String> callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A delay of zero or less queries at once. SettleMainActivity passes 0 for the
                    // first query and 200 ms for each retry.
                    if (delay > 0) Thread.sleep(delay);
                    String url = com.quavatra.cloud.common.ServerConfig.url("http://pay.shop.example/checkTradeNo.action?tradeno=" + tradeNo);
                    // Uses short fixed limits: 3 s each for connect, write and read, 1.5 s for
                    // DNS, and no automatic retry. One query therefore fails fast, and the caller
                    // decides whether to try again.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(3000, TimeUnit.MILLISECONDS)
                            .writeTimeout(3000, TimeUnit.MILLISECONDS)
                            .readTimeout(3000, TimeUnit.MILLISECONDS)
                            .dns(new TimeoutDns(1500))
                            .retryOnConnectionFailure(false)
                            .build();
                    Request request = new Request.Builder().get().url(url).build();
                    Response response = client.newCall(request).execute();
                    // Only a 200 reply reaches the callback, with its body. Any other status
                    // returns without calling it, and any thrown exception reaches the callback
                    // wrapped in an AVException.
                    if (response.code() == 200) {
                        String body = response.body().string();
                        callback.onResult(body, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(null, new AVException(e));
                }
            }
        });
    }
}
