/*
 * Sets up the process-wide application object. It installs MultiDex before anything else runs,
 * stores itself and its context in static fields for global access, starts the NIMClient IM SDK
 * with saved credentials and notification options, then starts the TCAgent analytics agent.
 * Observers for online status and custom notifications are registered only in the main process.
 * The status observer ends the local session when the SDK will not log in again by itself. The
 * notification observer marks unread messages in preferences and broadcasts
 * pribedex_action_receiver_msg.
 */
package com.pribedex.monster.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.pribedex.monster.android.util.ActivityStack;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ScreenUtils;
import com.pribedex.monster.android.util.StringUtils;
import com.pribedex.monster.android.util.ToastUtils;
import com.pribedex.monster.android.util.UserSession;
import com.pribedex.monster.android.view.activity.MsgAllActivity;
import com.tendcloud.tenddata.TCAgent;

public class MyApplication extends Application {
	
	/**
	 * Both statics are set in onCreate and stay null before it runs.
	 */
	private static Context appContext = null;
	private static MyApplication instance;
	
	/**
	 * ApkUpdater relies on this instance for the app's package name.
	 */
	public static MyApplication getInstance() {
        return instance;
    }
	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Registered in onCreate for the main process only. It acts only on statuses where
	 * wontAutoLogin is true. If a user session still exists, it shows a login-failure toast,
	 * clears the session and finishes every activity except the main one. Every other status is
	 * only logged.
	 */
	Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            Log.e("StatusCode:", ""+status.getValue());
            if (status.wontAutoLogin()) {
                if(UserSession.isLoggedIn(appContext)) {
                    ToastUtils.showToast(appContext, R.string.im_login_fail, Toast.LENGTH_SHORT);
                    UserSession.clearSession(appContext);
                    ActivityStack.getInstance().finishAllExceptMain();
                }
            }
        }
    };

    /**
     * Notifications open MsgAllActivity, SDK data is kept under the external storage root,
     * attachments are preloaded and session read acknowledgements are on.
     */
    private SDKOptions buildSDKOptions() {
        SDKOptions options = new SDKOptions();
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = MsgAllActivity.class;
        config.notificationSmallIconId = R.drawable.push;
        // 呼吸灯配置
        config.ledARGB = Color.GREEN;
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        // 通知铃声的uri字符串
        config.notificationSound = "android.resource://com.netease.nim.demo/raw/msg";
        options.statusBarNotificationConfig = config;

        // Built from the external storage root plus the package name, e.g.
        // <root>/com.pribedex.monster.android/nim.
        options.sdkStorageRootPath = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/nim";

        options.preloadAttach = true;
        // 配置附件缩略图的尺寸大小
        options.thumbnailSize = ScreenUtils.getScreenWidth() / 2;
        options.sessionReadAck = true;
        // Every lookup here returns null; the only value supplied is the push drawable as the
        // default icon.
        options.userInfoProvider = new UserInfoProvider() {

            @Override
            public UserInfo getUserInfo(String account) {

                return null;
            }

            @Override
            public int getDefaultIconResId() {
                return R.drawable.push;
            }

            @Override
            public Bitmap getTeamIcon(String teamId) {
                return null;
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(String account) {
                return null;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String account, String sessionId,
                                                           SessionTypeEnum sessionType) {
                return null;
            }
        };
        return options;
    }

    /**
     * Returns a LoginInfo only when both stored values under yunxinAccid and yunxinToken are
     * non-empty. Otherwise it returns null, so init gets no saved login.
     */
    private LoginInfo buildLoginInfo() {
        String accid =PrefsUtils.getString(this, "yunxinAccid");
        String token = PrefsUtils.getString(this, "yunxinToken");
        Logger.info(":" +accid);
        if(!StringUtils.isEmpty(accid) && !StringUtils.isEmpty(token)){
            return new LoginInfo(accid, token);
        }
        return null;
    }
	 /**
	  * Enables agent logging and reporting of uncaught exceptions; called last in onCreate, after
	  * the IM setup.
	  */
	 private void initTCAgent() {
		 TCAgent.LOG_ON = true;
		 TCAgent.init(this);
		 TCAgent.setReportUncaughtExceptions(true);
	 }


	/**
	 * MultiDex.install must run here, before onCreate, so that classes in secondary dex files can
	 * be loaded once the application starts.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * A component running in a separate process has a process name other than the package name, so
	 * this returns false there.
	 */
	public boolean isMainProcess() {
        return getPackageName().equals(ActivityStack.getCurrentProcessName(this));
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// The statics are assigned first so that the observers and helpers used later can call
		// getInstance and getAppContext.
		instance = this;
		appContext = getApplicationContext();
        // init runs in every process of the app, while the observer registration below is limited
        // to the main process.
        NIMClient.init(this, buildLoginInfo(), buildSDKOptions());
        if (isMainProcess()) {
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, true);
            // Any non-empty custom notification sets ishaveUnread to true and broadcasts
            // pribedex_action_receiver_msg; empty content is only logged.
            Observer<CustomNotification> observer = new Observer<CustomNotification>() {
                @Override
                public void onEvent(CustomNotification message) {

                    String content = message.getContent();

                    Logger.info("xxxxxmessage:" +content );

                    if(!StringUtils.isEmpty(content)){
                        PrefsUtils.putBoolean(appContext,"ishaveUnread",true);
                        sendBroadcast(new Intent("pribedex_action_receiver_msg"));
                    }
                }
            };
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(observer, true);
        }
		initTCAgent();
	}


}
