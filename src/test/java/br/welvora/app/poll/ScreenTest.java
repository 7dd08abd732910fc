package br.welvora.app.poll;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import br.welvora.app.AppTest;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;
import io.solmetia.core.data.UserContext;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screen helpers for the communication tests (polls, invites, shift logs). */
public abstract class ScreenTest extends AppTest {

    /** Opens a section the way the Menu tab does. */
    protected SectionActivity_ section(Section section) {
        Intent intent = new Intent(app, SectionActivity_.class);
        intent.putExtra("SECTION", (Serializable) section);
        return start(SectionActivity_.class, intent);
    }

    /** Logs the current user out and another one in (screens the last workspace started are dropped). */
    protected WorkspaceActivity signInAs(String email, String password) {
        while (shadowOf((Application) app).getNextStartedActivity() != null) ;
        UserContext.get(app).logout(app);
        return signIn(email, password);
    }


    /** Like waitFor, letting 20 ms of frames pass each round. */
    protected static void settle(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }


    /** Waits for the fragment showing in the container, and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(FragmentActivity screen, int container, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitFor(type.getSimpleName() + " showing", () -> {
            found[0] = screen.getSupportFragmentManager().findFragmentById(container);
            return type.isInstance(found[0]) && found[0].isResumed() && found[0].getView() != null;
        });
        return (T) found[0];
    }

    /** Waits until the list holds that many rows. */
    protected static RecyclerView rows(View list, int count) {
        RecyclerView recycler = (RecyclerView) list;
        waitFor(count + " rows", () -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == count);
        return recycler;
    }

    /** The view of a row, laid out. */
    protected static View row(RecyclerView recycler, int position) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 5000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether a view under the screen or its latest dialog shows the text (snackbars included). */
    protected static boolean shows(Activity screen, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return has(screen.getWindow().getDecorView(), text)
                || (dialog != null && dialog.isShowing() && has(dialog.getWindow().getDecorView(), text));
    }

    protected static void waitShown(Activity screen, String text) {
        waitFor("\"" + text + "\" shown", () -> shows(screen, text));
    }

    private static boolean has(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (has(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Presses the positive button of the confirmation dialog showing. */
    protected static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
