/*
 * Robolectric tests that drive the calendar screens end to end against a test server: browsing
 * facilities, reading a month, booking and approving slots, the monthly booking limit, downloading
 * a facility's terms, waiting queues, the user's own bookings, editing and deleting, accepting a
 * booking offered from a queue, and facility details. Most tests sign in, set up server state
 * directly with book, joinQueue or cancel, then click through the screens. Each test checks both
 * the views and the server records, read back through event(id), events() and queue(id).
 * Asynchronous work is polled with waitFor. A child activity's result reaches its parent only
 * through receiveResult, so the intent that started the child is kept for that call.
 */
package br.welvora.app.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.welvora.app.calendar.booking.event.EditEventActivity;
import br.welvora.app.calendar.booking.waiting.queue.WaitingQueueActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import br.welvora.app.R;
import br.welvora.app.calendar.booking.BookingsFragment;
import br.welvora.app.calendar.booking.event.EditEventActivity_;
import br.welvora.app.calendar.booking.event.EditEventFragment;
import br.welvora.app.calendar.booking.event.EventDetailsFragment;
import br.welvora.app.calendar.booking.event.NewEventActivity_;
import br.welvora.app.calendar.booking.event.NewEventFragment;
import br.welvora.app.calendar.booking.waiting.queue.ConfirmEventActivity_;
import br.welvora.app.calendar.booking.waiting.queue.ConfirmEventFragment;
import br.welvora.app.calendar.booking.waiting.queue.WaitingQueueActivity_;
import br.welvora.app.calendar.booking.waiting.queue.WaitingQueueFragment;
import br.welvora.app.calendar.facility.FacilityDetailsActivity_;
import br.welvora.app.calendar.timeslot.TimeSlotSelectionActivity;
import br.welvora.app.calendar.timeslot.TimeSlotSelectionFragment;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.section.SectionActivity_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds its own sign-in and bookings, so tests do not depend on one another's order;
 * the user and facility constants and the screen helpers come from CalendarScreens.
 */
public class CalendarTest extends CalendarScreens {

    @Test
    public void browseFacilitiesAndOpenOne() {
        // calendar signs in and opens the section in one step; tests that must book between
        // signing in and opening the section use signIn and section(workspace) separately instead.
        SectionActivity_ section = calendar(ANA, ANA_PASSWORD);
        RecyclerView list = facilities(section);
        List<String> names = new ArrayList<>();
        // Collects every row's title in adapter order, so the assertion checks both which
        // facilities are listed and that they appear in this order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(row(list, i), android.R.id.title));
        assertEquals(Arrays.asList("Churrasqueira", "Quadra Poliesportiva", "Salão de Festas"), names);
        // price_layout is visible for a priced facility and hidden for the free court in the next
        // row.
        assertTrue(shown(row(list, 0), R.id.price_layout));
        assertFalse("the court is free", shown(row(list, 1), R.id.price_layout));
        // The capacity text carries a leading space, so the expected value is " 80" and not "80".
        assertEquals(" 80", text(row(list, 2), R.id.facility_capacity));

        TimeSlotSelectionActivity month = openFacility(section, "Salão de Festas");
        assertEquals("Salão de Festas", month.getSupportActionBar().getTitle());
        // Tapping a facility by name must load that facility into the month fragment; the check
        // compares its id with the PARTY constant.
        assertEquals(PARTY, fragment(month, CalendarMonthFragment.class).currentFacility.id);
    }

    @Test
    public void pickADayOnTheMonthCalendar() {
        Calendar booked = day(3);
        WorkspaceActivity workspace = signIn(ANA, ANA_PASSWORD);
        // The booking is made as the signed-in user before the month screen opens, so the month's
        // first draw already includes it.
        book(ANA, ANA_PASSWORD, BBQ, booked, 11, 17);
        TimeSlotSelectionActivity month = openFacility(section(workspace), "Churrasqueira");
        // my_event_dot marks only days holding the user's own booking; the neighbouring day(4)
        // must stay unmarked.
        assertTrue("my booking marks its day", shown(cell(month, booked), R.id.my_event_dot));
        assertFalse(shown(cell(month, day(4)), R.id.my_event_dot));

        TimeSlotSelectionFragment day = pickDay(month, booked);
        // The day screen shows only the day-of-month number; for example, a booked date on the
        // 14th gives "14".
        assertEquals(String.valueOf(booked.get(Calendar.DAY_OF_MONTH)), text(day.getView(), R.id.day_text));
        RecyclerView slots = slots(day);
        // Each day has two slots, with row 0 the daytime slot and row 1 the evening slot; here
        // 11:00-17:00 and 18:00-23:00 for the barbecue area.
        assertEquals(2, slots.getAdapter().getItemCount());
        assertTrue("11:00-17:00 is mine", shown(row(slots, 0), R.id.already_mine));
        assertFalse("18:00-23:00 is free", shown(row(slots, 1), R.id.already_mine));
    }

