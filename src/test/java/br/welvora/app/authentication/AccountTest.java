package br.welvora.app.authentication;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import br.welvora.app.AppTest;
import br.welvora.app.R;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.menu.MenuFragment;
import io.solmetia.core.data.UserContext;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the account tests (start, log-in, sign-up, profile, push). */
public abstract class AccountTest extends AppTest {

    /** Signs in and drops what the workspace opened over itself (banners, walkthrough). */
    protected WorkspaceActivity enter(String email, String password) {
        WorkspaceActivity workspace = signIn(email, password);
        drain(workspace);
        return workspace;
    }

    /** As a new process: the user context is read again from what the app stored. */
    protected static void restartApp() {
        try {
            Field cached = UserContext.class.getDeclaredField("userContext");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The next service the app started of this type (others started before it are passed over), or null. */
    protected static Intent nextService(Class<?> type) {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (type.getName().equals(started.getComponent().getClassName())) return started;
        }
        return null;
    }

    protected static MenuFragment menu(WorkspaceActivity workspace) {
        ViewGroup tabs = workspace.findViewById(R.id.navigation);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        return fragment(workspace, MenuFragment.class);
    }

    protected static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        Object[] found = new Object[1];
        waitFor(type.getSimpleName() + " shown", () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    protected static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** True when a shown TextView of the screen (a snackbar included) has this text. */
    protected static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    protected static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** Logs a user in straight on the backend (as the web app would) and returns its logon token. */
    protected String backendLogin(String email, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        body.addProperty("login_type", "AD");
        return call("POST", "/rest/login", body.toString(), null).getAsJsonObject().get("logon_token").getAsString();
    }

    /** A request to the backend as another client; returns the JSON answer (or null). */
    protected com.google.gson.JsonElement call(String method, String path, String body, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("xx-sc-r", token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (c.getResponseCode() >= 300) throw new AssertionError(method + " " + path + ": " + c.getResponseCode());
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return in.hasNext() ? new JsonParser().parse(in.next()) : null;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
