// Stand-in server, word-book sync (scb/sync.php): keeps each signed-in account's word books, plan progress
// and familiar words as the client sends them (action=syncScb), answers the check of what the
// client holds (action=syncVerify), and the word details of uploaded words (action=syncWords),
// in the JSON SyncDataParser reads.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

class SyncArea {

    static class Category {
        String name = "";
        String updatedAt = "";
        String deletedAt = "";
        int ver = 0;
        /** uwid -> "time|0" (in the book) or "time|1" (removed); plan rows keep what was sent */
        final Map<String, String> rows = new LinkedHashMap<>();
    }

    static class Store {
        final Map<String, Category> scb = new LinkedHashMap<>();
        final Map<String, String> memo = new LinkedHashMap<>();
        int memoVer = 0;
    }

    private final Map<String, Store> stores = new LinkedHashMap<>();
    private long nextScbId = 3000001;

    synchronized StandInServer.Reply handle(StandInServer server, StandInServer.Request r) {
        // Books belong to the account signed in with the auth sent; any other auth is refused.
        String uid = server.passport.uidOf(r.param("auth"));
        String postdata = r.param("postdata");
        if (uid == null || postdata == null) {
            return StandInServer.Reply.text(status("fail").toString());
        }
        Store store = stores.computeIfAbsent(uid, k -> new Store());
        String action = r.param("action");
        if ("syncWords".equals(action)) {
            return server.encoded(words(server, postdata).toString(), null);
        }
        JsonObject posted = JsonParser.parseString(postdata).getAsJsonObject();
        JsonObject scb = posted.has("scb") ? posted.getAsJsonObject("scb") : new JsonObject();
        JsonObject reply = new JsonObject();
        if ("syncVerify".equals(action)) {
            reply.add("scb", verify(store, scb));
            return StandInServer.Reply.text(reply.toString());
        }
        if (!"syncScb".equals(action)) {
            return StandInServer.Reply.text(status("fail").toString());
        }
        reply.add("scb", syncScb(store, scb));
        reply.add("memo", syncMemo(store, posted.has("memo") ? posted.getAsJsonObject("memo") : new JsonObject()));
        return StandInServer.Reply.text(reply.toString());
    }

    /** Ids 1 to 2999999 other than 1000 hold plan progress, the rest are word books. */
    private static boolean isPlan(String id) {
        try {
            long n = Long.parseLong(id);
            return n > 0 && n < 3000000 && n != 1000;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isNumeric(String key) {
        return !key.isEmpty() && key.chars().allMatch(Character::isDigit);
    }

    private JsonObject syncScb(Store store, JsonObject posted) {
        Map<String, String> newIds = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : posted.entrySet()) {
            String id = e.getKey();
            JsonObject sent = e.getValue().getAsJsonObject();
            String deleted = WordList.str(sent, "deleted_at");
            if (id.startsWith("-") && deleted.isEmpty()) {
                String serverId = String.valueOf(nextScbId++);
                newIds.put(id, serverId);
                id = serverId;
            }
            Category category = store.scb.computeIfAbsent(id, k -> new Category());
            boolean changed = false;
            if (!deleted.isEmpty()) {
                category.deletedAt = deleted;
                changed = true;
            }
            if (!WordList.str(sent, "name").isEmpty()) {
                category.name = WordList.str(sent, "name");
                changed = true;
            }
            if (!WordList.str(sent, "nupdated_at").isEmpty()) {
                category.updatedAt = WordList.str(sent, "nupdated_at");
            }
            for (Map.Entry<String, JsonElement> row : sent.entrySet()) {
                if (isNumeric(row.getKey())) {
                    category.rows.put(row.getKey(), row.getValue().getAsString());
                    changed = true;
                }
            }
            if (changed) {
                category.ver++;
            }
        }

        JsonObject result = new JsonObject();
        for (Map.Entry<String, Category> e : store.scb.entrySet()) {
            String id = e.getKey();
            Category category = e.getValue();
            String localId = id;
            for (Map.Entry<String, String> n : newIds.entrySet()) {
                if (n.getValue().equals(id)) {
                    localId = n.getKey();
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("ver", String.valueOf(category.ver));
            if (!category.deletedAt.isEmpty()) {
                if (posted.has(id)) {
                    out.addProperty("deleted_at", category.deletedAt);
                    result.add(id, out);
                }
                continue;
            }
            if (!isPlan(id)) {
                out.addProperty("name", category.name);
                out.addProperty("nupdated_at", category.updatedAt);
                if (!localId.equals(id)) {
                    // a book made on the device: its local id is answered with the id given here
                    out.addProperty("scb_id", id);
                } else if (posted.has(id)) {
                    out.addProperty("deleted_at", "0");
                }
            }
            for (Map.Entry<String, String> row : category.rows.entrySet()) {
                out.addProperty(row.getKey(), row.getValue());
            }
            result.add(localId, out);
        }
        JsonObject scb = status("OK");
        if (result.size() > 0) {
            scb.add("result", result);
        }
        return scb;
    }

    private JsonObject syncMemo(Store store, JsonObject posted) {
        boolean changed = false;
        for (Map.Entry<String, JsonElement> e : posted.entrySet()) {
            if (isNumeric(e.getKey())) {
                store.memo.put(e.getKey(), e.getValue().getAsString());
                changed = true;
            }
        }
        if (changed) {
            store.memoVer++;
        }
        JsonObject result = new JsonObject();
        result.addProperty("ver", String.valueOf(store.memoVer));
        for (Map.Entry<String, String> e : store.memo.entrySet()) {
            result.addProperty(e.getKey(), e.getValue());
        }
        JsonObject memo = status("OK");
        memo.add("result", result);
        return memo;
    }

    /** The stored state of each book the client names: deleted, plan rows, or the words kept. */
    private JsonObject verify(Store store, JsonObject posted) {
        JsonObject result = new JsonObject();
        for (String id : posted.keySet()) {
            Category category = store.scb.get(id);
            if (category == null) {
                continue;
            }
            JsonObject out = new JsonObject();
            if (!category.deletedAt.isEmpty()) {
                out.addProperty("deleted_at", category.deletedAt);
            } else {
                for (Map.Entry<String, String> row : category.rows.entrySet()) {
                    if (isPlan(id) || row.getValue().endsWith("|0")) {
                        out.addProperty(row.getKey(), row.getValue());
                    }
                }
            }
            result.add(id, out);
        }
        JsonObject scb = status("OK");
        if (result.size() > 0) {
            scb.add("result", result);
        }
        return scb;
    }

    /**
     * The details of uploaded words found in the word list, tab-separated as
     * SyncDataParser.syncMemoDetails reads them: key, -, -, phonetic, sound, -, -, explanation.
     */
    private JsonObject words(StandInServer server, String postdata) {
        JsonObject result = new JsonObject();
        for (String uwid : postdata.split("\\.")) {
            JsonObject word = server.words.find(uwid);
            if (word == null || !uwid.equals(WordList.str(word, "uwid"))) {
                continue;
            }
            JsonObject pron = WordList.array(word, "pron").size() > 0
                    ? WordList.array(word, "pron").get(0).getAsJsonObject() : new JsonObject();
            result.addProperty(uwid, WordList.str(word, "key") + "\t\t\t" + WordList.str(pron, "symbol") + "\t"
                    + WordList.str(pron, "scode") + "\t\t\t" + WordList.str(word, "pos") + " " + WordList.str(word, "zh"));
        }
        JsonObject reply = status("OK");
        if (result.size() > 0) {
            reply.add("result", result);
        }
        return reply;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }
}
