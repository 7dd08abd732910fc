// Replacement for the Welvora app's real backend (which can't be had here), written for tests and
// the start command: one request as the routes see it (path and query values, body, session).
package welvora.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.Map;

final class Call {
    final Store store;
    final Map<String, String> params = new HashMap<>();
    final Map<String, String> query = new HashMap<>();
    final Headers headers;
    final byte[] body;
    JsonObject session;

    Call(Store store, String rawQuery, Headers headers, byte[] body) {
        this.store = store;
        this.headers = headers;
        this.body = body;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                query.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ---- values ----

    String p(String name) {
        return params.get(name);
    }

    /** A query value; empty and "null" count as absent. */
    String q(String name) {
        String v = query.get(name);
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    int qi(String name, int def) {
        try {
            return q(name) == null ? def : Integer.parseInt(q(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    long ql(String name, long def) {
        try {
            return q(name) == null ? def : Long.parseLong(q(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as JSON (any kind), or null when empty. */
    JsonElement json() {
        String text = bodyText().trim();
        if (text.isEmpty()) return null;
        try {
            return new JsonParser().parse(text);
        } catch (JsonSyntaxException e) {
            throw HttpError.bad("Malformed JSON body");
        }
    }

    /** The body as a JSON object, or a 400. */
    JsonObject obj() {
        JsonElement e = json();
        if (e == null || !e.isJsonObject()) throw HttpError.bad("A JSON object body is required");
        return e.getAsJsonObject();
    }

    // ---- session ----

    JsonObject user() {
        JsonObject u = session == null ? null : store.get("users", J.str(session, "userId"));
        if (u == null) throw new HttpError(401, "Not logged in");
        return u;
    }

    String userId() {
        return J.str(user(), "id");
    }

    /** The session's condo, else a condoId query value, else the user's first condo. */
    String condoId() {
        String id = session == null ? null : J.str(session, "condoId");
        if (id == null) id = q("condoId");
        if (id == null && session != null) {
            List<String> condos = Model.condoIds(store, user());
            if (!condos.isEmpty()) id = condos.get(0);
        }
        if (id == null) throw HttpError.bad("No condo selected");
        return id;
    }

    /** The session user's clearance on a feature in the current condo. */
    boolean can(String feature, String permission) {
        return Model.can(store, user(), condoId(), feature, permission);
    }

    boolean admin(String feature) {
        return can(feature, "ADMIN");
    }

    /** A 403 unless the session user has the clearance. */
    void need(String feature, String permission) {
        if (!can(feature, permission)) {
            throw HttpError.forbidden("ADMIN".equals(permission) ? "Only administrators may do this" : "No access to " + feature);
        }
    }

    /** Absolute URL of a stored file, on the host the app used to reach us. */
    String fileUrl(String fileId) {
        String host = header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host) + "/rest/files/" + fileId;
    }

    /** Picture URLs are protocol-relative ("//host/..."), as the app turns a leading "//" into "http://". */
    String pictureUrl(String fileId) {
        return fileUrl(fileId).substring(5);
    }

    // ---- multipart ----

    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    /** The uploaded file: the part named "file" (or the first with a file name, or the first). */
    Part file() {
        List<Part> parts = parts();
        for (Part p : parts) if ("file".equals(p.name)) return p;
        for (Part p : parts) if (p.filename != null) return p;
        if (!parts.isEmpty()) return parts.get(0);
        throw HttpError.bad("A multipart 'file' part is required");
    }

    List<Part> parts() {
        List<Part> out = new ArrayList<>();
        String type = header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            if (body.length > 0) {
                Part p = new Part();
                p.name = "file";
                p.contentType = type;
                p.data = body;
                out.add(p);
            }
            return out;
        }
        String boundary = "--" + type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so the file bytes come back unchanged.
        for (String chunk : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = chunk.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Part p = new Part();
            for (String line : chunk.substring(0, head).trim().split("\r\n")) {
                String utf8 = new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                if (utf8.toLowerCase().startsWith("content-disposition:")) {
                    p.name = attr(utf8, "name");
                    p.filename = attr(utf8, "filename");
                } else if (utf8.toLowerCase().startsWith("content-type:")) {
                    p.contentType = utf8.substring(13).trim();
                }
            }
            String data = chunk.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            p.data = data.getBytes(StandardCharsets.ISO_8859_1);
            out.add(p);
        }
        return out;
    }

    private static String attr(String line, String name) {
        for (String piece : line.split(";")) {
            String t = piece.trim();
            if (t.startsWith(name + "=")) return t.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }
}
