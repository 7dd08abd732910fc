/*
 * Runs the app from its launcher intent under Robolectric on a 360×640 dp screen, against a
 * BackendServer started for the run, and reports the screen it settles on. start() stores the
 * server's address, builds SplashActivity, then hands each screen to follow(), which idles the
 * main looper and builds every activity the current screen starts, recording them in screens. With
 * an email property set, it goes from onboarding to login, fills the form, and taps through a
 * walkthrough if one appears. report() then prints the final screen's class and visible texts and
 * writes a PNG of it.
 */
package br.welvora.app.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import br.welvora.app.R;
import br.welvora.app.authentication.login.LoginActivity;
import br.welvora.app.authentication.splash.SplashActivity;
import br.welvora.app.onboarding.OnboardingActivity;
import io.solmetia.core.widgets.wakthrough.WalkthroughActivity;
import welvora.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Launches SplashActivity as a phone's launcher would, follows the screens the app opens, and reports the last. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Phone {

    @Test
    public void start() throws IOException {
        // Both default to empty; an empty email skips the whole log-in branch, so the run reports
        // whatever screen the app reaches on its own.
        String email = System.getProperty("welvora.email", "");
        String password = System.getProperty("welvora.password", "");
        // Its address is read back through baseUrl() below; the finally block stops it even when
        // an assertion fails on the way.
        BackendServer server = BackendServer.start(0);
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The app's one backend setting: NetworkPreferences derives every root from it.
            app.getSharedPreferences("url", Context.MODE_PRIVATE).edit().putString("url", server.baseUrl()).commit();
            // The same intent a home-screen launcher sends; setup() takes SplashActivity through
            // create, start and resume before follow() watches what it opens.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = follow(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
            if (!email.isEmpty()) {
                if (screen instanceof OnboardingActivity) {
                    // From onboarding this button leads to the login screen, which follow() then
                    // builds.
                    screen.findViewById(R.id.goToLogin).performClick();
                    screen = follow(screen);
                }
                // Any other screen here means the app did not route to log-in, so the run fails
                // with that screen's class name.
                if (!(screen instanceof LoginActivity)) {
                    throw new AssertionError("no login screen: " + screen.getClass().getName());
                }
                ((TextView) screen.findViewById(R.id.email)).setText(email);
                ((TextView) screen.findViewById(R.id.password)).setText(password);
                // The tap starts the log-in request; follow() keeps idling until the screens it
                // leads to stop changing.
                screen.findViewById(R.id.buttonLogin).performClick();
                screen = follow(screen);
                if (screen instanceof WalkthroughActivity) {
                    // shown over the workspace on the first log-in: the user taps through it
                    Activity walkthrough = screen;
                    walkthrough.findViewById(R.id.start).performClick();
                    // screens ends with the walkthrough, so the entry before it is the screen that
                    // opened it, and that one is reported: for [Workspace, Walkthrough] the result
                    // is Workspace.
                    screen = screens.get(screens.size() - 2);
                }
            }
            // The screenshot path defaults to welvora-screen.png in the working directory.
            report(screen, System.getProperty("welvora.screenshot", "welvora-screen.png"));
        } finally {
            server.stop();
        }
    }

    /**
     * Every activity follow() builds, in start order; the SplashActivity built in start() is not
     * among them.
     */
    private final List<Activity> screens = new ArrayList<>();

    /** Runs the main looper while background work finishes, and opens each screen the app starts. */
    private Activity follow(Activity screen) {
        // Quiet window: follow() returns only after 3000 ms pass with no new activity started, and
        // each new screen pushes the end out again, e.g. a start at 1.2 s moves it to 4.2 s.
        long quietUntil = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quietUntil) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only the newest screen is asked for started intents; one without a component is
            // taken off its queue but not followed.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> type =
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    // Built with the app's own intent, so its extras reach the new screen, which
                    // becomes the one watched from here on.
                    screen = Robolectric.buildActivity(type, next).setup().get();
                    screens.add(screen);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                quietUntil = System.currentTimeMillis() + 3000;
            }
            // The pause gives background threads time to post their results to the main looper
            // before the next idle pass.
            sleep();
        }
        return screen;
    }

    private static void report(Activity screen, String screenshot) throws IOException {
        // The decor view is the window's root, so both the text list and the screenshot cover
        // everything in the activity's window.
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // With native graphics mode the draw produces real pixels; the PNG encoder ignores the
        // quality argument of 100.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not shown hides its whole subtree, so the recursion stops here.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Parent before children, children in index order, so texts come out depth-first in
            // layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void sleep() {
        try {
            // 20 ms between looper passes; an interrupt fails the run instead of being swallowed.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
