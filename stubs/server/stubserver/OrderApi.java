// Stand-in server for this build: the ironman-order API of the stand-in for the app's own server
// (gift catalogue and gifts sent, balances, bills, top-up options and recharge orders with Alipay's
// payment notification, the payout account, withdrawals, notification and system messages).
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class OrderApi {

    static final String APP_ID = "2021000000000000";
    static final String PID = "2088000000000000";
    static final String NOTIFY_URL = "https://api.example:8543/ironman-order/alipay/notify.do";

    private final StubServer server;
    private final State state;

    OrderApi(StubServer server) {
        this.server = server;
        this.state = server.state;
    }

    /** The answer for one path under /ironman-order, or null when there is no such endpoint. */
    Object call(String path, StubServer.Req r, State.User user) throws Exception {
        if (path.equals("/enjoy/getEnjoyConfig.do")) return giftCatalogue();
        if (path.equals("/enjoy/page/getEnjoyByPage.do")) return enjoyPage(r);
        if (path.equals("/enjoy/isLogin/addEnjoy.do")) return sendGift(r, user);
        if (path.equals("/userAccount/isLogin/getUserMoney.do")) return userMoney(r, user);
        if (path.equals("/userAccount/isLogin/page/getOrderHistoryByPage.do")) return bills(r, user);
        if (path.equals("/isLogin/userRecharge/getTopUpList.do")) return topUpList();
        if (path.equals("/isLogin/userRecharge/rechargeMoney.do")) return recharge(r, user);
        if (path.equals("/alipay/notify.do")) return payNotify(r);
        if (path.equals("/isLogin/alipay/getLoginSign.do")) return loginSign(r, user);
        if (path.equals("/isLogin/alipay/bindAlipay.do")) return bindAlipay(r, user);
        if (path.equals("/isLogin/alipay/deleteAlipay.do")) return deleteAlipay(user);
        if (path.equals("/isLogin/withdrawals/applyWithdrawals.do")) return withdraw(r, user);
        if (path.equals("/page/isLogin/message/getmsg.do")) return messages(r, user);
        return null;
    }

    // ---- gifts ----------------------------------------------------------------------------------

    private Object giftCatalogue() {
        List<Object> list = new ArrayList<Object>();
        for (State.Gift g : state.gifts) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", g.id);
            m.put("money", g.money);
            m.put("picUrl", g.picUrl);
            m.put("picSmallUrl", g.picSmallUrl);
            list.add(m);
        }
        return StubServer.page(list, 1, Math.max(1, list.size()));
    }

    private Map<String, Object> enjoyJson(State.Enjoy e) {
        State.User from = state.userById(e.fromUserId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", e.id);
        m.put("userId", from.id);
        m.put("nickName", from.nickName);
        m.put("portrait", from.portrait);
        m.put("userType", from.userType);
        m.put("picSmallUrl", state.gift(e.giftId).picSmallUrl);
        m.put("money", e.money);
        m.put("content", e.content);
        m.put("createTime", e.createTime);
        return m;
    }

    /** Gifts sent to one topic, newest first. */
    private Object enjoyPage(StubServer.Req r) {
        int postId = r.i("postId", 0);
        List<Object> list = new ArrayList<Object>();
        for (int i = state.enjoys.size() - 1; i >= 0; i--) {
            State.Enjoy e = state.enjoys.get(i);
            if (e.postId == postId) list.add(enjoyJson(e));
        }
        return StubServer.page(list, r.i("page", 1), r.i("rows", 20));
    }

    private Object sendGift(StubServer.Req r, State.User u) {
        State.Topic t = state.topic(r.i("postId", 0));
        if (t == null || t.deleted) return StubServer.fail("5", "该动态已被删除");
        State.Gift g = state.gift(r.i("enjoyConfigId", 0));
        if (g == null || r.i("money", -1) != g.money) return StubServer.fail("1", "口粮信息有误，请重新选择");
        if (t.userId == u.id) return StubServer.fail("1", "不能投喂自己");
        if (u.balance.compareTo(new BigDecimal(g.money)) < 0) return StubServer.fail("1", "余额不足，请先充值");
        State.Enjoy e = state.sendGift(u, t, g, r.p("content"), System.currentTimeMillis());
        return StubServer.ok("投喂成功", enjoyJson(e));
    }

    // ---- balances and bills ------------------------------------------------------------------------

    /** UserMoney: type 0 = the balance for gifts, 1 = the rewards to withdraw (with the payout account). */
    private Object userMoney(StubServer.Req r, State.User u) {
        boolean rewards = r.i("type", 0) == 1;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("allMoney", rewards ? u.rewards : u.balance);
        if (rewards) {
            m.put("alipayId", u.alipayId);
            m.put("alipayNick", u.alipayNick);
            m.put("tips", new String[]{"收益来自TA人投喂的怪兽口粮，1份口粮 = 1元", "每次提现将提取全部可提现收益到绑定的支付宝账户",
                    "提现申请提交后预计1-3个工作日到账"});
        } else {
            m.put("tips", new String[]{"1元 = 1份怪兽口粮", "充值后不可退款"});
        }
        return StubServer.ok(m);
    }

    /** Bill: billType 0 = the balance account, 1 = the rewards account; newest first. */
    private Object bills(StubServer.Req r, State.User u) {
        int account = r.i("billType", 0);
        List<Object> list = new ArrayList<Object>();
        for (int i = state.bills.size() - 1; i >= 0; i--) {
            State.Bill b = state.bills.get(i);
            if (b.userId != u.id || b.account != account) continue;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("orderId", b.orderId);
            m.put("typeName", b.typeName);
            m.put("createTime", b.createTime);
            m.put("orderType", b.orderType);
            m.put("amount", b.amount);
            list.add(m);
        }
        return StubServer.page(list, r.i("page", 1), r.i("rows", 20));
    }

    // ---- recharge ------------------------------------------------------------------------------------

    /** RechargeItemModel: {"list": [Recharge {id, topUpMoney}]}. */
    private Object topUpList() {
        List<Object> list = new ArrayList<Object>();
        for (String[] t : state.topUps) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", Integer.parseInt(t[0]));
            m.put("topUpMoney", t[1]);
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", list);
        return StubServer.ok(data);
    }

    private JsonObject body(StubServer.Req r) {
        try {
            return JsonParser.parseString(BodyCodec.decrypt(r.p("body"))).getAsJsonObject();
        } catch (Exception e) {
            StubServer.log("body not readable: " + e);
            return null;
        }
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** Creates a recharge order and answers the Alipay order string; the balance grows on Alipay's notify. */
    private Object recharge(StubServer.Req r, State.User u) throws Exception {
        JsonObject body = body(r);
        if (body == null) return StubServer.fail("1", "请求数据有误");
        String money = str(body, "money");
        String topUpId = str(body, "topUpId");
        if (!BodyCodec.digest(u.id + money + "top-up" + topUpId).equals(str(body, "cipher"))) {
            return StubServer.fail("1", "请求校验失败");
        }
        String[] topUp = null;
        for (String[] t : state.topUps) {
            if (t[0].equals(topUpId) && t[1].equals(money)) topUp = t;
        }
        if (topUp == null) return StubServer.fail("1", "充值金额有误");
        if (!"0".equals(str(body, "payType"))) return StubServer.fail("1", "暂不支持该支付方式");
        State.Order o = state.newOrder(u, topUp, 0);
        Map<String, String> biz = new LinkedHashMap<String, String>();
        biz.put("out_trade_no", o.orderId);
        biz.put("total_amount", new BigDecimal(o.money).setScale(2).toPlainString());
        biz.put("subject", "怪兽口粮充值");
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        biz.put("timeout_express", "30m");
        TreeMap<String, String> p = new TreeMap<String, String>();
        p.put("app_id", APP_ID);
        p.put("biz_content", StubServer.GSON.toJson(biz));
        p.put("charset", "utf-8");
        p.put("format", "json");
        p.put("method", "alipay.trade.app.pay");
        p.put("notify_url", NOTIFY_URL);
        p.put("sign_type", "RSA2");
        p.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        p.put("version", "1.0");
        return StubServer.ok("下单成功", signed(p));
    }

    /** Alipay's asynchronous payment notification for an order string above. */
    private Object payNotify(StubServer.Req r) {
        State.Order o = state.orders.get(r.p("out_trade_no"));
        String status = r.p("trade_status");
        if (o == null || r.p("total_amount").length() == 0
                || new BigDecimal(r.p("total_amount")).compareTo(new BigDecimal(o.money)) != 0) {
            return "failure";
        }
        if (status.equals("TRADE_SUCCESS") || status.equals("TRADE_FINISHED")) {
            if (state.payOrder(o, System.currentTimeMillis())) StubServer.log("order " + o.orderId + " paid: " + o.money);
        }
        return "success";
    }

    /** "k=v&...&sign=..." with URL-encoded values, signed SHA256withRSA over the plain sorted pairs. */
    private String signed(TreeMap<String, String> p) throws Exception {
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (plain.length() > 0) {
                plain.append('&');
                encoded.append('&');
            }
            plain.append(e.getKey()).append('=').append(e.getValue());
            encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(server.signingKey);
        s.update(plain.toString().getBytes("UTF-8"));
        String sign = java.util.Base64.getEncoder().encodeToString(s.sign());
        return encoded + "&sign=" + URLEncoder.encode(sign, "UTF-8");
    }

    // ---- payout account and withdrawals ----------------------------------------------------------------

    private Object loginSign(StubServer.Req r, State.User u) throws Exception {
        if (!BodyCodec.digest("YOUR_SIGN_KEY").equals(r.p("key"))) return StubServer.fail("1", "请求校验失败");
        TreeMap<String, String> p = new TreeMap<String, String>();
        p.put("apiname", "com.alipay.account.auth");
        p.put("app_id", APP_ID);
        p.put("app_name", "mc");
        p.put("auth_type", "AUTHACCOUNT");
        p.put("biz_type", "openservice");
        p.put("method", "alipay.open.auth.sdk.code.get");
        p.put("pid", PID);
        p.put("product_id", "APP_FAST_LOGIN");
        p.put("scope", "kuaijie");
        p.put("sign_type", "RSA2");
        p.put("target_id", "U" + u.id + "T" + System.currentTimeMillis());
        return StubServer.ok(signed(p));
    }

    /** Binds the Alipay account the auth code stands for. */
    private Object bindAlipay(StubServer.Req r, State.User u) {
        String authCode = r.p("authCode");
        if (authCode.length() == 0) return StubServer.fail("1", "授权失败，请重试");
        u.alipayId = "2088" + String.format("%012d", (authCode.hashCode() & 0x7fffffffL) * 1000 % 1000000000000L);
        u.alipayNick = u.phone.substring(0, 3) + "****" + u.phone.substring(7);
        return StubServer.ok("绑定成功", null);
    }

    private Object deleteAlipay(State.User u) {
        if (u.alipayId == null) return StubServer.fail("1", "尚未绑定支付宝账户");
        u.alipayId = null;
        u.alipayNick = null;
        return StubServer.ok("解绑成功", null);
    }

    private Object withdraw(StubServer.Req r, State.User u) throws Exception {
        JsonObject body = body(r);
        if (body == null) return StubServer.fail("1", "请求数据有误");
        String money = str(body, "money");
        if (!BodyCodec.digest("" + u.id + money + "apply_withdrawal").equals(str(body, "cipher"))) {
            return StubServer.fail("1", "请求校验失败");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(money);
        } catch (NumberFormatException e) {
            return StubServer.fail("1", "提现金额有误");
        }
        if (u.rewards.signum() <= 0 || amount.signum() <= 0) return StubServer.fail("1", "暂无可提现的收益");
        if (amount.compareTo(u.rewards) > 0) return StubServer.fail("1", "提现金额超过可提现收益");
        if (u.alipayId == null) return StubServer.fail("1", "请先绑定支付宝账户");
        u.rewards = u.rewards.subtract(amount);
        State.Withdrawal w = new State.Withdrawal();
        w.id = state.addBill(u.id, 1, "提现", 1, amount, System.currentTimeMillis()).orderId;
        w.userId = u.id;
        w.money = amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
        w.alipayId = u.alipayId;
        w.createTime = State.now();
        state.withdrawals.add(w);
        state.systemMessage(u.id, "你的提现申请（" + w.money + "元）已提交，预计1-3个工作日到账。");
        return StubServer.ok("提现申请已提交，预计1-3个工作日到账", null);
    }

    // ---- messages -------------------------------------------------------------------------------------------

    /** MessageSys list of one type (1 = notifications, 2 = system), newest first; isUpdate marks them read. */
    private Object messages(StubServer.Req r, State.User u) {
        int type = r.i("msgType", 1);
        List<State.Message> mine = new ArrayList<State.Message>();
        int unread = 0;
        for (int i = state.messages.size() - 1; i >= 0; i--) {
            State.Message m = state.messages.get(i);
            if (m.toUserId != u.id || m.type != type) continue;
            mine.add(m);
            if (!m.read) unread++;
        }
        List<Object> list = new ArrayList<Object>();
        for (State.Message m : mine) {
            State.User from = state.userById(m.fromUserId);
            Map<String, Object> j = new LinkedHashMap<String, Object>();
            j.put("createTime", m.createTime);
            j.put("formNickName", from != null ? from.nickName : m.title);
            j.put("msgContent", m.content);
            j.put("fromPortrait", from != null ? from.portrait : null);
            j.put("unreadCount", unread);
            j.put("fromShowId", from != null ? from.showId : null);
            j.put("postId", m.postId);
            j.put("type", m.type);
            j.put("targetYunxinId", from != null ? from.yunxinId : null);
            list.add(j);
        }
        Object page = StubServer.page(list, r.i("page", 1), r.i("rows", 20));
        if ("true".equalsIgnoreCase(r.p("isUpdate"))) {
            for (State.Message m : mine) {
                m.read = true;
            }
        }
        return page;
    }
}
