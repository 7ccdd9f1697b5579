// Stand-in for Tencent push (XG) com.tencent.android.tpush.XGPushManager, for this build: the push
// service cannot be reached here. registerPush answers, on the main Looper, onSuccess(token, 0) with
// this install's device token (a random UUID made on first use and kept in the SharedPreferences
// file "tpush_stand_in", key "device_token"); unregisterPush answers onSuccess(token, 0) the same
// way. Like the service, each call also reports its result to the app's push receiver through a
// XGPushBaseReceiver.ACTION_FEEDBACK broadcast (XGPushBaseReceiver.onRegisterResult /
// onUnregisterResult). Pushes themselves are delivered as ACTION_PUSH_MESSAGE broadcasts (see
// XGPushBaseReceiver).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

    private static final String TAG = "XGPushManager";
    private static final String PREFS = "tpush_stand_in";
    private static final String KEY_TOKEN = "device_token";

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context appContext = context.getApplicationContext();
        final String token = deviceToken(appContext);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "registered, token " + token);
                if (callback != null) {
                    callback.onSuccess(token, 0);
                }
                Intent feedback = feedback(appContext, XGPushBaseReceiver.FEEDBACK_REGISTER);
                feedback.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
                appContext.sendBroadcast(feedback);
            }
        });
    }

    public static void unregisterPush(Context context, final XGIOperateCallback callback) {
        final Context appContext = context.getApplicationContext();
        final String token = deviceToken(appContext);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "unregistered, token " + token);
                if (callback != null) {
                    callback.onSuccess(token, 0);
                }
                appContext.sendBroadcast(feedback(appContext, XGPushBaseReceiver.FEEDBACK_UNREGISTER));
            }
        });
    }

    private static Intent feedback(Context context, int type) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, XGPushBaseReceiver.SUCCESS);
        return intent;
    }

    /**
     * This install's device token, made once and kept.
     */
    private static synchronized String deviceToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
