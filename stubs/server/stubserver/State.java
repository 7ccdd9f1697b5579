// Stand-in server for this build: the state the stand-in for the app's own server keeps in memory
// (users, SMS codes, sessions, topics, likes, comments, gifts, balances, bills, messages, orders,
// STS keys and stored OSS objects), with the seed it starts from.
package stubserver;

import com.netease.nimlib.InMemoryServer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Guarded by its own monitor: the handlers run every request inside synchronized (state). */
final class State {

    static final String IMG_HOST = "http://img.app.example/";      // served from bucket example-bucket
    static final String CDN_HOST = "http://img-cdn.example/";       // served from bucket your-bucket-name
    static final String AVATAR_BUCKET = "example-bucket";
    static final String TOPIC_BUCKET = "your-bucket-name";
    static final String OSS_DOMAIN = "oss-cn-shanghai.aliyuncs.com";
    static final String LATEST_VERSION = "1.0.1";
    int latestVersionForced;              // 1: the latest version must be installed

    static final class User {
        int id;
        String showId, phone, nickName, portrait, introduction, yunxinId, yunxinToken, userPassTime;
        int sex, userType, isPerfected, locked;
        String pushToken, deviceType, deviceVersion;
        BigDecimal balance = BigDecimal.ZERO;   // account 0: recharged, spent on gifts
        BigDecimal rewards = BigDecimal.ZERO;   // account 1: gifts received, withdrawn
        String alipayId, alipayNick;
        final Set<Integer> giftedTo = new HashSet<Integer>();
    }

    static final class Topic {
        int id, userId, reviewStatus = 1;
        String content, imageUrls, videoUrl = "", videoScreenshotUrl = "", createTime, updateTime;
        boolean deleted;
        final Set<Integer> likedBy = new HashSet<Integer>();
        int commentCount, enjoyCount;
    }

    static final class Comment {
        int id, postId, userId, replyCommentId;
        String content, createTime;
    }

    static final class Gift {
        int id, money;
        String picUrl, picSmallUrl;
    }

    static final class Enjoy {
        int id, postId, fromUserId, targetId, giftId, money;
        String content, createTime;
    }

    static final class Bill {
        String orderId, typeName, createTime, amount;
        int userId, account, orderType;   // orderType 0 = income (+), 1 = expense (-)
    }

    static final class Message {
        int id, toUserId, type, fromUserId, postId;   // type 1 = notification, 2 = system
        String title, content, createTime;
        boolean read;
    }

    static final class Order {
        String orderId, money, createTime;
        int userId, topUpId, payType, status;        // status 0 = waiting for payment, 1 = paid
    }

    static final class Withdrawal {
        String id, money, alipayId, createTime;
        int userId;
    }

    static final class Report {
        int id, reporterId, reportedId, type;
        String createTime;
    }

    static final class Sts {
        String accessKeyId, accessKeySecret, securityToken;
        int userId;
        long expires;
    }

    static final class StoredObject {
        byte[] data;
        String contentType, etag;
        long crc64;
    }

    final SecureRandom random = new SecureRandom();
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    final Map<String, Integer> sessions = new HashMap<String, Integer>();
    final List<Topic> topics = new ArrayList<Topic>();
    final List<Comment> comments = new ArrayList<Comment>();
    final List<Gift> gifts = new ArrayList<Gift>();
    final List<Enjoy> enjoys = new ArrayList<Enjoy>();
    final List<Bill> bills = new ArrayList<Bill>();
    final List<Message> messages = new ArrayList<Message>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
    final List<Report> reports = new ArrayList<Report>();
    final List<String[]> topUps = new ArrayList<String[]>();   // {id, topUpMoney}
    final Map<String, Sts> stsKeys = new HashMap<String, Sts>();
    final Map<String, StoredObject> objects = new HashMap<String, StoredObject>();  // "bucket/key"
    private int nextUserId = 10001, nextTopicId = 1, nextCommentId = 1, nextEnjoyId = 1,
            nextMessageId = 1, nextReportId = 1, nextOrderSeq = 1;

