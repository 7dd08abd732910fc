/*
 * End-to-end Robolectric tests for the discussion forum, run against the test server that
 * CommunicationTest provides. Each test first seeds topics and comments through REST calls made
 * with `session`, `call` and `upload`, because the screens load from the server when they open. It
 * then signs in, drives the screens by clicking and typing, and waits on view counts. Some tests
 * finish by checking what `server.store()` holds. The helpers `seedTopics`,
 * `seedTopicWithComments` and `openTopic` set up the data and screens that several tests share.
 */
package br.welvora.app.forum;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.chip.ChipGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.welvora.app.R;
import br.welvora.app.discussion.DiscussionDetailsAndCommentsActivity_;
import br.welvora.app.discussion.DiscussionSpecificListActivity_;
import br.welvora.app.discussion.NewDiscussionActivity_;
import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.forum.list.ForumFilterBottomDialog;
import br.welvora.app.forum.list.ForumListFragment;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForumTest extends CommunicationTest {

    /** Topics as the manager posts them: 16 in Geral, then one in Classificados (the newest). */
    private void seedTopics() {
        // Every seeded topic is posted by the manager account.
        String manager = session("manager@welvora.test", "manager123");
        // Sixteen Geral topics plus one Classificados topic make seventeen, which is more than the
        // first page of 15 rows, so paging can be tested.
        for (int i = 1; i <= 16; i++) {
            call(manager, "POST", "/rest/discussion", "{\"title\":\"Assunto " + i + "\",\"text\":\"Texto " + i
                    + "\",\"discussionCategory\":{\"id\":\"dc-general\"}}");
        }
        // Posted last, so it is the newest topic and sorts to the top wherever both categories are
        // listed.
        call(manager, "POST", "/rest/discussion", "{\"title\":\"Vendo bicicleta\",\"text\":\"Aro 29\","
                + "\"discussionCategory\":{\"id\":\"dc-ads\"}}");
    }

    /**
     * Reads the title of a row after `row` has laid the list out, so the holder at that position
     * exists.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    private static void loaded(ForumListFragment topics) {
        // Polls until the view model's loading flag reads false, so counts taken next are final
        // and not part of a load still in progress.
        settled("the list loaded", () -> !topics.getViewModel().getLoading().getValue());
    }

    @Test
    public void browseForumTopics() {
        seedTopics();
        SectionActivity_ forum = openSection(signIn("resident@welvora.test", "resident123"), Section.DISCUSSION);
        RecyclerView list = forum.findViewById(R.id.forum);
        // The first page holds 15 of the 17 seeded topics.
        waitFor("first page", () -> count(list) == 15);

        // A search right after the first page lists each match once.
        ForumListFragment topics = (ForumListFragment) fragment(forum, ForumListFragment.class);
        ForumFragment fragment = (ForumFragment) fragment(forum, ForumFragment.class);
        // Titles containing "Assunto 1" are 1 and 10 to 16, which is eight matches; newest first,
        // that puts Assunto 16 at position 0 and Assunto 1 at position 7.
        fragment.getSearchView().setQuery("Assunto 1", true);
        loaded(topics);
        // An exact count of 8 would fail if the search results were appended to the first page or
        // listed twice.
        assertEquals(8, count(list));
        assertEquals("Assunto 16", title(list, 0));
        assertEquals("Assunto 1", title(list, 7));
        fragment.getSearchView().setQuery("bicicleta", true);
        waitFor("search results", () -> count(list) == 1);
        assertEquals("Vendo bicicleta", title(list, 0));
        assertEquals("Classificados", ((TextView) row(list, 0).findViewById(R.id.category)).getText().toString());
        fragment.getSearchView().setQuery("piscina", true);
        // With no matches, the list is empty and the state view is shown in its place.
        waitFor("no results", () -> count(list) == 0 && forum.findViewById(R.id.stateView).isShown());

        fragment.clearSearch();
        // Clearing the search reloads the unfiltered first page of 15.
        waitFor("refreshed list", () -> count(list) == 15);
        loaded(topics);
        // A category filter right after the first page lists its first page once.
        shadowOf(forum).clickMenuItem(R.id.hopper);
        // A one-slot array lets the lambda keep the fragment it finds.
        ForumFilterBottomDialog[] shown = new ForumFilterBottomDialog[1];
        waitFor("category chips", () -> (shown[0] = (ForumFilterBottomDialog) forum.getSupportFragmentManager()
                .findFragmentByTag("filter_bottom_sheet")) != null && shown[0].getView() != null);
        ForumFilterBottomDialog filter = shown[0];
        ChipGroup chips = filter.getView().findViewById(io.solmetia.core.R.id.group);
        assertEquals(4, chips.getChildCount());
        // The sheet holds four chips; the chip at index 1 turns out to be Geral, as the filteredBy
        // label checked below shows.
        chips.getChildAt(1).performClick();
        // The chip click alone is followed by cancelling the sheet; the assertions that follow
        // show the Geral filter is in effect afterwards.
        filter.getDialog().cancel();
        loaded(topics);
        assertEquals("Geral", ((TextView) forum.findViewById(R.id.filteredBy)).getText().toString());
        // Geral has 16 topics, so its first page is again 15 rows, with Assunto 16 first.
        assertEquals(15, count(list));
        assertEquals("Assunto 16", title(list, 0));

        // Scrolling to the last row and laying it out through `row` triggers the request for the
        // next page, which adds the sixteenth row.
        list.scrollToPosition(14);
        row(list, 14);
        waitFor("second page", () -> count(list) == 16);
        // Newest first, so position i holds "Assunto " followed by 16 − i.
        for (int i = 0; i < 16; i++) assertEquals("Assunto " + (16 - i), title(list, i));
        // Past the last page the list stays, with no empty state over it.
        list.scrollBy(0, 400);
        loaded(topics);
        assertEquals(16, count(list));
        assertFalse(forum.findViewById(R.id.stateView).isShown());
    }

    /** A topic with a file, a comment of Ana's with a file and the manager's reply to it; returns the topic id. */
    private String seedTopicWithComments() {
        String manager = session("manager@welvora.test", "manager123");
        // `upload` returns the attachment's JSON, which is pasted straight into the topic's
        // attachments array.
        JsonObject budget = upload(manager, "/rest/discussion/uploadAttachment", "orcamento.txt", "Orcamento: R$ 5000");
        String topic = call(manager, "POST", "/rest/discussion", "{\"title\":\"Reforma da piscina\",\"text\":\"A piscina sera reformada.\","
                + "\"discussionCategory\":{\"id\":\"dc-general\"},\"attachments\":[" + budget + "]}").get("id").getAsString();
        String ana = session("resident@welvora.test", "resident123");
        JsonObject photo = upload(ana, "/rest/comment/uploadAttachment", "foto.txt", "foto da rachadura");
        // Ana's comment id is kept so the manager's comment can point to it through `inReplyTo`.
        String question = call(ana, "POST", "/rest/comment/" + topic, "{\"text\":\"Quando comeca?\",\"attachments\":[" + photo + "]}")
                .get("id").getAsString();
        call(manager, "POST", "/rest/comment/" + topic, "{\"text\":\"Em marco\",\"inReplyTo\":{\"id\":\"" + question + "\"}}");
        return topic;
    }

    private DiscussionDetailsAndCommentsActivity_ openTopic() {
        SectionActivity_ forum = openSection(signIn("resident@welvora.test", "resident123"), Section.DISCUSSION);
        RecyclerView list = forum.findViewById(R.id.forum);
        // Only the one seeded topic exists, so the row at position 0 is that topic.
        waitFor("the topic", () -> count(list) == 1);
        row(list, 0).performClick();
        DiscussionDetailsAndCommentsActivity_ topic = open(forum, DiscussionDetailsAndCommentsActivity_.class);
        RecyclerView comments = topic.findViewById(android.R.id.list);
        // The topic opens with two comments: Ana's question and the manager's reply.
        waitFor("comments", () -> count(comments) == 2);
        return topic;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void readForumTopicWithCommentsAndAttachments() {
        seedTopicWithComments();
        // `viewedText` later reads back what was opened, and it is compared with the uploaded file
        // bodies.
        installViewer();
        DiscussionDetailsAndCommentsActivity_ topic = openTopic();
        View screen = topic.getWindow().getDecorView();
        assertEquals("Reforma da piscina", topic.getSupportActionBar().getTitle());
        assertTrue(text(screen, R.id.discussion_title).contains("Reforma da piscina"));
        assertEquals("A piscina sera reformada.", text(screen, R.id.description));
        RecyclerView comments = topic.findViewById(android.R.id.list);
        assertEquals("Quando comeca?", text(row(comments, 0), R.id.comment_text));
        assertEquals("foto.txt", text(row(comments, 0), R.id.attachment_title));
        assertEquals("Em marco", text(row(comments, 1), R.id.comment_text));
        // On a reply, replied_author names the author of the comment it answers, here the resident
        // account Ana Souza.
        assertEquals("Ana Souza", text(row(comments, 1), R.id.replied_author));

        RecyclerView files = topic.findViewById(R.id.attachment_list);
        // The topic's own attachment list holds only the manager's budget file, not the comments'
        // files.
        assertEquals(1, count(files));
        row(files, 0).performClick();
        assertEquals("Orcamento: R$ 5000", viewedText());
        row(comments, 0).findViewById(R.id.attachment_container).performClick();
        assertEquals("foto da rachadura", viewedText());
    }

    @Test
    public void commentAndReplyOnForumTopicWithAttachment() {
        String id = seedTopicWithComments();
        // Storage permissions are granted up front so the attachment picker flow runs without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DiscussionDetailsAndCommentsActivity_ topic = openTopic();
        RecyclerView comments = topic.findViewById(android.R.id.list);

        // Replying to the topic itself shows the topic's title in the reply header.
        click(topic, R.id.reply_topic_button);
        assertEquals("Reforma da piscina", text(topic.getWindow().getDecorView(), R.id.reply_container_title));
        // A comment of blank spaces is sent here; the final store count of 4 shows it was not
        // saved.
        type(topic, R.id.comment_field, "   ");
        click(topic, R.id.send_comment);
        click(topic, R.id.upload_attachment);
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The picker dialog's third row is chosen; its result is then faked with a file Uri from
        // the device.
        row(picker.getRecyclerView(), 2).performClick();
        Intent pick = shadowOf(topic).getNextStartedActivityForResult().intent;
        shadowOf(topic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(deviceFile("planta.pdf", "planta baixa"))));
        Button attach = topic.findViewById(R.id.upload_attachment);
        // The attach button's label switches to the remove text once the upload has finished,
        // which is the signal to continue.
        waitFor("attachment uploaded", () -> attach.getText().toString().equals(topic.getString(R.string.remove_single_attachment)));
        type(topic, R.id.comment_field, "Segue a planta");
        click(topic, R.id.send_comment);
        // The new comment makes three rows.
        waitFor("comment shown", () -> count(comments) == 3);

        // Replying to Ana's comment at row 0 names her in the reply header instead of the topic
        // title.
        row(comments, 0).findViewById(R.id.reply_comment_button).performClick();
        assertEquals("Ana Souza", text(topic.getWindow().getDecorView(), R.id.reply_container_title));
        type(topic, R.id.comment_field, "Obrigada");
        click(topic, R.id.send_comment);
        waitFor("reply shown", () -> count(comments) == 4);

        // Stored comments run in creation order: 0 is Ana's question, 1 is the manager's reply, 2
        // is the comment with the plan, and 3 is the new reply.
        List<JsonObject> stored = server.store().list("discussionComments");
        assertEquals(4, stored.size());
        assertEquals("Segue a planta", stored.get(2).get("text").getAsString());
        String file = stored.get(2).getAsJsonArray("attachments").get(0).getAsJsonObject().get("id").getAsString();
        assertEquals("planta baixa", new String(server.store().file(file), StandardCharsets.UTF_8));
        // The reply points to Ana's comment, and it carries no attachment because the uploaded
        // file went with the earlier comment.
        assertEquals(stored.get(0).get("id"), stored.get(3).get("_inReplyTo"));
        assertEquals(0, stored.get(3).getAsJsonArray("attachments").size());
        Intent result = shadowOf(topic).getResultIntent();
        // The result handed back to the caller carries the topic with its updated count of four
        // comments.
        assertEquals(4, ((DiscussionJson) result.getParcelableExtra("UPDATED_DISCUSSION")).commentsCount);
        assertEquals(id, ((DiscussionJson) result.getParcelableExtra("UPDATED_DISCUSSION")).id);
    }

    @Test
    public void createForumTopic() {
        // The camera permission is granted as well as storage, for the attachment options on the
        // new topic form.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SectionActivity_ forum = openSection(signIn("manager@welvora.test", "manager123"), Section.DISCUSSION);
        shadowOf(forum).clickMenuItem(R.id.add_discussion);
        NewDiscussionActivity_ form = open(forum, NewDiscussionActivity_.class);
        Spinner category = form.findViewById(R.id.category_spinner);
        // The three categories load asynchronously; the loop then picks Classificados by its
        // label, since its position in the spinner is not fixed.
        waitFor("categories", () -> category.getAdapter() != null && category.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) if (category.getAdapter().getItem(i).toString().equals("Classificados")) category.setSelection(i);
        type(form, R.id.discussion_text, "Doacao de roupas no salao");
        // Saving with text but no title shows the validation toast and creates nothing.
        click(form, R.id.save_button);
        assertEquals(form.getString(R.string.trustee_discussion_validation_message), ShadowToast.getTextOfLatestToast());

        ViewGroup attachments = form.findViewById(R.id.attachment_container);
        // The container's first child opens the picker; a finished upload adds a second child,
        // which is what the wait below checks.
        attachments.getChildAt(0).findViewById(R.id.upload_attachment_alert).performClick();
        row(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), 2).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(deviceFile("lista.txt", "camisas, calcas"))));
        waitFor("attachment uploaded", () -> attachments.getChildCount() == 2);
        type(form, R.id.discussion_title, "Bazar beneficente");
        click(form, R.id.save_button);
        waitFor("success", () -> form.findViewById(R.id.success).getVisibility() == View.VISIBLE);

        List<JsonObject> topics = server.store().list("discussions");
        assertEquals(1, topics.size());
        assertEquals("Bazar beneficente", topics.get(0).get("title").getAsString());
        // The stored category id must be the one behind the Classificados label.
        assertEquals("dc-ads", topics.get(0).get("_categoryId").getAsString());
        String file = topics.get(0).getAsJsonArray("attachments").get(0).getAsJsonObject().get("id").getAsString();
        assertEquals("camisas, calcas", new String(server.store().file(file), StandardCharsets.UTF_8));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        RecyclerView list = forum.findViewById(R.id.forum);
        // The form's result is fed back to the forum as its activity result, and the forum then
        // reloads its list to show the new topic.
        shadowOf(forum).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor("list refreshed", () -> count(list) == 1);
        assertEquals("Bazar beneficente", title(list, 0));
    }

    @Test
    public void residentsCannotStartATopic() {
        SectionActivity_ forum = openSection(signIn("resident@welvora.test", "resident123"), Section.DISCUSSION);
        android.support.v7.widget.Toolbar toolbar = forum.findViewById(R.id.toolbar);
        // The test waits until the menu is inflated (the hopper item exists) before checking
        // visibility, so that a missing menu cannot pass as a hidden item.
        waitFor("menu", () -> toolbar.getMenu().findItem(R.id.hopper) != null);
        assertTrue(!toolbar.getMenu().findItem(R.id.add_discussion).isVisible());
    }

    @Test
    public void forumTopicsOfOneCategory() {
        seedTopics();
        signIn("resident@welvora.test", "resident123");
        // A category object is built locally to pass as the intent extra; only its id and name are
        // filled, matching the seeded Classificados category.
        DiscussionCategoryJson ads = new DiscussionCategoryJson();
        ads.id = "dc-ads";
        ads.name = "Classificados";
        DiscussionSpecificListActivity_ screen = start(DiscussionSpecificListActivity_.class,
                DiscussionSpecificListActivity_.intent(app).category(ads).get());
        RecyclerView list = screen.findViewById(android.R.id.list);
        // Only the bicycle topic belongs to Classificados.
        waitFor("topics of Classificados", () -> count(list) == 1);
        assertEquals("Vendo bicicleta", ((TextView) row(list, 0).findViewById(R.id.discussion_title)).getText().toString());
        row(list, 0).performClick();
        DiscussionDetailsAndCommentsActivity_ topic = open(screen, DiscussionDetailsAndCommentsActivity_.class);
        assertEquals("Vendo bicicleta", topic.getSupportActionBar().getTitle());
    }
}
