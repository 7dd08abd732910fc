/*
 * Robolectric tests drive the lobby section end to end against a test server, and the assertions
 * read the results back from the server's store. A resident signs in first and creates guest
 * authorizations with auth(). A doorman then signs in to work the day schedule: changing day,
 * searching, scanning passes, and registering entrances and exits. A test with only the resident
 * checks their own list, editing, creating and sharing. Most tests follow one path: list row, then
 * EditLobbyAuthActivity_ started from the captured intent, then returnResult back to the lobby so
 * its list reloads.
 */
package br.welvora.app.lobby;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.lobby.editauth.EditLobbyAuthActivity_;
import br.welvora.app.lobby.editauth.EditLobbyAuthFragment;
import br.welvora.app.lobby.editauth.LobbyAuthDetailFragment;
import br.welvora.app.lobby.newauth.NewLobbyAuthActivity_;
import br.welvora.app.lobby.newauth.NewLobbyAuthFragment;
import br.welvora.app.lobby.newauth.NewMultiLobbyAuthFragment;
import br.welvora.app.lobby.newauth.share.ShareAuthorizationsActivity;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.util.ScanQRCodeDialogFragment;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.section.SectionActivity_;
import br.welvora.app.workspace.toolbar.omnisearch.ShortcutType;
import io.solmetia.core.data.Section;
import io.solmetia.core.data.UserContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LobbyTest extends LobbyScreens {

    /**
     * The doorman gets the day schedule (LobbyManagementFragment) with the segment switch. The
     * resident gets only their own list (MyAuthListFragment).
     */
    private static final String RESIDENT = "resident@welvora.test";
    private static final String DOORMAN = "doorman@welvora.test";

    // ---- helpers ----

    private static List<String> names(View screen) {
        // Reads the adapter's items, not the drawn rows, so a search filter shows up here as soon
        // as the query is set.
        RecyclerView list = screen.findViewById(android.R.id.list);
        List<String> out = new ArrayList<>();
        List<LobbyAuthJson> items = ((LobbyRecyclerViewAdapter) list.getAdapter()).getItems();
        // An adapter with no items yet gives an empty list, so waitNames(screen) with no names
        // waits for an empty list.
        if (items != null) for (LobbyAuthJson a : items) out.add(a.authName);
        return out;
    }

    private static void waitNames(View screen, String... expected) {
        // Matches the exact order: the lists come back sorted by name, as every expectation here
        // is written.
        waitFor("the list " + Arrays.toString(expected), () -> names(screen).equals(Arrays.asList(expected)));
    }

    /** The lobby section's segment (schedule or my authorizations), once shown. */
    private static <T extends Fragment> View segment(SectionActivity_ lobby, Class<T> type) {
        // The section hosts LobbyFragment, and the schedule or own-list segment lives in its child
        // fragment manager under lobby_content, so both levels must be shown first.
        LobbyFragment lobbyFragment = shown(lobby, R.id.section_container, LobbyFragment.class);
        return shown(lobbyFragment.getChildFragmentManager(), R.id.lobby_content, type).getView();
    }

    private static View detail(EditLobbyAuthActivity_ screen) {
        return shown(screen, R.id.fragment_container, LobbyAuthDetailFragment.class).getView();
    }

    private static <T extends DialogFragment> View dialog(android.support.v4.app.FragmentManager fm, String tag) {
        // A fragment can be found by tag before its view is inflated, so the wait also needs the
        // view.
        waitFor("dialog " + tag, () -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        return fm.findFragmentByTag(tag).getView();
    }

    /** Taps the button of the success dialog showing in the screen with that label. */
    private static void successAction(Activity screen, int label) {
        // Success dialogs are added to the activity's support fragment manager under the "success"
        // tag.
        View dialog = dialog(((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager(), "success");
        ViewGroup actions = dialog.findViewById(R.id.actionsList);
        for (int i = 0; i < actions.getChildCount(); i++) {
            Button b = actions.getChildAt(i).findViewById(R.id.button);
            // Each action row holds one button, and it is matched by its visible text against the
            // resource string, so the label must match exactly.
            if (b.getText().toString().equals(string(label))) {
                b.performClick();
                return;
            }
        }
        // Fails the test when no action carries that label, rather than tapping nothing.
        throw new AssertionError("no action " + string(label));
    }

    /** Picks a day, counted from today in the condo's zone, in the date picker the button opens. */
    private static void pickDay(View form, int button, int days) {
        tap(form, button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Today is taken in the zone from UserContext, not the JVM's default, so days = 0 is the
        // app's today. For example, days = -1 gives yesterday there, which the create form refuses
        // as past.
        Calendar today = Calendar.getInstance(java.util.TimeZone.getTimeZone(UserContext.get(form.getContext()).getTimeZone()));
        today.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // The positive button is what applies the picked date; updateDate alone only moves the
        // picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the day on through a posted message.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The intent shared through the chooser the screen starts. */
    private static Intent shared(Activity from) {
        Intent chooser = nextStarted(from);
        // The intent itself is the failure message, so a wrong start shows what was started
        // instead.
        assertEquals(chooser.toString(), Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        return send;
    }

    /** Hands the code to the scanner's own result callback, as the camera would. */
    private static void scanned(ScanQRCodeDialogFragment scanner, String code) throws Exception {
        // Reads the scanner's private onCodeDetected listener by reflection and calls it directly,
        // so no camera is needed. Renaming that field breaks this helper with
        // NoSuchFieldException.
        Field listener = ScanQRCodeDialogFragment.class.getDeclaredField("onCodeDetected");
        listener.setAccessible(true);
        ((ScanQRCodeDialogFragment.OnCodeScanned) listener.get(scanner)).scanned(code);
    }

    private JsonObject stored(String id) {
        // Returns null once the authorization is deleted, which the delete test asserts.
        return server.store().find("lobbyAuths", id);
    }

    // ---- tests ----

    @Test
    public void lobbyStaffDayScheduleChangeDayAndSearch() throws Exception {
        // The resident creates the authorizations, then the doorman signs in to see them.
        signIn(RESIDENT, "resident123");
        LobbyAuthJson marta = auth("Marta Lima", false, noon(-1), noon(1));
        auth("Bruno Reis", true, noon(-1), null);
        // Paulo's window starts later, so he is missing from both today's and tomorrow's lists.
        auth("Paulo Dias", false, noon(2), noon(3));
        SectionActivity_ lobby = openSection(signInAs(DOORMAN, "doorman123"), Section.LOBBY);
        View day = segment(lobby, LobbyManagementFragment.class);

        // Bruno and Marta are expected here; Paulo is not.
        waitNames(day, "Bruno Reis", "Marta Lima");
        assertTrue(lobby.findViewById(R.id.lobby_management_radio_button).isSelected());
        assertFalse(lobby.findViewById(R.id.my_auths_radio_button).isSelected());
        // The label for today is checked in lower case and tomorrow's in upper case, as the
        // resources are shown.
        assertEquals(string(R.string.today).toLowerCase(), text(day, R.id.weekday_text));
        tap(day, R.id.next_day);
        waitFor("tomorrow", () -> text(day, R.id.weekday_text).equals(string(R.string.tomorrow).toUpperCase()));
        // Both guests remain tomorrow: Marta's window reaches it, and Bruno's has no end date.
        waitNames(day, "Bruno Reis", "Marta Lima");

        SearchView search = (SearchView) ((Toolbar) lobby.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // Passing false sets the query without submitting. The list filters at once, since the
        // next line asserts with no wait.
        search.setQuery("lima", false);
        assertEquals(Arrays.asList("Marta Lima"), names(day));
        search.setQuery("", false);
        assertEquals(Arrays.asList("Bruno Reis", "Marta Lima"), names(day));

        // The scanner lays itself out again on every pass: with frames running freely the looper never idles.
        pauseFrames();
        tap(day, R.id.scan_qrcode);
        waitFor("the scanner", () -> lobby.getSupportFragmentManager().findFragmentByTag("scan") != null);
        ScanQRCodeDialogFragment scanner = (ScanQRCodeDialogFragment) lobby.getSupportFragmentManager().findFragmentByTag("scan");
        // An unknown code only shows a toast, and the scanner stays open, so the same fragment
        // takes the next code.
        scanned(scanner, "not-a-pass");
        waitToast(R.string.guest_pass_not_found);
        scanned(scanner, marta.id);
        // A known id opens that pass's detail screen, where the doorman may register the entrance.
        View shown = detail(open(lobby, EditLobbyAuthActivity_.class));
        assertEquals("Marta Lima", text(shown, R.id.auth_name));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.register_entrance_button).getVisibility());
    }

    @Test
    public void seeMyOwnAuthorizations() {
        // Another neighbour's authorization, made before the resident signs in, must not show in
        // the resident's list.
        signIn("carla@welvora.test", "neighbor123");
        auth("Rita Gomes", false, noon(-1), noon(2));
        WorkspaceActivity workspace = signInAs(RESIDENT, "resident123");
        LobbyAuthJson marta = auth("Marta Lima", false, noon(-1), noon(1));
        auth("Bruno Reis", true, noon(3), null);
        // Old Friend ended before today and is left out, while Bruno, who starts later, is kept:
        // the own list shows current and upcoming passes only.
        auth("Old Friend", false, noon(-5), noon(-3));

        SectionActivity_ lobby = openSection(workspace, Section.LOBBY);
        View mine = segment(lobby, MyAuthListFragment.class);
        // The resident has no segment switch, so the day schedule is not offered.
        assertEquals(View.GONE, lobby.findViewById(R.id.segment_layout).getVisibility());
        waitNames(mine, "Bruno Reis", "Marta Lima");
        // Index 1 is Marta because the rows are sorted by name.
        View row = row(mine.findViewById(android.R.id.list), 1);
        assertEquals("Marta Lima", text(row, R.id.name));
        row.performClick();

        View shown = detail(open(lobby, EditLobbyAuthActivity_.class));
        assertEquals("Marta Lima", text(shown, R.id.auth_name));
        assertEquals(string(R.string.guest), text(shown, R.id.auth_type));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.send_invite).getVisibility());
        // The resident can send the invite but not register the entrance.
        assertEquals(View.GONE, shown.findViewById(R.id.register_entrance_button).getVisibility());
    }

    @Test
    public void deletingAFoundAuthorizationKeepsTheOthersOnceTheSearchIsCleared() {
        WorkspaceActivity workspace = signIn(RESIDENT, "resident123");
        auth("Marta Lima", false, noon(-1), noon(1));
        auth("Bruno Reis", true, noon(3), null);
        SectionActivity_ lobby = openSection(workspace, Section.LOBBY);
        View mine = segment(lobby, MyAuthListFragment.class);
        waitNames(mine, "Bruno Reis", "Marta Lima");
        SearchView search = (SearchView) ((Toolbar) lobby.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("lima", false);
        // The filter leaves only Marta, so row 0 below is her.
        assertEquals(Arrays.asList("Marta Lima"), names(mine));

        row(mine.findViewById(android.R.id.list), 0).performClick();
        Intent started = nextStarted(lobby);
        // The detail is started from the captured intent so its result can be returned to the
        // lobby afterwards.
        EditLobbyAuthActivity_ screen = start(EditLobbyAuthActivity_.class, started);
        tap(detail(screen), R.id.delete_auth);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Delivering the result makes the lobby reload the list.
        returnResult(lobby, started, screen);
        // With "lima" still in the search, the reloaded list is empty.
        waitNames(mine);
        search.setQuery("", false);
        // Clearing the search must bring Bruno back, so the delete dropped only the deleted item
        // and not the ones hidden by the filter.
        assertEquals(Arrays.asList("Bruno Reis"), names(mine));
    }

    @Test
    public void registerEntranceAndExitAddPhotoAndDelete() throws Exception {
        signIn(RESIDENT, "resident123");
        LobbyAuthJson marta = auth("Marta Lima", false, noon(-1), noon(1));
        SectionActivity_ lobby = openSection(signInAs(DOORMAN, "doorman123"), Section.LOBBY);
        View day = segment(lobby, LobbyManagementFragment.class);
        waitNames(day, "Marta Lima");
        row(day.findViewById(android.R.id.list), 0).performClick();
        Intent started = nextStarted(lobby);
        EditLobbyAuthActivity_ screen = start(EditLobbyAuthActivity_.class, started);
        LobbyAuthDetailFragment detail = shown(screen, R.id.fragment_container, LobbyAuthDetailFragment.class);
        View shown = detail.getView();

        // No picture yet: the app offers one first; "no" goes straight to the entrance form.
        tap(shown, R.id.register_entrance_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The entrance form is a dialog in the detail fragment's own child fragment manager, under
        // its ENTRACE_DIALOG tag.
        View entrance = dialog(detail.getChildFragmentManager(), LobbyAuthDetailFragment.ENTRACE_DIALOG);
        typeIn(entrance, R.id.auth_document, "12.345.678-9");
        // The car switch is turned on before the plate is typed.
        tap(entrance, R.id.come_by_car_switch);
        typeIn(entrance, R.id.car_plate, "XYZ1A23");
        typeIn(entrance, R.id.auth_note, "Brings flowers");
        tap(entrance, R.id.register_button);
        // Once the entrance is saved, the screen offers the exit instead.
        waitFor("exit offered", () -> shown.findViewById(R.id.register_exit_button).getVisibility() == View.VISIBLE);
        assertEquals("XYZ1A23", text(shown, R.id.car_plate));
        assertTrue(stored(marta.id).get("guestIn").getAsBoolean());
        assertEquals("12.345.678-9", stored(marta.id).get("authDocumentNumber").getAsString());
        // One record in the entrances collection per registration.
        assertEquals(1, server.store().list("entrances").size());

        tap(shown, R.id.register_exit_button);
        tap(dialog(detail.getChildFragmentManager(), LobbyAuthDetailFragment.EXIT_DIALOG), R.id.register_exit_button);
        waitFor("entrance offered again", () -> shown.findViewById(R.id.register_entrance_button).getVisibility() == View.VISIBLE);
        assertFalse(stored(marta.id).get("guestIn").getAsBoolean());
        // The exit adds a second record to the same collection rather than changing the first.
        assertEquals(2, server.store().list("entrances").size());

        File photo = new File(app.getCacheDir(), "guest.png");
        // A real 40×30 PNG is written so that the picked gallery item points to a file the app can
        // read and upload.
        ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        tap(shown, R.id.take_picture);
        // Item SELECT_FROM_GALLERY of the picture chooser sends a GET_CONTENT request, answered
        // below as the gallery would.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(SCFragment.SELECT_FROM_GALLERY);
        Intent pick = nextStarted(screen);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // pictureUrl holds a "nophoto" placeholder until the upload replaces it.
        waitFor("the picture stored", () -> !stored(marta.id).get("pictureUrl").getAsString().contains("nophoto"));
        String url = stored(marta.id).get("pictureUrl").getAsString();
        // The stored file is looked up by the last path segment of the new URL, and it must not be
        // empty.
        assertTrue(server.store().file(url.substring(url.lastIndexOf('/') + 1)).length > 0);

        tap(shown, R.id.delete_auth);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(lobby, started, screen);
        waitNames(day);
        // The delete removed the authorization from the server, not just from the list.
        assertNull(stored(marta.id));
    }

    @Test
    public void shareMyGuestPass() throws Exception {
        WorkspaceActivity workspace = signIn(RESIDENT, "resident123");
        LobbyAuthJson marta = auth("Marta Lima", false, noon(-1), noon(1));
        SectionActivity_ lobby = openSection(workspace, Section.LOBBY);
        View mine = segment(lobby, MyAuthListFragment.class);
        waitNames(mine, "Marta Lima");
        row(mine.findViewById(android.R.id.list), 0).performClick();
        EditLobbyAuthActivity_ screen = open(lobby, EditLobbyAuthActivity_.class);
        View shown = detail(screen);

        tap(shown, R.id.send_invite);
        // Sending the invite shares a PNG pass through a chooser.
        Uri pass = shared(screen).getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(pass.getPath());
        // The pass file is named after the authorization id.
        assertEquals(marta.id + ".png", file.getName());
        assertTrue(Files.size(file.toPath()) > 0);
        // The button is enabled again once the share is started.
        assertTrue(shown.findViewById(R.id.send_invite).isEnabled());
    }

    @Test
    public void editAnAuthorization() {
        signIn(RESIDENT, "resident123");
        LobbyAuthJson marta = auth("Marta Lima", false, new java.util.Date(), noon(1));
        SectionActivity_ lobby = openSection(signInAs(DOORMAN, "doorman123"), Section.LOBBY);
        LobbyFragment lobbyFragment = shown(lobby, R.id.section_container, LobbyFragment.class);
        View day = segment(lobby, LobbyManagementFragment.class);
        waitNames(day, "Marta Lima");
        // Calls the lobby fragment's edit entry directly with the first adapter item, instead of
        // tapping a row.
        lobbyFragment.onEditLobbyAuth(((LobbyRecyclerViewAdapter) ((RecyclerView) day.findViewById(android.R.id.list)).getAdapter()).getItems().get(0));
        Intent started = nextStarted(lobby);
        EditLobbyAuthActivity_ screen = start(EditLobbyAuthActivity_.class, started);
        View form = shown(screen, R.id.fragment_container, EditLobbyAuthFragment.class).getView();
        assertEquals("Marta Lima", text(form, R.id.auth_name));

        // An empty name is refused with a toast, and nothing is sent: the stored name stays the
        // same.
        typeIn(form, R.id.auth_name, "");
        tap(form, R.id.save_button);
        assertEquals(string(R.string.fill_auth_name_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("Marta Lima", stored(marta.id).get("authName").getAsString());

        typeIn(form, R.id.auth_name, "Marta Lima Souza");
        // Ticking the service-provider box is saved as service = true.
        tap(form, R.id.service_provider_checkbox);
        tap(form, R.id.come_by_car_checkbox);
        typeIn(form, R.id.car_plate, "BRA2E19");
        typeIn(form, R.id.auth_note, "Fixes the sink");
        tap(form, R.id.save_button);
        // Returning the result reloads the day list, which then shows the new name.
        returnResult(lobby, started, screen);
        JsonObject saved = stored(marta.id);
        assertEquals("Marta Lima Souza", saved.get("authName").getAsString());
        assertTrue(saved.get("service").getAsBoolean());
        assertEquals("BRA2E19", saved.get("authCarLicense").getAsString());
        assertEquals("Fixes the sink", saved.get("authNote").getAsString());
        waitNames(day, "Marta Lima Souza");
    }

    @Test
    public void createAnAuthorizationForOneVisitor() {
        WorkspaceActivity workspace = signIn(RESIDENT, "resident123");
        // The form is reached through the workspace's lobby shortcut rather than the lobby
        // section.
        NewLobbyAuthActivity_ screen = shortcut(workspace, ShortcutType.LOBBY, NewLobbyAuthActivity_.class);
        View types = screen.findViewById(R.id.fragment_container);
        waitFor("the types", () -> types.findViewById(R.id.add_visitor_layout) != null);
        tap(types, R.id.add_visitor_layout);
        tap(types, R.id.btn_add_one_visitor);
        View form = shown(screen, R.id.fragment_container, NewLobbyAuthFragment.class).getView();

        // The checks run in this order: name first, then a start in the past, then a missing end
        // date. Each save below meets exactly one of them.
        pickDay(form, R.id.auth_from_date_btn, -1);
        tap(form, R.id.save_button);
        waitToast(R.string.fill_auth_name_message);
        typeIn(form, R.id.auth_name, "Marta Lima");
        typeIn(form, R.id.auth_document, "12.345.678-9");
        tap(form, R.id.come_by_car_checkbox);
        typeIn(form, R.id.car_plate, "XYZ1A23");
        typeIn(form, R.id.auth_note, "Brings flowers");
        tap(form, R.id.save_button);
        waitToast(R.string.auth_in_past_not_possible);
        pickDay(form, R.id.auth_from_date_btn, 0);
        tap(form, R.id.save_button);
        waitToast(R.string.fill_auth_date_to_message);
        // Unlimited stands in for the end date, so the next save goes through.
        tap(form, R.id.auth_unlimited_checkbox);
        pauseFrames();
        tap(form, R.id.save_button);

        waitFor("the authorization saved", () -> server.store().list("lobbyAuths").size() == 1);
        JsonObject saved = server.store().list("lobbyAuths").get(0);
        assertEquals("Marta Lima", saved.get("authName").getAsString());
        assertFalse(saved.get("service").getAsBoolean());
        assertTrue(saved.get("authToDateUnlimited").getAsBoolean());
        assertEquals("XYZ1A23", saved.get("authCarLicense").getAsString());
        // The authorization is saved in the resident's name.
        assertEquals("u-resident", saved.get("_inNameOfId").getAsString());

        // The success dialog's share action shares the new pass, named after the saved id.
        successAction(screen, R.string.share_auth);
        Uri pass = shared(screen).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(saved.get("id").getAsString() + ".png", new File(pass.getPath()).getName());
    }

    @Test
    public void createSeveralVisitorsThenOpenTheShareScreen() {
        WorkspaceActivity workspace = signIn(RESIDENT, "resident123");
        SectionActivity_ lobby = openSection(workspace, Section.LOBBY);
        View mine = segment(lobby, MyAuthListFragment.class);
        // An empty list shows the empty view, the state this test starts from.
        waitFor("no authorizations", () -> mine.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        // performIdentifierAction returns true only when the add action was handled.
        assertTrue(((Toolbar) lobby.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add_lobby_auth, 0));
        Intent started = nextStarted(lobby);
        NewLobbyAuthActivity_ screen = start(NewLobbyAuthActivity_.class, started);
        View types = screen.findViewById(R.id.fragment_container);
        waitFor("the types", () -> types.findViewById(R.id.add_visitor_layout) != null);
        tap(types, R.id.add_visitor_layout);
        tap(types, R.id.btn_add_multi_visitors);
        View form = shown(screen, R.id.fragment_container, NewMultiLobbyAuthFragment.class).getView();

        pickDay(form, R.id.auth_from_date_btn, 0);
        tap(form, R.id.auth_unlimited_checkbox);
        tap(form, R.id.save_button);
        waitToast(R.string.fill_auth_name_message);
        // A blank name refuses the whole batch, in the server's words; nothing of it is kept.
        typeIn(form, R.id.auth_name, "Ana Paula\n ,Caio Lima");
        tap(form, R.id.save_button);
        waitFor("the refusal", () -> "authName is required".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store().list("lobbyAuths").isEmpty());
        // Names are split on line breaks and commas, so this yields three visitors.
        typeIn(form, R.id.auth_name, "Ana Paula\nBeto Souza, Caio Lima");
        typeIn(form, R.id.auth_note, "Birthday party");
        pauseFrames();
        tap(form, R.id.save_button);

        waitFor("three authorizations saved", () -> server.store().list("lobbyAuths").size() == 3);
        // The one note is copied onto each created authorization.
        for (JsonObject a : server.store().list("lobbyAuths")) assertEquals("Birthday party", a.get("authNote").getAsString());
        successAction(screen, R.string.share_auth);
        // For several passes, the share action opens a screen with one row per pass, in the order
        // typed.
        ShareAuthorizationsActivity share = open(screen, ShareAuthorizationsActivity.class);
        RecyclerView passes = rows(share.findViewById(R.id.authorizations), 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(Arrays.asList("Ana Paula", "Beto Souza", "Caio Lima").get(i), text(row(passes, i), R.id.name));
        }
        row(passes, 1).findViewById(R.id.share).performClick();
        // Passes shared from this screen go out as content URIs, not the file paths used for a
        // single pass.
        assertEquals("content", ((Uri) shared(share).getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // A shared row then shows its confirm mark.
        assertEquals(View.VISIBLE, row(passes, 1).findViewById(R.id.confirm).getVisibility());

        share.finish();
        successAction(screen, R.string.close);
        // Closing the success dialog ends the screen, and the returned result makes the list
        // reload with all three.
        returnResult(lobby, started, screen);
        waitNames(mine, "Ana Paula", "Beto Souza", "Caio Lima");
    }

    @Test
    public void aPassScannedOutsideItsDatesIsShownUnauthorized() throws Exception {
        signIn(RESIDENT, "resident123");
        // Paulo's dates start later, so today's schedule is empty.
        LobbyAuthJson paulo = auth("Paulo Dias", false, noon(2), noon(3));
        SectionActivity_ lobby = openSection(signInAs(DOORMAN, "doorman123"), Section.LOBBY);
        View day = segment(lobby, LobbyManagementFragment.class);
        waitFor("no guests today", () -> day.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        pauseFrames();
        tap(day, R.id.scan_qrcode);
        waitFor("the scanner", () -> lobby.getSupportFragmentManager().findFragmentByTag("scan") != null);
        // The scan still finds the pass and opens its detail, though outside its dates.
        scanned((ScanQRCodeDialogFragment) lobby.getSupportFragmentManager().findFragmentByTag("scan"), paulo.id);

        View shown = detail(open(lobby, EditLobbyAuthActivity_.class));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.unauthorized).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.authorized).getVisibility());
        // Outside its dates the pass shows as unauthorized, and no entrance can be registered.
        assertEquals(View.GONE, shown.findViewById(R.id.register_entrance_button).getVisibility());
    }
}
