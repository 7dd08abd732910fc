package br.welvora.app.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import br.welvora.app.AppTest;
import br.welvora.app.R;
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

/** Job B11: the app asks for a rating after some actions (RatingDialog), or on its rating screen (SCRatingActivity). */
public class RatingTest extends AppTest {

    @Test
    public void B11_rateTheAppAfterTheThirdInvite() {
        WorkspaceActivity workspace = signIn("resident@welvora.test", "resident123");
        while (shadowOf(workspace).getNextStartedActivity() != null) {
            // the walkthrough over the workspace
        }
        ViewGroup tabs = workspace.findViewById(R.id.navigation);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        waitFor("the Menu tab", () -> menu(workspace) != null);
        menu(workspace).getView().findViewById(R.id.invite).performClick();
        SectionActivity_ invites = open(workspace, SectionActivity_.class);
        assertEquals(Section.NEIGHBOR_INVITE, invites.getIntent().getSerializableExtra("SECTION"));

        // Sending invites counts as actions; the third one asks for a rating.
        String[] emails = {"joao@example.com", "maria@example.com", "pedro@example.com"};
        for (int i = 0; i < emails.length; i++) {
            type(invites, R.id.email, emails[i]);
            type(invites, R.id.message, "Olá, venha para o app do condomínio!");
            click(invites, R.id.send);
            int sent = i + 1;
            try { waitFor("invite " + sent, () -> server.store().list("invites").size() == sent
                    && invites.getSupportFragmentManager().findFragmentByTag("success") != null); } catch (AssertionError e) { throw new AssertionError(invites.findViewById(R.id.send).isEnabled() + " " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " " + invites.getSupportFragmentManager().getFragments() + ((EditText) invites.findViewById(R.id.email)).getText(), e); }
            if (sent < 3) assertNull(invites.getSupportFragmentManager().findFragmentByTag("rating"));
        }
        RatingDialog[] rating = new RatingDialog[1];
        waitFor("the rating dialog", () -> (rating[0] = (RatingDialog) invites.getSupportFragmentManager().findFragmentByTag("rating")) != null
                && rating[0].getView() != null);
        View dialog = rating[0].getView();

        // Not liking it asks for a comment; an empty comment can't be sent.
        dialog.findViewById(R.id.doesntLike).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.commentRatingLayout).getVisibility());
        assertFalse(dialog.findViewById(R.id.sendRating).isEnabled());
        ((EditText) dialog.findViewById(R.id.textRating)).setText("Queria convidar vários vizinhos de uma vez");
        assertTrue(dialog.findViewById(R.id.sendRating).performClick());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.thanksRatingLayout).getVisibility());
        waitFor("the feedback", () -> server.store().list("feedback").size() == 1);
        JsonObject feedback = server.store().list("feedback").get(0);
        assertEquals("Queria convidar vários vizinhos de uma vez", feedback.get("text").getAsString());
        assertEquals("NEIGHBOR_INVITE", feedback.get("context").getAsString());
        assertEquals("condo-1", feedback.get("_condoId").getAsString());
        assertEquals("u-resident", feedback.get("_authorId").getAsString());
    }

    @Test
    public void B11_sendFeedbackFromTheRatingScreen() {
        signIn("resident@welvora.test", "resident123");
        // As SCActivity.askForRating opens it after a new resident message.
        SCRatingActivity_ rating = start(SCRatingActivity_.class,
                SCRatingActivity_.intent(app).extra(SCRatingActivity.CONTEXT_EXTRA, "Nova Mensagem").get());
        click(rating, R.id.dislikeActionLayout);
        waitFor("the suggestion box", () -> rating.findViewById(R.id.dislikeView).getVisibility() == View.VISIBLE);
        type(rating, R.id.suggestionText, "As notificações chegam atrasadas");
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
            if (f instanceof MenuFragment && f.getView() != null) return (MenuFragment) f;
        }
        return null;
    }
}
