// Replacement for the Welvora app's real backend (which can't be had here), written for tests and
// the start command: shared rules over the store (users, roles, condos, files, lists) and the
// JSON shapes the app's entity classes read.
package welvora.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

final class Model {
    /** io.solmetia.core.data.Feature, in order. */
    static final List<String> FEATURES = Arrays.asList("TrusteeDiscussion", "ResidentDiscussion", "Calendars", "Lobby",
            "Discussion", "Documents", "Neighbors", "Poll", "Alerts", "Assignments", "Facility", "Properties", "Settings",
            "Dashboard", "UserGroups", "Administrators", "ResidentComment", "Services", "Undefined", "Website",
            "Communication", "PackageDelivery", "ShiftLogs", "TrialsManagement", "Accounts", "Plans", "Occupants",
            "IntroBannerManagement", "Finances", "Expenses", "GeneralLedger", "AccountsPayable", "AccountsReceivable",
            "Workspace", "MyFinances");
    /** io.solmetia.core.data.Permission levels; each includes the ones before it. */
    static final List<String> LEVELS = Arrays.asList("NONE", "VIEW", "CREATE_FOR_OTHERS", "ADMIN", "SUPER");

    private static final SecureRandom RANDOM = new SecureRandom();

    private Model() {
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String token() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** Lower-case SHA-1 hex, as br.welvora.app.util.SHA1 sends passwords. */
    static String sha1(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte x : d) s.append(String.format("%02x", x));
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- groups, roles, clearance ----

    static String roleId(Store s, JsonObject role) {
        JsonObject g = s.get("groups", J.str(role, "groupId"));
        String id = g == null ? J.str(role, "role_id") : J.str(g, "_roleId");
        return id == null ? "OWNER" : id;
    }

    /** A group's permissions as FeaturePermissionJson list; "*" grants every feature. */
    static JsonArray permissions(JsonObject group) {
        JsonArray out = new JsonArray();
        JsonObject map = J.child(group, "_permissions");
        if (map == null) return out;
        String all = J.str(map, "*");
        for (String f : FEATURES) {
            String p = J.str(map, f);
            if (p == null) p = all;
            if (p != null) out.add(J.obj("feature", f, "permission", p));
        }
        return out;
    }

    /** RoleJson: condo_id, prop_id, role_id, groupId, display_name, permissionList. */
    static JsonArray roles(Store s, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject r : J.objects(user.get("roles"))) {
            JsonObject g = s.get("groups", J.str(r, "groupId"));
            out.add(J.obj("condo_id", J.str(r, "condo_id"), "prop_id", J.str(r, "prop_id"), "role_id", roleId(s, r),
                    "groupId", J.str(r, "groupId"), "display_name", g == null ? null : J.str(g, "name"),
                    "permissionList", g == null ? new JsonArray() : permissions(g)));
        }
        return out;
    }

    static boolean isSuper(Store s, JsonObject user) {
        for (JsonObject r : J.objects(user.get("roles"))) if ("SUPER".equals(roleId(s, r))) return true;
        return false;
    }

    /** Like UserDataJson.hasClearance: a role counts in its own condo, a SUPER role in all. */
    static boolean can(Store s, JsonObject user, String condoId, String feature, String permission) {
        int needed = LEVELS.indexOf(permission);
        for (JsonObject r : J.objects(user.get("roles"))) {
            if (!String.valueOf(condoId).equals(J.str(r, "condo_id")) && !"SUPER".equals(roleId(s, r))) continue;
            JsonObject g = s.get("groups", J.str(r, "groupId"));
            if (g == null) continue;
            for (JsonObject fp : J.objects(permissions(g))) {
                if (feature.equals(J.str(fp, "feature")) && LEVELS.indexOf(J.str(fp, "permission")) >= needed) return true;
            }
        }
        return false;
    }

