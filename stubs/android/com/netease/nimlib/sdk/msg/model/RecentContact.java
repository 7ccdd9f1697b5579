// Stand-in for the NetEase IM SDK (in-memory, for this build): a snapshot of one conversation: the other party,
// the latest message and the unread count.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * A class built from one message here; in the NetEase SDK, RecentContact is an interface.
 */
public class RecentContact implements Serializable {
    private final String contactId;
    private final IMMessage recent;
    private final int unreadCount;

    public RecentContact(String contactId, IMMessage recent, int unreadCount) {
        this.contactId = contactId;
        this.recent = recent;
        this.unreadCount = unreadCount;
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return recent.getSessionType();
    }

    public String getFromAccount() {
        return recent.getFromAccount();
    }

    public String getRecentMessageId() {
        return recent.getUuid();
    }

    public MsgTypeEnum getMsgType() {
        return recent.getMsgType();
    }

    public MsgStatusEnum getMsgStatus() {
        return recent.getStatus();
    }

    /** The latest message's text; an image reads "[图片]". */
    public String getContent() {
        return recent.getMsgType() == MsgTypeEnum.image ? "[图片]" : recent.getContent();
    }

    public long getTime() {
        return recent.getTime();
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
