// Replacement for the Welvora app's real backend (which can't be had here), written for tests and
// the start command: the lobby, i.e. guest authorizations, entrances, guest passes, and package
// deliveries with their carriers and locations. (Car requests are requests: see ResidentRoutes.)
package welvora.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

final class LobbyRoutes {
    private static final long DAY = 24L * 3600 * 1000;

    private LobbyRoutes() {
    }

    static void register(Router r) {
        r.add("GET", "/rest/lobby/authorizations", c -> auths(c, Model.now(), Long.MAX_VALUE)); // not yet expired: current and upcoming
        r.add("GET", "/rest/lobby/{date}", c -> {
            SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy");
            JsonObject condo = c.store.need("condos", c.condoId());
            fmt.setTimeZone(TimeZone.getTimeZone(J.str(condo, "timeZone") == null ? "UTC" : J.str(condo, "timeZone")));
            try {
                long day = fmt.parse(c.p("date")).getTime();
                return auths(c, day, day + DAY - 1);
            } catch (ParseException e) {
                throw HttpError.bad("Bad date " + c.p("date") + ", expected dd-MM-yyyy");
            }
        });
        r.add("GET", "/rest/lobby/authorization/{id}", c -> auth(c, visibleAuth(c, c.p("id"))));
        r.add("POST", "/rest/lobby", c -> auth(c, createAuth(c, c.obj()))).plainErrors();
        r.add("POST", "/rest/lobby/fromArray", c -> {
            JsonElement e = c.json();
            if (e == null || !e.isJsonArray()) throw HttpError.bad("A JSON array body is required");
            List<JsonObject> batch = J.objects(e);
            for (JsonObject a : batch) guestOf(c, a); // the whole batch is checked before any of it is stored
            JsonArray out = new JsonArray();
            for (JsonObject a : batch) out.add(auth(c, createAuth(c, a)));
            return out;
        }).plainErrors();
        r.add("POST", "/rest/lobby/entrance", LobbyRoutes::entrance);
        r.add("PUT", "/rest/lobby/picture", c -> {
            JsonObject b = c.obj();
            JsonObject a = editableAuth(c, HttpError.require(J.str(b, "id"), "id"));
            J.put(a, "pictureUrl", J.str(b, "pictureUrl"));
            return auth(c, a);
        });
        r.add("PUT", "/rest/lobby/{id}", LobbyRoutes::updateAuth).plainErrors();
        r.add("DELETE", "/rest/lobby/{id}", c -> {
            editableAuth(c, c.p("id"));
            return c.store.remove("lobbyAuths", c.p("id"));
        }).plainErrors();
        r.add("POST", "/rest/lobby/uploadPicture", c -> c.pictureUrl(J.str(Model.saveUpload(c, c.file(), "lobbyPicture"), "id")));
        r.add("GET", "/rest/guest-pass/qr-code/download/{id}", c -> guestPass(visibleAuth(c, c.p("id")))).plainErrors();

        r.add("GET", "/rest/package-delivery", LobbyRoutes::packages);
        r.add("GET", "/rest/package-delivery/carrier", c -> J.arr(Model.inCondo(c.store, "carriers", c.condoId())));
        r.add("GET", "/rest/package-delivery/location", c -> J.arr(Model.inCondo(c.store, "packageLocations", c.condoId())));
        r.add("GET", "/rest/package-delivery/{id}", c -> pkg(c, visiblePackage(c, c.p("id"))));
        r.add("POST", "/rest/package-delivery", LobbyRoutes::savePackages);
        r.add("PUT", "/rest/package-delivery/{id}", LobbyRoutes::editPackage);
        r.add("DELETE", "/rest/package-delivery/{id}", c -> {
            c.need("PackageDelivery", "ADMIN");
            c.store.need("packages", c.p("id"));
            return c.store.remove("packages", c.p("id"));
        });
        r.add("POST", "/rest/package-delivery/uploadSignature", c -> c.pictureUrl(J.str(Model.saveUpload(c, c.file(), "signature"), "id")));
    }

    // ---- authorizations ----

    private static boolean lobbyStaff(Call c) {
        return c.can("Lobby", "CREATE_FOR_OTHERS");
    }

    private static boolean mine(Call c, JsonObject a) {
        return c.userId().equals(J.str(a, "_authorId")) || c.userId().equals(J.str(a, "_inNameOfId"));
    }

    private static JsonObject visibleAuth(Call c, String id) {
        JsonObject a = c.store.need("lobbyAuths", id);
        if (!lobbyStaff(c) && !mine(c, a)) throw HttpError.notFound("lobbyAuths " + id + " not found");
        return a;
    }

    private static JsonObject editableAuth(Call c, String id) {
        JsonObject a = visibleAuth(c, id);
        if (!mine(c, a) && !lobbyStaff(c)) throw HttpError.forbidden("Not your authorization");
        return a;
    }

