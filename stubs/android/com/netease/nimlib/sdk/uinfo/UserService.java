// Stand-in for the NetEase IM SDK (in-memory, for this build): user profiles (name, avatar) kept by the server.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public interface UserService {
    /** null for an account the server does not know. */
    NimUserInfo getUserInfo(String account);

    List<NimUserInfo> getUserInfoList(List<String> accounts);

    /** The known accounts among the given ones. */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);
}
