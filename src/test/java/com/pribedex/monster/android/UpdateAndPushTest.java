/*
 * Runs the app under Robolectric against the stub server to check the self-update flow and push
 * handling. The update tests press the positive button of the dialog titled 发现新版本, through
 * startUpdate or directly, then watch toasts, the download dialog's SeekBar and the next started
 * activity. The downloader test compares a three-range download byte for byte with the whole file
 * that served() fetches in one stream. The push tests register with the push library or use push()
 * to send the broadcast the receiver would get, then poll the stub server and UserSession.
 * Asynchronous work is awaited with AppRunner.waitFor, awaitAnswers or idle, so each assertion
 * comes after such a wait.
 */
package com.pribedex.monster.android;

import static com.pribedex.monster.android.AppRunner.login;
import static com.pribedex.monster.android.MainScreenTest.api;
import static com.pribedex.monster.android.MainScreenTest.app;
import static com.pribedex.monster.android.MainScreenTest.dialogWith;
import static com.pribedex.monster.android.MainScreenTest.idle;
import static com.pribedex.monster.android.MainScreenTest.newPhone;
import static com.pribedex.monster.android.MainScreenTest.session;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;

import com.pribedex.monster.android.update.MultiThreadDownloader;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.UserSession;
import com.pribedex.monster.android.view.activity.MainActivity;
import com.pribedex.monster.android.view.activity.WelcomeActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import stubserver.StubServer;

