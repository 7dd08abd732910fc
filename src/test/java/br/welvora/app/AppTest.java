package br.welvora.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import br.welvora.app.authentication.login.LoginActivity;
import br.welvora.app.base.BusProvider;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.menu.MenuSectionsAdapter;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;
import io.solmetia.core.data.UserContext;
import io.solmetia.core.util.NetworkPreferences;
import welvora.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's real screens under Robolectric against a fresh backend replacement (stubs/server) per test: starts
 * them, lets background work finish, follows where they go.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;
    protected Context app;

    @Before
    public void startBackend() {
        server = BackendServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The app's backend setting, as the start command sets it; the session of an earlier test is dropped.
        app.getSharedPreferences("url", Context.MODE_PRIVATE).edit().putString("url", server.baseUrl()).commit();
        UserContext.get(app).logout(app);
        NetworkPreferences.INSTANCE.setRestUrl(app);
        // The app's event bus is a process singleton: screens of an earlier test would still be registered on it.
        try {
            Field bus = BusProvider.class.getDeclaredField("bus");
            bus.setAccessible(true);
            bus.set(BusProvider_.getInstance_(app), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, while background threads (Rx, coroutines, AA) finish. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Waits until a list has stopped loading for 500 ms, so that a second request still in flight would show. */
    protected static void settled(String what, BooleanSupplier idle) {
        long quiet = System.currentTimeMillis() + 500;
        waitFor(what, () -> idle.getAsBoolean() && System.currentTimeMillis() > quiet);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Waits until the activity starts another one, and returns that intent. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the activity to start the given screen, and opens it with the app's intent. */
    protected static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Lets the screens settle, then drops what was started over them (walkthrough, banners). */
    protected static void drain(Activity any) {
        waitFor("screens settled", () -> true);
        while (shadowOf(any).getNextStartedActivity() != null) {
            // started over the screen, not under test here
        }
    }

    /** Hands the finished child's result back to the screen that started it for a result. */
    protected static void returnResult(Activity parent, Intent started, Activity child) {
        waitFor(child.getClass().getSimpleName() + " finished", child::isFinishing);
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue("clickable view " + screen.getResources().getResourceEntryName(id), view.performClick());
    }

    /**
     * From now on display frames run only when the clock moves: called before a step that shows the success dialog,
     * whose endless rocking animation would otherwise keep the main looper busy for ever.
     */
    protected static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Taps the section's row in the workspace Menu and opens the SectionActivity it starts. */
    protected static SectionActivity_ openSection(WorkspaceActivity workspace, Section section) {
        waitFor("the menu", () -> menuList(workspace.getSupportFragmentManager()) != null);
        RecyclerView list = menuList(workspace.getSupportFragmentManager());
        // Drops what the workspace opened over itself (walkthrough), which would otherwise answer a later wait.
        while (shadowOf(workspace).getNextStartedActivity() != null) continue;
        MenuSectionsAdapter adapter = (MenuSectionsAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (holder instanceof MenuSectionsAdapter.SectionViewHolder
                    && ((MenuSectionsAdapter.SectionViewHolder) holder).section == section) {
                holder.itemView.performClick();
                return open(workspace, SectionActivity_.class);
            }
        }
        throw new AssertionError("no menu row for " + section);
    }

    private static RecyclerView menuList(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            View list = f.getView() == null ? null : f.getView().findViewById(R.id.sections);
            if (list instanceof RecyclerView && ((RecyclerView) list).getAdapter() instanceof MenuSectionsAdapter) return (RecyclerView) list;
        }
        return null;
    }

    /** A file a user picks on the device. */
    protected static File deviceFile(String name, String text) {
        try {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through LoginActivity as a user does, and returns the workspace it opens. */
    protected WorkspaceActivity signIn(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, R.id.buttonLogin);
        return open(login, WorkspaceActivity.class);
    }
}
