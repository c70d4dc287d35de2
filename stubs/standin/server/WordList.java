// Stand-in server's word list (stubs/server/words.json): looks words up for dict/search.php and
// writes the offline packs in the layout OfflineDictInstaller reads, with the word data encoded
// the way DictDao.saveDictionary stores a looked-up word (KeyUtils.encodeData). Its main writes
// the app's base dictionary, the list's "base" pack, for the build to put in the app's assets.
package standin.server;

import cn.telleto.android.digitize.tools.KeyUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class WordList {
    /** The dtype whose replies carry Explanation entries (DataBusiness.SEARCH_TYPE_UTF8). */
    static final String TYPE_UTF8 = "hdlg_ryfylm";

    private static final int KEY_MODULUS = 9041;

    final Map<String, JsonObject> byUwid = new LinkedHashMap<>();
    final Map<String, JsonObject> byKey = new LinkedHashMap<>();
    final List<JsonObject> packs = new ArrayList<>();
    JsonObject base;

    /** Writes the base dictionary of the word list args[0] to the file args[1]. */
    public static void main(String[] args) throws IOException {
        WordList list = load(Paths.get(args[0]));
        Path out = Paths.get(args[1]);
        Files.createDirectories(out.getParent());
        Files.write(out, list.packFile(list.base));
    }

    static WordList load(Path file) throws IOException {
        WordList list = new WordList();
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("words")) {
            JsonObject word = e.getAsJsonObject();
            list.byUwid.put(str(word, "uwid"), word);
            list.byKey.put(str(word, "key").toLowerCase(Locale.ROOT), word);
        }
        for (JsonElement e : root.getAsJsonArray("packs")) {
            list.packs.add(e.getAsJsonObject());
        }
        list.base = root.getAsJsonObject("base");
        return list;
    }

    /** The entry for a word or a uwid, or null. */
    JsonObject find(String q) {
        if (q == null) {
            return null;
        }
        JsonObject word = byUwid.get(q.trim());
        return word != null ? word : byKey.get(q.trim().toLowerCase(Locale.ROOT));
    }

    JsonObject pack(String name) {
        for (JsonObject pack : packs) {
            if (str(pack, "package").equals(name)) {
                return pack;
            }
        }
        return null;
    }

    /**
     * The search reply WordParser.parseDictionaryResponse reads for a found word: status "0", the
     * entry fields and json.body, whose entries are Explanation records for the UTF-8 type and
     * Sense records for the GBK type (""). The top level also carries the word's memo (uwid, key,
     * word, def and pron), which DictionaryManager reads from the stored reply through
     * LocalDictParser.parseMemo.
     */
    JsonObject entryReply(JsonObject word, String type, String sn) {
        JsonObject body = new JsonObject();
        body.add("1", entry(word, type));
        JsonObject reply = reply(sn, str(word, "key"), str(word, "uwid"), str(word, "ver"), str(word, "type"),
                str(word, "zh"), body);
        if (word.has("parent")) {
            reply.addProperty("parentID", str(word, "parent"));
        }
        reply.add("pron", numbered(word.getAsJsonArray("pron")));
        return reply;
    }

    /**
     * The search reply for Chinese text: Sense entries of the words whose Chinese gloss holds the
     * text, without their phrase links, under the text as key and uwid (its memo gives the words
     * as def); null when no gloss holds it.
     */
    JsonObject glossReply(String q, String sn) {
        JsonObject body = new JsonObject();
        StringBuilder keys = new StringBuilder();
        for (JsonObject word : byUwid.values()) {
            if (q != null && !q.trim().isEmpty() && str(word, "zh").contains(q.trim())) {
                JsonObject entry = entry(word, "");
                entry.remove("phrase");
                body.add(String.valueOf(body.size() + 1), entry);
                keys.append(keys.length() == 0 ? "" : "; ").append(str(word, "key"));
            }
        }
        return body.size() == 0 ? null : reply(sn, q.trim(), q.trim(), "1.00", "word", keys.toString(), body);
    }

    /** A found reply: status "0", the serial, key (also as word), uwid, ts, type, def and json.body. */
    private static JsonObject reply(String sn, String key, String uwid, String ts, String type, String def, JsonObject body) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "0");
        if (sn != null) {
            reply.addProperty("sn", sn);
        }
        reply.addProperty("key", key);
        reply.addProperty("uwid", uwid);
        reply.addProperty("ts", ts);
        reply.addProperty("type", type);
        reply.addProperty("word", key);
        reply.addProperty("def", def);
        JsonObject json = new JsonObject();
        json.add("body", body);
        reply.add("json", json);
        return reply;
    }

    /** One entry of json.body: an Explanation record for the UTF-8 type, a Sense record for the GBK type (""). */
    private JsonObject entry(JsonObject word, String type) {
        JsonObject entry = new JsonObject();
        entry.addProperty("word", str(word, "key"));
        entry.add("pron", numbered(word.getAsJsonArray("pron")));
        if ("".equals(type)) {
            JsonObject senses = new JsonObject();
            int i = 1;
            for (JsonElement s : array(word, "senses")) {
                senses.addProperty(String.valueOf(i++), str(s.getAsJsonObject(), "def"));
            }
            entry.add("sense", senses);
            entry.add("phrase", numbered(array(word, "phrases")));
        } else {
            entry.addProperty("tone", str(word, "tone"));
            entry.addProperty("zh", str(word, "zh"));
            entry.addProperty("pos", str(word, "pos"));
            JsonObject senses = new JsonObject();
            int i = 1;
            for (JsonElement s : array(word, "senses")) {
                JsonObject sense = s.getAsJsonObject().deepCopy();
                sense.add("example", numbered(array(sense, "example")));
                senses.add(String.valueOf(i++), sense);
            }
            entry.add("sense", senses);
        }
        return entry;
    }

    /**
     * An offline pack as OfflineDictInstaller reads it: byte 0, the word count (bytes 1-4, masked
     * with check bytes 2,1,7,4), the key seed (5-8), eight check bytes (9-16) that XOR the body to
     * zero, then per word, XORed with the key stream of the seed: key length (2), data length (3),
     * uwid (4), version (4), key, data and "DICT". A pack with lessons carries their pages after
     * its words.
     */
    byte[] packFile(JsonObject pack) throws IOException {
        List<JsonObject> words = new ArrayList<>();
        for (JsonElement e : array(pack, "words")) {
            JsonObject word = byUwid.get(e.getAsString());
            if (word != null) {
                words.add(word);
            }
        }
        int seed = (str(pack, "package") + str(pack, "ver")).hashCode() & 0x7fff;
        byte[] key = keyStream(seed);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (JsonObject word : words) {
            record(body, str(word, "key"), str(word, "uwid"), str(word, "ver"), entryReply(word, TYPE_UTF8, null).toString());
        }
        List<String[]> pages = lessonPages(pack);
        for (String[] page : pages) {
            record(body, page[0], page[1], "1.00", page[2]);
        }
        byte[] records = body.toByteArray();
        for (int i = 0; i < records.length; i++) {
            records[i] = (byte) (records[i] ^ key[i % KEY_MODULUS]);
        }
        byte[] check = new byte[8];
        for (int i = 0; i < records.length; i++) {
            check[i % 8] ^= records[i];
        }
        int count = words.size() + pages.size();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(1);
        file.write(new byte[] {(byte) ((count >> 24) ^ check[2]), (byte) ((count >> 16) ^ check[1]),
                (byte) ((count >> 8) ^ check[7]), (byte) (count ^ check[4])});
        file.write(new byte[] {(byte) (seed >> 24), (byte) (seed >> 16), (byte) (seed >> 8), (byte) seed});
        file.write(check);
        file.write(records);
        return file.toByteArray();
    }

    private static void record(ByteArrayOutputStream body, String key, String uwid, String version, String text)
            throws IOException {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] data = KeyUtils.encodeData(false, text.getBytes(StandardCharsets.UTF_8), uwid, 0, 0, 0, 0);
        if (data == null) {
            throw new IOException("data of " + uwid + " could not be encoded");
        }
        byte[] ver = (version + "    ").substring(0, 4).getBytes(StandardCharsets.UTF_8);
        long id = Long.parseLong(uwid);
        body.write(new byte[] {(byte) (keyBytes.length >> 8), (byte) keyBytes.length});
        body.write(new byte[] {(byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        body.write(new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id});
        body.write(ver, 0, 4);
        body.write(keyBytes);
        body.write(data);
        body.write("DICT".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The pronunciation lessons of a pack as {key, uwid, page}: each item's page under
     * type_key, whose words play their sound through the page bridge (playSound), and each
     * lesson's page under its type, which opens its items through nativeJump. Lesson n has uwid
     * 20000 + 100n, its items the uwids after it.
     */
    private List<String[]> lessonPages(JsonObject pack) {
        List<String[]> pages = new ArrayList<>();
        int n = 0;
        for (JsonElement l : array(pack, "lessons")) {
            JsonObject lesson = l.getAsJsonObject();
            String type = str(lesson, "type");
            long uwid = 20000 + 100 * ++n;
            StringBuilder items = new StringBuilder();
            int j = 0;
            for (JsonElement i : array(lesson, "items")) {
                JsonObject item = i.getAsJsonObject();
                JsonObject jump = new JsonObject();
                jump.addProperty("jump_type", "pron");
                jump.addProperty("pron_type", type);
                jump.addProperty("pron_key", str(item, "key"));
                items.append(link("nativeJump", jump, "/" + str(item, "symbol") + "/"));
                StringBuilder words = new StringBuilder();
                for (JsonElement w : array(item, "words")) {
                    JsonObject word = byUwid.get(w.getAsString());
                    JsonObject pron = word.getAsJsonArray("pron").get(0).getAsJsonObject();
                    JsonObject sound = new JsonObject();
                    sound.addProperty("key", str(word, "key"));
                    sound.addProperty("scode", str(pron, "scode"));
                    sound.addProperty("lang", str(pron, "lang"));
                    words.append(link("playSound", sound, str(word, "key") + " /" + str(pron, "symbol") + "/"));
                }
                pages.add(new String[] {type + "_" + str(item, "key"), String.valueOf(uwid + ++j),
                        page(str(lesson, "title") + " /" + str(item, "symbol") + "/", "<p>" + str(item, "text") + "</p><ul>" + words + "</ul>")});
            }
            pages.add(new String[] {type, String.valueOf(uwid), page(str(lesson, "title"), "<ul>" + items + "</ul>")});
        }
        return pages;
    }

    /** A list item that hands its JSON to the bridge method when tapped. */
    private static String link(String method, JsonObject argument, String text) {
        return "<li><a href=\"javascript:void(0)\" data-arg='" + argument + "' onclick=\"telleto." + method
                + "(this.getAttribute('data-arg'))\">" + text + "</a></li>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }

    /** The key stream OfflineDictInstaller.deriveKeyAndInstall derives from the seed. */
    private static byte[] keyStream(int seed) {
        byte[] key = new byte[KEY_MODULUS];
        int t = seed;
        for (int x = 0; x < KEY_MODULUS; x++) {
            t = (23691 * (t & 0xFFFF) + 16430) % (24729 + x);
            key[x] = (byte) (t & 0xFF);
        }
        return key;
    }

    private static JsonObject numbered(JsonArray items) {
        JsonObject out = new JsonObject();
        if (items != null) {
            int i = 1;
            for (JsonElement item : items) {
                out.add(String.valueOf(i++), item);
            }
        }
        return out;
    }

    static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
