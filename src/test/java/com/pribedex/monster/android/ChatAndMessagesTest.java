/*
 * Drives the chat screen and the message centre end to end under Robolectric, with the app's HTTP
 * calls going to StubServer and IM traffic to InMemoryServer. Each test resets both servers, logs
 * one seeded account in through login (server login, then IM login with the stored credentials),
 * and injects incoming traffic with sendFrom, notifyFrom or kick. Screens are built directly with
 * Robolectric.buildActivity or from the intent an earlier screen started. Assertions read the
 * adapters' data and the laid-out rows only after polling with AppRunner.waitFor. A waitFor with a
 * constant true condition serves as a settle step before asserting that nothing more changed.
 */
package com.pribedex.monster.android;

import static com.pribedex.monster.android.AppRunner.lastToast;
import static com.pribedex.monster.android.AppRunner.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nimlib.InMemoryServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.UserSession;
import com.pribedex.monster.android.view.activity.ChatActivity;
import com.pribedex.monster.android.view.activity.MainActivity;
import com.pribedex.monster.android.view.activity.MsgAllActivity;
import com.pribedex.monster.android.view.activity.MsgNotifyActivity;
import com.pribedex.monster.android.view.activity.MsgSysActivity;
import com.pribedex.monster.android.view.activity.PreviewImgMsgActivity;
import com.pribedex.monster.android.view.activity.ProfileActivity;
import com.pribedex.monster.android.view.activity.TopicDetailActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/**
 * Chat and the message centre, with two accounts on the IM stand-in: the other one sends from the
 * IM server's side (InMemoryServer.sendFrom), this device logs in as the first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAndMessagesTest {

    /**
     * Phone numbers of seeded users, used only for the server login; SERVICER and MING are the two
     * accounts this device logs in as.
     */
    private static final String SERVICER = "13800000000", MING = "13800000001";
    /**
     * IM account ids, used as sender and recipient of injected messages and as the chat's
     * param_account; IM_HONG is never logged in here, it only sends.
     */
    private static final String IM_SERVICER = "im10001", IM_MING = "im10002", IM_HONG = "im10003";

    /**
     * The Robolectric application, used for preferences, the files directory, permission grants
     * and system services.
     */
    private Application app;

    @Before
    public void setUp() {
        // A fresh server and IM server for each test: the counts below start from the seed, and the
        // server gives the seeded users' IM accounts their names.
        StubServer.stop();
        // Resetting the IM side as well keeps message and unread counts from leaking between
        // tests, since the assertions compare exact sizes.
        InMemoryServer.reset();
        AppRunner.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stopped after each test as well, so a test that fails midway still leaves no server
        // running for the next setUp.
        StubServer.stop();
    }

    // ---- chat ------------------------------------------------------------------------------

    @Test
    public void chatShowsPeerSendsTextAndListsArrivals() throws IOException {
        // Sent before login, so the message is already in the session's history when the chat
        // opens; the wait below expects exactly that one row.
        sendFrom(IM_HONG, IM_MING, "早上好");
        login(MING);
        ChatActivity chat = openChat(IM_HONG);
        AppRunner.waitFor(() -> messages(chat).size() == 1);
        assertEquals("小红", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(AppRunner.texts(list(chat)).contains("早上好"));

        // Empty input sends nothing.
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals(1, messages(chat).size());

        EditText input = (EditText) chat.findViewById(R.id.edit_content);
        input.setText("你好呀");
        chat.findViewById(R.id.btn_send).performClick();
        // Listed at once, before the IM server answers, and the input is cleared.
        assertEquals(2, messages(chat).size());
        IMMessage sent = messages(chat).get(1);
        assertEquals("你好呀", sent.getContent());
        // The outgoing message is in the list with status sending before the IM server has
        // answered, so the list does not wait for the round trip.
        assertEquals(MsgStatusEnum.sending, sent.getStatus());
        assertEquals("", input.getText().toString());
        AppRunner.waitFor(() -> sent.getStatus() == MsgStatusEnum.success);
        // The spinner is hidden only when the row is rebound after the status change, so the view
        // is polled separately from the message's status.
        AppRunner.waitFor(() -> row(chat, 1).findViewById(R.id.progress_sending).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(chat, 1).findViewById(R.id.btn_fail).getVisibility());

        // A message from the other account arrives while the screen is open; another chat's does not.
        sendFrom(IM_HONG, IM_MING, "在吗");
        // This one belongs to a different session, so the count must reach three and stay there.
        sendFrom(IM_SERVICER, IM_MING, "别的会话");
        AppRunner.waitFor(() -> messages(chat).size() == 3);
        // Settle step: if the other session's message were wrongly listed, it would show up here
        // as a fourth row.
        AppRunner.waitFor(() -> true);
        assertEquals(3, messages(chat).size());
        assertEquals("在吗", messages(chat).get(2).getContent());
        assertEquals(MsgDirectionEnum.In, messages(chat).get(2).getDirect());
        assertTrue(AppRunner.texts(list(chat)).contains("在吗"));
    }

    @Test
    public void historyLoadsOlderPagesOnScrollingUpUntilNone() throws IOException {
        // With 25 messages and pages of 20, the first page holds the newest 20 (messages 6 to 25),
        // and one scroll up adds the remaining 5 (1 to 5) in front.
        for (int i = 1; i <= 25; i++) {
            sendFrom(IM_HONG, IM_MING, "第" + i + "条");
        }
        login(MING);
        ChatActivity chat = openChat(IM_HONG);
        AppRunner.waitFor(() -> messages(chat).size() == 20);
        // Oldest on top: index 0 is the 6th message sent and index 19 the 25th.
        assertEquals("第6条", messages(chat).get(0).getContent());
        assertEquals("第25条", messages(chat).get(19).getContent());

        scrollUp(chat);
        AppRunner.waitFor(() -> messages(chat).size() == 25);
        // Nothing older is left: scrolling up again loads nothing more.
        scrollUp(chat);
        scrollUp(chat);
        AppRunner.waitFor(() -> true);
        // The count stays at 25 after repeated scrolls, and the ascending order 1 to 25 shows that
        // the older page went in front rather than at the end.
        assertEquals(25, messages(chat).size());
        for (int i = 0; i < 25; i++) {
            assertEquals("第" + (i + 1) + "条", messages(chat).get(i).getContent());
        }
    }

    @Test
    public void pickedImagesAreSentAndOpenTheSessionsImagesAtTheTappedOne() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // writeImage returns the absolute path of a real PNG in the files directory, so the image
        // message points at a readable file.
        String received = writeImage("received.png", 0xFF3366CC);
        InMemoryServer.sendFrom(IM_HONG, MessageBuilder.createImageMessage(IM_MING, SessionTypeEnum.P2P,
                new File(received), "received.png"));
        login(MING);
        ChatActivity chat = openChat(IM_HONG);
        AppRunner.waitFor(() -> messages(chat).size() == 1);

        chat.findViewById(R.id.btn_album).performClick();
        // The picker itself never runs; its request is captured, and a result carrying two file
        // paths is fed back through the result extra the app reads.
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MatisseActivity.class.getName(), request.intent.getComponent().getClassName());
        Intent result = new Intent();
        result.putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Arrays.asList(
                writeImage("a.png", 0xFFCC3333), writeImage("b.png", 0xFF33CC33))));
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The two picked paths become two outgoing image messages right away: the received image
        // at 0, a.png at 1 and b.png at 2.
        assertEquals(3, messages(chat).size());
        AppRunner.waitFor(() -> messages(chat).get(1).getStatus() == MsgStatusEnum.success
                && messages(chat).get(2).getStatus() == MsgStatusEnum.success);
        assertEquals(MsgTypeEnum.image, messages(chat).get(2).getMsgType());

        // Tapping the first sent image (row 1) opens the preview. An index of "2/3" shows that the
        // preview holds all three images of the session and starts at the tapped one.
        row(chat, 1).findViewById(R.id.img_chat).performClick();
        PreviewImgMsgActivity preview = AppRunner.next(chat);
        TextView index = (TextView) preview.findViewById(R.id.img_index);
        AppRunner.waitFor(() -> index.getText().length() > 0);
        assertEquals("2/3", index.getText().toString());
    }

    @Test
    public void failedMessageIsResent() throws IOException {
        login(MING);
        ChatActivity chat = openChat(IM_HONG);
        // Settle step so the chat has finished its initial load before the IM connection is
        // dropped.
        AppRunner.waitFor(() -> true);
        // The connection is gone: the send fails and the row offers resending.
        NIMClient.getService(AuthService.class).logout();
        EditText input = (EditText) chat.findViewById(R.id.edit_content);
        input.setText("再发一次");
        chat.findViewById(R.id.btn_send).performClick();
        // The failed message is the only row, at position 0, and the same IMMessage object is
        // polled for its status.
        IMMessage message = messages(chat).get(0);
        AppRunner.waitFor(() -> message.getStatus() == MsgStatusEnum.fail);
        AppRunner.waitFor(() -> row(chat, 0).findViewById(R.id.btn_fail).getVisibility() == View.VISIBLE);

        // The IM session is restored before retrying, so the resend can succeed.
        imLogin();
        row(chat, 0).findViewById(R.id.btn_fail).performClick();
        AppRunner.waitFor(() -> message.getStatus() == MsgStatusEnum.success);
        AppRunner.waitFor(() -> row(chat, 0).findViewById(R.id.btn_fail).getVisibility() == View.GONE);
        // Resending updates the existing row rather than adding a copy, so the count stays at one.
        assertEquals(1, messages(chat).size());
    }

    @Test
    public void longPressCopiesTextAndDeletesMessages() throws IOException {
        sendFrom(IM_HONG, IM_MING, "复制我");
        sendFrom(IM_HONG, IM_MING, "删掉我");
        // The third message is an image, so the positions are text 0, text 1 and image 2.
        InMemoryServer.sendFrom(IM_HONG, MessageBuilder.createImageMessage(IM_MING, SessionTypeEnum.P2P,
                new File(writeImage("c.png", 0xFF333333)), "c.png"));
        login(MING);
        ChatActivity chat = openChat(IM_HONG);
        AppRunner.waitFor(() -> messages(chat).size() == 3);

        // Copy is offered for a text message; longPress also checks that the popup is showing.
        PopupWindow popup = longPress(chat, 0, R.id.view_msg_text);
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.btn_copy).getVisibility());
        popup.getContentView().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制我", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Choosing copy dismisses the popup as well as filling the clipboard.
        assertFalse(popup.isShowing());

        // Deleting position 1 removes the second text, so the image moves up to position 1.
        longPress(chat, 1, R.id.view_msg_text).getContentView().findViewById(R.id.btn_delete).performClick();
        AppRunner.waitFor(() -> true);
        assertEquals(2, messages(chat).size());
        assertEquals(MsgTypeEnum.image, messages(chat).get(1).getMsgType());

        // An image offers delete only.
        popup = longPress(chat, 1, R.id.view_msg_img);
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.btn_copy).getVisibility());
        View delete = popup.getContentView().findViewById(R.id.btn_delete);
        delete.performClick();
        AppRunner.waitFor(() -> true);
        assertEquals(1, messages(chat).size());
        // The same menu again: its position is past the end now, nothing else goes.
        delete.performClick();
        AppRunner.waitFor(() -> true);
        assertEquals(1, messages(chat).size());

        // The deletions are kept: the chat opened again shows only the copied text.
        ChatActivity again = openChat(IM_HONG);
        AppRunner.waitFor(() -> messages(again).size() == 1);
        // Settle step so a late reload could not still bring a deleted message back before the
        // count is checked.
        AppRunner.waitFor(() -> true);
        assertEquals(1, messages(again).size());
        assertEquals("复制我", messages(again).get(0).getContent());
    }

    // ---- message centre ----------------------------------------------------------------------

    @Test
    public void messageCentreListsEntriesAndConversationsKeptCurrentAndClearsTheBadge() throws IOException {
        // Login comes first. Three messages from IM_HONG and one from IM_MING then arrive before
        // the main screen exists. m2 arrives while it is showing, and the badge is expected to
        // turn visible.
        login(SERVICER);
        for (String text : new String[]{"h1", "h2", "h3"}) {
            sendFrom(IM_HONG, IM_SERVICER, text);
        }
        sendFrom(IM_MING, IM_SERVICER, "m1");
        MainActivity main = (MainActivity) AppRunner.launch();
        View badge = main.findViewById(R.id.img_msg_red);
        sendFrom(IM_MING, IM_SERVICER, "m2");
        AppRunner.waitFor(() -> badge.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.toolbar_msg).performClick();
        // The controller is kept so the message centre can later be paused and resumed, as when
        // the user returns to it from another screen.
        ActivityController<MsgAllActivity> controller = nextController(main);
        MsgAllActivity all = controller.get();
        // Opening the message centre both hides the badge and clears the stored unread flag.
        AppRunner.waitFor(() -> badge.getVisibility() == View.GONE);
        assertFalse(UserSession.hasUnreadMessages(app));

        // The entries with their unread counts (the seed: 31 notifications and 1 system message).
        RecyclerView entries = (RecyclerView) all.findViewById(R.id.recyclerView_msg_entry);
        // Judging by the expected strings, rowText joins a row's texts with a newline after each.
        // "1\n" therefore matches a text ending in 1, as the system entry's count does.
        AppRunner.waitFor(() -> rowText(entries, 0).contains("31") && rowText(entries, 1).contains("1\n"));
        assertTrue(rowText(entries, 0).startsWith("通知\n"));
        assertTrue(rowText(entries, 1).startsWith("系统消息\n"));
        assertTrue(rowText(entries, 1).contains("欢迎来到怪兽"));

        // The conversations, newest first: name, last message, time, unread count.
        RecyclerView contacts = (RecyclerView) all.findViewById(R.id.recyclerView_msg_all);
        // Messages sent just now show the clock time as HH:mm, so the expected rows are built from
        // the current time.
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        // Worked example: IM_MING sent m1 and m2 last, so row 0 reads name, time, m2 and count 2.
        // IM_HONG sent h1 to h3, so row 1 ends with h3 and 3.
        AppRunner.waitFor(() -> rowText(contacts, 0).equals("小明\n" + now + "\nm2\n2\n"));
        assertEquals("小红\n" + now + "\nh3\n3\n", rowText(contacts, 1));
        sendFrom(IM_HONG, IM_SERVICER, "h4");
        // h4 moves IM_HONG's conversation back to the top with count 4, so the list is reordered
        // while it is shown.
        AppRunner.waitFor(() -> rowText(contacts, 0).equals("小红\n" + now + "\nh4\n4\n"));

        // Reading a conversation clears its count.
        tap(row(contacts, 1));
        ChatActivity chat = AppRunner.next(all);
        assertEquals(IM_MING, chat.getIntent().getStringExtra("param_account"));
        AppRunner.waitFor(() -> rowText(contacts, 1).equals("小明\n" + now + "\nm2\n"));
        assertEquals("小明", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());

        // An entry opens its list; read there, its count is gone on coming back.
        tap(row(entries, 0));
        MsgNotifyActivity notify = AppRunner.next(all);
        RecyclerView notifications = (RecyclerView) notify.findViewById(R.id.recyclerView_msg_notify);
        AppRunner.waitFor(() -> notifications.getAdapter().getItemCount() > 20);
        // Pausing and resuming stands for coming back to the message centre. The read
        // notifications' count view is then INVISIBLE, not GONE.
        controller.pause().resume();
        // (the count's own view: the row's time may hold "31" too)
        AppRunner.waitFor(() -> row(entries, 0).findViewById(R.id.tv_count).getVisibility() == View.INVISIBLE);
        tap(row(entries, 1));
        // This only checks which screen the system entry starts; the system list's content is
        // checked in the paging test.
        assertEquals(MsgSysActivity.class.getName(),
                shadowOf(all).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imNotificationOfAMessageOpensTheMessageCentre() throws IOException {
        login(MING);
        sendFrom(IM_HONG, IM_MING, "看通知");
        // The notification is posted asynchronously after the message is delivered, so the test
        // polls for it.
        AppRunner.waitFor(() -> !shadowOf(notificationManager()).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notificationManager()).getAllNotifications().get(0);
        assertEquals("小红", shadowOf(notification).getContentTitle().toString());
        assertEquals("看通知", shadowOf(notification).getContentText().toString());
        // The pending intent's saved intent is used to build the activity just as tapping the
        // notification would start it.
        Intent entrance = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MsgAllActivity.class.getName(), entrance.getComponent().getClassName());
        MsgAllActivity all = Robolectric.buildActivity(MsgAllActivity.class, entrance).setup().get();
        RecyclerView contacts = (RecyclerView) all.findViewById(R.id.recyclerView_msg_all);
        AppRunner.waitFor(() -> rowText(contacts, 0).startsWith("小红\n"));
        // The row ends with the last message's text and an unread count of 1.
        assertTrue(rowText(contacts, 0).endsWith("看通知\n1\n"));

        // No reminder for the chat on screen.
        notificationManager().cancelAll();
        openChat(IM_HONG);
        sendFrom(IM_HONG, IM_MING, "正在聊");
        // Settle step so a notification posted late would still be caught by the check below.
        AppRunner.waitFor(() -> true);
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void unreadCountAbove99ShowsDots() throws IOException {
        // 120 messages exceed 99, so IM_HONG's count shows dots. 99 is the largest count shown as
        // a number, and IM_MING sends last, so newest first puts it at row 0.
        for (int i = 0; i < 120; i++) {
            sendFrom(IM_HONG, IM_SERVICER, "h" + i);
        }
        for (int i = 0; i < 99; i++) {
            sendFrom(IM_MING, IM_SERVICER, "m" + i);
        }
        login(SERVICER);
        MsgAllActivity all = Robolectric.buildActivity(MsgAllActivity.class).setup().get();
        RecyclerView contacts = (RecyclerView) all.findViewById(R.id.recyclerView_msg_all);
        // The adapter may fill in steps, so the test waits for both conversations and for
        // IM_MING's to be on top.
        AppRunner.waitFor(() -> contacts.getAdapter().getItemCount() == 2 && rowText(contacts, 0).startsWith("小明"));
        assertEquals("99", ((TextView) row(contacts, 0).findViewById(R.id.tv_count)).getText().toString());
        assertEquals("•••", ((TextView) row(contacts, 1).findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void notificationsPageWithLoadMoreAndOpenTheTopicOrProfile() throws IOException {
        login(SERVICER);
        MsgNotifyActivity notify = Robolectric.buildActivity(MsgNotifyActivity.class).setup().get();
        RecyclerView list = (RecyclerView) notify.findViewById(R.id.recyclerView_msg_notify);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        // Pages hold 20 items, so the first page brings 20 of the 31 seeded notifications.
        AppRunner.waitFor(() -> adapter.getData().size() == 20);
        // Newest first: the last seeded gift to the newest topic.
        assertEquals("小明\n投喂了你10份怪兽口粮\n", rowText(list, 0).replaceAll("\n[^\n]*:[^\n]*", ""));

        // Page 2 fails while the network is down: the last row offers a retry, which loads it.
        StubServer.stop();
        // The last adapter item is the load-more row; bringing it into view requests page 2 from
        // the stopped server.
        list.scrollToPosition(adapter.getItemCount() - 1);
        AppRunner.waitFor(() -> AppRunner.texts(list).contains("加载失败，请点我重试"));
        // The server is restarted and the account logged in again before the retry, so page 2 can
        // be served.
        AppRunner.startServer();
        AppRunner.login(SERVICER);
        // Tapping the failure row retries the load: 20 plus the remaining 11 gives 31.
        list.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1).performClick();
        AppRunner.waitFor(() -> adapter.getData().size() == 31);
        // The last page: no load-more row any more.
        AppRunner.waitFor(() -> adapter.getItemCount() == 31);

        // Row 0 is the newest notification, which refers to topic 25 and comes from the user whose
        // showID is 800002.
        list.scrollToPosition(0);
        tap(row(list, 0));
        Intent topic = shadowOf(notify).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(25, topic.getIntExtra("param_topic_id", 0));
        // The avatar opens the sender's profile instead of the topic.
        row(list, 0).findViewById(R.id.img_user_icon).performClick();
        Intent profile = shadowOf(notify).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("800002", profile.getStringExtra("param_showID"));

        // System messages: their own list, from the same endpoint.
        MsgSysActivity sys = Robolectric.buildActivity(MsgSysActivity.class).setup().get();
        RecyclerView sysList = (RecyclerView) sys.findViewById(R.id.recyclerView_msg_sys);
        // The seed holds exactly one system message.
        AppRunner.waitFor(() -> sysList.getAdapter().getItemCount() == 1);
        assertTrue(rowText(sysList, 0).contains("欢迎来到怪兽"));
    }

    // ---- IM events in the app ----------------------------------------------------------------

    @Test
    public void customNotificationSetsTheUnreadBadge() throws IOException {
        login(MING);
        MainActivity main = (MainActivity) AppRunner.launch();
        View badge = main.findViewById(R.id.img_msg_red);
        assertEquals(View.GONE, badge.getVisibility());
        // An empty one is no news.
        InMemoryServer.notifyFrom(IM_HONG, IM_MING, "");
        AppRunner.waitFor(() -> true);
        assertEquals(View.GONE, badge.getVisibility());
        // A non-empty JSON payload sets both the badge and the stored unread flag.
        InMemoryServer.notifyFrom(IM_HONG, IM_MING, "{\"type\":1}");
        AppRunner.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertTrue(UserSession.hasUnreadMessages(app));
    }

    @Test
    public void kickedOfflineClearsTheSessionAndClosesAllButTheMainScreen() throws IOException {
        login(MING);
        MainActivity main = (MainActivity) AppRunner.launch();
        ChatActivity chat = openChat(IM_HONG);
        // Forcing IM_MING offline finishes the chat screen but leaves the main screen. It also
        // ends the login session and shows a toast.
        InMemoryServer.kick(IM_MING);
        AppRunner.waitFor(chat::isFinishing);
        assertFalse(main.isFinishing());
        assertFalse(UserSession.isLoggedIn(app));
        assertEquals("账号在其他设备登录，请重新登录", lastToast());
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Logs in through the server's SMS login, keeps the session as the login screen does, then logs in to IM. */
    private void login(String phone) {
        // AppRunner.login stores the session, including the yunxinAccid and yunxinToken
        // preferences that imLogin reads next, so the order matters.
        AppRunner.login(phone);
        imLogin();
    }

    /** The IM login with the stored account, as the login screen does it. */
    private void imLogin() {
        NIMClient.getService(AuthService.class).login(new LoginInfo(PrefsUtils.getString(app, "yunxinAccid"),
                PrefsUtils.getString(app, "yunxinToken")));
        // The IM login completes asynchronously. Waiting for LOGINED means that messages sent
        // afterwards are delivered to this device.
        AppRunner.waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
    }

    /** A text message sent by another device of fromAccount. */
    private static void sendFrom(String fromAccount, String toAccount, String text) {
        // The message is addressed to toAccount and handed to InMemoryServer as coming from
        // fromAccount, so it arrives as incoming for a device logged in as toAccount.
        InMemoryServer.sendFrom(fromAccount, MessageBuilder.createTextMessage(toAccount, SessionTypeEnum.P2P, text));
    }

    /** Opens the chat as the app's screens do (openActivityWithBundle with param_account). */
    private ChatActivity openChat(String account) {
        Intent intent = new Intent(app, ChatActivity.class).putExtra("param_account", account);
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views can be laid out and found.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static RecyclerView list(ChatActivity chat) {
        return (RecyclerView) chat.findViewById(R.id.recyclerView_chat);
    }

    @SuppressWarnings("unchecked")
    private static List<IMMessage> messages(ChatActivity chat) {
        // Each call reads the adapter's current data, so waits that call it again see later
        // inserts and deletions.
        return ((BaseQuickAdapter) list(chat).getAdapter()).getData();
    }

    /** The shown row of a message, laid out first. */
    private static View row(ChatActivity chat, int position) {
        return row(list(chat), position);
    }

    private static PopupWindow longPress(ChatActivity chat, int position, int viewId) {
        assertTrue(row(chat, position).findViewById(viewId).performLongClick());
        // messagePopup is private and read by reflection, so this helper depends on that field
        // name in ChatActivity.
        PopupWindow popup = ReflectionHelpers.getField(chat, "messagePopup");
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Drags the list down by a screen, as a finger moving up the history does. */
    private static void scrollUp(ChatActivity chat) {
        RecyclerView list = list(chat);
        AppRunner.waitFor(() -> true);
        // A negative dy scrolls towards the start of the list, where the oldest messages are. The
        // second, ten-screen scroll makes sure the top is reached whatever the row heights.
        list.scrollBy(0, -list.getHeight());
        list.scrollBy(0, -list.getHeight() * 10);
        AppRunner.waitFor(() -> true);
    }

    private String writeImage(String name, int color) throws IOException {
        // A 120 by 90 solid-colour bitmap; PNG is lossless, so the quality argument of 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), name);
        // try-with-resources closes the stream even if writing fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Builds and shows the activity that the given one started last, keeping its controller. */
    private static <T extends Activity> ActivityController<T> nextController(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown row at a position of a list, laid out first. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView binds holders only for positions near the viewport, so the list scrolls
        // there first and waits for layout to bind the row.
        list.scrollToPosition(position);
        AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position) {
        // Unlike row, this does not scroll: a position that is off screen or not yet bound gives
        // "", which is why callers poll it with waitFor.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : AppRunner.texts(holder.itemView);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