    /**
     * Users, topics, gifts, orders and balances are held only in memory and rebuilt from the same
     * seed on every start, so nothing a client does survives a restart.
     */
    State() {
        seed();
    }

    // ---- time ------------------------------------------------------------------------------

    static String iso(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(millis));
    }

    static String now() {
        return iso(System.currentTimeMillis());
    }

    String randomHex(int chars) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < chars) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    String randomAlnum(int chars) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars; i++) {
            sb.append(abc.charAt(random.nextInt(abc.length())));
        }
        return sb.toString();
    }

    // ---- users and sessions ----------------------------------------------------------------

    User userById(int id) {
        return users.get(id);
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) return u;
        }
        return null;
    }

    User userByShowId(String showId) {
        for (User u : users.values()) {
            if (showId.equals(u.showId)) return u;
        }
        return null;
    }

    User userByYunxinId(String yunxinId) {
        for (User u : users.values()) {
            if (yunxinId.equals(u.yunxinId)) return u;
        }
        return null;
    }

    User userBySession(String sessionId) {
        if (sessionId == null || sessionId.length() == 0) return null;
        Integer id = sessions.get(sessionId);
        return id == null ? null : users.get(id);
    }

    User createUser(String phone) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.showId = String.valueOf(800000 + u.id - 10000);
        u.yunxinId = "im" + u.id;
        u.yunxinToken = randomHex(32);
        u.userPassTime = now();
        users.put(u.id, u);
        systemMessage(u.id, "欢迎来到怪兽！完善资料后就可以浏览、点赞、评论和投喂了。");
        return u;
    }

    /** Gives the user's IM account the name and avatar chats show, as the app's server does at the IM server. */
    static void registerIm(User u) {
        InMemoryServer.register(u.yunxinId, u.nickName, u.portrait);
    }

    String newSession(User u) {
        String sessionId = randomHex(32);
        sessions.put(sessionId, u.id);
        return sessionId;
    }

    /** The service account customers chat with: the first servicer. */
    User servicer() {
        for (User u : users.values()) {
            if (u.userType == 1) return u;
        }
        return null;
    }

    String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---- topics ----------------------------------------------------------------------------

    Topic topic(int id) {
        for (Topic t : topics) {
            if (t.id == id) return t;
        }
        return null;
    }

    Topic addTopic(int userId, String content, String imageUrls, long created) {
        Topic t = new Topic();
        t.id = nextTopicId++;
        t.userId = userId;
        t.content = content;
        t.imageUrls = imageUrls;
        t.createTime = iso(created);
        t.updateTime = t.createTime;
        topics.add(t);
        return t;
    }

    /** Live topics, newest first, of one poster or of everyone (userId 0). */
    List<Topic> liveTopics(int userId) {
        List<Topic> list = new ArrayList<Topic>();
        for (Topic t : topics) {
            if (!t.deleted && (userId == 0 || t.userId == userId)) list.add(t);
        }
        Collections.reverse(list);
        return list;
    }

    Comment addComment(int postId, int userId, String content, int replyCommentId, long created) {
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.postId = postId;
        c.userId = userId;
        c.content = content;
        c.replyCommentId = replyCommentId;
        c.createTime = iso(created);
        comments.add(c);
        Topic t = topic(postId);
        t.commentCount++;
        User from = users.get(userId);
        if (t.userId != userId) {
            notifyMessage(t.userId, from, postId, "评论了你的动态：" + content);
        }
        return c;
    }

    Gift gift(int id) {
        for (Gift g : gifts) {
            if (g.id == id) return g;
        }
        return null;
    }

    /** Spends the sender's balance (the caller checked it), credits the poster's rewards. */
    Enjoy sendGift(User from, Topic t, Gift g, String content, long created) {
        User to = users.get(t.userId);
        BigDecimal money = new BigDecimal(g.money);
        from.balance = from.balance.subtract(money);
        to.rewards = to.rewards.add(money);
        from.giftedTo.add(to.id);
        Enjoy e = new Enjoy();
        e.id = nextEnjoyId++;
        e.postId = t.id;
        e.fromUserId = from.id;
        e.targetId = to.id;
        e.giftId = g.id;
        e.money = g.money;
        e.content = content;
        e.createTime = iso(created);
        enjoys.add(e);
        t.enjoyCount++;
        addBill(from.id, 0, "投喂怪兽口粮", 1, money, created);
        addBill(to.id, 1, "收到怪兽口粮", 0, money, created);
        notifyMessage(to.id, from, t.id, "投喂了你" + g.money + "份怪兽口粮" + (content.length() > 0 ? "：" + content : ""));
        return e;
    }

    // ---- money -----------------------------------------------------------------------------

    Bill addBill(int userId, int account, String typeName, int orderType, BigDecimal amount, long created) {
        Bill b = new Bill();
        b.orderId = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(created))
                + String.format(Locale.US, "%06d", nextOrderSeq++);
        b.userId = userId;
        b.account = account;
        b.typeName = typeName;
        b.orderType = orderType;
        b.amount = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        b.createTime = iso(created);
        bills.add(b);
        return b;
    }

    Order newOrder(User u, String[] topUp, int payType) {
        Order o = new Order();
        o.orderId = "R" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format(Locale.US, "%06d", nextOrderSeq++);
        o.userId = u.id;
        o.topUpId = Integer.parseInt(topUp[0]);
        o.money = topUp[1];
        o.payType = payType;
        o.createTime = now();
        orders.put(o.orderId, o);
        return o;
    }

    /** Credits a paid order once. */
    boolean payOrder(Order o, long when) {
        if (o.status == 1) return false;
        o.status = 1;
        User u = users.get(o.userId);
        BigDecimal money = new BigDecimal(o.money);
        u.balance = u.balance.add(money);
        addBill(u.id, 0, "充值", 0, money, when);
        systemMessage(u.id, "充值成功：" + o.money + "元已到账，获得" + o.money + "份怪兽口粮。");
        return true;
    }

    // ---- messages --------------------------------------------------------------------------

    void notifyMessage(int toUserId, User from, int postId, String content) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.toUserId = toUserId;
        m.type = 1;
        m.fromUserId = from.id;
        m.postId = postId;
        m.title = from.nickName;
        m.content = content;
        m.createTime = now();
        messages.add(m);
    }

    void systemMessage(int toUserId, String content) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.toUserId = toUserId;
        m.type = 2;
        m.title = "系统消息";
        m.content = content;
        m.createTime = now();
        messages.add(m);
    }

    Report addReport(int reporterId, int reportedId, int type) {
        Report r = new Report();
        r.id = nextReportId++;
        r.reporterId = reporterId;
        r.reportedId = reportedId;
        r.type = type;
        r.createTime = now();
        reports.add(r);
        return r;
    }

    // ---- seed ------------------------------------------------------------------------------

    private User seedUser(String phone, String nickName, int sex, int userType, String intro) {
        User u = createUser(phone);
        u.nickName = nickName;
        u.sex = sex;
        u.userType = userType;
        u.introduction = intro;
        u.isPerfected = 1;
        u.yunxinToken = "token" + u.id;
        String key = "avatar/" + u.showId + "/seed_" + u.id + "_200X200.png";
        putObject(AVATAR_BUCKET, key, Media.image(200, 200, u.id), "image/png");
        u.portrait = IMG_HOST + key;
        registerIm(u);
        return u;
    }

    /**
     * Stored objects are kept only in this in-memory map, keyed "bucket/key", so uploads and the
     * seeded images are lost when the process stops, unlike objects put into OSS, which stay in
     * the bucket.
     */
    StoredObject putObject(String bucket, String key, byte[] data, String contentType) {
        StoredObject o = new StoredObject();
        o.data = data;
        o.contentType = contentType == null || contentType.length() == 0 ? "application/octet-stream" : contentType;
        o.etag = Media.md5Hex(data);
        o.crc64 = Media.crc64(data);
        objects.put(bucket + "/" + key, o);
        return o;
    }

    private void seed() {
        long hour = 3600 * 1000L;
        long t0 = System.currentTimeMillis() - 30 * hour;

        User servicer = seedUser("13800000000", "怪兽小助手", 1, 1, "官方客服，有问题随时找我");
        User ming = seedUser("13800000001", "小明", 0, 0, "喜欢拍照");
        User hong = seedUser("13800000002", "小红", 1, 0, "");
        servicer.alipayId = "2088102000010001";
        servicer.alipayNick = "138****0000";

        String[] moneys = {"6", "30", "68", "128", "328", "648"};
        for (int i = 0; i < moneys.length; i++) {
            topUps.add(new String[]{String.valueOf(i + 1), moneys[i]});
        }

        int[] giftMoney = {1, 5, 10, 20, 52, 99, 188, 520};
        for (int i = 0; i < giftMoney.length; i++) {
            Gift g = new Gift();
            g.id = i + 1;
            g.money = giftMoney[i];
            String key = "gift/gift_" + g.id + "_160X160.png";
            String small = "gift/gift_" + g.id + "_small_64X64.png";
            putObject(TOPIC_BUCKET, key, Media.image(160, 160, 100 + g.id), "image/png");
            putObject(TOPIC_BUCKET, small, Media.image(64, 64, 100 + g.id), "image/png");
            g.picUrl = CDN_HOST + key;
            g.picSmallUrl = CDN_HOST + small;
            gifts.add(g);
        }

        String[] texts = {"今天的晚霞特别好看", "新到的一批手办，欢迎来看看", "周末去爬山了", "推荐一本好书",
                "咖啡拉花练习第十天", "雨后的街道", "猫咪又在键盘上睡着了", "自己做的蛋糕", "夜跑五公里打卡",
                "海边的日出"};
        for (int i = 0; i < 25; i++) {
            int id = nextTopicId;
            StringBuilder urls = new StringBuilder();
            for (int k = 0; k < i % 4; k++) {
                String key = "avatar/" + servicer.showId + "/seed_topic_" + id + "_" + k + "_320X240.png";
                putObject(TOPIC_BUCKET, key, Media.image(320, 240, id * 10 + k), "image/png");
                if (urls.length() > 0) urls.append(',');
                urls.append(CDN_HOST).append(key);
            }
            addTopic(servicer.id, texts[i % texts.length] + " #" + (i + 1), urls.toString(), t0 + i * hour);
        }
        Topic newest = topics.get(24);
        Topic second = topics.get(23);

        topics.get(20).likedBy.add(ming.id);
        newest.likedBy.add(ming.id);
        newest.likedBy.add(hong.id);

        addComment(newest.id, ming.id, "好漂亮！", 0, t0 + 25 * hour);
        addComment(newest.id, hong.id, "在哪里拍的？", 0, t0 + 26 * hour);
        addComment(newest.id, servicer.id, "就在小区楼下", 0, t0 + 27 * hour);
        for (int i = 0; i < 22; i++) {
            addComment(second.id, i % 2 == 0 ? ming.id : hong.id, "第" + (i + 1) + "条评论", 0, t0 + 24 * hour + i * 60000L);
        }

        Order o = newOrder(ming, new String[]{"0", "300"}, 0);
        o.createTime = iso(t0);
        payOrder(o, t0);
        sendGift(ming, topics.get(21), gift(6), "", t0 + 22 * hour);
        int[] seedGifts = {1, 2, 3, 4, 5, 3};
        for (int i = 0; i < seedGifts.length; i++) {
            sendGift(ming, newest, gift(seedGifts[i]), i == 0 ? "支持一下" : "", t0 + 25 * hour + i * 60000L);
        }
        // ming: 300 - (1+5+10+20+52+10) - 99 = 103 left; servicer: 197 in rewards.
    }
}
