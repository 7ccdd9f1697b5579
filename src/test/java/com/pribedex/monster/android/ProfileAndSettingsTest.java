/*
 * Drives the profile, profile-edit, user-centre, settings and seller-application screens end to
 * end under Robolectric, each test starting from the server that the AppRunner rule creates fresh.
 * Most tests log in through login(), which saves the app session and then starts the IM login.
 * Screens are then opened either by clicking and taking the started intent with AppRunner.next, or
 * by building the activity directly with the extras its openers pass. Loading is asynchronous, so
 * assertions wait with AppRunner.waitFor on view text, on adapter data read live through topics(),
 * or on dialog and toast state. text() returns "" while a view is absent, so a wait on text passes
 * only once the screen has bound its data.
 */
package com.pribedex.monster.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.model.BaseModel;
import com.pribedex.monster.android.model.Profile;
import com.pribedex.monster.android.model.TopicInfo;
import com.pribedex.monster.android.model.UserInfo;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.UserSession;
import com.pribedex.monster.android.view.activity.AboutActivity;
import com.pribedex.monster.android.view.activity.AuthActivity;
import com.pribedex.monster.android.view.activity.ChatActivity;
import com.pribedex.monster.android.view.activity.MyWebViewActivity;
import com.pribedex.monster.android.view.activity.ProfileActivity;
import com.pribedex.monster.android.view.activity.RechargeActivity;
import com.pribedex.monster.android.view.activity.RewardsActivity;
import com.pribedex.monster.android.view.activity.SettingActivity;
import com.pribedex.monster.android.view.activity.TopicDetailActivity;
import com.pribedex.monster.android.view.activity.UserActivity;
import com.pribedex.monster.android.view.activity.UserEditActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