    /** LobbyAuthJson. */
    private static JsonObject auth(Call c, JsonObject a) {
        JsonObject v = Model.authored(c.store, a);
        JsonObject responsible = c.store.get("users", J.str(a, "_inNameOfId"));
        v.add("createdInNameOf", Model.user(c.store, responsible));
        J.put(v, "inNameOf", J.str(a, "_inNameOfId"));
        v.add("props", responsible == null ? new JsonArray() : Model.properties(c.store, responsible, J.str(a, "_condoId")));
        return v;
    }

    /** Authorizations valid in [from, to], visible to the user, by guest name. */
    private static Object auths(Call c, long from, long to) {
        boolean staff = lobbyStaff(c);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Model.inCondo(c.store, "lobbyAuths", c.condoId())) {
            if (!staff && !mine(c, a)) continue;
            if (J.lng(a, "authFromDate", 0) > to) continue;
            Long until = J.lngOrNull(a, "authToDate");
            if (!J.bool(a, "authToDateUnlimited", false) && until != null && until < from) continue;
            out.add(auth(c, a));
        }
        out.sort(Comparator.comparing((JsonObject a) -> String.valueOf(J.str(a, "authName")).toLowerCase()));
        return J.arr(out);
    }

    private static final String[] AUTH_FIELDS = {"authFromDate", "authToDate", "authToDateUnlimited", "service", "authHasCar",
            "authName", "authDocumentNumber", "authCarLicense", "authNote", "pictureUrl"};

    /** Whose guest the authorization is (refused unless the name is given and the user may authorize for that resident). */
    private static String guestOf(Call c, JsonObject b) {
        HttpError.require(J.str(b, "authName"), "authName");
        String who = c.userId();
        String other = J.text(b, "inNameOf");
        if (other == null) other = J.str(J.child(b, "createdInNameOf"), "id");
        if (other != null && !other.equals(who)) {
            if (!lobbyStaff(c)) throw HttpError.forbidden("You can't authorize guests for others");
            who = J.str(c.store.need("users", other), "id");
        }
        return who;
    }

    private static JsonObject createAuth(Call c, JsonObject b) {
        String who = guestOf(c, b);
        JsonObject a = J.obj("_condoId", c.condoId(), "_authorId", c.userId(), "_inNameOfId", who, "guestIn", false,
                "inDates", new JsonArray(), "outDates", new JsonArray(), "creationDate", Model.now());
        J.copyKeys(b, a, AUTH_FIELDS);
        if (J.lngOrNull(a, "authFromDate") == null) a.addProperty("authFromDate", Model.now());
        if (J.text(a, "pictureUrl") == null) a.addProperty("pictureUrl", c.pictureUrl("nophoto")); // the app reads "nophoto" as no picture
        return c.store.add("lobbyAuths", "auth", a);
    }

    private static Object updateAuth(Call c) {
        JsonObject a = editableAuth(c, c.p("id"));
        JsonObject b = c.obj();
        if (b.has("authName")) HttpError.require(J.str(b, "authName"), "authName");
        for (String k : AUTH_FIELDS) {
            if (b.has(k)) J.put(a, k, b.get(k));
        }
        return auth(c, a);
    }

    /** A guest goes in or out: the time is recorded on the authorization. */
    private static Object entrance(Call c) {
        if (!lobbyStaff(c)) throw HttpError.forbidden("Only the lobby records entrances");
        JsonObject b = c.obj();
        JsonObject a = c.store.need("lobbyAuths", HttpError.require(J.str(b, "authId"), "authId"));
        boolean in = J.bool(b, "guestIn", true);
        long when = J.lng(b, "date", Model.now());
        String key = in ? "inDates" : "outDates";
        if (!a.has(key)) a.add(key, new JsonArray());
        a.getAsJsonArray(key).add(when);
        a.addProperty("guestIn", in);
        JsonObject manual = J.child(b, "manualData");
        if (manual != null) {
            if (J.text(manual, "authDocumentNumber") != null) a.addProperty("authDocumentNumber", J.str(manual, "authDocumentNumber"));
            if (J.text(manual, "authCarLicense") != null) a.addProperty("authCarLicense", J.str(manual, "authCarLicense"));
            if (J.text(manual, "authNote") != null) a.addProperty("authNote", J.str(manual, "authNote"));
            if (manual.has("withCar")) a.addProperty("authHasCar", J.bool(manual, "withCar", false));
        }
        c.store.add("entrances", "entrance", J.obj("authId", J.str(a, "id"), "guestIn", in, "date", when, "_byId", c.userId()));
        return true;
    }

    /** A PNG pass: a square code drawn from the SHA-1 of the authorization id. */
    private static Router.Raw guestPass(JsonObject a) throws IOException {
        String hash = Model.sha1("guest-pass:" + J.str(a, "id"));
        int cells = 20;
        int scale = 8;
        BufferedImage img = new BufferedImage((cells + 2) * scale, (cells + 2) * scale, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        for (int i = 0; i < cells * cells; i++) {
            int nibble = Character.digit(hash.charAt((i / 4) % hash.length()), 16) ^ (i / 160);
            if (((nibble >> (i % 4)) & 1) == 1) g.fillRect((i % cells + 1) * scale, (i / cells + 1) * scale, scale, scale);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Router.Raw(out.toByteArray(), "image/png", "guest-pass-" + J.str(a, "id") + ".png");
    }

    // ---- packages ----

    private static boolean packageStaff(Call c) {
        return c.admin("PackageDelivery");
    }

    private static JsonObject visiblePackage(Call c, String id) {
        JsonObject p = c.store.need("packages", id);
        if (!packageStaff(c) && !c.userId().equals(J.str(p, "_recipientId"))) throw HttpError.notFound("packages " + id + " not found");
        return p;
    }

    /** PackageDeliveryJson. */
    private static JsonObject pkg(Call c, JsonObject p) {
        JsonObject v = J.copy(p);
        v.add("recipient", Model.userById(c.store, J.str(p, "_recipientId")));
        v.add("createdBy", Model.author(c.store, p));
        v.add("carrier", c.store.get("carriers", J.str(p, "_carrierId")));
        v.add("location", c.store.get("packageLocations", J.str(p, "_locationId")));
        return v;
    }

    private static Object packages(Call c) {
        boolean staff = packageStaff(c);
        String status = c.q("filterBy");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : Model.sort(Model.inCondo(c.store, "packages", c.condoId()), c.q("sortBy"), "-creationDate")) {
            if (!staff && !c.userId().equals(J.str(p, "_recipientId"))) continue;
            if (status != null && !status.equalsIgnoreCase(J.str(p, "status"))) continue;
            JsonObject v = pkg(c, p);
            JsonObject to = J.child(v, "recipient");
            JsonArray props = to == null ? new JsonArray() : to.getAsJsonArray("properties");
            String unit = props.size() == 0 ? null : J.str(props.get(0).getAsJsonObject(), "fine_description");
            if (Model.matches(c.q("searchFor"), to == null ? null : J.str(to, "name"), J.str(p, "trackingId"), J.str(p, "notes"), unit)) {
                out.add(v);
            }
        }
        return J.arr(Model.page(out, c.qi("page", 1), c.qi("perPage", 0), 1));
    }

    /** The id of a carrier/location picked from the list, or of a new one named as typed. */
    private static String named(Call c, String collection, String prefix, JsonObject given) {
        if (given == null) return null;
        String id = J.text(given, "id");
        if (id != null) return J.str(c.store.need(collection, id), "id");
        String name = J.text(given, "name");
        if (name == null) return null;
        for (JsonObject o : Model.inCondo(c.store, collection, c.condoId())) {
            if (name.trim().equalsIgnoreCase(J.str(o, "name"))) return J.str(o, "id");
        }
        return J.str(c.store.add(collection, prefix, J.obj("_condoId", c.condoId(), "name", name.trim())), "id");
    }

    private static Object savePackages(Call c) {
        c.need("PackageDelivery", "ADMIN");
        JsonElement e = c.json();
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) throw HttpError.bad("A list of packages is required");
        List<JsonObject> given = J.objects(e);
        for (JsonObject b : given) {
            String to = HttpError.require(J.str(J.child(b, "recipient"), "id"), "recipient");
            c.store.need("users", to);
        }
        JsonArray out = new JsonArray();
        for (JsonObject b : given) {
            JsonObject p = J.obj("_condoId", c.condoId(), "_authorId", c.userId(), "_recipientId", J.str(J.child(b, "recipient"), "id"),
                    "status", "PENDING", "trackingId", J.str(b, "trackingId"), "notes", J.str(b, "notes"),
                    "_carrierId", named(c, "carriers", "carrier", J.child(b, "carrier")),
                    "_locationId", named(c, "packageLocations", "location", J.child(b, "location")), "creationDate", Model.now());
            out.add(pkg(c, c.store.add("packages", "package", p)));
        }
        return out;
    }

    private static Object editPackage(Call c) {
        c.need("PackageDelivery", "ADMIN");
        JsonObject p = c.store.need("packages", c.p("id"));
        JsonObject b = c.obj();
        for (String k : new String[]{"trackingId", "notes", "signatureUrl"}) if (b.has(k)) J.put(p, k, J.str(b, k));
        String to = J.str(J.child(b, "recipient"), "id");
        if (to != null) p.addProperty("_recipientId", J.str(c.store.need("users", to), "id"));
        if (b.has("carrier")) J.put(p, "_carrierId", named(c, "carriers", "carrier", J.child(b, "carrier")));
        if (b.has("location")) J.put(p, "_locationId", named(c, "packageLocations", "location", J.child(b, "location")));
        String status = J.text(b, "status");
        if (status != null) {
            if (!status.equals("PENDING") && !status.equals("PICKED_UP")) throw HttpError.bad("Unknown status " + status);
            JsonObject condo = c.store.need("condos", J.str(p, "_condoId"));
            boolean signature = J.bool(J.child(condo, "settings"), "signatureRequiredForPackagePickup", false);
            if (status.equals("PICKED_UP") && !"PICKED_UP".equals(J.str(p, "status"))) {
                if (signature && J.text(p, "signatureUrl") == null) throw HttpError.bad("The recipient's signature is required");
                p.addProperty("_pickedUpDate", Model.now());
                p.addProperty("_pickedUpById", c.userId());
            }
            p.addProperty("status", status);
        }
        return pkg(c, p);
    }
}
