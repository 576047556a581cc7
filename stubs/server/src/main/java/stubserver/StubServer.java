/*
 * StubServer: a small WORKING stand-in for the app's REST server, for local runs and tests.
 * It is NOT the real service. It answers the calls that the app's Retrofit interfaces
 * (Network/Nif*.java) declare, with state kept in memory and a small seed
 * (stubserver/seed.json + logo.png/popup.png on the class path). Every start() loads a fresh seed.
 *
 * Run:   java -cp <classes>:<gson-2.8.5.jar> stubserver.StubServer 8089
 * Point the app's JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089; the app then
 * reaches it as http://www.app-server.example:80 (before a company is chosen) and
 * http://<code>.tenant-host.example:80 (after). The tenant is the first label of the Host; plain
 * requests to localhost fall back to the single seed tenant.
 * Tests (same JVM): StubServer s = StubServer.start(0);   // 0 = a free port, on 127.0.0.1, fresh seed
 *   s.port(); s.completeEvaluation(submitSeq, scores...) (the app has
 *   no call for the evaluator's scoring); s.stop() -- always stop: the HTTP dispatcher thread keeps a JVM alive.
 *
 * Seed (company code "demo"):
 *   id     password   name        group                                type       joinStatus
 *   alice  alice123   Alice Kim   Head Office > Sales > Sales Team 1   USER       JOIN
 *   bob    bob123     Bob Lee     Head Office > Sales > Sales Team 1   USER       JOIN
 *   carol  temp1234   Carol Park  Head Office > Sales                  USER       INIT (temporary password)
 *   dave   dave123    Dave Choi   Head Office > Training               EVALUATOR  JOIN
 *   erin   erin123    Erin Jung   Head Office                          EVALUATOR  JOIN
 *   user seqs 11..15 in that order; groups 1 Head Office, 2 Sales, 3 Sales Team 1, 4 Training;
 *   categories 101,102 (depth 1), 111,112 (of 101), 121 (of 102);
 *   evaluation 201; notices 301 (HOLD), 302, 303 (UNHOLD); popup 401 (POSTING); latest app version 1.0.0.
 *
 * Conventions: success = HTTP 200 with a JSON body; errors = non-200 with
 * {status, error, exception, message, errorCode}. Session cookie STUBSID (set by login and profile
 * or password changes); no valid session -> 401; a newer login of the same user -> errorCode 1500.
 * The login answer's userPassword is a token that login accepts back (auto-login) until the password changes.
 * Files (logo, popup, profile, thumbnail, inquiry images, uploaded videos) are served by GET of their
 * /files/... path without a session; a campaign URL's /c/<key> link counts a hit and redirects to the video.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private volatile Store store = Store.load();

    private StubServer(InetSocketAddress address) throws IOException {
        http = HttpServer.create(address, 0);
        pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer s = new StubServer(new InetSocketAddress(port));
        System.out.println("StubServer (stand-in REST server) listening on port " + s.port());
    }

    /** Starts a server on 127.0.0.1 with a fresh seed; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start StubServer on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /**
     * Completes an evaluation request as its evaluator would (the app has no call for that):
     * one score per evaluation item, each from 0 to the item's distribution.
     */
    public void completeEvaluation(int submitSeq, int... scores) {
        Store s = store;
        synchronized (s) {
            for (Store.Tenant t : s.tenants) {
                Store.Submit sub = t.submit(submitSeq);
                if (sub == null) continue;
                if (scores.length != t.evaluation.items.size()) throw new IllegalArgumentException("need " + t.evaluation.items.size() + " scores");
                for (int i = 0; i < scores.length; i++)
                    if (scores[i] < 0 || scores[i] > t.evaluation.items.get(i).distribution) throw new IllegalArgumentException("score out of range: " + scores[i]);
                sub.scores = scores.clone();
                if (sub.confirmDate == 0) sub.confirmDate = System.currentTimeMillis();
                return;
            }
        }
        throw new IllegalArgumentException("no evaluation request " + submitSeq);
    }

    // ---- HTTP plumbing

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An error answer: HTTP status plus the errorCode the app reads. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;
        ApiError(int status, int code, String message) { super(message); this.status = status; this.code = code; }
    }

    static final class Part {
        final String name, fileName, type; final byte[] data;
        Part(String name, String fileName, String type, byte[] data) { this.name = name; this.fileName = fileName; this.type = type; this.data = data; }
    }

    /** One parsed request. */
    static final class Req {
        final HttpExchange ex; final String method, path, hostTenant;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        String setCookie;
        Store.Session session;

        Req(HttpExchange ex, String method, String path, String hostTenant) { this.ex = ex; this.method = method; this.path = path; this.hostTenant = hostTenant; }

        String str(String name) { String v = params.get(name); return v == null ? "" : v.trim(); }
        boolean has(String name) { return !str(name).isEmpty(); }
        String required(String name) {
            if (!has(name)) throw new ApiError(400, 400, name + " is required");
            return str(name);
        }
        long num(String name, long def) {
            if (!has(name)) return def;
            try { return Long.parseLong(str(name)); } catch (NumberFormatException e) { throw new ApiError(400, 400, name + " is not a number"); }
        }
        int integer(String name, int def) { return (int) num(name, def); }
        String header(String name) { return ex.getRequestHeaders().getFirst(name); }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            }
            host = host.toLowerCase();
            String hostTenant = host.endsWith(".tenant-host.example") ? host.substring(0, host.indexOf('.')) : null;
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : decode(uri.getRawPath());
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Req r = new Req(ex, ex.getRequestMethod().toUpperCase(), path, hostTenant);
            Object result;
            int status = 200;
            try {
                parseQuery(uri.getRawQuery(), r.params);
                parseBody(ex, r);
                Store s = store;
                synchronized (s) { result = new Api(s, r).route(); }
            } catch (RuntimeException e) {
                ApiError a = e instanceof ApiError x ? x : new ApiError(500, 500, String.valueOf(e));
                if (a != e) e.printStackTrace();
                status = a.status;
                result = Api.o("status", a.status, "error", a.status == 401 ? "Unauthorized" : a.status == 403 ? "Forbidden" : a.status == 404 ? "Not Found"
                        : a.status == 500 ? "Internal Server Error" : "Bad Request", "exception", e.getClass().getName(), "message", a.getMessage(), "errorCode", a.code);
            }
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
            System.out.println("[server] " + r.method + " " + host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + " -> " + status);
            if (result instanceof Api.Redirect red) {
                ex.getResponseHeaders().set("Location", red.location);
                ex.sendResponseHeaders(302, -1);
            } else {
                Store.FileData f = result instanceof Store.FileData x ? x
                        : new Store.FileData(GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
                ex.getResponseHeaders().set("Content-Type", f.type);
                ex.sendResponseHeaders(status, f.data.length == 0 ? -1 : f.data.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(f.data); }
            }
        }
    }

    // ---- parsing

    static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8).trim(), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Form fields and multipart parts join the query parameters; file parts (with a filename) go to files. */
    static void parseBody(HttpExchange ex, Req r) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length == 0) return;
        List<String> types = ex.getRequestHeaders().get("Content-Type");
        String boundary = null; boolean form = false;
        if (types != null) for (String t : types) {
            for (String piece : t.split(";")) {
                piece = piece.trim();
                if (piece.toLowerCase().startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
            }
            if (t.toLowerCase().startsWith("application/x-www-form-urlencoded")) form = true;
        }
        if (boundary != null) {
            for (Part p : multipart(body, boundary)) {
                if (p.fileName != null) r.files.put(p.name, p);
                else r.params.put(p.name, new String(p.data, StandardCharsets.UTF_8));
            }
        } else if (form) {
            parseQuery(new String(body, StandardCharsets.ISO_8859_1), r.params);
        }
    }

    static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new java.util.ArrayList<>();
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) throw new ApiError(400, 400, "malformed multipart body");
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos + 2; // skip CRLF after the delimiter
            int headEnd = indexOf(body, blank, start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0 || headEnd > next) throw new ApiError(400, 400, "malformed multipart body");
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = null, fileName = null, type = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    fileName = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) parts.add(new Part(name, fileName, type, Arrays.copyOfRange(body, headEnd + 4, next)));
            pos = next + delim.length;
        }
        return parts;
    }

    private static String attr(String header, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(header);
        if (m.find()) return m.group(1);
        m = java.util.regex.Pattern.compile("(?i)(?:^|[;\\s])" + key + "=([^;\\s]*)").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
