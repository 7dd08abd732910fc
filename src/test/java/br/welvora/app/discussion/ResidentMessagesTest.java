/*
 * Tests the resident message section against the test backend by seeding messages over HTTP as the
 * manager and then driving the screens through Robolectric. seedMessages gives Ana two pending
 * messages, "Aviso de obra" with an attachment and "Multa por barulho", plus "Aviso antigo", which
 * is archived by a status call. Bruno gets "Vazamento". The tests cover the pending and category
 * segments, search inside and outside a category, reading a message, replying, toggling its
 * status, a detail screen whose first load failed, and a manager creating a message with an
 * uploaded file. To simulate a dead or silent backend, two tests point RestConfiguration.RestUrl
 * elsewhere and restore it in a finally block.
 */
package br.welvora.app.discussion;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import java.util.List;

import br.welvora.app.R;
import br.welvora.app.discussion.resident.NewResidentDiscussionActivity_;
import br.welvora.app.discussion.resident.ResidentDiscussionFragment;
import br.welvora.app.discussion.resident.ResidentDiscussionListActivity_;
import br.welvora.app.discussion.resident.ResidentDiscussionSearchResultsActivity_;
import br.welvora.app.discussion.resident.comment.ResidentDiscussionDetailsAndCommentsActivity_;
import br.welvora.app.forum.CommunicationTest;
import br.welvora.app.util.UserCache;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;
import io.solmetia.core.rest.RestConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResidentMessagesTest extends CommunicationTest {

    /**
     * Scans the stored users for an exact email match. A missing address throws an AssertionError
     * that carries the email, so a wrong seed address fails at once.
     */
    private String userId(String email) {
        for (JsonObject u : server.store().list("users")) {
            if (email.equals(u.get("email").getAsString())) return u.get("id").getAsString();
        }
        throw new AssertionError(email);
    }

    /** The manager's messages: two pending and one archived to Ana, one to Bruno; returns the id of the first. */
    private String seedMessages() {
        // Seeding goes through the manager's own HTTP session, apart from the sessions the app
        // screens use.
        String manager = session("manager@welvora.test", "manager123");
        String ana = userId("resident@welvora.test");
        // The attachment is uploaded first, and the JSON returned by upload goes straight into
        // this message's attachments array.
        String first = message(manager, ana, "mc-notice", "Aviso de obra", "Obra na garagem", true,
                upload(manager, "/rest/residentDiscussion/uploadAttachment", "obra.txt", "Garagem fechada"));
        String old = message(manager, ana, "mc-notice", "Aviso antigo", "Pintura", false);
        // Posting "true" to the status route archives the message, so it leaves Ana's pending list
        // but stays in its category.
        call(manager, "POST", "/rest/residentDiscussion/" + old + "/status", "true");
        // This is the only message in the mc-fine category, so that category's list and the search
        // inside it each hold exactly this one message.
        message(manager, ana, "mc-fine", "Multa por barulho", "Som alto na garagem apos as 22h", true);
        // This message goes to Bruno, so it must never show up in Ana's lists or searches.
        message(manager, userId("bruno@welvora.test"), "mc-notice", "Vazamento", "Apto B-201", true);
        return first;
    }

    /**
     * Builds the JSON body by plain concatenation, so the titles and texts passed in must not
     * contain quotes or backslashes. Arrays.toString joins the attachment objects' JSON, which
     * gives "[]" when no files are passed and "[{...}]" for one file. The id of the created
     * message is returned.
     */
    private String message(String token, String to, String category, String title, String text, boolean replies, JsonObject... files) {
        return call(token, "POST", "/rest/residentDiscussion", "{\"title\":\"" + title + "\",\"text\":\"" + text
                + "\",\"recipientId\":\"" + to + "\",\"categoryId\":\"" + category + "\",\"acceptConversation\":" + replies
                + ",\"attachments\":" + java.util.Arrays.toString(files) + "}")
                .get("id").getAsString();
    }

    /**
     * row() lays the list out before the holder is looked up, so a title can be read at any
     * position the layout reaches.
     */
    private static String titleAt(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.discussion_title)).getText().toString();
    }

    /**
     * Checks that the section really hosts a ResidentDiscussionFragment before a test relies on
     * its list.
     */
    private SectionActivity_ openMessages(String email, String password) {
        SectionActivity_ messages = openSection(signIn(email, password), Section.RESIDENT_DISCUSSION);
        assertTrue(fragment(messages, ResidentDiscussionFragment.class) != null);
        return messages;
    }

    @Test
    public void browseResidentMessagesAndCategories() {
        seedMessages();
        SectionActivity_ messages = openMessages("resident@welvora.test", "resident123");
        RecyclerView list = messages.findViewById(android.R.id.list);
        // Only Ana's two pending messages appear, because the archived notice and Bruno's message
        // are excluded. "Multa por barulho", created later, is listed first.
        waitFor("pending messages", () -> count(list) == 2);
        assertEquals("Multa por barulho", titleAt(list, 0));
        assertEquals("Aviso de obra", titleAt(list, 1));

        // The secondary action switches the same list to the categories segment, which has three
        // rows.
        click(messages, R.id.actionSecondary);
        waitFor("categories", () -> count(list) == 3);
        TextView first = row(list, 0).findViewById(R.id.category_title_label);
        assertEquals("Avisos", first.getText().toString());
        row(list, 0).performClick();
        ResidentDiscussionListActivity_ notices = open(messages, ResidentDiscussionListActivity_.class);
        RecyclerView ofCategory = notices.findViewById(android.R.id.list);
        // The category list includes the archived notice, and the two notices may come in either
        // order, so the check accepts "Aviso antigo" at either position.
        waitFor("messages of Avisos", () -> count(ofCategory) == 2);
        assertTrue(titleAt(ofCategory, 0).equals("Aviso antigo") || titleAt(ofCategory, 1).equals("Aviso antigo"));

        // The primary action brings back the pending segment, with "Aviso de obra" again in the
        // second row.
        click(messages, R.id.actionPrimary);
        waitFor("pending again", () -> count(list) == 2);
        row(list, 1).performClick();
        ResidentDiscussionDetailsAndCommentsActivity_ detail = open(messages, ResidentDiscussionDetailsAndCommentsActivity_.class);
        assertEquals("Aviso de obra", detail.getSupportActionBar().getTitle());

        // A reload still running when the other segment is picked stays with its own segment.
        String live = RestConfiguration.RestUrl;
        int toasts = ShadowToast.shownToastCount();
        // Port 0 takes a free port. The socket accepts the reload's connection but never answers,
        // so the reload is still running while the segment changes. The 20-second accept timeout
        // ends a hung test with an IOException, which becomes an AssertionError.
        try (ServerSocket silent = new ServerSocket(0)) {
            silent.setSoTimeout(20_000);
            RestConfiguration.RestUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/rest";
            // A pull-to-refresh on the swipe container starts the reload, which goes to the silent
            // socket.
            br.welvora.app.requests.ScreenTest.pullToRefresh(messages.findViewById(R.id.swipe_container));
            try (Socket reload = silent.accept()) {
                // The live URL is restored as soon as the reload has connected, so the categories
                // load that follows reaches the real backend.
                RestConfiguration.RestUrl = live;
                click(messages, R.id.actionSecondary);
                waitFor("categories", () -> count(list) == 3);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        } finally {
            RestConfiguration.RestUrl = live;
        }
        // Closing the socket ends the held reload, which shows a toast. Waiting for the toast
        // count to rise proves the reload has finished before the list is checked to still show
        // the three categories instead of pending rows.
        waitFor("the reload ended", () -> ShadowToast.shownToastCount() > toasts);
        settled("categories kept", () -> count(list) == 3);
    }

    @Test
    public void searchResidentMessages() {
        seedMessages();
        SectionActivity_ messages = openMessages("resident@welvora.test", "resident123");
        RecyclerView list = messages.findViewById(android.R.id.list);
        waitFor("pending messages", () -> count(list) == 2);
        SearchView search = searchView(messages);
        // Submitting the query opens a separate results screen, and "barulho" matches only the
        // fine.
        search.setQuery("barulho", true);
        ResidentDiscussionSearchResultsActivity_ results = open(messages, ResidentDiscussionSearchResultsActivity_.class);
        RecyclerView found = results.findViewById(android.R.id.list);
        waitFor("one result", () -> count(found) == 1);
        assertEquals("Multa por barulho", titleAt(found, 0));

        // "Vazamento" belongs only to Bruno, so Ana's search must come back empty.
        search.setQuery("Vazamento", true);
        ResidentDiscussionSearchResultsActivity_ none = open(messages, ResidentDiscussionSearchResultsActivity_.class);
        RecyclerView empty = none.findViewById(android.R.id.list);
        // Either the empty view appearing or an empty adapter ends the wait, and the zero count is
        // then asserted.
        waitFor("search done", () -> none.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE || count(empty) == 0);
        assertEquals(0, count(empty));

        // Inside a category the search keeps to it: "garagem" is also in "Aviso de obra", of Avisos.
        click(messages, R.id.actionSecondary);
        waitFor("categories", () -> count(list) == 3);
        // The second category row is the fines category, which holds a single message.
        row(list, 1).performClick();
        ResidentDiscussionListActivity_ fines = open(messages, ResidentDiscussionListActivity_.class);
        waitFor("messages of the category", () -> count(fines.findViewById(android.R.id.list)) == 1);
        // A search started from the category screen is limited to that category, so "garagem"
        // drops "Aviso de obra".
        searchView(fines).setQuery("garagem", true);
        ResidentDiscussionSearchResultsActivity_ inFines = open(fines, ResidentDiscussionSearchResultsActivity_.class);
        RecyclerView finesFound = inFines.findViewById(android.R.id.list);
        waitFor("one result", () -> count(finesFound) == 1);
        assertEquals("Multa por barulho", titleAt(finesFound, 0));
    }

    /**
     * The search item is added to the toolbar menu after the screen opens, so this waits until it
     * exists before returning its action view.
     */
    private static SearchView searchView(android.app.Activity screen) {
        android.support.v7.widget.Toolbar toolbar = screen.findViewById(R.id.toolbar);
        waitFor("the search", () -> toolbar.getMenu().findItem(R.id.search) != null);
        return (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
    }

    @Test
    public void readReplyAndArchiveResidentMessage() {
        String id = seedMessages();
        String manager = session("manager@welvora.test", "manager123");
        // The manager comments before the resident opens the message, so the detail screen shows
        // one comment at first.
        call(manager, "POST", "/rest/residentDiscussion/comment/" + id, "{\"text\":\"Comeca segunda\"}");
        // The attachment click below needs an app that can view the file, which installViewer
        // registers.
        installViewer();
        SectionActivity_ messages = openMessages("resident@welvora.test", "resident123");
        RecyclerView list = messages.findViewById(android.R.id.list);
        waitFor("pending messages", () -> count(list) == 2);
        // The row is chosen by its title instead of a fixed position.
        row(list, titleAt(list, 0).equals("Aviso de obra") ? 0 : 1).performClick();
        ResidentDiscussionDetailsAndCommentsActivity_ detail = open(messages, ResidentDiscussionDetailsAndCommentsActivity_.class);
        View screen = detail.getWindow().getDecorView();
        assertEquals("Obra na garagem", ((TextView) screen.findViewById(R.id.description)).getText().toString());
        RecyclerView comments = detail.findViewById(android.R.id.list);
        waitFor("the comment", () -> count(comments) == 1);
        assertEquals("Comeca segunda", ((TextView) row(comments, 0).findViewById(R.id.comment_text)).getText().toString());
        // Tapping the first attachment downloads it and opens it in the viewer, and viewedText
        // reads the opened file.
        row(detail.findViewById(R.id.attachment_list), 0).performClick();
        assertEquals("Garagem fechada", viewedText());

        // A reply of only spaces is sent first. The store ends with two comments, the manager's
        // and the real reply, which shows the blank one was not stored.
        type(detail, R.id.new_comment, "  ");
        click(detail, R.id.send_comment);
        type(detail, R.id.new_comment, "Obrigada pelo aviso");
        click(detail, R.id.send_comment);
        waitFor("reply shown", () -> count(comments) == 2);
        List<JsonObject> stored = server.store().list("messageComments");
        assertEquals(2, stored.size());
        assertEquals("Obrigada pelo aviso", stored.get(1).get("text").getAsString());
        // The reply is stored with the resident as its author, which shows it used the resident's
        // session.
        assertEquals(userId("resident@welvora.test"), stored.get(1).get("_authorId").getAsString());

        // The same button toggles the status: the first press archives the message and the second
        // makes it pending again. Each step waits for the store and then for the label.
        click(detail, R.id.change_status_button);
        waitFor("archived", () -> server.store().find("messages", id).get("archived").getAsBoolean());
        waitFor("archived shown", () -> ((TextView) screen.findViewById(R.id.status)).getText().toString()
                .equals(detail.getString(R.string.title_archived)));
        click(detail, R.id.change_status_button);
        waitFor("pending again", () -> !server.store().find("messages", id).get("archived").getAsBoolean());
        waitFor("pending shown", () -> ((TextView) screen.findViewById(R.id.status)).getText().toString()
                .equals(detail.getString(R.string.title_pending)));
        // Back on the list, the replied message is updated in place at the top.
        detail.onBackPressed();
        // The detail screen's result is handed back to the list, which must still hold two rows,
        // with the replied message at the top.
        returnResult(messages, detail.getIntent(), detail);
        assertEquals(2, count(list));
        assertEquals("Aviso de obra", titleAt(list, 0));
        // Archived, it leaves the pending list at once.
        row(list, 0).performClick();
        ResidentDiscussionDetailsAndCommentsActivity_ again = open(messages, ResidentDiscussionDetailsAndCommentsActivity_.class);
        waitFor("loaded", () -> count(again.findViewById(android.R.id.list)) == 2);
        click(again, R.id.change_status_button);
        waitFor("archived shown", () -> ((TextView) again.findViewById(R.id.status)).getText().toString()
                .equals(detail.getString(R.string.title_archived)));
        again.onBackPressed();
        returnResult(messages, again.getIntent(), again);
        assertEquals(1, count(list));
        assertEquals("Multa por barulho", titleAt(list, 0));
    }

    @Test
    public void residentMessageWhoseCommentsFailedToLoadStillTakesRepliesAndStatus() {
        String id = seedMessages();
        SectionActivity_ messages = openMessages("resident@welvora.test", "resident123");
        RecyclerView list = messages.findViewById(android.R.id.list);
        waitFor("pending messages", () -> count(list) == 2);
        String live = RestConfiguration.RestUrl;
        // Loopback port 1 is used so that every call made while the detail opens is expected to
        // fail.
        RestConfiguration.RestUrl = "http://127.0.0.1:1/rest";
        ResidentDiscussionDetailsAndCommentsActivity_ detail;
        TextView field;
        try {
            row(list, titleAt(list, 0).equals("Aviso de obra") ? 0 : 1).performClick();
            detail = open(messages, ResidentDiscussionDetailsAndCommentsActivity_.class);
            // The failed load of the detail shows an error dialog, and the test waits for it
            // before typing.
            waitFor("the load error", () -> ShadowDialog.getLatestDialog() != null);
            // A reply that cannot be sent goes back into the field.
            type(detail, R.id.new_comment, "Obrigada pelo aviso");
            click(detail, R.id.send_comment);
            field = detail.findViewById(R.id.new_comment);
            waitFor("the reply kept", () -> field.getText().toString().equals("Obrigada pelo aviso"));
            // A failed send shows the comment error toast and puts the typed text back into the
            // field.
            assertEquals(detail.getString(R.string.error_creating_comment), ShadowToast.getTextOfLatestToast());
        } finally {
            RestConfiguration.RestUrl = live;
        }
        // Once the live URL is back, one click resends the text still in the field, with no
        // retyping.
        click(detail, R.id.send_comment);
        RecyclerView comments = detail.findViewById(android.R.id.list);
        waitFor("reply shown", () -> count(comments) == 1);
        // The screen's result is RESULT_OK after a successful reply, even though its first load
        // failed.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        click(detail, R.id.change_status_button);
        waitFor("archived", () -> server.store().find("messages", id).get("archived").getAsBoolean());
        View screen = detail.getWindow().getDecorView();
        waitFor("archived shown", () -> ((TextView) screen.findViewById(R.id.status)).getText().toString()
                .equals(detail.getString(R.string.title_archived)));
    }

    @Test
    public void createResidentMessage() {
        // The attachment picker needs storage and camera permissions, which are granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SectionActivity_ messages = openMessages("manager@welvora.test", "manager123");
        // The recipient field completes names from UserCache, so the test waits until the cache
        // has its data.
        waitFor("residents cached", () -> UserCache.getInNameOfData() != null);
        shadowOf(messages).clickMenuItem(R.id.add_resident_discussion);
        NewResidentDiscussionActivity_ form = open(messages, NewResidentDiscussionActivity_.class);
        Spinner category = form.findViewById(R.id.category_spinner);
        waitFor("categories", () -> category.getAdapter() != null && category.getAdapter().getCount() == 3);
        // Position 1 of the three categories becomes mc-fine in the stored message.
        category.setSelection(1);
        type(form, R.id.discussion_title, "Advertencia");
        type(form, R.id.discussion_text, "Som alto apos as 22h");
        // Saving with no recipient chosen shows this toast and stores nothing; the message count
        // of one below confirms it.
        click(form, R.id.save_button);
        assertEquals(form.getString(R.string.resident_discussion_select_valid_resident), ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView resident = form.findViewById(R.id.resident_name);
        resident.setText("Bruno");
        // "Bruno" filters the suggestions down to one resident.
        waitFor("suggestions", () -> resident.getAdapter().getCount() == 1);
        ListView suggestions = new ListView(form);
        // The click listener is called directly with a ListView backed by the same adapter, as a
        // tap on the first suggestion would call it.
        suggestions.setAdapter(resident.getAdapter());
        resident.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        ((CheckBox) form.findViewById(R.id.accept_replies_checkbox)).setChecked(true);

        ViewGroup attachments = form.findViewById(R.id.attachment_container);
        // The first attachment slot opens a chooser dialog, and its third row starts an activity
        // for result. That result is answered with a file URI for a device file.
        attachments.getChildAt(0).findViewById(R.id.upload_attachment_alert).performClick();
        row(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), 2).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(deviceFile("regras.txt", "Silencio apos 22h"))));
        // The container growing to two children marks the upload as finished.
        waitFor("attachment uploaded", () -> attachments.getChildCount() == 2);
        // Recreated from its saved state, as after a rotation, the form keeps the finished
        // attachment without uploading it again.
        int files = server.store().list("files").size();
        // The form's state is saved into a bundle and a new activity is built from the same intent
        // and state. An unchanged stored-file count proves the restored attachment was not
        // uploaded again.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(form, state);
        NewResidentDiscussionActivity_ recreated = Robolectric.buildActivity(NewResidentDiscussionActivity_.class, form.getIntent()).setup(state).get();
        ViewGroup restored = recreated.findViewById(R.id.attachment_container);
        settled("the finished attachment", () -> restored.getChildCount() >= 2);
        assertEquals(files, server.store().list("files").size());
        // The save goes through the original form, not the recreated one.
        click(form, R.id.save_button);
        waitFor("success", () -> form.findViewById(R.id.success).getVisibility() == View.VISIBLE);

        List<JsonObject> stored = server.store().list("messages");
        assertEquals(1, stored.size());
        JsonObject sent = stored.get(0);
        assertEquals("Advertencia", sent.get("title").getAsString());
        assertEquals(userId("bruno@welvora.test"), sent.get("_recipientId").getAsString());
        assertEquals("mc-fine", sent.get("categoryId").getAsString());
        assertTrue(sent.get("acceptConversation").getAsBoolean());
        String file = sent.getAsJsonArray("attachments").get(0).getAsJsonObject().get("id").getAsString();
        // The stored attachment's bytes are read back by id and must match the device file's text.
        assertEquals("Silencio apos 22h", new String(server.store().file(file), StandardCharsets.UTF_8));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }
}
