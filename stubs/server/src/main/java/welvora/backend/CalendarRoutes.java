// Replacement for the Welvora app's real backend (which can't be had here), written for tests and
// the start command: the calendar, i.e. facilities, bookings (events), approval and waiting queues.
package welvora.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

final class CalendarRoutes {
    private CalendarRoutes() {
    }

    static void register(Router r) {
        r.add("GET", "/rest/facility", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : Model.inCondo(c.store, "facilities", c.condoId())) out.add(facility(c, f));
            return out;
        });
        r.add("GET", "/rest/facility/ruleFile/{id}", c -> {
            JsonObject f = c.store.need("facilities", c.p("id"));
            if (J.str(f, "_ruleFile") == null) throw HttpError.notFound("The facility has no rules file");
            return Model.download(c.store, J.str(f, "_ruleFile"));
        });
        r.add("GET", "/rest/event/my", c -> {
            String me = c.userId();
            JsonArray out = new JsonArray();
            for (JsonObject e : Model.sort(Model.inCondo(c.store, "events", c.condoId()), "start", null)) {
                if (!J.bool(e, "deleted", false) && (me.equals(J.str(e, "_ownerId")) || me.equals(J.str(e, "_inNameOfId")))) {
                    out.add(event(c, e));
                }
            }
            return out;
        });
        r.add("GET", "/rest/event/{facilityId}/events/{period}/{date}", CalendarRoutes::eventsOfPeriod);
        r.add("POST", "/rest/event/check/{facilityId}", c -> {
            JsonObject f = c.store.need("facilities", c.p("facilityId"));
            check(c, f, c.obj(), J.str(c.obj(), "id"), true);
            return true;
        }).plainErrors();
        r.add("POST", "/rest/event/{facilityId}/events", CalendarRoutes::createEvent).plainErrors();
        r.add("PUT", "/rest/event", CalendarRoutes::updateEvent).plainErrors();
        r.add("POST", "/rest/event/eventqueue", c -> {
            JsonObject b = c.obj();
            JsonObject e = liveEvent(c, HttpError.require(J.str(b, "eventId"), "eventId"));
            String who = J.text(b, "inNameOf") != null && c.can("Calendars", "CREATE_FOR_OTHERS") ? J.str(b, "inNameOf") : c.userId();
            if (who.equals(J.str(e, "_ownerId")) || who.equals(J.str(e, "_inNameOfId"))) throw HttpError.bad("The booking is already yours");
            JsonArray queue = queue(e);
            if (!J.strings(queue).contains(who)) queue.add(who);
            return true;
        });
        r.add("POST", "/rest/event/eventqueue/exit", c -> {
            JsonObject e = liveEvent(c, HttpError.require(J.str(c.obj(), "eventId"), "eventId"));
            String me = c.userId();
            JsonArray rest = new JsonArray();
            for (String id : J.strings(queue(e))) if (!id.equals(me)) rest.add(id);
            e.add("_queue", rest);
            return event(c, e);
        });
        r.add("GET", "/rest/event/eventqueue/mypositions", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject e : Model.sort(Model.inCondo(c.store, "events", c.condoId()), "start", null)) {
                int pos = J.strings(queue(e)).indexOf(c.userId());
                if (pos < 0 || J.bool(e, "deleted", false)) continue;
                JsonObject f = c.store.get("facilities", J.str(e, "facilityId"));
                out.add(J.obj("position", pos + 1, "facilityName", f == null ? null : J.str(f, "name"), "eventId", J.str(e, "id"),
                        "start", J.lng(e, "start", 0), "end", J.lng(e, "end", 0)));
            }
            return out;
        });
        r.add("PUT", "/rest/event/approve/{id}", c -> {
            JsonObject e = liveEvent(c, c.p("id"));
            if (!c.admin("Calendars")) throw HttpError.forbidden("Only administrators approve bookings");
            e.addProperty("approvedByAdmin", true);
            e.addProperty("pendingConfirmation", false);
            return event(c, e);
        }).plainErrors();
        r.add("DELETE", "/rest/event/{id}", CalendarRoutes::deleteEvent).plainErrors();
    }

    // ---- views ----

    /** FacilityJson with the URLs of its rules file. */
    static JsonObject facility(Call c, JsonObject f) {
        JsonObject v = J.copy(f);
        JsonObject rules = c.store.get("files", J.str(f, "_ruleFile"));
        if (rules != null) {
            v.addProperty("ruleFileName", J.str(rules, "name"));
            v.addProperty("ruleFileURL", c.fileUrl(J.str(rules, "id")));
            v.addProperty("ruleFileFullURL", c.fileUrl(J.str(rules, "id")));
        }
        return v;
    }

    private static JsonArray queue(JsonObject e) {
        if (!e.has("_queue") || !e.get("_queue").isJsonArray()) e.add("_queue", new JsonArray());
        return e.getAsJsonArray("_queue");
    }

    /** EventJson as the session user sees it (queue position, whether it may edit it). */
    static JsonObject event(Call c, JsonObject e) {
        JsonObject v = J.copy(e);
        JsonObject f = c.store.get("facilities", J.str(e, "facilityId"));
        if (f != null) {
            v.add("facility", facility(c, f));
            v.addProperty("facilityName", J.str(f, "name"));
            v.addProperty("facilityHasRules", J.str(f, "_ruleFile") != null);
            v.addProperty("facilityMinCancelTime", J.lng(f, "minCancelTime", 0));
            if (J.text(e, "title") == null) v.addProperty("title", J.str(f, "name"));
        }
        v.add("owner", Model.userById(c.store, J.str(e, "_ownerId")));
        v.add("createdInNameOf", Model.userById(c.store, J.str(e, "_inNameOfId")));
        J.put(v, "inNameOf", J.str(e, "_inNameOfId"));
        v.add("deletedBy", Model.userById(c.store, J.str(e, "_deletedById")));
        String me = c.session == null ? "" : J.str(c.session, "userId");
        List<String> q = J.strings(queue(e));
        v.addProperty("amIInWaitingQueue", q.contains(me));
        v.addProperty("myQueuePosition", q.indexOf(me) + 1);
        v.addProperty("waitingQueueSize", q.size());
        boolean mine = me.equals(J.str(e, "_ownerId")) || me.equals(J.str(e, "_inNameOfId"));
        v.addProperty("editable", mine || Model.can(c.store, c.user(), J.str(e, "_condoId"), "Calendars", "ADMIN"));
        v.addProperty("backgroundColor", J.bool(e, "approvedByAdmin", true) ? "#2E7D32" : "#F9A825");
        return v;
    }

    // ---- bookings ----

    private static JsonObject liveEvent(Call c, String id) {
        JsonObject e = c.store.need("events", id);
        if (J.bool(e, "deleted", false)) throw HttpError.notFound("events " + id + " not found");
        return e;
    }

    private static TimeZone zone(Call c, JsonObject f) {
        JsonObject condo = c.store.get("condos", J.str(f, "_condoId"));
        String tz = condo == null ? null : J.str(condo, "timeZone");
        return TimeZone.getTimeZone(tz == null ? "UTC" : tz);
    }

    /** Start or end of a ToSaveEventJson, from its epoch ms or its "dd/MM/yyyy-HH:mm" string. */
    private static long time(Call c, JsonObject f, JsonObject b, String key) {
        Long ms = J.lngOrNull(b, key);
        if (ms != null) return ms;
        String s = J.text(b, key + "String");
        if (s == null) throw HttpError.bad(key + " is required");
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy-HH:mm");
            fmt.setTimeZone(zone(c, f));
            return fmt.parse(s).getTime();
        } catch (ParseException e) {
            throw HttpError.bad("Bad " + key + "String: " + s);
        }
    }

    /** [start, end) of the period ("month", "week", "day") around a time, in the facility's zone. */
    private static long[] period(Call c, JsonObject f, String period, long at) {
        Calendar cal = Calendar.getInstance(zone(c, f));
        cal.setTimeInMillis(at);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        String p = period == null ? "month" : period.toLowerCase();
        int unit = Calendar.MONTH;
        if (p.startsWith("m")) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
        } else if (p.startsWith("w") || p.startsWith("s")) {
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            unit = Calendar.WEEK_OF_YEAR;
        } else {
            unit = Calendar.DAY_OF_MONTH;
        }
        long start = cal.getTimeInMillis();
        cal.add(unit, 1);
        return new long[]{start, cal.getTimeInMillis()};
    }

    private static Object eventsOfPeriod(Call c) {
        JsonObject f = c.store.need("facilities", c.p("facilityId"));
        long at;
        try {
            at = Long.parseLong(c.p("date"));
        } catch (NumberFormatException e) {
            throw HttpError.bad("Bad date " + c.p("date"));
        }
        long[] range = period(c, f, c.p("period"), at);
        long week = 7L * 24 * 3600 * 1000;
        boolean admin = c.admin("Calendars");
        JsonArray out = new JsonArray();
        for (JsonObject e : Model.sort(c.store.all("events"), "start", null)) {
            if (!J.str(f, "id").equals(J.str(e, "facilityId")) || J.bool(e, "deleted", false)) continue;
            if (J.lng(e, "end", 0) < range[0] - week || J.lng(e, "start", 0) >= range[1] + week) continue;
            boolean mine = c.userId().equals(J.str(e, "_ownerId")) || c.userId().equals(J.str(e, "_inNameOfId"));
            if (!J.bool(e, "approvedByAdmin", true) && !admin && !mine) continue;
            out.add(event(c, e));
        }
        return out;
    }

    /** Refuses bad times, overlaps and (unless asked to skip) the facility's booking limit. */
    private static void check(Call c, JsonObject f, JsonObject b, String exceptId, boolean limits) {
        long start = time(c, f, b, "start");
        long end = time(c, f, b, "end");
        if (end <= start) throw HttpError.bad("The booking must end after it starts");
        if (end < Model.now()) throw HttpError.bad("The booking is in the past");
        for (JsonObject e : c.store.all("events")) {
            if (!J.str(f, "id").equals(J.str(e, "facilityId")) || J.bool(e, "deleted", false)) continue;
            if (J.str(e, "id").equals(exceptId)) continue;
            if (J.lng(e, "start", 0) < end && J.lng(e, "end", 0) > start) {
                throw HttpError.bad(J.str(f, "name") + " is already booked at this time");
            }
        }
        long max = J.lng(f, "maxEvents", 0);
        if (limits && max > 0) {
            String who = who(c, b);
            String per = J.str(f, "maxEventsPeriod") == null ? "Mês" : J.str(f, "maxEventsPeriod");
            long[] range = period(c, f, per.startsWith("M") ? "month" : per.startsWith("S") ? "week" : "day", start);
            int count = 0;
            for (JsonObject e : c.store.all("events")) {
                if (J.str(f, "id").equals(J.str(e, "facilityId")) && !J.bool(e, "deleted", false)
                        && who.equals(J.str(e, "_inNameOfId")) && !J.str(e, "id").equals(exceptId)
                        && J.lng(e, "start", 0) >= range[0] && J.lng(e, "start", 0) < range[1]) count++;
            }
            if (count >= max) throw HttpError.bad("The limit of " + max + " bookings of " + J.str(f, "name") + " per "
                    + per.toLowerCase() + " was reached");
        }
    }

    /** Who the booking is for: inNameOf when the user may book for others, else the user. */
    private static String who(Call c, JsonObject b) {
        String other = J.text(b, "inNameOf");
        if (other != null && !other.equals(c.userId())) {
            if (!c.can("Calendars", "CREATE_FOR_OTHERS")) throw HttpError.forbidden("You can't book for others");
            c.store.need("users", other);
            return other;
        }
        return c.userId();
    }

    /** A booking; its price is in units, as the booking screens format it (the facility's is in hundredths). */
    private static Object createEvent(Call c) {
        JsonObject f = c.store.need("facilities", c.p("facilityId"));
        JsonObject b = c.obj();
        boolean admin = c.admin("Calendars");
        check(c, f, b, null, !admin);
        String who = who(c, b);
        JsonObject owner = c.store.need("users", who);
        JsonArray props = Model.properties(c.store, owner, J.str(f, "_condoId"));
        JsonObject prop = props.size() == 0 ? null : props.get(0).getAsJsonObject();
        boolean approved = admin || !J.bool(f, "_requiresApproval", false);
        JsonObject e = J.obj("_condoId", J.str(f, "_condoId"), "facilityId", J.str(f, "id"), "_ownerId", c.userId(),
                "_inNameOfId", who, "title", J.text(b, "title"), "description", J.str(b, "description"),
                "start", time(c, f, b, "start"), "end", time(c, f, b, "end"), "allDay", J.bool(b, "allDay", false),
                "manyDays", J.bool(b, "manyDays", false), "startString", J.str(b, "startString"), "endString", J.str(b, "endString"),
                "approvedByAdmin", approved, "pendingConfirmation", J.bool(b, "pendingConfirmation", false),
                "propertyId", prop == null ? null : J.str(prop, "id"),
                "propertyDescription", prop == null ? null : J.str(prop, "fine_description"),
                "price", J.dbl(f, "price", 0) / 100, "deleted", false, "creationDate", Model.now(), "_queue", new JsonArray());
        return event(c, c.store.add("events", "event", e));
    }

    private static Object updateEvent(Call c) {
        JsonObject b = c.obj();
        JsonObject e = liveEvent(c, HttpError.require(J.str(b, "id"), "id"));
        JsonObject f = c.store.need("facilities", J.str(e, "facilityId"));
        if (!J.bool(event(c, e), "editable", false)) throw HttpError.forbidden("Not your booking");
        if (b.has("start") || b.has("startString") || b.has("end") || b.has("endString")) {
            JsonObject times = J.copy(b);
            if (!b.has("start") && !b.has("startString")) times.addProperty("start", J.lng(e, "start", 0));
            if (!b.has("end") && !b.has("endString")) times.addProperty("end", J.lng(e, "end", 0));
            check(c, f, times, J.str(e, "id"), false);
            e.addProperty("start", time(c, f, times, "start"));
            e.addProperty("end", time(c, f, times, "end"));
        }
        for (String k : new String[]{"title", "description"}) if (b.has(k)) J.put(e, k, J.str(b, k));
        if (b.has("pendingConfirmation")) e.addProperty("pendingConfirmation", J.bool(b, "pendingConfirmation", false));
        return event(c, e);
    }

    /** Cancels a booking; when others wait for it, the first in the queue gets it instead, to confirm. */
    private static Object deleteEvent(Call c) {
        JsonObject e = liveEvent(c, c.p("id"));
        if (!J.bool(event(c, e), "editable", false)) throw HttpError.forbidden("Not your booking");
        List<String> q = new ArrayList<>(J.strings(queue(e)));
        if (!q.isEmpty()) {
            String next = q.remove(0);
            e.addProperty("_ownerId", next);
            e.addProperty("_inNameOfId", next);
            JsonArray rest = new JsonArray();
            for (String id : q) rest.add(id);
            e.add("_queue", rest);
            JsonObject f = c.store.get("facilities", J.str(e, "facilityId"));
            e.addProperty("approvedByAdmin", f == null || !J.bool(f, "_requiresApproval", false));
            e.addProperty("pendingConfirmation", true);
        } else {
            e.addProperty("deleted", true);
            e.addProperty("_deletedById", c.userId());
            e.addProperty("deletedOn", Model.now());
        }
        return true;
    }
}
