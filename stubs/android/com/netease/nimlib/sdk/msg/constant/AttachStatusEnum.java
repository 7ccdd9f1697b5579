// Stand-in for the NetEase IM SDK (in-memory, for this build): transfer state of a message attachment.
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferring, transferred, fail
}
