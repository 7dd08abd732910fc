/*
 * Tests the feed section, opened through SectionActivity_ with Section.FEED, against data seeded
 * over HTTP. It covers newest-first topic order, the poll that offers new items behind a button,
 * opening a document from its card, and a manager approving or rejecting event reservations from
 * their cards. Cards are found by the text in a given view instead of by position, because the
 * feed mixes several kinds of card.
 */
package br.welvora.app.feed;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import br.welvora.app.R;
import br.welvora.app.forum.CommunicationTest;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.section.SectionActivity;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends CommunicationTest {

    /** The feed as SectionFragmentFactory shows Section.FEED (SectionActivity, as a notification or the Menu opens sections). */
    private FeedFragment openFeed(WorkspaceActivity workspace) {
        Intent intent = new Intent(workspace, SectionActivity_.class).putExtra(SectionActivity.SECTION, Section.FEED);
        SectionActivity_ screen = start(SectionActivity_.class, intent);
        FeedFragment feed = (FeedFragment) fragment(screen, FeedFragment.class);
        // The feed loads asynchronously, so the method returns only after at least one item is
        // present.
        waitFor("the feed", () -> count(list(feed)) > 0);
        return feed;
    }

    private static RecyclerView list(FeedFragment feed) {
        return feed.getView().findViewById(android.R.id.list);
    }

    /** The row whose view holds the given text under the id. */
    private static View card(RecyclerView list, int id, String text) {
        for (int i = 0; i < count(list); i++) {
            TextView label = row(list, i).findViewById(id);
            if (label != null && text.equals(label.getText().toString())) return row(list, i);
        }
        throw new AssertionError("no card " + text);
    }

    /**
     * Every topic goes into the dc-general category with its title reused as its text. Titles are
     * put into the JSON unescaped.
     */
    private void topic(String token, String title) {
        call(token, "POST", "/rest/discussion", "{\"title\":\"" + title + "\",\"text\":\"" + title
                + "\",\"discussionCategory\":{\"id\":\"dc-general\"}}");
    }

    @Test
    public void viewFeedAndPollForNewItems() {
        String manager = session("manager@welvora.test", "manager123");
        topic(manager, "Festa junina");
        topic(manager, "Coleta seletiva");
        FeedFragment feed = openFeed(signIn("resident@welvora.test", "resident123"));
        RecyclerView list = list(feed);
        // The count includes every kind of card, so later checks compare against it instead of a
        // fixed number.
        int shown = count(list);
        assertEquals("Coleta seletiva", ((TextView) row(list, 0).findViewById(R.id.discussionTitle)).getText().toString());
        assertEquals("Festa junina", ((TextView) row(list, 1).findViewById(R.id.discussionTitle)).getText().toString());
        card(list, R.id.documentName, "regimento-interno.txt");

        topic(manager, "Assembleia geral");
        // Moving the main looper 31 seconds ahead lets a scheduled poll run and find the new
        // topic.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        View newItems = findNewItemsButton(feed);
        waitFor("new items button", () -> newItems.getVisibility() == View.VISIBLE);
        // The poll only shows the button; the new topic is not added to the list until the button
        // is pressed.
        assertEquals(shown, count(list));
        newItems.performClick();
        waitFor("new story added", () -> count(list) == shown + 1);
        assertEquals("Assembleia geral", ((TextView) row(list, 0).findViewById(R.id.discussionTitle)).getText().toString());
        // The button hides again once the new item has been inserted at the top.
        assertEquals(View.GONE, newItems.getVisibility());
    }

    /**
     * The button is found as a direct TextView child of the content view whose text equals the
     * new-items label. It fails when no such child exists.
     */
    private static View findNewItemsButton(FeedFragment feed) {
        ViewGroup content = feed.getView().findViewById(android.R.id.content);
        String label = feed.getString(R.string.new_items);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && label.contentEquals(((TextView) child).getText())) return child;
        }
        throw new AssertionError("no new-items button");
    }

    @Test
    public void downloadDocumentFromFeed() {
        installViewer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedFragment feed = openFeed(signIn("resident@welvora.test", "resident123"));
        View doc = card(list(feed), R.id.documentName, "regimento-interno.txt");
        doc.findViewById(R.id.download_document).performClick();
        // The whole text of the downloaded document must reach the viewer, including its final
        // newline.
        assertEquals("Regimento interno do Residencial Jardim das Flores.\n", viewedText());
    }

    private String book(String token, int daysAhead, String title) {
        // A day is 86,400,000 ms. Dividing now by a day and multiplying back gives today's
        // midnight in UTC, then daysAhead days and 21 hours are added. For daysAhead 3 the event
        // runs from 21:00 UTC three days ahead until 01:00 UTC the following day.
        long day = 24L * 3600 * 1000;
        long start = (System.currentTimeMillis() / day + daysAhead) * day + 21 * 3600 * 1000;
        return call(token, "POST", "/rest/event/fac-party/events", "{\"title\":\"" + title + "\",\"description\":\"" + title + "\",\"start\":" + start
                + ",\"end\":" + (start + 4 * 3600 * 1000) + "}").get("id").getAsString();
    }

    @Test
    public void approveOrRejectReservationFromFeed() {
        String ana = session("resident@welvora.test", "resident123");
        String birthday = book(ana, 3, "Aniversario");
        // The two bookings are made by different residents on different days, so each gets its own
        // card for the manager.
        String wedding = book(session("bruno@welvora.test", "neighbor123"), 5, "Casamento");
        FeedFragment feed = openFeed(signIn("manager@welvora.test", "manager123"));
        RecyclerView list = list(feed);
        View first = card(list, R.id.eventDescription, "Aniversario");
        first.findViewById(R.id.approveButton).performClick();
        // Approving sets approvedByAdmin on the event, and the card then shows the approved label.
        waitFor("approved", () -> server.store().find("events", birthday).get("approvedByAdmin").getAsBoolean());
        assertEquals(feed.getString(R.string.reservation_approved), ((TextView) first.findViewById(R.id.approvalLabel)).getText().toString());

        View second = card(list, R.id.eventDescription, "Casamento");
        second.findViewById(R.id.rejectButton).performClick();
        // Rejecting marks the event deleted instead of removing it, and the card shows the
        // rejected label.
        waitFor("rejected", () -> server.store().find("events", wedding).get("deleted").getAsBoolean());
        assertEquals(feed.getString(R.string.reservation_rejected), ((TextView) second.findViewById(R.id.approvalLabel)).getText().toString());
        JsonObject kept = server.store().find("events", birthday);
        // Rejecting the second reservation must leave the approved one undeleted.
        assertTrue(!kept.get("deleted").getAsBoolean());
    }
}
