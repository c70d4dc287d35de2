// Stand-in server, the app's other services: client id (getcid.php), version, notice and clock
// (update.php, with the releases published to the server under /release/), splash notice
// (notice.php), recommendations (recommend.php, from stubs/server/recommend.json, with the apps'
// icons and files under /apps/), user messages (user/message.php), word-book sync (scb/sync.php,
// see SyncArea), log uploads (clientlog.php, uploadlog.php), speed tests (speed.png,
// dclient/speed.php) and the backup-IP config (endgame.php). Each answers from its data and what
// it is sent during the run; what is not kept here stays in the server's request record.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class ServiceArea implements StandInServer.Area {

    /** Paths whose request body the app encodes through DicCodec (keyed "dic" + softId + ts). */
    static boolean encodedRequest(String path) {
        return path.endsWith("/clientlog.php") || path.endsWith("/uploadlog.php") || path.endsWith("/paydict.php")
                || path.equals("/order.php") || path.endsWith("/endgame.php")
                || path.endsWith("/mobile/account_cancel.json");
    }

    static class Message {
        final long mid;
        final String content;

        Message(long mid, String content) {
            this.mid = mid;
            this.content = content;
        }
    }

    private final AtomicLong nextCid = new AtomicLong(1);
    /** cid -> messages the user sent */
    private final Map<String, List<Message>> messages = new ConcurrentHashMap<>();
    private long lastMid;
    private final SyncArea sync = new SyncArea();

    @Override
    public StandInServer.Reply handle(StandInServer server, StandInServer.Request r) throws Exception {
        String path = r.path;
        if (path.endsWith("/getcid.php")) {
            // A new client id for each device that asks; what it sent stays in the request record.
            String cid = String.valueOf(System.currentTimeMillis() * 1000 + nextCid.getAndIncrement() % 1000);
            JsonObject reply = new JsonObject();
            reply.addProperty("cid", cid);
            return StandInServer.Reply.text(reply.toString());
        }
        if (path.endsWith("/update.php")) {
            return StandInServer.Reply.xml(update(server, r));
        }
        if (path.startsWith("/release/") && path.endsWith(".apk")) {
            Path apk = server.releases.get(path.substring("/release/".length(), path.length() - ".apk".length()));
            return apk == null ? StandInServer.Reply.notFound()
                    : new StandInServer.Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(apk));
        }
        if (path.endsWith("/notice.php")) {
            // No splash image is held here: state "0", nothing newer than the version sent.
            JsonObject reply = new JsonObject();
            reply.addProperty("state", "0");
            reply.addProperty("sver", r.param("sver") == null ? "" : r.param("sver"));
            return server.encoded(reply.toString(), null);
        }
        if (path.endsWith("/recommend.php")) {
            return StandInServer.Reply.xml(recommend(server));
        }
        if (path.startsWith("/apps/")) {
            return app(server, r);
        }
        if (path.endsWith("/user/message.php")) {
            return StandInServer.Reply.text(message(r).toString());
        }
        if (path.endsWith("/clientlog.php") || path.endsWith("/uploadlog.php")) {
            // The decoded log stays in the request record.
            JsonObject reply = new JsonObject();
            reply.addProperty("state", r.body == null ? 0 : 1);
            return server.encoded(reply.toString(), r.ts());
        }
        if (path.endsWith("/speed.png")) {
            return new StandInServer.Reply(200, "image/png", speedImage());
        }
        if (path.endsWith("/dclient/speed.php")) {
            return StandInServer.Reply.text("OK");
        }
        if (path.endsWith("/endgame.php")) {
            // No backup IPs are given out: the config version sent comes back with an empty list.
            JsonObject sent = r.body == null ? new JsonObject() : JsonParser.parseString(r.body).getAsJsonObject();
            String ipver = WordList.str(sent, "ipver");
            JsonObject config = new JsonObject();
            config.addProperty("ipver", ipver.isEmpty() ? "1" : ipver);
            config.add("config", new JsonArray());
            JsonObject reply = new JsonObject();
            reply.addProperty("state", 1);
            reply.add("ip_config", config);
            return server.encoded(reply.toString(), r.ts());
        }
        if (path.endsWith("/scb/sync.php")) {
            return sync.handle(server, r);
        }
        return null;
    }

    /**
     * The XML ServerConfigParser reads: the server clock, the caller's address, the log version
     * the client holds, the notice last posted, and the newest release when it is newer than the
     * version the client sent, or "up to date".
     */
    private String update(StandInServer server, StandInServer.Request r) {
        String logver = r.param("logver") == null || r.param("logver").isEmpty() ? "1" : r.param("logver");
        String version = r.param("version") == null ? "" : r.param("version");
        String newest = null;
        for (String release : server.releases.keySet()) {
            if (compareVersions(release, newest == null ? version : newest) > 0) {
                newest = release;
            }
        }
        String notice = server.notice;
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root>"
                + "<servertime>" + System.currentTimeMillis() / 1000 + "</servertime>"
                + "<ip>" + escape(r.remote) + "</ip>"
                + "<logver>" + escape(logver) + "</logver>"
                + (notice == null ? "" : "<notice><text>" + escape(notice) + "</text></notice>")
                + (newest == null ? "<uptodate>" + escape("当前版本 " + version + " 已是最新版本") + "</uptodate>"
                        : "<newversion><version>" + escape(newest) + "</version><url>" + server.baseUrl() + "/release/"
                                + escape(newest) + ".apk</url><force>0</force></newversion>")
                + "</root>";
    }

    /** Compares dotted versions part by part as numbers ("1.10" is after "1.9"); a part that is no number counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long number(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The list RecommendXmlParser reads, from recommend.json beside the word list: status OK, the
     * list's version as id, and one recommend element per app, its icon and file here.
     */
    private String recommend(StandInServer server) {
        JsonObject list = server.recommended;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><status>OK</status><id>")
                .append(escape(WordList.str(list, "id"))).append("</id>");
        for (JsonElement e : WordList.array(list, "apps")) {
            JsonObject app = e.getAsJsonObject();
            String number = WordList.str(app, "number");
            xml.append("<recommend><number>").append(escape(number)).append("</number>");
            for (String field : new String[] {"name", "version", "size", "summary", "detail", "developer"}) {
                xml.append('<').append(field).append('>').append(escape(WordList.str(app, field))).append("</").append(field).append('>');
            }
            xml.append("<picture>").append(server.baseUrl()).append("/apps/").append(escape(number)).append(".png</picture>")
                    .append("<downloadurl>").append(server.baseUrl()).append("/apps/download.php?app=").append(escape(number))
                    .append("</downloadurl></recommend>");
        }
        return xml.append("</root>").toString();
    }

    /** /apps/<number>.png: the app's icon, a square of its colour; /apps/download.php?app=<number>: its file. */
    private StandInServer.Reply app(StandInServer server, StandInServer.Request r) throws Exception {
        String number = r.path.endsWith(".png") ? r.path.substring("/apps/".length(), r.path.length() - ".png".length())
                : r.param("app");
        for (JsonElement e : WordList.array(server.recommended, "apps")) {
            JsonObject app = e.getAsJsonObject();
            if (WordList.str(app, "number").equals(number)) {
                if (r.path.endsWith(".png")) {
                    return new StandInServer.Reply(200, "image/png", square(Integer.decode(WordList.str(app, "color"))));
                }
                // A placeholder package: an archive that names the app and its version.
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(file)) {
                    zip.putNextEntry(new ZipEntry("app.txt"));
                    zip.write((WordList.str(app, "name") + " " + WordList.str(app, "version")).getBytes(StandardCharsets.UTF_8));
                }
                return new StandInServer.Reply(200, "application/vnd.android.package-archive", file.toByteArray());
            }
        }
        return StandInServer.Reply.notFound();
    }

    /**
     * act=submit keeps the message and answers state 1 with its id in msg; act=get answers the
     * messages after lastat (state 1 with msgs, or state 2 when there are none).
     */
    private synchronized JsonObject message(StandInServer.Request r) {
        String cid = r.param("cid") == null ? "" : r.param("cid");
        List<Message> list = messages.computeIfAbsent(cid, k -> new CopyOnWriteArrayList<>());
        JsonObject reply = new JsonObject();
        if ("submit".equals(r.param("act"))) {
            String content = r.param("content");
            if (content == null || content.isEmpty()) {
                reply.addProperty("state", "0");
                return reply;
            }
            lastMid = Math.max(lastMid + 1, System.currentTimeMillis() / 1000);
            list.add(new Message(lastMid, content));
            reply.addProperty("state", "1");
            reply.addProperty("msg", lastMid);
            return reply;
        }
        long lastAt = 0;
        try {
            lastAt = Long.parseLong(r.param("lastat"));
        } catch (Exception ignored) {
            // no or bad lastat: all messages
        }
        JsonArray msgs = new JsonArray();
        List<Message> copy = new ArrayList<>(list);
        for (Message m : copy) {
            if (m.mid > lastAt) {
                JsonObject o = new JsonObject();
                o.addProperty("mid", m.mid);
                o.addProperty("c", m.content);
                o.addProperty("t", 1);
                msgs.add(o);
            }
        }
        reply.addProperty("state", msgs.size() == 0 ? "2" : "1");
        if (msgs.size() > 0) {
            reply.add("msgs", msgs);
        }
        return reply;
    }

    /** A small plain image for the speed test, which only needs a non-empty 200 reply. */
    private static byte[] speedImage() throws Exception {
        return square(0);
    }

    /** An 8 x 8 PNG of one colour. */
    private static byte[] square(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
