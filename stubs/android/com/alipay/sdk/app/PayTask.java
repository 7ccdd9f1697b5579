// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), for this build: no Alipay app
// or cashier page can be reached here, so payV2 never pays: it answers as the cashier does when the
// user leaves it (resultStatus "6001", user cancelled). A test may set the answer of the next
// payV2 call with the static setNextResult (used once); the app never calls it. A paid answer
// ("9000") stands for a payment made: as Alipay's servers do for a paid order, payV2 first posts
// the payment notification to the order string's notify_url.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String TAG = "PayTask";

    private static Map<String, String> nextResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Test hook: the answer of the next payV2 call (keys "resultStatus", "result", "memo").
     */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result == null ? null : new HashMap<>(result);
    }

    private static synchronized Map<String, String> takeNextResult() {
        Map<String, String> result = nextResult;
        nextResult = null;
        return result;
    }

    /**
     * Runs the payment for orderInfo and blocks until it ends; call it off the main thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.i(TAG, "payV2 from " + activity.getClass().getSimpleName() + ": " + orderInfo);
        Map<String, String> result = takeNextResult();
        if (result == null) {
            result = new HashMap<>();
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        } else if ("9000".equals(result.get("resultStatus"))) {
            notifyPaid(orderInfo);
        }
        Log.i(TAG, "payV2 result: " + result);
        return result;
    }

    /**
     * Posts Alipay's asynchronous notification of a paid order (out_trade_no, total_amount,
     * trade_status TRADE_SUCCESS) to the notify_url of the order string "k=v&..." (URL-encoded values).
     */
    private static void notifyPaid(String orderInfo) {
        try {
            Map<String, String> order = new HashMap<>();
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JSONObject biz = new JSONObject(order.get("biz_content"));
            String form = "out_trade_no=" + URLEncoder.encode(biz.getString("out_trade_no"), "UTF-8")
                    + "&total_amount=" + URLEncoder.encode(biz.getString("total_amount"), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS";
            HttpURLConnection connection = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            Log.i(TAG, "notify " + order.get("notify_url") + ": HTTP " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Log.w(TAG, "notify failed: " + e);
        }
    }
}
