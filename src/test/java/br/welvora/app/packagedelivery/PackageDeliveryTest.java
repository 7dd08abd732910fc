/*
 * Exercises the package-delivery section for a doorman and for a resident: listing with paging,
 * status filters and search, registering several packages in one batch, editing and deleting
 * inside that batch, and marking a package picked up with a signature. Packages are seeded through
 * the app's own REST service while signed in, and screens are reached through the lobby base
 * class's section and shortcut helpers. Each scenario ends by checking the screen, and most also
 * read the test server's store. The static helpers wrap repeated UI steps: waiting for a given set
 * of tracking ids, choosing a recipient in the selector, and drawing a signature stroke.
 */
package br.welvora.app.packagedelivery;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import br.welvora.app.R;
import br.welvora.app.lobby.LobbyScreens;
import br.welvora.app.packagedelivery.create.CreatePackageDeliveryActivity;
import br.welvora.app.packagedelivery.detail.PackageDeliveryDetailActivity;
import br.welvora.app.packagedelivery.detail.PackageDeliverySignatureActivity;
import br.welvora.app.packagedelivery.list.PackageDeliveryListFragment;
import br.welvora.app.rest.api.PackageDeliveryService;
import br.welvora.app.rest.entities.CarrierJson;
import br.welvora.app.rest.entities.PackageDeliveryJson;
import br.welvora.app.rest.entities.PackageDeliveryStatus;
import br.welvora.app.rest.entities.PackageLocationJson;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.section.SectionActivity_;
import br.welvora.app.workspace.toolbar.omnisearch.ShortcutType;
import io.solmetia.core.data.Section;
import io.solmetia.core.data.UserDataJson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PackageDeliveryTest extends LobbyScreens {

    /**
     * Seeding with packages() needs a session, so each test signs in with this account before
     * saving packages.
     */
    private static final String DOORMAN = "doorman@welvora.test";

    /** Packages saved with the app's own service as the signed-in user, one per tracking id, for that user id. */
    private static List<PackageDeliveryJson> packages(String recipientId, String... trackingIds) {
        List<PackageDeliveryJson> list = new ArrayList<>();
        for (String id : trackingIds) {
            UserDataJson to = new UserDataJson();
            to.id = recipientId;
            // Every seeded package starts PENDING with the same carrier and location ids that the
            // registration test later expects in the store; the other fields are left null.
            list.add(new PackageDeliveryJson(null, to, PackageDeliveryStatus.PENDING, id, new CarrierJson("car-correios", "Correios", null),
                    new PackageLocationJson("loc-lobby", "Portaria"), null, null, null, null));
        }
        // blockingFirst waits for the service's reply and returns the saved packages, whose ids
        // callers use for later edits.
        return PackageDeliveryService.Factory.Companion.create().savePackages(list).blockingFirst();
    }

    private static List<String> trackingIds(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Reads the tracking id of every adapter position, in adapter order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(text(row(list, i), R.id.trackId));
        return out;
    }

    private static PackageDeliveryListFragment packageList(SectionActivity_ section) {
        // Looks the list fragment up in the section's container, so it works only once the section
        // has shown it.
        return shown(section, R.id.section_container, PackageDeliveryListFragment.class);
    }

    /** Waits until the list shows just these packages (in any order: a batch shares its creation time). */
    private static void waitTracking(RecyclerView list, String... ids) {
        // The expected ids are copied and sorted so both sides compare in the same order; for
        // example ("BB02", "AA01") becomes [AA01, BB02] and is compared with the sorted row ids.
        List<String> want = new ArrayList<>(java.util.Arrays.asList(ids));
        java.util.Collections.sort(want);
        waitFor("packages " + want, () -> {
            // Rows are read only once the list is visible and holds exactly the expected count, so
            // a list still loading or holding extra rows keeps the wait going.
            if (list.getVisibility() != View.VISIBLE || list.getAdapter().getItemCount() != ids.length) return false;
            List<String> shown = trackingIds(list);
            java.util.Collections.sort(shown);
            return shown.equals(want);
        });
    }

    /** Picks the resident in the selector the recipient field opens, after typing the query. */
    private static void pickResident(CreatePackageDeliveryActivity screen, View form, String query, String name) {
        form.findViewById(R.id.to).performClick();
        // A one-slot array lets the lambda keep the fragment it found, since a captured local must
        // be effectively final.
        Fragment[] selector = new Fragment[1];
        // Waiting for the selector's view as well as the fragment ensures the lookups below have a
        // view to search.
        waitFor("the resident selector", () -> (selector[0] = screen.getSupportFragmentManager().findFragmentByTag("select_resident")) != null
                && selector[0].getView() != null);
        View view = selector[0].getView();
        RecyclerView residents = view.findViewById(R.id.residents);
        // More than one resident must be loaded before filtering, so any narrowing is caused by
        // the query.
        waitFor("residents", () -> residents.getAdapter().getItemCount() > 1);
        ((TextView) view.findViewById(R.id.searchResident)).setText(query);
        rows(residents, 1);
        View row = row(residents, 0);
        // After filtering, the first row must carry the expected name before it is clicked, and
        // the click sets the form's recipient.
        assertEquals(name, text(row, R.id.name));
        row.performClick();
    }

    /** Draws a stroke on the pad. */
    private static void sign(View pad) {
        // All events share one down time, and each later event is offset from it.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Five moves step 15 px right and 8 px down every 20 ms, so the last move lands at (85,
        // 50) at +100 ms and the lift at (90, 50) at +120 ms, giving the pad a stroke of real
        // length.
        for (int i = 1; i <= 5; i++) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 15, 10 + i * 8, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 90, 50, 0));
    }

    @Test
    public void listPackagesPendingOrPickedUpSearchAndPage() {
        WorkspaceActivity workspace = signIn(DOORMAN, "doorman123");
        // Ten packages for one resident and two for another make twelve; marking the first picked
        // up leaves eleven pending, one more than the first page of ten.
        List<PackageDeliveryJson> saved = packages("u-resident", "AA01", "AA02", "AA03", "AA04", "AA05", "AA06", "AA07", "AA08", "AA09", "AA10");
        packages("u-bruno", "BB11", "BB12");
        PackageDeliveryJson gone = saved.get(0);
        gone.setStatus(PackageDeliveryStatus.PICKED_UP);
        gone.setSignatureUrl("//signed");
        // The edited copy goes back to the server under its own id, so the list reads the new
        // status from the server.
        PackageDeliveryService.Factory.Companion.create().editPackage(gone.getId(), gone).blockingFirst();

        SectionActivity_ section = openSection(workspace, Section.PACKAGE_DELIVERY);
        View screen = packageList(section).getView();
        RecyclerView list = screen.findViewById(R.id.packages);
        // The first page holds ten rows.
        waitFor("the first page", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 10);
        // The batch saved later is expected within the first page.
        assertTrue(trackingIds(list).containsAll(java.util.Arrays.asList("BB11", "BB12")));
        // Scrolling to the last loaded row and then past it makes the list load the next page,
        // which brings the eleventh pending package.
        list.scrollToPosition(9);
        list.scrollBy(0, 400);
        waitTracking(list, "BB12", "BB11", "AA10", "AA09", "AA08", "AA07", "AA06", "AA05", "AA04", "AA03", "AA02");

        // The picked-up filter shows only the package edited above.
        screen.findViewById(R.id.pickedUp).performClick();
        waitTracking(list, "AA01");

        screen.findViewById(R.id.pending).performClick();
        waitFor("pending again", () -> list.getAdapter().getItemCount() == 10);
        // Reloaded, the list pages to the end again.
        list.scrollToPosition(9);
        list.scrollBy(0, 400);
        waitTracking(list, "BB12", "BB11", "AA10", "AA09", "AA08", "AA07", "AA06", "AA05", "AA04", "AA03", "AA02");
        // The search field is the action view of the toolbar's search item; setQuery with submit
        // set to true runs the search.
        SearchView search = (SearchView) ((Toolbar) section.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Searching a recipient's name keeps only that recipient's two packages.
        search.setQuery("Bruno", true);
        waitTracking(list, "BB12", "BB11");
        search.setQuery("zzz", true);
        // A query that matches nothing shows the empty-state view.
        waitFor("nothing found", () -> screen.findViewById(R.id.noPackages).getVisibility() == View.VISIBLE);
    }

    @Test
    public void registerIncomingPackagesWithBarcodeAndResidentPicker() {
        WorkspaceActivity workspace = signIn(DOORMAN, "doorman123");
        // The package-control shortcut opens the batch registration screen, whose first list row
        // holds the entry form.
        CreatePackageDeliveryActivity screen = shortcut(workspace, ShortcutType.PACKAGE_CONTROL, CreatePackageDeliveryActivity.class);
        RecyclerView list = screen.findViewById(R.id.package_delivery_list);
        View formRow = row(list, 0);
        View form = formRow.findViewById(R.id.form);
        // The carrier field's suggestions must hold three carriers before anything is typed.
        waitFor("the carriers", () -> ((AutoCompleteTextView) form.findViewById(R.id.carrier)).getAdapter() != null
                && ((AutoCompleteTextView) form.findViewById(R.id.carrier)).getAdapter().getCount() == 3);

        // A tracking id without a recipient is refused with a toast, and no row is added.
        typeIn(form, R.id.trackId, "NO-RECIPIENT");
        formRow.findViewById(R.id.addMorePackages).performClick();
        waitToast(R.string.select_valid_resident);
        assertEquals(1, list.getAdapter().getItemCount());

        pickResident(screen, form, "souza", "Ana Souza");
        form.findViewById(R.id.scanBarcode).performClick();
        Intent scan = nextStarted(screen);
        // The scanner's answer is fed back as an activity result, and its SCAN_RESULT extra fills
        // the tracking id field.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BR123456789BR").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        assertEquals("BR123456789BR", text(form, R.id.trackId));
        typeIn(form, R.id.carrier, "Correios");
        typeIn(form, R.id.location, "Portaria");
        typeIn(form, R.id.notes, "Fragile");
        // Adding appends a row and clears the form for the next package.
        formRow.findViewById(R.id.addMorePackages).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("", text(form, R.id.trackId));

        pickResident(screen, form, "bruno", "Bruno Costa");
        typeIn(form, R.id.trackId, "DHL-777");
        typeIn(form, R.id.carrier, "DHL");
        typeIn(form, R.id.location, "Garagem");
        formRow.findViewById(R.id.addMorePackages).performClick();
        // Row 1 is expected to show the recipient chosen last.
        assertEquals("Bruno Costa", text(row(list, 1), R.id.to));
        // Saving sends the whole batch at once and closes the screen.
        click(screen, R.id.btn_save);

        waitToast(R.string.package_saved_successfully);
        assertTrue(screen.isFinishing());
        List<JsonObject> stored = server.store().list("packages");
        assertEquals(2, stored.size());
        // Packages are stored in the order they were added, and the typed carrier and location
        // names are stored as the ids of existing records.
        assertEquals("u-resident", stored.get(0).get("_recipientId").getAsString());
        assertEquals("BR123456789BR", stored.get(0).get("trackingId").getAsString());
        assertEquals("car-correios", stored.get(0).get("_carrierId").getAsString());
        assertEquals("loc-lobby", stored.get(0).get("_locationId").getAsString());
        assertEquals("Fragile", stored.get(0).get("notes").getAsString());
        assertEquals("u-bruno", stored.get(1).get("_recipientId").getAsString());
        // The store is expected to hold four carriers, one more than the three offered, after the
        // second package named a carrier typed by hand.
        assertEquals(4, server.store().list("carriers").size());
    }

    @Test
    public void editingAPackageAfterDeletingTheOneAboveSavesIt() {
        WorkspaceActivity workspace = signIn(DOORMAN, "doorman123");
        CreatePackageDeliveryActivity screen = shortcut(workspace, ShortcutType.PACKAGE_CONTROL, CreatePackageDeliveryActivity.class);
        RecyclerView list = screen.findViewById(R.id.package_delivery_list);
        View formRow = row(list, 0);
        View form = formRow.findViewById(R.id.form);
        pickResident(screen, form, "souza", "Ana Souza");
        typeIn(form, R.id.trackId, "ANA-1");
        formRow.findViewById(R.id.addMorePackages).performClick();
        pickResident(screen, form, "bruno", "Bruno Costa");
        typeIn(form, R.id.trackId, "BRUNO-1");
        formRow.findViewById(R.id.addMorePackages).performClick();

        // Deleting the first package moves the second to position 0; the edit on that row must
        // change the second package, not whatever the old position held.
        row(list, 0).findViewById(R.id.delete).performClick();
        View bruno = row(list, 0);
        bruno.findViewById(R.id.edit).performClick();
        typeIn(bruno.findViewById(R.id.editForm), R.id.trackId, "BRUNO-2");
        bruno.findViewById(R.id.save).performClick();
        click(screen, R.id.btn_save);

        waitToast(R.string.package_saved_successfully);
        List<JsonObject> stored = server.store().list("packages");
        // Only the remaining package is saved, with its new tracking id.
        assertEquals(1, stored.size());
        assertEquals("BRUNO-2", stored.get(0).get("trackingId").getAsString());
    }

    @Test
    public void packageDetailMarkPickedUpWithSignatureAndNotesThenDelete() {
        WorkspaceActivity workspace = signIn(DOORMAN, "doorman123");
        packages("u-resident", "AA01");
        packages("u-bruno", "BB02");
        SectionActivity_ section = openSection(workspace, Section.PACKAGE_DELIVERY);
        RecyclerView list = packageList(section).getView().findViewById(R.id.packages);
        // The doorman sees both seeded packages.
        waitTracking(list, "BB02", "AA01");

        // Row 1 is expected to be the package whose recipient the detail screen then shows.
        row(list, 1).findViewById(R.id.card).performClick();
        Intent started = nextStarted(section);
        // The intent the list started is used to build the detail activity, so the extras it
        // carries reach the screen.
        PackageDeliveryDetailActivity detail = start(PackageDeliveryDetailActivity.class, started);
        assertEquals("Ana Souza", text(detail.findViewById(android.R.id.content), R.id.to));
        // A pending package offers no direct picked-up button; picking up goes through the
        // signature.
        assertEquals(View.GONE, detail.findViewById(R.id.setPickedUp).getVisibility());
        click(detail, R.id.addDigitalSignature);
        Intent signing = nextStarted(detail);
        PackageDeliverySignatureActivity pad = start(PackageDeliverySignatureActivity.class, signing);
        // Proceed stays disabled until something is drawn.
        assertFalse(pad.findViewById(R.id.proceed).isEnabled());
        sign(pad.findViewById(R.id.signaturePad));
        click(pad, R.id.proceed);
        // The pad's result is handed back to the detail screen as the result of the signing
        // intent.
        returnResult(detail, signing, pad);

        // Returning with a signature opens a notes dialog tagged get_signature, and its view must
        // exist before anything is typed into it.
        waitFor("the notes dialog", () -> detail.getSupportFragmentManager().findFragmentByTag("get_signature") != null
                && detail.getSupportFragmentManager().findFragmentByTag("get_signature").getView() != null);
        View notes = detail.getSupportFragmentManager().findFragmentByTag("get_signature").getView();
        typeIn(notes, R.id.notes, "Picked up by her son");
        notes.findViewById(R.id.save).performClick();
        // Saving the notes marks the package picked up: the signature shows, the signature button
        // hides, and the store holds the new status with an uploaded file's url.
        waitFor("picked up", () -> detail.findViewById(R.id.signatureContainer).getVisibility() == View.VISIBLE);
        assertEquals("Picked up by her son", ((TextView) detail.findViewById(R.id.notesText)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.addDigitalSignature).getVisibility());
        JsonObject aa = server.store().list("packages").get(0);
        assertEquals("PICKED_UP", aa.get("status").getAsString());
        assertTrue(aa.get("signatureUrl").getAsString().contains("/rest/files/"));
        detail.finish();
        // Finishing after a change reports RESULT_OK to the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        row(list, 0).findViewById(R.id.card).performClick();
        PackageDeliveryDetailActivity other = open(section, PackageDeliveryDetailActivity.class);
        click(other, R.id.delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("deleted", () -> server.store().list("packages").size() == 1);
        waitFor("closed", other::isFinishing);
    }

    @Test
    public void aResidentSeesOnlyHerPackagesAndCannotRegisterAny() {
        // The doorman signs in first because seeding needs a session; the resident then signs in
        // separately.
        signIn(DOORMAN, "doorman123");
        packages("u-resident", "AA01");
        packages("u-bruno", "BB02");
        SectionActivity_ section = openSection(signInAs("resident@welvora.test", "resident123"), Section.PACKAGE_DELIVERY);
        View screen = packageList(section).getView();
        // Only the resident's own package is listed, and the add container is hidden.
        waitTracking(screen.findViewById(R.id.packages), "AA01");
        assertEquals(View.GONE, screen.findViewById(R.id.addPackageContainer).getVisibility());
        screen.findViewById(R.id.pickedUp).performClick();
        // The resident has no picked-up packages.
        waitFor("no picked-up packages", () -> screen.findViewById(R.id.noPackages).getVisibility() == View.VISIBLE);
        // The add button stays hidden under the picked-up filter as well.
        assertEquals(View.GONE, screen.findViewById(R.id.addPackage).getVisibility());
    }
}
