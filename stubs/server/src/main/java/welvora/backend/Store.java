// Replacement for the Welvora app's real backend (which can't be had here), written for tests and
// the start command: what the server holds, named collections of JSON objects plus uploaded files.
package welvora.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named collections ("users", "requests", "events", ...) of JsonObjects, each with an "id".
 * Keys starting with '_' are the server's own (author, condo, password...) and never reach the
 * app. The public methods hand out deep copies, for tests to look at what the app created.
 */
public final class Store {
    private final Map<String, List<JsonObject>> data = new LinkedHashMap<>();
    private final Map<String, byte[]> blobs = new HashMap<>();
    private long next = 1000;

    /** Loads the data file: every top-level array becomes a collection; files get their bytes. */
    static Store load() {
        Store s = new Store();
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IllegalStateException("welvora/backend/data.json is missing");
            JsonObject root = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                if (e.getValue().isJsonArray()) {
                    s.data.put(e.getKey(), new ArrayList<>(J.objects(e.getValue())));
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonObject f : s.all("files")) {
            String text = J.str(f, "_text");
            if (text != null) {
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                s.blobs.put(J.str(f, "id"), bytes);
                f.addProperty("size", bytes.length);
            }
        }
        return s;
    }

    // ---- for tests: copies ----

    /** Copies of the objects of a collection (empty if none), in creation order. */
    public synchronized List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(name)) out.add(o.deepCopy());
        return out;
    }

    /** A copy of one object, or null. */
    public synchronized JsonObject find(String name, String id) {
        JsonObject o = get(name, id);
        return o == null ? null : o.deepCopy();
    }

    /** The bytes of an uploaded (or data file) file, or null. */
    public synchronized byte[] file(String id) {
        return blobs.get(id);
    }

    // ---- for the routes: live objects (callers hold the store's lock) ----

    List<JsonObject> all(String name) {
        return data.computeIfAbsent(name, k -> new ArrayList<>());
    }

    JsonObject get(String name, String id) {
        if (id == null) return null;
        for (JsonObject o : all(name)) {
            if (id.equals(J.str(o, "id"))) return o;
        }
        return null;
    }

    /** The object, or a 404. */
    JsonObject need(String name, String id) {
        JsonObject o = get(name, id);
        if (o == null) throw HttpError.notFound(name + " " + id + " not found");
        return o;
    }

    /** Adds o, giving it a new id (prefix-N) when it has none. */
    JsonObject add(String name, String prefix, JsonObject o) {
        if (J.text(o, "id") == null) o.addProperty("id", newId(prefix));
        all(name).add(o);
        return o;
    }

    boolean remove(String name, String id) {
        return all(name).removeIf(o -> id != null && id.equals(J.str(o, "id")));
    }

    String newId(String prefix) {
        return prefix + "-" + (next++);
    }

    long nextNumber() {
        return next++;
    }

    void putFile(String id, byte[] bytes) {
        blobs.put(id, bytes);
    }
}
