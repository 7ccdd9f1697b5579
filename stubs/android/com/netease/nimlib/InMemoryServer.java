// Stand-in for the NetEase IM SDK (in-memory, for this build): one IM "server" shared by the process
// (users, each account's messages and recent contacts, uploaded files) and this client's state (the
// logged-in account, online status, observers). Results and events reach the app on the main Looper.
// A message received from anyone but the chatting account is also shown in the status bar
// (SDKOptions.statusBarNotificationConfig); tapping it opens its notificationEntrance.
// The static methods are the server side: another account sending, registering profiles, kicking.
package com.netease.nimlib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryServer implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, UserService {
    /** Result codes: 200 ok, 302 bad account/token, 404 no such file, 414 bad argument, 1000 not logged in / local failure. */
    private static final int OK = 200, BAD_LOGIN = 302, NOT_FOUND = 404, BAD_ARGUMENT = 414, LOCAL = 1000;

    private static final InMemoryServer INSTANCE = new InMemoryServer();

    public static InMemoryServer get() {
        return INSTANCE;
    }

    /** One account's mailbox on the server. */
    private static final class Box {
        final List<IMMessage> messages = new ArrayList<>();
        final Map<String, IMMessage> recent = new HashMap<>();
        final Map<String, Integer> unread = new HashMap<>();
        /** Received while the account was not logged in here; handed over at its next login. */
        final List<IMMessage> offline = new ArrayList<>();
    }

    // server
    private final Map<String, NimUserInfo> users = new HashMap<>();
    private final Map<String, Box> boxes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long lastTime;

    // this client
    private Context context;
    private SDKOptions options;
    private String account;
    private StatusCode status = StatusCode.UNLOGIN;
    private String chattingAccount;
    private final List<Observer<StatusCode>> onlineObservers = new ArrayList<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    private final List<Observer<IMMessage>> msgStatusObservers = new ArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<>();
    private final List<Observer<CustomNotification>> notificationObservers = new ArrayList<>();

    // ---------------------------------------------------------------- server side (tests, stand-in server)

    /** Makes an account known with the name and avatar UserService answers for it. */
    public static void register(String account, String name, String avatar) {
        synchronized (INSTANCE) {
            INSTANCE.users.put(account, new NimUserInfo(account, name, avatar));
        }
    }

    /** Another device sends: the message (built with MessageBuilder, sessionId = receiver) is sent as fromAccount. */
    public static void sendFrom(final String fromAccount, final IMMessage message) {
        post(new Runnable() {
            @Override
            public void run() {
                INSTANCE.send(fromAccount, message, new Call<Void>(), false);
            }
        });
    }

    /** A custom notification from fromAccount; it reaches toAccount only while that account is logged in here. */
    public static void notifyFrom(final String fromAccount, String toAccount, String content) {
        final CustomNotification notification = new CustomNotification();
        notification.setSessionId(toAccount);
        notification.setContent(content);
        post(new Runnable() {
            @Override
            public void run() {
                INSTANCE.deliverNotification(fromAccount, notification, new Call<Void>());
            }
        });
    }

    /** Another device logs in with this account: if it is logged in here, it is kicked out (KICKOUT). */
    public static void kick(final String kickedAccount) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (INSTANCE) {
                    if (kickedAccount == null || !kickedAccount.equals(INSTANCE.account)) {
                        return;
                    }
                    INSTANCE.account = null;
                    INSTANCE.chattingAccount = null;
                }
                INSTANCE.setStatus(StatusCode.KICKOUT);
            }
        });
    }

    /** Forgets every user, message and file, and logs this client out (no events). */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.users.clear();
            INSTANCE.boxes.clear();
            INSTANCE.files.clear();
            INSTANCE.account = null;
            INSTANCE.chattingAccount = null;
            INSTANCE.status = StatusCode.UNLOGIN;
        }
    }

    // ---------------------------------------------------------------- client

    /** A new process: keeps the options, drops the previous client state, logs in with info if given. */
    public void init(Context context, LoginInfo info, SDKOptions options) {
        synchronized (this) {
            this.context = context;
            this.options = options;
            account = null;
            chattingAccount = null;
            status = StatusCode.UNLOGIN;
            onlineObservers.clear();
            receiveObservers.clear();
            msgStatusObservers.clear();
            recentObservers.clear();
            notificationObservers.clear();
        }
        if (options != null && options.sdkStorageRootPath != null) {
            new File(options.sdkStorageRootPath).mkdirs();
        }
        if (info != null) {
            login(info);
        }
    }

    public synchronized String getAccount() {
        return account;
    }

    public synchronized StatusCode getStatus() {
        return status;
    }

    @Override
    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        final Call<LoginInfo> call = new Call<>();
        post(new Runnable() {
            @Override
            public void run() {
                if (call.aborted) {
                    return;
                }
                // Any non-empty token is accepted for any account, and unknown accounts are
                // created on the spot, unlike the SDK, whose server checks the token and answers
                // 302 on a mismatch.
                if (info == null || isEmpty(info.getAccount()) || isEmpty(info.getToken())) {
                    call.fail(BAD_LOGIN);
                    return;
                }
                List<IMMessage> offline;
                synchronized (InMemoryServer.this) {
                    account = info.getAccount();
                    chattingAccount = null;
                    if (!users.containsKey(account)) {
                        users.put(account, new NimUserInfo(account, null, null));
                    }
                    Box box = box(account);
                    offline = new ArrayList<>(box.offline);
                    box.offline.clear();
                }
                setStatus(StatusCode.LOGINING);
                setStatus(StatusCode.LOGINED);
                if (!offline.isEmpty()) {
                    emit(receiveObservers, offline);
                }
                call.succeed(info);
            }
        });
        return call;
    }

    @Override
    public void logout() {
        synchronized (this) {
            account = null;
            chattingAccount = null;
            if (status == StatusCode.UNLOGIN) {
                return;
            }
            status = StatusCode.UNLOGIN;
        }
        emitLater(onlineObservers, StatusCode.UNLOGIN);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(onlineObservers, observer, register);
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(receiveObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe(msgStatusObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(recentObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        observe(notificationObservers, observer, register);
    }

    @Override
    public InvocationFuture<Void> sendMessage(final IMMessage message, boolean resend) {
        final Call<Void> call = new Call<>();
        message.setStatus(MsgStatusEnum.sending);
        final String from = getAccount();
        post(new Runnable() {
            @Override
            public void run() {
                send(from, message, call, true);
            }
        });
        return call;
    }

    @Override
    public synchronized InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor,
            QueryDirectionEnum direction, int limit, boolean asc) {
        Call<List<IMMessage>> call = new Call<>();
        if (account == null) {
            call.fail(LOCAL);
            return call;
        }
        List<IMMessage> session = session(anchor);
        int at = indexOf(session, anchor.getUuid());
        List<IMMessage> page;
        if (direction == QueryDirectionEnum.QUERY_NEW) {
            int start = at >= 0 ? at + 1 : count(session, anchor.getTime(), true);
            page = new ArrayList<>(session.subList(start, (int) Math.min((long) start + limit, session.size())));
        } else {
            int end = at >= 0 ? at : older(session, anchor.getTime());
            page = new ArrayList<>(session.subList(Math.max(0, end - limit), end));
        }
        if (!asc) {
            Collections.reverse(page);
        }
        call.succeed(page);
        return call;
    }

    @Override
    public synchronized InvocationFuture<List<IMMessage>> queryMessageListByType(MsgTypeEnum type, IMMessage anchor,
            int limit) {
        Call<List<IMMessage>> call = new Call<>();
        if (account == null) {
            call.fail(LOCAL);
            return call;
        }
        List<IMMessage> session = session(anchor);
        int at = indexOf(session, anchor.getUuid());
        int end = at >= 0 ? at : older(session, anchor.getTime());
        List<IMMessage> found = new ArrayList<>();
        for (int i = end - 1; i >= 0 && found.size() < limit; i--) {
            if (session.get(i).getMsgType() == type) {
                found.add(session.get(i));
            }
        }
        call.succeed(found);
        return call;
    }

    @Override
    public synchronized void deleteChattingHistory(IMMessage message) {
        if (account != null) {
            remove(box(account).messages, message.getUuid());
        }
    }

    @Override
    public AbortableFuture<Void> downloadAttachment(final IMMessage message, final boolean thumb) {
        final Call<Void> call = new Call<>();
        if (!(message.getAttachment() instanceof FileAttachment)) {
            call.fail(BAD_ARGUMENT);
            return call;
        }
        message.setAttachStatus(AttachStatusEnum.transferring);
        post(new Runnable() {
            @Override
            public void run() {
                if (call.aborted) {
                    return;
                }
                FileAttachment attachment = (FileAttachment) message.getAttachment();
                byte[] data;
                File dir;
                synchronized (InMemoryServer.this) {
                    data = files.get(attachment.getUrl());
                    dir = options != null && options.sdkStorageRootPath != null
                            ? new File(options.sdkStorageRootPath, "image") : new File(context.getCacheDir(), "nim/image");
                }
                int code = OK;
                if (data == null) {
                    code = NOT_FOUND;
                } else {
                    File file = new File(dir, message.getUuid() + (thumb ? "_thumb" : ""));
                    dir.mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                        if (thumb) {
                            attachment.setThumbPath(file.getPath());
                        } else {
                            attachment.setPath(file.getPath());
                        }
                    } catch (IOException e) {
                        code = LOCAL;
                    }
                }
                message.setAttachStatus(code == OK ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
                emit(msgStatusObservers, message);
                if (code == OK) {
                    call.succeed(null);
                } else {
                    call.fail(code);
                }
            }
        });
        return call;
    }

    @Override
    public void setChattingAccount(String chatting, SessionTypeEnum sessionType) {
        RecentContact cleared;
        synchronized (this) {
            chattingAccount = chatting;
            cleared = chatting == null ? null : clearUnread(chatting);
        }
        if (cleared != null) {
            emitLater(recentObservers, Collections.singletonList(cleared));
        }
    }

    @Override
    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        Call<List<RecentContact>> call = new Call<>();
        if (account == null) {
            call.fail(LOCAL);
            return call;
        }
        List<RecentContact> contacts = new ArrayList<>();
        for (String contactId : box(account).recent.keySet()) {
            contacts.add(contact(account, contactId));
        }
        Collections.sort(contacts, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        call.succeed(contacts);
        return call;
    }

    @Override
    public void clearUnreadCount(String contactId, SessionTypeEnum sessionType) {
        RecentContact cleared;
        synchronized (this) {
            cleared = clearUnread(contactId);
        }
        if (cleared != null) {
            emitLater(recentObservers, Collections.singletonList(cleared));
        }
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        int total = 0;
        if (account != null) {
            for (int count : box(account).unread.values()) {
                total += count;
            }
        }
        return total;
    }

    @Override
    public InvocationFuture<Void> sendCustomNotification(final CustomNotification notification) {
        final Call<Void> call = new Call<>();
        final String from = getAccount();
        post(new Runnable() {
            @Override
            public void run() {
                deliverNotification(from, notification, call);
            }
        });
        return call;
    }

    @Override
    public synchronized NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    @Override
    public synchronized List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> found = new ArrayList<>();
        for (String id : accounts) {
            if (users.containsKey(id)) {
                found.add(users.get(id));
            }
        }
        return found;
    }

    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        Call<List<NimUserInfo>> call = new Call<>();
        call.succeed(getUserInfoList(accounts));
        return call;
    }

    // ---------------------------------------------------------------- internals (main thread)

    /** Stores a message for sender and receiver (uploading its file) and tells this client what concerns it. */
    private void send(String from, IMMessage message, Call<Void> call, boolean fromThisClient) {
        String to = message.getSessionId();
        IMMessage received = null;
        int code;
        boolean senderHere, receiverHere, remind;
        synchronized (this) {
            code = from == null || (fromThisClient && !from.equals(account)) ? LOCAL
                    : isEmpty(to) ? BAD_ARGUMENT : upload(message);
            if (code == OK) {
                message.setFromAccount(from);
                message.setDirect(MsgDirectionEnum.Out);
                message.setTime(nextTime());
                message.setStatus(MsgStatusEnum.success);
                if (message.getAttachment() != null) {
                    message.setAttachStatus(AttachStatusEnum.transferred);
                }
                Box out = box(from);
                remove(out.messages, message.getUuid());
                out.messages.add(message);
                out.recent.put(to, message);
                Box in = box(to);
                if (indexOf(in.messages, message.getUuid()) < 0) {
                    received = copyFor(from, message);
                    in.messages.add(received);
                    in.recent.put(from, received);
                    boolean online = to.equals(account);
                    if (!(online && from.equals(chattingAccount))) {
                        in.unread.put(from, unread(in, from) + 1);
                    }
                    if (!online) {
                        in.offline.add(received);
                    }
                }
            } else {
                message.setStatus(MsgStatusEnum.fail);
                if (message.getAttachment() != null) {
                    message.setAttachStatus(AttachStatusEnum.fail);
                }
            }
            senderHere = code == OK && from.equals(account);
            receiverHere = received != null && to.equals(account);
            remind = receiverHere && !from.equals(chattingAccount);
        }
        if (fromThisClient) {
            emit(msgStatusObservers, message);
        }
        if (senderHere) {
            emit(recentObservers, Collections.singletonList(contact(from, to)));
        }
        if (receiverHere) {
            emit(receiveObservers, Collections.singletonList(received));
            emit(recentObservers, Collections.singletonList(contact(to, from)));
        }
        if (remind) {
            remind(received);
        }
        if (code == OK) {
            call.succeed(null);
        } else {
            call.fail(code);
        }
    }

    /** Keeps the bytes of a message's file on the server under its url. */
    private int upload(IMMessage message) {
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return OK;
        }
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        if (attachment.getUrl() != null && files.containsKey(attachment.getUrl())) {
            return OK;
        }
        try {
            byte[] data = Files.readAllBytes(new File(attachment.getPath()).toPath());
            String url = "nim-store://" + message.getUuid();
            files.put(url, data);
            attachment.setUrl(url);
            return OK;
        } catch (IOException | RuntimeException e) {
            return NOT_FOUND;
        }
    }

    /** The receiver's copy: same uuid and time, session = the sender, file not yet downloaded. */
    private static IMMessage copyFor(String from, IMMessage message) {
        IMMessage copy = new IMMessage(message.getUuid(), from, message.getSessionType(), message.getMsgType(),
                MsgDirectionEnum.In, message.getTime());
        copy.setFromAccount(from);
        copy.setContent(message.getContent());
        copy.setStatus(MsgStatusEnum.success);
        // Only image attachments reach the receiver's copy, unlike the SDK, which delivers every
        // attachment type. A message carrying any other FileAttachment arrives at the receiver
        // with its type and content but no attachment at all.
        if (message.getAttachment() instanceof ImageAttachment) {
            ImageAttachment source = (ImageAttachment) message.getAttachment();
            ImageAttachment attachment = new ImageAttachment();
            attachment.setUrl(source.getUrl());
            attachment.setSize(source.getSize());
            attachment.setDisplayName(source.getDisplayName());
            attachment.setWidth(source.getWidth());
            attachment.setHeight(source.getHeight());
            copy.setAttachment(attachment);
        }
        return copy;
    }

    private void deliverNotification(String from, CustomNotification notification, Call<Void> call) {
        String to = notification.getSessionId();
        if (from == null || isEmpty(to)) {
            call.fail(from == null ? LOCAL : BAD_ARGUMENT);
            return;
        }
        CustomNotification received = new CustomNotification();
        received.setSessionId(to);
        received.setSessionType(notification.getSessionType());
        received.setContent(notification.getContent());
        received.setFromAccount(from);
        received.setTime(nextTime());
        if (to.equals(getAccount())) {
            emit(notificationObservers, received);
        }
        call.succeed(null);
    }

    /** The status-bar reminder of a received message: the sender's name and the text; a tap opens the entrance. */
    private void remind(IMMessage message) {
        StatusBarNotificationConfig config;
        NimUserInfo sender;
        synchronized (this) {
            config = options == null ? null : options.statusBarNotificationConfig;
            sender = users.get(message.getFromAccount());
        }
        // Of the notification config, only the entrance, the small icon and the LED values are
        // used. The SDK's other reminder settings, such as ring and vibrate, have no effect here,
        // and nothing is shown if no entrance is set.
        if (config == null || config.notificationEntrance == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("nim_message", "消息提醒",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, config.notificationEntrance)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent open = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = sender != null && sender.getName() != null ? sender.getName() : message.getFromAccount();
        String text = message.getMsgType() == MsgTypeEnum.image ? "[图片]" : message.getContent();
        // The notification id is the sender's account hash, so a newer message from the same
        // sender replaces the shown reminder instead of adding another.
        manager.notify(message.getFromAccount().hashCode(), new NotificationCompat.Builder(context, "nim_message")
                .setSmallIcon(config.notificationSmallIconId)
                .setContentTitle(title)
                .setContentText(text)
                .setLights(config.ledARGB, config.ledOnMs, config.ledOffMs)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    private void setStatus(StatusCode code) {
        synchronized (this) {
            status = code;
        }
        emit(onlineObservers, code);
    }

    private RecentContact clearUnread(String contactId) {
        if (account == null || unread(box(account), contactId) == 0) {
            return null;
        }
        box(account).unread.remove(contactId);
        return contact(account, contactId);
    }

    private synchronized RecentContact contact(String owner, String contactId) {
        Box box = box(owner);
        return new RecentContact(contactId, box.recent.get(contactId), unread(box, contactId));
    }

    private static int unread(Box box, String contactId) {
        Integer count = box.unread.get(contactId);
        return count == null ? 0 : count;
    }

    private Box box(String owner) {
        Box box = boxes.get(owner);
        if (box == null) {
            box = new Box();
            boxes.put(owner, box);
        }
        return box;
    }

    /** This client's messages of the anchor's session, oldest first. */
    private List<IMMessage> session(IMMessage anchor) {
        List<IMMessage> session = new ArrayList<>();
        for (IMMessage message : box(account).messages) {
            if (message.getSessionType() == anchor.getSessionType()
                    && message.getSessionId() != null && message.getSessionId().equals(anchor.getSessionId())) {
                session.add(message);
            }
        }
        return session;
    }

    /** How many messages lie before an anchor that is not stored; time 0 means after the newest. */
    private static int older(List<IMMessage> session, long time) {
        return time == 0 ? session.size() : count(session, time, false);
    }

    private static int count(List<IMMessage> session, long time, boolean inclusive) {
        int n = 0;
        for (IMMessage message : session) {
            if (message.getTime() < time || (inclusive && message.getTime() == time)) {
                n++;
            }
        }
        return n;
    }

    private static int indexOf(List<IMMessage> messages, String uuid) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    private static void remove(List<IMMessage> messages, String uuid) {
        int index = indexOf(messages, uuid);
        if (index >= 0) {
            messages.remove(index);
        }
    }

    /** Server time: strictly increasing, so messages keep their order even within one millisecond. */
    private synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private synchronized <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    private <T> void emit(List<Observer<T>> observers, T event) {
        List<Observer<T>> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        for (Observer<T> observer : copy) {
            observer.onEvent(event);
        }
    }

    private <T> void emitLater(final List<Observer<T>> observers, final T event) {
        post(new Runnable() {
            @Override
            public void run() {
                emit(observers, event);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A pending result; the callback runs on the main Looper once both the result and the callback are there. */
    private static final class Call<T> implements AbortableFuture<T> {
        private RequestCallback<T> callback;
        private boolean done;
        private boolean ok;
        private boolean aborted;
        private T result;
        private int code;

        @Override
        public synchronized void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            if (done) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch();
                    }
                });
            }
        }

        @Override
        public synchronized boolean abort() {
            if (done) {
                return false;
            }
            aborted = true;
            return true;
        }

        void succeed(T value) {
            synchronized (this) {
                result = value;
                ok = true;
                done = true;
            }
            dispatch();
        }

        void fail(int failure) {
            synchronized (this) {
                code = failure;
                done = true;
            }
            dispatch();
        }

        private void dispatch() {
            RequestCallback<T> target;
            synchronized (this) {
                target = aborted ? null : callback;
                callback = null;
            }
            if (target == null) {
                return;
            }
            if (ok) {
                target.onSuccess(result);
            } else {
                target.onFailed(code);
            }
        }
    }
}
