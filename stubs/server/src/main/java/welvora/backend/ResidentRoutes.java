// Replacement for the Welvora app's real backend (which can't be had here), written for tests and
// the start command: residents (users of a condo) and units, requests (trustee discussions, car
// requests included) with their comments and categories, and assignments.
package welvora.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

final class ResidentRoutes {
    private ResidentRoutes() {
    }

    static void register(Router r) {
        // residents and units
        r.add("GET", "/rest/user/condo/{condoId}", c -> residents(c, false));
        r.add("GET", "/rest/user/condo/{condoId}/settings", c -> residents(c, true));
        r.add("GET", "/rest/user/condo/{condoId}/typeahead", c -> {
            return J.arr(Model.map(byName(Model.usersOf(c.store, member(c))), u -> resident(c, u)));
        });
        r.add("POST", "/rest/user", ResidentRoutes::createUser).plainErrors();
        r.add("PUT", "/rest/user/{userId}", ResidentRoutes::updateUser).plainErrors();
        r.add("DELETE", "/rest/user/{userId}", c -> {
            c.need("Neighbors", "ADMIN");
            JsonObject u = c.store.need("users", c.p("userId"));
            JsonObject before = Model.user(c.store, u);
            String condo = c.condoId();
            JsonArray kept = new JsonArray();
            for (JsonObject role : J.objects(u.get("roles"))) if (!condo.equals(J.str(role, "condo_id"))) kept.add(role);
            u.add("roles", kept);
            if (kept.size() == 0) c.store.remove("users", J.str(u, "id"));
            return before;
        });
        r.add("GET", "/rest/user/resend/access/{userId}", c -> {
            c.need("Neighbors", "ADMIN");
            JsonObject u = c.store.need("users", c.p("userId"));
            u.addProperty("_signupToken", Model.token());
            c.store.add("accessMails", "mail", J.obj("userId", J.str(u, "id"), "email", J.str(u, "email"),
                    "token", J.str(u, "_signupToken"), "creationDate", Model.now()));
            return true;
        });
        r.add("GET", "/rest/property/condo/{condoId}", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : Model.inCondo(c.store, "properties", member(c))) out.add(Model.property(p));
            out.sort(Comparator.comparing((JsonObject p) -> J.str(p, "fine_description")));
            return J.arr(out);
        });
        r.open("GET", "/rest/public/property/no-user/{condoId}", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : Model.inCondo(c.store, "properties", J.str(c.store.need("condos", c.p("condoId")), "id"))) {
                String id = J.str(p, "id");
                if (Model.filter(c.store.all("users"), u -> Model.hasProperty(u, id)).isEmpty()) out.add(Model.property(p));
            }
            out.sort(Comparator.comparing((JsonObject p) -> J.str(p, "fine_description")));
            return J.arr(out);
        });
        r.add("PUT", "/rest/property/delinquent/{id}", c -> {
            c.need("Neighbors", "ADMIN");
            JsonObject p = c.store.need("properties", c.p("id"));
            p.addProperty("inDebit", "true".equalsIgnoreCase(c.q("delinquent")));
            return Model.property(p);
        });

        // requests
        r.add("GET", "/api/v1/requests", ResidentRoutes::requestPage);
        r.add("POST", "/rest/trusteeDiscussion", ResidentRoutes::createRequest);
        r.add("POST", "/rest/trusteeDiscussion/{id}/status", ResidentRoutes::changeStatus);
        r.add("PUT", "/rest/trusteeDiscussion/{id}/category/{categoryId}", c -> {
            JsonObject q = visibleRequest(c, c.p("id"));
            c.need("TrusteeDiscussion", "ADMIN");
            JsonObject cat = c.store.need("requestCategories", c.p("categoryId"));
            q.addProperty("categoryId", J.str(cat, "id"));
            q.addProperty("categoryAlias", J.str(cat, "alias"));
            q.addProperty("updateDate", Model.now());
            return request(c, q);
        });
        r.add("GET", "/rest/trusteeComment/{id}", c -> {
            JsonObject q = visibleRequest(c, c.p("id"));
            List<JsonObject> comments = new ArrayList<>();
            for (JsonObject cm : Model.sort(requestComments(c, q), "creationDate", null)) comments.add(requestComment(c, cm, false));
            JsonObject view = request(c, q);
            return J.obj("trusteeDiscussion", view, "trusteeComments", J.arr(comments), "discussion", view, "comments", J.arr(comments));
        });
        r.add("POST", "/rest/trusteeComment/{id}/comments", ResidentRoutes::commentRequest);
        r.add("GET", "/rest/trusteeDiscussionCategory", c -> Model.categories(c, "requestCategories"));
        r.add("GET", "/rest/trusteeDiscussionCategory/download/{id}", c ->
                Model.download(c.store, J.str(c.store.need("requestCategories", c.p("id")), "_attachment")));
        r.add("GET", "/rest/trusteeDiscussion/download/{id}/{index}", c ->
                Model.downloadAttachment(c.store, visibleRequest(c, c.p("id")), c.p("index")));
        r.add("GET", "/rest/trusteeComment/download/{id}/{index}", c ->
                Model.downloadAttachment(c.store, c.store.need("requestComments", c.p("id")), c.p("index")));
        r.add("GET", "/rest/trusteeDiscussion/view/{id}/{index}", c -> {
            JsonObject q = visibleRequest(c, c.p("id"));
            if (J.objects(q.get("attachments")).isEmpty()) {
                List<String> pictures = J.strings(q.get("pictureURLs"));
                int i = Integer.parseInt(c.p("index"));
                if (i < 0 || i >= pictures.size()) throw HttpError.notFound("Picture " + i + " not found");
                return Model.download(c.store, Model.fileIdOf(J.obj("fileUrl", pictures.get(i))));
            }
            return Model.downloadAttachment(c.store, q, c.p("index"));
        });
        r.add("POST", "/rest/trusteeComment/uploadAttachment", c -> Model.upload(c, "requestComment"));
        r.add("POST", "/api/v1/requests/attachments", c -> Model.upload(c, "request"));

        // assignments
        r.add("GET", "/rest/assignment", ResidentRoutes::assignments);
        r.add("POST", "/rest/assignment", c -> saveAssignment(c, null));
        r.add("PUT", "/rest/assignment", c -> saveAssignment(c, visibleAssignment(c, HttpError.require(J.str(c.obj(), "id"), "id"))));
        r.add("DELETE", "/rest/assignment/{id}", c -> {
            JsonObject a = visibleAssignment(c, c.p("id"));
            c.need("Assignments", "ADMIN");
            c.store.remove("assignments", J.str(a, "id"));
            return assignment(a);
        });
        r.add("GET", "/rest/assignment/comment/{id}", c -> {
            JsonObject a = visibleAssignment(c, c.p("id"));
            return J.arr(Model.map(Model.sort(assignmentComments(c, a), "creationDate", null), cm -> Model.authored(c.store, cm)));
        });
        r.add("POST", "/rest/assignment/comment/{id}", c -> {
            JsonObject a = visibleAssignment(c, c.p("id"));
            JsonObject b = c.obj();
            if (J.text(b, "text") == null && J.objects(b.get("attachments")).isEmpty()) throw HttpError.bad("text is required");
            return Model.authored(c.store, addAssignmentComment(c, a, J.str(b, "text"), false, null, null,
                    J.array(b, "attachments")));
        });
        r.add("POST", "/rest/assignment/comment/uploadAttachment", c -> Model.upload(c, "assignmentComment"));
        r.add("POST", "/api/v1/assignments/attachments", c -> Model.upload(c, "assignment"));
        r.add("GET", "/rest/assignment/download/{id}/{index}", c ->
                Model.downloadAttachment(c.store, visibleAssignment(c, c.p("id")), c.p("index")));
        r.add("GET", "/rest/assignment/comment/view/{id}/{index}", c ->
                Model.downloadAttachment(c.store, c.store.need("assignmentComments", c.p("id")), c.p("index")));
    }

    // ---- residents ----

    /** The condo of the path, which the user must reach. */
    private static String member(Call c) {
        String condo = J.str(c.store.need("condos", c.p("condoId")), "id");
        if (!Model.condoIds(c.store, c.user()).contains(condo)) throw HttpError.forbidden("Not a member of condo " + condo);
        return condo;
    }

    private static List<JsonObject> byName(List<JsonObject> users) {
        List<JsonObject> out = new ArrayList<>(users);
        out.sort(Comparator.comparing((JsonObject u) -> Model.displayName(u).toLowerCase()));
        return out;
    }

    /** A neighbor as others see them: contacts hidden as their privacy settings ask. */
    private static JsonObject resident(Call c, JsonObject u) {
        JsonObject v = Model.user(c.store, u);
        if (u == c.user() || c.admin("Neighbors")) return v;
        JsonObject privacy = AuthRoutes.privacy(u);
        if (!J.bool(privacy, "showEmail", true)) v.remove("email");
        if (!J.bool(privacy, "showTelephone", true)) {
            v.remove("phone");
            v.remove("phone2");
            v.add("phones", new JsonArray());
        }
        if (!J.bool(privacy, "showAddress", true)) v.add("properties", new JsonArray());
        return v;
    }

    private static Object residents(Call c, boolean admin) {
        String condo = member(c);
        if (admin) c.need("Neighbors", "ADMIN");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : byName(Model.usersOf(c.store, condo))) {
            if (!admin && !J.bool(AuthRoutes.privacy(u), "showOnList", true)) continue;
            JsonObject v = resident(c, u);
            StringBuilder units = new StringBuilder();
            for (JsonObject p : J.objects(Model.properties(c.store, u, condo))) units.append(J.str(p, "fine_description")).append(' ');
            if (Model.matches(c.q("search"), J.str(v, "name"), J.str(v, "email"), units.toString())) out.add(v);
        }
        return J.arr(Model.page(out, c.qi("page", 1), c.qi("perPage", 0), 1));
    }

    /** Roles as sent by the app, checked against the condo's groups and units. */
    private static JsonArray roles(Call c, JsonElement given, String condo) {
        JsonArray out = new JsonArray();
        for (JsonObject role : J.objects(given)) {
            String roleCondo = J.text(role, "condo_id") == null ? condo : J.str(role, "condo_id");
            if (!roleCondo.equals(condo)) continue;
            JsonObject g = c.store.need("groups", HttpError.require(J.str(role, "groupId"), "groupId"));
            if (!condo.equals(J.str(g, "_condoId"))) throw HttpError.bad("Group " + J.str(g, "id") + " is not of this condo");
            String prop = J.text(role, "prop_id");
            if (prop != null && !condo.equals(J.str(c.store.need("properties", prop), "_condoId"))) {
                throw HttpError.bad("Unit " + prop + " is not of this condo");
            }
            if (prop == null && J.bool(g, "requiresProperty", false)) throw HttpError.bad(J.str(g, "name") + " needs a unit");
            out.add(J.obj("condo_id", condo, "groupId", J.str(g, "id"), "prop_id", prop));
        }
        return out;
    }

    private static void copyProfile(JsonObject b, JsonObject u) {
        for (String k : new String[]{"first_name", "last_name", "email", "phone", "phone2", "documentNumber", "billingDocument"}) {
            if (b.has(k)) J.put(u, k, J.str(b, k));
        }
        for (String k : new String[]{"phones", "vehicles"}) if (b.has(k) && b.get(k).isJsonArray()) u.add(k, b.get(k));
    }

    private static Object createUser(Call c) {
        c.need("Neighbors", "ADMIN");
        JsonObject b = c.obj();
        String email = HttpError.require(J.str(b, "email"), "email").trim();
        HttpError.require(J.str(b, "first_name"), "first_name");
        if (AuthRoutes.findLogin(c.store, email) != null) throw HttpError.bad("The e-mail " + email + " is already registered");
        JsonArray roles = roles(c, b.get("roles"), c.condoId());
        if (roles.size() == 0) throw HttpError.bad("Choose at least one group");
        JsonObject u = new JsonObject();
        copyProfile(b, u);
        u.addProperty("email", email);
        u.add("roles", roles);
        u.addProperty("hasLoggedIn", false);
        u.addProperty("_signupToken", Model.token());
        u.addProperty("_createdById", c.userId());
        u.addProperty("creationDate", Model.now());
        return Model.user(c.store, c.store.add("users", "user", u));
    }

    private static Object updateUser(Call c) {
        JsonObject u = AuthRoutes.editable(c);
        JsonObject b = c.obj();
        String email = J.text(b, "email");
        JsonObject other = email == null ? null : AuthRoutes.findLogin(c.store, email);
        if (other != null && other != u) throw HttpError.bad("The e-mail " + email + " is already registered");
        copyProfile(b, u);
        if (b.has("roles") && c.admin("Neighbors")) {
            String condo = c.condoId();
            JsonArray roles = roles(c, b.get("roles"), condo);
            for (JsonObject role : J.objects(u.get("roles"))) if (!condo.equals(J.str(role, "condo_id"))) roles.add(role);
            u.add("roles", roles);
        }
        return Model.user(c.store, u);
    }

    // ---- requests ----

    private static final String[][] STATUSES = {{"open", "Aberto"}, {"inprocess", "Em andamento"}, {"closed", "Resolvido"}};

    /** open / inprocess / closed from any spelling the app sends ("INPROCESS", "InProcess", "Em andamento"...). */
    static String status(String raw) {
        String s = raw == null ? "" : raw.replace("\"", "").replace("_", "").replace(" ", "").toLowerCase();
        for (String[] st : STATUSES) if (s.equals(st[0]) || s.equals(st[1].replace(" ", "").toLowerCase())) return st[0];
        throw HttpError.bad("Unknown status " + raw);
    }

    private static String displayStatus(String technical) {
        for (String[] st : STATUSES) if (st[0].equals(technical)) return st[1];
        return technical;
    }

    private static boolean requestVisible(Call c, JsonObject q) {
        return Model.can(c.store, c.user(), J.str(q, "_condoId"), "TrusteeDiscussion", "ADMIN")
                || c.userId().equals(J.str(q, "_authorId")) || c.userId().equals(J.str(q, "_inNameOfId"));
    }

    /** The session condo's requests the user may see, newest first. */
    static List<JsonObject> visibleRequests(Call c) {
        return Model.newest(Model.filter(Model.inCondo(c.store, "requests", c.condoId()), q -> requestVisible(c, q)), "creationDate");
    }

    private static JsonObject visibleRequest(Call c, String id) {
        JsonObject q = c.store.need("requests", id);
        if (!requestVisible(c, q)) throw HttpError.notFound("requests " + id + " not found");
        return q;
    }

    private static List<JsonObject> requestComments(Call c, JsonObject q) {
        String id = J.str(q, "id");
        return Model.filter(c.store.all("requestComments"), cm -> id.equals(J.str(cm, "_requestId")));
    }

    /** TrusteeDiscussionJson, which is also the Request shape of /api/v1/requests. */
    static JsonObject request(Call c, JsonObject q) {
        JsonObject v = J.copy(q);
        v.addProperty("statusTechnicalName", J.str(q, "status"));
        v.addProperty("status", displayStatus(J.str(q, "status")));
        v.add("pictureUrls", q.has("pictureURLs") ? q.get("pictureURLs") : new JsonArray());
        v.add("createdBy", Model.author(c.store, q));
        v.add("createdInNameOf", Model.userById(c.store, J.str(q, "_inNameOfId")));
        JsonObject cat = c.store.get("requestCategories", J.str(q, "categoryId"));
        if (cat != null) {
            v.addProperty("categoryName", J.str(cat, "name"));
            v.addProperty("categoryReadOnly", J.bool(cat, "readOnly", false));
            J.put(v, "categoryAlias", J.str(cat, "alias"));
        }
        v.addProperty("numberOfComments", requestComments(c, q).size());
        return v;
    }

    /** TrusteeCommentJson / RequestComment; the request is included for the feed. */
    static JsonObject requestComment(Call c, JsonObject cm, boolean withRequest) {
        JsonObject v = Model.authored(c.store, cm);
        if (withRequest) v.add("discussion", request(c, c.store.need("requests", J.str(cm, "_requestId"))));
        return v;
    }

    private static List<JsonObject> filtered(Call c, String filter, String search, String categoryId, String userId) {
        String f = filter == null ? "" : filter.toLowerCase();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : visibleRequests(c)) {
            String st = J.str(q, "status");
            if (f.equals("notclosed") && st.equals("closed")) continue;
            if ((f.equals("open") || f.equals("inprocess") || f.equals("closed")) && !st.equals(f)) continue;
            if (categoryId != null && !categoryId.equals(J.str(q, "categoryId"))) continue;
            if (userId != null && !userId.equals(J.str(q, "_authorId")) && !userId.equals(J.str(q, "_inNameOfId"))) continue;
            if (!Model.matches(search, J.str(q, "title"), J.str(q, "text"), J.str(q, "protocolNumber"))) continue;
            out.add(q);
        }
        return out;
    }

    /** RequestPage; pages start at 0. */
    private static Object requestPage(Call c) {
        List<JsonObject> found = filtered(c, c.q("filter"), c.q("search"), c.q("categoryId"), c.q("userId"));
        return Model.pagination(Model.map(found, q -> request(c, q)), Math.max(0, c.qi("page", 0)), c.qi("size", 0), 0);
    }

    private static JsonObject category(Call c, JsonObject b) {
        String id = J.text(b, "categoryId");
        if (id != null) return c.store.need("requestCategories", id);
        for (String alias : new String[]{J.text(b, "categoryAlias"), J.text(b, "category")}) {
            if (alias == null) continue;
            for (JsonObject cat : Model.inCondo(c.store, "requestCategories", c.condoId())) {
                if (alias.equalsIgnoreCase(J.str(cat, "alias"))) return cat;
            }
        }
        throw HttpError.bad("categoryId is required");
    }

    private static Object createRequest(Call c) {
        if (!c.can("TrusteeDiscussion", "VIEW")) throw HttpError.forbidden("No access to requests");
        JsonObject b = c.obj();
        HttpError.require(J.str(b, "title"), "title");
        JsonObject cat = category(c, b);
        if (J.bool(cat, "readOnly", false) && !c.admin("TrusteeDiscussion")) throw HttpError.forbidden("Only administrators use this category");
        String inNameOf = c.userId();
        String other = J.text(b, "inNameOf") != null ? J.str(b, "inNameOf") : J.str(J.child(b, "createdInNameOf"), "id");
        if (other != null && !other.equals(inNameOf)) {
            if (!c.can("TrusteeDiscussion", "CREATE_FOR_OTHERS")) throw HttpError.forbidden("You can't open requests for others");
            inNameOf = J.str(c.store.need("users", other), "id");
        }
        JsonElement pictures = b.has("pictureURLs") ? b.get("pictureURLs") : b.get("pictureUrls");
        long now = Model.now();
        JsonObject q = J.obj("_condoId", c.condoId(), "_authorId", c.userId(), "_inNameOfId", inNameOf, "title", J.str(b, "title"),
                "text", J.str(b, "text") == null ? "" : J.str(b, "text"), "status", "open", "categoryId", J.str(cat, "id"),
                "categoryAlias", J.str(cat, "alias"), "entityFilterId", J.str(b, "entityFilterId"),
                "attachments", J.array(b, "attachments"),
                "pictureURLs", pictures != null && pictures.isJsonArray() ? pictures : new JsonArray(),
                "links", new JsonArray(), "protocolNumber", Calendar.getInstance().get(Calendar.YEAR) + "-" + c.store.nextNumber(),
                "creationDate", now, "updateDate", now);
        return request(c, c.store.add("requests", "request", q));
    }

    private static JsonObject addRequestComment(Call c, JsonObject q, String text, boolean generated, JsonElement attachments) {
        long now = Model.now();
        q.addProperty("updateDate", now);
        return c.store.add("requestComments", "reqcomment", J.obj("_requestId", J.str(q, "id"), "_condoId", J.str(q, "_condoId"),
                "_authorId", c.userId(), "text", text, "generated", generated, "creationDate", now, "updateDate", now,
                "attachments", attachments != null && attachments.isJsonArray() ? attachments : new JsonArray()));
    }

    private static Object commentRequest(Call c) {
        JsonObject q = visibleRequest(c, c.p("id"));
        JsonObject b = c.obj();
        if (J.text(b, "text") == null && J.objects(b.get("attachments")).isEmpty()) throw HttpError.bad("text is required");
        return requestComment(c, addRequestComment(c, q, J.str(b, "text") == null ? "" : J.str(b, "text"), false, b.get("attachments")), false);
    }

    /** Administrators move a request along; its author may close it. A generated comment records it. */
    private static Object changeStatus(Call c) {
        JsonObject q = visibleRequest(c, c.p("id"));
        JsonElement e = c.json();
        String raw = e == null ? null : e.isJsonPrimitive() ? e.getAsString()
                : e.isJsonObject() ? J.str(e.getAsJsonObject(), "technicalName") : null;
        String st = status(raw);
        boolean admin = c.admin("TrusteeDiscussion");
        if (!admin && !(st.equals("closed") && c.userId().equals(J.str(q, "_authorId")))) {
            throw HttpError.forbidden("Only administrators change the status");
        }
        if (!st.equals(J.str(q, "status"))) {
            q.addProperty("status", st);
            addRequestComment(c, q, "[ " + displayStatus(st) + " ]", true, null);
        }
        return J.obj("technicalName", st, "displayName", displayStatus(st));
    }

    // ---- assignments ----

    private static JsonObject visibleAssignment(Call c, String id) {
        if (!c.can("Assignments", "VIEW")) throw HttpError.forbidden("No access to assignments");
        JsonObject a = c.store.need("assignments", id);
        if (!c.admin("Assignments") && !J.bool(a, "isPublic", false) && !c.userId().equals(J.str(a, "_authorId"))) {
            throw HttpError.notFound("assignments " + id + " not found");
        }
        return a;
    }

    /** FUTURE, CURRENT, LATE or DONE, as Assignment.getStatus decides. */
    private static String assignmentStatus(JsonObject a) {
        if (J.bool(a, "isDone", false)) return "DONE";
        if (J.bool(a, "inProcess", false)) return "CURRENT";
        Long due = J.lngOrNull(a, "dueDate");
        return due != null && due < Model.now() ? "LATE" : "FUTURE";
    }

    private static JsonObject assignment(JsonObject a) {
        JsonObject v = J.copy(a);
        if (!v.has("attachments")) v.add("attachments", new JsonArray());
        return v;
    }

    private static Object assignments(Call c) {
        if (!c.can("Assignments", "VIEW")) throw HttpError.forbidden("No access to assignments");
        String filter = c.q("filterBy") == null ? "all" : c.q("filterBy").toLowerCase();
        boolean admin = c.admin("Assignments");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Model.sort(Model.inCondo(c.store, "assignments", c.condoId()), "dueDate", null)) {
            if (!admin && !J.bool(a, "isPublic", false) && !c.userId().equals(J.str(a, "_authorId"))) continue;
            String st = assignmentStatus(a);
            boolean keep = filter.equals("all") || (filter.equals("pending") ? !st.equals("DONE") : st.equalsIgnoreCase(filter));
            if (keep) out.add(assignment(a));
        }
        return J.arr(out);
    }

    private static final String[] ASSIGNMENT_FIELDS = {"category", "attachments", "title", "text", "isPublic", "inProcess",
            "isDone", "dueDate", "doneDate", "reminderDate", "dayPeriodicity"};

    /** Creates (a == null) or updates an assignment; a status change leaves a generated comment. */
    private static Object saveAssignment(Call c, JsonObject a) {
        c.need("Assignments", "ADMIN");
        JsonObject b = c.obj();
        HttpError.require(a == null ? J.str(b, "title") : J.str(b, "title") == null ? J.str(a, "title") : J.str(b, "title"), "title");
        long now = Model.now();
        String before = a == null ? null : assignmentStatus(a);
        boolean wasDone = a != null && J.bool(a, "isDone", false);
        JsonObject target = a != null ? a : J.obj("_condoId", c.condoId(), "_authorId", c.userId(), "creationDate", now,
                "attachments", new JsonArray(), "isPublic", false, "inProcess", false, "isDone", false, "dayPeriodicity", 0);
        for (String k : ASSIGNMENT_FIELDS) if (b.has(k)) J.put(target, k, b.get(k));
        if (J.bool(target, "isDone", false) && !wasDone && J.lngOrNull(target, "doneDate") == null) target.addProperty("doneDate", now);
        target.addProperty("updateDate", now);
        if (a == null) return assignment(c.store.add("assignments", "assignment", target));
        String after = assignmentStatus(target);
        if (!after.equals(before)) addAssignmentComment(c, target, "[ " + after + " ]", true, before, after, new JsonArray());
        return assignment(target);
    }

    private static List<JsonObject> assignmentComments(Call c, JsonObject a) {
        String id = J.str(a, "id");
        return Model.filter(c.store.all("assignmentComments"), cm -> id.equals(J.str(cm, "_assignmentId")));
    }

    private static JsonObject addAssignmentComment(Call c, JsonObject a, String text, boolean generated, String previous,
                                                   String next, JsonArray attachments) {
        return c.store.add("assignmentComments", "asgcomment", J.obj("_assignmentId", J.str(a, "id"), "_authorId", c.userId(),
                "text", text, "generated", generated, "previousStatus", previous, "newStatus", next,
                "attachments", attachments, "creationDate", Model.now()));
    }
}
