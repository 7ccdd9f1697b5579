// Stand-in for Tencent push (XG) com.tencent.android.tpush.XGPushClickedResult, for this build: what
// the user did with a shown notification (opened or cleared it), handed to
// XGPushBaseReceiver.onNotifactionClickedResult.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    public static final int NOTIFACTION_CLICKED_TYPE = 0;
    public static final int NOTIFACTION_DELETED_TYPE = 2;

    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    private final long actionType;

    XGPushClickedResult(long msgId, String title, String content, String customContent, long actionType) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.actionType = actionType;
    }

    /** NOTIFACTION_CLICKED_TYPE (opened) or NOTIFACTION_DELETED_TYPE (cleared). */
    public long getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content + ", customContent=" + customContent + ", actionType=" + actionType + "]";
    }
}