    /** The condos a user reaches: those of the roles, or all of them for a SUPER user. */
    static List<String> condoIds(Store s, JsonObject user) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject r : J.objects(user.get("roles"))) {
            if (J.str(r, "condo_id") != null) ids.add(J.str(r, "condo_id"));
        }
        if (isSuper(s, user)) for (JsonObject c : s.all("condos")) ids.add(J.str(c, "id"));
        return new ArrayList<>(ids);
    }

    static boolean memberOf(JsonObject user, String condoId) {
        for (JsonObject r : J.objects(user.get("roles"))) if (condoId.equals(J.str(r, "condo_id"))) return true;
        return false;
    }

    /** Users holding a role in the condo. */
    static List<JsonObject> usersOf(Store s, String condoId) {
        return filter(s.all("users"), u -> memberOf(u, condoId));
    }

    // ---- views ----

    /** UserPropertyJson: prop_id equals the property id, as roles refer to it. */
    static JsonObject property(JsonObject p) {
        JsonObject v = J.obj("id", J.str(p, "id"), "prop_id", J.str(p, "id"));
        J.copyKeys(p, v, "property_type", "property_number", "group_type", "group_number");
        v.addProperty("fine_description", fineDescription(p));
        v.addProperty("inDebit", J.bool(p, "inDebit", false));
        return v;
    }

    static String fineDescription(JsonObject p) {
        String group = J.text(p, "group_number") == null ? "" : J.str(p, "group_type") + " " + J.str(p, "group_number") + " - ";
        return group + J.str(p, "property_type") + " " + J.str(p, "property_number");
    }

    static JsonArray properties(Store s, JsonObject user, String condoId) {
        JsonArray out = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject r : J.objects(user.get("roles"))) {
            String pid = J.str(r, "prop_id");
            if (pid == null || !seen.add(pid)) continue;
            if (condoId != null && !condoId.equals(J.str(r, "condo_id"))) continue;
            JsonObject p = s.get("properties", pid);
            if (p != null) out.add(property(p));
        }
        return out;
    }

    static JsonObject mobileSettings() {
        JsonObject o = new JsonObject();
        for (String k : Arrays.asList("alertPushNotification", "discussionPushNotification", "pollPushNotification",
                "assignmentPushNotification", "residentDiscussionPushNotification", "trusteeDiscussionPushNotification",
                "packagePushNotification")) {
            o.addProperty(k, true);
        }
        return o;
    }

    /** UserDataJson as the app reads it (roles expanded, properties filled, no secrets). */
    static JsonObject user(Store s, JsonObject u) {
        if (u == null) return null;
        JsonObject v = J.copy(u);
        v.addProperty("name", displayName(u));
        v.add("roles", roles(s, u));
        JsonArray props = properties(s, u, null);
        v.add("properties", props);
        boolean debt = false;
        for (JsonObject p : J.objects(props)) debt |= J.bool(p, "inDebit", false);
        v.addProperty("inDebit", debt);
        if (!v.has("mobileNotificationSettings")) v.add("mobileNotificationSettings", mobileSettings());
        if (!v.has("phones")) v.add("phones", new JsonArray());
        if (!v.has("vehicles")) v.add("vehicles", new JsonArray());
        if (!v.has("linkedToAssociaAccount")) v.addProperty("linkedToAssociaAccount", false);
        if (!v.has("hasLoggedIn")) v.addProperty("hasLoggedIn", false);
        if (!v.has("hasAccount")) {
            v.addProperty("hasAccount", !filter(s.all("accounts"), a -> hasProperty(u, J.str(a, "_propertyId"))).isEmpty());
        }
        return v;
    }

    static JsonObject userById(Store s, String id) {
        return user(s, s.get("users", id));
    }

    static String displayName(JsonObject u) {
        String first = J.str(u, "first_name");
        String last = J.str(u, "last_name");
        String name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        return name.isEmpty() ? J.str(u, "email") : name;
    }

    static boolean hasProperty(JsonObject user, String propId) {
        for (JsonObject r : J.objects(user.get("roles"))) if (propId != null && propId.equals(J.str(r, "prop_id"))) return true;
        return false;
    }

    static JsonObject group(Store s, JsonObject g, boolean withCount) {
        if (g == null) return null;
        JsonObject v = J.obj("id", J.str(g, "id"), "name", J.str(g, "name"), "description", J.str(g, "description"),
                "showGroupNameInUserProfile", J.bool(g, "showGroupNameInUserProfile", false),
                "userListedInNeighbours", J.bool(g, "userListedInNeighbours", false),
                "requiresProperty", J.bool(g, "requiresProperty", false), "permissions", permissions(g),
                "color", J.str(g, "color"), "icon", J.str(g, "icon"));
        if (withCount) {
            String id = J.str(g, "id");
            v.addProperty("count", filter(s.all("users"), u -> {
                for (JsonObject r : J.objects(u.get("roles"))) if (id.equals(J.str(r, "groupId"))) return true;
                return false;
            }).size());
        }
        return v;
    }

    /** CondoJson, with its default groups as UserGroupJson. */
    static JsonObject condo(Store s, JsonObject c) {
        JsonObject v = J.copy(c);
        JsonObject defaults = J.child(c, "_defaultGroups");
        if (defaults != null) {
            for (String k : defaults.keySet()) v.add(k, group(s, s.get("groups", J.str(defaults, k)), false));
        }
        v.addProperty("deleted", false);
        return v;
    }

    // ---- files ----

    static String extension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** Stores an uploaded part; returns its "files" record. */
    static JsonObject saveUpload(Call c, Call.Part part, String kind) {
        String name = part.filename == null || part.filename.isEmpty() ? "upload" : part.filename;
        JsonObject f = c.store.add("files", "file", J.obj("name", name, "contentType", part.contentType,
                "size", part.data.length, "_kind", kind, "creationDate", now(),
                "_authorId", c.session == null ? null : J.str(c.session, "userId")));
        c.store.putFile(J.str(f, "id"), part.data);
        return f;
    }

    /** One shape for every attachment class (AttachmentJson, DocumentJson, MessageAttachment, AssignmentAttachment). */
    static JsonObject attachment(Call c, JsonObject file) {
        String id = J.str(file, "id");
        String name = J.str(file, "name");
        String url = c.fileUrl(id);
        return J.obj("id", id, "key", id, "name", name, "filenameExt", extension(name), "extension", extension(name),
                "size", J.lng(file, "size", 0), "fullURL", url, "fileUrl", url, "extensionIconURL", "",
                "creationDate", J.lng(file, "creationDate", now()));
    }

    /** The stored file an attachment refers to (by key, id or URL). */
    static String fileIdOf(JsonObject att) {
        for (String k : Arrays.asList("key", "id", "fileUrl", "fullURL")) {
            String v = J.text(att, k);
            if (v == null) continue;
            int slash = v.lastIndexOf('/');
            return slash < 0 ? v : v.substring(slash + 1);
        }
        return null;
    }

    /** The bytes of a stored file, or a 404. */
    static Router.Raw download(Store s, String fileId) {
        byte[] bytes = fileId == null ? null : s.file(fileId);
        if (bytes == null) throw HttpError.notFound("File " + fileId + " not found");
        JsonObject f = s.get("files", fileId);
        return new Router.Raw(bytes, f == null ? null : J.str(f, "contentType"), f == null ? null : J.str(f, "name"));
    }

    /** attachments[index] of an entity, downloaded. */
    static Router.Raw downloadAttachment(Store s, JsonObject entity, String index) {
        List<JsonObject> atts = J.objects(entity.get("attachments"));
        int i;
        try {
            i = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            throw HttpError.bad("Bad attachment index " + index);
        }
        if (i < 0 || i >= atts.size()) throw HttpError.notFound("Attachment " + index + " not found");
        return download(s, fileIdOf(atts.get(i)));
    }

    // ---- lists ----

    static <T> List<JsonObject> map(List<T> list, Function<T, JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (T x : list) out.add(f.apply(x));
        return out;
    }

    static <T> List<T> filter(List<T> list, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T x : list) if (p.test(x)) out.add(x);
        return out;
    }

    static List<JsonObject> inCondo(Store s, String collection, String condoId) {
        return filter(s.all(collection), o -> condoId.equals(J.str(o, "_condoId")));
    }

    /** Newest first by the given date key. */
    static List<JsonObject> newest(List<JsonObject> list, String dateKey) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparingLong((JsonObject o) -> J.lng(o, dateKey, 0)).reversed());
        return out;
    }

    /** One page of a list; page numbers start at firstPage (0 or 1), perPage <= 0 means all. */
    static <T> List<T> page(List<T> list, int page, int perPage, int firstPage) {
        if (perPage <= 0) return list;
        int index = Math.max(0, page - firstPage);
        int from = index * perPage;
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + perPage)));
    }

    /** {page, perPage, total, models} as the *PaginationJson classes read it. */
    static JsonObject pagination(List<JsonObject> all, int page, int perPage, int firstPage) {
        return J.obj("page", Math.max(page, firstPage), "perPage", perPage, "total", all.size(),
                "models", J.arr(page(all, page, perPage, firstPage)));
    }

    /** Spring-style Page: {content, totalElements, totalPages, number, size}. */
    static JsonObject springPage(List<? extends JsonElement> all, int page, int size) {
        int s = size <= 0 ? Math.max(1, all.size()) : size;
        return J.obj("content", J.arr(page(new ArrayList<>(all), page, s, 0)), "totalElements", all.size(),
                "totalPages", (all.size() + s - 1) / s, "number", page, "size", s);
    }

    /** True when the query is blank or any of the fields contains it. */
    static boolean matches(String query, String... fields) {
        if (query == null || query.trim().isEmpty()) return true;
        for (String f : fields) if (J.contains(f, query.trim())) return true;
        return false;
    }

    /** trustee/resident discussion Category, forum DiscussionCategoryJson: id, name, alias, readOnly, attachment... */
    static JsonObject category(Call c, JsonObject cat) {
        JsonObject v = J.copy(cat);
        v.add("userGroupPermissions", new JsonArray());
        String fileId = J.str(cat, "_attachment");
        JsonObject file = fileId == null ? null : c.store.get("files", fileId);
        if (file != null) v.add("attachment", attachment(c, file));
        return v;
    }

    /** Categories of a collection in the session's condo; allowCreation=true leaves out read-only ones. */
    static JsonArray categories(Call c, String collection) {
        boolean creating = "true".equalsIgnoreCase(c.q("allowCreation"));
        JsonArray out = new JsonArray();
        for (JsonObject cat : inCondo(c.store, collection, c.condoId())) {
            if (!creating || !J.bool(cat, "readOnly", false)) out.add(category(c, cat));
        }
        return out;
    }

    /** Sorts by a sortBy value such as "-updateDate" (descending) or "title"; blank gives the default. */
    static List<JsonObject> sort(List<JsonObject> list, String sortBy, String defaultSort) {
        String by = sortBy == null || sortBy.trim().isEmpty() ? defaultSort : sortBy.trim();
        boolean desc = by.startsWith("-");
        String key = desc ? by.substring(1) : by;
        List<JsonObject> out = new ArrayList<>(list);
        Comparator<JsonObject> cmp = (a, b) -> {
            JsonElement x = a.get(key);
            JsonElement y = b.get(key);
            if (x != null && y != null && x.isJsonPrimitive() && x.getAsJsonPrimitive().isNumber()) {
                return Long.compare(x.getAsLong(), y.getAsLong());
            }
            return String.valueOf(J.str(a, key)).compareToIgnoreCase(String.valueOf(J.str(b, key)));
        };
        out.sort(desc ? cmp.reversed() : cmp);
        return out;
    }

    /** Stores the uploaded file of the request and answers the one attachment shape. */
    static JsonObject upload(Call c, String kind) {
        return attachment(c, saveUpload(c, c.file(), kind));
    }

    /** A copy of o with its author ("_authorId") as createdBy. */
    static JsonObject authored(Store s, JsonObject o) {
        JsonObject v = J.copy(o);
        v.add("createdBy", author(s, o));
        return v;
    }

    /** The user view of the author of o (its "_authorId"). */
    static JsonObject author(Store s, JsonObject o) {
        return userById(s, J.str(o, "_authorId"));
    }
}
