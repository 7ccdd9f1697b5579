// Stand-in for the NetEase IM SDK (in-memory, for this build): session types (one to one only).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None, P2P
}
