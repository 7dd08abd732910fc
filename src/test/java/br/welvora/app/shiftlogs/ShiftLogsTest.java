/*
 * Robolectric tests of the shift-log section, run against the test server behind the base screen
 * test. Most tests seed logs through the app's own REST service with the log helper while a
 * manager is signed in. They then switch to a doorman, so the section loads entries written by
 * someone else, and logs finds the list inside the section's ShiftLogsListFragment. The tests
 * check row contents and order, opening an attachment, toolbar search, censoring, posting a log
 * with a file, and the error dialog shown when loading fails.
 */
package br.welvora.app.shiftlogs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import br.welvora.app.R;
import br.welvora.app.poll.ScreenTest;
import br.welvora.app.rest.api.ShiftLogsService;
import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.shiftlogs.ShiftLogsJson;
import br.welvora.app.shiftlogs.list.ShiftLogsListFragment;
import br.welvora.app.shiftlogs.list.ShiftLogsListFragment.LogPriority;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShiftLogsTest extends ScreenTest {

    private static final byte[] RULES = "Gate closes at 22h".getBytes(StandardCharsets.UTF_8);

    /**
     * Runs before each test and grants camera, write-storage and read-storage permissions to the
     * application under test, so permission checks made by the section see them as granted.
     */
    @Before
    public void grantStorage() {
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A log posted with the app's own service as the signed-in user, with a text file when named. */
    private static ShiftLogsJson log(String text, LogPriority priority, String fileName) {
        // blockingFirst on every call makes the helper synchronous: the upload has finished before
        // its returned AttachmentJson is referenced, and the log exists on the server before the
        // test opens the section.
        ShiftLogsService service = ShiftLogsService.Factory.Companion.create();
        List<AttachmentJson> attachments = null;
        // With no file name the attachment list stays null; otherwise the RULES bytes are uploaded
        // as a text/plain form part named file, under the given file name.
        if (fileName != null) {
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", fileName, RequestBody.create(MediaType.parse("text/plain"), RULES));
            attachments = Collections.singletonList(service.uploadAttachment(part).blockingFirst());
        }
        // Only text, priority and attachments are filled in; the value returned is the server's
        // answer, whose id censorShiftLog later uses to find the stored record.
        return service.postShiftLog(new ShiftLogsJson(null, null, null, text, priority, null, attachments)).blockingFirst();
    }

    private static RecyclerView logs(SectionActivity_ section, int count) {
        // Passes the list, found inside the fragment shown in section_container, to rows together
        // with the number of rows the caller expects: two after two seeded logs, one after a
        // single post.
        return rows(shown(section, R.id.section_container, ShiftLogsListFragment.class).getView().findViewById(R.id.logs), count);
    }

    @Test
    public void readShiftLogsAndOpenAnAttachment() throws Exception {
        signIn("manager@welvora.test", "manager123");
        log("Gate remote handed to apt 101", LogPriority.NORMAL, null);
        log("New gate rules posted", LogPriority.HIGH, "gate-rules.txt");
        // Switching to the doorman after seeding means every row has another user as author, which
        // the createdBy check below relies on.
        signInAs("doorman@welvora.test", "doorman123");

        SectionActivity_ section = section(Section.SHIFT_LOGS);
        RecyclerView logs = logs(section, 2);
        // Row 0 holds the log posted second, so the list runs newest first.
        View newest = row(logs, 0);
        assertEquals("New gate rules posted", text(newest, R.id.logContent));
        assertEquals(section.getString(R.string.high), text(newest, R.id.priority));
        assertTrue(text(newest, R.id.createdBy).startsWith("Carlos"));
        assertEquals("gate-rules.txt", text(newest, R.id.attachmentName));
        // The older log has no attachment, so its attachment card is gone, and its priority reads
        // NORMAL.
        assertEquals(View.GONE, row(logs, 1).findViewById(R.id.attachmentCard).getVisibility());
        assertEquals(section.getString(R.string.normal), text(row(logs, 1), R.id.priority));

        // Tapping the card starts an ACTION_VIEW intent whose data path must name a readable local
        // file holding exactly the RULES bytes that were uploaded.
        newest.findViewById(R.id.attachmentCard).performClick();
        Intent view = nextStarted(section);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertArrayEquals(RULES, Files.readAllBytes(new File(view.getData().getPath()).toPath()));

        SearchView search = (SearchView) ((Toolbar) section.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Submitting the query should leave only the older log, whose text contains that word; the
        // wait covers a list that updates after the submit returns.
        search.setQuery("remote", true);
        waitFor("the search result", () -> logs.getAdapter().getItemCount() == 1);
        assertEquals("Gate remote handed to apt 101", text(row(logs, 0), R.id.logContent));
    }

    @Test
    public void logsThatCannotLoadShowTheErrorDialogAndBackLeaves() {
        signIn("doorman@welvora.test", "doorman123");
        // Stopping the server before the section opens makes the log load fail.
        server.stop();
        SectionActivity_ section = section(Section.SHIFT_LOGS);
        waitShown(section, section.getString(R.string.error_get_logs));
        // A BACK key-down sent to the latest dialog must finish the whole section activity, not
        // only close the dialog.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(section.isFinishing());
    }

    @Test
    public void postShiftLog() throws Exception {
        signIn("doorman@welvora.test", "doorman123");
        SectionActivity_ section = section(Section.SHIFT_LOGS);
        shown(section, R.id.section_container, ShiftLogsListFragment.class);
        // The empty-state text appears because nothing was seeded for this test.
        waitShown(section, "No shift logs");

        // Text made only of spaces is rejected: after send, the store's shiftLogs collection is
        // still empty.
        type(section, R.id.textBox, "   ");
        click(section, R.id.send);
        assertTrue(server.store().list("shiftLogs").isEmpty());

        // HIGH is picked before anything else; the stored record is checked for that priority at
        // the end.
        click(section, R.id.highButton);
        click(section, R.id.addAttachment);
        // The add button starts an activity for a result; the test writes a file to the cache and
        // answers with that file's Uri as the picked content.
        Intent chooser = shadowOf(section).getNextStartedActivityForResult().intent;
        File file = new File(app.getCacheDir(), "broken-lamp.txt");
        Files.write(file.toPath(), RULES);
        shadowOf(section).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The send waits until attCheck shows, which the test takes as the sign of a finished
        // upload.
        waitFor("the attachment uploaded", () -> section.findViewById(R.id.attCheck).getVisibility() == View.VISIBLE);

        type(section, R.id.textBox, "Lamp broken in the garage, level -1");
        click(section, R.id.send);
        RecyclerView logs = logs(section, 1);
        assertEquals(View.VISIBLE, logs.getVisibility());
        assertEquals("Lamp broken in the garage, level -1", text(row(logs, 0), R.id.logContent));
        assertEquals("broken-lamp.txt", text(row(logs, 0), R.id.attachmentName));
        // After a successful send, the text box is emptied.
        assertEquals("", text(section.getWindow().getDecorView(), R.id.textBox));
        // The stored record must hold HIGH, the typed text, and an attachment id whose stored file
        // bytes equal RULES.
        JsonObject saved = server.store().list("shiftLogs").get(0);
        assertEquals("HIGH", saved.get("priority").getAsString());
        assertEquals("Lamp broken in the garage, level -1", saved.get("text").getAsString());
        String fileId = saved.getAsJsonArray("attachments").get(0).getAsJsonObject().get("id").getAsString();
        assertArrayEquals(RULES, server.store().file(fileId));
    }

    @Test
    public void censorShiftLog() {
        signIn("manager@welvora.test", "manager123");
        log("Delivery guy was rude to the doorman", LogPriority.NORMAL, null);
        // The second log is kept so its id can be looked up in the store after censoring.
        ShiftLogsJson censored = log("Car of apt 202 scratched by apt 101", LogPriority.HIGH, null);
        signInAs("doorman@welvora.test", "doorman123");

        SectionActivity_ section = section(Section.SHIFT_LOGS);
        RecyclerView logs = logs(section, 2);
        View newest = row(logs, 0);
        // The doorman sees the censor button on the newest row.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.censorLog).getVisibility());
        newest.findViewById(R.id.censorLog).performClick();
        // Two waits run in order: first the server record of that log turns censored, then the row
        // shows its censored mark.
        waitFor("the log censored", () -> server.store().find("shiftLogs", censored.getId()).get("censored").getAsBoolean());
        waitFor("the censored mark", () -> row(logs, 0).findViewById(R.id.censoredIndicator).getVisibility() == View.VISIBLE);
        // The button disappears from the censored row, while the other row keeps its own.
        assertEquals(View.GONE, row(logs, 0).findViewById(R.id.censorLog).getVisibility());
        assertEquals(View.VISIBLE, row(logs, 1).findViewById(R.id.censorLog).getVisibility());
        // The store's first listed log must still be uncensored; since the censored log reads true
        // above, this is the other log, untouched by the click.
        assertTrue(!server.store().list("shiftLogs").get(0).get("censored").getAsBoolean());
    }
}
