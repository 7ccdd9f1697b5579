/*
 * Handles callbacks from the XG push library. Most callbacks only write a debug log of success or
 * failure, and two do more. When a notification is shown, its custom content is parsed as JSON
 * into MessagePush, an unread flag is saved in preferences, and the message type is broadcast to
 * the rest of the app. When a notification is clicked while ActivityStack reports the app not
 * running, WelcomeActivity is started in a new task. The class keeps no fields; the callbacks
 * touch only the preference flag and the broadcast.
 */
package com.pribedex.monster.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pribedex.monster.android.util.ActivityStack;
import com.pribedex.monster.android.util.JsonUtils;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.model.MessagePush;
import com.pribedex.monster.android.view.activity.WelcomeActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义推送消息接收器.
 */
public class MessageReceiver extends XGPushBaseReceiver {

    /**
     * Called with the result of removing a tag. It logs the tag and whether the removal succeeded,
     * with the error code on failure, and does nothing when context is null.
     */
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String s) {
        if (context != null) {
            String text = "";
            if (errorCode == XGPushBaseReceiver.SUCCESS) {
                text = "\"" + s + "\"删除成功";
            } else {
                text = "\"" + s + "\"删除失败,错误码：" + errorCode;
            }
            Log.d("TPushReceiver", text);
        }
    }

    /**
     * Handles both a click on a notification and its dismissal; the two are told apart by the
     * action type.
     */
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult) {
        if (context == null || clickedResult == null) {
            return;
        }
        Log.e("LC", "++++++++++++++++++");
        String text = "";
        if (clickedResult.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            text = "通知被打开 :" + clickedResult;
            Logger.info("TPushReceiver 通知被打开");
            // Starts WelcomeActivity only when ActivityStack says the app is not running; if it is
            // running, the click opens no new screen from here.
            if (!ActivityStack.isAppRunning()) {
                Logger.info("TPushReceiver isAppAlive");
                Intent welcomeIntent = new Intent(context, WelcomeActivity.class);
                // the receiver's context is not an activity
                welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(welcomeIntent);
            }

        } else if (clickedResult.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // Dismissals are only logged.
            text = "通知被清除 :" + clickedResult;
        }
        // Any other action type leaves text empty, so the log line is empty too.
        Log.d("TPushReceiver", text);

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult) {
        if (context == null || showedResult == null) {
            return;
        }
        // The custom content string attached to the shown notification is parsed into MessagePush;
        // only its message type is used.
        MessagePush messagePush = (MessagePush) JsonUtils.fromJson(showedResult.getCustomContent(),MessagePush.class);
        // Marks that unread messages exist; nothing in this class ever sets the flag back to
        // false.
        PrefsUtils.putBoolean(context,"ishaveUnread",true);
        // Listeners registered for the action "pribedex_action_receiver_push" get the message type
        // under the extra "param_msg_type".
        Intent intent = new Intent("pribedex_action_receiver_push");
        intent.putExtra("param_msg_type",messagePush.getMsgType());
        context.sendBroadcast(intent);
        Logger.info("xg  push getMsg_type:" + messagePush.getMsgType());
    }

    /**
     * Logs whether registration with the push service succeeded, with the error code on failure.
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult) {
        if (context == null || registerResult == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = registerResult + "注册成功";
            registerResult.getToken();
        } else {
            text = registerResult + "注册失败，错误码：" + errorCode;
        }
        Log.d("TPushReceiver", text);

    }

    /**
     * Works like onDeleteTagResult but for setting a tag: it logs success or the error code.
     */
    @Override
    public void onSetTagResult(Context context, int errorCode, String s) {
        if (context != null) {
            String text = "";
            if (errorCode == XGPushBaseReceiver.SUCCESS) {
                text = "\"" + s + "\"设置成功";
            } else {
                text = "\"" + s + "\"设置失败,错误码：" + errorCode;
            }
            Log.d("TPushReceiver", text);
        }

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // The text is built first, but it is logged only after the custom content has been
        // checked.
        String text = "收到消息:" + message.toString();
        //获取自定义key-value
        String customContent = message.getCustomContent();
        // Null or empty custom content skips parsing. Malformed JSON is caught and its stack trace
        // printed, and the message is still logged below.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // isNull is true both when "key" is absent and when it holds JSON null, so
                // getString is reached only with a real value.
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d("TPushReceiver", "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("TPushReceiver", text);
    }

    /**
     * Logs the outcome of unregistering; when context is null nothing is logged.
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d("TPushReceiver", text);
    }
}
