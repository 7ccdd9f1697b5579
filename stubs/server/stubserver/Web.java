// Stand-in server for this build: the stand-in's web side, by host name, reached through its
// proxy port: the OSS bucket hosts (PUT with an STS-signed request stores an object, GET serves
// it), the image hosts in front of the buckets, and the agreement pages.
package stubserver;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes each request by host name: OSS bucket hosts, in virtual-host or path style, reach an
 * in-memory object store kept in the shared State; the two image hosts read that store; any other
 * host gets fixed agreement pages. An upload checks its STS signature and stores the object under
 * one lock on the state, while reads take the lock only for the lookup. An image lookup tries the
 * bucket tied to its host first and then the other bucket.
 */
final class Web implements RawHttp.Handler {

    private final State state;

    Web(State state) {
        this.state = state;
    }

    @Override
    public RawHttp.Response handle(RawHttp.Request r) throws Exception {
        StubServer.log(r.method + " " + r.host + r.rawPath);
        if (r.host.equals(State.OSS_DOMAIN) || r.host.endsWith("." + State.OSS_DOMAIN)) return oss(r);
        if (r.host.equals("img.app.example") || r.host.equals("img-cdn.example")) return image(r);
        return page(r);
    }

    private static RawHttp.Response text(int status, String reason) throws Exception {
        return new RawHttp.Response(status, reason, "text/plain; charset=UTF-8", reason.getBytes("UTF-8"));
    }

    // ---- images: a CDN in front of the buckets ----------------------------------------------

    private RawHttp.Response image(RawHttp.Request r) throws Exception {
        if (!r.method.equals("GET") && !r.method.equals("HEAD")) return text(405, "Method Not Allowed");
        String key = r.path.substring(1);
        String bucket = r.host.equals("img.app.example") ? State.AVATAR_BUCKET : State.TOPIC_BUCKET;
        String other = bucket.equals(State.AVATAR_BUCKET) ? State.TOPIC_BUCKET : State.AVATAR_BUCKET;
        State.StoredObject o;
        synchronized (state) {
            o = state.objects.get(bucket + "/" + key);
            if (o == null) o = state.objects.get(other + "/" + key);
        }
        if (o == null) return text(404, "Not Found");
        return new RawHttp.Response(200, "OK", o.contentType, o.data)
                .header("ETag", "\"" + o.etag + "\"")
                .header("Cache-Control", "max-age=86400");
    }

    // ---- OSS ----------------------------------------------------------------------------------

    private RawHttp.Response oss(RawHttp.Request r) throws Exception {
        String bucket, key;
        if (r.host.endsWith("." + State.OSS_DOMAIN)) {
            bucket = r.host.substring(0, r.host.length() - State.OSS_DOMAIN.length() - 1);
            key = r.path.substring(1);
        } else {
            String p = r.path.substring(1);
            int slash = p.indexOf('/');
            bucket = slash < 0 ? p : p.substring(0, slash);
            key = slash < 0 ? "" : p.substring(slash + 1);
        }
        String requestId = state.randomHex(24).toUpperCase();
        if (!bucket.equals(State.AVATAR_BUCKET) && !bucket.equals(State.TOPIC_BUCKET)) {
            return ossError(r, 404, "Not Found", "NoSuchBucket", "The specified bucket does not exist.", requestId);
        }
        // Only PUT, GET and HEAD on an object key are served here, and every other method gets
        // MethodNotAllowed, whereas real OSS also handles DELETE, POST and other object
        // operations.
        if (key.length() == 0 || !(r.method.equals("PUT") || r.method.equals("GET") || r.method.equals("HEAD"))) {
            return ossError(r, 405, "Method Not Allowed", "MethodNotAllowed",
                    "The specified method is not allowed against this resource.", requestId);
        }
        State.StoredObject o;
        if (r.method.equals("PUT")) {
            synchronized (state) {
                String refusal = checkSignature(r, bucket, key);
                if (refusal != null) {
                    String[] parts = refusal.split("\\|", 2);
                    return ossError(r, 403, "Forbidden", parts[0], parts[1], requestId);
                }
                o = state.putObject(bucket, key, r.body, r.header("Content-Type"));
            }
            StubServer.log("OSS stored " + bucket + "/" + key + " (" + r.body.length + " bytes)");
            return new RawHttp.Response(200, "OK", null, new byte[0])
                    .header("Server", "AliyunOSS")
                    .header("x-oss-request-id", requestId)
                    .header("ETag", "\"" + o.etag + "\"")
                    .header("x-oss-hash-crc64ecma", Long.toUnsignedString(o.crc64));
        }
        synchronized (state) {
            o = state.objects.get(bucket + "/" + key);
        }
        if (o == null) return ossError(r, 404, "Not Found", "NoSuchKey", "The specified key does not exist.", requestId);
        return new RawHttp.Response(200, "OK", o.contentType, o.data)
                .header("Server", "AliyunOSS")
                .header("x-oss-request-id", requestId)
                .header("ETag", "\"" + o.etag + "\"")
                .header("x-oss-hash-crc64ecma", Long.toUnsignedString(o.crc64));
    }

