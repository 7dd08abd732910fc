/*
 * Robolectric tests that drive the request screens as a user would. Each test signs in, creates
 * data through the app's own REST services, then opens the trustee-discussion section and taps,
 * types and scrolls until the screen shows the expected state. Results are checked both on screen
 * and in the test backend's store, where created requests, comments and views are kept. Data setup
 * follows signIn, because the services post as the signed-in session. ScreenTest supplies the
 * helpers that locate fragments, rows, joined texts, sheets and dialogs.
 */
package br.welvora.app.requests;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import android.widget.TextView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;

import java.io.File;
import java.io.IOException;

import br.welvora.app.R;
import br.welvora.app.requests.categories.FilteredRequestListActivity;
import br.welvora.app.requests.categories.RequestCategoriesFragment;
import br.welvora.app.requests.comments.RequestCommentsActivity;
import br.welvora.app.requests.create.CreateRequestActivity;
import br.welvora.app.requests.detail.RequestDetailActivity;
import br.welvora.app.requests.detail.changecategory.RequestChangeCategoryActivity;
import br.welvora.app.requests.list.RequestListFragment;
import br.welvora.app.rest.api.RequestService;
import br.welvora.app.rest.api.AttachmentService;
import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.Request;
import br.welvora.app.widget.attachments.view.AttachmentViewerView;
import io.solmetia.core.data.UserDataJson;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;
import io.solmetia.core.util.Time;
import welvora.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RequestsTest extends ScreenTest {

    /** Opens a request through the app's own service, as the signed-in user. */
    static Request seed(String title, String categoryId) {
        // Only title, text and category are set, and the text is derived from the title: seeding
        // "Leak 1" stores "About Leak 1" as its body.
        Request r = new Request();
        r.setTitle(title);
        r.setText("About " + title);
        r.setCategoryId(categoryId);
        // blockingFirst waits for the service's first emission, so the request exists on the
        // backend before the caller opens any list.
        return RequestService.Factory.Companion.create().create(r).blockingFirst();
    }

    static RecyclerView requestList(FragmentActivity screen) {
        // The fragment must also have a view, otherwise getView() would return null here.
        RequestListFragment f = waitForFragment(screen, RequestListFragment.class);
        return f.getView().findViewById(R.id.requests);
    }

    @Test
    public void browseOpenRequestsPagedRefreshedAndSearched() {
        WorkspaceActivity workspace = signIn("resident@welvora.test", "resident123");
        // Thirteen requests are seeded in all: twelve maintenance leaks, then one security request
        // last.
        for (int i = 1; i <= 12; i++) seed("Leak " + i, "rc-maintenance");
        seed("Broken gate", "rc-security");
        SectionActivity_ section = openSection(workspace, Section.TRUSTEE_DISCUSSION);
        RecyclerView list = requestList(section);
        // The first load shows ten of the thirteen rows.
        waitFor("first page", () -> count(list) == 10);
        // The request created last must head the list. Passing texts as the message prints the
        // row's real texts on failure. The bars around the title make it match a whole text only,
        // not the "About Broken gate" segment.
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).contains("|Broken gate|"));
        // Scrolling far past the end loads the next page, giving 10 + the remaining 3 = 13 rows.
        list.scrollBy(0, 5000);
        waitFor("second page", () -> count(list) == 13);

        RequestsFragment requests = fragment(section, RequestsFragment.class);
        // The search view exists only after the options menu has been built, so the menu is
        // invalidated on every check until the view appears.
        waitFor("the search box", () -> {
            section.invalidateOptionsMenu();
            return requests.getSearchView() != null;
        });
        // Passing true submits the query so the list reloads filtered; of the seeded titles, only
        // the security request contains "gate".
        requests.getSearchView().setQuery("gate", true);
        waitFor("one match", () -> count(list) == 1);
        requests.getSearchView().setQuery("no such request", true);
        // A query matching nothing must show the empty-state view instead of rows.
        waitFor("empty state", () -> section.findViewById(R.id.emptyState).getVisibility() == View.VISIBLE);

        // A fourteenth request, seeded after the list loaded, can only appear through the refresh.
        seed("Noisy neighbour", "rc-general");
        pullToRefresh(section.findViewById(R.id.refresh));
        // The empty state was showing, so the list must be visible again. The reload shows the
        // first page, ten of fourteen rows, with the newest request on top.
        waitFor("refreshed list", () -> list.getVisibility() == View.VISIBLE && count(list) == 10);
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).contains("|Noisy neighbour|"));
    }

    /** Uploads a file as the request screens do, and returns what the server made of it. */
    static AttachmentJson upload(File file) {
        // The multipart part is named "file" and carries the raw bytes as octet-stream under the
        // file's own name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        try {
            // The raw response body is read as a string and parsed by Gson, so the result holds
            // whatever fields the server sent back.
            String json = AttachmentService.Factory.Companion.create()
                    .uploadAttachment("/api/v1/requests/attachments", part, "condo-1").blockingFirst().string();
            return new Gson().fromJson(json, AttachmentJson.class);
        } catch (IOException e) {
            // An IO failure becomes an AssertionError, so the test fails here and callers need not
            // declare IOException.
            throw new AssertionError(e);
        }
    }

    /** Signs in as the manager and opens a request for Ana, with a photo and a PDF; returns its detail. */
    private RequestDetailActivity managerOpensRequestForAna() {
        // Signed in as the manager, the request is created in the resident's name, with only the
        // user id set on the target.
        WorkspaceActivity workspace = signIn("manager@welvora.test", "manager123");
        Request r = new Request();
        r.setTitle("Cracked window");
        r.setText("Hall window of block A");
        r.setCategoryId("rc-maintenance");
        UserDataJson ana = new UserDataJson();
        ana.id = "u-resident";
        r.setCreatedInNameOf(ana);
        // Both files are uploaded first, and their server answers are attached: one image and one
        // PDF, so the detail has content for both the gallery and the files pager.
        r.setAttachments(java.util.Arrays.asList(upload(deviceFile("window.jpg", "jpeg bytes")), upload(deviceFile("quote.pdf", "pdf bytes"))));
        RequestService.Factory.Companion.create().create(r).blockingFirst();
        SectionActivity_ section = openSection(workspace, Section.TRUSTEE_DISCUSSION);
        RecyclerView list = requestList(section);
        // Exactly one request exists, so row 0 is this one.
        waitFor("the request", () -> count(list) == 1);
        row(list, 0).performClick();
        return open(section, RequestDetailActivity.class);
    }

    private static String requestStatus(BackendServer server) {
        // Reads the first stored request. The tests that call this create exactly one, so index 0
        // is that request.
        return server.store().list("requests").get(0).get("status").getAsString();
    }

    @Test
    public void browseCategoriesThenOneCategorysRequests() {
        WorkspaceActivity workspace = signIn("resident@welvora.test", "resident123");
        seed("Broken gate", "rc-security");
        seed("Dark corridor", "rc-security");
        seed("Leak", "rc-maintenance");
        SectionActivity_ section = openSection(workspace, Section.TRUSTEE_DISCUSSION);
        // The secondary action switches the section to the categories fragment.
        click(section, R.id.actionSecondary);
        RecyclerView categories = waitForFragment(section, RequestCategoriesFragment.class).getView().findViewById(R.id.categories);
        waitFor("categories", () -> count(categories) == 7);
        View security = null;
        // The scan keeps the last row whose joined texts begin with the security label. startsWith
        // tolerates further texts after the label.
        for (int i = 0; i < count(categories); i++) if (texts(row(categories, i)).startsWith("Segurança")) security = row(categories, i);
        security.performClick();
        FilteredRequestListActivity filtered = open(section, FilteredRequestListActivity.class);
        // The filtered screen is titled with the chosen category's label.
        assertEquals("Segurança", filtered.getSupportActionBar().getTitle());
        RecyclerView list = requestList(filtered);
        // Only the two security requests appear, with the later-seeded one first.
        waitFor("the category's requests", () -> count(list) == 2);
        assertTrue(texts(row(list, 0)).contains("|Dark corridor|"));
        assertTrue(texts(row(list, 1)).contains("|Broken gate|"));
    }

    @Test
    public void openNewRequestWithAttachment() {
        SectionActivity_ section = openSection(signIn("resident@welvora.test", "resident123"), Section.TRUSTEE_DISCUSSION);
        // The add menu item opens the create form.
        menu(section, R.id.add);
        CreateRequestActivity create = open(section, CreateRequestActivity.class);
        Spinner categories = create.findViewById(R.id.categories);
        // Waits until the category spinner has its adapter with the expected entries, because the
        // selection below reads that adapter.
        waitFor("categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 5);
        type(create, R.id.requestTitle, "Elevator stuck");
        // Saving with only a title filled creates nothing; a snackbar asks for the mandatory
        // fields instead.
        click(create, R.id.save);
        waitFor("mandatory warning", () -> snackbar(create).equals(str(R.string.fill_all_mandatory)));
        type(create, R.id.description, "Stops between floors 2 and 3");
        // Lays the whole window out at a fixed 1080 by 1920 size, so the form's views are measured
        // and placed before the selection and the trail tap below.
        View root = create.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            // setSelection with animate false selects the matching entry at once.
            if (categories.getAdapter().getItem(i).toString().equals("Segurança")) categories.setSelection(i, false);
        }

        // Permissions are granted before the add tap so the screen can go on to start the file
        // chooser.
        grantFiles();
        ViewGroup trail = create.findViewById(R.id.trail);
        // The add button sits in the trail's last child. performClick returns true only when a
        // click listener handled the tap.
        assertTrue(trail.getChildAt(trail.getChildCount() - 1).findViewById(R.id.add).performClick());
        answerFilePicker(create, deviceFile("elevator.pdf", "report"));
        // Waits until the screen's attachment list holds the picked file.
        waitFor("attachment uploaded", () -> create.attachments.getAttachments().size() == 1);

        // Frames are paused before saving because confirmSuccess steps the looper clock frame by
        // frame to reach the success dialog.
        pauseFrames();
        click(create, R.id.save);
        confirmSuccess(create, str(R.string.created));
        // The first stored request must carry the typed title, the category picked in the spinner
        // and the attached file's name.
        JsonObject saved = server.store().list("requests").get(0);
        assertEquals("Elevator stuck", saved.get("title").getAsString());
        assertEquals("rc-security", saved.get("categoryId").getAsString());
        assertEquals("elevator.pdf", saved.getAsJsonArray("attachments").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void viewRequestGalleryFilesAndSeenBy() {
        // The manager opens a request that has a photo and a PDF attached.
        RequestDetailActivity detail = managerOpensRequestForAna();
        assertTrue(texts(detail), texts(detail).contains("Cracked window"));
        // The gallery is shown, while the files pager holds a single page even though two files
        // were attached.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.gallery).getVisibility());
        AttachmentViewerView files = detail.findViewById(R.id.attachments);
        assertEquals(1, ((android.support.v4.view.ViewPager) files.findViewById(R.id.attachmentsPager)).getAdapter().getCount());
        // Opening the detail records exactly one view on the backend.
        waitFor("manager's view", () -> server.store().list("views").size() == 1);

        grantFiles();
        // The pager is laid out at 1080 by 400 so that its first page exists as a child and can be
        // clicked.
        ViewGroup pager = files.findViewById(R.id.attachmentsPager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 400);
        pager.getChildAt(0).performClick();
        // A one-element array lets the lambda hand back the intent it took. Each poll removes one
        // started intent from the queue, so intents other than ACTION_VIEW are dropped until the
        // viewer appears.
        Intent[] started = new Intent[1];
        waitFor("the file viewer", () -> (started[0] = shadowOf(detail).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()));
        Intent viewer = started[0];
        // The viewer intent's data URI must point at the PDF.
        assertTrue(viewer.getData().toString(), viewer.getData().toString().contains("quote.pdf"));

        while (shadowOf(detail).getNextStartedActivity() != null) ;
        // The queue of started intents was emptied just above, so nothing from the manager's
        // session is left behind. Now the resident signs in and opens the same request.
        WorkspaceActivity anaSpace = signIn("resident@welvora.test", "resident123");
        SectionActivity_ section = openSection(anaSpace, Section.TRUSTEE_DISCUSSION);
        RecyclerView list = requestList(section);
        waitFor("Ana's request", () -> count(list) == 1);
        row(list, 0).performClick();
        RequestDetailActivity anaDetail = open(section, RequestDetailActivity.class);
        // The manager's view makes the seen-by marker visible to the resident, and the resident
        // gets no actions button.
        waitFor("seen by management", () -> anaDetail.findViewById(R.id.seenBy).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, anaDetail.findViewById(R.id.actions).getVisibility());
    }

    @Test
    public void adminChangesRequestStatus() {
        RequestDetailActivity detail = managerOpensRequestForAna();
        // The actions button opens a bottom sheet, and sheetAction taps the in-process entry by
        // its label.
        click(detail, R.id.actions);
        sheetAction(detail, str(R.string.trustee_discussion_status_inprocess));
        // The stored status and the shown label are awaited one after the other.
        waitFor("in process", () -> requestStatus(server).equals("inprocess"));
        waitFor("status shown", () -> ((TextView) detail.findViewById(R.id.status)).getText().toString()
                .equals(str(R.string.trustee_discussion_status_inprocess)));

        click(detail, R.id.actions);
        sheetAction(detail, str(R.string.trustee_discussion_status_closed));
        waitFor("closed", () -> requestStatus(server).equals("closed"));
        // This only checks that the label moved off in-process, not which closed text is shown.
        waitFor("closed shown", () -> !((TextView) detail.findViewById(R.id.status)).getText().toString()
                .equals(str(R.string.trustee_discussion_status_inprocess)));
        click(detail, R.id.actions);
        // Reopening a closed request sets the status back to "inprocess".
        sheetAction(detail, str(R.string.reopen_request));
        waitFor("reopened", () -> requestStatus(server).equals("inprocess"));
    }

    @Test
    public void adminMovesRequestToAnotherCategory() {
        RequestDetailActivity detail = managerOpensRequestForAna();
        click(detail, R.id.actions);
        sheetAction(detail, str(R.string.request_change_category));
        // The change-category screen is started from the detail's actions sheet.
        RequestChangeCategoryActivity change = open(detail, RequestChangeCategoryActivity.class);
        ViewGroup categories = change.findViewById(R.id.categories);
        waitFor("categories", () -> categories.getChildCount() > 0);
        // The change button is disabled before any category is picked.
        assertFalse(change.findViewById(R.id.change).isEnabled());
        for (int i = 0; i < categories.getChildCount(); i++) {
            View item = categories.getChildAt(i);
            // The request's current category, maintenance, is marked in its row. Tapping the
            // suggestions row's card picks it.
            if (texts(item).startsWith("Manutenção")) assertEquals(View.VISIBLE, item.findViewById(R.id.current).getVisibility());
            if (texts(item).startsWith("Sugestões")) item.findViewById(R.id.card).performClick();
        }
        click(change, R.id.change);
        // Confirming finishes the change screen.
        assertTrue(change.isFinishing());
        // Robolectric does not hand a finished activity's result back to its caller, so the result
        // code and intent are delivered to the detail by hand.
        shadowOf(detail).receiveResult(new Intent(detail, RequestChangeCategoryActivity.class),
                shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        // Once the detail applies the result, the stored category becomes suggestions and the
        // shown label follows.
        waitFor("moved", () -> server.store().list("requests").get(0).get("categoryId").getAsString().equals("rc-suggestions"));
        waitFor("category shown", () -> ((TextView) detail.findViewById(R.id.category)).getText().toString().equals("Sugestões"));
    }

    @Test
    public void readAndAddCommentsWithAttachment() {
        RequestDetailActivity detail = managerOpensRequestForAna();
        click(detail, R.id.comments);
        RequestCommentsActivity comments = open(detail, RequestCommentsActivity.class);
        // A request without comments opens to the empty state, with send disabled while the text
        // box is empty.
        waitFor("empty state", () -> comments.findViewById(R.id.emptyState).getVisibility() == View.VISIBLE);
        assertFalse(comments.findViewById(R.id.send).isEnabled());

        type(comments, R.id.textBox, "A glazier comes on Monday");
        click(comments, R.id.send);
        RecyclerView list = comments.findViewById(R.id.comments);
        // Sending the typed text adds one row to the comments list.
        waitFor("first comment", () -> count(list) == 1);

        grantFiles();
        // The attach button starts the file chooser. attCheck becomes visible once the picked file
        // is attached to the draft.
        click(comments, R.id.addAttachment);
        answerFilePicker(comments, deviceFile("invoice.pdf", "invoice"));
        waitFor("attached", () -> comments.findViewById(R.id.attCheck).getVisibility() == View.VISIBLE);
        type(comments, R.id.textBox, "Invoice attached");
        click(comments, R.id.send);
        waitFor("second comment", () -> count(list) == 2);
        assertTrue(texts(row(list, 1)), texts(row(list, 1)).contains("Invoice attached"));
        // Stored comments keep their send order: the first holds text only, the second the invoice
        // attachment.
        java.util.List<JsonObject> saved = server.store().list("requestComments");
        assertEquals("A glazier comes on Monday", saved.get(0).get("text").getAsString());
        assertEquals("invoice.pdf", saved.get(1).getAsJsonArray("attachments").get(0).getAsJsonObject().get("name").getAsString());

        // Going back sets the comments screen's result. It is delivered to the detail by hand so
        // the detail can update its comment count label.
        comments.onBackPressed();
        shadowOf(detail).receiveResult(new Intent(detail, RequestCommentsActivity.class),
                shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        // The label is the comment count followed by the comments title, two here.
        assertEquals("2 " + str(R.string.comments_title), ((TextView) detail.findViewById(R.id.commentsLabel)).getText().toString());
    }

    @Test
    public void commentAgesCountWholeDaysAndAnyMonthUnderTwo() {
        // now is read before each call, so the measured age runs a few milliseconds past the
        // offset. For example, 12 * hour is 43,200,000 ms and still reads as 12 whole hours.
        long now = System.currentTimeMillis(), hour = 3600_000L;
        assertEquals("H ago: 12", Time.INSTANCE.getTimeDiff(app, now - 12 * hour));
        assertEquals("Days ago: 4", Time.INSTANCE.getTimeDiff(app, now - 4 * 24 * hour));
        // Forty-five days must fall in the single-month text, month_ago.
        assertEquals(str(R.string.month_ago), Time.INSTANCE.getTimeDiff(app, now - 45 * 24 * hour));
    }
}
