/*
 * Exercises the assignments section as the manager: the pending list and its local search,
 * browsing by status, the two-step create form with an upload, editing, opening an attachment,
 * moving the status forward, deleting, and comments. Each test signs in first, because seed() and
 * upload() call the app's own REST services with the session that sign-in leaves behind; it then
 * seeds assignments and reaches them through the Menu. Checks read both the screens and the
 * backend replacement's store, whose 'assignments' and 'assignmentComments' lists hold what the
 * app sent.
 */
package br.welvora.app.assignments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import br.welvora.app.R;
import br.welvora.app.assignments.categories.AssignmentCategoryListFragment;
import br.welvora.app.assignments.comments.AssignmentCommentsActivity;
import br.welvora.app.assignments.create.AssignmentInfoFragment;
import br.welvora.app.assignments.create.AssignmentOptionsFragment;
import br.welvora.app.assignments.create.CreateAssignmentActivity;
import br.welvora.app.assignments.detail.AssignmentDetailActivity;
import br.welvora.app.assignments.list.AssignmentListFragment;
import br.welvora.app.assignments.list.CategoryAssignmentsActivity;
import br.welvora.app.requests.ScreenTest;
import br.welvora.app.rest.api.AssignmentService;
import br.welvora.app.rest.api.AttachmentService;
import br.welvora.app.rest.entities.Assignment;
import br.welvora.app.rest.entities.AssignmentAttachment;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.UserContext;
import io.solmetia.core.data.Section;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AssignmentsTest extends ScreenTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Creates an assignment through the app's own service, as the signed-in manager. */
    private static Assignment seed(String title, String text, long dueInDays, boolean done, AssignmentAttachment file) {
        Assignment a = new Assignment();
        a.setTitle(title);
        a.setText(text);
        a.setCategory("Maintenance");
        // The due date is relative to now: dueInDays of −2 makes it two days overdue, which the
        // list shows as late.
        a.setDueDate(System.currentTimeMillis() + dueInDays * DAY);
        a.setDone(done);
        if (file != null) a.setAttachments(java.util.Collections.singletonList(file));
        // blockingFirst() waits for the response on the test thread, so the assignment exists on
        // the backend before any screen loads.
        return AssignmentService.Factory.Companion.create().create(a).blockingFirst();
    }

    private static AssignmentAttachment upload(File file) {
        // The file goes up as a multipart 'file' part with a generic binary type; the response
        // body is parsed into an attachment that seed() can put on an assignment.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        try {
            String json = AttachmentService.Factory.Companion.create()
                    .uploadAttachment("/api/v1/assignments/attachments", part, "condo-1").blockingFirst().string();
            return new Gson().fromJson(json, AssignmentAttachment.class);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static RecyclerView pendingList(SectionActivity_ section) {
        // The list lives in the section's AssignmentListFragment, so that fragment is awaited
        // first.
        return waitForFragment(section, AssignmentListFragment.class).getView().findViewById(R.id.assignments);
    }

    /** Opens the only pending assignment from Menu > Assignments. */
    private AssignmentDetailActivity openFromList(WorkspaceActivity workspace) {
        SectionActivity_ section = openSection(workspace, Section.ASSIGNMENT);
        RecyclerView list = pendingList(section);
        // Exactly one row is expected, so callers seed a single pending assignment.
        waitFor("the assignment", () -> count(list) == 1);
        row(list, 0).performClick();
        return open(section, AssignmentDetailActivity.class);
    }

    private JsonObject stored() {
        // The first stored assignment; the tests that read it create only one.
        return server.store().list("assignments").get(0);
    }

    private static void pickDate(int selector, View root, int daysAhead) {
        root.findViewById(selector).performClick();
        // Tapping the selector shows a DatePickerDialog, which is then set directly.
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Days are the condo's, as the picker's are.
        Calendar day = Calendar.getInstance(java.util.TimeZone.getTimeZone(UserContext.get(root.getContext()).getTimeZone()));
        // The days are added in the condo's zone, e.g. 10 days from the 25th of a 30-day month
        // lands on the 5th of the next.
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        // Calendar months are zero-based, as DatePicker's are, so they pass through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The positive button sets the date and closes the dialog; waiting until it is gone lets
        // the screen take the date before the next check.
        waitFor("the date set", () -> !picker.isShowing());
    }

    @Test
    public void browsePendingAssignmentsWithLocalSearch() {
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        seed("Paint garage", "Two coats", 5, false, null);
        seed("Fix pump", null, -2, false, null);
        seed("Clean pool", "Weekly", 1, true, null);
        SectionActivity_ section = openSection(workspace, Section.ASSIGNMENT);
        RecyclerView list = pendingList(section);
        // Of the three seeded, 'Clean pool' is done, leaving two pending.
        waitFor("pending assignments", () -> count(list) == 2);
        // 'Fix pump', due two days ago, comes first and carries the late label.
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).startsWith("Fix pump|"));
        assertTrue(texts(row(list, 0)).contains(str(R.string.assignment_late)));

        AssignmentsFragment assignments = fragment(section, AssignmentsFragment.class);
        // The search view exists only once the options menu is built, so each pass asks the
        // activity to rebuild its menu until it appears.
        waitFor("the search box", () -> {
            section.invalidateOptionsMenu();
            return assignments.getSearchView() != null;
        });
        // 'coats' appears only in the text of 'Paint garage', so the search covers the text as
        // well as the title.
        assignments.getSearchView().setQuery("coats", true);
        waitFor("one match", () -> count(list) == 1);
        assertTrue(texts(row(list, 0)).startsWith("Paint garage|"));
        // Upper-case 'PUMP' still finds 'Fix pump', so matching ignores case.
        assignments.getSearchView().setQuery("PUMP", true);
        waitFor("match on title", () -> count(list) == 1 && texts(row(list, 0)).startsWith("Fix pump|"));
    }

    @Test
    public void browseAssignmentsByStatus() {
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        seed("Paint garage", "Two coats", 5, false, null);
        seed("Fix pump", "Noise", -2, false, null);
        seed("Clean pool", "Weekly", 1, true, null);
        SectionActivity_ section = openSection(workspace, Section.ASSIGNMENT);
        // The secondary action switches the section to the status categories.
        click(section, R.id.actionSecondary);
        RecyclerView statuses = waitForFragment(section, AssignmentCategoryListFragment.class).getView().findViewById(R.id.categories);
        assertEquals(5, count(statuses));
        // Pairs of a status title and the one assignment expected under it; k steps by 2: late
        // gives 'Fix pump', done gives 'Clean pool'.
        String[] expected = {str(R.string.cat_late), "Fix pump", str(R.string.cat_done), "Clean pool"};
        for (int k = 0; k < expected.length; k += 2) {
            // Taps the row whose texts equal the status title; if none matched, nothing is started
            // and open() below times out.
            for (int i = 0; i < count(statuses); i++) if (texts(row(statuses, i)).equals(expected[k])) row(statuses, i).performClick();
            CategoryAssignmentsActivity byStatus = open(section, CategoryAssignmentsActivity.class);
            // The opened screen is titled with the status it lists.
            assertEquals(expected[k], byStatus.getSupportActionBar().getTitle());
            RecyclerView list = byStatus.findViewById(R.id.assignments);
            waitFor(expected[k], () -> count(list) == 1);
            assertTrue(texts(row(list, 0)), texts(row(list, 0)).startsWith(expected[k + 1] + "|"));
        }
    }

    @Test
    public void createAssignmentInTwoSteps() {
        SectionActivity_ section = openSection(signIn("manager@welvora.test", "manager123"), Section.ASSIGNMENT);
        // The add item starts the create screen on its first step.
        menu(section, R.id.add);
        CreateAssignmentActivity create = open(section, CreateAssignmentActivity.class);
        waitForFragment(create, AssignmentInfoFragment.class);
        type(create, R.id.assignmentTitle, "Check fire extinguishers");
        // Proceed stays disabled until both title and category are filled.
        assertFalse(create.findViewById(R.id.proceed).isEnabled());
        type(create, R.id.category, "Safety");
        assertTrue(create.findViewById(R.id.proceed).isEnabled());
        type(create, R.id.description, "All floors");
        grantFiles();
        ViewGroup trail = create.findViewById(R.id.trail);
        // The trail's last child holds the add button; the file picker it opens is answered with a
        // file written to the cache directory.
        assertTrue(trail.getChildAt(trail.getChildCount() - 1).findViewById(R.id.add).performClick());
        answerFilePicker(create, deviceFile("checklist.pdf", "checklist"));
        // The trail grows to two children once the upload finishes.
        waitFor("attachment uploaded", () -> trail.getChildCount() == 2);
        click(create, R.id.proceed);

        AssignmentOptionsFragment options = waitForFragment(create, AssignmentOptionsFragment.class);
        // On the options step proceed is disabled again until a due date is picked.
        assertFalse(create.findViewById(R.id.proceed).isEnabled());
        pickDate(R.id.dueDateSelector, options.getView(), 10);
        assertTrue(create.findViewById(R.id.proceed).isEnabled());
        ((Switch) create.findViewById(R.id.repeatSwitch)).setChecked(true);
        type(create, R.id.periodicityMonths, "1");
        // Repeat every 1 month and 5 days, which the backend stores as dayPeriodicity 35, i.e. 1 ×
        // 30 + 5.
        type(create, R.id.periodicityDays, "5");
        ((Switch) create.findViewById(R.id.visibleResidentsSwitch)).setChecked(true);
        pauseFrames();
        click(create, R.id.proceed);
        confirmSuccess(create, str(R.string.created_f));

        JsonObject saved = stored();
        assertEquals("Check fire extinguishers", saved.get("title").getAsString());
        assertEquals("Safety", saved.get("category").getAsString());
        assertEquals(35, saved.get("dayPeriodicity").getAsInt());
        assertTrue(saved.get("isPublic").getAsBoolean());
        // The due date is compared in whole days: the gap to now divided by DAY and rounded, so
        // the time of day the picker sets does not matter.
        assertEquals(10, Math.round((saved.get("dueDate").getAsLong() - System.currentTimeMillis()) / (double) DAY));
        assertEquals("checklist.pdf", saved.getAsJsonArray("attachments").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void editAssignment() {
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        seed("Paint garage", "Two coats", 5, false, null);
        AssignmentDetailActivity detail = openFromList(workspace);
        click(detail, R.id.actions);
        // The edit action starts the create screen filled with the assignment, as the title check
        // below shows.
        sheetAction(detail, str(R.string.edit));
        CreateAssignmentActivity edit = open(detail, CreateAssignmentActivity.class);
        waitForFragment(edit, AssignmentInfoFragment.class);
        assertEquals("Paint garage", ((TextView) edit.findViewById(R.id.assignmentTitle)).getText().toString());
        type(edit, R.id.assignmentTitle, "Paint garage and gate");
        click(edit, R.id.proceed);
        waitForFragment(edit, AssignmentOptionsFragment.class);
        // Proceed is enabled at once on the options step, since the seeded assignment already has
        // a due date.
        assertTrue(edit.findViewById(R.id.proceed).isEnabled());
        // The seeded assignment is not public, so the detail screen hides its public marker until
        // the edit comes back.
        assertEquals(View.GONE, detail.findViewById(R.id.isPublic).getVisibility());
        ((Switch) edit.findViewById(R.id.visibleResidentsSwitch)).setChecked(true);
        click(edit, R.id.proceed);
        // The edit screen finishes after saving; by then the store holds the new title.
        waitFor("saved", () -> edit.isFinishing());
        assertEquals("Paint garage and gate", stored().get("title").getAsString());
        // The edit screen's result is handed to the detail screen as returning from it would; the
        // detail then shows the new title and the public marker.
        shadowOf(detail).receiveResult(new Intent(detail, CreateAssignmentActivity.class),
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Paint garage and gate", ((TextView) detail.findViewById(R.id.assignmentTitle)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.isPublic).getVisibility());
    }

    @Test
    public void viewAssignmentAndOpenAttachment() {
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        seed("Paint garage", "Two coats", 5, false, upload(deviceFile("colours.pdf", "colour chart")));
        AssignmentDetailActivity detail = openFromList(workspace);
        String shown = texts(detail);
        assertTrue(shown, shown.contains("Paint garage") && shown.contains("Two coats") && shown.contains("Maintenance"));
        ViewGroup pager = detail.findViewById(R.id.attachmentsPager);
        // Measuring and laying out the pager at 1080 × 400 px gives it a first page to tap.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 400);
        grantFiles();
        pager.getChildAt(0).performClick();
        Intent[] started = new Intent[1];
        // Started intents are taken one at a time until one is a VIEW intent, whose data URI must
        // name the attached file.
        waitFor("the file viewer", () -> (started[0] = shadowOf(detail).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()));
        assertTrue(started[0].getData().toString(), started[0].getData().toString().contains("colours.pdf"));
    }

    @Test
    public void advanceAssignmentStatus() {
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        seed("Paint garage", "Two coats", 5, false, null);
        AssignmentDetailActivity detail = openFromList(workspace);
        click(detail, R.id.actions);
        sheetAction(detail, str(R.string.set_as_in_process));
        // Each step is checked twice: first in the backend store, then in the status text the
        // detail screen shows.
        waitFor("in process", () -> stored().get("inProcess").getAsBoolean());
        waitFor("status shown", () -> ((TextView) detail.findViewById(R.id.status)).getText().toString()
                .equals(str(R.string.assignment_in_progress)));
        click(detail, R.id.actions);
        sheetAction(detail, str(R.string.mark_as_complete));
        waitFor("done", () -> stored().get("isDone").getAsBoolean());
        waitFor("status shown", () -> ((TextView) detail.findViewById(R.id.status)).getText().toString()
                .equals(str(R.string.assignment_complete)));
    }

    @Test
    public void deleteAssignment() {
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        seed("Paint garage", "Two coats", 5, false, null);
        AssignmentDetailActivity detail = openFromList(workspace);
        click(detail, R.id.actions);
        sheetAction(detail, str(R.string.delete));
        // button2 is the dialog's negative button: cancelling leaves the one assignment stored.
        dialog().findViewById(android.R.id.button2).performClick();
        assertEquals(1, server.store().list("assignments").size());
        click(detail, R.id.actions);
        sheetAction(detail, str(R.string.delete));
        // button1 is the positive button: the assignment is deleted and the detail screen closes.
        dialog().findViewById(android.R.id.button1).performClick();
        waitFor("closed", detail::isFinishing);
        assertTrue(server.store().list("assignments").isEmpty());
    }

    @Test
    public void readAndAddAssignmentComments() {
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        seed("Paint garage", "Two coats", 5, false, null);
        AssignmentDetailActivity detail = openFromList(workspace);
        click(detail, R.id.comments);
        AssignmentCommentsActivity comments = open(detail, AssignmentCommentsActivity.class);
        waitFor("empty state", () -> comments.findViewById(R.id.emptyState).getVisibility() == View.VISIBLE);
        // Send stays disabled while the text box is empty.
        assertFalse(comments.findViewById(R.id.send).isEnabled());
        type(comments, R.id.textBox, "Paint bought");
        click(comments, R.id.send);
        RecyclerView list = comments.findViewById(R.id.comments);
        waitFor("first comment", () -> count(list) == 1);

        grantFiles();
        click(comments, R.id.addAttachment);
        answerFilePicker(comments, deviceFile("receipt.pdf", "receipt"));
        // attCheck turns visible once the picked file is attached, before the text is sent with
        // it.
        waitFor("attached", () -> comments.findViewById(R.id.attCheck).getVisibility() == View.VISIBLE);
        type(comments, R.id.textBox, "Receipt");
        click(comments, R.id.send);
        waitFor("second comment", () -> count(list) == 2);
        // Comments are read back in the order sent, so index 1 is the one that carries the
        // receipt.
        java.util.List<JsonObject> saved = server.store().list("assignmentComments");
        assertEquals("Paint bought", saved.get(0).get("text").getAsString());
        assertEquals("receipt.pdf", saved.get(1).getAsJsonArray("attachments").get(0).getAsJsonObject().get("name").getAsString());
    }
}
