/*
 * Tests of the login flows driven through the real screens under Robolectric, checked against both
 * the local UserContext and the backend test server's store. Most tests log in through
 * AccountTest's enter, then use restartApp to clear the cached context so that SplashActivity must
 * rebuild the session from what the app saved. Steps taken by other clients, such as a logout
 * elsewhere, go straight to the backend through call. Screen changes are followed with open and
 * nextStarted, and asynchronous replies are awaited with waitFor or settled.
 */
package br.welvora.app.authentication;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;

import org.junit.Test;

import java.util.HashSet;

import br.welvora.app.R;
import br.welvora.app.authentication.login.LoginActivity;
import br.welvora.app.authentication.selectcondo.SelectCondoActivity;
import br.welvora.app.authentication.splash.SplashActivity;
import br.welvora.app.notification.RegistrationIntentService_;
import br.welvora.app.notification.UnregisterIntentService_;
import br.welvora.app.onboarding.LoginErrorActivity;
import br.welvora.app.workspace.WorkspaceActivity;
import io.solmetia.core.data.LoginDataJson;
import io.solmetia.core.data.LoginErrorType;
import io.solmetia.core.data.UserContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Re-login, Facebook log-in, condo choice, why a login failed, and log-out. */
public class LoginTest extends AccountTest {

    @Test
    public void launchReLogsTheStoredSessionIn() {
        // Logging in first leaves a stored session for the splash screen to pick up after the
        // restart below.
        enter("resident@welvora.test", "resident123");
        // The token is read before restartApp, because the check at the end compares it with the
        // token of the rebuilt context.
        String token = UserContext.get(app).getLogonToken();
        restartApp();
        SplashActivity splash = start(SplashActivity.class);
        WorkspaceActivity workspace = open(splash, WorkspaceActivity.class);
        UserContext session = UserContext.get(workspace);
        assertEquals("Ana", session.getCurrentUser().first_name);
        assertEquals("condo-1", session.getCurrentCondo().getId());
        assertEquals(token, session.getLogonToken());
        // Other logins can leave more session rows, so any row may match, but one row must hold
        // both this token and condo-1, which shows the launch logged in again on the backend.
        assertTrue(server.store().list("sessions").stream().anyMatch(s ->
                token.equals(s.get("logonToken").getAsString()) && "condo-1".equals(s.get("condoId").getAsString())));
    }

    @Test
    public void launchWithAnEndedSessionGoesToLoginWithTheEmail() {
        enter("resident@welvora.test", "resident123");
        // The session ends elsewhere (logged out on another device): the stored token is refused.
        call("GET", "/rest/logout", null, UserContext.get(app).getLogonToken());
        restartApp();
        SplashActivity splash = start(SplashActivity.class);
        // The intent is read before it is started so its email extra can be checked; starting it
        // afterwards shows that the extra fills the email field.
        Intent login = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("resident@welvora.test", login.getStringExtra("email"));
        LoginActivity screen = start(LoginActivity.class, login);
        assertEquals("resident@welvora.test", text(screen.getWindow().getDecorView(), R.id.email));
    }

