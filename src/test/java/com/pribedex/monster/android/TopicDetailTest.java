/*
 * Drives the topic detail screen end to end in Robolectric against a fresh server for each test,
 * opening it the way a user would: by a tap on a feed row (or one of that row's child views) or on
 * a notification row. Each test logs in as needed, acts through touches, menu clicks, popup
 * windows and dialogs, then waits for the screen to show the server's answer, and often
 * cross-checks the server's state with a direct API call. Shared helpers wrap the common waits:
 * rows scrolled into view, the popup or dialog that is currently showing, and a main looper
 * advanced by fixed amounts so that delayed posts and animations run.
 */
package com.pribedex.monster.android;

import static com.pribedex.monster.android.AppRunner.lastToast;
import static com.pribedex.monster.android.AppRunner.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.model.BaseModelJson;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.view.activity.ChatActivity;
import com.pribedex.monster.android.view.activity.LoginActivity;
import com.pribedex.monster.android.view.activity.MsgNotifyActivity;
import com.pribedex.monster.android.view.activity.PreviewImgActivity;
import com.pribedex.monster.android.view.activity.TopicDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The topic screen, opened as the app opens it (feed, notification) against the stand-in
 * server. Seed: topics 1-25 by the servicer; #25 (feed row 0) has 3 comments and 6 gifts, #24
 * (row 1) 22 comments and 3 images, #22 (row 3) one image; 小明 has sent gifts (balance 103),
 * 小红 has balance 0.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {

    /**
     * Base URLs for calls that call() makes outside the screen; the user and order services
     * differ, so the balance after a gift is read from ORDER_API.
     */
    private static final String USER_API = "https://www.app-host.example:8443/ironman-user/";
    private static final String ORDER_API = "https://www.app-host.example:8543/ironman-order/";
    /**
     * Logins for the seeded accounts, passed to login and AppRunner.loginOnServer.
     */
    private static final String SERVICER = "13800000000", MING = "13800000001", HONG = "13800000002";

    /**
     * Applied around every test, as a JUnit rule is; tests here add comments, delete a topic and
     * spend balance, so each one needs the seeded data afresh.
     */
    @Rule
    public final TestRule server = AppRunner.freshServer();

    // ---- 1. open a topic -------------------------------------------------------------------

    @Test
    public void openFromFeedShowsTopicAndPullToRefreshReloadsIt() throws IOException {
        // Row 1 is topic #24 with three images, so the grid is used and the single-image view
        // stays hidden.
        TopicDetailActivity detail = openFromFeed(1, 0);
        String header = texts(detail);
        assertTrue(header, header.contains("怪兽小助手") && header.contains("推荐一本好书 #24"));
        assertTrue(header, header.contains("评论(22)") && header.contains("收到的怪兽口粮(0)"));
        final RecyclerView grid = (RecyclerView) detail.findViewById(R.id.recyclerView_grid);
        AppRunner.waitFor(() -> grid.getAdapter() != null);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, detail.findViewById(R.id.img_single).getVisibility());

        // someone else comments meanwhile; pulling the list down shows it with the new count
        String hong = AppRunner.loginOnServer(HONG).getSessionId();
        // The comment goes straight to the server under HONG's session, so the open screen can
        // only learn of it by reloading.
        call(USER_API + "comments/isLogin/addComment.do", hong, "postId", 24, "content", "刚看到");
        // pullToRefresh skips the drag gesture and fires the layout's refresh listener directly.
        final SwipeRefreshLayout swipe = pullToRefresh(detail);
        final TextView count = (TextView) detail.findViewById(R.id.tv_comments_size);
        // The wait also requires the spinner to stop, so the refresh has fully finished before
        // rows are read.
        AppRunner.waitFor(() -> count.getText().toString().equals("评论(23)") && !swipe.isRefreshing());
        // Position 0 is the list's header, so position 1 holds the newest comment.
        assertTrue(rowText((RecyclerView) detail.findViewById(R.id.recyclerView_comment), 1).contains("刚看到"));
    }

    @Test
    public void openedAtCommentsOrGiftsScrollsThere() {
        // A non-zero child id clicks that view inside the feed row instead of tapping the topic
        // text, which opens the screen scrolled to that section.
        TopicDetailActivity detail = openFromFeed(1, R.id.tv_comments);
        assertScrolledTo(detail, R.id.tv_comments_size);

        detail = openFromFeed(0, R.id.tv_gifts);
        assertScrolledTo(detail, R.id.tv_enjoy_list_count);
    }

    @Test
    public void posterOpensItFromANotificationDeletesItAndTheScreenCloses() {
        // Row 0 of the notification list points at topic #25, which the SERVICER account posted.
        login(SERVICER);
        // a notification opens the topic by its id: the screen loads it from the server
        Activity notify = Robolectric.buildActivity(MsgNotifyActivity.class).setup().get();
        final TopicDetailActivity detail = openNotification(notify);
        // Opened by id, the screen fetches the topic itself, so the loading view has to go before
        // any count is read.
        AppRunner.waitFor(() -> detail.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        AppRunner.waitFor(() -> texts(detail).contains("评论(3)"));
        assertTrue(texts(detail).contains("咖啡拉花练习第十天 #25"));

        // the poster's menu offers delete; confirming deletes on the server and closes the screen
        shadowOf(detail).clickMenuItem(R.id.action_more);
        TextView delete = (TextView) popup().getContentView().findViewById(R.id.menu_item_report);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        confirm();
        AppRunner.waitFor(detail::isFinishing);
        assertEquals("删除成功", lastToast());

        // opened again, the server answers that it is gone: the screen closes
        final TopicDetailActivity gone = openNotification(notify);
        AppRunner.waitFor(gone::isFinishing);
    }

    // ---- 2. comments -----------------------------------------------------------------------

    @Test
    public void commentsLoadMoreUntilTheLastPage() {
        TopicDetailActivity detail = openFromFeed(1, 0);
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView_comment);
        final RecyclerView.Adapter<?> adapter = list.getAdapter();
        assertEquals(1 + 20 + 1, adapter.getItemCount());   // header, first page, load-more row
        // Scrolling to the load-more row requests the next page; 20 + 2 = 22 comments leave no
        // further page, so that row disappears and the count becomes 23.
        list.scrollToPosition(adapter.getItemCount() - 1);
        AppRunner.waitFor(() -> adapter.getItemCount() == 1 + 22);   // last page: no load-more row
        // A second scroll to the end, then settling, checks that the last page triggers no further
        // request: the count stays 23.
        list.scrollToPosition(adapter.getItemCount() - 1);
        settle(500);
        assertEquals(1 + 22, adapter.getItemCount());
        // In newest-first order the oldest comment comes last, so seeing it proves the second page
        // arrived.
        assertTrue(texts(detail).contains("第1条评论"));
    }

    @Test
    public void loggedInUserAddsCommentButNotAnEmptyOne() {
        login(MING);
        TopicDetailActivity detail = openFromFeed(0, 0);
        EditText edit = (EditText) detail.findViewById(R.id.edit_comment);
        TextView send = (TextView) detail.findViewById(R.id.btn_comment_send);
        // The send button only shows once the edit field has been clicked.
        edit.performClick();
        assertEquals(View.VISIBLE, send.getVisibility());

        // An empty field is refused on the screen; settling and then finding 3 comments on the
        // server shows no request went out.
        send.performClick();
        assertEquals("请输入评论内容", lastToast());
        settle(500);
        assertEquals(3, commentCountOnServer(25));

        // The spaces are trimmed: the row text ends with the bare words plus the newline that
        // texts appends after each text, not with the spaces.
        edit.setText("  真好看  ");
        send.performClick();
        final TextView count = (TextView) detail.findViewById(R.id.tv_comments_size);
        AppRunner.waitFor(() -> count.getText().toString().equals("评论(4)"));
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView_comment);
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 1 + 4);
        assertEquals("评论成功", lastToast());
        assertTrue(rowText(list, 1), rowText(list, 1).startsWith("小明") && rowText(list, 1).endsWith("真好看\n"));
    }

    @Test
    public void posterDeletesACommentAfterConfirmingOthersReportIt() {
        login(MING);
        TopicDetailActivity detail = openFromFeed(0, 0);
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView_comment);
        // newest first: 就在小区楼下 (servicer), 在哪里拍的？ (小红), 好漂亮！ (小明)
        assertTrue(rowText(list, 3).contains("好漂亮！"));

        // not the topic's poster: only report, even on one's own comment
        row(list, 3).findViewById(R.id.btn_menu_arrow).performClick();
        // MING wrote this comment but did not post topic #25, so the popup hides the delete item
        // and report is the only choice.
        View menu = popup().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.menu_item_delete).getVisibility());
        menu.findViewById(R.id.menu_item_report).performClick();
        AppRunner.waitFor(() -> "举报成功".equals(lastToast()));
        // Closed before switching accounts and reopening the topic from a new main screen.
        detail.finish();

        login(SERVICER);
        // Reopened under the poster's session; row 3 is still MING's comment.
        detail = openFromFeed(0, 0);
        final RecyclerView posterList = (RecyclerView) detail.findViewById(R.id.recyclerView_comment);
        row(posterList, 3).findViewById(R.id.btn_menu_arrow).performClick();
        menu = popup().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_item_delete).getVisibility());
        menu.findViewById(R.id.menu_item_delete).performClick();
        confirm();
        // Header plus the two comments left; the label and the server both drop from 3 to 2.
        AppRunner.waitFor(() -> posterList.getAdapter().getItemCount() == 1 + 2);
        assertFalse(texts(detail).contains("好漂亮！"));
        assertEquals("评论(2)", ((TextView) detail.findViewById(R.id.tv_comments_size)).getText().toString());
        assertEquals(2, commentCountOnServer(25));
    }

    // ---- 3. like, report -------------------------------------------------------------------

    @Test
    public void likeAsksForLoginFirstThenCountsUp() throws IOException {
        // Nobody is logged in yet, so a tap on the like icon starts LoginActivity instead of
        // liking.
        TopicDetailActivity detail = openFromFeed(1, 0);
        ImageView like = (ImageView) detail.findViewById(R.id.icon_support);
        final TextView likes = (TextView) detail.findViewById(R.id.tv_support);
        assertEquals("0", likes.getText().toString());
        like.performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // login returns the session that the direct server read below also uses.
        String session = login(MING).getSessionId();
        like.performClick();
        AppRunner.waitFor(() -> likes.getText().toString().equals("1"));
        assertFalse(like.isEnabled());
        // Reading with MING's session lets the server answer isLiked for that user.
        JsonObject topic = call(USER_API + "userPostsController/getPostsInfo.do", session, "postId", 24)
                .getAsJsonObject("data");
        assertEquals(1, topic.get("likesCount").getAsInt());
        assertEquals(1, topic.get("isLiked").getAsInt());
    }

    @Test
    public void othersReportTheTopicContentOrImageFromTheMenu() {
        login(MING);
        TopicDetailActivity detail = openFromFeed(1, 0);
        // Both report items are tried in turn; ShadowToast.reset clears the first pass's toast so
        // the second wait cannot pass on it.
        for (int item : new int[]{R.id.item_report_content, R.id.item_report_img}) {
            ShadowToast.reset();
            shadowOf(detail).clickMenuItem(R.id.action_more);
            PopupWindow menu = popup();
            // menu_item_report exists only in the poster's popup, where it reads 删除, so its
            // absence shows a non-poster got the report menu.
            assertNull(menu.getContentView().findViewById(R.id.menu_item_report));   // no delete
            menu.getContentView().findViewById(item).performClick();
            // Picking an item dismisses the popup before the server answers.
            assertFalse(menu.isShowing());
            AppRunner.waitFor(() -> "举报成功".equals(lastToast()));
        }
    }

    // ---- 4. gifts ----------------------------------------------------------------------------

    @Test
    public void sendingAGiftSpendsTheBalanceAnimatesAndUpdatesTheList() throws IOException {
        String session = login(MING).getSessionId();
        final TopicDetailActivity detail = openFromFeed(0, 0);
        final RecyclerView gifts = (RecyclerView) detail.findViewById(R.id.recyclerView_enjoy);
        // Six users gave, but the gift row list shows five of them plus a "more" entry.
        AppRunner.waitFor(() -> gifts.getAdapter().getItemCount() == 5 + 1);   // five and "more"
        assertTrue(texts(detail).contains("收到的怪兽口粮(6)"));
        assertTrue(texts(detail).contains("小明等6人向TA投喂了怪兽口粮"));

        detail.findViewById(R.id.btn_enjoy).performClick();
        final RecyclerView catalogue = (RecyclerView) detail.findViewById(R.id.recyclerView_pop_enjoy);
        // Waits for position 2 to be bound, not only for the list to show, because the third entry
        // is tapped next.
        AppRunner.waitFor(() -> catalogue.isShown() && catalogue.findViewHolderForAdapterPosition(2) != null);
        assertEquals(8, catalogue.getAdapter().getItemCount());
        assertTrue(AppRunner.texts(catalogue).contains("怪兽口粮X1\n怪兽口粮X5\n怪兽口粮X10\n"));
        View third = catalogue.findViewHolderForAdapterPosition(2).itemView;
        tap(detail, third);
        // Selecting the third entry leaves the first unselected, so exactly one gift is chosen.
        assertTrue(third.isSelected());
        assertFalse(catalogue.findViewHolderForAdapterPosition(0).itemView.isSelected());

        ((EditText) detail.findViewById(R.id.edit_enjoy)).setText("加油");
        detail.findViewById(R.id.btn_enjoy_send).performClick();
        final TextView count = (TextView) detail.findViewById(R.id.tv_enjoy_list_count);
        AppRunner.waitFor(() -> count.getText().toString().equals("收到的怪兽口粮(7)"));
        // the gift zooms in, then out (frames run while the looper idles), and the overlay goes
        waitRunning(() -> giftAnimations(detail) == 2);
        assertEquals(View.GONE, detail.findViewById(R.id.view_anim).getVisibility());
        AppRunner.waitFor(() -> rowText(gifts, 0).contains("加油"));
        // Newest first: row 0 holds MING's gift of ten with its message.
        assertTrue(rowText(gifts, 0), rowText(gifts, 0).startsWith("小明") && rowText(gifts, 0).contains("x10份"));
        // Balance 103 minus the gift of ten leaves 93, read from the order service with type 0.
        assertEquals(93, call(ORDER_API + "userAccount/isLogin/getUserMoney.do", session, "type", 0)
                .getAsJsonObject("data").get("allMoney").getAsInt());
    }

    @Test
    public void giftWithTooLowABalanceGetsTheServersRefusal() {
        login(HONG);
        final TopicDetailActivity detail = openFromFeed(0, 0);
        detail.findViewById(R.id.btn_enjoy).performClick();
        AppRunner.waitFor(() -> detail.findViewById(R.id.view_enjoy_menu).isShown());
        // Sends whatever gift is preselected; HONG's balance of 0 makes the server refuse with
        // 余额不足.
        detail.findViewById(R.id.btn_enjoy_send).performClick();
        AppRunner.waitFor(() -> "余额不足，请先充值".equals(lastToast()));
        // Settling after the refusal gives any wrongly started update or animation time to show,
        // then checks that none did.
        settle(500);
        assertTrue(texts(detail).contains("收到的怪兽口粮(6)"));
        assertEquals(0, giftAnimations(detail));
    }

    // ---- 5. chat -----------------------------------------------------------------------------

    @Test
    public void chatOpensWithThePostersAccountOrShowsTheRefusal() {
        login(MING);
        TopicDetailActivity detail = openFromFeed(0, 0);
        // MING has sent this poster gifts, so the server allows chat and the intent carries the
        // poster's chat account.
        detail.findViewById(R.id.btn_to_msm).performClick();
        AppRunner.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chat = shadowOf(detail).peekNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("im10001", chat.getStringExtra("param_account"));
        // peek left the intent queued, so AppRunner.next can start it and return a ChatActivity.
        assertTrue(AppRunner.next(detail) instanceof ChatActivity);

        login(HONG);
        final TopicDetailActivity other = openFromFeed(0, 0);
        other.findViewById(R.id.btn_to_msm).performClick();
        // HONG has sent no gift, so the screen shows a refusal dialog instead of starting chat.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.texts(refusal.getWindow().getDecorView()).contains("投喂TA怪兽口粮后才可以和TA聊天哦"));
        // The positive button opens the gift menu instead, and no activity is started.
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> other.findViewById(R.id.view_enjoy_menu).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(other).peekNextStartedActivity());
    }

    // ---- 6. images ---------------------------------------------------------------------------

    @Test
    public void tappingAnImageOpensThePreviewThereAndPagesSwipe() {
        TopicDetailActivity detail = openFromFeed(1, 0);
        final RecyclerView grid = (RecyclerView) detail.findViewById(R.id.recyclerView_grid);
        AppRunner.waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // Grid position 1 is the second of three images, so the preview opens on page 1 labelled
        // 2/3.
        tap(detail, grid.findViewHolderForAdapterPosition(1).itemView);
        final PreviewImgActivity preview = AppRunner.next(detail);
        final ViewPager pager = (ViewPager) preview.findViewById(R.id.ViewPager);
        final TextView index = (TextView) preview.findViewById(R.id.img_index);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", index.getText().toString());
        awaitImage(preview, 1);

        // Each page change updates the 1-based label, and that page's image must load.
        pager.setCurrentItem(2);
        AppRunner.waitFor(() -> index.getText().toString().equals("3/3"));
        awaitImage(preview, 2);
        pager.setCurrentItem(0);
        AppRunner.waitFor(() -> index.getText().toString().equals("1/3"));
        awaitImage(preview, 0);

        // a topic with one picture shows it large; a tap opens it alone
        TopicDetailActivity single = openFromFeed(3, 0);
        final View big = single.findViewById(R.id.img_single);
        AppRunner.waitFor(() -> big.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, single.findViewById(R.id.recyclerView_grid).getVisibility());
        big.performClick();
        PreviewImgActivity alone = AppRunner.next(single);
        assertEquals("1/1", ((TextView) alone.findViewById(R.id.img_index)).getText().toString());
        awaitImage(alone, 0);
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Opens the app, and from its feed the topic in that row: a tap on the row, or on a child view. */
    private static TopicDetailActivity openFromFeed(final int row, int childId) {
        // A new main screen is launched on every call, so each opened topic comes from a freshly
        // loaded feed.
        Activity main = AppRunner.launch();
        final RecyclerView feed = (RecyclerView) main.findViewById(R.id.recyclerView_content);
        // More than row + 1 items are needed; for example row 3 waits for at least five.
        AppRunner.waitFor(() -> feed.getAdapter().getItemCount() > row + 1);
        // Only bound rows have view holders, so the row is scrolled into view first.
        feed.scrollToPosition(row);
        AppRunner.waitFor(() -> feed.findViewHolderForAdapterPosition(row) != null);
        View item = feed.findViewHolderForAdapterPosition(row).itemView;
        if (childId == 0) {
            // childId 0 means no child: the topic text gets real touch events instead.
            tap(main, item.findViewById(R.id.tv_topic_content));
        } else {
            item.findViewById(childId).performClick();
        }
        TopicDetailActivity detail = AppRunner.next(main);
        // Called once the new screen has started, so its first server requests can answer before
        // the caller reads counts.
        AppRunner.awaitAnswers();
        return detail;
    }

    private static TopicDetailActivity openNotification(Activity notify) {
        final RecyclerView messages = (RecyclerView) notify.findViewById(R.id.recyclerView_msg_notify);
        AppRunner.waitFor(() -> messages.getAdapter().getItemCount() > 1);
        tap(notify, messages.findViewHolderForAdapterPosition(0).itemView);
        // Checks the notification targets topic 25 before starting it, so a wrong row fails here
        // rather than on the topic's texts.
        assertEquals(25, shadowOf(notify).peekNextStartedActivity().getIntExtra("param_topic_id", 0));
        return AppRunner.next(notify);
    }

    /** One server call outside the screen (another user's action, or reading the server's state). */
    private static JsonObject call(String url, String session, Object... fields) throws IOException {
        // fields alternate name and value: call(url, s, "postId", 24) posts the form {postId=24};
        // an odd count throws ArrayIndexOutOfBoundsException on the last name, and a non-String
        // name throws ClassCastException.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("sessionId", session);
        Map<String, Object> form = new HashMap<String, Object>();
        for (int i = 0; i < fields.length; i += 2) {
            form.put((String) fields[i], fields[i + 1]);
        }
        // The call runs synchronously through the app's own ApiClient and ApiService.
        BaseModelJson body = ApiClient.createService(ApiService.class).postJson(url, headers, form).execute().body();
        // Code "0" is success; on any other code the server's msg becomes the failure message.
        assertEquals(body.getMsg(), "0", body.getCode());
        return body.getApiData();
    }

    private static int commentCountOnServer(int topicId) {
        try {
            // An empty session reads the topic as a logged-out user.
            return call(USER_API + "userPostsController/getPostsInfo.do", "", "postId", topicId)
                    .getAsJsonObject("data").get("commentCount").getAsInt();
        } catch (IOException e) {
            // IOException becomes an AssertionError, so callers need not declare it.
            throw new AssertionError(e);
        }
    }

    /** The list scrolls until the section's label is at its top. */
    private static void assertScrolledTo(TopicDetailActivity detail, int labelId) {
        // Both section labels live inside the comment list, so scrolling that list is what moves
        // them.
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView_comment);
        final View label = detail.findViewById(labelId);
        final int[] listXy = new int[2], labelXy = new int[2];
        waitRunning(() -> {
            list.getLocationInWindow(listXy);
            label.getLocationInWindow(labelXy);
            // A positive offset rules out a label that sits at the top only because nothing has
            // scrolled; equal window y means the label's top lines up with the list's top.
            return list.computeVerticalScrollOffset() > 0 && listXy[1] == labelXy[1];
        });
    }

    private static void awaitImage(PreviewImgActivity preview, final int page) {
        // For a FragmentPagerAdapter, instantiateItem returns the fragment already added for that
        // page, so the check looks at the fragment actually shown.
        final Fragment fragment = (Fragment) ((android.support.v4.app.FragmentPagerAdapter)
                ((ViewPager) preview.findViewById(R.id.ViewPager)).getAdapter())
                .instantiateItem((ViewPager) preview.findViewById(R.id.ViewPager), page);
        // The fragment's root view is the ImageView, and a non-null drawable means its image has
        // been set.
        AppRunner.waitFor(() -> fragment.getView() != null
                && ((ImageView) fragment.getView()).getDrawable() != null);
    }

    /** Animations started on the overlay's gift picture (item_enjoy rows have an img_gift too). */
    private static int giftAnimations(Activity activity) {
        View gift = activity.findViewById(R.id.view_anim).findViewById(R.id.img_gift);
        // The shadow records each animation started on the view, so the size counts starts, not
        // animations still running.
        return shadowOf(gift).getAnimations().size();
    }

    private static void tap(Activity activity, View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // Touches the view's centre in window coordinates; for example, a view at (0, 300) sized
        // 200 by 100 is hit at (100, 350).
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart, well under the long-press timeout, so the pair reads as a tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(ViewConfiguration.getDoubleTapTimeout() + 50);   // so that a next tap is not a double tap
    }

    /** A pull far enough starts the spinner and, once its animation ends, calls this listener. */
    private static SwipeRefreshLayout pullToRefresh(Activity activity) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        // setRefreshing(true) shows the spinner but does not call the listener, so the private
        // mListener is read by reflection and called directly.
        swipe.setRefreshing(true);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // If the field is renamed or inaccessible, the test fails here instead of silently
            // skipping the refresh.
            throw new AssertionError(e);
        }
        return swipe;
    }

    private static PopupWindow popup() {
        // Takes the latest popup from the application's shadow; requiring it to be showing keeps
        // an earlier, dismissed popup from being used.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a showing AlertDialog, then clicks its positive
        // button.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The row at that position, scrolled into view. */
    private static View row(final RecyclerView list, final int position) {
        // Views exist only for bound positions, so it scrolls there and then waits for binding.
        list.scrollToPosition(position);
        AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position) {
        return AppRunner.texts(row(list, position));
    }

    private static String texts(Activity activity) {
        return AppRunner.texts(activity.getWindow().getDecorView());
    }

    /** AppRunner.waitFor, with the app's clock running too (delayed posts, animations). */
    private static void waitRunning(final Callable<Boolean> condition) {
        AppRunner.waitFor(() -> {
            // Advances the main looper 50 ms before each check, so every poll moves app time
            // forward and delayed posts and animation frames get to run.
            settle(50);
            return condition.call();
        });
    }

    private static void settle(long millis) {
        // idleFor runs the main thread's queued and delayed tasks that fall due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