    @Test
    public void viewADaysSlotsAndAnAdminApprovesOne() {
        Calendar party = day(3);
        // The manager account sees another user's unapproved booking with an approve button, which
        // a resident would not get.
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        // A booking made by another user for the party room starts unapproved, so its day carries
        // pending_approval_dot on the month.
        String id = book(BRUNO, "neighbor123", PARTY, party, 10, 16);
        TimeSlotSelectionActivity month = openFacility(section(workspace), "Salão de Festas");
        assertTrue(shown(cell(month, party), R.id.pending_approval_dot));

        RecyclerView slots = slots(pickDay(month, party));
        assertEquals(2, slots.getAdapter().getItemCount());
        View pending = row(slots, 0);
        assertTrue(shown(pending, R.id.pending_approval));
        assertFalse("the evening is free", shown(row(slots, 1), R.id.approve_event));
        // In the slot list the price is formatted as "$150.00", while the facility details test
        // expects the "R$ 150,00" form for the same facility.
        assertEquals("R$150 a slot", "$150.00", text(row(slots, 1), R.id.price_text));
        // performClick returns true only when a click listener handled the click, so this
        // assertion also proves the approve button is wired.
        assertTrue(pending.findViewById(R.id.approve_event).performClick());

        // Approval runs asynchronously: the test first polls the server record until
        // approvedByAdmin is true, then waits for the row to drop its approve button.
        waitFor("the booking approved", () -> event(id).get("approvedByAdmin").getAsBoolean());
        waitFor("the slot redrawn", () -> !shown(row(slots, 0), R.id.approve_event));
        // Once approved, the slot shows as occupied by someone else and no longer as pending.
        assertTrue(shown(row(slots, 0), R.id.occupied_someone));
        assertFalse(shown(row(slots, 0), R.id.pending_approval));
    }

