// Replacement for the Welvora app's real backend (which can't be had here), written for tests and
// the start command: log-in and sessions, the user's own account and profile, sign-up, condos and
// groups, plus the small side services (device tokens, feedback, tracking, leads, shortcuts,
// viewers, financial permissions, file downloads).
package welvora.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class AuthRoutes {
    private AuthRoutes() {
    }

    static void register(Router r) {
        r.open("POST", "/rest/login", AuthRoutes::login);
        r.open("POST", "/rest/login/relogin", AuthRoutes::relogin);
        r.add("PUT", "/rest/login/gotoCondo/{condoId}", AuthRoutes::goToCondo);
        r.open("GET", "/rest/logout", AuthRoutes::logout);
        r.open("POST", "/rest/forgotpassword/mail", AuthRoutes::forgotPassword).plainErrors();
        r.add("GET", "/rest/condo", AuthRoutes::condos);
        r.add("GET", "/rest/user-groups", AuthRoutes::groups);

        r.add("GET", "/rest/user/settings/notification", c -> emailSettings(c.user()));
        r.add("POST", "/rest/user/settings/notification", c -> {
            c.user().add("_notificationSettings", c.obj());
            return emailSettings(c.user());
        });
        r.add("GET", "/rest/user/{userId}/settings/privacy", c -> privacy(editable(c)));
        r.add("PUT", "/rest/user/{userId}/settings/privacy", c -> {
            JsonObject u = editable(c);
            u.add("_privacy", c.obj());
            return privacy(u);
        });
        r.add("POST", "/rest/user/requestChangeEmail", AuthRoutes::changeEmail).plainErrors();
        r.add("PUT", "/rest/user/changePassword", AuthRoutes::changePassword).plainErrors();
        r.add("PUT", "/rest/user/saveBasicInfo", AuthRoutes::saveBasicInfo);
        r.add("POST", "/rest/user/uploadPicture", c -> {
            String url = c.pictureUrl(J.str(Model.saveUpload(c, c.file(), "userPicture"), "id"));
            c.user().addProperty("pictureUrl", url);
            c.user().addProperty("smallPictureUrl", url);
            return url;
        });
        r.add("PUT", "/rest/user/{userId}/notificationSettings", c -> {
            JsonObject u = editable(c);
            u.add("mobileNotificationSettings", c.obj());
            return Model.user(c.store, u);
        });

        r.open("POST", "/rest/userCadastre/uploadPicture", c -> c.pictureUrl(J.str(Model.saveUpload(c, c.file(), "userPicture"), "id")));
        r.open("GET", "/rest/userCadastre/getUserById/{userId}/{token}", c -> registration(signupUser(c, c.p("userId"), null)));
        r.open("POST", "/rest/userCadastre/{email}/{token}", AuthRoutes::completeSignUp);

        r.add("POST", "/rest/mobile/token", c -> {
            JsonObject b = c.obj();
            String token = HttpError.require(J.str(b, "deviceToken"), "deviceToken");
            c.store.all("deviceTokens").removeIf(t -> token.equals(J.str(t, "deviceToken")));
            b.addProperty("_userId", c.userId());
            return c.store.add("deviceTokens", "device", b);
        });
        // Open: the app unregisters its token after logging out; the token itself names the device.
        r.open("POST", "/rest/mobile/token/unregister", c -> {
            JsonObject b = c.obj();
            String token = J.str(b, "deviceToken");
            c.store.all("deviceTokens").removeIf(t -> token != null && token.equals(J.str(t, "deviceToken")));
            return b;
        });
        r.add("POST", "/rest/feedback", AuthRoutes::feedback);
        r.add("POST", "/api/v1/feedback", AuthRoutes::feedback).plainErrors();
        r.add("GET", "/api/v1/shortcuts", AuthRoutes::shortcuts);
        r.add("PUT", "/api/v1/content/viewer", AuthRoutes::view);
        r.add("GET", "/api/v1/content/{type}/{id}/viewers", c ->
                Model.springPage(viewers(c), c.qi("page", 0), c.qi("size", 20)));
        r.add("GET", "/api/v1/content/{type}/{id}/viewers/count", c -> J.obj("viewersCount", viewers(c).size()));
        r.add("GET", "/api/financial/community/user/access", AuthRoutes::financialPermissions);

        r.open("POST", "/pipz/v1/event", c -> {
            c.store.add("pipzEvents", "pipz", J.obj("event", c.json(), "creationDate", Model.now()));
            return null;
        });
        r.open("POST", "/rdstation/api/1.3/conversions", c -> {
            JsonObject lead = c.obj();
            HttpError.require(J.str(lead, "email"), "email");
            lead.addProperty("creationDate", Model.now());
            c.store.add("leads", "lead", lead);
            return null;
        });
        r.open("GET", "/rest/files/{id}", c -> Model.download(c.store, c.p("id")));
    }

    // ---- sessions ----

    /** The live session named by "Authorization: Bearer <jwt>", else by the logon token in xx-sc-r. */
    static JsonObject session(Call c) {
        String auth = c.header("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            JsonObject s = c.store.get("sessions", auth.substring(7).trim());
            if (s != null) return s;
        }
        String token = c.header("xx-sc-r");
        JsonObject t = token == null ? null : c.store.get("logonTokens", token);
        if (t == null) return null;
        for (JsonObject s : c.store.all("sessions")) {
            if (token.equals(J.str(s, "logonToken"))) return s;
        }
        return newSession(c.store, c.store.need("users", J.str(t, "userId")), null, token);
    }

    private static JsonObject newSession(Store s, JsonObject user, String condoId, String logonToken) {
        return s.add("sessions", "session", J.obj("id", Model.token(), "userId", J.str(user, "id"), "condoId", condoId,
                "logonToken", logonToken, "creationDate", Model.now()));
    }

    /** The first user whose e-mail or username is one of names (trimmed, any case), or null. */
    static JsonObject findLogin(Store s, String... names) {
        for (String n : names) {
            if (n == null || n.trim().isEmpty()) continue;
            for (JsonObject u : s.all("users")) {
                if (n.trim().equalsIgnoreCase(J.str(u, "email")) || n.trim().equalsIgnoreCase(J.str(u, "username"))) return u;
            }
        }
        return null;
    }

    private static JsonObject facebookUser(Store s, String fbUser, String token) {
        if (fbUser == null || token == null) return null;
        for (JsonObject u : s.all("users")) {
            if (fbUser.equals(J.str(u, "_facebookId"))) return u;
        }
        return null;
    }

    static boolean passwordMatches(JsonObject user, String sent, boolean plainAllowed) {
        if (sent == null) return false;
        String plain = J.str(user, "_password");
        String hash = J.str(user, "_passwordSha1");
        if (hash == null && plain != null) hash = Model.sha1(plain);
        // A plain password (an AD log-in) is compared by its SHA-1: once changed, only the SHA-1 is kept.
        return sent.equalsIgnoreCase(hash) || (plainAllowed && Model.sha1(sent).equalsIgnoreCase(hash));
    }

    private static Object login(Call c) {
        JsonObject b = c.obj();
        String email = J.text(b, "email");
        String username = J.text(b, "username");
        // Facebook: the SDK's access token and user id; Facebook itself can't be asked here, so the
        // id must be linked to a user (_facebookId) and a token must be present.
        boolean facebook = "FB".equals(J.str(b, "login_type"));
        if (email == null && username == null && !facebook) throw HttpError.bad("email or username is required");
        JsonObject user = facebook ? facebookUser(c.store, J.text(b, "fb_user"), J.text(b, "auth_token")) : findLogin(c.store, email, username);
        if (user == null) {
            return failure("USER_NOT_FOUND", "No user with the e-mail " + (email != null ? email : username));
        }
        if (!facebook && !passwordMatches(user, J.str(b, "password"), !"CMN".equals(J.str(b, "login_type")))) {
            return failure("WRONG_PASSWORD", "Wrong password");
        }
        List<String> condos = Model.condoIds(c.store, user);
        if (condos.isEmpty()) return failure("NO_CONDOS", "The user has no condo");
        String wanted = J.str(b, "currentCondoId");
        String current = condos.size() == 1 ? condos.get(0) : (condos.contains(wanted) ? wanted : null);
        String logonToken = Model.token();
        c.store.add("logonTokens", "token", J.obj("id", logonToken, "userId", J.str(user, "id"), "creationDate", Model.now()));
        boolean firstLogIn = !J.bool(user, "hasLoggedIn", false);
        user.addProperty("hasLoggedIn", true);
        JsonObject data = loginData(c.store, user, newSession(c.store, user, current, logonToken));
        // The intro banners of the user's condos greet a user at the first log-in only.
        if (firstLogIn) {
            JsonArray banners = new JsonArray();
            for (String id : condos) for (JsonObject banner : Model.inCondo(c.store, "introBanners", id)) banners.add(banner);
            data.add("introBanners", banners);
        }
        return data;
    }

    private static Object relogin(Call c) {
        JsonElement e = c.json();
        JsonObject b = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        String token = J.text(b, "logonToken");
        if (token == null || c.store.get("logonTokens", token) == null) token = c.header("xx-sc-r");
        JsonObject t = token == null ? null : c.store.get("logonTokens", token);
        if (t == null) return failure("UNKNOWN", "Invalid or expired logon token");
        JsonObject user = c.store.get("users", J.str(t, "userId"));
        String email = J.text(b, "email");
        if (user == null || (email != null && findLogin(c.store, email) != user)) {
            return failure("USER_NOT_FOUND", "No user with the e-mail " + email);
        }
        List<String> condos = Model.condoIds(c.store, user);
        String wanted = J.str(b, "currentCondoId");
        String current = condos.contains(wanted) ? wanted : condos.size() == 1 ? condos.get(0) : null;
        return loginData(c.store, user, newSession(c.store, user, current, token));
    }

    /** LoginDataJson for a successful log-in. */
    static JsonObject loginData(Store s, JsonObject user, JsonObject session) {
        String condoId = J.str(session, "condoId");
        JsonObject view = Model.user(s, user);
        J.put(view, "currentCondoId", condoId);
        JsonArray condos = new JsonArray();
        for (String id : Model.condoIds(s, user)) condos.add(Model.condo(s, s.get("condos", id)));
        boolean inDebit = false;
        for (JsonObject p : J.objects(Model.properties(s, user, condoId))) inDebit |= J.bool(p, "inDebit", false);
        return J.obj("success", true, "user", view, "logon_token", J.str(session, "logonToken"), "jwt", J.str(session, "id"),
                "currentCondoId", condoId, "activeCondo", true, "inDebit", inDebit, "roles", Model.roles(s, user),
                "condos", condos, "errorMessage", "", "introBanners", new JsonArray());
    }

    /** LoginDataJson for a refused log-in (LoginErrorType name and a message). */
    private static JsonObject failure(String type, String message) {
        return J.obj("success", false, "errorType", type, "errorMessage", message, "condos", new JsonArray(),
                "roles", new JsonArray(), "introBanners", new JsonArray());
    }

    private static Object goToCondo(Call c) {
        String condoId = c.p("condoId");
        c.store.need("condos", condoId);
        if (!Model.condoIds(c.store, c.user()).contains(condoId)) throw HttpError.forbidden("Not a member of condo " + condoId);
        c.session.addProperty("condoId", condoId);
        JsonObject view = Model.user(c.store, c.user());
        view.addProperty("currentCondoId", condoId);
        return view;
    }

    private static Object logout(Call c) {
        if (c.session != null) {
            String token = J.str(c.session, "logonToken");
            c.store.remove("sessions", J.str(c.session, "id"));
            if (token != null) {
                c.store.remove("logonTokens", token);
                c.store.all("sessions").removeIf(s -> token.equals(J.str(s, "logonToken")));
            }
        }
        return null;
    }

    private static Object forgotPassword(Call c) {
        JsonObject b = c.obj();
        JsonObject user = findLogin(c.store, J.text(b, "email"), J.text(b, "username"));
        if (user == null) throw HttpError.notFound("No user with the e-mail " + J.str(b, "email"));
        c.store.add("passwordResets", "reset", J.obj("userId", J.str(user, "id"), "email", J.str(user, "email"),
                "token", Model.token(), "creationDate", Model.now()));
        return J.obj("id", J.str(user, "id"), "email", J.str(user, "email"), "first_name", J.str(user, "first_name"));
    }

    private static Object condos(Call c) {
        String search = c.q("search");
        List<JsonObject> found = new ArrayList<>();
        for (String id : Model.condoIds(c.store, c.user())) {
            JsonObject condo = c.store.get("condos", id);
            if (condo != null && Model.matches(search, J.str(condo, "name"))) found.add(Model.condo(c.store, condo));
        }
        int skip = Math.max(0, c.qi("skip", 0));
        int limit = c.qi("limit", 0);
        List<JsonObject> rest = skip >= found.size() ? new ArrayList<>() : found.subList(skip, found.size());
        return J.arr(limit > 0 && rest.size() > limit ? rest.subList(0, limit) : rest);
    }

    private static Object groups(Call c) {
        boolean count = "true".equalsIgnoreCase(c.q("returnCount"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : Model.inCondo(c.store, "groups", c.condoId())) {
            if (Model.matches(c.q("search"), J.str(g, "name"))) out.add(Model.group(c.store, g, count));
        }
        return J.arr(out);
    }

    // ---- profile ----

    /** The user named in the path, if it is the session user or the session user manages neighbors. */
    static JsonObject editable(Call c) {
        JsonObject u = c.store.need("users", c.p("userId"));
        if (u != c.user() && !c.admin("Neighbors")) throw HttpError.forbidden("Not allowed to change user " + c.p("userId"));
        return u;
    }

    private static JsonObject emailSettings(JsonObject u) {
        JsonObject s = J.child(u, "_notificationSettings");
        if (s != null) return s;
        JsonObject discussion = J.obj("newDiscussion", "single", "replyDiscussion", "single");
        return J.obj("byEmail", true, "trusteeDiscussion", discussion, "residentDiscussion", J.copy(discussion),
                "alert", "single", "calendar", "daily", "regularEventCancel", "single", "eventConfirmation", "single",
                "poll", "single", "newsletter", "weekly");
    }

    static JsonObject privacy(JsonObject u) {
        JsonObject p = J.child(u, "_privacy");
        return p != null ? p : J.obj("showAddress", true, "showTelephone", true, "showEmail", true, "showOnList", true);
    }

    private static Object changeEmail(Call c) {
        String email = c.bodyText().trim().replace("\"", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw HttpError.bad("Invalid e-mail: " + email);
        JsonObject other = findLogin(c.store, email);
        if (other != null && other != c.user()) throw new HttpError(409, "The e-mail " + email + " is already in use");
        c.store.add("emailChanges", "email", J.obj("userId", c.userId(), "oldEmail", J.str(c.user(), "email"),
                "newEmail", email, "creationDate", Model.now()));
        c.user().addProperty("email", email);
        return email;
    }

    private static Object changePassword(Call c) {
        JsonObject b = c.obj();
        JsonObject u = c.user();
        String newHash = HttpError.require(J.str(b, "newPassword"), "newPassword");
        if (!passwordMatches(u, J.str(b, "oldPassword"), false)) throw HttpError.bad("The current password is wrong");
        u.remove("_password");
        u.addProperty("_passwordSha1", newHash.toLowerCase());
        return Model.user(c.store, u);
    }

    private static Object saveBasicInfo(Call c) {
        JsonObject b = c.obj();
        JsonObject u = c.user();
        J.put(u, "first_name", J.str(b, "firstName") != null ? J.str(b, "firstName") : J.str(u, "first_name"));
        J.put(u, "last_name", J.str(b, "lastName") != null ? J.str(b, "lastName") : J.str(u, "last_name"));
        if (b.has("documentNumber")) J.put(u, "documentNumber", J.str(b, "documentNumber"));
        if (b.has("billingDocument")) J.put(u, "billingDocument", J.str(b, "billingDocument"));
        if (b.has("phones")) {
            u.add("phones", b.get("phones"));
            List<JsonObject> phones = J.objects(b.get("phones"));
            J.put(u, "phone", phones.isEmpty() ? null : J.str(phones.get(0), "number"));
            J.put(u, "phone2", phones.size() < 2 ? null : J.str(phones.get(1), "number"));
        }
        if (b.has("vehicles")) u.add("vehicles", b.get("vehicles"));
        return Model.user(c.store, u);
    }

    // ---- sign-up (users created by an admin get a token; resend/access renews it) ----

    private static JsonObject signupUser(Call c, String userId, String email) {
        JsonObject u = userId != null ? c.store.get("users", userId) : findLogin(c.store, email);
        String token = c.p("token");
        if (u == null || token == null || !token.equals(J.str(u, "_signupToken"))) {
            throw HttpError.notFound("No pending sign-up for this link");
        }
        return u;
    }

    /** UserRegisterJson. */
    private static JsonObject registration(JsonObject u) {
        return J.obj("id", J.str(u, "id"), "email", J.str(u, "email"), "firstName", J.str(u, "first_name"),
                "lastName", J.str(u, "last_name"), "pictureName", J.str(u, "pictureUrl"), "phone", J.str(u, "phone"));
    }

    private static Object completeSignUp(Call c) {
        JsonObject u = signupUser(c, null, c.p("email"));
        JsonObject b = c.obj();
        String hash = J.text(b, "hashPassword");
        if (hash == null && J.text(b, "password") != null) hash = Model.sha1(J.str(b, "password"));
        HttpError.require(hash, "hashPassword");
        if (J.text(b, "firstName") != null) u.addProperty("first_name", J.str(b, "firstName"));
        if (J.text(b, "lastName") != null) u.addProperty("last_name", J.str(b, "lastName"));
        String picture = J.text(b, "pictureName");
        if (picture != null) {
            String url = picture.contains("/") ? picture : c.pictureUrl(picture);
            u.addProperty("pictureUrl", url);
            u.addProperty("smallPictureUrl", url);
        }
        u.remove("_password");
        u.addProperty("_passwordSha1", hash.toLowerCase());
        u.remove("_signupToken");
        return registration(u);
    }

    // ---- side services ----

    private static Object feedback(Call c) {
        JsonObject b = c.obj();
        HttpError.require(J.str(b, "text"), "text");
        b.addProperty("_authorId", c.userId());
        b.addProperty("_condoId", c.q("condoId") != null ? c.q("condoId") : c.condoId());
        b.addProperty("creationDate", Model.now());
        c.store.add("feedback", "feedback", b);
        return null;
    }

    private static Object shortcuts(Call c) {
        String condoId = c.q("condo") != null ? c.q("condo") : c.condoId();
        String query = c.q("query");
        List<JsonObject> results = new ArrayList<>();
        List<JsonObject> defaults = new ArrayList<>();
        for (JsonObject stored : c.store.all("shortcuts")) {
            if (!Model.can(c.store, c.user(), condoId, J.str(stored, "feature"), J.str(stored, "permission"))) continue;
            // Web app routes of the condo: "/app/{condo}/alerts#create" -> "/app/condo-1/alerts#create".
            JsonObject s = J.copy(stored);
            for (JsonObject action : J.objects(s.get("actions"))) {
                action.addProperty("value", J.str(action, "value").replace("{condo}", condoId));
            }
            if (query != null && Model.matches(query, J.str(s, "title"), J.str(s, "description"), J.str(s, "terms"))) results.add(s);
            if (J.bool(s, "defaultOption", false)) defaults.add(s);
        }
        return J.obj("results", J.arr(results), "defaultOptions", J.arr(defaults));
    }

    private static Object view(Call c) {
        JsonObject b = c.obj();
        String contentId = HttpError.require(J.str(b, "contentId"), "contentId");
        String type = HttpError.require(J.str(b, "contentType"), "contentType");
        String userId = c.userId();
        c.store.all("views").removeIf(v -> userId.equals(J.str(v, "userId")) && contentId.equals(J.str(v, "contentId"))
                && type.equals(J.str(v, "contentType")));
        c.store.add("views", "view", J.obj("userId", userId, "condoId", J.str(b, "condoId") != null ? J.str(b, "condoId") : c.condoId(),
                "contentId", contentId, "contentType", type, "date", Model.now()));
        return null;
    }

    private static List<JsonObject> viewers(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : Model.newest(c.store.all("views"), "date")) {
            if (!c.p("id").equals(J.str(v, "contentId")) || !c.p("type").equalsIgnoreCase(J.str(v, "contentType"))) continue;
            JsonObject viewer = J.copy(v);
            viewer.add("user", Model.userById(c.store, J.str(v, "userId")));
            viewer.addProperty("editLabel", false);
            out.add(viewer);
        }
        return out;
    }

    /** FinancialPermissions: what the user may do with the condo's finances. */
    private static Object financialPermissions(Call c) {
        String condoId = c.header("solmetia-condo") != null && !c.header("solmetia-condo").isEmpty() ? c.header("solmetia-condo") : c.condoId();
        JsonObject condo = c.store.need("condos", condoId);
        JsonArray roles = new JsonArray();
        if (J.bool(J.child(condo, "adminFeatures"), "financial", false)) {
            boolean admin = Model.can(c.store, c.user(), condoId, "Finances", "ADMIN");
            boolean owner = !Model.filter(Model.inCondo(c.store, "accounts", condoId),
                    a -> Model.hasProperty(c.user(), J.str(a, "_propertyId"))).isEmpty();
            String role = admin ? "MANAGER" : "RESIDENT";
            roles.add(J.obj("role", role, "feature", "FINANCIAL", "read", admin || owner, "write", admin,
                    "create", admin, "delete", admin, "execute", admin));
            roles.add(J.obj("role", role, "feature", "MY_FINANCES", "read", owner, "write", owner,
                    "create", owner, "delete", false, "execute", owner));
        }
        return J.obj("roles", roles);
    }
}
