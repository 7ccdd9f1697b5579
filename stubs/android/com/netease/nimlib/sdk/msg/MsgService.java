// Stand-in for the NetEase IM SDK (in-memory, for this build): messages, history, recent contacts, notifications.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** No chatting account: every received message counts as unread. */
    String MSG_CHATTING_ACCOUNT_NONE = null;

    /** Stores the message for both parties and delivers it; status sending -> success (or fail). */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** Up to limit messages of the anchor's session before (QUERY_OLD) or after (QUERY_NEW) the
     * anchor; an anchor of time 0 that is not stored means "from the newest". */
    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                         int limit, boolean asc);

    /** Messages of one type in the anchor's session older than the anchor, newest first. */
    InvocationFuture<List<IMMessage>> queryMessageListByType(MsgTypeEnum type, IMMessage anchor, int limit);

    void deleteChattingHistory(IMMessage message);

    /** Fetches a received attachment into the SDK storage and sets its (thumb) path. */
    AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb);

    /** Messages from this account are read at once while it is set; setting it clears its unread. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    /** Newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    int getTotalUnreadCount();

    /** Reaches the receiving account only while it is online. */
    InvocationFuture<Void> sendCustomNotification(CustomNotification notification);
}
