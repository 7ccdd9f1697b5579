// Stand-in for the NetEase IM SDK (in-memory, for this build): login and logout.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    /** Any non-empty account and token are accepted; an empty one fails with code 302. */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
