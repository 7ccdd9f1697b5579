// Stand-in for the NetEase IM SDK (in-memory, for this build): entry point; every service is answered by com.netease.nimlib.InMemoryServer.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.InMemoryServer;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    /** Keeps the options and, with a stored login, logs in with it. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        InMemoryServer.get().init(context, info, options);
    }

    /** AuthService, AuthServiceObserver, MsgService, MsgServiceObserve or UserService. */
    public static <T> T getService(Class<T> clazz) {
        // Any other service class throws ClassCastException here, unlike the NetEase SDK.
        return clazz.cast(InMemoryServer.get());
    }

    public static StatusCode getStatus() {
        return InMemoryServer.get().getStatus();
    }
}