    @Test
    public void bookAFreeSlot() {
        SectionActivity_ section = calendar(ANA, ANA_PASSWORD);
        TimeSlotSelectionActivity month = openFacility(section, "Salão de Festas");
        // The party room refuses a slot on day(0), as the assertion message says it must be booked
        // a day ahead, so the tap shows a toast and no activity is started.
        tapSlot(pickDay(month, day(0)), 0);
        assertEquals("the party room is booked a day ahead", app.getString(R.string.invalid_timeslot_selection), toast());
        assertNull(shadowOf(month).getNextStartedActivity());

        Calendar party = day(4);
        // The second attempt uses a fresh month screen opened from the same section.
        month = openFacility(section, "Salão de Festas");
        TimeSlotSelectionFragment day = pickDay(month, party);
        tapSlot(day, 1);
        // The intent is kept because receiveResult later has to be given the same intent that
        // started the form.
        Intent form = nextStarted(month);
        NewEventActivity_ booking = start(NewEventActivity_.class, form);
        fragment(booking, NewEventFragment.class);
        assertEquals("$150.00", text(booking.getWindow().getDecorView(), R.id.event_price));
        type(booking, R.id.event_description, "Aniversário da Ana");
        // Saving before the terms switch is on gives the terms toast and creates no event on the
        // server.
        click(booking, R.id.save_button);
        assertEquals(app.getString(R.string.you_need_to_accept_terms), toast());
        assertTrue(events().isEmpty());

        booking.findViewById(R.id.terms_switch).performClick();
        click(booking, R.id.save_button);
        // The save is asynchronous; the success view appearing marks the point where the server
        // record exists.
        waitFor("the success view", () -> shown(booking.getWindow().getDecorView(), R.id.success));
        JsonObject saved = events().get(0);
        assertEquals("Aniversário da Ana", saved.get("description").getAsString());
        assertEquals(PARTY, saved.get("facilityId").getAsString());
        // Row 1 is the evening slot, so the saved start must equal at(party, 18), the 18:00 time
        // on the chosen day.
        assertEquals(at(party, 18), saved.get("start").getAsLong());
        // The booking is made in the signed-in user's name, "u-resident", the same id that appears
        // in the waiting queue test.
        assertEquals("u-resident", saved.get("_inNameOfId").getAsString());
        // Party room bookings made by a resident start with approvedByAdmin false; the price must
        // equal the 150.0 shown on the form, compared with a delta of 0.
        assertFalse("the party room needs approval", saved.get("approvedByAdmin").getAsBoolean());
        assertEquals("the price the edit screen shows", 150.0, saved.get("price").getAsDouble(), 0);

        assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());
        // Handing the form's RESULT_OK to the month screen updates the open day list, so slot 1
        // shows pending approval without reopening the day.
        shadowOf(month).receiveResult(form, Activity.RESULT_OK, shadowOf(booking).getResultIntent());
        assertTrue(shown(row(slots(day), 1), R.id.pending_approval));
    }

    @Test
    public void aSlotTakenMeanwhileIsRefused() {
        Calendar party = day(4);
        TimeSlotSelectionActivity month = openFacility(calendar(ANA, ANA_PASSWORD), "Salão de Festas");
        TimeSlotSelectionFragment day = pickDay(month, party);
        // The other user books after the day screen has loaded, so slot 0 still looks free when it
        // is tapped and the conflict only appears on save.
        book(BRUNO, "neighbor123", PARTY, party, 10, 16);
        tapSlot(day, 0);
        NewEventActivity_ booking = open(month, NewEventActivity_.class);
        fragment(booking, NewEventFragment.class);
        booking.findViewById(R.id.terms_switch).performClick();
        click(booking, R.id.save_button);
        // The server refuses the overlapping booking, and its message is shown as a toast, which
        // is polled until it appears.
        waitFor("the refusal", () -> "Salão de Festas is already booked at this time".equals(toast()));
        // After the refusal the save button is enabled again, and only the other user's booking
        // exists on the server.
        assertTrue("the form can be sent again", booking.findViewById(R.id.save_button).isEnabled());
        assertEquals(1, events().size());
    }

    @Test
    public void anAdminMayBookOverTheMonthlyLimitAfterAWarning() {
        // The three dates fall in the month after day(0), on the 10th, 11th and 12th. Setting the
        // 10th after adding a month, then adding one and two days, keeps all three in the same
        // month, because every month has at least 12 days.
        Calendar first = day(0);
        first.add(Calendar.MONTH, 1);
        first.set(Calendar.DAY_OF_MONTH, 10);
        Calendar second = (Calendar) first.clone(), third = (Calendar) first.clone();
        second.add(Calendar.DATE, 1);
        third.add(Calendar.DATE, 2);
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        // Two bookings made directly on the server reach the party room's limit of 2 per month, so
        // the third attempt triggers the warning.
        book("manager@welvora.test", "manager123", PARTY, first, 10, 16);
        book("manager@welvora.test", "manager123", PARTY, second, 10, 16);
        TimeSlotSelectionActivity month = openFacility(section(workspace), "Salão de Festas");
        tapSlot(pickDay(month, third), 0);
        NewEventActivity_ booking = open(month, NewEventActivity_.class);
        fragment(booking, NewEventFragment.class);
        booking.findViewById(R.id.terms_switch).performClick();

        click(booking, R.id.save_button);
        // The dialog helper waits for the warning, because it appears only after the save round
        // trip.
        AlertDialog warning = dialog();
        assertEquals("The limit of 2 bookings of Salão de Festas per mês was reached", text(warning.getWindow().getDecorView(), android.R.id.message));
        // The negative button drops the attempt: the form comes back enabled and the server still
        // holds two events.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the form back", () -> booking.findViewById(R.id.save_button).isEnabled());
        assertEquals(2, events().size());

        click(booking, R.id.save_button);
        // The positive button lets the admin go past the limit, and a third event is then created.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the third booking", () -> events().size() == 3);
        // The third booking starts at 10:00 on the 12th, and since an admin made it, it is
        // approved at once.
        assertEquals(at(third, 10), events().get(2).get("start").getAsLong());
        assertTrue(events().get(2).get("approvedByAdmin").getAsBoolean());
    }

    @Test
    public void readAFacilitysTermsOfUse() throws Exception {
        TimeSlotSelectionActivity month = openFacility(calendar(ANA, ANA_PASSWORD), "Salão de Festas");
        tapSlot(pickDay(month, day(4)), 0);
        NewEventActivity_ booking = open(month, NewEventActivity_.class);
        fragment(booking, NewEventFragment.class);
        click(booking, R.id.terms_link);
        // The terms link opens UserTermsViewer, which is picked up as the next started activity.
        UserTermsViewer terms = open(booking, UserTermsViewer.class);

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The viewer requests read and write storage permissions together, in this order.
        assertArrayEquals(storage, shadowOf(terms).getLastRequestedPermission().requestedPermissions);
        shadowOf(terms).getNextStartedActivity(); // the system's permission prompt
        // The permission result is delivered by hand with the viewer's REQ_STORAGE code, because
        // Robolectric does not show the system prompt.
        terms.onRequestPermissionsResult(UserTermsViewer.Companion.getREQ_STORAGE(), storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // frame() lets pending work run, so a download started on denial would show up as a
        // started activity; none must appear.
        frame();
        assertNull("denied: nothing downloaded", shadowOf(terms).getNextStartedActivity());

        // Permissions are granted on the application shadow before the granted result is
        // delivered, so permission checks inside the viewer also pass.
        shadowOf((android.app.Application) app).grantPermissions(storage);
        terms.onRequestPermissionsResult(UserTermsViewer.Companion.getREQ_STORAGE(), storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With permission granted, the viewer opens the downloaded file with ACTION_VIEW; its path
        // is read back and compared byte for byte with the server's stored "file-party-rules".
        Intent view = nextStarted(terms);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        byte[] rules = Files.readAllBytes(new File(view.getData().getPath()).toPath());
        assertArrayEquals(server.store().file("file-party-rules"), rules);
    }

    @Test
    public void joinAndLeaveAnEventsWaitingQueue() {
        Calendar day = day(3);
        WorkspaceActivity workspace = signIn(ANA, ANA_PASSWORD);
        String id = book(BRUNO, "neighbor123", BBQ, day, 11, 17);
        TimeSlotSelectionActivity month = openFacility(section(workspace), "Churrasqueira");
        TimeSlotSelectionFragment slots = pickDay(month, day);
        // A slot booked by someone else offers to join its waiting queue instead of opening a new
        // booking form.
        assertTrue(shown(row(slots(slots), 0), R.id.enter_waiting_queue));
        tapSlot(slots, 0);
        Intent queueIntent = nextStarted(month);
        WaitingQueueActivity_ queue = start(WaitingQueueActivity_.class, queueIntent);
        fragment(queue, WaitingQueueFragment.class);
        // Before anyone joins, the position shown is "0".
        assertEquals("nobody waits yet", "0", text(queue.getWindow().getDecorView(), R.id.waiting_queue_position));

        click(queue, R.id.enter_waiting_queue);
        // After joining, the server's queue for that booking holds only the signed-in user's id,
        // and the screen then shows place "1".
        waitFor("Ana in the queue", () -> queue(id).equals(Arrays.asList("u-resident")));
        waitFor("her place shown", () -> "1".equals(text(queue.getWindow().getDecorView(), R.id.waiting_queue_position)));
        assertTrue(shown(queue.getWindow().getDecorView(), R.id.leave_waiting_queue));
        assertEquals(Activity.RESULT_OK, shadowOf(queue).getResultCode());
        // Passing the queue screen's RESULT_OK to the month screen marks the slot row as
        // already_in_waiting_queue.
        shadowOf(month).receiveResult(queueIntent, Activity.RESULT_OK, shadowOf(queue).getResultIntent());
        assertTrue(shown(row(slots(slots), 0), R.id.already_in_waiting_queue));

        click(queue, R.id.leave_waiting_queue);
        // Leaving finishes the queue screen with the LEAVE_QUEUE result code instead of RESULT_OK,
        // and the server queue is emptied.
        waitFor("the queue left", () -> queue.isFinishing());
        assertTrue(queue(id).isEmpty());
        assertEquals(WaitingQueueActivity.LEAVE_QUEUE, shadowOf(queue).getResultCode());
    }

    @Test
    public void aBookingCancelledMeanwhileCannotBeQueuedFor() {
        Calendar day = day(3);
        WorkspaceActivity workspace = signIn(ANA, ANA_PASSWORD);
        String id = book(BRUNO, "neighbor123", BBQ, day, 11, 17);
        TimeSlotSelectionActivity month = openFacility(section(workspace), "Churrasqueira");
        tapSlot(pickDay(month, day), 0);
        WaitingQueueActivity_ queue = open(month, WaitingQueueActivity_.class);
        fragment(queue, WaitingQueueFragment.class);
        // The booking is cancelled after the queue screen has opened, so the join attempt reaches
        // the server for a booking that no longer stands.
        cancel(BRUNO, "neighbor123", id);

        click(queue, R.id.enter_waiting_queue);
        // The join fails with enter_queue_error; the queue stays empty and the screen stays open
        // for the user.
        waitFor("the error", () -> app.getString(R.string.enter_queue_error).equals(toast()));
        assertTrue(queue(id).isEmpty());
        assertFalse(queue.isFinishing());
    }

    @Test
    public void seeMyBookingsAndQueuePositions() {
        WorkspaceActivity workspace = signIn(ANA, ANA_PASSWORD);
        String mine = book(ANA, ANA_PASSWORD, BBQ, day(5), 11, 17);
        String brunos = book(BRUNO, "neighbor123", BBQ, day(6), 18, 23);
        // The user now has one own booking on day(5) and a queue place on another user's booking
        // on day(6), so "my events" lists two rows with the day(5) booking first.
        joinQueue(ANA, ANA_PASSWORD, brunos);
        SectionActivity_ section = section(workspace);
        RecyclerView list = myBookings(section, 2);
        assertEquals("Churrasqueira", text(row(list, 0), R.id.facility));
        assertEquals("11:00 - 17:00", text(row(list, 0), R.id.interval));
        assertEquals("18:00 - 23:00", text(row(list, 1), R.id.interval));

        row(list, 0).performClick();
        Intent details = nextStarted(section);
        assertEquals(EditEventActivity_.class.getName(), details.getComponent().getClassName());
        // An own booking opens EditEventActivity_ and passes the booking itself as the EXTRA_EVENT
        // parcelable; its id must match the one book returned.
        assertEquals(mine, ((EventJson) details.getParcelableExtra("EXTRA_EVENT")).id);

        row(list, 1).performClick();
        // A row for a queued booking opens the waiting queue screen instead, showing place 1 and
        // the in-queue heading text.
        WaitingQueueActivity_ position = open(section, WaitingQueueActivity_.class);
        fragment(position, WaitingQueueFragment.class);
        assertEquals("1", text(position.getWindow().getDecorView(), R.id.waiting_queue_position));
        assertEquals(app.getString(R.string.in_queue_top_text), text(position.getWindow().getDecorView(), R.id.top_text));
        assertTrue(text(position.getWindow().getDecorView(), R.id.event_details).endsWith("| 18:00 - 23:00"));

        // Switching back to the facilities tab lists all three facilities again.
        click(section, R.id.facility_radio_button);
        assertEquals(3, facilities(section).getAdapter().getItemCount());
    }

    @Test
    public void viewEditAndDeleteABooking() {
        WorkspaceActivity workspace = signIn(ANA, ANA_PASSWORD);
        String kept = book(ANA, ANA_PASSWORD, BBQ, day(5), 11, 17);
        // Both bookings belong to the same user: row 0 is the day(5) booking that is kept, and row
        // 1 is the day(6) booking that is deleted.
        String dropped = book(ANA, ANA_PASSWORD, BBQ, day(6), 11, 17);
        SectionActivity_ section = section(workspace);
        RecyclerView list = myBookings(section, 2);

        row(list, 0).performClick();
        Intent detailsIntent = nextStarted(section);
        EditEventActivity_ details = start(EditEventActivity_.class, detailsIntent);
        View shown = fragment(details, EventDetailsFragment.class).getView();
        assertEquals("Churrasqueira", text(shown, R.id.facility));
        // Bookings made through book carry the description "Festa", which the details screen
        // shows.
        assertEquals("Festa", text(shown, R.id.event_description));
        assertEquals("11:00 - 17:00", text(shown, R.id.interval));
        // The waiting list is hidden on the user's own booking.
        assertFalse("my own booking: no queue", shown(shown, R.id.waiting_list));
        click(details, R.id.edit_event);
        fragment(details, EditEventFragment.class);
        assertEquals("Festa", text(details.getWindow().getDecorView(), R.id.event_description));
        type(details, R.id.event_description, "Churrasco de domingo");
        click(details, R.id.save_button);
        waitFor("the edit saved", () -> details.isFinishing());
        assertEquals("Churrasco de domingo", event(kept).get("description").getAsString());
        Intent result = shadowOf(details).getResultIntent();
        // The edit screen returns EXECUTED_ACTION set to UPDATED; getIntExtra would give 0 if the
        // extra were missing.
        assertEquals(EditEventActivity.UPDATED, result.getIntExtra("EXECUTED_ACTION", 0));
        shadowOf(section).receiveResult(detailsIntent, Activity.RESULT_OK, result);

        row(list, 1).performClick();
        EditEventActivity_ other = open(section, EditEventActivity_.class);
        fragment(other, EventDetailsFragment.class);
        click(other, R.id.delete_event);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deleting asks for confirmation with the fine warning, since, as the assertion message
        // says, it is too late to cancel for free; the negative button leaves deleted false.
        assertEquals("too late to cancel without a fine", app.getString(R.string.delete_event_confirmation_with_fine),
                text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(event(dropped).get("deleted").getAsBoolean());
        click(other, R.id.delete_event);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the booking deleted", () -> event(dropped).get("deleted").getAsBoolean());
        waitFor("the details closed", () -> other.isFinishing());
        // After a delete, EXECUTED_ACTION is 4, and the other booking is still not deleted.
        assertEquals(4, shadowOf(other).getResultIntent().getIntExtra("EXECUTED_ACTION", 0));
        assertFalse(event(kept).get("deleted").getAsBoolean());
    }

    @Test
    public void approvingFromTheDetailsHandsBackTheApprovedBooking() {
        Calendar party = day(3);
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        // The booking covers 18:00-23:00, so it sits in slot row 1; for the manager, tapping it
        // opens the booking's details instead of a new form.
        String id = book(BRUNO, "neighbor123", PARTY, party, 18, 23);
        TimeSlotSelectionActivity month = openFacility(section(workspace), "Salão de Festas");
        TimeSlotSelectionFragment day = pickDay(month, party);
        RecyclerView slots = slots(day);
        tapSlot(day, 1);
        Intent detailsIntent = nextStarted(month);
        EditEventActivity_ details = start(EditEventActivity_.class, detailsIntent);
        View shown = fragment(details, EventDetailsFragment.class).getView();
        // The owner line names the user who made the booking.
        assertTrue(text(shown, R.id.owner).contains("Bruno"));
        click(details, R.id.approve_event);
        waitFor("the details closed", () -> details.isFinishing());
        assertTrue(event(id).get("approvedByAdmin").getAsBoolean());
        // The approved booking comes back in the EDITED_EVENT extra with its flag already set;
        // delivering that result to the month screen removes the approve button from row 1.
        EventJson back = shadowOf(details).getResultIntent().getParcelableExtra("EDITED_EVENT");
        assertTrue(back.approvedByAdmin);

        shadowOf(month).receiveResult(detailsIntent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        assertFalse(shown(row(slots, 1), R.id.approve_event));
    }

    @Test
    public void anAdminEditsSomeonesBooking() {
        Calendar party = day(3);
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        String id = book(BRUNO, "neighbor123", PARTY, party, 10, 16);
        TimeSlotSelectionActivity month = openFacility(section(workspace), "Salão de Festas");
        tapSlot(pickDay(month, party), 0);
        EditEventActivity_ details = open(month, EditEventActivity_.class);
        fragment(details, EventDetailsFragment.class);
        click(details, R.id.edit_event);
        View form = fragment(details, EditEventFragment.class).getView();
        // When an admin edits another user's booking, the form shows a reserved-by block naming
        // that user.
        assertTrue(shown(form, R.id.reserved_by_block));
        assertTrue(text(form, R.id.reserved_by_text).contains("Bruno"));
        type(details, R.id.event_description, "Festa do Bruno, com som");
        click(details, R.id.save_button);
        waitFor("the edit saved", () -> details.isFinishing());
        assertEquals("Festa do Bruno, com som", event(id).get("description").getAsString());
        // Saving changes only the description; the start stays at 10:00 on the booked day.
        assertEquals(at(party, 10), event(id).get("start").getAsLong());
    }

    @Test
    public void confirmABookingOfferedFromTheQueue() {
        WorkspaceActivity workspace = signIn(ANA, ANA_PASSWORD);
        String id = book(BRUNO, "neighbor123", BBQ, day(5), 11, 17);
        joinQueue(ANA, ANA_PASSWORD, id);
        // Another user books, this user joins the queue, then the booking is cancelled; the test
        // expects the booking to reach this user as an offer, shown as the single row in "my
        // events".
        cancel(BRUNO, "neighbor123", id);
        SectionActivity_ section = section(workspace);
        row(myBookings(section, 1), 0).performClick();
        ConfirmEventActivity_ offer = open(section, ConfirmEventActivity_.class);
        View shown = fragment(offer, ConfirmEventFragment.class).getView();
        assertEquals(app.getString(R.string.your_turn), text(shown, R.id.top_text));
        assertTrue(text(shown, R.id.event_details).endsWith("| 11:00 - 17:00"));

        // The offer screen reuses the enter_waiting_queue button for accepting; it opens the edit
        // form with EXTRA_CONFIRMATION true.
        click(offer, R.id.enter_waiting_queue);
        Intent formIntent = nextStarted(offer);
        assertTrue(formIntent.getBooleanExtra("EXTRA_CONFIRMATION", false));
        EditEventActivity_ form = start(EditEventActivity_.class, formIntent);
        fragment(form, EditEventFragment.class);
        type(form, R.id.event_description, "Churrasco da Ana");
        click(form, R.id.save_button);
        // Saving the confirmation form clears pendingConfirmation on the server and stores the new
        // description.
        waitFor("the booking confirmed", () -> !event(id).get("pendingConfirmation").getAsBoolean());
        assertEquals("Churrasco da Ana", event(id).get("description").getAsString());
        waitFor("the form closed", () -> form.isFinishing());
        // Delivering the form's result to the offer screen makes it finish with RESULT_OK as well.
        shadowOf(offer).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(offer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(offer).getResultCode());
    }

    @Test
    public void viewAFacilitysDetails() {
        SectionActivity_ section = calendar(ANA, ANA_PASSWORD);
        FacilityDetailsActivity_ party = facilityDetails(section, "Salão de Festas");
        assertEquals("Salão com cozinha e 10 mesas", text(party.getWindow().getDecorView(), R.id.txtFacilityDetails));
        assertEquals("80 " + app.getString(R.string.facility_people), text(party.getWindow().getDecorView(), R.id.txtCapacity));
        assertTrue(shown(party.getWindow().getDecorView(), R.id.price_layout));
        // The details screen formats the price in Brazilian reais, with a non-breaking space after
        // "R$" and a decimal comma.
        assertEquals("R$\u00a0150,00", text(party.getWindow().getDecorView(), R.id.txtPrice));
        assertEquals("Todos os dias, 10h às 16h e 18h às 23h30", text(party.getWindow().getDecorView(), R.id.txtSlots));
        assertEquals("Cancel up to 24 hours before", text(party.getWindow().getDecorView(), R.id.cancelDays));

        FacilityDetailsActivity_ court = facilityDetails(section, "Quadra Poliesportiva");
        assertFalse("free", shown(court.getWindow().getDecorView(), R.id.price_layout));
        // The free court has no slot text, shown as "-", and can be cancelled at any time.
        assertEquals("-", text(court.getWindow().getDecorView(), R.id.txtSlots));
        assertEquals(app.getString(R.string.facility_cancel_anytime), text(court.getWindow().getDecorView(), R.id.cancelDays));
    }

    private static FacilityDetailsActivity_ facilityDetails(SectionActivity_ section, String facility) {
        // Opens the facility's month screen, triggers its show_facility_info menu item, then
        // returns the details activity that this starts.
        TimeSlotSelectionActivity month = openFacility(section, facility);
        shadowOf(month).clickMenuItem(R.id.show_facility_info);
        return open(month, FacilityDetailsActivity_.class);
    }

    private static AlertDialog dialog() {
        // The dialog appears only after an asynchronous step, so this polls until the latest
        // dialog is a showing AlertDialog; that instanceof check is what makes the cast below
        // valid.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The "my events" tab of the calendar, with that many rows. */
    private static RecyclerView myBookings(SectionActivity_ section, int rows) {
        // Selects the "my events" tab; BookingsFragment exposes its list under android.R.id.list.
        click(section, R.id.my_events_radio_button);
        RecyclerView list = fragment(section, BookingsFragment.class).getView().findViewById(android.R.id.list);
        // The adapter stays null until the bookings load, so this waits until an adapter exists
        // and holds exactly the expected number of rows; a wrong count keeps waiting rather than
        // returning a half-filled list.
        waitFor("my bookings", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }
}
