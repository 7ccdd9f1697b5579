// Stand-in for Tencent push (XG) com.tencent.android.tpush.XGPushBaseReceiver, for this build: the
// app's push receiver. The push service is not here; what it would deliver arrives as a broadcast,
// and onReceive turns it into the callbacks:
//  - action ACTION_PUSH_MESSAGE ("com.tencent.android.tpush.action.PUSH_MESSAGE") with EXTRA_TYPE
//    TYPE_TEXT_MESSAGE (default) -> onTextMessage, TYPE_NOTIFICATION_SHOWED ->
//    onNotifactionShowedResult, TYPE_NOTIFICATION_CLICKED -> onNotifactionClickedResult; the
//    message is in the extras EXTRA_MSG_ID (long), EXTRA_TITLE, EXTRA_CONTENT, EXTRA_CUSTOM_CONTENT
//    (the JSON key-values) and, for a click, EXTRA_ACTION_TYPE (XGPushClickedResult.NOTIFACTION_*,
//    default clicked);
//  - action ACTION_FEEDBACK ("com.tencent.android.tpush.action.FEEDBACK") with EXTRA_TYPE
//    FEEDBACK_REGISTER / FEEDBACK_UNREGISTER / FEEDBACK_SET_TAG / FEEDBACK_DELETE_TAG, EXTRA_ERROR_CODE
//    (default SUCCESS), EXTRA_TOKEN (register) and EXTRA_TAG_NAME (tags) -> the matching *Result call.
// XGPushManager sends the register / unregister feedback itself.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final int SUCCESS = 0;

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MSG_ID = "msgId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "customContent";
    public static final String EXTRA_ACTION_TYPE = "actionType";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_TAG_NAME = "tagName";

    /** EXTRA_TYPE values of ACTION_PUSH_MESSAGE. */
    public static final int TYPE_TEXT_MESSAGE = 1;
    public static final int TYPE_NOTIFICATION_SHOWED = 2;
    public static final int TYPE_NOTIFICATION_CLICKED = 3;

    /** EXTRA_TYPE values of ACTION_FEEDBACK. */
    public static final int FEEDBACK_REGISTER = 1;
    public static final int FEEDBACK_UNREGISTER = 2;
    public static final int FEEDBACK_SET_TAG = 3;
    public static final int FEEDBACK_DELETE_TAG = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_MESSAGE.equals(action)) {
            long msgId = intent.getLongExtra(EXTRA_MSG_ID, 0L);
            String title = intent.getStringExtra(EXTRA_TITLE);
            String content = intent.getStringExtra(EXTRA_CONTENT);
            String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
            switch (intent.getIntExtra(EXTRA_TYPE, TYPE_TEXT_MESSAGE)) {
                case TYPE_TEXT_MESSAGE:
                    onTextMessage(context, new XGPushTextMessage(title, content, customContent));
                    break;
                case TYPE_NOTIFICATION_SHOWED:
                    onNotifactionShowedResult(context, new XGPushShowedResult(msgId, title, content, customContent));
                    break;
                case TYPE_NOTIFICATION_CLICKED:
                    long actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE);
                    onNotifactionClickedResult(context, new XGPushClickedResult(msgId, title, content, customContent, actionType));
                    break;
                default:
                    break;
            }
        } else if (ACTION_FEEDBACK.equals(action)) {
            int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS);
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                case FEEDBACK_REGISTER:
                    onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
                    break;
                case FEEDBACK_UNREGISTER:
                    onUnregisterResult(context, errorCode);
                    break;
                case FEEDBACK_SET_TAG:
                    onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
                    break;
                case FEEDBACK_DELETE_TAG:
                    onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
                    break;
                default:
                    break;
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult);
}
