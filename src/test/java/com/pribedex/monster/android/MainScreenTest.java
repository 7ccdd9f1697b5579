/*
 * Exercises MainActivity's topic feed and toolbar, with each test wrapped in
 * AppRunner.freshServer's rule. Users are prepared by logging in and calling the server's API
 * directly. launch opens the app and keeps the activity and its RecyclerView in fields. topics,
 * row, text and hasLoadMoreRow read the feed back through the adapter, while tap, pullDown and
 * search act on it as a finger would. next consumes the main screen's next start, so each expected
 * start must be read once, in order. idle moves the main looper's clock on, which posted work and
 * animations need.
 */
package com.pribedex.monster.android;

import static com.pribedex.monster.android.AppRunner.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.model.Profile;
import com.pribedex.monster.android.model.TopicInfo;
import com.pribedex.monster.android.model.UserInfo;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.UserSession;
import com.pribedex.monster.android.view.activity.AuthActivity;
import com.pribedex.monster.android.view.activity.CompleteActivity;
import com.pribedex.monster.android.view.activity.LoginActivity;
import com.pribedex.monster.android.view.activity.MainActivity;
import com.pribedex.monster.android.view.activity.MsgAllActivity;
import com.pribedex.monster.android.view.activity.ProfileActivity;
import com.pribedex.monster.android.view.activity.PublishTopicActivity;
import com.pribedex.monster.android.view.activity.TopicDetailActivity;
import com.pribedex.monster.android.view.activity.UserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/** The main screen's feed and what it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Base address of the user API. Endpoint paths are appended to it for the direct calls to the
     * server below.
     */
    static final String USER_API = "https://www.app-host.example:8443/ironman-user/";
    /**
     * One shared generator for newPhone, giving eight random digits per call.
     */
    private static final Random RANDOM = new Random();

    /**
     * Set by launch. Every feed helper reads these fields, so launch must run first in each test.
     */
    private MainActivity main;
    private RecyclerView list;

    @Rule
    public final TestRule server = AppRunner.freshServer();

    @Test
    public void feedLoadsMoreUntilTheLastPageAndPullRefreshesPageOne() throws Exception {
        launch();
        // The first page holds 20 topics, followed by the load-more row that hasLoadMoreRow
        // detects.
        assertEquals(20, topics().size());
        int newest = topics().get(0).getTopicID();
        assertTrue(hasLoadMoreRow());
        // Each round scrolls to the last row, which triggers the next page. It then waits until
        // either the topics grew or the load-more row disappeared, which marks the last page.
        while (hasLoadMoreRow()) {
            final int before = topics().size();
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppRunner.waitFor(() -> topics().size() > before || !hasLoadMoreRow());
        }
        // The last page ends loading more: every topic the server has is shown once.
        List<TopicInfo> all = topics();
        assertTrue(all.size() > 20);
        // serverFeed for user id 0 with page size 1000 fetches the whole feed in one page, as the
        // reference count.
        assertEquals(serverFeed(0, 1000).size(), all.size());
        Set<Integer> ids = new HashSet<>();
        for (TopicInfo t : all) {
            // Set.add returns false on a duplicate id, so a topic shown twice fails here.
            assertTrue(ids.add(t.getTopicID()));
        }
        // Scrolling to the end again after the last page must load nothing more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(500);
        assertEquals(all.size(), topics().size());

        list.scrollToPosition(0);
        idle(100);
        // Pulling from the top reloads page one. The list is back to 20 topics, starting with the
        // same newest topic.
        pullDown();
        AppRunner.waitFor(() -> topics().size() == 20);
        assertEquals(newest, topics().get(0).getTopicID());
        assertTrue(hasLoadMoreRow());
    }

    @Test
    public void tapsOpenTheTopicItsPosterAndItsCommentsAndGifts() {
        launch();
        TopicInfo first = topics().get(0);
        // tap sends real touch events through the RecyclerView, so the click on the content text
        // goes through the feed's own touch handling.
        tap(row(0).findViewById(R.id.tv_topic_content));
        Intent detail = next(TopicDetailActivity.class);
        assertEquals(first.getTopicID(), ((TopicInfo) detail.getParcelableExtra("param_topic_info")).getTopicID());

        row(0).findViewById(R.id.img_user_icon).performClick();
        assertEquals(first.getUserId(), next(ProfileActivity.class).getIntExtra("param_profileID", 0));

        row(0).findViewById(R.id.tv_comments).performClick();
        // The comments counter opens the detail with from-type 1, and the gifts counter with 2,
        // both for the same topic.
        assertEquals(1, next(TopicDetailActivity.class).getIntExtra("param_from_type", 0));
        row(0).findViewById(R.id.tv_gifts).performClick();
        Intent gifts = next(TopicDetailActivity.class);
        assertEquals(2, gifts.getIntExtra("param_from_type", 0));
        assertEquals(first.getTopicID(), ((TopicInfo) gifts.getParcelableExtra("param_topic_info")).getTopicID());
    }

    @Test
    public void likeIsStoredByTheServerAndARefusedLikeRollsBack() throws IOException {
        // A fresh phone gives a new user who has liked nothing.
        UserInfo user = login(newPhone());
        launch();
        final TopicInfo first = topics().get(0);
        final int likes = first.getLikesCount();
        row(0).findViewById(R.id.icon_support).performClick();
        // first is the adapter's own item, so it changes in place once the server accepts the
        // like.
        AppRunner.waitFor(() -> first.getIsLiked() == 1);
        // Lets the row rebind before its views are read.
        idle(100);
        assertEquals("" + (likes + 1), text(row(0), R.id.tv_support));
        assertTrue(row(0).findViewById(R.id.icon_support).isSelected());
        // After a like, the icon stays selected and disabled.
        assertFalse(row(0).findViewById(R.id.icon_support).isEnabled());
        // Read back from the server for this user, the like is stored on the same topic with the
        // count raised by one.
        TopicInfo stored = serverFeed(user.getId(), 20).get(0);
        assertEquals(first.getTopicID(), stored.getTopicID());
        assertEquals(1, stored.getIsLiked());
        assertEquals(likes + 1, stored.getLikesCount());

        // The second row was liked meanwhile on another device: the server refuses, the row rolls back.
        TopicInfo second = topics().get(1);
        HashMap<String, Object> post = new HashMap<>();
        post.put("postId", second.getTopicID());
        // The same user likes the second topic directly through the API, so the app's own like on
        // it below is a repeat.
        api().postAction(USER_API + "userPostsController/isLogin/addUserLikes.do", session(), post).execute();
        row(1).findViewById(R.id.icon_support).performClick();
        // The icon is disabled while the request is pending. After the refusal, it is enabled
        // again, unselected, and the count comes back from the unchanged model.
        assertFalse(row(1).findViewById(R.id.icon_support).isEnabled());
        AppRunner.waitFor(() -> ShadowToast.showedCustomToast("你已经赞过了", R.id.text));
        idle(100);
        assertTrue(row(1).findViewById(R.id.icon_support).isEnabled());
        assertFalse(row(1).findViewById(R.id.icon_support).isSelected());
        assertEquals("" + second.getLikesCount(), text(row(1), R.id.tv_support));
    }

    @Test
    public void searchByShowId() {
        launch();
        // An empty id only shows a toast and starts nothing.
        search("");
        assertTrue(ShadowToast.showedCustomToast("请输入用户ID", R.id.text));
        assertNull(shadowOf(main).peekNextStartedActivity());

        // Show id 800002 belongs to user 10002, whose Profile travels in the intent along with the
        // show id.
        search("800002");
        AppRunner.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent profile = next(ProfileActivity.class);
        assertEquals("800002", profile.getStringExtra("param_showID"));
        assertEquals(10002, ((Profile) profile.getParcelableExtra("param_profile")).getId());

        search("999999");
        // An unknown show id shows a toast and starts nothing.
        AppRunner.waitFor(() -> ShadowToast.showedCustomToast("用户不存在", R.id.text));
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void loggedOutUserIsSentToLoginFromToolbarAndLike() {
        launch();
        // While logged out, all three toolbar buttons and the like icon open LoginActivity. next
        // consumes each start, so every round checks only its own.
        for (View view : new View[]{main.findViewById(R.id.toolbar_left), main.findViewById(R.id.toolbar_msg),
                main.findViewById(R.id.toolbar_right), row(0).findViewById(R.id.icon_support)}) {
            view.performClick();
            next(LoginActivity.class);
        }
        // The refused like left the model unchanged.
        assertEquals(0, topics().get(0).getIsLiked());
    }

    @Test
    public void servicerOpensUserMessagesAndPublishAndTheBadgeFollowsUnread() throws IOException {
        login("13800000000");
        PrefsUtils.putBoolean(app(), "ishaveUnread", true);   // left unread from an earlier run
        launch();
        View badge = main.findViewById(R.id.img_msg_red);
        // The badge shows at launch because of the unread flag set above.
        assertEquals(View.VISIBLE, badge.getVisibility());
        main.findViewById(R.id.toolbar_left).performClick();
        next(UserActivity.class);
        main.findViewById(R.id.toolbar_right).performClick();
        next(PublishTopicActivity.class);
        main.findViewById(R.id.toolbar_msg).performClick();
        // The message centre marks everything read and says so; the badge goes.
        assertTrue(AppRunner.next(main) instanceof MsgAllActivity);
        AppRunner.waitFor(() -> badge.getVisibility() == View.GONE);
        assertFalse(UserSession.hasUnreadMessages(app()));
    }

    @Test
    public void otherUserGetsTheSellerDialogToAuth() throws IOException {
        // Unlike the account in the test above, this one gets a dialog from the right button
        // instead of PublishTopicActivity.
        login("13800000001");
        launch();
        main.findViewById(R.id.toolbar_right).performClick();
        AlertDialog dialog = dialogWith("申请成为卖家后才能发布话题");
        assertNull(shadowOf(main).peekNextStartedActivity());
        // The dialog's positive button opens AuthActivity once the looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        next(AuthActivity.class);
    }

    @Test
    public void newUserCompletesProfileAndPerfectedUserIsReloaded() throws IOException {
        String phone = newPhone();
        login(phone);
        launch();
        // A new user's launch goes straight to CompleteActivity.
        next(CompleteActivity.class);

        // Completed (as the profile screen submits it), logged in again, then renamed on another device.
        HashMap<String, Object> complete = new HashMap<>();
        complete.put("nickName", "新来的怪兽");
        complete.put("portraitUrl", "http://img.app.example/avatar/new.png");
        complete.put("sex", 1);
        // Sends the same fields the completion screen would, using the current session. Logging in
        // again then records the completed state locally.
        api().postBaseModel(USER_API + "user/info/isLogin/complete.do", session(), complete).execute();
        login(phone);
        assertTrue(UserSession.isPerfected(app()));
        HashMap<String, Object> edit = new HashMap<>();
        edit.put("nickName", "改名的怪兽");
        edit.put("introduction", "");
        // The nickname changes on the server only. The next launch has to fetch it to see the new
        // name.
        api().postBaseModel(USER_API + "user/info/isLogin/edit.do", session(), edit).execute();

        launch();
        // The launch reloads the completed user's info into prefs, and starts no screen.
        AppRunner.waitFor(() -> "改名的怪兽".equals(PrefsUtils.getString(app(), "nickName")));
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    // ---- the app as a user drives it ----------------------------------------------------------

    /** Launches the app as Android does and waits for the first page of the feed. */
    private void launch() {
        main = (MainActivity) AppRunner.launch();
        list = (RecyclerView) main.findViewById(R.id.recyclerView_content);
        // Waits for both data and at least one laid-out row, because row() needs a view holder.
        AppRunner.waitFor(() -> topics().size() > 0 && list.getChildCount() > 0);
    }

    @SuppressWarnings("unchecked")
    private List<TopicInfo> topics() {
        // The raw BaseQuickAdapter cast is unchecked. getData is the list the adapter shows, so
        // items read from it change in place.
        return ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData();
    }

    private boolean hasLoadMoreRow() {
        // Any rows beyond the data count here, such as the load-more footer: 20 topics plus a
        // footer gives 21 > 20.
        return list.getAdapter().getItemCount() > topics().size();
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so only visible
        // positions can be used.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The activity the main screen started last, checked to be of the given class. */
    private Intent next(Class<? extends Activity> cls) {
        // getNextStartedActivity consumes the start, so calling next twice needs two starts.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finger tap on a view inside the feed. */
    private void tap(View view) {
        // Converts the view's bounds into the list's coordinates, so the touch lands at the view's
        // centre.
        Rect r = new Rect(0, 0, view.getWidth(), view.getHeight());
        list.offsetDescendantRectToMyCoords(view, r);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP 50 ms apart at the same point make a tap, not a long press or a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        // The click runs from work posted on ACTION_UP, so the looper has to run before a start
        // can be checked.
        idle(100);
    }

    /**
     * A finger pulling the feed down from its top. The widget tells its listener when its spinner
     * animation ends, which it sees only while drawn; that last step is taken here.
     */
    private void pullDown() throws ReflectiveOperationException {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        // Pixel distances come from dp times density, so the gesture is the same size at any
        // screen density.
        float density = main.getResources().getDisplayMetrics().density;
        float x = list.getWidth() / 2f, y = 20 * density;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 30 dp each drag 300 dp over 160 ms, enough to pass the pull distance that
        // triggers a refresh.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 30 * density, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 300 * density, 0));
        // A release past that distance leaves the widget refreshing.
        assertTrue(layout.isRefreshing());
        // mListener is the widget's private field that holds the refresh listener. Calling it
        // directly runs the feed's refresh handler.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private void search(String id) {
        main.findViewById(R.id.toolbar_search).performClick();
        AlertDialog dialog = dialogWith("搜索用户");
        ((EditText) dialog.findViewById(R.id.ed_ID)).setText(id);
        // The positive button submits whatever id was typed, even an empty one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** The showing dialog whose texts contain the given text. */
    static AlertDialog dialogWith(final String text) {
        // Waits for the dialog to show, then looks again to return it.
        AppRunner.waitFor(() -> findDialog(text) != null);
        return findDialog(text);
    }

    static AlertDialog findDialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first, so the latest matching dialog wins and dismissed ones are
        // skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing() && AppRunner.texts(d.getWindow().getDecorView()).contains(text)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Runs the main looper with its clock moved on (animations, layout passes, posted work). */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // ---- setup through the server ----------------------------------------------------------------

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ApiService api() {
        return ApiClient.createService(ApiService.class);
    }

    static String newPhone() {
        // "139" plus eight zero-padded digits makes eleven characters: 42 becomes 13900000042.
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    static HashMap<String, String> session() {
        HashMap<String, String> header = new HashMap<>();
        // The session is read from prefs at call time, so it must come after a login.
        header.put("sessionId", PrefsUtils.getSession());
        return header;
    }

    /** The first page of the feed as the server gives it to this user. */
    private static List<TopicInfo> serverFeed(int userId, int pageSize) throws IOException {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        // Page number and size go as strings. Only page one is fetched, so pageSize decides how
        // much of the feed comes back.
        map.put("pageNo", "1");
        map.put("pageSize", "" + pageSize);
        return api().postTopicList(USER_API + "userPostsController/getPostList.do", map)
                .execute().body().getApiData().getData();
    }
}
