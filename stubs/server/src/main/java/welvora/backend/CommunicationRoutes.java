// Replacement for the Welvora app's real backend (which can't be had here), written for tests and
// the start command: communication, i.e. the forum, resident messages, the feed, polls, neighbor
// invites, shift logs, alerts and documents.
package welvora.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class CommunicationRoutes {
    private CommunicationRoutes() {
    }

    static void register(Router r) {
        // forum
        r.add("GET", "/rest/discussion-category", c -> Model.categories(c, "discussionCategories"));
        r.add("GET", "/rest/discussion", CommunicationRoutes::forum);
        r.add("POST", "/rest/discussion", CommunicationRoutes::createTopic);
        r.add("GET", "/rest/comment/{id}", c -> {
            JsonObject d = topic(c, c.p("id"));
            List<JsonObject> comments = new ArrayList<>();
            for (JsonObject cm : Model.sort(topicComments(c, d), "creationDate", null)) comments.add(comment(c, cm, false));
            return J.obj("discussion", topicView(c, d), "comments", J.arr(comments));
        });
        r.add("POST", "/rest/comment/{id}", CommunicationRoutes::commentTopic);
        r.add("POST", "/rest/discussion/uploadAttachment", c -> Model.upload(c, "discussion"));
        r.add("POST", "/rest/comment/uploadAttachment", c -> Model.upload(c, "comment"));
        r.add("GET", "/rest/discussion/download/{id}/{index}", c -> Model.downloadAttachment(c.store, topic(c, c.p("id")), c.p("index")));
        r.add("GET", "/rest/comment/download/{id}/{index}", c ->
                Model.downloadAttachment(c.store, c.store.need("discussionComments", c.p("id")), c.p("index")));

        // resident messages
        r.add("GET", "/rest/residentDiscussionCategory", c -> Model.categories(c, "messageCategories"));
        r.add("GET", "/rest/residentDiscussion", CommunicationRoutes::messages);
        r.add("POST", "/rest/residentDiscussion", CommunicationRoutes::createMessage);
        r.add("GET", "/rest/residentDiscussion/comment/{id}", c -> {
            JsonObject m = message(c, c.p("id"));
            List<JsonObject> comments = new ArrayList<>();
            for (JsonObject cm : Model.sort(messageComments(c, m), "creationDate", null)) comments.add(messageComment(c, cm, false));
            return J.obj("discussion", messageView(c, m), "comments", J.arr(comments));
        });
        r.add("POST", "/rest/residentDiscussion/comment/{id}", CommunicationRoutes::replyMessage);
        r.add("POST", "/rest/residentDiscussion/{id}/status", c -> {
            JsonObject m = message(c, c.p("id"));
            JsonElement e = c.json();
            boolean archived = e != null && e.isJsonPrimitive() ? Boolean.parseBoolean(e.getAsString())
                    : J.bool(e != null && e.isJsonObject() ? e.getAsJsonObject() : null, "archived", false);
            m.addProperty("archived", archived);
            m.addProperty("updateDate", Model.now());
            return null;
        });
        r.add("POST", "/rest/residentDiscussion/uploadAttachment", c -> {
            // MessageAttachment takes no unknown fields.
            JsonObject a = new JsonObject();
            J.copyKeys(Model.upload(c, "message"), a, "id", "name", "filenameExt", "size", "fullURL", "extensionIconURL", "fileUrl");
            return a;
        });
        r.add("GET", "/rest/residentDiscussion/download/{id}/{index}", c ->
                Model.downloadAttachment(c.store, message(c, c.p("id")), c.p("index")));

        // feed
        r.add("GET", "/rest/feed/detailed", CommunicationRoutes::feed);

        // polls
        r.add("GET", "/rest/poll/open", c -> polls(c, true));
        r.add("GET", "/rest/poll/closed", c -> polls(c, false));
        r.add("GET", "/rest/poll/{id}", c -> poll(c, poll(c, c.p("id"))));
        r.add("POST", "/rest/poll", CommunicationRoutes::createPoll).plainErrors();
        r.add("PUT", "/rest/poll/{id}", CommunicationRoutes::editPoll).plainErrors();
        r.add("POST", "/rest/poll/close", c -> {
            JsonObject p = poll(c, J.str(c.obj(), "id"));
            c.need("Poll", "ADMIN");
            p.addProperty("closed", true);
            p.addProperty("end", Math.min(J.lng(p, "end", Long.MAX_VALUE), Model.now()));
            return poll(c, p);
        });
        r.add("POST", "/rest/poll/vote", CommunicationRoutes::vote).plainErrors();
        r.add("DELETE", "/rest/poll/{id}", c -> {
            poll(c, c.p("id"));
            c.need("Poll", "ADMIN");
            return c.store.remove("polls", c.p("id"));
        });

        // neighbor invites
        r.add("GET", "/rest/invite-neighbors", c -> {
            boolean admin = c.admin("Neighbors");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject i : Model.newest(Model.inCondo(c.store, "invites", c.condoId()), "creationDate")) {
                if (admin || c.userId().equals(J.str(i, "_authorId"))) out.add(invite(c, i));
            }
            return J.arr(out);
        });
        r.add("POST", "/rest/invite-neighbors", CommunicationRoutes::createInvite);
        r.add("PUT", "/rest/invite-neighbors/admin-approve/{id}", c -> review(c, "APPROVED", null)).plainErrors();
        r.add("PUT", "/rest/invite-neighbors/admin-decline/{id}", c -> review(c, "DECLINED", J.str(c.obj(), "reason")));
        r.add("PUT", "/rest/invite-neighbors/send-again/{id}", c -> {
            JsonObject i = c.store.need("invites", c.p("id"));
            if (!c.userId().equals(J.str(i, "_authorId")) && !c.admin("Neighbors")) throw HttpError.forbidden("Not your invite");
            if ("DECLINED".equals(J.str(i, "status"))) throw HttpError.bad("The invite was declined");
            i.addProperty("_timesSent", J.lng(i, "_timesSent", 1) + 1);
            i.addProperty("_lastSent", Model.now());
            return invite(c, i);
        });
        r.open("GET", "/rest/public/invite-neighbors/{id}", c -> invite(c, c.store.need("invites", c.p("id"))));
        r.open("PUT", "/rest/public/invite-neighbors/invite-accept/{id}", CommunicationRoutes::acceptInvite);

        // shift logs
        r.add("GET", "/rest/shift-logs", c -> {
            c.need("ShiftLogs", "VIEW");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : Model.newest(Model.inCondo(c.store, "shiftLogs", c.condoId()), "creationDate")) {
                JsonObject author = Model.author(c.store, l);
                if (Model.matches(c.q("searchFor"), J.str(l, "text"), author == null ? null : J.str(author, "name"))) out.add(Model.authored(c.store, l));
            }
            return J.arr(Model.page(out, c.qi("page", 1), c.qi("perPage", 0), 1));
        });
        r.add("POST", "/rest/shift-logs", c -> {
            c.need("ShiftLogs", "VIEW");
            JsonObject b = c.obj();
            HttpError.require(J.str(b, "text"), "text");
            JsonObject l = J.obj("_condoId", c.condoId(), "_authorId", c.userId(), "text", J.str(b, "text"),
                    "priority", J.text(b, "priority") == null ? "NORMAL" : J.str(b, "priority"), "censored", false,
                    "attachments", b.has("attachments") ? b.get("attachments") : new JsonArray(), "creationDate", Model.now());
            return Model.authored(c.store, c.store.add("shiftLogs", "shiftlog", l));
        });
        r.add("PUT", "/rest/shift-logs/censor/{id}", c -> {
            JsonObject l = c.store.need("shiftLogs", c.p("id"));
            if (!c.userId().equals(J.str(l, "_authorId")) && !c.admin("ShiftLogs")) throw HttpError.forbidden("Not allowed");
            l.addProperty("censored", true);
            return Model.authored(c.store, l);
        });
        r.add("POST", "/rest/shift-logs/upload-attachment", c -> Model.upload(c, "shiftLog"));
        r.add("GET", "/rest/shift-logs/download/{id}/{index}", c ->
                Model.downloadAttachment(c.store, c.store.need("shiftLogs", c.p("id")), c.p("index")));

        // alerts
        r.add("GET", "/rest/alert", c -> alerts(c, c.condoId()));
        r.add("GET", "/rest/alert/{id}", c -> {
            JsonObject a = c.store.need("alerts", c.p("id"));
            if (!alertVisible(c, a)) throw HttpError.notFound("alerts " + c.p("id") + " not found");
            return alert(c, a);
        });
        r.add("POST", "/rest/alert", CommunicationRoutes::createAlert);

        // documents
        r.add("GET", "/rest/documentCategory", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject cat : Model.inCondo(c.store, "documentCategories", c.condoId())) {
                JsonObject v = J.copy(cat);
                String id = J.str(cat, "id");
                v.addProperty("count", Model.filter(c.store.all("documents"), d -> id.equals(J.str(d, "categoryId"))).size());
                v.add("userGroupPermissions", new JsonArray());
                out.add(v);
            }
            return out;
        });
        r.add("GET", "/rest/document/recent", c -> {
            List<JsonObject> docs = Model.newest(Model.inCondo(c.store, "documents", c.condoId()), "creationDate");
            return J.arr(Model.page(Model.map(docs, d -> document(c, d)), c.qi("page", 1), c.qi("perPage", 0), 1));
        });
        r.add("GET", "/rest/document/{key}", c -> {
            // A document id, or the key of an uploaded file (alert documents).
            JsonObject d = c.store.get("documents", c.p("key"));
            return Model.download(c.store, d != null ? J.str(d, "_fileId") : c.p("key"));
        });
        r.add("POST", "/rest/document/uploadTempDocument", c -> Model.upload(c, "document"));
        r.add("POST", "/rest/document/saveTemp", CommunicationRoutes::saveDocument);
    }

    // ---- forum ----

    private static JsonObject topic(Call c, String id) {
        return c.store.need("discussions", id);
    }

    private static List<JsonObject> topicComments(Call c, JsonObject d) {
        String id = J.str(d, "id");
        return Model.filter(c.store.all("discussionComments"), cm -> id.equals(J.str(cm, "_discussionId")));
    }

    /** DiscussionJson. */
    static JsonObject topicView(Call c, JsonObject d) {
        JsonObject v = Model.authored(c.store, d);
        v.addProperty("commentsCount", topicComments(c, d).size());
        JsonObject cat = c.store.get("discussionCategories", J.str(d, "_categoryId"));
        if (cat != null) v.add("discussionCategory", J.obj("id", J.str(cat, "id"), "name", J.str(cat, "name"),
                "isPrivate", J.bool(cat, "isPrivate", false)));
        return v;
    }

    /** CommentJson; the parent topic is included for the feed. */
    static JsonObject comment(Call c, JsonObject cm, boolean withTopic) {
        JsonObject v = Model.authored(c.store, cm);
        JsonObject parent = c.store.get("discussionComments", J.str(cm, "_inReplyTo"));
        if (parent != null) v.add("inReplyTo", J.obj("id", J.str(parent, "id"), "text", J.str(parent, "text"),
                "level", J.lng(parent, "level", 0), "createdBy", Model.author(c.store, parent),
                "creationDate", J.lng(parent, "creationDate", 0)));
        if (withTopic) v.add("discussion", topicView(c, topic(c, J.str(cm, "_discussionId"))));
        return v;
    }

    private static Object forum(Call c) {
        String filter = c.q("filterBy") == null ? "" : c.q("filterBy").toLowerCase();
        String cat = c.q("categoryId");
        String search = c.q("searchFor") != null ? c.q("searchFor") : c.q("search");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : Model.sort(Model.inCondo(c.store, "discussions", c.condoId()), c.q("sortBy"), "-updateDate")) {
            if (filter.contains("my") && !c.userId().equals(J.str(d, "_authorId"))) continue;
            if (filter.contains("closed") && !J.bool(d, "closed", false)) continue;
            if (filter.equals("open") && J.bool(d, "closed", false)) continue;
            if (cat != null && !cat.equals(J.str(d, "_categoryId"))) continue;
            if (!Model.matches(search, J.str(d, "title"), J.str(d, "text"))) continue;
            out.add(topicView(c, d));
        }
        return Model.pagination(out, c.qi("page", 1), c.qi("perPage", 0), 1);
    }

    private static Object createTopic(Call c) {
        c.need("Discussion", "VIEW");
        JsonObject b = c.obj();
        HttpError.require(J.str(b, "title"), "title");
        String cat = J.str(J.child(b, "discussionCategory"), "id");
        if (cat == null) cat = J.text(b, "categoryId");
        if (cat != null) c.store.need("discussionCategories", cat);
        long now = Model.now();
        JsonObject d = J.obj("_condoId", c.condoId(), "_authorId", c.userId(), "_categoryId", cat, "title", J.str(b, "title"),
                "text", J.str(b, "text") == null ? "" : J.str(b, "text"), "closed", false, "creationDate", now, "updateDate", now,
                "attachments", J.array(b, "attachments"),
                "links", J.array(b, "links"));
        return topicView(c, c.store.add("discussions", "discussion", d));
    }

    private static Object commentTopic(Call c) {
        JsonObject d = topic(c, c.p("id"));
        if (J.bool(d, "closed", false)) throw HttpError.bad("The discussion is closed");
        JsonObject b = c.obj();
        HttpError.require(J.str(b, "text"), "text");
        String replyTo = J.str(J.child(b, "inReplyTo"), "id");
        JsonObject parent = replyTo == null ? null : c.store.need("discussionComments", replyTo);
        long now = Model.now();
        JsonObject cm = J.obj("_discussionId", J.str(d, "id"), "_authorId", c.userId(), "_condoId", J.str(d, "_condoId"),
                "_inReplyTo", replyTo, "text", J.str(b, "text"), "level", parent == null ? 0 : J.lng(parent, "level", 0) + 1,
                "hidden", false, "creationDate", now, "updateDate", now,
                "attachments", J.array(b, "attachments"));
        d.addProperty("updateDate", now);
        return comment(c, c.store.add("discussionComments", "comment", cm), false);
    }

    // ---- resident messages ----

    private static boolean messageVisible(Call c, JsonObject m) {
        String me = c.userId();
        return c.admin("ResidentDiscussion") || me.equals(J.str(m, "_authorId")) || me.equals(J.str(m, "_recipientId"));
    }

    private static JsonObject message(Call c, String id) {
        JsonObject m = c.store.need("messages", id);
        if (!messageVisible(c, m)) throw HttpError.notFound("messages " + id + " not found");
        return m;
    }

    private static List<JsonObject> messageComments(Call c, JsonObject m) {
        String id = J.str(m, "id");
        return Model.filter(c.store.all("messageComments"), cm -> id.equals(J.str(cm, "_messageId")));
    }

    /** Message, with exactly its fields (the class takes no unknown ones), attachments as MessageAttachment. */
    static JsonObject messageView(Call c, JsonObject m) {
        JsonObject v = new JsonObject();
        J.copyKeys(m, v, "id", "archived", "title", "text", "creationDate", "updateDate", "protocolNumber", "observation",
                "acceptConversation", "categoryId", "links");
        JsonArray atts = new JsonArray();
        for (JsonObject a : J.objects(m.get("attachments"))) {
            JsonObject x = new JsonObject();
            J.copyKeys(a, x, "id", "name", "filenameExt", "size", "fullURL", "extensionIconURL", "entityId", "fileUrl");
            x.addProperty("residentDiscussionId", J.str(m, "id"));
            atts.add(x);
        }
        v.add("attachments", atts);
        v.add("createdBy", Model.author(c.store, m));
        v.add("recipient", Model.userById(c.store, J.str(m, "_recipientId")));
        JsonObject cat = c.store.get("messageCategories", J.str(m, "categoryId"));
        if (cat != null) v.addProperty("categoryName", J.str(cat, "name"));
        v.addProperty("numberOfComments", messageComments(c, m).size());
        return v;
    }

    /** MessageComment; the message is included for the feed. */
    static JsonObject messageComment(Call c, JsonObject cm, boolean withMessage) {
        JsonObject v = Model.authored(c.store, cm);
        if (withMessage) v.add("discussion", messageView(c, c.store.need("messages", J.str(cm, "_messageId"))));
        return v;
    }

    private static Object messages(Call c) {
        String filter = c.q("filterBy") == null ? "" : c.q("filterBy");
        boolean pending = filter.contains("pending");
        boolean archived = filter.contains("archived");
        String recipient = null;
        int at = filter.indexOf("recipientId=");
        if (at >= 0) recipient = filter.substring(at + 12).split("[,&]")[0];
        String userId = c.q("userId");
        String cat = c.q("categoryId");
        // A search inside a category names it in filterBy (ResidentDiscussionListFragment).
        for (JsonObject k : Model.inCondo(c.store, "messageCategories", c.condoId())) {
            for (String token : filter.split(",")) if (token.trim().equalsIgnoreCase(J.str(k, "name"))) cat = J.str(k, "id");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : Model.sort(Model.inCondo(c.store, "messages", c.condoId()), c.q("sortBy"), "-updateDate")) {
            if (!messageVisible(c, m)) continue;
            boolean isArchived = J.bool(m, "archived", false);
            if (pending != archived && (pending ? isArchived : !isArchived)) continue;
            if (recipient != null && !recipient.isEmpty() && !recipient.equals(J.str(m, "_recipientId"))) continue;
            if (userId != null && !userId.equals(J.str(m, "_recipientId")) && !userId.equals(J.str(m, "_authorId"))) continue;
            if (cat != null && !cat.equals(J.str(m, "categoryId"))) continue;
            JsonObject v = messageView(c, m);
            JsonObject to = J.child(v, "recipient");
            if (!Model.matches(c.q("searchFor"), J.str(m, "title"), J.str(m, "text"), J.str(m, "protocolNumber"),
                    to == null ? null : J.str(to, "name"))) continue;
            out.add(v);
        }
        return Model.pagination(out, c.qi("page", 1), c.qi("perPage", 0), 1);
    }

    private static Object createMessage(Call c) {
        c.need("ResidentDiscussion", "VIEW");
        JsonObject b = c.obj();
        HttpError.require(J.str(b, "title"), "title");
        HttpError.require(J.str(b, "text"), "text");
        String recipient = J.text(b, "recipientId");
        if (recipient != null) c.store.need("users", recipient);
        String cat = J.text(b, "categoryId");
        if (cat != null) c.store.need("messageCategories", cat);
        long now = Model.now();
        JsonObject m = J.obj("_condoId", c.condoId(), "_authorId", c.userId(), "_recipientId", recipient,
                "title", J.str(b, "title"), "text", J.str(b, "text"), "finality", J.str(b, "finality"),
                "factDate", J.lngOrNull(b, "factDate"), "acceptConversation", J.bool(b, "acceptConversation", false),
                "observation", J.str(b, "observation"), "archived", J.bool(b, "archived", false), "categoryId", cat,
                "entityFilterId", J.str(b, "entityFilterId"),
                "attachments", J.array(b, "attachments"),
                "links", new JsonArray(), "protocolNumber", "M-" + c.store.nextNumber(), "creationDate", now, "updateDate", now);
        return messageView(c, c.store.add("messages", "message", m));
    }

    private static Object replyMessage(Call c) {
        JsonObject m = message(c, c.p("id"));
        boolean staff = c.admin("ResidentDiscussion");
        if (!staff && !J.bool(m, "acceptConversation", false) && !c.userId().equals(J.str(m, "_authorId"))) {
            throw HttpError.bad("This message does not accept replies");
        }
        JsonObject b = c.obj();
        HttpError.require(J.str(b, "text"), "text");
        long now = Model.now();
        JsonObject cm = J.obj("_messageId", J.str(m, "id"), "_authorId", c.userId(), "_condoId", J.str(m, "_condoId"),
                "text", J.str(b, "text"), "generated", false, "creationDate", now, "updateDate", now);
        m.addProperty("updateDate", now);
        return messageComment(c, c.store.add("messageComments", "msgcomment", cm), false);
    }

    // ---- feed ----

    /** A FeedStoryJson of o (entity as a JSON string), dated by o's creationDate. */
    private static void story(List<JsonObject> out, String type, JsonObject o, JsonObject entity) {
        long at = J.lng(o, "creationDate", J.lng(o, "start", 0));
        out.add(J.obj("feedId", type + ":" + J.str(o, "id"), "entityType", type, "entity", J.GSON.toJson(J.pub(entity)),
                "createdAt", at, "updatedAt", J.lng(o, "updateDate", at), "_date", at));
    }

    /** FeedStoryJson list: what the user may see, newest first, of the asked types and period. */
    private static Object feed(Call c) {
        String condo = c.condoId();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Model.inCondo(c.store, "alerts", condo)) if (alertVisible(c, a)) story(out, "Alert", a, alert(c, a));
        for (JsonObject d : Model.inCondo(c.store, "discussions", condo)) story(out, "Discussion", d, topicView(c, d));
        for (JsonObject cm : Model.inCondo(c.store, "discussionComments", condo)) story(out, "Comment", cm, comment(c, cm, true));
        Set<String> requests = new HashSet<>();
        for (JsonObject rq : ResidentRoutes.visibleRequests(c)) {
            requests.add(J.str(rq, "id"));
            story(out, "TrusteeDiscussion", rq, ResidentRoutes.request(c, rq));
        }
        for (JsonObject cm : c.store.all("requestComments")) {
            if (requests.contains(J.str(cm, "_requestId"))) story(out, "TrusteeComment", cm, ResidentRoutes.requestComment(c, cm, true));
        }
        for (JsonObject m : Model.inCondo(c.store, "messages", condo)) {
            if (!messageVisible(c, m)) continue;
            story(out, "ResidentDiscussion", m, messageView(c, m));
            for (JsonObject cm : messageComments(c, m)) story(out, "ResidentDiscussionComment", cm, messageComment(c, cm, true));
        }
        for (JsonObject d : Model.inCondo(c.store, "documents", condo)) story(out, "Document", d, document(c, d));
        for (JsonObject p : Model.inCondo(c.store, "polls", condo)) story(out, "Poll", p, poll(c, p));
        boolean calendarAdmin = c.admin("Calendars");
        for (JsonObject e : Model.inCondo(c.store, "events", condo)) {
            boolean approved = J.bool(e, "approvedByAdmin", true);
            if (J.bool(e, "deleted", false) || (!approved && !calendarAdmin)) continue;
            story(out, approved ? "Calendar" : "EventApproval", e, CalendarRoutes.event(c, e));
        }
        Set<String> types = c.q("types") == null ? null
                : new HashSet<>(Arrays.asList(c.q("types").replace("ResidentComment", "ResidentDiscussionComment").split(",")));
        long from = c.ql("from", Long.MIN_VALUE);
        long until = c.ql("until", Long.MAX_VALUE);
        List<JsonObject> shown = Model.filter(out, s -> (types == null || types.contains(J.str(s, "entityType")))
                && J.lng(s, "_date", 0) >= from && J.lng(s, "_date", 0) <= until);
        shown.sort(Comparator.comparingLong((JsonObject s) -> J.lng(s, "_date", 0)).reversed());
        return J.arr(Model.page(shown, c.qi("page", 1), c.qi("perPage", 0), 1));
    }

    // ---- polls ----

    private static JsonObject poll(Call c, String id) {
        return c.store.need("polls", id);
    }

    private static boolean pollOpen(JsonObject p) {
        return !J.bool(p, "closed", false) && J.lng(p, "end", Long.MAX_VALUE) > Model.now();
    }

    /** PollJson with its counts, percentages and the session user's vote. */
    static JsonObject poll(Call c, JsonObject p) {
        JsonObject v = J.copy(p);
        List<JsonObject> votes = J.objects(p.get("votes"));
        JsonArray options = new JsonArray();
        for (JsonObject o : J.objects(p.get("options"))) {
            long id = J.lng(o, "optionId", 0);
            int n = Model.filter(votes, x -> J.lng(x, "voteOption", -1) == id).size();
            options.add(J.obj("optionId", id, "text", J.str(o, "text"), "voteCount", n,
                    "percentage", votes.isEmpty() ? "0%" : Math.round(100.0 * n / votes.size()) + "%"));
        }
        v.add("options", options);
        v.addProperty("voteCount", votes.size());
        v.addProperty("closed", !pollOpen(p));
        int mine = -1;
        String me = c.session == null ? null : J.str(c.session, "userId");
        for (JsonObject x : votes) if (J.str(x, "voteUserId").equals(me)) mine = (int) J.lng(x, "voteOption", -1);
        v.addProperty("currentUserVote", mine);
        v.add("createdBy", Model.author(c.store, p));
        return v;
    }

    private static Object polls(Call c, boolean open) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> list = Model.sort(Model.inCondo(c.store, "polls", c.condoId()), open ? "end" : "-end", null);
        for (JsonObject p : list) if (pollOpen(p) == open) out.add(poll(c, p));
        return J.arr(out);
    }

    /** Options with text, numbered 0.. when the app sent no distinct ids. */
    private static JsonArray options(JsonObject b) {
        List<JsonObject> given = Model.filter(J.objects(b.get("options")), o -> J.text(o, "text") != null);
        if (given.size() < 2) throw HttpError.bad("A poll needs at least two options");
        Set<Long> ids = new HashSet<>();
        for (JsonObject o : given) ids.add(J.lng(o, "optionId", 0));
        JsonArray out = new JsonArray();
        for (int i = 0; i < given.size(); i++) {
            long id = ids.size() == given.size() ? J.lng(given.get(i), "optionId", i) : i;
            out.add(J.obj("optionId", id, "text", J.str(given.get(i), "text")));
        }
        return out;
    }

    private static Object createPoll(Call c) {
        c.need("Poll", "ADMIN");
        JsonObject b = c.obj();
        HttpError.require(J.str(b, "question"), "question");
        long start = J.lng(b, "start", Model.now());
        JsonObject p = J.obj("_condoId", c.condoId(), "_authorId", c.userId(), "question", J.str(b, "question"),
                "start", start, "end", J.lng(b, "end", start + 7L * 24 * 3600 * 1000), "inDebitAllowed", J.bool(b, "inDebitAllowed", false),
                "closed", false, "options", options(b), "votes", new JsonArray(), "creationDate", Model.now());
        return poll(c, c.store.add("polls", "poll", p));
    }

    private static Object editPoll(Call c) {
        JsonObject p = poll(c, c.p("id"));
        c.need("Poll", "ADMIN");
        JsonObject b = c.obj();
        if (J.text(b, "question") != null) p.addProperty("question", J.str(b, "question"));
        if (b.has("start")) J.put(p, "start", J.lngOrNull(b, "start"));
        if (J.lngOrNull(b, "end") != null) p.addProperty("end", J.lng(b, "end", 0));
        if (b.has("inDebitAllowed")) p.addProperty("inDebitAllowed", J.bool(b, "inDebitAllowed", false));
        if (b.has("options")) {
            if (p.getAsJsonArray("votes").size() > 0) throw HttpError.bad("Options can't change after the first vote");
            p.add("options", options(b));
        }
        return poll(c, p);
    }

    private static Object vote(Call c) {
        JsonObject b = c.obj();
        JsonObject p = poll(c, HttpError.require(J.str(b, "pollId"), "pollId"));
        if (!pollOpen(p)) throw HttpError.bad("The poll is closed");
        long option = J.lng(b, "voteOption", -1);
        if (Model.filter(J.objects(p.get("options")), o -> J.lng(o, "optionId", -2) == option).isEmpty()) {
            throw HttpError.bad("Unknown option " + option);
        }
        JsonArray props = Model.properties(c.store, c.user(), c.condoId());
        boolean debt = false;
        for (JsonObject x : J.objects(props)) debt |= J.bool(x, "inDebit", false);
        if (debt && !J.bool(p, "inDebitAllowed", false)) throw HttpError.bad("Units in debt can't vote in this poll");
        JsonArray votes = new JsonArray();
        for (JsonObject x : J.objects(p.get("votes"))) if (!c.userId().equals(J.str(x, "voteUserId"))) votes.add(x);
        JsonObject u = c.user();
        votes.add(J.obj("pollId", J.str(p, "id"), "voteOption", option, "voteUserId", c.userId(), "voteUser", Model.displayName(u),
                "voteProperty", props.size() == 0 ? "" : J.str(props.get(0).getAsJsonObject(), "fine_description"),
                "voteSmallPictureUrl", J.str(u, "smallPictureUrl")));
        p.add("votes", votes);
        return poll(c, p);
    }

    // ---- invites ----

    /** NeighborInviteJson. */
    private static JsonObject invite(Call c, JsonObject i) {
        JsonObject v = Model.authored(c.store, i);
        v.add("reviewedBy", Model.userById(c.store, J.str(i, "_reviewerId")));
        return v;
    }

    private static Object createInvite(Call c) {
        c.need("Neighbors", "VIEW");
        JsonObject b = c.obj();
        String email = HttpError.require(J.str(b, "email"), "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw HttpError.bad("Invalid e-mail: " + email);
        String condo = c.condoId();
        for (JsonObject u : c.store.all("users")) {
            if (email.equalsIgnoreCase(J.str(u, "email")) && Model.memberOf(u, condo)) throw HttpError.bad(email + " already lives here");
        }
        // Sent at once by a Neighbors admin, or where the condo asks no approval of its residents' invites.
        boolean sent = c.admin("Neighbors") || !J.bool(c.store.need("condos", condo), "_invitesNeedApproval", true);
        JsonObject i = J.obj("_condoId", condo, "condoId", condo, "_authorId", c.userId(), "email", email,
                "message", J.str(b, "message"), "status", sent ? "SENT" : "PENDING", "creationDate", Model.now());
        return invite(c, c.store.add("invites", "invite", i));
    }

    private static Object review(Call c, String status, String reason) {
        c.need("Neighbors", "ADMIN");
        JsonObject i = c.store.need("invites", c.p("id"));
        if (!"PENDING".equals(J.str(i, "status")) && !"SENT".equals(J.str(i, "status"))) {
            throw HttpError.bad("The invite was already " + J.str(i, "status").toLowerCase());
        }
        i.addProperty("status", status);
        i.addProperty("_reviewerId", c.userId());
        i.addProperty("reviewDate", Model.now());
        J.put(i, "reason", reason);
        return invite(c, i);
    }

    /** The invited neighbor signs up: a user with a role in each chosen unit. */
    private static Object acceptInvite(Call c) {
        JsonObject i = c.store.need("invites", c.p("id"));
        String status = J.str(i, "status");
        if (!"SENT".equals(status) && !"APPROVED".equals(status)) throw HttpError.bad("The invite is " + status.toLowerCase());
        if (J.str(i, "_acceptedUserId") != null) throw HttpError.bad("The invite was already used");
        JsonElement e = c.json();
        JsonObject b = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        JsonObject who = J.child(b, "invitee");
        if (who == null) throw HttpError.bad("invitee is required");
        String email = J.text(who, "email") != null ? J.str(who, "email") : J.str(i, "email");
        HttpError.require(email, "email");
        if (AuthRoutes.findLogin(c.store, email) != null) throw HttpError.bad(email + " is already registered");
        String condo = J.str(i, "_condoId");
        JsonObject cdo = c.store.need("condos", condo);
        String group = J.str(J.child(cdo, "_defaultGroups"), "defaultOwnerGroup");
        JsonArray roles = new JsonArray();
        // The app's InviteeJson sends the chosen units as "properties".
        for (JsonObject unit : J.objects(who.has("units") ? who.get("units") : who.get("properties"))) {
            String prop = J.text(unit, "id") != null ? J.str(unit, "id") : J.str(unit, "prop_id");
            c.store.need("properties", prop);
            roles.add(J.obj("condo_id", condo, "groupId", group, "prop_id", prop));
        }
        if (roles.size() == 0) throw HttpError.bad("Choose a unit");
        JsonObject u = c.store.add("users", "user", J.obj("first_name", J.str(who, "firstName"), "last_name", J.str(who, "lastName"),
                "email", email, "phones", who.get("phones"), "roles", roles, "hasLoggedIn", false, "creationDate", Model.now()));
        List<JsonObject> phones = J.objects(who.get("phones"));
        if (!phones.isEmpty()) J.put(u, "phone", J.str(phones.get(0), "number"));
        String picture = J.text(who, "pictureName");
        if (picture != null) u.addProperty("pictureUrl", picture.contains("/") ? picture : c.pictureUrl(picture));
        String hash = J.text(who, "hashPassword") != null ? J.str(who, "hashPassword")
                : J.text(who, "password") != null ? Model.sha1(J.str(who, "password")) : null;
        if (hash != null) u.addProperty("_passwordSha1", hash.toLowerCase());
        else u.addProperty("_signupToken", Model.token());
        i.addProperty("_acceptedUserId", J.str(u, "id"));
        i.add("invitee", who);
        return invite(c, i);
    }

    // ---- alerts ----

    private static boolean alertVisible(Call c, JsonObject a) {
        if (!J.bool(a, "isPrivate", false) || c.userId().equals(J.str(a, "_authorId"))) return true;
        if (Model.can(c.store, c.user(), J.str(a, "_condoId"), "Alerts", "ADMIN")) return true;
        for (JsonObject g : J.objects(a.get("groups"))) {
            for (JsonObject r : J.objects(c.user().get("roles"))) if (J.str(g, "id").equals(J.str(r, "groupId"))) return true;
        }
        return false;
    }

    /** AlertJson. */
    static JsonObject alert(Call c, JsonObject a) {
        JsonObject v = Model.authored(c.store, a);
        JsonObject condo = c.store.get("condos", J.str(a, "_condoId"));
        if (condo != null) v.add("condo", J.obj("id", J.str(condo, "id"), "name", J.str(condo, "name")));
        return v;
    }

    private static Object alerts(Call c, String condo) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Model.newest(c.store.all("alerts"), "start")) {
            if (condo.equals(J.str(a, "_condoId")) && alertVisible(c, a)) out.add(alert(c, a));
        }
        out.sort(Comparator.comparing((JsonObject a) -> !J.bool(a, "pinned", false)));
        return J.arr(out);
    }

    private static Object createAlert(Call c) {
        c.need("Alerts", "ADMIN");
        JsonObject b = c.obj();
        HttpError.require(J.str(b, "title"), "title");
        JsonObject a = J.copy(b);
        a.remove("id");
        a.remove("createdBy");
        a.remove("condo");
        long now = Model.now();
        a.addProperty("_condoId", c.condoId());
        a.addProperty("_authorId", c.userId());
        if (J.lngOrNull(a, "start") == null) a.addProperty("start", now);
        a.addProperty("updateDate", now);
        if (!a.has("documents")) a.add("documents", new JsonArray());
        if (!a.has("groups")) a.add("groups", new JsonArray());
        return alert(c, c.store.add("alerts", "alert", a));
    }

    // ---- documents ----

    /** DocumentJson: key and id are the document id; the file is downloaded from fileUrl. */
    static JsonObject document(Call c, JsonObject d) {
        JsonObject v = J.obj("id", J.str(d, "id"), "key", J.str(d, "id"), "name", J.str(d, "name"),
                "filenameExt", J.str(d, "filenameExt"), "categoryId", J.str(d, "categoryId"),
                "creationDate", J.lng(d, "creationDate", 0), "fileUrl", c.fileUrl(J.str(d, "_fileId")),
                "fullURL", c.fileUrl(J.str(d, "_fileId")));
        JsonObject file = c.store.get("files", J.str(d, "_fileId"));
        v.addProperty("size", file == null ? -1 : J.lng(file, "size", -1));
        JsonObject cat = c.store.get("documentCategories", J.str(d, "categoryId"));
        if (cat != null) v.addProperty("categoryName", J.str(cat, "name"));
        return v;
    }

    private static void requireDocumentWrite(Call c, String categoryId) {
        JsonObject cat = c.store.need("documentCategories", categoryId);
        boolean admin = c.admin("Documents");
        JsonObject condo = c.store.need("condos", J.str(cat, "_condoId"));
        boolean residents = J.bool(J.child(condo, "adminFeatures"), "residentDocuments", true);
        if (!admin && (J.bool(cat, "readOnly", false) || !residents)) throw HttpError.forbidden("Only administrators may change this category");
    }

    private static Object saveDocument(Call c) {
        JsonObject b = c.obj();
        String fileId = J.text(b, "key") != null ? J.str(b, "key") : J.text(b, "id");
        JsonObject file = c.store.get("files", HttpError.require(fileId, "key"));
        if (file == null) throw HttpError.notFound("No uploaded file " + fileId);
        String cat = HttpError.require(J.text(b, "categoryId"), "categoryId");
        requireDocumentWrite(c, cat);
        String name = J.text(b, "name") != null ? J.str(b, "name") : J.str(file, "name");
        if (Model.extension(name).isEmpty() && !Model.extension(J.str(file, "name")).isEmpty()) {
            name = name + "." + Model.extension(J.str(file, "name"));
        }
        JsonObject d = J.obj("_condoId", J.str(c.store.get("documentCategories", cat), "_condoId"), "_fileId", fileId,
                "_authorId", c.userId(), "name", name, "filenameExt", Model.extension(name), "categoryId", cat,
                "creationDate", Model.now());
        return document(c, c.store.add("documents", "doc", d));
    }
}
