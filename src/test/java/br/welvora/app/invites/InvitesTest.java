/*
 * UI tests for neighbour invites: sending one, retrying after a refusal, listing and resending, a
 * failed load, and the manager's approval or decline. Invites are created either through the
 * screens or directly through the app's own `NeighborInviteService` acting as the signed-in user.
 * Several tests switch accounts with `signInAs`, so that the data one user creates can be checked
 * from another user's screens. Checks read the server store for invite status, reason and send
 * count.
 */
package br.welvora.app.invites;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.welvora.app.R;
import br.welvora.app.invites.approval.InviteApprovalFragment;
import br.welvora.app.invites.create.CreateInviteFragment;
import br.welvora.app.invites.list.InvitesListFragment;
import br.welvora.app.poll.ScreenTest;
import br.welvora.app.rest.api.NeighborInviteService;
import br.welvora.app.rest.entities.NeighborInviteJson;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class InvitesTest extends ScreenTest {

    /** An invite sent with the app's own service as the signed-in user. */
    private static NeighborInviteJson invite(String email) {
        // Blocks until the service answers, so the invite exists on the server before the test
        // goes on; it must be called after a sign-in, since it acts as the signed-in user.
        return NeighborInviteService.Factory.Companion.create().create(new NeighborInviteJson(email, "Join us")).blockingFirst();
    }

    private static RecyclerView list(SectionActivity_ screen, int container, Class<? extends android.support.v4.app.Fragment> type, int count) {
        // Waits for the fragment in the container, then for its invites list to hold exactly
        // `count` rows.
        return rows(shown(screen, container, type).getView().findViewById(R.id.invites), count);
    }

    @Test
    public void inviteNeighbourByEmail() {
        signIn("resident@welvora.test", "resident123");
        SectionActivity_ section = section(Section.NEIGHBOR_INVITE);
        shown(section, R.id.container, CreateInviteFragment.class);

        // An empty send shows the mandatory-fields message, and an incomplete address then shows
        // the invalid-email message; neither stores an invite.
        click(section, R.id.send);
        waitShown(section, section.getString(R.string.fill_all_mandatory));
        type(section, R.id.email, "joao.silva@");
        click(section, R.id.send);
        waitShown(section, section.getString(R.string.valid_email));
        assertTrue(server.store().list("invites").isEmpty());

        type(section, R.id.email, "joao.silva@example.com");
        type(section, R.id.message, "Hi João, join our condo app!");
        // Frames are paused before the send because the success dialog that follows runs an
        // endless animation; the closing step in seeMySentInvitesAndResendOne resumes them.
        pauseFrames();
        click(section, R.id.send);
        settle("the success dialog", () -> section.getSupportFragmentManager().findFragmentByTag("success") != null);
        List<JsonObject> invites = server.store().list("invites");
        assertEquals(1, invites.size());
        assertEquals("joao.silva@example.com", invites.get(0).get("email").getAsString());
        assertEquals("Hi João, join our condo app!", invites.get(0).get("message").getAsString());
        // A new invite is stored as PENDING, and the email field is cleared after success.
        assertEquals("PENDING", invites.get(0).get("status").getAsString());
        assertEquals("", text(section.getWindow().getDecorView(), R.id.email));
    }

    @Test
    public void aRefusedInviteCanBeRetriedFromTheErrorDialog() {
        signIn("resident@welvora.test", "resident123");
        SectionActivity_ section = section(Section.NEIGHBOR_INVITE);
        shown(section, R.id.container, CreateInviteFragment.class);
        type(section, R.id.email, "bruno@welvora.test");
        // The server refuses this address, so the failure dialog is shown and nothing is stored.
        click(section, R.id.send);
        waitShown(section, section.getString(R.string.send_invite_failed));
        assertTrue(server.store().list("invites").isEmpty());

        type(section, R.id.email, "bruna@example.com");
        pauseFrames();
        // Try again sends the email field as it is now, so the corrected address is the one
        // stored.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tryAgain).performClick();
        settle("the invite", () -> server.store().list("invites").size() == 1);
        assertEquals("bruna@example.com", server.store().list("invites").get(0).get("email").getAsString());
    }

    @Test
    public void seeMySentInvitesAndResendOne() {
        // Elisa owns a unit of condo 2, which asks no approval of its residents' invites.
        WorkspaceActivity workspace = signIn("elisa@welvora.test", "neighbor123");
        ViewGroup tabs = workspace.findViewById(R.id.navigation);
        // The last navigation tab is the one that shows the Menu with the invite button.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        waitFor("the Menu's invite button", () -> workspace.findViewById(R.id.invite) != null && workspace.findViewById(R.id.invite).isShown());
        drain(workspace);
        click(workspace, R.id.invite);
        SectionActivity_ section = open(workspace, SectionActivity_.class);
        shown(section, R.id.container, CreateInviteFragment.class);
        type(section, R.id.email, "paulo@example.com");
        pauseFrames();
        click(section, R.id.send);
        settle("the success dialog", () -> section.getSupportFragmentManager().findFragmentByTag("success") != null);

        // The user closes the dialog; its endless animation gone, frames run again.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        settle("the dialog closed", () -> section.getSupportFragmentManager().findFragmentByTag("success") == null);

        // actionSecondary switches from the create form to the list of invites sent.
        click(section, R.id.actionSecondary);
        View paulo = row(list(section, R.id.container, InvitesListFragment.class, 1), 0);
        assertEquals("paulo@example.com", text(paulo, R.id.email));
        // In this condo, a sent invite shows as sent with a send-again action rather than waiting
        // for approval.
        assertEquals(section.getString(R.string.invitation_sent), text(paulo, R.id.status));
        assertEquals(section.getString(R.string.send_again), text(paulo, R.id.action));
        paulo.findViewById(R.id.action).performClick();
        waitShown(section, section.getString(R.string.invite_resent) + "paulo@example.com");
        // The resend raises the stored send count from 1 to 2.
        assertEquals(2, server.store().list("invites").get(0).get("_timesSent").getAsInt());
    }

    @Test
    public void invitesThatCannotLoadShowTheErrorDialog() {
        signIn("resident@welvora.test", "resident123");
        SectionActivity_ section = section(Section.NEIGHBOR_INVITE);
        // The server is stopped before the list is requested, so loading fails and the error
        // dialog appears.
        server.stop();
        click(section, R.id.actionSecondary);
        waitShown(section, section.getString(R.string.retrieve_invites_failed));
    }

    @Test
    public void approveOrDeclinePendingInvites() {
        signIn("resident@welvora.test", "resident123");
        NeighborInviteJson first = invite("marta@example.com");
        NeighborInviteJson second = invite("paulo@example.com");
        // The invites are created by Ana, and the manager then reviews them.
        signInAs("manager@welvora.test", "manager123");

        SectionActivity_ section = section(Section.NEIGHBORS);
        TabLayout tabs = section.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        RecyclerView invites = list(section, R.id.residentsContainer, InviteApprovalFragment.class, 2);
        // The newest invite (paulo) is listed first, and marta's invite is second.
        View paulo = row(invites, 0);
        assertEquals("paulo@example.com", text(paulo, R.id.email));
        assertTrue(text(paulo, R.id.createdBy).startsWith("Ana"));
        paulo.findViewById(R.id.approve).performClick();
        waitFor("the approval", () -> "APPROVED".equals(server.store().find("invites", second.getId()).get("status").getAsString()));
        // Once approved, the row is redrawn with its approve and decline actions hidden and the
        // approved status shown.
        waitFor("the row redrawn", () -> row(invites, 0).findViewById(R.id.actions).getVisibility() == View.GONE);
        assertEquals(section.getString(R.string.invitation_approved), text(row(invites, 0), R.id.status));

        View marta = row(invites, 1);
        // The first decline tap only reveals the reason field.
        marta.findViewById(R.id.decline).performClick();
        assertEquals(View.VISIBLE, marta.findViewById(R.id.reasonInput).getVisibility());
        // A decline with an empty reason shows a toast and leaves the invite PENDING on the
        // server.
        marta.findViewById(R.id.decline).performClick();
        assertEquals(section.getString(R.string.reason_required), ShadowToast.getTextOfLatestToast());
        assertEquals("PENDING", server.store().find("invites", first.getId()).get("status").getAsString());
        ((android.widget.EditText) marta.findViewById(R.id.reasonInput)).setText("Not a resident here");
        // With a reason entered, the decline is stored together with the reason.
        marta.findViewById(R.id.decline).performClick();
        waitFor("the decline", () -> "DECLINED".equals(server.store().find("invites", first.getId()).get("status").getAsString()));
        assertEquals("Not a resident here", server.store().find("invites", first.getId()).get("reason").getAsString());
        waitFor("the reason shown", () -> "Not a resident here".equals(text(row(invites, 1), R.id.reason)));

        // Ana sees the reason on her own list, with nothing more to do.
        signInAs("resident@welvora.test", "resident123");
        SectionActivity_ mine = section(Section.NEIGHBOR_INVITE);
        click(mine, R.id.actionSecondary);
        View declined = row(list(mine, R.id.container, InvitesListFragment.class, 2), 1);
        assertEquals("Not a resident here", text(declined, R.id.reason));
        // A declined invite in the sender's list shows the reason and hides the resend action.
        assertEquals(View.GONE, declined.findViewById(R.id.action).getVisibility());
    }

    @Test
    public void approvingAnInviteAlreadyReviewedShowsTheFailure() {
        signIn("resident@welvora.test", "resident123");
        NeighborInviteJson invite = invite("marta@example.com");
        signInAs("manager@welvora.test", "manager123");
        SectionActivity_ section = section(Section.NEIGHBORS);
        ((TabLayout) section.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView invites = list(section, R.id.residentsContainer, InviteApprovalFragment.class, 1);
        // The invite is approved through the service behind the screen's back, so the later tap
        // acts on an invite that has already been reviewed.
        NeighborInviteService.Factory.Companion.create().approve(invite.getId()).blockingFirst();

        row(invites, 0).findViewById(R.id.approve).performClick();
        waitShown(section, "The invite was already approved");
        // The server's failure message is shown in a snackbar, and the invite is still in the
        // store.
        assertEquals("The invite was already approved", text(section.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        assertNotNull(server.store().find("invites", invite.getId()));
    }
}
