/*
 * Drives the login flow through real activities, with each test wrapped in AppRunner.freshServer's
 * rule. Phone entry on LoginActivity leads to code entry and its countdown on
 * LoginInputCodeActivity. A user without a profile then goes on to the CompleteActivity form, with
 * avatar permission, pick, crop and upload. StubServer.smsCode reads the code issued for a phone,
 * so tests type it as a user would. openLogin, openCodeScreen and waitForStart chain the screens:
 * each start is read from the launching activity's shadow, and the next activity is built from
 * that intent.
 */
package com.pribedex.monster.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.InMemoryServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.pribedex.monster.android.crop.CropBuilder;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.UserSession;
import com.pribedex.monster.android.view.activity.CompleteActivity;
import com.pribedex.monster.android.view.activity.CropImgActivity;
import com.pribedex.monster.android.view.activity.LoginActivity;
import com.pribedex.monster.android.view.activity.LoginInputCodeActivity;
import com.pribedex.monster.android.view.activity.MyWebViewActivity;
import com.pribedex.monster.android.view.activity.UserActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import okio.Okio;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final TestRule server = AppRunner.freshServer();

    @Test
    public void phoneScreenEnablesNextAtElevenCharsAsksCodeAndOpensAgreement() {
        LoginActivity login = openLogin(AppRunner.launch());
        View next = login.findViewById(R.id.btn_next);
        EditText phone = (EditText) login.findViewById(R.id.ed_phone);
        assertFalse(next.isEnabled());
        // Eleven digits enable Next. Deleting the range 10 to 11 leaves ten and disables it, and
        // appending one digit restores eleven.
        phone.setText("13900001112");
        assertTrue(next.isEnabled());
        phone.getText().delete(10, 11);
        assertFalse(next.isEnabled());
        phone.append("2");
        assertTrue(next.isEnabled());

        // Next asks for a code and starts the code screen with the phone as an extra. smsCode then
        // confirms a four-digit code was issued for that number.
        next.performClick();
        Intent started = waitForStart(login);
        assertEquals(LoginInputCodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("13900001112", started.getStringExtra(LoginInputCodeActivity.phoneExtra));
        assertTrue(StubServer.smsCode("13900001112").matches("\\d{4}"));

        login.findViewById(R.id.tv_agreement).performClick();
        // The agreement link opens MyWebViewActivity. Its toolbar title and the WebView shadow's
        // last loaded URL show which page it was given.
        MyWebViewActivity web = AppRunner.next(login);
        assertEquals("Monster协议", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://www.app-host.example/registering.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void codeScreenCountsDownResendsRefusesWrongCodeAndLogsIn() {
        LoginActivity login = openLogin(AppRunner.launch());
        // The controller is kept so the test can later pause, stop and destroy the code screen
        // itself.
        ActivityController<LoginInputCodeActivity> codeController = openCodeScreen(login, "13800000001");
        LoginInputCodeActivity codeScreen = codeController.get();
        TextView title = (TextView) codeScreen.findViewById(R.id.tv_title);
        TextView resend = (TextView) codeScreen.findViewById(R.id.tv_code_time);
        EditText code = (EditText) codeScreen.findViewById(R.id.ed_code);
        View next = codeScreen.findViewById(R.id.btn_next);
        assertTrue(title.getText().toString().contains("13800000001"));

        // The countdown runs 60 s, then re-enables resend; resend asks for a new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // At 30 s into the 60 s countdown, resend is still disabled and shows the remaining
        // seconds.
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().endsWith("s后重发"));
        // Another 31 s makes 61 s in total, past the end of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());
        assertEquals("重新获取", resend.getText().toString());
        resend.performClick();
        // The countdown restarts only on the server's answer to the new code request.
        AppRunner.waitFor(() -> !resend.isEnabled());
        assertTrue(resend.getText().toString().endsWith("s后重发"));

        // Next only at four characters (the field takes no more).
        code.setText("123");
        assertFalse(next.isEnabled());

        // A wrong code: the server's message, and the screen stays.
        String right = StubServer.smsCode("13800000001");
        // Picks a four-digit code certain to differ from the issued one: 1111 if the real code is
        // 0000, otherwise 0000.
        code.setText(right.equals("0000") ? "1111" : "0000");
        assertTrue(next.isEnabled());
        next.performClick();
        AppRunner.waitFor(() -> "验证码错误".equals(AppRunner.lastToast()));
        assertFalse(codeScreen.isFinishing());
        assertFalse(UserSession.isLoggedIn(codeScreen));

        // The right code (a seeded, completed user): logged in here and in the IM, login
        // broadcast, both login screens close, and no profile completion opens.
        code.setText(right);
        next.performClick();
        AppRunner.waitFor(() -> UserSession.isLoggedIn(codeScreen));
        // Prefs hold the server's user id and nickname for the seeded user, and the IM account is
        // that id with the "im" prefix.
        assertEquals(10002, PrefsUtils.getUserId());
        assertEquals("小明", PrefsUtils.getString(codeScreen, "nickName"));
        AppRunner.waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        assertEquals("im10002", InMemoryServer.get().getAccount());
        assertTrue(sent("pribedex_action_userinfo_login"));
        assertTrue(login.isFinishing());
        // The code screen closes only after a delay, so the looper is moved on half a second
        // before it is checked, while the login screen is already finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(codeScreen.isFinishing());
        assertNull(shadowOf(codeScreen).getNextStartedActivity());
        // Android then destroys the closed screen; its countdown stops with it.
        String left = resend.getText().toString();
        codeController.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(left, resend.getText().toString());
    }

    @Test
    public void newUserLogsInCompletesProfileAndSeesItOnUserScreen() throws Exception {
        Activity main = AppRunner.launch();
        // A phone no seeded user has, so the login below opens CompleteActivity instead of closing
        // the code screen.
        LoginInputCodeActivity codeScreen = openCodeScreen(openLogin(main), "13900003334").get();
        ((EditText) codeScreen.findViewById(R.id.ed_code)).setText(StubServer.smsCode("13900003334"));
        codeScreen.findViewById(R.id.btn_next).performClick();
        waitForStart(codeScreen);
        CompleteActivity complete = AppRunner.next(codeScreen);
        View next = complete.findViewById(R.id.btn_next);
        EditText nickname = (EditText) complete.findViewById(R.id.ed_nickname);

        // Back can't leave before the profile is complete.
        complete.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        complete.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(complete.isFinishing());

        // Checked in order: gender, then nickname (Next needs one), then avatar.
        assertFalse(next.isEnabled());
        nickname.setText("晚风");
        next.performClick();
        assertEquals("请选择性别", AppRunner.lastToast());
        complete.findViewById(R.id.tv_woman).performClick();
        next.performClick();
        assertEquals("请上传头像", AppRunner.lastToast());

        // Avatar: storage permission, the picker, then the square crop of at most 500 x 500.
        complete.findViewById(R.id.img_user_icon).performClick();
        // Without storage permission, the first tap only starts the system permission request. The
        // next check proves nothing else was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(complete).getNextStartedActivity().getAction());
        assertNull(shadowOf(complete).getNextStartedActivity());
        File picked = new File(complete.getCacheDir(), "picked.png");
        // 800 x 600 is larger than 500 on both sides of its 600 x 600 square crop, so the crop is
        // scaled down to the limit.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        complete.findViewById(R.id.img_user_icon).performClick();
        // With the permission granted, the same tap now opens the picker. Its result is handed
        // back as a one-item list holding the PNG's path.
        Intent pick = shadowOf(complete).getNextStartedActivity();
        assertEquals(MatisseActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getAbsolutePath());
        shadowOf(complete).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, paths));
        // Peeked, not consumed, so AppRunner.next can still build CropImgActivity from it. The
        // same intent then serves as the request that the crop result answers.
        Intent cropIntent = shadowOf(complete).peekNextStartedActivity();
        CropImgActivity crop = AppRunner.next(complete);
        crop.findViewById(R.id.btn_crop).performClick();
        Intent cropped = shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(500, cropped.getIntExtra("com.pribedex.monster.android.ImageWidth", 0));
        assertEquals(500, cropped.getIntExtra("com.pribedex.monster.android.ImageHeight", 0));
        // Delivers the crop result, with its output Uri, back to CompleteActivity as the answer to
        // the crop request.
        shadowOf(complete).receiveResult(cropIntent, Activity.RESULT_OK, cropped);

        // Upload with the STS token, then complete.do; the screen closes.
        next.performClick();
        AppRunner.waitFor(complete::isFinishing);
        assertTrue(UserSession.isPerfected(complete));
        String portrait = PrefsUtils.getString(complete, "portrait");
        assertTrue(portrait, portrait.startsWith("http://img.app.example/avatar/"));
        // Sex 1 is what tapping the woman option stored.
        assertEquals(1, PrefsUtils.getInt(complete, "sex", 0));
        // The store holds the cropped file under that address.
        assertArrayEquals(Okio.buffer(Okio.source(new File(CropBuilder.getOutput(cropped).getPath()))).readByteArray(),
                Okio.buffer(Okio.source(new URL(portrait).openStream())).readByteArray());

        // The main screen's left toolbar button now opens UserActivity, which shows the nickname
        // saved by completion.
        main.findViewById(R.id.toolbar_left).performClick();
        UserActivity user = AppRunner.next(main);
        assertEquals("晚风", ((TextView) user.findViewById(R.id.tv_nickname)).getText().toString());
    }

    /**
     * Scans every broadcast the application has sent so far, so an earlier broadcast of the same
     * action also counts.
     */
    private static boolean sent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * While logged out, the toolbar's left button opens LoginActivity. AppRunner.next turns the
     * started intent into the running screen.
     */
    private static LoginActivity openLogin(Activity main) {
        main.findViewById(R.id.toolbar_left).performClick();
        return AppRunner.next(main);
    }

    /**
     * Types the phone and taps Next, then waits for the start. The start is then consumed, so
     * later peeks on login see only newer starts. The code screen is built and set up from that
     * same intent.
     */
    private static ActivityController<LoginInputCodeActivity> openCodeScreen(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.ed_phone)).setText(phone);
        login.findViewById(R.id.btn_next).performClick();
        Intent intent = waitForStart(login);
        shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(LoginInputCodeActivity.class, intent).setup();
    }

    /**
     * Waits for a start without consuming it, so the caller can still read it or build from it.
     */
    private static Intent waitForStart(final Activity from) {
        AppRunner.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).peekNextStartedActivity();
    }
}
