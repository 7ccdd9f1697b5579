// Stand-in for the NetEase IM SDK (in-memory, for this build): the attachment of a message.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/**
 * Empty here; the NetEase SDK's MsgAttachment declares toJson(boolean).
 */
public interface MsgAttachment extends Serializable {
}
