package br.welvora.app.accounts;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import br.welvora.app.R;
import br.welvora.app.requests.ScreenTest;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.menu.MenuFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the accounts and payments tests: the Menu's accounts row, an account's ledger screen. */
public abstract class AccountScreens extends ScreenTest {

    /** Opens the Menu tab and taps its "accounts" row; returns the accounts list it starts. */
    protected static AccountListActivity_ accountsFromMenu(WorkspaceActivity workspace) {
        // What the workspace started on its own (the walkthrough) is not waited for here.
        while (shadowOf(workspace).getNextStartedActivity() != null) continue;
        ViewGroup tabs = workspace.findViewById(R.id.navigation);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        waitFor("the Menu tab", () -> fragment(workspace, MenuFragment.class) != null
                && fragment(workspace, MenuFragment.class).getView() != null);
        fragment(workspace, MenuFragment.class).getView().findViewById(R.id.accounts).performClick();
        return open(workspace, AccountListActivity_.class);
    }

    /** Signs in as an owner of one unit: the accounts list goes straight to that account's details. */
    protected AccountDetailsActivity_ myAccount(String email, String password) {
        return open(accountsFromMenu(signIn(email, password)), AccountDetailsActivity_.class);
    }

    /** The list of a screen's single SCListFragment (ledger, accounts, charges). */
    protected static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(android.R.id.list);
    }

    /** A JSON call to the backend as the given user (logged in over HTTP, as from another device). */
    protected JsonElement call(String email, String password, String method, String path, String json) {
        String login = "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}";
        String jwt = send(null, "POST", "/rest/login", login).getAsJsonObject().get("jwt").getAsString();
        return send(jwt, method, path, json);
    }

    private JsonElement send(String jwt, String method, String path, String json) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            http.setRequestMethod(method);
            if (jwt != null) http.setRequestProperty("Authorization", "Bearer " + jwt);
            if (json != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            assertEquals(method + " " + path, 200, http.getResponseCode());
            try (Scanner s = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return new JsonParser().parse(s.hasNext() ? s.next() : "{}");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
