/*
 * Robolectric tests of the two ways the app collects feedback, each checked through the record it
 * leaves in the test server's feedback collection. One test reaches the poll section through the
 * Menu tab, reports three new polls as published, and expects the rating dialog only after the
 * third. The other opens the rating screen directly with a context extra. menu finds the
 * MenuFragment once it has a view, for the wait in the first test.
 */
package br.welvora.app.widget;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import br.welvora.app.AppTest;
import br.welvora.app.R;
import br.welvora.app.poll.PollFragment;
import br.welvora.app.poll.form.PollFormActivity;
import br.welvora.app.widget.rating.RatingDialog;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.menu.MenuFragment;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app asks for a rating after some actions (RatingDialog), or on its rating screen (SCRatingActivity). */
public class RatingTest extends AppTest {

    @Test
    public void rateTheAppAfterTheThirdNewPoll() {
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        // getNextStartedActivity removes one intent per call, so this empty loop ends once every
        // activity the workspace started has been taken off the queue.
        while (shadowOf(workspace).getNextStartedActivity() != null) {
            // the walkthrough over the workspace
        }
        ViewGroup tabs = workspace.findViewById(R.id.navigation);
        // The Menu tab is the last child of the navigation bar.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        waitFor("the Menu tab", () -> menu(workspace) != null);
        RecyclerView rows = menu(workspace).getView().findViewById(R.id.sections);
        String title = workspace.getString(Section.POLL.getTitle());
        // Each pass lays the list out at 1080 by 10000 pixels so the row at i has a view holder,
        // then clicks every row whose title matches the poll section's; header rows have no title
        // view and are skipped.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 10000);
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            TextView label = row.findViewById(R.id.title);
            if (label != null && title.contentEquals(label.getText())) row.performClick();
        }
        SectionActivity_ polls = open(workspace, SectionActivity_.class);
        waitFor("the poll screen", () -> polls.getSupportFragmentManager().findFragmentById(R.id.section_container) instanceof PollFragment);

        // Each poll the form publishes counts as an action; the third one asks for a rating.
        for (int sent = 1; sent <= 3; sent++) {
            // Each round opens the poll form from the toolbar item and answers it with RESULT_OK,
            // as a published poll would; before the third answer, no fragment tagged rating may
            // exist.
            shadowOf(polls).clickMenuItem(R.id.add_poll);
            Intent form = nextStarted(polls);
            assertEquals(PollFormActivity.class.getName(), form.getComponent().getClassName());
            shadowOf(polls).receiveResult(form, Activity.RESULT_OK, new Intent());
            waitFor("the poll list", () -> true);
            if (sent < 3) assertNull(polls.getSupportFragmentManager().findFragmentByTag("rating"));
        }
        RatingDialog[] rating = new RatingDialog[1];
        // The one-item array lets the lambda keep the dialog it finds; the wait also needs the
        // dialog's view, which the clicks below use.
        waitFor("the rating dialog", () -> (rating[0] = (RatingDialog) polls.getSupportFragmentManager().findFragmentByTag("rating")) != null
                && rating[0].getView() != null);
        View dialog = rating[0].getView();

        // Not liking it asks for a comment; an empty comment can't be sent.
        dialog.findViewById(R.id.doesntLike).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.commentRatingLayout).getVisibility());
        assertFalse(dialog.findViewById(R.id.sendRating).isEnabled());
        ((EditText) dialog.findViewById(R.id.textRating)).setText("Queria anexar fotos às enquetes");
        // performClick returns true because the now-enabled button has a listener, and the thanks
        // layout then shows.
        assertTrue(dialog.findViewById(R.id.sendRating).performClick());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.thanksRatingLayout).getVisibility());
        waitFor("the feedback", () -> server.store().list("feedback").size() == 1);
        JsonObject feedback = server.store().list("feedback").get(0);
        assertEquals("Queria anexar fotos às enquetes", feedback.get("text").getAsString());
        // The feedback records POLL as its context, together with the current condo and the
        // author's id.
        assertEquals("POLL", feedback.get("context").getAsString());
        assertEquals("condo-1", feedback.get("_condoId").getAsString());
        assertEquals("u-manager", feedback.get("_authorId").getAsString());
    }

    @Test
    public void sendFeedbackFromTheRatingScreen() {
        signIn("resident@welvora.test", "resident123");
        // As SCActivity.askForRating opens it after a new resident message.
        SCRatingActivity_ rating = start(SCRatingActivity_.class,
                SCRatingActivity_.intent(app).extra(SCRatingActivity.CONTEXT_EXTRA, "Nova Mensagem").get());
        click(rating, R.id.dislikeActionLayout);
        waitFor("the suggestion box", () -> rating.findViewById(R.id.dislikeView).getVisibility() == View.VISIBLE);
        type(rating, R.id.suggestionText, "As notificações chegam atrasadas");
        // The finish is asserted right after the negative-feedback button, while the stored record
        // is only waited for afterwards.
        click(rating, R.id.negativeFeedbackButton);
        assertTrue(rating.isFinishing());
        waitFor("the feedback", () -> server.store().list("feedback").size() == 1);
        JsonObject feedback = server.store().list("feedback").get(0);
        assertEquals("As notificações chegam atrasadas", feedback.get("text").getAsString());
        assertEquals("Nova Mensagem", feedback.get("context").getAsString());
        assertEquals("u-resident", feedback.get("_authorId").getAsString());
    }

    private static MenuFragment menu(WorkspaceActivity workspace) {
        for (android.support.v4.app.Fragment f : workspace.getSupportFragmentManager().getFragments()) {
            // Only a fragment with a created view counts; null tells the caller's wait to check
            // again.
            if (f instanceof MenuFragment && f.getView() != null) return (MenuFragment) f;
        }
        return null;
    }
}
