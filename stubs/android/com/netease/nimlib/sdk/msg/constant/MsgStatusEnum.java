// Stand-in for the NetEase IM SDK (in-memory, for this build): send state of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    /**
     * The NetEase SDK also has draft, read and unread.
     */
    sending, success, fail
}
