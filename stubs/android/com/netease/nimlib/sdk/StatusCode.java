// Stand-in for the NetEase IM SDK (in-memory, for this build): the online status of this client.
package com.netease.nimlib.sdk;

/**
 * Only four states here; the NetEase SDK also has NET_BROKEN, CONNECTING and others.
 */
public enum StatusCode {
    UNLOGIN(1),
    LOGINING(4),
    LOGINED(6),
    /** Another device logged in with the same account. */
    KICKOUT(7);

    private final int value;

    StatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** True when the SDK will not log in again by itself: a manual login is needed. */
    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }
}
