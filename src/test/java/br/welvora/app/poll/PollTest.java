/*
 * Drives the poll section end to end under Robolectric. Polls are seeded through the app's own
 * PollService while the admin account is signed in, then signInAs switches to another account and
 * the screens are driven through clicks, dialogs and delivered activity results. Outcomes are
 * checked on screen and in the test server's store, read back as JSON. The seeding helpers place
 * start and end in whole days relative to the current time, so whether a poll is open, pending or
 * finished depends only on the offsets passed. Each test creates its polls before switching user,
 * because creation runs as whoever is signed in.
 */
package br.welvora.app.poll;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import br.welvora.app.R;
import br.welvora.app.poll.form.PollFormActivity;
import br.welvora.app.poll.list.PollsFragment;
import br.welvora.app.poll.result.PollResultActivity;
import br.welvora.app.poll.result.VoteDetailsActivity;
import br.welvora.app.poll.vote.CastVoteActivity;
import br.welvora.app.poll.vote.OptionItem;
import br.welvora.app.rest.api.PollService;
import br.welvora.app.widget.ProfileFieldView;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;
import io.solmetia.core.data.poll.PollJson;
import io.solmetia.core.data.poll.PollOptionJson;
import io.solmetia.core.data.poll.PollVoteJson;
import io.solmetia.core.data.poll.ToSavePollJson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PollTest extends ScreenTest {

    /**
     * Milliseconds in one day. It offsets seeded poll dates and rounds a stored span back to whole
     * days.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** A poll made with the app's own service as the signed-in admin; days count from now. */
    private static PollJson poll(String question, int startDays, int endDays, String... options) {
        ToSavePollJson p = new ToSavePollJson();
        p.question = question;
        // An int times a long is computed as a long, so the offset cannot overflow. For example,
        // -1 puts the start 86,400,000 ms before now.
        p.start = new Date(System.currentTimeMillis() + startDays * DAY);
        p.end = new Date(System.currentTimeMillis() + endDays * DAY);
        for (int i = 0; i < options.length; i++) {
            PollOptionJson o = new PollOptionJson();
            // Option ids are 1-based in argument order, so vote(poll, 2) and a stored voteOption
            // of 2 both mean the second option passed here.
            o.optionId = i + 1;
            o.text = options[i];
            p.options.add(o);
        }
        // blockingFirst waits for the first emission, so the poll is in the store and its returned
        // id is usable before the test goes on.
        return PollService.Factory.Companion.create().create(p).blockingFirst();
    }

    /**
     * Votes as whichever account is signed in at the time of the call. The option is the 1-based
     * id given by poll().
     */
    private static void vote(PollJson poll, int option) {
        PollVoteJson v = new PollVoteJson();
        v.pollId = poll.id;
        v.voteOption = option;
        PollService.Factory.Companion.create().vote(v).blockingFirst();
    }

    private static RecyclerView polls(SectionActivity_ section, int count) {
        // Waits until the adapter holds exactly count rows, so a list still showing another count
        // keeps the wait going.
        return rows(pollList(section).getView().findViewById(R.id.polls), count);
    }

    /** The poll list, which the poll screen holds in its own child manager. */
    private static PollsFragment pollList(SectionActivity_ section) {
        PollFragment screen = shown(section, R.id.section_container, PollFragment.class);
        Fragment[] list = new Fragment[1];
        // The one-cell array lets the lambda hand the found fragment out. Requiring it to be
        // resumed with a view matters because callers read its view straight away.
        waitFor("PollsFragment showing", () -> (list[0] = screen.getChildFragmentManager().findFragmentById(R.id.pollContent)) instanceof PollsFragment
                && list[0].isResumed() && list[0].getView() != null);
        return (PollsFragment) list[0];
    }

    /**
     * Reads one string field from each object of a stored JSON array, keeping array order. The
     * list-equality checks therefore also check order.
     */
    private static List<String> stored(JsonObject poll, String array, String field) {
        List<String> out = new ArrayList<>();
        for (com.google.gson.JsonElement e : poll.getAsJsonArray(array)) out.add(e.getAsJsonObject().get(field).getAsString());
        return out;
    }

    /** Picks a date in the form's date dialog, days from today. */
    private static void pickDate(PollFormActivity form, int field, int days) {
        click(form, field);
        // Uses the most recently shown dialog, so the click just before must be what opened the
        // date picker.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add carries into the month and year, so 3 days after the 30th lands in the next
        // month.
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Presses OK through the dialog's own click handler, so the form receives the date as it
        // would from a user.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Types the options into the form's option fields, adding fields as needed. */
    private static void typeOptions(PollFormActivity form, String... options) {
        ViewGroup list = form.findViewById(R.id.options).findViewById(R.id.list);
        for (int i = 0; i < options.length; i++) {
            // A field is added only once the index reaches the current child count. This relies on
            // the add button appending the next child.
            if (i >= list.getChildCount()) click(form, R.id.add);
            ((ProfileFieldView) list.getChildAt(i)).getEditText().setText(options[i]);
        }
    }

    @Test
    public void listVotingAndFinishedPolls() {
        signIn("manager@welvora.test", "manager123");
        // Two polls started a day ago and are still open, and one ended three days ago. The
        // assertions expect the open list ordered with the poll ending in 2 days before the one
        // ending in 5.
        poll("Paint the hall blue?", -1, 5, "Yes", "No");
        poll("New gym hours?", -1, 2, "6h-22h", "24h");
        poll("Pool cover?", -10, -3, "Yes", "No");
        signInAs("resident@welvora.test", "resident123");

        SectionActivity_ section = section(Section.POLL);
        RecyclerView voting = polls(section, 2);
        assertEquals("New gym hours?", text(row(voting, 0), R.id.question));
        assertEquals("Paint the hall blue?", text(row(voting, 1), R.id.question));
        assertEquals(View.GONE, row(voting, 0).findViewById(R.id.closedTag).getVisibility());
        // A resident gets no add action. createPoll checks that the admin does.
        assertFalse(((Toolbar) section.findViewById(R.id.toolbar)).getMenu().findItem(R.id.add_poll).isVisible());

        // The secondary action switches to finished polls. polls() looks the list up again and
        // waits for the new count of one.
        click(section, R.id.actionSecondary);
        RecyclerView finished = polls(section, 1);
        assertEquals("Pool cover?", text(row(finished, 0), R.id.question));
        assertEquals(View.VISIBLE, row(finished, 0).findViewById(R.id.closedTag).getVisibility());
        // A finished row opens the results screen, while an open row, tapped below, opens the
        // voting screen.
        row(finished, 0).performClick();
        PollResultActivity results = open(section, PollResultActivity.class);
        assertEquals("Pool cover?", text(results.getWindow().getDecorView(), R.id.question));

        click(section, R.id.actionPrimary);
        row(polls(section, 2), 1).performClick();
        CastVoteActivity vote = open(section, CastVoteActivity.class);
        assertEquals("Paint the hall blue?", text(vote.getWindow().getDecorView(), R.id.question));
    }

    @Test
    public void noPollsShowsTheEmptyMessageOfEachList() {
        // No polls are seeded, so each tab must show its own empty message.
        signIn("resident@welvora.test", "resident123");
        SectionActivity_ section = section(Section.POLL);
        waitShown(section, section.getString(R.string.no_active_polls));
        click(section, R.id.actionSecondary);
        waitShown(section, section.getString(R.string.no_closed_polls));
    }

    @Test
    public void voteInAPoll() {
        signIn("manager@welvora.test", "manager123");
        PollJson poll = poll("Which day for the assembly?", -1, 5, "Monday", "Saturday", "Sunday");
        signInAs("resident@welvora.test", "resident123");

        SectionActivity_ section = section(Section.POLL);
        row(polls(section, 1), 0).performClick();
        CastVoteActivity vote = open(section, CastVoteActivity.class);
        // The vote button starts disabled until an option is chosen. The edit action stays hidden
        // for a resident.
        assertFalse(vote.findViewById(R.id.vote).isEnabled());
        ViewGroup options = vote.findViewById(R.id.options);
        assertEquals(3, options.getChildCount());
        assertEquals(View.GONE, vote.findViewById(R.id.edit).getVisibility());

        // After the first card and then the second are clicked, the first must be unchecked, so
        // the options act as a single choice.
        options.getChildAt(0).findViewById(R.id.card).performClick();
        options.getChildAt(1).findViewById(R.id.card).performClick();
        assertFalse(((OptionItem) options.getChildAt(0)).isChecked());
        pauseFrames();
        click(vote, R.id.vote);

        // settle advances the main looper by 20 ms of frames each round until the success dialog
        // fragment is attached, failing after 20 seconds.
        settle("the success dialog", () -> vote.getSupportFragmentManager().findFragmentByTag("success") != null);
        JsonObject saved = server.store().find("polls", poll.id);
        assertEquals(1, saved.getAsJsonArray("votes").size());
        // A stored option of 2 is the second option, the last card clicked.
        assertEquals(2, saved.getAsJsonArray("votes").get(0).getAsJsonObject().get("voteOption").getAsInt());
        // The stored voter name is checked by its prefix against the signed-in resident.
        assertTrue(stored(saved, "votes", "voteUser").get(0).startsWith("Ana"));

        // Confirming the success dialog must finish the screen with RESULT_OK, the result a caller
        // sees.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(vote.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vote).getResultCode());
    }

    @Test
    public void voteIsRefusedBeforeStartWithoutUnitsAndForUnitsInDebt() {
        signIn("manager@welvora.test", "manager123");
        // Starts in two days, so it is not open yet. The second poll started yesterday and is
        // open.
        PollJson later = poll("Garden party in June?", 2, 9, "Yes", "No");
        PollJson open = poll("Paint the hall blue?", -1, 5, "Yes", "No");

        // Not started: the options can't be chosen.
        CastVoteActivity early = start(CastVoteActivity.class, new Intent(app, CastVoteActivity.class).putExtra("poll", later));
        ((ViewGroup) early.findViewById(R.id.options)).getChildAt(0).findViewById(R.id.card).performClick();
        // These vote screens are started directly with the poll as the "poll" extra, without going
        // through the list.
        waitShown(early, early.getString(R.string.poll_not_started));
        assertFalse(early.findViewById(R.id.vote).isEnabled());

        // The doorman has no unit.
        signInAs("doorman@welvora.test", "doorman123");
        // The account signed in here has no unit, so the vote is refused with the app's own
        // message.
        CastVoteActivity doorman = start(CastVoteActivity.class, new Intent(app, CastVoteActivity.class).putExtra("poll", open));
        ((ViewGroup) doorman.findViewById(R.id.options)).getChildAt(0).findViewById(R.id.card).performClick();
        click(doorman, R.id.vote);
        waitShown(doorman, doorman.getString(R.string.unable_to_vote_no_unit));

        // Diego's unit is in debt: the server's refusal is shown.
        signInAs("diego@welvora.test", "neighbor123");
        // For a unit in debt, the refusal text comes from the server and is shown in a snackbar.
        CastVoteActivity diego = start(CastVoteActivity.class, new Intent(app, CastVoteActivity.class).putExtra("poll", open));
        ((ViewGroup) diego.findViewById(R.id.options)).getChildAt(1).findViewById(R.id.card).performClick();
        click(diego, R.id.vote);
        waitShown(diego, "Units in debt can't vote in this poll");
        assertEquals("Units in debt can't vote in this poll", text(diego.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        // After the refusal the button is enabled again and no vote is stored, so a retry is
        // possible.
        assertTrue(diego.findViewById(R.id.vote).isEnabled());
        assertEquals(0, server.store().find("polls", open.id).getAsJsonArray("votes").size());
    }

    @Test
    public void createPoll() {
        signIn("manager@welvora.test", "manager123");
        SectionActivity_ section = section(Section.POLL);
        pollList(section);
        // pollList waits for the list to show before the admin's add action is checked in the
        // toolbar menu.
        assertTrue(((Toolbar) section.findViewById(R.id.toolbar)).getMenu().findItem(R.id.add_poll).isVisible());
        shadowOf(section).clickMenuItem(R.id.add_poll);
        PollFormActivity form = open(section, PollFormActivity.class);

        // An empty form first reports the missing interval. With dates and options filled but no
        // question, a second message appears, and nothing reaches the store.
        click(form, R.id.save);
        waitShown(form, form.getString(R.string.fill_poll_interval));
        pickDate(form, R.id.from, 0);
        pickDate(form, R.id.to, 3);
        typeOptions(form, "Monday", "Saturday", "Sunday");
        click(form, R.id.save);
        waitShown(form, form.getString(R.string.fill_all_fields));
        assertTrue(server.store().list("polls").isEmpty());

        type(form, R.id.question, "Which day for the assembly?");
        click(form, R.id.save);
        waitFor("the form to close", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject saved = server.store().list("polls").get(0);
        assertEquals("Which day for the assembly?", saved.get("question").getAsString());
        assertEquals(Arrays.asList("Monday", "Saturday", "Sunday"), stored(saved, "options", "text"));
        // Adds half a day before the integer division, so the span rounds to the nearest whole
        // day. For example, 3 days minus one minute gives (3·DAY − 60,000 + DAY/2) / DAY = 3.
        long days = (saved.get("end").getAsLong() - saved.get("start").getAsLong() + DAY / 2) / DAY;
        assertEquals(3, days);
    }

    @Test
    public void editCloseOrDeletePoll() {
        signIn("manager@welvora.test", "manager123");
        PollJson later = poll("Garden party date?", 2, 9, "June", "July");
        PollJson running = poll("Paint the hall blue?", -1, 5, "Yes", "No");
        SectionActivity_ section = section(Section.POLL);

        // Edit a poll that hasn't started: question and options change.
        row(polls(section, 2), 1).performClick();
        CastVoteActivity vote = open(section, CastVoteActivity.class);
        click(vote, R.id.edit);
        // The intent started by the edit click is captured and started by hand. The form's result
        // can then be fed back with receiveResult.
        Intent editing = nextStarted(vote);
        PollFormActivity form = start(PollFormActivity.class, editing);
        assertEquals("Garden party date?", text(form.getWindow().getDecorView(), R.id.question));
        // A blank question is refused with the mandatory-fields message.
        type(form, R.id.question, "");
        click(form, R.id.save);
        waitShown(form, form.getString(R.string.fill_all_mandatory));
        type(form, R.id.question, "Garden party month?");
        // The form shows two option fields, so typeOptions adds a third one.
        typeOptions(form, "June", "July", "August");
        click(form, R.id.save);
        waitFor("the form to close", form::isFinishing);
        JsonObject saved = server.store().find("polls", later.id);
        assertEquals("Garden party month?", saved.get("question").getAsString());
        assertEquals(Arrays.asList("June", "July", "August"), stored(saved, "options", "text"));
        // Delivers the form's result to the vote screen, which must then show the new question and
        // three options.
        shadowOf(vote).receiveResult(editing, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals("Garden party month?", text(vote.getWindow().getDecorView(), R.id.question));
        assertEquals(3, ((ViewGroup) vote.findViewById(R.id.options)).getChildCount());

        // Delete it.
        click(vote, R.id.edit);
        PollFormActivity removing = open(vote, PollFormActivity.class);
        click(removing, R.id.remove);
        // Confirming deletion removes the poll from the store, so find returns null.
        confirm();
        waitFor("the form to close", removing::isFinishing);
        assertNull(server.store().find("polls", later.id));

        // A started poll keeps its question; closing it leads to its results.
        row(polls(section, 2), 0).performClick();
        // Row 0 is the poll that has already started.
        CastVoteActivity runningVote = open(section, CastVoteActivity.class);
        click(runningVote, R.id.edit);
        Intent closing = nextStarted(runningVote);
        PollFormActivity closeForm = start(PollFormActivity.class, closing);
        // Once a poll has started, its question field is disabled.
        assertFalse(closeForm.findViewById(R.id.question).isEnabled());
        click(closeForm, R.id.close);
        confirm();
        waitFor("the form to close", closeForm::isFinishing);
        // Closing keeps the poll in the store and sets its closed flag.
        assertTrue(server.store().find("polls", running.id).get("closed").getAsBoolean());
        shadowOf(runningVote).receiveResult(closing, Activity.RESULT_OK, shadowOf(closeForm).getResultIntent());
        // After the close result, the vote screen starts the results screen and finishes itself.
        assertEquals(PollResultActivity.class.getName(), nextStarted(runningVote).getComponent().getClassName());
        assertTrue(runningVote.isFinishing());
    }

    @Test
    public void pollResultsAndWhoVotedForAnOption() {
        signIn("manager@welvora.test", "manager123");
        // Three votes follow: the admin and the resident pick option 1 and the third account picks
        // option 2. Closing the poll moves it to the finished list.
        PollJson poll = poll("Paint the hall blue?", -2, 3, "Yes", "No", "Abstain");
        vote(poll, 1);
        signInAs("resident@welvora.test", "resident123");
        vote(poll, 1);
        signInAs("bruno@welvora.test", "neighbor123");
        vote(poll, 2);
        signInAs("manager@welvora.test", "manager123");
        PollService.Factory.Companion.create().close(poll).blockingFirst();

        SectionActivity_ section = section(Section.POLL);
        click(section, R.id.actionSecondary);
        row(polls(section, 1), 0).performClick();
        PollResultActivity results = open(section, PollResultActivity.class);
        assertEquals("3 " + results.getString(R.string.vote_p), text(results.getWindow().getDecorView(), R.id.totalVoteCount));
        RecyclerView options = rows(results.findViewById(R.id.options), 3);
        assertEquals("Yes", text(row(options, 0), R.id.option));
        // Two of three votes is shown rounded as 67%, and one of three as 33%.
        assertEquals("67%", text(row(options, 0), R.id.percentage));
        assertEquals("33%", text(row(options, 1), R.id.percentage));

        // The third option has no votes, so tapping it starts no activity.
        row(options, 2).performClick();
        assertNull(shadowOf(results).getNextStartedActivity());
        row(options, 0).performClick();
        VoteDetailsActivity voters = open(results, VoteDetailsActivity.class);
        assertEquals("Yes", text(voters.getWindow().getDecorView(), R.id.answer));
        RecyclerView residents = rows(voters.findViewById(R.id.residents), 2);
        List<String> names = Arrays.asList(text(row(residents, 0), R.id.name), text(row(residents, 1), R.id.name));
        // Only the admin and the resident chose the first option. The check expects them in voting
        // order, admin first, and prints the names on failure.
        assertTrue(names.toString(), names.get(0).startsWith("Carlos") && names.get(1).startsWith("Ana"));
    }
}
