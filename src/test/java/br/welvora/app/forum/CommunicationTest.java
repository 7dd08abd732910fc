package br.welvora.app.forum;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import br.welvora.app.AppTest;
import br.welvora.app.R;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.menu.MenuFragment;
import br.welvora.app.workspace.section.SectionActivity_;
import io.solmetia.core.data.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Helpers for the communication tests: open a Menu section, seed the backend as another user does, read lists. */
public abstract class CommunicationTest extends AppTest {

    /** Opens the Menu tab of the workspace and taps the section's row; returns the SectionActivity it starts. */
    protected static SectionActivity_ openSection(WorkspaceActivity workspace, Section section) {
        ViewGroup tabs = workspace.findViewById(R.id.navigation);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        MenuFragment[] menu = new MenuFragment[1];
        waitFor("the Menu tab", () -> {
            for (Fragment f : workspace.getSupportFragmentManager().getFragments()) {
                if (f instanceof MenuFragment && f.getView() != null) menu[0] = (MenuFragment) f;
            }
            return menu[0] != null;
        });
        RecyclerView rows = menu[0].getView().findViewById(R.id.sections);
        String title = workspace.getString(section.getTitle());
        boolean clicked = false;
        for (int i = 0; i < rows.getAdapter().getItemCount() && !clicked; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            View label = row.findViewById(R.id.title);
            if (label != null && title.contentEquals(((android.widget.TextView) label).getText())) clicked = row.performClick();
        }
        assertTrue("Menu row " + title, clicked);
        return open(workspace, SectionActivity_.class);
    }

    /** The item views a recycler shows, after layout. */
    protected static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Logs in over HTTP as another user would, for seeding; returns the session token. */
    protected String session(String email, String password) {
        JsonObject login = call(null, "POST", "/rest/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        assertTrue(login.toString(), login.get("success").getAsBoolean());
        return login.get("jwt").getAsString();
    }

    /** A JSON call to the backend, as the given session. */
    protected JsonObject call(String token, String method, String path, String json) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            http.setRequestMethod(method);
            if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
            if (json != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            assertEquals(method + " " + path, 200, http.getResponseCode());
            try (InputStream in = http.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                String body = s.hasNext() ? s.next() : "{}";
                return new JsonParser().parse(body).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static Fragment fragment(Activity screen, Class<?> type) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }
}
