/*
 * Stores and clears the logged-in user's fields in preferences through PrefsUtils, and answers
 * login, profile-completion, user-type and unread checks from those stored values. saveUserInfo
 * writes a subset of fields chosen by taskPage. clearSession asks the NIM and XG push services to
 * log out before removing the keys. isLoggedIn depends only on a non-empty stored session.
 */
package com.pribedex.monster.android.util;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.pribedex.monster.android.model.UserInfo;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

public class UserSession {
    /**
     * 清空用户登陆信息
     */
    public static void clearSession(Context context) {
        // Both service logouts are requested before any key is removed. The ishaveUnread flag read
        // by hasUnreadMessages is not removed here.
        unregisterPushAndLogout(context);

        PrefsUtils.remove(context, "userId");
        PrefsUtils.remove(context, "session");

        PrefsUtils.remove(context, "introduction");
        PrefsUtils.remove(context, "userType");
        PrefsUtils.remove(context, "portrait");
        PrefsUtils.remove(context, "sex");
        PrefsUtils.remove(context, "nickName");

        PrefsUtils.remove(context, "isPerfect");
        PrefsUtils.remove(context, "showId");

        PrefsUtils.remove(context, "yunxinAccid");
        PrefsUtils.remove(context, "yunxinToken");
    }

    /**
     * 存储用户登陆信息
     */
    public static void saveUserInfo(Context mContext, UserInfo result, int taskPage) {

        if (result != null) {
            // taskPage 2 updates nickname, portrait and introduction, and 1 updates the completion
            // flag, portrait, sex and nickname. 3 stores the Yunxin account and token and then the
            // full set, and any other value writes the full set without them.
            if (taskPage == 2) {

                PrefsUtils.putString(mContext, "nickName", result.getNickName());
                PrefsUtils.putString(mContext, "portrait", result.getPortrait());
                PrefsUtils.putString(mContext, "introduction", result.getIntroduction());

            } else if (taskPage == 1) {
                // 存储nickname与 portrait,是否完善信息
                PrefsUtils.putInt(mContext, "isPerfect", result.getIsPerfected());
                PrefsUtils.putString(mContext, "portrait", result.getPortrait());
                PrefsUtils.putInt(mContext, "sex", result.getSex());
                PrefsUtils.putString(mContext, "nickName", result.getNickName());

            } else {
                if (taskPage == 3) {
                    PrefsUtils.putString(mContext, "yunxinAccid", result.getYunxinId());
                    PrefsUtils.putString(mContext, "yunxinToken", result.getYunxinToken());

                }
                PrefsUtils.putInt(mContext, "userId", result.getId());
                // The session is written only when non-empty, so an earlier stored session
                // survives a response lacking one and isLoggedIn stays true.
                if (!StringUtils.isEmpty(result.getSessionId())) {
                    PrefsUtils.putString(mContext, "session", result.getSessionId());
                    Logger.info("cacacaca result.getSession() saved");
                }
                PrefsUtils.putInt(mContext, "isPerfect", result.getIsPerfected());
                PrefsUtils.putString(mContext, "showId", result.getShowId());

                PrefsUtils.putInt(mContext, "userType", result.getUserType());
                PrefsUtils.putInt(mContext, "sex", result.getSex());
                PrefsUtils.putString(mContext, "nickName", result.getNickName());
                PrefsUtils.putString(mContext, "introduction", result.getIntroduction());
                PrefsUtils.putString(mContext, "portrait", result.getPortrait());
                Logger.info("cacacaca result.getYunxinToken() present:" + !StringUtils.isEmpty(PrefsUtils.getString(mContext, "yunxinToken")));
            }
        }
    }

    public static void unregisterPushAndLogout(Context context) {
        NIMClient.getService(AuthService.class).logout();
        // Both callbacks are empty, so success and failure of unregistering are handled the same
        // way.
        XGPushManager.unregisterPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
    }

//    获取存储用户权限信息

    public static boolean isLoggedIn(Context context) {
        return !StringUtils.isEmpty(PrefsUtils.getStringWithDefault(context, "session", ""));
    }

    public static boolean isPerfected(Context context) {
        // Only a stored value of exactly 1 counts; a missing key reads as 0.
        return PrefsUtils.getInt(context, "isPerfect", 0) == 1;
    }

    public static boolean isServicer(Context context) {
        // A userType of 1 marks a servicer; a missing key reads as 0.
        return PrefsUtils.getInt(context, "userType", 0) == 1;
    }

    public static boolean hasUnreadMessages(Context context) {
        return PrefsUtils.getBoolean(context, "ishaveUnread", false);
    }
//     end 获取存储用户权限信息
}
