// Stand-in server for this build: the ironman-user API of the stand-in for the app's own server
// (SMS codes, login, profiles, sessions, reports, chat permission, STS keys, topics, likes,
// comments, versions). Field names follow the app's model classes.
package stubserver;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class UserApi {

    private final State state;

    UserApi(StubServer server) {
        this.state = server.state;
    }

    /** The answer for one path under /ironman-user, or null when there is no such endpoint. */
    Object call(String path, StubServer.Req r, State.User user) throws Exception {
        if (path.equals("/sms/getsms.do")) return sendSms(r);
        if (path.equals("/user/login.do")) return login(r);
        if (path.equals("/user/info/getProfile.do")) return profile(r);
        if (path.equals("/user/info/isLogin/complete.do")) return complete(r, user);
        if (path.equals("/user/info/isLogin/edit.do")) return edit(r, user);
        if (path.equals("/user/info/getServicerInfo.do")) return servicerInfo(r, user);
        if (path.equals("/user/isLogin/logout.do")) return logout(r);
        if (path.equals("/user/isLogin/token/store.do")) return storeToken(r, user);
        if (path.equals("/user/isLogin/report.do")) return report(r, user);
        if (path.equals("/user/isLogin/validate/im.do")) return validateIm(r, user);
        if (path.equals("/sts/isLogin/getAuthToken.do")) return stsToken(user);
        if (path.equals("/userPostsController/getPostList.do")) return postList(r, user);
        if (path.equals("/userPostsController/page/getPost.do")) return userPosts(r, user);
        if (path.equals("/userPostsController/getPostsInfo.do")) return postInfo(r, user);
        if (path.equals("/userPostsController/isLogin/addUserLikes.do")) return like(r, user);
        if (path.equals("/userPostsController/isLogin/addPost.do")) return addPost(r, user);
        if (path.equals("/userPostsController/isLogin/delPost.do")) return delPost(r, user);
        if (path.equals("/comments/page/getCommentsByPage.do")) return comments(r);
        if (path.equals("/comments/isLogin/addComment.do")) return addComment(r, user);
        if (path.equals("/comments/isLogin/delComment.do")) return delComment(r, user);
        if (path.equals("/versionUpdate/getVersion.do")) return version(r);
        return null;
    }

    // ---- JSON shapes (model field names) -----------------------------------------------------

    /** UserInfo / Profile. The IM token and the session go only to their owner, at login. */
    static Map<String, Object> userJson(State.User u, String sessionId) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", u.id);
        m.put("showId", u.showId);
        if (sessionId != null) m.put("sessionId", sessionId);
        m.put("nickName", u.nickName);
        m.put("portrait", u.portrait);
        m.put("sex", u.sex);
        m.put("userType", u.userType);
        m.put("introduction", u.introduction);
        m.put("yunxinId", u.yunxinId);
        if (sessionId != null) m.put("yunxinToken", u.yunxinToken);
        m.put("isPerfected", u.isPerfected);
        m.put("locked", u.locked);
        m.put("userPassTime", u.userPassTime);
        return m;
    }

    Map<String, Object> topicJson(State.Topic t, int viewerId) {
        State.User poster = state.userById(t.userId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("postId", t.id);
        m.put("id", t.id);
        m.put("reviewStatus", t.reviewStatus);
        m.put("content", t.content);
        m.put("createTime", t.createTime);
        m.put("updateTime", t.updateTime);
        m.put("commentCount", t.commentCount);
        m.put("enjoyCount", t.enjoyCount);
        m.put("likesCount", t.likedBy.size());
        m.put("isLiked", t.likedBy.contains(viewerId) ? 1 : 0);
        m.put("imageUrls", t.imageUrls);
        m.put("nickName", poster.nickName);
        m.put("userType", poster.userType);
        m.put("userId", poster.id);
        m.put("portrait", poster.portrait);
        m.put("videoScreenshotUrl", t.videoScreenshotUrl);
        m.put("videoUrl", t.videoUrl);
        return m;
    }

    Map<String, Object> commentJson(State.Comment c) {
        State.User u = state.userById(c.userId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", c.id);
        m.put("userId", u.id);
        m.put("nickname", u.nickName);
        m.put("portrait", u.portrait);
        m.put("userType", u.userType);
        m.put("content", c.content);
        m.put("createTime", c.createTime);
        return m;
    }

    /** The viewer: the session's user, else the userId the caller sends. */
    private int viewerId(StubServer.Req r, State.User user) {
        return user != null ? user.id : r.i("userId", 0);
    }

    // ---- SMS and login -------------------------------------------------------------------------

    private Object sendSms(StubServer.Req r) {
        String phone = r.p("userMobile");
        if (!phone.matches("1\\d{10}")) return StubServer.fail("1", "请输入正确的手机号");
        String code = String.format("%04d", state.random.nextInt(10000));
        state.smsCodes.put(phone, code);
        // The code is written only to this server's log and is not sent to the phone as a text
        // message, so a tester reads it from the log to log in.
        StubServer.log("SMS to " + phone + ": " + code);
        return StubServer.ok("验证码已发送", null);
    }

    private Object login(StubServer.Req r) {
        String phone = r.p("phone");
        String code = r.p("smsCode");
        String sent = state.smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) return StubServer.fail("1", "验证码错误");
        state.smsCodes.remove(phone);
        State.User u = state.userByPhone(phone);
        if (u == null) u = state.createUser(phone);
        if (u.locked == 1) return StubServer.fail("1", "账号已被冻结");
        u.deviceType = r.p("deviceType");
        u.deviceVersion = r.p("deviceVersion");
        return StubServer.ok("登录成功", userJson(u, state.newSession(u)));
    }

    // ---- profiles ---------------------------------------------------------------------------------

    private Object profile(StubServer.Req r) {
        State.User u = null;
        if (r.i("profileId", 0) > 0) {
            u = state.userById(r.i("profileId", 0));
        } else if (r.p("showId").length() > 0) {
            u = state.userByShowId(r.p("showId"));
        } else if (r.p("yunxinId").length() > 0) {
            u = state.userByYunxinId(r.p("yunxinId"));
        }
        if (u == null) return StubServer.fail("1", "用户不存在");
        return StubServer.ok(userJson(u, null));
    }

    private Object complete(StubServer.Req r, State.User u) {
        String nickName = r.p("nickName");
        String portrait = r.p("portraitUrl");
        if (nickName.length() == 0) return StubServer.fail("1", "请填写昵称");
        if (portrait.length() == 0) return StubServer.fail("1", "请上传头像");
        u.nickName = nickName;
        u.portrait = portrait;
        u.sex = r.i("sex", 0) == 1 ? 1 : 0;
        u.isPerfected = 1;
        State.registerIm(u);
        return StubServer.ok("资料已保存", userJson(u, null));
    }

    private Object edit(StubServer.Req r, State.User u) {
        String nickName = r.p("nickName");
        if (nickName.length() == 0) return StubServer.fail("1", "请填写昵称");
        u.nickName = nickName;
        if (r.p("portraitUrl").length() > 0) u.portrait = r.p("portraitUrl");
        u.introduction = r.p("introduction");
        State.registerIm(u);
        return StubServer.ok("保存成功", userJson(u, null));
    }

    private Object servicerInfo(StubServer.Req r, State.User user) {
        State.User buyer = user != null ? user : state.userById(r.i("userId", 0));
        State.User seller = state.servicer();
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("selleryunxin", seller.yunxinId);
        m.put("buyeryunxinid", buyer == null ? "" : buyer.yunxinId);
        return StubServer.ok(m);
    }

    private Object logout(StubServer.Req r) {
        State.User u = state.userBySession(r.sessionId());
        state.sessions.remove(r.sessionId());
        u.pushToken = null;
        return StubServer.ok("退出成功", null);
    }

    private Object storeToken(StubServer.Req r, State.User u) {
        if (r.p("token").length() == 0) return StubServer.fail("1", "token不能为空");
        u.pushToken = r.p("token");
        return StubServer.ok(null);
    }

    /** type 1 = a user, 2 = a topic, 3 = a comment or a gift message. */
    private Object report(StubServer.Req r, State.User u) {
        int id = r.i("reportedId", 0);
        int type = r.i("type", 0);
        boolean exists;
        if (type == 1) {
            exists = state.userById(id) != null;
        } else if (type == 2) {
            exists = state.topic(id) != null;
        } else if (type == 3) {
            exists = false;
            for (State.Comment c : state.comments) {
                if (c.id == id) exists = true;
            }
            for (State.Enjoy e : state.enjoys) {
                if (e.id == id) exists = true;
            }
        } else {
            return StubServer.fail("1", "举报类型不正确");
        }
        if (!exists) return StubServer.fail("1", "举报的内容不存在");
        state.addReport(u.id, id, type);
        return StubServer.ok("举报成功", null);
    }

    /** Chat is open to whoever has sent this user a gift. */
    private Object validateIm(StubServer.Req r, State.User u) {
        State.User target = state.userById(r.i("targetId", 0));
        if (target == null) return StubServer.fail("1", "用户不存在");
        if (target.id == u.id) return StubServer.fail("1", "不能和自己聊天");
        if (!u.giftedTo.contains(target.id)) return StubServer.fail("4", "投喂TA怪兽口粮后才可以和TA聊天哦");
        return StubServer.ok(target.yunxinId);
    }

    /** OSSInfo: a temporary key for the buckets, good for an hour. */
    private Object stsToken(State.User u) {
        // These keys are random strings made here and kept in stsKeys with a one-hour expiry, not
        // credentials issued by Alibaba Cloud STS, so only this server can recognise them.
        State.Sts s = new State.Sts();
        s.accessKeyId = "STS." + state.randomAlnum(24);
        s.accessKeySecret = state.randomAlnum(40);
        s.securityToken = "CAIS" + state.randomAlnum(180);
        s.userId = u.id;
        s.expires = System.currentTimeMillis() + 3600 * 1000L;
        state.stsKeys.put(s.accessKeyId, s);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("AccessKeyId", s.accessKeyId);
        m.put("AccessKeySecret", s.accessKeySecret);
        m.put("SecurityToken", s.securityToken);
        return StubServer.ok(m);
    }

    // ---- topics -------------------------------------------------------------------------------------

    private List<Object> topicList(List<State.Topic> topics, int viewerId) {
        List<Object> list = new ArrayList<Object>();
        for (State.Topic t : topics) {
            list.add(topicJson(t, viewerId));
        }
        return list;
    }

    private Object postList(StubServer.Req r, State.User user) {
        return StubServer.page(topicList(state.liveTopics(0), viewerId(r, user)), r.i("pageNo", 1), r.i("pageSize", 20));
    }

    private Object userPosts(StubServer.Req r, State.User user) {
        State.User target = state.userById(r.i("targetId", 0));
        if (target == null) return StubServer.fail("1", "用户不存在");
        return StubServer.page(topicList(state.liveTopics(target.id), viewerId(r, user)), r.i("page", 1), r.i("rows", 20));
    }

    private State.Topic liveTopic(StubServer.Req r) {
        State.Topic t = state.topic(r.i("postId", 0));
        return t == null || t.deleted ? null : t;
    }

    private Object postInfo(StubServer.Req r, State.User user) {
        State.Topic t = liveTopic(r);
        if (t == null) return StubServer.fail("5", "该动态已被删除");
        return StubServer.ok(topicJson(t, viewerId(r, user)));
    }

    private Object like(StubServer.Req r, State.User u) {
        State.Topic t = liveTopic(r);
        if (t == null) return StubServer.fail("5", "该动态已被删除");
        if (!t.likedBy.add(u.id)) return StubServer.fail("1", "你已经赞过了");
        if (t.userId != u.id) state.notifyMessage(t.userId, u, t.id, "赞了你的动态");
        return StubServer.ok("点赞成功", null);
    }

    private Object addPost(StubServer.Req r, State.User u) throws UnsupportedEncodingException {
        if (u.userType != 1) return StubServer.fail("1", "认证卖家才可以发布动态");
        String content = BodyCodec.decodeText(r.p("content"));
        String images = r.p("imageUrls");
        if (content.trim().length() == 0 && images.length() == 0) return StubServer.fail("1", "内容不能为空");
        State.Topic t = state.addTopic(u.id, content, images, System.currentTimeMillis());
        t.videoUrl = r.p("videoUrl");
        t.videoScreenshotUrl = r.p("videoScreenshotUrl");
        return StubServer.ok("发布成功", topicJson(t, u.id));
    }

    private Object delPost(StubServer.Req r, State.User u) {
        State.Topic t = liveTopic(r);
        if (t == null) return StubServer.fail("5", "该动态已被删除");
        if (t.userId != u.id) return StubServer.fail("1", "只能删除自己的动态");
        t.deleted = true;
        return StubServer.ok("删除成功", null);
    }

    // ---- comments -------------------------------------------------------------------------------------

    private Object comments(StubServer.Req r) {
        int postId = r.i("postId", 0);
        List<Object> list = new ArrayList<Object>();
        for (int i = state.comments.size() - 1; i >= 0; i--) {
            State.Comment c = state.comments.get(i);
            if (c.postId == postId) list.add(commentJson(c));
        }
        return StubServer.page(list, r.i("page", 1), r.i("rows", 20));
    }

    private Object addComment(StubServer.Req r, State.User u) {
        State.Topic t = liveTopic(r);
        if (t == null) return StubServer.fail("5", "该动态已被删除");
        String content = r.p("content");
        if (content.length() == 0) return StubServer.fail("1", "评论内容不能为空");
        State.Comment c = state.addComment(t.id, u.id, content, r.i("replyCommentId", 0), System.currentTimeMillis());
        return StubServer.ok("评论成功", commentJson(c));
    }

    private Object delComment(StubServer.Req r, State.User u) {
        int id = r.i("commentId", 0);
        for (Iterator<State.Comment> it = state.comments.iterator(); it.hasNext(); ) {
            State.Comment c = it.next();
            if (c.id != id) continue;
            // The comment's author or the topic's poster may delete it.
            if (c.userId != u.id && state.topic(c.postId).userId != u.id) return StubServer.fail("1", "无权删除该评论");
            it.remove();
            state.topic(c.postId).commentCount--;
            return StubServer.ok("删除成功", null);
        }
        return StubServer.fail("1", "评论不存在");
    }

    // ---- versions --------------------------------------------------------------------------------------

    /** CheckVersion when a newer version than the caller's exists, else no data. */
    private Object version(StubServer.Req r) {
        if (compareVersions(State.LATEST_VERSION, r.p("version")) <= 0) return StubServer.ok("已是最新版本", null);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("description", "版本" + State.LATEST_VERSION + "更新内容：\n1. 动态列表加载更快\n2. 修复了若干问题");
        m.put("url", "https://api.appserver.example:8443/ironman-user/versionUpdate/download/monster_"
                + State.LATEST_VERSION + ".apk");
        m.put("forced", state.latestVersionForced);
        return StubServer.ok(m);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
