// Stand-in for the NetEase IM SDK (in-memory, for this build): the options given to NIMClient.init.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    /** Root of the files the SDK writes (downloaded attachments). */
    public String sdkStorageRootPath;
    public boolean preloadAttach;
    public int thumbnailSize;
    public boolean sessionReadAck;
    public UserInfoProvider userInfoProvider;
}
