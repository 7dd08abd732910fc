/*
 * Robolectric tests of the signed-in workspace and the screens it reaches: the bottom navigation,
 * the Menu tab, customizing the bar, the shortcut screen, app search and the host that routes its
 * results. They also cover announcements, documents, finances, seen-by lists and the intro
 * banners. Tests sign in with enter, which drains activities started at sign-in, and then drive
 * views through shared helpers: tab helpers click a bar position and wait for its fragment, row
 * lays a RecyclerView out so a position has a view, and text, titles and snackbar read what is
 * shown. session and call reach the test server over plain HTTP to seed data as other users, and
 * results are checked in the server store after each action.
 */
package br.welvora.app.workspace;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import br.welvora.app.AppTest;
import br.welvora.app.R;
import br.welvora.app.assignments.AssignmentsFragment;
import br.welvora.app.calendar.CalendarMainActivity_;
import br.welvora.app.calendar.CalendarMainFragment_;
import br.welvora.app.carrequest.CreateCarRequestActivity;
import br.welvora.app.discussion.NewDiscussionActivity_;
import br.welvora.app.discussion.resident.ResidentDiscussionFragment_;
import br.welvora.app.forum.ForumFragment;
import br.welvora.app.lobby.LobbyFragment_;
import br.welvora.app.lobby.newauth.NewLobbyAuthActivity_;
import br.welvora.app.packagedelivery.create.CreatePackageDeliveryActivity;
import br.welvora.app.packagedelivery.list.PackageDeliveryListFragment;
import br.welvora.app.poll.PollFragment;
import br.welvora.app.poll.form.PollFormActivity;
import br.welvora.app.requests.RequestsFragment;
import br.welvora.app.requests.create.CreateRequestActivity;
import br.welvora.app.resident.ResidentsFragment;
import br.welvora.app.shiftlogs.list.ShiftLogsListFragment;
import br.welvora.app.widget.imagebanners.ImageBannersActivity;
import br.welvora.app.workspace.menu.MenuFragment;
import br.welvora.app.workspace.navigation.customization.CustomizeNavigationActivity;
import br.welvora.app.workspace.navigation.customization.SectionNavigationAdapter;
import br.welvora.app.workspace.section.SectionActivity_;
import br.welvora.app.workspace.toolbar.omnisearch.OmniSearchActivity;
import br.welvora.app.workspace.toolbar.searchresult.SearchResultActivity;
import io.solmetia.core.data.Section;
import io.solmetia.core.widgets.seenby.SeenByActivity;
import io.solmetia.core.widgets.wakthrough.WalkthroughActivity;
import io.solmetia.documents.ui.DocumentsFragment;
import io.solmetia.documents.ui.create.CreateDocumentActivity;
import io.solmetia.financial.ui.bankslip.MyFinancesActivity;
import io.solmetia.home.HomeFragment;
import io.solmetia.newsandevents.AnnouncementFragment;
import io.solmetia.newsandevents.create.CreateAnnouncementActivity;
import io.solmetia.newsandevents.detail.AnnouncementDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The workspace, its tabs, Menu, navigation, shortcuts, search and the screens they open. */
public class WorkspaceTest extends AppTest {

    @Test
    public void browseWorkspaceTabs() {
        WorkspaceActivity workspace = enter("manager@welvora.test", "manager123");
        ViewGroup tabs = workspace.findViewById(R.id.navigation);
        ViewPager pager = workspace.findViewById(R.id.sectionPager);
        // The two arrays run in parallel: entry i is the section of tab i and the fragment class
        // its page must hold.
        Section[] sections = {Section.HOME, Section.TRUSTEE_DISCUSSION, Section.RESIDENT_DISCUSSION, Section.ANNOUNCEMENTS, Section.MENU};
        Class<?>[] screens = {HomeFragment.class, RequestsFragment.class, ResidentDiscussionFragment_.class, AnnouncementFragment.class, MenuFragment.class};
        assertEquals(sections.length, tabs.getChildCount());
        // Walking from the last tab to the first, each click must move the pager to that index,
        // set the action bar title to the section's title, and leave a created fragment of the
        // matching class on the page; the fragment's class name is the failure message.
        for (int i = sections.length - 1; i >= 0; i--) {
            assertTrue(tabs.getChildAt(i).performClick());
            waitFor("page shown", () -> true);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(workspace.getString(sections[i].getTitle()), String.valueOf(workspace.getSupportActionBar().getTitle()));
            Fragment page = workspace.adapter.getFragmentAt(i);
            assertTrue(page.getClass().getName(), screens[i].isInstance(page) && page.getView() != null);
            // The search box belongs to the HOME and MENU pages only.
            boolean search = sections[i] == Section.HOME || sections[i] == Section.MENU;
            assertEquals(search ? View.VISIBLE : View.GONE, workspace.findViewById(R.id.omniSearch).getVisibility());
        }
    }

