/*
 * Robolectric tests of the neighbours section as the manager uses it. They cover listing and
 * searching residents, the invitations tab, and the three-step add-resident wizard. They also
 * cover the detail screen's call, message, edit, access-resend, delinquency and delete actions,
 * plus the per-resident requests, messages and accounts screens. Each test signs in, moves by
 * tapping rows and menu items, and checks both screen state and the test backend's store. Rows are
 * found by their leading joined text, and results of started activities are delivered by hand with
 * receiveResult.
 */
package br.welvora.app.resident;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import br.welvora.app.R;
import br.welvora.app.accounts.AccountDetailsActivity_;
import br.welvora.app.discussion.resident.NewResidentDiscussionActivity_;
import br.welvora.app.discussion.resident.NewResidentDiscussionFragment;
import br.welvora.app.requests.list.RequestListFragment;
import br.welvora.app.resident.add.AddResidentActivity;
import br.welvora.app.resident.add.groups.ResidentGroupsFragment;
import br.welvora.app.resident.add.units.ResidentUnitsFragment;
import br.welvora.app.resident.detail.ResidentDetailActivity;
import br.welvora.app.rest.api.RequestService;
import br.welvora.app.rest.entities.Request;
import br.welvora.app.workspace.WorkspaceActivity;
import io.solmetia.core.data.PhoneJson;
import io.solmetia.core.data.UserDataJson;
import io.solmetia.core.data.accounts.AccountInfo;
import br.welvora.app.invites.approval.InviteApprovalFragment;
import br.welvora.app.requests.ScreenTest;
import br.welvora.app.resident.list.ResidentListFragment;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResidentsTest extends ScreenTest {

    /** Signs in and opens Menu > Neighbors; returns the section once the list holds rows. */
    private SectionActivity_ neighbors(String email, String password) {
        // Waits for the list fragment's view and for at least one row, so callers can scan rows
        // right away.
        SectionActivity_ section = openSection(signIn(email, password), Section.NEIGHBORS);
        ResidentListFragment list = waitForFragment(section, ResidentListFragment.class);
        waitFor("residents", () -> count(list.getView().findViewById(R.id.residents)) > 0);
        return section;
    }

    private static void search(SectionActivity_ section, String query) {
        // The search view appears only after the options menu is rebuilt, so the menu is
        // invalidated on each check. Passing true submits the query.
        ResidentsFragment residents = fragment(section, ResidentsFragment.class);
        waitFor("the search box", () -> {
            section.invalidateOptionsMenu();
            return residents.getSearchView() != null;
        });
        residents.getSearchView().setQuery(query, true);
    }

    @Test
    public void listAndSearchResidentsThenInvitations() {
        SectionActivity_ section = neighbors("manager@welvora.test", "manager123");
        RecyclerView list = fragment(section, ResidentListFragment.class).getView().findViewById(R.id.residents);
        // The manager sees seven residents, and the first row starts with the expected resident's
        // name.
        assertEquals(7, count(list));
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).startsWith("Ana Souza"));

        search(section, "Bruno");
        // Searching a first name narrows the list to that one resident; a query matching nobody
        // empties it.
        waitFor("one match", () -> count(list) == 1);
        assertTrue(texts(row(list, 0)).startsWith("Bruno Costa"));
        search(section, "nobody-here");
        waitFor("no match", () -> count(list) == 0);

        TabLayout tabs = section.findViewById(R.id.tabs);
        // The second tab hosts invitation approvals.
        tabs.getTabAt(1).select();
        waitForFragment(section, InviteApprovalFragment.class);
    }

    /** Taps the resident's row in the Neighbors list and opens the detail it starts. */
    private static ResidentDetailActivity detail(SectionActivity_ section, String name) {
        RecyclerView list = fragment(section, ResidentListFragment.class).getView().findViewById(R.id.residents);
        // The first row whose joined texts start with the name is tapped. Each call to row lays
        // the list out again.
        for (int i = 0; i < count(list); i++) {
            if (texts(row(list, i)).startsWith(name)) {
                row(list, i).performClick();
                return open(section, ResidentDetailActivity.class);
            }
        }
        // A missing row fails the test instead of returning null.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void addResidentInThreeSteps() {
        SectionActivity_ section = neighbors("manager@welvora.test", "manager123");
        menu(section, R.id.add);
        AddResidentActivity add = open(section, AddResidentActivity.class);
        type(add, R.id.firstName, "Paula");
        type(add, R.id.lastName, "Reis");
        // An address without @ is refused at the first step with a snackbar, and the wizard does
        // not advance.
        type(add, R.id.email, "paula.welvora.test");
        click(add, R.id.proceed);
        waitFor("e-mail warning", () -> snackbar(add).equals(str(R.string.valid_email)));
        type(add, R.id.email, "paula@welvora.test");
        click(add, R.id.proceed);

        // A valid address moves the wizard on to the groups step.
        ResidentGroupsFragment groups = waitForFragment(add, ResidentGroupsFragment.class);
        ViewGroup switches = groups.getView().findViewById(R.id.list);
        waitFor("groups", () -> switches.getChildCount() > 0);
        // Proceed is disabled until a group is switched on.
        assertFalse(add.findViewById(R.id.proceed).isEnabled());
        for (int i = 0; i < switches.getChildCount(); i++) {
            // This uses equals, not startsWith, so the row's only visible text must be the group
            // name.
            if (texts(switches.getChildAt(i)).equals("Inquilinos")) {
                ((Switch) switches.getChildAt(i).findViewById(R.id.check)).setChecked(true);
            }
        }
        assertTrue(add.findViewById(R.id.proceed).isEnabled());
        click(add, R.id.proceed);

        ResidentUnitsFragment units = waitForFragment(add, ResidentUnitsFragment.class);
        ViewGroup groupUnits = units.getView().findViewById(R.id.groupUnits);
        // One group chosen gives exactly one block of unit rows.
        waitFor("units", () -> groupUnits.getChildCount() == 1);
        assertFalse(add.findViewById(R.id.proceed).isEnabled());
        ViewGroup unitRows = groupUnits.getChildAt(0).findViewById(R.id.units);
        // The unit field is an AutoCompleteTextView inside the first unit row.
        AutoCompleteTextView unit = unitRows.getChildAt(0).findViewById(R.id.units);
        // The dropdown is never shown, so a new ListView with the same adapter serves as the
        // AdapterView argument to the item-click call, with position and id both i.
        ListView popup = new ListView(add);
        popup.setAdapter(unit.getAdapter());
        for (int i = 0; i < unit.getAdapter().getCount(); i++) {
            if (unit.getAdapter().getItem(i).toString().equals("Bloco A - Apto 301")) {
                unit.getOnItemClickListener().onItemClick(popup, null, i, i);
            }
        }
        assertTrue(add.findViewById(R.id.proceed).isEnabled());
        // Frames are paused so confirmSuccess can step the clock to the success dialog.
        pauseFrames();
        click(add, R.id.proceed);

        confirmSuccess(add, str(R.string.created));
        JsonObject paula = null;
        // The new user is found in the store by e-mail. Its last name must be stored, and its
        // first role must hold the tenants group and the chosen unit's property id.
        for (JsonObject u : server.store().list("users")) if ("paula@welvora.test".equals(u.get("email").getAsString())) paula = u;
        assertEquals("Reis", paula.get("last_name").getAsString());
        JsonObject role = paula.getAsJsonArray("roles").get(0).getAsJsonObject();
        assertEquals("grp-tenants", role.get("groupId").getAsString());
        assertEquals("prop-a301", role.get("prop_id").getAsString());
    }

    @Test
    public void residentDetailCallResendDelinquencyDelete() {
        SectionActivity_ section = neighbors("manager@welvora.test", "manager123");
        ResidentDetailActivity ana = detail(section, "Ana Souza");
        ViewGroup phones = ana.findViewById(R.id.phones);
        // Tapping the first phone starts a chooser, with dialing as the main intent and a SENDTO
        // intent offered alongside.
        phones.getChildAt(0).findViewById(R.id.card).performClick();
        Intent chooser = nextStarted(ana);
        assertEquals(Intent.ACTION_DIAL, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());
        // Resend access is hidden for this resident.
        assertEquals(View.GONE, ana.findViewById(R.id.resend).getVisibility());
        // Send message opens the new-discussion form with this resident already filled in as the
        // recipient.
        click(ana, R.id.sendMessage);
        NewResidentDiscussionActivity_ message = open(ana, NewResidentDiscussionActivity_.class);
        View form = waitForFragment(message, NewResidentDiscussionFragment.class).getView();
        waitFor("the recipient", () -> ((TextView) form.findViewById(R.id.resident_name)).getText().toString().equals("Ana Souza"));

        // An edit that adds a phone shows the phone section, hidden until then.
        ResidentDetailActivity bruno = detail(section, "Bruno Costa");
        assertEquals(View.GONE, bruno.findViewById(R.id.phonesContainer).getVisibility());
        click(bruno, R.id.edit);
        // Edit starts the editor with the resident in the "resident" extra. The test adds a phone
        // to that object and returns it under ARG_USER, as a saved edit would.
        Intent edit = nextStarted(bruno);
        UserDataJson edited = edit.getParcelableExtra("resident");
        edited.phones.add(new PhoneJson("+55 11 90000-0004"));
        shadowOf(bruno).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra(ResidentDetailActivity.ARG_USER, edited));
        assertEquals(View.VISIBLE, bruno.findViewById(R.id.phonesContainer).getVisibility());
        // Exactly one phone row appears, built from the added number.
        assertEquals(1, ((ViewGroup) bruno.findViewById(R.id.phones)).getChildCount());

        ResidentDetailActivity diego = detail(section, "Diego Alves");
        // This resident's detail shows the e-mail and the resend button. Resending stores an
        // access mail for the resident's user id.
        assertTrue(texts(diego), texts(diego).contains("diego@welvora.test"));
        click(diego, R.id.resend);
        waitFor("access sent", () -> snackbar(diego).equals(str(R.string.access_code_sent)));
        assertEquals("u-diego", server.store().list("accessMails").get(0).get("userId").getAsString());

        View unit = ((ViewGroup) diego.findViewById(R.id.units)).getChildAt(0);
        // The first unit starts out delinquent. setStatus clears inDebit on the stored property,
        // and the row then reads compliant.
        assertTrue(texts(unit), texts(unit).contains(str(R.string.delinquent)));
        unit.findViewById(R.id.setStatus).performClick();
        waitFor("unit compliant", () -> !server.store().find("properties", "prop-b202").get("inDebit").getAsBoolean());
        assertTrue(texts(unit), texts(unit).contains(str(R.string.compliant)));

        click(diego, R.id.delete);
        // button1 is the dialog's positive button. Confirming it deletes the user from the store
        // and finishes the detail.
        dialog().findViewById(android.R.id.button1).performClick();
        waitFor("detail closed", diego::isFinishing);
        assertNull(server.store().find("users", "u-diego"));
    }

    @Test
    public void residentTicketsMessagesAndAccounts() {
        // One request is created in the resident's name and one as the manager, so the resident's
        // list can be shown to leave out the manager's own.
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        Request forAna = new Request();
        forAna.setTitle("Water leak in 101");
        forAna.setText("Ceiling drips");
        forAna.setCategoryId("rc-maintenance");
        UserDataJson ana = new UserDataJson();
        ana.id = "u-resident";
        forAna.setCreatedInNameOf(ana);
        RequestService.Factory.Companion.create().create(forAna).blockingFirst();
        Request own = new Request();
        own.setTitle("Garden lights");
        own.setCategoryId("rc-general");
        RequestService.Factory.Companion.create().create(own).blockingFirst();

        SectionActivity_ section = openSection(workspace, Section.NEIGHBORS);
        ResidentListFragment residents = waitForFragment(section, ResidentListFragment.class);
        waitFor("residents", () -> count(residents.getView().findViewById(R.id.residents)) > 0);
        ResidentDetailActivity detail = detail(section, "Ana Souza");

        click(detail, R.id.requests);
        // The same more-options screen class serves requests, messages and accounts. Each tap on
        // the detail opens a new instance.
        ResidentMoreOptionsActivity tickets = open(detail, ResidentMoreOptionsActivity.class);
        // The header text is checked exactly as shown.
        assertEquals("Requests of Ana", ((TextView) tickets.findViewById(R.id.name)).getText().toString());
        RecyclerView list = waitForFragment(tickets, RequestListFragment.class).getView().findViewById(R.id.requests);
        // Only the request made in the resident's name is listed.
        waitFor("Ana's requests", () -> count(list) == 1);
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).contains("Water leak in 101"));

        click(detail, R.id.messages);
        ResidentMoreOptionsActivity messages = open(detail, ResidentMoreOptionsActivity.class);
        waitForFragment(messages, ResidentMessagesFragment.class);

        click(detail, R.id.accounts);
        ResidentMoreOptionsActivity accounts = open(detail, ResidentMoreOptionsActivity.class);
        // The accounts screen's next started intent opens account details, carrying the account in
        // EXTRA_ACCOUNT.
        Intent details = nextStarted(accounts);
        assertEquals(AccountDetailsActivity_.class.getName(), details.getComponent().getClassName());
        assertEquals("1001", ((AccountInfo) details.getParcelableExtra("EXTRA_ACCOUNT")).getAccount().getAccountNumber());
    }
}