    /** OSS signature V1 with an STS key this server issued; null when it holds, else "Code|Message". */
    private String checkSignature(RawHttp.Request r, String bucket, String key) throws Exception {
        String auth = r.header("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            return "AccessDenied|You have no right to access this object because of bucket acl.";
        }
        String accessKeyId = auth.substring(4, auth.lastIndexOf(':')).trim();
        String signature = auth.substring(auth.lastIndexOf(':') + 1).trim();
        State.Sts sts = state.stsKeys.get(accessKeyId);
        if (sts == null) {
            return "InvalidAccessKeyId|The OSS Access Key Id you provided does not exist in our records.";
        }
        if (System.currentTimeMillis() > sts.expires) {
            return "SecurityTokenExpired|The security token you provided has expired.";
        }
        if (!sts.securityToken.equals(r.header("x-oss-security-token"))) {
            return "InvalidSecurityToken|The security token you provided is invalid.";
        }
        // The Date header only enters the string to sign: unlike real OSS, which refuses a request
        // whose time is too far from its own clock with RequestTimeTooSkewed, this stub checks no
        // clock skew.
        StringBuilder toSign = new StringBuilder();
        toSign.append(r.method).append('\n');
        toSign.append(nz(r.header("Content-MD5"))).append('\n');
        toSign.append(nz(r.header("Content-Type"))).append('\n');
        toSign.append(nz(r.header("Date"))).append('\n');
        TreeMap<String, String> oss = new TreeMap<String, String>();
        for (Map.Entry<String, String> e : r.headers.entrySet()) {
            String name = e.getKey().toLowerCase();
            if (name.startsWith("x-oss-")) oss.put(name, e.getValue().trim());
        }
        for (Map.Entry<String, String> e : oss.entrySet()) {
            toSign.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        toSign.append('/').append(bucket).append('/').append(key);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(sts.accessKeySecret.getBytes("UTF-8"), "HmacSHA1"));
        String expected = java.util.Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes("UTF-8")));
        if (!expected.equals(signature)) {
            StubServer.log("OSS signature mismatch; string to sign was:\n" + toSign);
            return "SignatureDoesNotMatch|The request signature we calculated does not match the signature you provided.";
        }
        return null;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static RawHttp.Response ossError(RawHttp.Request r, int status, String reason, String code, String message,
                                             String requestId) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>" + r.host
                + "</HostId>\n</Error>\n";
        return new RawHttp.Response(status, reason, "application/xml", xml.getBytes("UTF-8"))
                .header("Server", "AliyunOSS")
                .header("x-oss-request-id", requestId);
    }

    // ---- pages ----------------------------------------------------------------------------------

    private RawHttp.Response page(RawHttp.Request r) throws Exception {
        String title, body;
        if (r.path.equals("/registering.html")) {
            title = "用户注册协议";
            body = "<p>欢迎使用怪兽。注册即表示你同意遵守本协议和社区规范，妥善保管账号，不发布违法、侵权或骚扰他人的内容。</p>"
                    + "<p>我们仅在提供服务所必需的范围内使用你的手机号、昵称和头像。</p>";
        } else if (r.path.equals("/behavior.html")) {
            title = "社区行为规范";
            body = "<p>请友善交流，尊重他人；禁止发布色情、暴力、广告和虚假信息。违规内容将被删除，情节严重的账号将被冻结。</p>";
        } else if (r.path.equals("/") || r.path.equals("/index.html")) {
            title = "怪兽";
            body = "<p>怪兽：分享生活，投喂喜欢的TA。</p>";
        } else {
            return text(404, "Not Found");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new RawHttp.Response(200, "OK", "text/html; charset=UTF-8", html.getBytes("UTF-8"));
    }
}
