// Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app.AuthTask), for this build: no Alipay app
// or sign-in page can be reached here, so authV2 never authorises: it answers as Alipay does when
// the user leaves the page (resultStatus "6001", user cancelled, empty result). A test may set the
// answer of the next authV2 call with the static setNextResult (used once); the app never calls it.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    private static final String TAG = "AuthTask";

    private static Map<String, String> nextResult;

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Test hook: the answer of the next authV2 call (keys "resultStatus", "result", "memo"; an
     * authorisation's "result" is "success=true&result_code=200&auth_code=...&user_id=...").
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
     * Runs the authorisation for authInfo and blocks until it ends; call it off the main thread.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Log.i(TAG, "authV2 from " + activity.getClass().getSimpleName() + ": " + authInfo);
        Map<String, String> result = takeNextResult();
        if (result == null) {
            result = new HashMap<>();
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        Log.i(TAG, "authV2 result: " + result);
        return result;
    }
}
