/*
 * Shared helpers for Robolectric screen tests. They find fragments at any nesting depth, lay out a
 * RecyclerView far enough to reach a row, and flatten a view tree's visible texts into one
 * searchable string. They also drive dialogs, snackbars, bottom sheets, the file chooser and
 * pull-to-refresh. Most waits wrap a condition in the base test's waitFor. waitFrames, and
 * confirmSuccess through it, instead advance the main looper clock themselves for screens whose
 * frames are paused.
 */
package br.welvora.app.requests;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

import br.welvora.app.AppTest;
import br.welvora.app.R;
import br.welvora.app.widget.bottomsheet.ActionsBottomSheet;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.menu.MenuSectionsAdapter;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the residents, requests and assignments tests: menu sections, lists, texts, dialogs. */
public abstract class ScreenTest extends AppTest {

    /** The first fragment of that type anywhere in the activity (nested managers included), or null. */
    protected static <T> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Searches depth-first in the manager's list order. Each fragment is checked before its child
     * fragments, so an outer match wins over a nested one; null when nothing matches.
     */
    private static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    protected static <T> T waitForFragment(FragmentActivity activity, Class<T> type) {
        // A fragment can be attached before its view is created, so the wait also requires a view.
        // The lookup runs again on every check.
        waitFor(type.getSimpleName(), () -> fragment(activity, type) != null
                && ((Fragment) fragment(activity, type)).getView() != null);
        return fragment(activity, type);
    }

    protected static int count(RecyclerView list) {
        // Zero while no adapter is set, so conditions can poll a list before it is filled.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Lays the list out tall enough and returns the row view at position i. */
    protected static View row(RecyclerView list, int i) {
        // A 20000-pixel tall exact layout makes the list bind as many rows as fit.
        // findViewHolderForAdapterPosition only finds bound positions, so a row beyond that height
        // fails the assertion.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        assertTrue("row " + i, holder != null);
        return holder.itemView;
    }

    /** All shown texts under a view, joined by '|'. */
    protected static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        // For example, a row showing a title and a subtitle gives "Title|Subtitle". Callers wrap a
        // text in bars to match it whole.
        return String.join("|", out);
    }

    private static void collect(View v, List<String> out) {
        // Views that are INVISIBLE or GONE are skipped together with all their children, so hidden
        // views never add text.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so no empty segments appear between bars.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    protected static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Waits for a shown dialog and returns it. */
    protected static Dialog dialog() {
        // Only the latest dialog is checked; an older dialog still showing is not returned.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected static void menu(Activity a, int id) {
        // Clicks the options menu item through Robolectric's shadow without opening any menu UI.
        shadowOf(a).clickMenuItem(id);
    }

    /** With frames paused: moves the clock a frame at a time (so layout passes run) until the condition holds. */
    protected static void waitFrames(String what, java.util.function.BooleanSupplier condition) {
        // The 20-second limit is measured in real time, not on the looper clock.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Each pass advances the paused main looper by 20 ms of clock, running what was
            // scheduled for that frame, then checks the condition. The short real sleep lets
            // background threads post their work.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Waits (frames paused) for the success dialog, checks its headline and taps its button. */
    protected static void confirmSuccess(FragmentActivity screen, String headline) {
        // The success dialog is a fragment tagged "success". It must have a view before its texts
        // can be read.
        waitFrames("the success dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("success") != null
                && screen.getSupportFragmentManager().findFragmentByTag("success").getView() != null);
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("success").getView();
        assertTrue(texts(dialog), texts(dialog).contains(headline));
        dialog.findViewById(R.id.confirm).performClick();
        // Confirming the dialog must finish the screen.
        assertTrue(screen.isFinishing());
    }

    /** The text of the latest Snackbar shown on the screen, or "". */
    protected static String snackbar(Activity screen) {
        List<View> found = new ArrayList<>();
        collectById(screen.getWindow().getDecorView(), android.support.design.R.id.snackbar_text, found);
        // Several snackbars may be in the tree, and the last one in traversal order is taken. An
        // empty string means none is shown, so equality checks keep failing until one appears.
        return found.isEmpty() ? "" : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    private static void collectById(View v, int id, List<View> out) {
        // Unlike collect, this visits every view whatever its visibility.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectById(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** Pulls the list down, as a user refreshes it. */
    public static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout refresh) {
        try {
            // Reads the refresh listener from the layout's private field and calls it directly,
            // skipping the drag gesture and its animation. If the field is not found, the test
            // fails with an AssertionError.
            java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static String str(int id) {
        // Resolves the string against the running application's resources, so comparisons use the
        // same text the screens show.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** Grants the file permissions, then answers the file chooser the screen started with a file. */
    protected static void answerFilePicker(Activity screen, File file) {
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each getNextStartedActivityForResult call removes one intent from the queue, so earlier
        // non-chooser intents are consumed and dropped while waiting. This helper grants nothing
        // itself; tests call grantFiles first.
        waitFor("the file chooser", () -> (started[0] = shadow.getNextStartedActivityForResult()) != null
                && Intent.ACTION_CHOOSER.equals(started[0].intent.getAction()));
        // The answer goes back under the chooser's own intent, with RESULT_OK and a file URI as
        // its data.
        shadow.receiveResult(started[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    protected static void grantFiles() {
        // Grants the camera and both storage permissions to the application.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the bottom-sheet action whose label contains the text. */
    protected static void sheetAction(FragmentActivity screen, String label) {
        View[] cell = new View[1];
        waitFor("the action " + label, () -> {
            for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // Sheets that are being removed or have no view are skipped, so a sheet still
                // dismissing from an earlier action is not matched.
                if (!(f instanceof ActionsBottomSheet) || f.getView() == null || f.isRemoving()) continue;
                ViewGroup cells = f.getView().findViewById(R.id.list);
                for (int i = 0; i < cells.getChildCount(); i++) {
                    // If several cells match, the last one found wins. The holder keeps the cell
                    // after the loop, so the wait ends on the first pass that finds one.
                    if (texts(cells.getChildAt(i)).contains(label)) cell[0] = cells.getChildAt(i);
                }
            }
            return cell[0] != null;
        });
        // The click goes to the cell's root view. performClick is true only when that view has a
        // click listener.
        assertTrue(cell[0].findViewById(R.id.root).performClick());
    }
}