/** Version check and self-update; push registration and push messages. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndPushTest {

    /**
     * Shared by served() and the downloader test, so both read the same bytes from the same server
     * path.
     */
    private static final String APK_URL =
            "https://api.appserver.example:8443/ironman-user/versionUpdate/download/monster_1.0.1.apk";

    /**
     * The tests below change server state with StubServer.stop and setLatestVersionForced, and
     * they rely on this rule's server for each test.
     */
    @Rule
    public final TestRule server = AppRunner.freshServer();

    @Test
    public void versionDialogShowsTheNewVersionAndUpdateNeedsNetwork() {
        // Launching runs the version check, and its answer opens the 发现新版本 dialog that dialogWith
        // finds.
        AppRunner.launch();
        AlertDialog dialog = dialogWith("发现新版本");
        assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains("版本1.0.1更新内容"));
        // An optional version keeps the negative button visible, which is the opposite of
        // forcedVersionHidesNextTime.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the update button stop before downloading, so a toast
        // appears and the 正在下载 dialog never opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the click's handling time to post its custom toast, which showedCustomToast
        // matches by the R.id.text view.
        idle(300);
        assertTrue(ShadowToast.showedCustomToast("网络不可用", R.id.text));
        assertNull(MainScreenTest.findDialog("正在下载"));
    }

    @Test
    public void forcedVersionHidesNextTime() {
        // Set before launch so that the version check at launch already sees the forced flag.
        StubServer.setLatestVersionForced(true);
        AppRunner.launch();
        AlertDialog dialog = dialogWith("发现新版本");
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The dialog also cannot be cancelled, which leaves the update button as the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void updateDownloadsThePackageAndInstallsItOnlyWhenItChecksOut() throws IOException {
        // The download target. Its folder and name must match the FileProvider URI asserted later,
        // /update/monster_updata.apk.
        File apk = new File(app().getExternalFilesDir("update"), "monster_updata.apk");
        // The stand-in's package is no APK the host can read: it is deleted and the user told.
        MainActivity main = (MainActivity) AppRunner.launch();
        SeekBar progress = startUpdate();
        // Progress reaches 100 before the failure toast, so the download finished and the package
        // check after it refused the file.
        AppRunner.waitFor(() -> ShadowToast.showedCustomToast("安装失败！请重新下载！", R.id.text));
        assertEquals(100, progress.getProgress());
        assertFalse(apk.exists());
        // After the refusal no installer activity has been started.
        assertNull(shadowOf(main).peekNextStartedActivity());

        // The host reads it as this app, signed alike, at 1.1 (fewer parts than 1.0.0, yet newer):
        // it is installed.
        PackageManager pm = app().getPackageManager();
        // The same Signature object goes on the installed package and on the archive info, so
        // their signatures compare equal.
        Signature signature = new Signature("30820122300d06092a864886f70d01010105000382010f00");
        shadowOf(pm).getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app().getPackageName();
        archive.versionName = "1.1";
        archive.signatures = new Signature[]{signature};
        // Keyed by the absolute path of the downloaded file, so when the app parses that path it
        // gets this archive info.
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        // A fresh launch brings a new version dialog, because the earlier one was used up by the
        // first update.
        final MainActivity again = (MainActivity) AppRunner.launch();
        startUpdate();
        AppRunner.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent install = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The package is offered through a content URI with FLAG_GRANT_READ_URI_PERMISSION,
        // because the installer needs read access to the app's private file.
        assertEquals("content://com.pribedex.monster.android.fileprovider/update/monster_updata.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The installed file is kept, and it matches the served package byte for byte.
        assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void updateThatCannotDownloadClosesItsDialogAndSaysSo() {
        AppRunner.launch();
        // Stopped before the click, so the download's first request already fails.
        StubServer.stop();
        // The failed download may close its dialog before a look for it, so only the outcome is awaited.
        dialogWith("发现新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> ShadowToast.showedCustomToast("安装失败！请重新下载！", R.id.text)
                && MainScreenTest.findDialog("正在下载") == null);
    }

    @Test
    public void downloaderJoinsItsRangesIntoTheWholeFile() throws IOException {
        byte[] whole = served();
        // With a remainder of 2, three equal parts of length/3 leave two bytes over. For example,
        // 11 bytes give parts of 3, 3 and 5, so the join must also cover the uneven range.
        assertEquals(2, whole.length % 3);   // the last of three parts is the longer one
        File file = new File(app().getCacheDir(), "parts.apk");
        final MultiThreadDownloader downloader = new MultiThreadDownloader();
        // The last argument gives 3 ranges, fetched separately and written into one file.
        downloader.start(APK_URL, file, 3);
        // Progress is a fraction, so a value of 1 or more means every range is written.
        AppRunner.waitFor(() -> downloader.getProgress() >= 1);
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void pushRegistrationStoresTheTokenOnTheServer() throws IOException {
        final String phone = newPhone();
        login(phone);
        AppRunner.launch();
        // First the app's own registration at launch must reach the server. The test then
        // registers again to capture the token that the push library hands back.
        AppRunner.waitFor(() -> StubServer.pushToken(phone) != null);
        // A one-element array lets the anonymous callback store the token.
        final String[] token = new String[1];
        XGPushManager.registerPush(app(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // String concatenation turns a null data into the text "null", so the wait below
                // still ends.
                token[0] = "" + data;
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
        AppRunner.waitFor(() -> token[0] != null);
        assertEquals(token[0], StubServer.pushToken(phone));
    }

    @Test
    public void refusedPushTokenIsSentOnceMoreAndNoMore() {
        // The store request whose calls are counted.
        String store = "/user/isLogin/token/store.do";
        login(newPhone());
        // The server refuses an empty token.
        app().getSharedPreferences("tpush_stand_in", Context.MODE_PRIVATE).edit().putString("device_token", "").commit();
        AppRunner.launch();
        // Two requests: the first send, and one retry after the server refuses it.
        assertEquals(2, StubServer.requestCount(store));
        // Registered again after a login: sent once, not retried again.
        app().sendBroadcast(new Intent("pribedex_action_userinfo_login"));
        // Lets the request caused by the login broadcast be answered before the count is read.
        AppRunner.awaitAnswers();
        // One more than the two at launch: the retry limit also holds after a login.
        assertEquals(3, StubServer.requestCount(store));
    }

    @Test
    public void shownPushSetsUnreadAndTheMainScreenReloadsOrLogsOutByType() throws IOException {
        final String phone = newPhone();
        login(phone);
        MainActivity main = (MainActivity) AppRunner.launch();
        View badge = main.findViewById(R.id.img_msg_red);
        assertEquals(View.GONE, badge.getVisibility());
        // Waiting for the token makes sure registration has finished before the profile edit and
        // the push.
        AppRunner.waitFor(() -> StubServer.pushToken(phone) != null);
        HashMap<String, Object> edit = new HashMap<>();
        edit.put("nickName", "推送后的昵称");
        edit.put("introduction", "");
        // The nickname is changed on the server directly, so only a reload caused by the push can
        // bring it into prefs.
        api().postBaseModel(MainScreenTest.USER_API + "user/info/isLogin/edit.do", session(), edit).execute();

        // msgType 4 in the custom content makes the app reload the user's data and mark messages
        // as unread.
        push(XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED, "{\"msgType\":4,\"msg_content\":\"资料已更新\"}");
        AppRunner.waitFor(() -> "推送后的昵称".equals(PrefsUtils.getString(app(), "nickName")));
        assertTrue(UserSession.hasUnreadMessages(app()));
        assertEquals(View.VISIBLE, badge.getVisibility());

        // msgType 10 logs the user out, and the server's push token for that phone is cleared.
        push(XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED, "{\"msgType\":10,\"msg_content\":\"账号已被冻结\"}");
        AppRunner.waitFor(() -> !UserSession.isLoggedIn(app()));
        assertNull(StubServer.pushToken(phone));
    }

    @Test
    public void clickedNotificationOpensWelcomeOnlyWhenTheAppIsNotRunning() {
        // The default process list still includes the app's main process, so nothing is started.
        push(XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED, "{\"msgType\":1}");   // the app is running
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Only the push service's own process is left, the app's main process is gone.
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo pushProcess = new ActivityManager.RunningAppProcessInfo();
        // A process named after the package plus this suffix is not the main process, so the app
        // counts as not running.
        pushProcess.processName = app().getPackageName() + ":xg_service";
        shadowOf(am).setProcesses(Collections.singletonList(pushProcess));
        push(XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED, "{\"msgType\":1}");
        Intent welcome = shadowOf(app()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // Started from a receiver rather than an activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Presses "update" in the version dialog; returns the download dialog's progress bar. */
    private static SeekBar startUpdate() {
        dialogWith("发现新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the click time to open the 正在下载 dialog before dialogWith looks for it.
        idle(100);
        return (SeekBar) dialogWith("正在下载").findViewById(R.id.seekBar);
    }

    /** A push as the push service hands it to the app's receiver. */
    private static void push(int type, String customContent) {
        // setPackage limits the broadcast to this app's receivers. The JSON in
        // EXTRA_CUSTOM_CONTENT carries the msgType that chooses the handling.
        app().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .setPackage(app().getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, type)
                .putExtra(XGPushBaseReceiver.EXTRA_MSG_ID, 1L)
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "怪兽")
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "你有一条新消息")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent));
        // Lets the receiver run before the caller asserts.
        idle(100);
    }

    /** The update package as the stand-in serves it whole. */
    private static byte[] served() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the whole package in one stream, 8192 bytes at a time, until read returns -1.
        try (InputStream in = new URL(APK_URL).openStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
