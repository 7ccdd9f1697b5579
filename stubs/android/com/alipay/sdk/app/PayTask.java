// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), for this build: no Alipay app
// or cashier page can be reached here, so payV2 never pays: it answers as the cashier does when the
// user leaves it (resultStatus "6001", user cancelled). A test may set the answer of the next
// payV2 call with the static setNextResult (used once); the app never calls it.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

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
        }
        Log.i(TAG, "payV2 result: " + result);
        return result;
    }
}