    @Test
    public void defaultTabsFollowTheUsersClearances() {
        // A resident manages nothing: the first two features it may view (lobby, calendar) fill the bar.
        WorkspaceActivity workspace = enter("resident@welvora.test", "resident123");
        // For the resident, the bar reads Home, Lobby, Calendar, Announcements, Menu, so index 2
        // is the calendar, whose page is checked next.
        assertEquals(titles(workspace, Section.HOME, Section.LOBBY, Section.CALENDAR, Section.ANNOUNCEMENTS, Section.MENU),
                tabs(workspace));
        ViewGroup tabs = workspace.findViewById(R.id.navigation);
        tabs.getChildAt(2).performClick();
        waitFor("calendar page", () -> workspace.adapter.getFragmentAt(2).getView() != null);
        assertTrue(workspace.adapter.getFragmentAt(2) instanceof CalendarMainFragment_);
    }

    @Test
    public void openEachFeatureFromTheMenu() {
        WorkspaceActivity workspace = enter("manager@welvora.test", "manager123");
        // Expected fragment class for each section the Menu can open, keyed by the section that
        // the opened screen reports.
        Map<Section, Class<?>> screens = new HashMap<>();
        screens.put(Section.NEIGHBORS, ResidentsFragment.class);
        screens.put(Section.TRUSTEE_DISCUSSION, RequestsFragment.class);
        screens.put(Section.RESIDENT_DISCUSSION, ResidentDiscussionFragment_.class);
        screens.put(Section.DISCUSSION, ForumFragment.class);
        screens.put(Section.POLL, PollFragment.class);
        screens.put(Section.PACKAGE_DELIVERY, PackageDeliveryListFragment.class);
        screens.put(Section.LOBBY, LobbyFragment_.class);
        screens.put(Section.SHIFT_LOGS, ShiftLogsListFragment.class);
        screens.put(Section.CALENDAR, CalendarMainFragment_.class);
        screens.put(Section.DOCUMENTS, DocumentsFragment.class);
        screens.put(Section.ASSIGNMENT, AssignmentsFragment.class);
        RecyclerView rows = menu(workspace).getView().findViewById(R.id.sections);
        List<Section> opened = new ArrayList<>();
        // Every row with a title is clicked; each click opens a section screen whose SECTION extra
        // names the section, and whose container must show a created fragment of the mapped class.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = row(rows, i);
            if (row.findViewById(R.id.title) == null) continue; // a group header
            assertTrue(row.performClick());
            SectionActivity_ screen = open(workspace, SectionActivity_.class);
            Section section = (Section) screen.getIntent().getSerializableExtra("SECTION");
            Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.section_container);
            assertTrue(section + " shows " + shown, screens.get(section).isInstance(shown) && shown.getView() != null);
            opened.add(section);
        }
        // Every mapped section must have been opened by some row; the list of opened sections is
        // the failure message.
        assertTrue(opened.toString(), opened.containsAll(screens.keySet()));
    }

    @Test
    public void customizeTheBottomNavigation() {
        WorkspaceActivity workspace = enter("manager@welvora.test", "manager123");
        // The customize entry in the Menu starts an intent; the test launches that same intent
        // itself and later returns its result to the workspace.
        menu(workspace).getView().findViewById(R.id.customize).performClick();
        Intent customizeIntent = nextStarted(workspace);
        CustomizeNavigationActivity customize = start(CustomizeNavigationActivity.class, customizeIntent);
        RecyclerView added = customize.findViewById(R.id.sections);
        RecyclerView more = customize.findViewById(R.id.moreSections);
        // The editable part of the bar starts as the manager's two middle tabs, the two
        // discussions.
        assertEquals(titles(customize, Section.TRUSTEE_DISCUSSION, Section.RESIDENT_DISCUSSION), titles(customize, added));

        // The bar is full: a third feature can't be added.
        row(more, titles(customize, more).indexOf(customize.getString(Section.CALENDAR.getTitle()))).findViewById(R.id.add).performClick();
        assertEquals(2, added.getAdapter().getItemCount());

        // Removing row 1 and adding the calendar gives [trustee discussion, calendar]; moving item
        // 1 to position 0 then gives [calendar, trustee discussion].
        row(added, 1).findViewById(R.id.remove).performClick();
        waitFor("removed", () -> added.getAdapter().getItemCount() == 1);
        row(more, titles(customize, more).indexOf(customize.getString(Section.CALENDAR.getTitle()))).findViewById(R.id.add).performClick();
        waitFor("added", () -> added.getAdapter().getItemCount() == 2);
        // Dragging the calendar above the requests.
        ((SectionNavigationAdapter) added.getAdapter()).onMoveItem(1, 0);
        ViewGroup preview = customize.findViewById(R.id.preview).findViewById(R.id.navigation);
        // The preview bar holds five tabs: home, the two chosen ones, announcements and menu; the
        // screen has already set RESULT_OK.
        assertEquals(5, preview.getChildCount());
        assertEquals(Activity.RESULT_OK, shadowOf(customize).getResultCode());

        // Handing RESULT_OK back makes the workspace start a new copy of itself and finish, and
        // the new copy shows the reordered tabs.
        shadowOf(workspace).receiveResult(customizeIntent, Activity.RESULT_OK, null);
        WorkspaceActivity relaunched = open(workspace, WorkspaceActivity.class);
        assertTrue(workspace.isFinishing());
        assertEquals(titles(relaunched, Section.HOME, Section.CALENDAR, Section.TRUSTEE_DISCUSSION, Section.ANNOUNCEMENTS, Section.MENU),
                tabs(relaunched));
    }

    @Test
    public void quickCreateFromTheShortcutScreen() {
        WorkspaceActivity workspace = enter("manager@welvora.test", "manager123");
        OmniSearchActivity shortcuts = omniSearch(workspace);
        RecyclerView list = shortcuts.findViewById(R.id.shortcuts);
        // Shortcut rows in adapter order, with the screen each must start; there must be exactly
        // eight.
        Class<?>[] targets = {CreateCarRequestActivity.class, CreateAnnouncementActivity.class, PollFormActivity.class,
                NewLobbyAuthActivity_.class, CreateRequestActivity.class, NewDiscussionActivity_.class, CalendarMainActivity_.class,
                CreatePackageDeliveryActivity.class};
        assertEquals(targets.length, list.getAdapter().getItemCount());
        for (int i = 0; i < targets.length; i++) {
            row(list, i).findViewById(R.id.shortcutRoot).performClick();
            assertEquals(targets[i].getName(), nextStarted(shortcuts).getComponent().getClassName());
        }

        // A resident may only open requests, topics, bookings and lobby authorizations.
        enter("resident@welvora.test", "resident123");
        OmniSearchActivity residentShortcuts = start(OmniSearchActivity.class);
        assertEquals(Arrays.asList(residentShortcuts.getString(R.string.request_car), residentShortcuts.getString(R.string.cta_lobby),
                residentShortcuts.getString(R.string.cta_trustee_disc), residentShortcuts.getString(R.string.cta_disc),
                residentShortcuts.getString(R.string.cta_calendar)), titles(residentShortcuts, residentShortcuts.findViewById(R.id.shortcuts)));
    }

    @Test
    public void searchTheAppAndOpenAResult() {
        WorkspaceActivity workspace = enter("manager@welvora.test", "manager123");
        OmniSearchActivity shortcuts = omniSearch(workspace);
        // The search entry of the shortcut screen opens the results screen.
        shortcuts.findViewById(R.id.search).performClick();
        SearchResultActivity search = open(shortcuts, SearchResultActivity.class);
        RecyclerView results = search.findViewById(R.id.results);

        // A blank query is not sent; the instructions stay.
        search(search, "   ");
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchInstructions).getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());

        // Nothing found: the "no results" header, then the default options (booking, request, help).
        search(search, "piscina");
        waitFor("no results", () -> results.getVisibility() == View.VISIBLE && results.getAdapter().getItemCount() == 4);
        assertEquals(search.getString(R.string.omni_no_results), text(row(results, 0), R.id.description));
        assertEquals(View.VISIBLE, search.findViewById(R.id.shortcutsContainer).getVisibility());

        // A matching query gives five items, with the match at position 1, and the shortcut strip
        // hides while results show.
        search(search, "comunicado");
        waitFor("results", () -> results.getVisibility() == View.VISIBLE && results.getAdapter().getItemCount() == 5);
        assertEquals("Publicar comunicado", text(row(results, 1), R.id.title));
        assertEquals(View.GONE, search.findViewById(R.id.shortcutsContainer).getVisibility());
        // The result opens a host activity with the asserted route as its data; the host starts
        // the announcement form and finishes itself.
        row(results, 1).findViewById(R.id.primaryLayout).performClick();
        HostActivity host = open(search, HostActivity.class);
        assertEquals("https://app.condo-portal.example/app/condo-1/alerts#create", host.getIntent().getDataString());
        assertEquals(CreateAnnouncementActivity.class.getName(), nextStarted(host).getComponent().getClassName());
        assertTrue(host.isFinishing());

        // A route to a list shows it inside the host.
        search(search, "vizinhos");
        // Both searches give five items, so the count alone can't tell the new results from the
        // old ones; the title at position 1 is checked as well.
        waitFor("residents result", () -> results.getVisibility() == View.VISIBLE && results.getAdapter().getItemCount() == 5
                && "Ver moradores".equals(text(row(results, 1), R.id.title)));
        row(results, 1).findViewById(R.id.primaryLayout).performClick();
        HostActivity residents = open(search, HostActivity.class);
        // For this list route, the host shows ResidentsFragment in its own container.
        assertTrue(residents.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ResidentsFragment);
    }

    @Test
    public void searchOffersOnlyWhatTheUserMayDo() {
        WorkspaceActivity workspace = enter("resident@welvora.test", "resident123");
        SearchResultActivity search = start(SearchResultActivity.class);
        RecyclerView results = search.findViewById(R.id.results);
        // The alert shortcut needs alert admins; a resident gets the empty header and its defaults.
        search(search, "comunicado");
        // Four items again, the empty header and three defaults, because the resident doesn't get
        // the alert shortcut that matched for the manager.
        waitFor("no results", () -> results.getVisibility() == View.VISIBLE && results.getAdapter().getItemCount() == 4);
        assertEquals(search.getString(R.string.omni_no_results), text(row(results, 0), R.id.description));

        // The help centre is outside the app: the host says the screen is not available.
        View help = row(results, 3);
        assertTrue(text(help, R.id.description).contains("Perguntas frequentes"));
        help.findViewById(R.id.defaultLayout).performClick();
        HostActivity host = open(search, HostActivity.class);
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ScreenNotAvailableFragment);
    }

    @Test
    public void announcementsListReadAndCreate() {
        WorkspaceActivity workspace = enter("manager@welvora.test", "manager123");
        OmniSearchActivity shortcuts = omniSearch(workspace);
        // Shortcut 1 starts CreateAnnouncementActivity, as the table in the shortcut test shows.
        row(shortcuts.findViewById(R.id.shortcuts), 1).findViewById(R.id.shortcutRoot).performClick();
        CreateAnnouncementActivity create = open(shortcuts, CreateAnnouncementActivity.class);
        type(create, R.id.announcementTitle, "Manutenção da piscina");
        // Saving with only a title shows the fill-all-fields snackbar and keeps the screen open.
        click(create, R.id.save);
        assertEquals(create.getString(R.string.fill_all_fields), snackbar(create));
        type(create, R.id.announcementDescription, "A piscina fica fechada na segunda-feira.");
        click(create, R.id.save);
        waitFor("saved", create::isFinishing);
        // Index 1 is used because the store already holds the welcome alert, which the resident
        // list shows first; the new record keeps the manager as its author.
        JsonObject saved = server.store().list("alerts").get(1);
        assertEquals("Manutenção da piscina", saved.get("title").getAsString());
        assertEquals("u-manager", saved.get("_authorId").getAsString());

        // A resident sees it after the pinned welcome, and reading it counts as a view.
        WorkspaceActivity resident = enter("resident@welvora.test", "resident123");
        // announcements opens the second-to-last tab.
        RecyclerView list = announcements(resident);
        waitFor("two announcements", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Bem-vindos ao Welvora", text(row(list, 0), R.id.title));
        assertEquals("Manutenção da piscina", text(row(list, 1), R.id.title));
        // Opening the row records a view by the resident on the new alert's id, and the seen-by
        // line stays hidden for a resident.
        row(list, 1).performClick();
        AnnouncementDetailActivity detail = open(resident, AnnouncementDetailActivity.class);
        assertEquals("A piscina fica fechada na segunda-feira.", text(detail.getWindow().getDecorView(), R.id.description));
        String id = saved.get("id").getAsString();
        waitFor("view recorded", () -> server.store().list("views").stream()
                .anyMatch(v -> id.equals(v.get("contentId").getAsString()) && "u-resident".equals(v.get("userId").getAsString())));
        assertEquals(View.GONE, detail.findViewById(R.id.seenBy).getVisibility());
    }

    @Test
    public void documentsListOpenAndCreate() throws Exception {
        WorkspaceActivity workspace = enter("manager@welvora.test", "manager123");
        // openSection is the base test's way into a section screen; the seeded list holds one
        // document.
        SectionActivity_ documents = openSection(workspace, Section.DOCUMENTS);
        RecyclerView list = documents.findViewById(R.id.documents);
        waitFor("documents", () -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        // Tapping it starts ACTION_VIEW on a URI ending with the stored file's name.
        Intent opened = nextStarted(documents);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().endsWith("regimento-interno.txt"));

        // Adding one is offered by the search.
        SearchResultActivity search = start(SearchResultActivity.class);
        RecyclerView results = search.findViewById(R.id.results);
        search(search, "documento");
        // Row 1 of the document search is the add action, which the host forwards to
        // CreateDocumentActivity.
        waitFor("results", () -> results.getVisibility() == View.VISIBLE && results.getAdapter().getItemCount() > 1);
        assertEquals("Adicionar documento", text(row(results, 1), R.id.title));
        row(results, 1).findViewById(R.id.primaryLayout).performClick();
        HostActivity host = open(search, HostActivity.class);
        CreateDocumentActivity create = open(host, CreateDocumentActivity.class);

        File file = new File(app.getCacheDir(), "ata-marco.txt");
        Files.write(file.toPath(), "Ata da assembleia de março".getBytes(StandardCharsets.UTF_8));
        View root = create.findViewById(android.R.id.content);
        root.findViewById(R.id.upload_document).performClick();
        // The upload button starts GET_CONTENT for a result, which is answered with the cache
        // file's Uri.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // find returns the first EditText met depth-first, the document name field; the upload
        // fills it with the file name minus its extension, which extension_label shows separately.
        EditText name = find(root, EditText.class);
        waitFor("uploaded", () -> "ata-marco".contentEquals(name.getText()));
        assertEquals("txt", text(root, R.id.extension_label));
        name.setText("Ata de março");
        root.findViewById(R.id.save_button).performClick();
        // Saving without a category shows the fill-all-fields snackbar.
        assertEquals(create.getString(R.string.fill_all_fields), snackbar(create));

        RecyclerView categories = root.findViewById(R.id.category_recycler_view);
        waitFor("categories", () -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 2);
        ((TextView) row(categories, 0)).performClick();
        root.findViewById(R.id.save_button).performClick();
        waitFor("saved", create::isFinishing);
        JsonObject doc = server.store().list("documents").get(1);
        // The stored name joins the typed name, a dot and the extension: "Ata de março" + "." +
        // "txt". Index 1 is used because one document was already stored.
        assertEquals("Ata de março.txt", doc.get("name").getAsString());
        assertEquals("doccat-minutes", doc.get("categoryId").getAsString());
    }

    @Test
    public void myFinances() {
        WorkspaceActivity workspace = enter("resident@welvora.test", "resident123");
        View menu = menu(workspace).getView();
        // For the resident, the Menu shows My Finances, and its screen lists two role rows in the
        // asserted order.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.myFinances).getVisibility());
        menu.findViewById(R.id.myFinances).performClick();
        MyFinancesActivity finances = open(workspace, MyFinancesActivity.class);
        ViewGroup roles = finances.findViewById(R.id.roles);
        waitFor("roles", () -> roles.getChildCount() == 2);
        assertEquals("FINANCIAL", text(roles.getChildAt(0), R.id.feature));
        assertEquals("MY_FINANCES", text(roles.getChildAt(1), R.id.feature));
        assertEquals("RESIDENT", text(roles.getChildAt(1), R.id.role));
        assertEquals(View.GONE, finances.findViewById(R.id.emptyState).getVisibility());

        // A tenant without an account of the unit has no finances of its own.
        WorkspaceActivity tenant = enter("bruno@welvora.test", "neighbor123");
        // The tenant's Menu shows no My Finances entry.
        assertEquals(View.GONE, menu(tenant).getView().findViewById(R.id.myFinances).getVisibility());
    }

    @Test
    public void seeWhoViewedAnAnnouncement() {
        // Each of the two users logs in over HTTP and records a view of the welcome alert through
        // the content viewer endpoint before the manager opens the app.
        for (String who : new String[]{"resident@welvora.test:resident123", "bruno@welvora.test:neighbor123"}) {
            String[] login = who.split(":");
            call(session(login[0], login[1]), "PUT", "/api/v1/content/viewer",
                    "{\"condoId\":\"condo-1\",\"contentId\":\"alert-welcome\",\"contentType\":\"announcements\"}");
        }
        WorkspaceActivity workspace = enter("manager@welvora.test", "manager123");
        RecyclerView list = announcements(workspace);
        waitFor("announcement", () -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        AnnouncementDetailActivity detail = open(workspace, AnnouncementDetailActivity.class);
        TextView seenBy = detail.findViewById(R.id.seenBy);
        waitFor("viewers count", () -> seenBy.getVisibility() == View.VISIBLE);
        // The count line and the viewer list both report three viewers, with the names in the
        // order asserted.
        assertEquals("Seen by 3 people", seenBy.getText().toString());
        seenBy.performClick();

        SeenByActivity seen = open(detail, SeenByActivity.class);
        RecyclerView viewers = seen.findViewById(R.id.viewers);
        waitFor("viewers", () -> viewers.getAdapter().getItemCount() == 3);
        assertEquals("Seen by 3 people", text(seen.getWindow().getDecorView(), R.id.count));
        assertEquals("Bem-vindos ao Welvora", String.valueOf(seen.getSupportActionBar().getTitle()));
        assertEquals(Arrays.asList("Carlos Lima", "Bruno Costa", "Ana Souza"), titles(seen, viewers));

        Toolbar toolbar = seen.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // Submitting one viewer's name narrows the list to one row; later queries are only typed,
        // not submitted, and still filter.
        searchView.setQuery("bruno", true);
        waitFor("filtered", () -> viewers.getAdapter().getItemCount() == 1);
        assertEquals("Bruno Costa", text(row(viewers, 0), R.id.title));
        // A shorter query finds again what a longer one left out.
        searchView.setQuery("ana", false);
        waitFor("one name", () -> viewers.getAdapter().getItemCount() == 1);
        searchView.setQuery("a", false);
        waitFor("all names", () -> viewers.getAdapter().getItemCount() == 3);
    }

    @Test
    public void introBannersAfterTheFirstLogIn() {
        WorkspaceActivity workspace = signIn("diego@welvora.test", "neighbor123");
        // The walkthrough, started last, lies over the banners.
        assertEquals(WalkthroughActivity.class.getName(), nextStarted(workspace).getComponent().getClassName());
        ImageBannersActivity banners = open(workspace, ImageBannersActivity.class);
        ViewPager pager = banners.findViewById(R.id.bannerPager);
        // Two banners come with two index dots; continue appears only on the last page, once next
        // has moved the pager to index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) banners.findViewById(R.id.pagesIndex)).getChildCount());
        assertEquals(View.GONE, banners.findViewById(R.id.buttonContinue).getVisibility());
        click(banners, R.id.buttonNext);
        waitFor("second banner", () -> pager.getCurrentItem() == 1);
        assertEquals(View.VISIBLE, banners.findViewById(R.id.buttonContinue).getVisibility());
        click(banners, R.id.buttonContinue);
        assertTrue(banners.isFinishing());

        // The next log-in goes straight to the workspace.
        WorkspaceActivity again = signIn("diego@welvora.test", "neighbor123");
        waitFor("workspace settled", () -> true);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Signs in and lets the workspace settle, past the once-per-install walkthrough it starts. */
    WorkspaceActivity enter(String email, String password) {
        WorkspaceActivity workspace = signIn(email, password);
        waitFor("workspace settled", () -> true);
        // getNextStartedActivity removes one intent per call, so this empty loop stops once the
        // queue is empty, leaving it clear for what the test triggers next.
        while (shadowOf(workspace).getNextStartedActivity() != null) {
            // the walkthrough over the workspace
        }
        return workspace;
    }

    static List<String> tabs(WorkspaceActivity workspace) {
        // Reads the title of each bar child in bar order, for comparing with lists built by titles
        // from sections.
        ViewGroup tabs = workspace.findViewById(R.id.navigation);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) out.add(text(tabs.getChildAt(i), R.id.title));
        return out;
    }

    static List<String> titles(Activity screen, Section... sections) {
        // Maps sections to their title strings, in the order given.
        List<String> out = new ArrayList<>();
        for (Section section : sections) out.add(screen.getString(section.getTitle()));
        return out;
    }

    static MenuFragment menu(WorkspaceActivity workspace) {
        // Clicking the last bar child selects Menu; fragment then waits until a MenuFragment has a
        // view.
        ViewGroup tabs = workspace.findViewById(R.id.navigation);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        return fragment(workspace, MenuFragment.class);
    }

    static RecyclerView announcements(WorkspaceActivity workspace) {
        // Announcements sit second to last, just before Menu.
        ViewGroup tabs = workspace.findViewById(R.id.navigation);
        tabs.getChildAt(tabs.getChildCount() - 2).performClick();
        return fragment(workspace, AnnouncementFragment.class).getView().findViewById(R.id.announcements);
    }


    static OmniSearchActivity omniSearch(WorkspaceActivity workspace) {
        ((ViewGroup) workspace.findViewById(R.id.navigation)).getChildAt(0).performClick();
        waitFor("home", () -> true);
        workspace.findViewById(R.id.omniSearch).performClick();
        return open(workspace, OmniSearchActivity.class);
    }

    static void search(SearchResultActivity screen, String query) {
        // Sets the text and fires the IME search action on the field, as the keyboard's search key
        // would.
        EditText field = screen.findViewById(R.id.searchEditText);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Polls all fragments until one of the type has a view; when several match, the last one
        // in the manager's list wins, since the loop keeps overwriting found.
        Object[] found = new Object[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The item view a recycler shows at a position, after layout. */
    static View row(RecyclerView list, int position) {
        // measure with 0 specs asks for an unspecified size, and layout at 1080 by 10000 pixels
        // binds every row that fits in that height; a position outside it has no holder, and the
        // lookup then fails.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> titles(Activity screen, RecyclerView list) {
        // Titles of every row in adapter order, each read from the row's title view.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(text(row(list, i), R.id.title));
        return out;
    }

    static String text(View root, int id) {
        // Fails if the id is missing or its view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String snackbar(Activity screen) {
        // Waits for the design library's snackbar text view to appear anywhere in the activity,
        // then reads it from the window's decor view.
        waitFor("a snackbar", () -> screen.findViewById(android.support.design.R.id.snackbar_text) != null);
        return text(screen.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root itself is checked first, then each child subtree in
        // order; the first match wins, and null means none was found.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Logs in over HTTP as another user would, for seeding; returns the session token. */
    String session(String email, String password) {
        // The values are pasted into the JSON body as they are, so they must not contain quotes or
        // backslashes; the jwt field of the answer is returned.
        JsonObject login = call(null, "POST", "/rest/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        return login.get("jwt").getAsString();
    }

    JsonObject call(String token, String method, String path, String json) {
        // json must not be null, since a body is always written; token may be null for an
        // unauthenticated call.
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            http.setRequestMethod(method);
            http.setRequestProperty("Content-Type", "application/json");
            // The Bearer header is sent only when a token is given.
            if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Any status of 300 or more fails the test, with the path and code as the message.
            assertTrue(path + " answered " + http.getResponseCode(), http.getResponseCode() < 300);
            // The \A delimiter matches only at the start of input, so next returns the whole body;
            // an empty body gives "".
            Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A");
            String body = in.hasNext() ? in.next() : "";
            // Only a body starting with { is parsed; arrays, empty bodies and other text yield an
            // empty JsonObject.
            return body.trim().startsWith("{") ? new JsonParser().parse(body).getAsJsonObject() : new JsonObject();
        } catch (java.io.IOException e) {
            // I/O failures become assertion errors, failing the test with the cause attached.
            throw new AssertionError(e);
        }
    }
}
