// Stand-in server for this build: a small HTTP/1.1 server loop on one connection, used by the
// stand-in for the app's own server for the hosts reached through its proxy port (images, OSS,
// pages), so response header names go out exactly as written (OSS clients read "ETag" and
// "x-oss-request-id" case-sensitively).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Reads HTTP/1.1 requests off one socket in a loop, hands each to a Handler, and writes the reply
 * before reading the next one. Parsing fills a Request whose headers can be looked up in any
 * letter case. The host comes from the Host header, or from the target URI when that header is
 * absent, with the port cut off and the name lowercased. The body is read as chunked data or by
 * Content-Length. A handler exception becomes a 500 reply. Replies send headers in the order they
 * were added, then a Date and a Content-Length taken from the body; HEAD replies send no body. The
 * connection closes on EOF, an I/O error, a "close" from the client, or HTTP/1.0.
 */
final class RawHttp {

    private RawHttp() {
    }

    static final class Request {
        String method, host, path, rawPath, query, version;
        /** Header names as sent, looked up without regard to case. */
        final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name);
        }
    }

    static final class Response {
        final int status;
        final String reason;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        final byte[] body;

        Response(int status, String reason, String contentType, byte[] body) {
            this.status = status;
            this.reason = reason;
            this.body = body;
            if (contentType != null) headers.put("Content-Type", contentType);
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    interface Handler {
        Response handle(Request r) throws Exception;
    }

    /** Serves requests on one connection until the client closes it or asks to. */
    static void serve(Socket socket, InputStream in, Handler handler) {
        try {
            OutputStream out = socket.getOutputStream();
            while (true) {
                Request r = read(in);
                if (r == null) break;
                Response resp;
                try {
                    resp = handler.handle(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    resp = new Response(500, "Internal Server Error", "text/plain", ("Internal Server Error: " + e).getBytes("UTF-8"));
                }
                boolean close = "close".equalsIgnoreCase(r.header("Connection"))
                        || "close".equalsIgnoreCase(r.header("Proxy-Connection")) || "HTTP/1.0".equals(r.version);
                write(out, r, resp, close);
                if (close) break;
            }
        } catch (IOException ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') break;
            if (b != '\r') buf.write(b);
            if (buf.size() > 65536) throw new IOException("line too long");
        }
        if (b == -1 && buf.size() == 0) return null;
        return buf.toString("ISO-8859-1");
    }

    private static Request read(InputStream in) throws IOException {
        String first = line(in);
        while (first != null && first.length() == 0) {
            first = line(in);
        }
        if (first == null) return null;
        String[] parts = first.split(" ");
        if (parts.length < 3) throw new IOException("bad request line: " + first);
        Request r = new Request();
        r.method = parts[0].toUpperCase(Locale.US);
        r.version = parts[2];
        String h;
        while ((h = line(in)) != null && h.length() > 0) {
            int colon = h.indexOf(':');
            if (colon <= 0) continue;
            String name = h.substring(0, colon).trim();
            r.headers.put(name, h.substring(colon + 1).trim());
        }
        URI uri;
        try {
            uri = new URI(parts[1]);
        } catch (URISyntaxException e) {
            throw new IOException("bad request target: " + parts[1]);
        }
        String host = r.header("Host");
        if (host == null || host.length() == 0) host = uri.getHost() == null ? "" : uri.getHost();
        if (host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
        r.host = host.toLowerCase(Locale.US);
        r.path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
        r.rawPath = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
        r.query = uri.getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(r.header("Transfer-Encoding"))) {
            while (true) {
                String size = line(in);
                if (size == null) throw new IOException("truncated chunk");
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((h = line(in)) != null && h.length() > 0) {
                        // trailers: ignored
                    }
                    break;
                }
                copy(in, body, n);
                line(in);
            }
        } else if (r.header("Content-Length") != null) {
            copy(in, body, Long.parseLong(r.header("Content-Length")));
        }
        r.body = body.toByteArray();
        return r;
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, long n) throws IOException {
        byte[] buf = new byte[16384];
        while (n > 0) {
            int k = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (k < 0) throw new IOException("truncated body");
            out.write(buf, 0, k);
            n -= k;
        }
    }

    private static void write(OutputStream out, Request r, Response resp, boolean close) throws IOException {
        SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(resp.status).append(' ').append(resp.reason).append("\r\n");
        head.append("Date: ").append(gmt.format(new Date())).append("\r\n");
        for (Map.Entry<String, String> e : resp.headers.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(resp.body.length).append("\r\n");
        head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(head.toString().getBytes("UTF-8"));
        if (!r.method.equals("HEAD")) out.write(resp.body);
        out.flush();
    }
}
