/*
 * Shared base class for the lobby, package and car request screen tests, built on AppTest. Before
 * each test it grants the camera and storage permissions. Its `waitFor` advances the main looper's
 * clock on every poll, and every waiting helper here goes through it, so display frames run while
 * tests wait. The other helpers follow activities as they start, find resumed fragments, lay out
 * list rows to reach their views, read and set text, and make dates and lobby authorizations for
 * seeding.
 */
package br.welvora.app.lobby;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import br.welvora.app.AppTest;
import br.welvora.app.R;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.menu.MenuSectionsAdapter;
import br.welvora.app.workspace.section.SectionActivity_;
import br.welvora.app.workspace.toolbar.omnisearch.OmniSearchActivity;
import br.welvora.app.workspace.toolbar.omnisearch.ShortcutAdapter;
import br.welvora.app.workspace.toolbar.omnisearch.ShortcutType;
import io.solmetia.core.data.Section;
import io.solmetia.core.data.UserContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Screen helpers for the lobby, package and car request tests: Menu sections, shortcuts, lists, results. */
public abstract class LobbyScreens extends AppTest {

    @Before
    public void grantPermissions() {
        // Granted before every test, so screens that need the camera or storage open without a
        // prompt.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** As AppTest's, letting 16 ms of clock pass each round, so display frames (paused or not) run too. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        AppTest.waitFor(what, () -> {
            // Each poll advances the clock by 16 ms, about one frame, which runs the tasks and
            // frame callbacks that have fallen due before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.getAsBoolean();
        });
    }

    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        // `getNextStartedActivity` takes the intent off the queue, so each intent is returned
        // once; the array lets the lambda keep it.
        waitFor("an activity started from " + from.getClass().getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        // Fails if the next started activity is not the expected screen, before that screen is
        // built from the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Signs in, and drops the screens the workspace opens over itself (walkthrough, banners). */
    @Override
    protected WorkspaceActivity signIn(String email, String password) {
        WorkspaceActivity workspace = super.signIn(email, password);
        // After idling, every activity the workspace started over itself is dropped, so the next
        // `nextStarted` sees only activities the test itself opens.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf((Application) app).getNextStartedActivity() != null) ;
        return workspace;
    }

    protected WorkspaceActivity signInAs(String email, String password) {
        // The current user is logged out first so that the sign-in starts a fresh session for the
        // other account.
        UserContext.get(app).logout(app);
        return signIn(email, password);
    }

    /** Taps the workspace's search box, then the shortcut, and opens the screen it starts. */
    protected static <T extends Activity> T shortcut(WorkspaceActivity workspace, ShortcutType type, Class<T> screen) {
        click(workspace, R.id.omniSearch);
        OmniSearchActivity omni = open(workspace, OmniSearchActivity.class);
        RecyclerView list = omni.findViewById(R.id.shortcuts);
        // The shortcut's index in the adapter's list is also its row position; −1 means it was not
        // offered.
        int index = ((ShortcutAdapter) list.getAdapter()).getShortcuts().indexOf(type);
        assertTrue(type + " offered", index >= 0);
        row(list, index).findViewById(R.id.shortcutRoot).performClick();
        return open(omni, screen);
    }

    /** Waits for the fragment of that type in the container (or any child container), resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(FragmentManager fm, int container, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitFor(type.getSimpleName() + " showing", () -> {
            found[0] = fm.findFragmentById(container);
            // A match needs the right type, a resumed state and a view; the last two wait out
            // fragments that are added but not yet ready.
            return type.isInstance(found[0]) && found[0].isResumed() && found[0].getView() != null;
        });
        return (T) found[0];
    }

    protected static <T extends Fragment> T shown(FragmentActivity screen, int container, Class<T> type) {
        return shown(screen.getSupportFragmentManager(), container, type);
    }

    /** Waits until the list holds that many rows. */
    protected static RecyclerView rows(View list, int count) {
        RecyclerView recycler = (RecyclerView) list;
        waitFor(count + " rows", () -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == count
                && recycler.getVisibility() == View.VISIBLE);
        return recycler;
    }

    /** The view of a row, laid out. */
    protected static View row(RecyclerView recycler, int position) {
        // Measuring and laying out at a fixed 1080 by 8000 makes the list bind holders for its
        // rows; only positions that fit in that area get a holder.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 8000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a view the user can see and use. */
    protected static void tap(View parent, int id) {
        View view = parent.findViewById(id);
        // The failure message names the view's resource entry, and the click happens only if the
        // view is both shown and enabled.
        assertTrue(parent.getResources().getResourceEntryName(id) + " usable", view.isShown() && view.isEnabled());
        view.performClick();
    }

    protected static void typeIn(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static void waitToast(int text) {
        waitFor("toast " + string(text), () -> string(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Noon of today plus days, on this device's clock. */
    protected static Date noon(int days) {
        Calendar c = Calendar.getInstance();
        // Only the hour and minute are set, so seconds and milliseconds keep the current time's
        // values; noon(1) gives tomorrow at 12:00 plus those seconds.
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** An authorization saved with the app's own service as the signed-in user; to null = no end date. */
    protected LobbyAuthJson auth(String name, boolean service, Date from, Date to) {
        LobbyAuthJson a = new LobbyAuthJson();
        a.authName = name;
        a.service = service;
        a.authFromDate = from;
        // With no end date, the unlimited flag is set and authToDate repeats the start date, so
        // the field is never null.
        a.authToDateUnlimited = to == null;
        a.authToDate = to == null ? from : to;
        // Saved through the app's lobby service as the signed-in user, and returned as the service
        // gives it back.
        return RestCatalog_.getInstance_(app).getLobbyService().saveAuth(a);
    }
}
