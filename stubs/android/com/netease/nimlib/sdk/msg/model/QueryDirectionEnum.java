// Stand-in for the NetEase IM SDK (in-memory, for this build): history query direction from an anchor.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