/**
 * Profile, profile editing, user centre, settings (cache, about, logout) and the seller
 * application, driven through the screens as the app opens them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsTest {

    /**
     * The only use of this base is the last logout check, which calls the logout endpoint directly
     * with a session the app has already dropped.
     */
    private static final String USER_API = "https://www.app-host.example:8443/ironman-user/";
    // seeded accounts (stubs/server/stubserver/State.java)
    private static final String SERVICER_PHONE = "13800000000";
    /**
     * MING_PHONE is an ordinary account; SERVICER_PHONE logs in as the account whose user centre
     * shows rewards and the verified mark instead of the seller application.
     */
    private static final String MING_PHONE = "13800000001";

    /**
     * As a field rule it wraps every test, so each one sees the same seeded data, such as 25
     * topics on the servicer's profile.
     */
    @Rule
    public final TestRule server = AppRunner.freshServer();

    // ---- profile ------------------------------------------------------------------------------

    @Test
    public void posterProfileShowsUserPagesTopicsAndActsOnThem() {
        // The like further down needs a logged-in user.
        login(MING_PHONE);
        Activity main = AppRunner.launch();
        final RecyclerView feed = (RecyclerView) main.findViewById(R.id.recyclerView_content);
        // More than one row means position 0 has a bound holder whose avatar can be clicked.
        AppRunner.waitFor(() -> feed.getAdapter().getItemCount() > 1);
        // The first feed row's avatar opens its poster's profile, and the assertions below expect
        // that poster to be the servicer account.
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_user_icon).performClick();
        ProfileActivity profile = AppRunner.next(main);

        // topics() reads the adapter on every call, so the waits below see new pages as they
        // arrive.
        final RecyclerView list = (RecyclerView) profile.findViewById(R.id.recyclerView_profile);
        final List<TopicInfo> topics = topics(list);
        // Both the first page of 20 topics and the header's nickname must be loaded before the
        // header is checked.
        AppRunner.waitFor(() -> topics.size() == 20 && text(profile, R.id.tv_nickname).length() > 0);
        assertEquals("怪兽小助手", text(profile, R.id.tv_nickname));
        assertEquals("ID:800001", text(profile, R.id.tv_sex_showID));
        assertTrue(profile.findViewById(R.id.tv_sex_showID).isSelected());       // sex 1
        assertEquals(View.VISIBLE, profile.findViewById(R.id.img_icon_v).getVisibility());
        assertEquals("官方客服，有问题随时找我", text(profile, R.id.tv_intro));
        // The avatar loads asynchronously; a BitmapDrawable means the picture replaced the
        // placeholder.
        AppRunner.waitFor(() -> showsPicture(profile, R.id.img_user_icon));

        // scrolling to the end loads the second (last) page
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling to the last row requests the next page, which adds 5 topics for a total of 25,
        // the oldest last.
        AppRunner.waitFor(() -> topics.size() == 25);
        assertEquals("今天的晚霞特别好看 #1", topics.get(24).getContent());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The always-true wait lets queued work run once, so a further load-more request would
        // already show in the count.
        AppRunner.waitFor(() -> true);
        // 26 rows are 1 header and 25 topics; once the last page has come in, no load-more row is
        // added.
        assertEquals(26, list.getAdapter().getItemCount());                    // header + 25, no load-more row

        // like the second topic (#24, not liked yet)
        list.scrollToPosition(2);
        AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        assertEquals(0, topics.get(1).getIsLiked());
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.icon_support).performClick();
        // The model's like flag changes only after the server answers, and the bound text is
        // checked separately afterwards.
        AppRunner.waitFor(() -> topics.get(1).getIsLiked() == 1);
        assertEquals(1, topics.get(1).getLikesCount());
        AppRunner.waitFor(() -> "1".equals(((TextView) list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.tv_support)).getText().toString()));

        // open it, its comments, its gifts
        tap(list, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_topic_content));
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(topics.get(1).getTopicID(), ((TopicInfo) open.getParcelableExtra("param_topic_info")).getTopicID());
        // Each getNextStartedActivity call consumes one intent: plain content sends no from-type,
        // comments send 1 and gifts send 2.
        assertFalse(open.hasExtra("param_from_type"));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_comments).performClick();
        assertEquals(1, shadowOf(profile).getNextStartedActivity().getIntExtra("param_from_type", 0));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_gifts).performClick();
        Intent gifts = shadowOf(profile).getNextStartedActivity();
        assertEquals(2, gifts.getIntExtra("param_from_type", 0));
        assertEquals(topics.get(1).getTopicID(), ((TopicInfo) gifts.getParcelableExtra("param_topic_info")).getTopicID());
    }

    @Test
    public void profileOpensByShowIdWithReadyProfileAndByImId() {
        // This test runs logged out.
        Activity main = AppRunner.launch();
        // The search dialog looks up a profile by the number shown after "ID:".
        main.findViewById(R.id.toolbar_search).performClick();
        AlertDialog search = latestDialog();
        ((EditText) search.findViewById(R.id.ed_ID)).setText("800003");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The profile screen starts only after the server answers the lookup, so the wait must
        // come before AppRunner.next.
        AppRunner.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ProfileActivity byShowId = AppRunner.next(main);
        // the ready profile shows at once
        assertEquals("小红", text(byShowId, R.id.tv_nickname));
        assertEquals("ID:800003", text(byShowId, R.id.tv_sex_showID));
        assertEquals(View.GONE, byShowId.findViewById(R.id.img_icon_v).getVisibility());
        final RecyclerView list = (RecyclerView) byShowId.findViewById(R.id.recyclerView_profile);
        // The list shows the enjoy_list_profile string once it has loaded for this profile.
        AppRunner.waitFor(() -> AppRunner.texts(list).contains(byShowId.getString(R.string.enjoy_list_profile)));

        // as chat and messages open it: by the IM account only
        ProfileActivity profile = openProfile(new Intent().putExtra("param_yunxinID", "im10001"));
        final List<TopicInfo> topics = topics((RecyclerView) profile.findViewById(R.id.recyclerView_profile));
        AppRunner.waitFor(() -> topics.size() == 20);
        assertEquals("怪兽小助手", text(profile, R.id.tv_nickname));
        // The topics come newest first: "#25" is at index 0, where the other test found "#1" at
        // index 24 of the full list.
        assertEquals("咖啡拉花练习第十天 #25", topics.get(0).getContent());

        // The next page fails while the network is down: the last row offers a retry.
        StubServer.stop();
        RecyclerView topicList = (RecyclerView) profile.findViewById(R.id.recyclerView_profile);
        topicList.scrollToPosition(topicList.getAdapter().getItemCount() - 1);
        AppRunner.waitFor(() -> AppRunner.texts(topicList).contains("加载失败，请点我重试"));
    }

    @Test
    public void ownProfileMenuEditsOthersMenuReportsToServer() {
        login(MING_PHONE);
        // someone else's profile: "more" -> report, stored by the server
        ProfileActivity other = openProfile(new Intent().putExtra("param_profileID", 10001));
        Menu menu = menuOf(other);
        assertNull(menu.findItem(R.id.action_edit));
        menu.performIdentifierAction(R.id.action_more, 0);
        // The popup is taken from the application's shadow, which records the latest popup window
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The report click closes the popup at once, while the toast appears only after the server
        // answers.
        popup.getContentView().findViewById(R.id.menu_item_report).performClick();
        assertFalse(popup.isShowing());
        // showedCustomToast matches the text of the R.id.text view inside the toast's custom
        // layout.
        AppRunner.waitFor(() -> ShadowToast.showedCustomToast(other.getString(R.string.report_succ), R.id.text));

        // one's own profile, as the user centre opens it: "edit"
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.view_edit_user).performClick();
        ProfileActivity own = AppRunner.next(user);
        AppRunner.waitFor(() -> text(own, R.id.tv_nickname).length() > 0);
        menu = menuOf(own);
        // On one's own profile, "more" is absent and "edit" is present.
        assertNull(menu.findItem(R.id.action_more));
        menu.performIdentifierAction(R.id.action_edit, 0);
        assertEquals(UserEditActivity.class.getName(),
                shadowOf(own).getNextStartedActivity().getComponent().getClassName());

        // With only the profile passed, its id shows it is one's own.
        Profile mine = new Profile();
        mine.setId(PrefsUtils.getUserId());
        mine.setNickName("小明");
        assertNotNull(menuOf(openProfile(new Intent().putExtra("param_profile", mine))).findItem(R.id.action_edit));
    }

    @Test
    public void editedProfileIsSavedAndShownByUserCentreAndProfile() {
        login(MING_PHONE);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.view_edit_user).performClick();
        final ProfileActivity own = AppRunner.next(user);
        // The edit menu is checked only after the user's own data has loaded.
        AppRunner.waitFor(() -> "小明".equals(text(own, R.id.tv_nickname)));
        menuOf(own).performIdentifierAction(R.id.action_edit, 0);
        UserEditActivity edit = AppRunner.next(own);

        EditText nickName = (EditText) edit.findViewById(R.id.ed_nickname);
        EditText intro = (EditText) edit.findViewById(R.id.ed_introduction);
        // The edit screen opens prefilled with the saved nickname and introduction.
        assertEquals("小明", nickName.getText().toString());
        assertEquals("喜欢拍照", intro.getText().toString());
        nickName.setText("明明");
        intro.setText("喜欢拍日落");
        edit.findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous: the screen finishes only after the server accepts the change,
        // returning RESULT_OK and writing the new nickname to prefs.
        AppRunner.waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("明明", PrefsUtils.getStringWithDefault(edit, "nickName", ""));

        // both screens reload from the server
        AppRunner.waitFor(() -> "明明".equals(text(own, R.id.tv_nickname)) && "明明".equals(text(user, R.id.tv_nickname)));
        assertEquals("喜欢拍日落", text(own, R.id.tv_intro));
    }

    // ---- user centre ----------------------------------------------------------------------------

    @Test
    public void userCentreShowsSavedUserAndRowsByType() {
        login(MING_PHONE);
        Activity main = AppRunner.launch();
        // toolbar_left on the main screen opens the user centre.
        main.findViewById(R.id.toolbar_left).performClick();
        UserActivity user = AppRunner.next(main);
        // No wait is needed, because the nickname comes from saved prefs while only the avatar
        // loads later.
        assertEquals("小明", text(user, R.id.tv_nickname));
        AppRunner.waitFor(() -> showsPicture(user, R.id.img_user_icon));
        // An ordinary user sees the seller application row but not the rewards row or the verified
        // mark.
        assertEquals(View.GONE, user.findViewById(R.id.view_rewards).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.img_icon_v).getVisibility());
        assertEquals(View.VISIBLE, user.findViewById(R.id.view_to_seller).getVisibility());

        user.findViewById(R.id.view_edit_user).performClick();
        Intent profile = shadowOf(user).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The edit row passes the saved user id as param_profileID.
        assertEquals(PrefsUtils.getUserId(), profile.getIntExtra("param_profileID", 0));
        // Each assertOpens consumes one started intent, so these checks must run in this order,
        // with nothing else started between them.
        assertOpens(user, R.id.view_money, RechargeActivity.class);
        assertOpens(user, R.id.view_to_seller, AuthActivity.class);
        assertOpens(user, R.id.view_setting, SettingActivity.class);
        // customer service: the chat with the servicer's IM account the server names
        user.findViewById(R.id.view_feedback).performClick();
        AppRunner.waitFor(() -> shadowOf(user).peekNextStartedActivity() != null);
        Intent chat = shadowOf(user).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("im10001", chat.getStringExtra("param_account"));

        // a servicer: rewards instead of the seller application, and the verified mark
        login(SERVICER_PHONE);
        UserActivity servicer = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("怪兽小助手", text(servicer, R.id.tv_nickname));
        assertEquals(View.GONE, servicer.findViewById(R.id.view_to_seller).getVisibility());
        assertEquals(View.VISIBLE, servicer.findViewById(R.id.img_icon_v).getVisibility());
        assertOpens(servicer, R.id.view_rewards, RewardsActivity.class);
    }

    // ---- settings ---------------------------------------------------------------------------------

    @Test
    public void clearCacheEmptiesGlideCachesAndImFolder() throws Exception {
        // Each test is a new app with its own folders, but Glide (and Glide 4.0's disk cache, a
        // static in DiskLruCacheWrapper) outlive a test here: start them afresh, as a new process does.
        Glide.tearDown();
        // Clearing the static "wrapper" field through reflection makes the next Glide.get build a
        // disk cache in this test's cache folder.
        Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        // The folder name has to match the one the app's Glide module uses, or the size label
        // would not count this file.
        File imageCache = new File(app.getCacheDir(), "cacheFolderName");      // image/AppGlideModule
        File imCache = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/nim/image");
        // The label below reads "3.00KB": the 3 × 1024 bytes here, without the 1024-byte IM file,
        // which is only checked for deletion.
        write(new File(imageCache, "cached.0"), 3 * 1024);
        write(new File(imCache, "picture.jpg"), 1024);
        BitmapPool pool = Glide.get(app).getBitmapPool();
        Bitmap pooled = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A bitmap placed in the pool is used to show that the click clears the pool.
        pool.put(pooled);

        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("3.00KB", text(settings, R.id.tv_cache_size));
        settings.findViewById(R.id.view_clear_cache).performClick();
        // The bitmap pool is cleared synchronously on the click, so getDirty no longer returns the
        // pooled bitmap.
        assertNotSame(pooled, pool.getDirty(8, 8, Bitmap.Config.ARGB_8888));
        // The disk part finishes later, and the label then reads "0M".
        AppRunner.waitFor(() -> "0M".equals(text(settings, R.id.tv_cache_size)));
        assertFalse(new File(imageCache, "cached.0").exists());
        assertFalse(new File(imCache, "picture.jpg").exists());
    }

    @Test
    public void aboutShowsVersionAndOpensBothAgreements() {
        login(MING_PHONE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.view_about).performClick();
        // The version label is read straight from the about screen.
        AboutActivity about = AppRunner.next(settings);
        assertEquals("1.0.0", text(about, R.id.tv_app_version));

        // Each agreement row opens MyWebViewActivity with its own title and page, and the WebView
        // shadow records the last URL loaded.
        about.findViewById(R.id.view_agr_user).performClick();
        MyWebViewActivity web = AppRunner.next(about);
        assertEquals("用户协议", text(web, R.id.toolbar_title));
        assertEquals("https://www.app-portal.example/registering.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        about.findViewById(R.id.view_agr_user_action).performClick();
        web = AppRunner.next(about);
        assertEquals("用户行为规范", text(web, R.id.toolbar_title));
        assertEquals("https://www.app-portal.example/behavior.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void logoutAsksThenEndsSessionEverywhereAndLeavesSettings() throws IOException {
        login(MING_PHONE);
        // The session is read before logout, because logout clears the saved value.
        final String session = PrefsUtils.getSession();
        Activity main = AppRunner.launch();
        // Waiting for the IM login lets the later UNLOGIN status show that logout signed out of IM
        // too.
        AppRunner.waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        main.findViewById(R.id.toolbar_left).performClick();
        UserActivity user = AppRunner.next(main);
        user.findViewById(R.id.view_setting).performClick();
        final SettingActivity settings = AppRunner.next(user);

        settings.findViewById(R.id.btn_logout).performClick();
        AlertDialog ask = latestDialog();
        assertEquals(settings.getString(R.string.logout_tip_sure),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Cancelling the confirmation leaves the session as it is.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(UserSession.isLoggedIn(settings));

        settings.findViewById(R.id.btn_logout).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(settings::isFinishing);
        assertFalse(UserSession.isLoggedIn(settings));
        assertEquals(0, PrefsUtils.getUserId());
        // A successful logout finishes settings and starts the user centre, while the main screen
        // stays open.
        assertEquals(UserActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isFinishing());
        // Logout also has to sign out of IM and send the push unregister feedback broadcast before
        // the test goes on.
        AppRunner.waitFor(() -> NIMClient.getStatus() == StatusCode.UNLOGIN && pushUnregistered());
        // the server no longer knows the session
        HashMap<String, String> header = new HashMap<>();
        header.put("sessionId", session);
        BaseModel answer = ApiClient.createService(ApiService.class)
                .postResult(USER_API + "user/isLogin/logout.do", header, new HashMap<String, Object>()).execute().body();
        // With the old session header, the server now answers "-1".
        assertEquals("-1", answer.getCode());
    }

    @Test
    public void logoutTheServerDoesNotAcceptKeepsSession() {
        login(MING_PHONE);
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Stopping the server makes the logout request fail, and on failure nothing local is
        // cleared and no screen is started.
        StubServer.stop();
        settings.findViewById(R.id.btn_logout).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> ShadowToast.showedCustomToast(settings.getString(R.string.no_network), R.id.text));
        assertTrue(UserSession.isLoggedIn(settings));
        assertEquals("小明", PrefsUtils.getStringWithDefault(settings, "nickName", ""));
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    // ---- seller application -----------------------------------------------------------------------

    @Test
    public void sellerApplicationOpensQqChatOnlyWhenQqIsInstalled() {
        login(MING_PHONE);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.view_to_seller).performClick();
        AuthActivity auth = AppRunner.next(user);
        // The agreement line is checked as the screen shows it.
        assertEquals("申请即表示同意云朵资质协议", text(auth, R.id.tv_agreement));

        // Without the package installed, the copy button shows the not_install_qq toast and starts
        // nothing.
        auth.findViewById(R.id.btn_copy).performClick();
        assertTrue(ShadowToast.showedCustomToast(auth.getString(R.string.not_install_qq), R.id.text));
        assertNull(shadowOf(auth).getNextStartedActivity());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a PackageInfo with that package name is enough for the screen's installed
        // check to pass.
        shadowOf(auth.getPackageManager()).installPackage(qq);
        auth.findViewById(R.id.btn_copy).performClick();
        Intent chat = shadowOf(auth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The chat intent's URI ends with the R.string.qq number.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + auth.getString(R.string.qq), chat.getDataString());
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** Logs in as the login screens do: SMS code from the server, login, session saved, IM login. */
    private static void login(String phone) {
        // AppRunner.login returns the user with its IM account and token, which the IM login below
        // needs.
        UserInfo user = AppRunner.login(phone);
        // The IM login is asynchronous; tests that depend on it wait for NIMClient.getStatus.
        NIMClient.getService(AuthService.class).login(new LoginInfo(user.getYunxinId(), user.getYunxinToken()));
    }

    /** The profile screen with the extras its openers pass, once it shows the user. */
    private static ProfileActivity openProfile(Intent extras) {
        // Callers pass only extras, so the component is set here before the activity is built.
        extras.setClass(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, extras).setup().get();
        // Returning only after the nickname shows means the profile request has already been
        // answered.
        AppRunner.waitFor(() -> text(profile, R.id.tv_nickname).length() > 0);
        return profile;
    }

    /** The toolbar's menu once the header has asked for it. */
    private static Menu menuOf(Activity activity) {
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_view);
        // The menu stays empty until the screen inflates it, so the wait comes before the menu is
        // returned.
        AppRunner.waitFor(() -> toolbar.getMenu().size() > 0);
        return toolbar.getMenu();
    }

    private static AlertDialog latestDialog() {
        // The cast assumes the latest dialog is a support AlertDialog, and any other dialog type
        // would throw ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertOpens(Activity from, int rowId, Class<?> target) {
        // An intent left over from an earlier click would be read here instead and fail the check.
        from.findViewById(rowId).performClick();
        assertEquals(target.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static boolean pushUnregistered() {
        // Every broadcast sent so far is scanned; the -1 default makes an intent without a type
        // extra never match.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (XGPushBaseReceiver.ACTION_FEEDBACK.equals(i.getAction())
                    && i.getIntExtra(XGPushBaseReceiver.EXTRA_TYPE, -1) == XGPushBaseReceiver.FEEDBACK_UNREGISTER) {
                return true;
            }
        }
        return false;
    }

    /** A tap on a list row's view, as a finger gives it. */
    private static void tap(RecyclerView list, View target) {
        // The target's own bounds are shifted into list coordinates, so the events land at the
        // target's centre as the list sees it.
        android.graphics.Rect r = new android.graphics.Rect(0, 0, target.getWidth(), target.getHeight());
        list.offsetDescendantRectToMyCoords(target, r);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0);
        // ACTION_DOWN and ACTION_UP come 50 ms apart at the same point, which the list treats as a
        // tap.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        // The always-true wait runs the work the tap queued, such as starting the activity.
        AppRunner.waitFor(() -> true);
    }

    /** The text of a view of the screen, "" while it is not attached yet. */
    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Returning "" instead of null lets waits call length() and equals() before the view
        // exists.
        return view == null ? "" : view.getText().toString();
    }

    private static void write(File file, int bytes) throws IOException {
        // Missing parent folders are created first; the file is filled with the given number of
        // zero bytes, since only its size matters.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    /** The topics a profile list holds: its adapter's data (a live view). */
    @SuppressWarnings("unchecked")
    private static List<TopicInfo> topics(RecyclerView list) {
        // Each call reads the current adapter, so this list follows new pages; it is read-only,
        // and add or set throw UnsupportedOperationException.
        return new AbstractList<TopicInfo>() {
            @Override
            public TopicInfo get(int i) {
                return (TopicInfo) ((BaseQuickAdapter) list.getAdapter()).getData().get(i);
            }

            @Override
            public int size() {
                return ((BaseQuickAdapter) list.getAdapter()).getData().size();
            }
        };
    }

    /** Whether an image view shows a loaded picture (not its placeholder). */
    private static boolean showsPicture(Activity activity, int id) {
        ImageView view = (ImageView) activity.findViewById(id);
        // A view not yet attached counts as not showing a picture.
        return view != null && view.getDrawable() instanceof BitmapDrawable;
    }
}
