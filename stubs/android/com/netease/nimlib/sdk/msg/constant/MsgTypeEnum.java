// Stand-in for the NetEase IM SDK (in-memory, for this build): message types.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    /**
     * The NetEase SDK also has audio, video, file and other types.
     */
    text(0), image(1);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
