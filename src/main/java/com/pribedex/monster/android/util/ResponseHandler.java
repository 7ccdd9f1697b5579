/*
 * Both public entry points share handle(). The silent one only suppresses the message toast; the
 * logout broadcast for "-1" is sent either way. Callers use the boolean to decide whether body()
 * and its apiData may be read.
 */
package com.pribedex.monster.android.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pribedex.monster.android.model.BaseModel;

import retrofit2.Response;

/**
 * Reads the server's envelope: code "0" is a good answer; "-1" means the session is no longer
 * valid and asks the main screen to log out; any other code shows the server's message.
 */
public class ResponseHandler {

    public static boolean handleResponse(Context context, Response<? extends BaseModel> response) {
        return handle(context, response, true);
    }

    public static boolean handleResponseSilently(Context context, Response<? extends BaseModel> response) {
        return handle(context, response, false);
    }

    private static boolean handle(Context context, Response<? extends BaseModel> response, boolean showToast) {
        BaseModel body = response.body();
        if (body == null) {
            // A missing body counts as failure, and no message is shown.
            return false;
        }
        if ("0".equals(body.getCode())) {
            return true;
        }
        if ("-1".equals(body.getCode())) {
            Intent intent = new Intent("pribedex_action_userinfo_logout");
            intent.putExtra("param_winkled", true);
            // The logout itself happens in whatever receiver listens for this action; this method
            // only sends the intent, with the extra param_winkled set to true.
            context.sendBroadcast(intent);
        } else if (showToast && !StringUtils.isEmpty(body.getMsg())) {
            ToastUtils.showToast(context, body.getMsg(), Toast.LENGTH_SHORT);
        }
        return false;
    }
}
