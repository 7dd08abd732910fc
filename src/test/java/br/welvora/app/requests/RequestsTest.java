package br.welvora.app.requests;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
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
import br.welvora.app.rest.entities.Request;
import br.welvora.app.widget.AddCommentView;
import br.welvora.app.widget.bottomsheet.ActionsBottomSheet;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;
import welvora.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RequestsTest extends ScreenTest {

    /** Opens a request through the app's own service, as the signed-in user. */
    static Request seed(String title, String categoryId) {
        Request r = new Request();
        r.setTitle(title);
        r.setText("About " + title);
        r.setCategoryId(categoryId);
        return RequestService.Factory.Companion.create().create(r).blockingFirst();
    }

    static RecyclerView requestList(FragmentActivity screen) {
        RequestListFragment f = waitForFragment(screen, RequestListFragment.class);
        return f.getView().findViewById(R.id.requests);
    }

    /** Grants the file permissions, then answers the file chooser the screen started with a file. */
    static void answerFilePicker(Activity screen, File file) {
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor("the file chooser", () -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].intent.getAction());
        shadow.receiveResult(started[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static void grantFiles() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File file(String name, String text) {
        try {
            File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(text.getBytes("UTF-8"));
            }
            return f;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the bottom-sheet action whose label contains the text. */
    static void sheetAction(FragmentActivity screen, String label) {
        waitFor("the actions sheet", () -> fragment(screen, ActionsBottomSheet.class) != null
                && fragment(screen, ActionsBottomSheet.class).getView() != null);
        ViewGroup cells = fragment(screen, ActionsBottomSheet.class).getView().findViewById(R.id.list);
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (texts(cells.getChildAt(i)).contains(label)) {
                assertTrue(cells.getChildAt(i).performClick());
                return;
            }
        }
        throw new AssertionError("no action " + label + " in " + texts(cells));
    }

    @Test
    public void F5_browseOpenRequestsPagedRefreshedAndSearched() {
        WorkspaceActivity workspace = signIn("resident@welvora.test", "resident123");
        for (int i = 1; i <= 12; i++) seed("Leak " + i, "rc-maintenance");
        seed("Broken gate", "rc-security");
        SectionActivity_ section = openSection(workspace, Section.TRUSTEE_DISCUSSION);
        RecyclerView list = requestList(section);
        waitFor("first page", () -> count(list) == 10);
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).contains("|Broken gate|"));
        list.scrollBy(0, 5000);
        waitFor("second page", () -> count(list) == 13);

        RequestsFragment requests = fragment(section, RequestsFragment.class);
        waitFor("the search box", () -> {
            section.invalidateOptionsMenu();
            return requests.getSearchView() != null;
        });
        requests.getSearchView().setQuery("gate", true);
        waitFor("one match", () -> count(list) == 1);
        requests.getSearchView().setQuery("no such request", true);
        waitFor("empty state", () -> section.findViewById(R.id.emptyState).getVisibility() == View.VISIBLE);

        seed("Noisy neighbour", "rc-general");
        pullToRefresh(section.findViewById(R.id.refresh));
        waitFor("refreshed list", () -> count(list) == 10 && texts(row(list, 0)).contains("|Noisy neighbour|"));
    }
}
