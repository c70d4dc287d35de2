// Stand-in for the maker's servers (all hosts under .example), which can't be had here: one HTTP
// server on 127.0.0.1 and a free port, reached through the app's debug host
// (WelderexNetworkApi.Companion.setDebugMode(context, "http://127.0.0.1:" + port())). It routes by
// path and answers in the formats the app's parsers read, from what it is sent during the run.
package standin.server;

import app.net.http.DicCodec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** The word list shipped with the stand-in, relative to the project directory. */
    public static final String DEFAULT_WORDS = "stubs/server/words.json";

    /** One request as the server received it; the body is the decoded text where the app encodes it. */
    public static class Request {
        public final long time;
        public final String method;
        public final String path;
        public final String rawQuery;
        public final Map<String, String> params;
        public final byte[] rawBody;
        public final String body;
        final String remote;
        final String range;

        Request(String method, String path, String rawQuery, Map<String, String> params, byte[] rawBody, String body,
                String remote, String range) {
            this.time = System.currentTimeMillis();
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
            this.params = params;
            this.rawBody = rawBody;
            this.body = body;
            this.remote = remote;
            this.range = range;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The request's ts: the "ts" parameter, or a bare query such as "order.php?1700000000". */
        public String ts() {
            return tsOf(params, rawQuery);
        }

        @Override
        public String toString() {
            return method + " " + path + (rawQuery != null ? "?" + rawQuery : "");
        }
    }

    /** One reply: status, content type and body. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;
        final String range;

        Reply(int status, String type, byte[] body) {
            this(status, type, body, null);
        }

        Reply(int status, String type, byte[] body, String range) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.range = range;
        }

        static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply xml(String text) {
            return new Reply(200, "text/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain", new byte[0]);
        }
    }

    /** A handler of one area; returns null for a path it does not serve. */
    interface Area {
        Reply handle(StandInServer server, Request request) throws Exception;
    }

    private final Path wordsFile;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<Area> areas = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    private String apkId = "";
    private String softId = "";

    WordList words;
    /** The recommended apps, stubs/server/recommend.json beside the word list. */
    JsonObject recommended;
    /** The price list, stubs/server/trade.json beside the word list. */
    JsonObject prices;
    PassportArea passport;
    /** version -> APK file of the releases published to this server */
    final Map<String, Path> releases = new ConcurrentHashMap<>();
    volatile String notice;

    public StandInServer() {
        this(Paths.get(DEFAULT_WORDS));
    }

    public StandInServer(Path wordsFile) {
        this.wordsFile = wordsFile;
    }

    /**
     * The app ids the client keys its codec with (HttpDnsManager prefs "0001"/"0002", set by
     * WelderexNetworkApi.init): requests are encoded with "dic" + softId + ts, replies decoded
     * with "dic" + apkId + ts. Both are "" until init runs.
     */
    public StandInServer setAppIds(String apkId, String softId) {
        this.apkId = apkId == null ? "" : apkId;
        this.softId = softId == null ? "" : softId;
        return this;
    }

    public synchronized StandInServer start() throws IOException {
        if (http != null) {
            return this;
        }
        words = WordList.load(wordsFile);
        recommended = sibling("recommend.json");
        prices = sibling("trade.json");
        passport = new PassportArea();
        areas.clear();
        areas.add(new DictArea());
        areas.add(passport);
        areas.add(new LicenceArea());
        areas.add(new ServiceArea());

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    private JsonObject sibling(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(wordsFile.resolveSibling(name)), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for WelderexNetworkApi.Companion.setDebugMode. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }

    /**
     * Publishes a release of the app: update.php offers the newest release to a client of an
     * older version, with an address here that serves the file.
     */
    public void publishRelease(String version, Path apk) {
        releases.put(version, apk);
    }

    /** Posts the notice that update.php replies carry from now on. */
    public void postNotice(String text) {
        notice = text;
    }

    /** The last verification code the SMS stand-in sent to this mobile, or null. */
    public String lastSmsCode(String mobile) {
        return passport.lastCode(mobile);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            requests.add(request);
            reply = null;
            for (Area area : areas) {
                reply = area.handle(this, request);
                if (reply != null) {
                    break;
                }
            }
            if (reply == null) {
                reply = Reply.notFound();
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.range != null) {
            exchange.getResponseHeaders().set("Content-Range", reply.range);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    private Request read(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        byte[] rawBody = exchange.getRequestBody().readAllBytes();
        String remote = exchange.getRemoteAddress().getAddress().getHostAddress();
        String range = exchange.getRequestHeaders().getFirst("Range");
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(rawQuery, params);
        String body = null;
        if (rawBody.length > 0) {
            if (ServiceArea.encodedRequest(path)) {
                byte[] plain = DicCodec.INSTANCE.decode(rawBody, softId, tsOf(params, rawQuery));
                body = plain == null ? null : new String(plain, StandardCharsets.UTF_8);
            } else {
                body = new String(rawBody, StandardCharsets.UTF_8);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(body, params);
                }
            }
        }
        return new Request(exchange.getRequestMethod(), path, rawQuery, params, rawBody, body, remote, range);
    }

    private static String tsOf(Map<String, String> params, String rawQuery) {
        String ts = params.get("ts");
        if (ts == null && rawQuery != null && !rawQuery.isEmpty() && rawQuery.indexOf('=') < 0) {
            ts = rawQuery;
        }
        return ts;
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** A reply the client decodes through DicCodec: encoded with "dic" + apkId + ts. */
    Reply encoded(String text, String ts) {
        byte[] data = DicCodec.INSTANCE.encode(text.getBytes(StandardCharsets.UTF_8), apkId, ts);
        return new Reply(200, "application/octet-stream", data == null ? new byte[0] : data);
    }
}
