// Stand-in server, dictionary area: dict/search.php (word lookup, Chinese text by the words'
// glosses, and the session check), cikubao.php (offline pack list), the pack manifests and files
// under /ciku/, and word audio (<id>.mp3, answered with a short silent clip as placeholder sound).
package standin.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

class DictArea implements StandInServer.Area {

    /** Salt of the slice check in DownloadManager. */
    private static final String SLICE_SALT = "CHECKSUM_SALT_PLACEHOLDER";

    @Override
    public StandInServer.Reply handle(StandInServer server, StandInServer.Request request) throws Exception {
        String path = request.path;
        if (path.endsWith("/dict/search.php")) {
            return server.encoded(search(server, request).toString(), null);
        }
        if (path.endsWith("/cikubao.php")) {
            return StandInServer.Reply.xml(packList(server));
        }
        if (path.startsWith("/ciku/")) {
            return packFile(server, request, path.substring("/ciku/".length()));
        }
        if (path.endsWith(".mp3")) {
            return new StandInServer.Reply(200, "audio/mpeg", silentClip());
        }
        return null;
    }

    private JsonObject search(StandInServer server, StandInServer.Request request) {
        String q = request.param("q");
        String sn = request.param("sn");
        JsonObject reply;
        if ("session".equals(q)) {
            // The session check: "0" for a signed-in auth, "2" (log in again) for any other.
            reply = new JsonObject();
            reply.addProperty("status", server.passport.uidOf(request.param("auth")) != null ? "0" : "2");
            reply.addProperty("sn", sn);
            return reply;
        }
        JsonObject word = server.words.find(q);
        JsonObject gloss = word == null ? server.words.glossReply(q, sn) : null;
        if (gloss != null) {
            return gloss;
        }
        if (word == null) {
            // "4": no such word
            reply = new JsonObject();
            reply.addProperty("status", "4");
            reply.addProperty("sn", sn);
            return reply;
        }
        String type = request.param("dsec");
        return server.words.entryReply(word, type == null ? WordList.TYPE_UTF8 : type, sn);
    }

    /** The list CikuListParser.parseList reads: cmd5, then one item per pack. */
    private String packList(StandInServer server) throws Exception {
        StringBuilder items = new StringBuilder();
        for (JsonObject pack : server.words.packs) {
            String name = WordList.str(pack, "package");
            items.append("<item>")
                    .append("<package>").append(name).append("</package>")
                    .append("<id>").append(WordList.str(pack, "id")).append("</id>")
                    .append("<ver>").append(WordList.str(pack, "ver")).append("</ver>")
                    .append("<size>").append(server.words.packFile(pack).length).append("</size>")
                    .append("<summary>").append(WordList.str(pack, "summary")).append("</summary>")
                    .append("<dsd>[\"").append(server.baseUrl()).append("/ciku/").append(name).append(".json\"]</dsd>")
                    .append("<durl>").append(server.baseUrl()).append("/ciku/").append(name).append(".dict</durl>")
                    .append("</item>");
        }
        String cmd5 = hex(MessageDigest.getInstance("MD5").digest(items.toString().getBytes(StandardCharsets.UTF_8)));
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><cmd5>" + cmd5 + "</cmd5>" + items + "</root>";
    }

    /**
     * name.json: the manifest NewCiKuListAdapter.parseManifest reads (length, md5, one slice and
     * this server as the mirror); name.dict: the pack, or the byte range asked for.
     */
    private StandInServer.Reply packFile(StandInServer server, StandInServer.Request request, String file) throws Exception {
        int dot = file.lastIndexOf('.');
        JsonObject pack = dot < 0 ? null : server.words.pack(file.substring(0, dot));
        if (pack == null) {
            return StandInServer.Reply.notFound();
        }
        byte[] data = server.words.packFile(pack);
        String name = WordList.str(pack, "package");
        if (file.endsWith(".json")) {
            JsonObject slice = new JsonObject();
            slice.addProperty("name", name + ".dict");
            slice.addProperty("length", data.length);
            slice.addProperty("pos", 0);
            slice.addProperty("ppos", 0);
            slice.addProperty("crc", hex(fold(data)));
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            md5.update(SLICE_SALT.getBytes(StandardCharsets.UTF_8));
            slice.addProperty("md5", hex(md5.digest()));
            JsonObject slices = new JsonObject();
            slices.add("1", slice);
            JsonObject mirror = new JsonObject();
            mirror.addProperty("url", server.baseUrl() + "/ciku/");
            JsonObject mirrors = new JsonObject();
            mirrors.add("1", mirror);
            JsonObject manifest = new JsonObject();
            manifest.addProperty("length", data.length);
            manifest.addProperty("md5", hex(MessageDigest.getInstance("MD5").digest(data)));
            manifest.add("slices", slices);
            manifest.add("mirrors", mirrors);
            return StandInServer.Reply.text(manifest.toString());
        }
        if (!file.endsWith(".dict")) {
            return StandInServer.Reply.notFound();
        }
        String range = request.range;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring("bytes=".length()).split("-", -1);
            int from = Integer.parseInt(ends[0].trim());
            int to = ends[1].trim().isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(ends[1].trim()), data.length - 1);
            if (from > to) {
                return new StandInServer.Reply(416, "text/plain", new byte[0]);
            }
            return new StandInServer.Reply(206, "application/octet-stream", Arrays.copyOfRange(data, from, to + 1),
                    "bytes " + from + "-" + to + "/" + data.length);
        }
        return new StandInServer.Reply(200, "application/octet-stream", data);
    }

    /** Eight bytes that XOR the data to zero, the slice check of DownloadManager. */
    private static byte[] fold(byte[] data) {
        byte[] code = new byte[8];
        for (int i = 0; i < data.length; i++) {
            code[i % 8] ^= data[i];
        }
        return code;
    }

    /** Half a second of silence: MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, mono. */
    private static byte[] silentClip() {
        int frame = 417;
        byte[] clip = new byte[frame * 19];
        for (int i = 0; i < clip.length; i += frame) {
            clip[i] = (byte) 0xFF;
            clip[i + 1] = (byte) 0xFB;
            clip[i + 2] = (byte) 0x90;
            clip[i + 3] = (byte) 0xC0;
        }
        return clip;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