    @Test
    public void logInWithFacebook() {
        LoginActivity login = start(LoginActivity.class);
        // The Facebook SDK's login screen is skipped by calling the fragment's callback directly
        // with a built LoginResult.
        FacebookLoginFragment facebook = (FacebookLoginFragment) login.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentFacebook);
        // A Facebook account no user is linked to is refused.
        facebook.onSuccess(result("fb-nobody"));
        String refused = login.getString(R.string.unable_login_facebook);
        // The refusal comes after the backend answers, so the test polls; shows walks the whole
        // window, so a snackbar's text counts.
        waitFor("refusal shown", () -> shows(login, refused));
        // Ana's linked account: the SDK hands over her token.
        facebook.onSuccess(result("fb-ana"));
        WorkspaceActivity workspace = open(login, WorkspaceActivity.class);
        UserContext session = UserContext.get(workspace);
        assertEquals("resident@welvora.test", session.getCurrentUser().email);
        // "FB" sets this session apart from email logins, which AccountTest's backendLogin sends
        // as "AD".
        assertEquals("FB", session.getLogonType());
        assertEquals("condo-1", session.getCurrentCondo().getId());
        // The login screen finishes, so going back from the workspace does not return to it.
        assertTrue(login.isFinishing());
        // The next launch re-logs the Facebook session in.
        drain(workspace);
        restartApp();
        WorkspaceActivity again = open(start(SplashActivity.class), WorkspaceActivity.class);
        assertEquals("condo-1", UserContext.get(again).getCurrentCondo().getId());
    }

    private static LoginResult result(String facebookUser) {
        // The Facebook user id goes into both the token string and the token's user field, so each
        // test account gets its own token; the permission fields are left null and empty.
        AccessToken token = new AccessToken("token-of-" + facebookUser, "welvora-app", facebookUser,
                null, null, null, null, null, null);
        return new LoginResult(token, new HashSet<>(), new HashSet<>());
    }

    @Test
    public void chooseACondoAtLoginThenSwitchFromTheMenu() {
        // This account has two condos, so after login the app shows the condo chooser instead of
        // opening the workspace.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.email, "super@welvora.test");
        type(login, R.id.password, "super123");
        click(login, R.id.buttonLogin);
        SelectCondoActivity select = open(login, SelectCondoActivity.class);
        RecyclerView condos = select.findViewById(R.id.condos);
        waitFor("both condos listed", () -> condos.getAdapter().getItemCount() == 2);
        // The search narrows the list to the matching condo.
        EditText search = select.findViewById(R.id.searchCondo);
        search.setText("horizonte");
        // The search runs on the keyboard's done action, not on each typed letter.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("one condo found", () -> condos.getAdapter().getItemCount() == 1);
        // After a search with no match, the next search lists its match alone (no unfiltered next page appended).
        search.setText("zzz-nada");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("no condo found", () -> condos.getAdapter().getItemCount() == 0);
        search.setText("horizonte");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        SwipeRefreshLayout refresh = select.findViewById(R.id.refresh);
        // settled waits until the refresh indicator stops, so the count below is read after
        // loading ends and not at the first moment it reads 1, before a later page could be added.
        settled("search settled", () -> !refresh.isRefreshing());
        assertEquals(1, condos.getAdapter().getItemCount());
        assertEquals("Edifício Horizonte", text(row(condos, 0), R.id.name));
        row(condos, 0).performClick();
        WorkspaceActivity workspace = open(select, WorkspaceActivity.class);
        drain(workspace);
        assertEquals("condo-2", UserContext.get(workspace).getCurrentCondo().getId());
        // The backend session records the chosen condo as well as the app.
        assertEquals("condo-2", session("super@welvora.test").get("condoId").getAsString());

        menu(workspace).getView().findViewById(R.id.changeHoa).performClick();
        SelectCondoActivity again = open(workspace, SelectCondoActivity.class);
        RecyclerView list = again.findViewById(R.id.condos);
        waitFor("both condos listed", () -> list.getAdapter().getItemCount() == 2);
        // The list order is not assumed; the row whose name starts with "Residencial" is picked,
        // and the checks below expect it to be condo-1.
        int flores = text(row(list, 0), R.id.name).startsWith("Residencial") ? 0 : 1;
        row(list, flores).performClick();
        WorkspaceActivity switched = open(again, WorkspaceActivity.class);
        assertEquals("condo-1", UserContext.get(switched).getCurrentCondo().getId());
        assertEquals("condo-1", session("super@welvora.test").get("condoId").getAsString());
    }

    private com.google.gson.JsonObject session(String email) {
        // findFirst().get() throws when no user has this email, which fails the test.
        String userId = server.store().list("users").stream()
                .filter(u -> email.equals(u.get("email").getAsString())).findFirst().get().get("id").getAsString();
        com.google.gson.JsonObject last = null;
        // Every session is scanned, and the last one of the user in the store's order is kept; the
        // result is null if the user has none.
        for (com.google.gson.JsonObject s : server.store().list("sessions")) {
            if (userId.equals(s.get("userId").getAsString())) last = s;
        }
        return last;
    }

    @Test
    public void aWrongPasswordIsExplained() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.email, "resident@welvora.test");
        type(login, R.id.password, "resident124");
        // The password differs from the right one by one character, so the email is known and only
        // the password is refused.
        click(login, R.id.buttonLogin);
        LoginErrorActivity error = open(login, LoginErrorActivity.class);
        assertEquals("Wrong password for resident@welvora.test", text(error.getWindow().getDecorView(), R.id.message));
        assertEquals(login.getString(R.string.try_another_password), text(error.getWindow().getDecorView(), R.id.try_again));
        click(error, R.id.try_again);
        // Trying again closes the error screen, which returns to the login form, and no token was
        // stored.
        assertTrue(error.isFinishing());
        assertFalse(UserContext.get(app).hasLogonToken());
    }

    @Test
    public void anOutdatedAppIsSentToTheStore() {
        // The server refuses the version without a message of its own.
        LoginDataJson refused = new LoginDataJson();
        // The refusal is built here and handed to the error screen directly, without the backend,
        // so the screen must supply its own button text and action.
        refused.success = false;
        refused.errorType = LoginErrorType.UNSUPPORTED_VERSION;
        refused.errorMessage = null;
        Intent intent = new Intent(app, LoginErrorActivity.class)
                .putExtra("login_data", refused).putExtra("email", "resident@welvora.test");
        LoginErrorActivity error = start(LoginErrorActivity.class, intent);
        assertEquals(error.getString(R.string.update_app), text(error.getWindow().getDecorView(), R.id.try_again));
        click(error, R.id.try_again);
        Intent store = shadowOf(error).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        assertTrue(error.isFinishing());
    }

    @Test
    public void logOutFromTheMenu() {
        WorkspaceActivity workspace = enter("resident@welvora.test", "resident123");
        String token = UserContext.get(app).getLogonToken();
        // The push registration started at login is consumed here, so the search after logout only
        // looks at services started later.
        assertNotNull(nextService(RegistrationIntentService_.class));
        menu(workspace).getView().findViewById(R.id.logout).performClick();
        Intent login = nextStarted(workspace);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK is tested as a bit of the intent flags, so other flags may also be set.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Intent unregister = nextService(UnregisterIntentService_.class);
        assertEquals("resident@welvora.test", unregister.getStringExtra("userEmail"));
        assertFalse(UserContext.get(app).hasLogonToken());
        // The backend no longer holds the logged-out token.
        assertTrue(server.store().list("logonTokens").stream().noneMatch(t -> token.equals(t.get("id").getAsString())));
        // A new start finds no session.
        restartApp();
        // With no stored token, the splash still starts some screen, and no session is rebuilt.
        assertNotNull(nextStarted(start(SplashActivity.class)).getComponent());
        assertFalse(UserContext.get(app).hasLogonToken());
    }
}
