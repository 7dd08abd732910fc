/*
 * Robolectric tests of three sign-up flows, each started from a deep link and seeded and checked
 * through the account test base (its call, backendLogin and server store). link builds the VIEW
 * intent for a URI, asserts that the manifest routes it to exactly the expected activity, and
 * returns it pinned to that class so start can launch it. Each test then fills the form and checks
 * one validation message. It then completes the sign-up and verifies both the screen that follows
 * and the records the server stored.
 */
package br.welvora.app.signup;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.AutoCompleteTextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import br.welvora.app.R;
import br.welvora.app.authentication.AccountTest;
import br.welvora.app.authentication.login.LoginActivity;
import br.welvora.app.signup.associasignup.AssociaSignUpActivity;
import br.welvora.app.signup.associasignup.register.RegisterFragment;
import br.welvora.app.signup.invite.InviteSignUpActivity;
import br.welvora.app.signup.standard.StandardSignUpActivity;
import br.welvora.app.workspace.WorkspaceActivity;
import io.solmetia.core.data.UserContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-up link, the neighbour invitation link and the Associa owner sign-up link. */
public class SignUpTest extends AccountTest {

    /** The link as Android hands it over: it must open this screen and no other. */
    private Intent link(String uri, Class<?> screen) {
        // The browsable category limits the match to activities whose intent filters accept links
        // opened from a browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<String> found = new ArrayList<>();
        // Collects the class name of every activity the package manager resolves for the intent,
        // queried with no flags.
        for (ResolveInfo r : app.getPackageManager().queryIntentActivities(view, 0)) found.add(r.activityInfo.name);
        // Comparing with a one-item list fails both when no screen claims the link and when
        // another screen claims it too; the URI is the failure message.
        assertEquals(uri, Collections.singletonList(screen.getName()), found);
        // Setting the class makes the intent explicit, so it starts that activity directly.
        return view.setClassName(app, screen.getName());
    }

    @Test
    public void completeTheSignUpFromTheEmailedLink() {
        // The manager (re)sends Diego his access; the e-mail carries his id and a token.
        call("GET", "/rest/user/resend/access/u-diego", null, backendLogin("manager@welvora.test", "manager123"));
        // The token is read from the first access mail the store recorded for the resend call, the
        // same value the e-mailed link carries next to the user id.
        String token = server.store().list("accessMails").get(0).get("token").getAsString();
        StandardSignUpActivity signUp = start(StandardSignUpActivity.class,
                link("https://app.condo-portal.example/userCadastre/u-diego/" + token, StandardSignUpActivity.class));
        // The e-mail field fills only once the screen has looked up the user named in the link.
        waitFor("user shown", () -> "diego@welvora.test".equals(text(signUp.getWindow().getDecorView(), R.id.email)));
        type(signUp, R.id.firstName, "Diego");
        type(signUp, R.id.lastName, "Almeida");
        type(signUp, R.id.password, "diego2024");
        // The confirmation differs from the password by one digit, which must show the mismatch
        // message and keep the screen open.
        type(signUp, R.id.confirmPassword, "diego2025");
        click(signUp, R.id.register);
        waitFor("mismatch shown", () -> shows(signUp, signUp.getString(R.string.password_confirmation_doesnt_match)));
        type(signUp, R.id.confirmPassword, "diego2024");
        click(signUp, R.id.register);
        // With the corrected confirmation, registering moves on to the login screen.
        LoginActivity login = open(signUp, LoginActivity.class);
        JsonObject diego = server.store().find("users", "u-diego");
        assertEquals("Almeida", diego.get("last_name").getAsString());
        // Once registration succeeds, the stored user has the new last name and no _signupToken
        // field.
        assertTrue(!diego.has("_signupToken"));
        // The login screen comes filled in, and the new password opens the workspace.
        click(login, R.id.buttonLogin);
        WorkspaceActivity workspace = open(login, WorkspaceActivity.class);
        // The session of the opened workspace belongs to the user who just registered.
        assertEquals("Almeida", UserContext.get(workspace).getCurrentUser().last_name);
    }

    @Test
    public void acceptANeighbourInvitation() {
        JsonObject body = new JsonObject();
        body.addProperty("email", "nina@example.com");
        body.addProperty("message", "Join us");
        // The invitation is created over the backend with the manager's login; its id becomes the
        // last path segment of the link.
        String inviteId = call("POST", "/rest/invite-neighbors", body.toString(),
                backendLogin("manager@welvora.test", "manager123")).getAsJsonObject().get("id").getAsString();
        InviteSignUpActivity invite = start(InviteSignUpActivity.class,
                link("https://app.condo-portal.example/invite-neighbors/" + inviteId, InviteSignUpActivity.class));
        AutoCompleteTextView units = invite.findViewById(R.id.units);
        // The test waits for both the invite's e-mail and a non-empty unit suggestion list,
        // because the register checks below need the units.
        waitFor("invite and units loaded", () -> "nina@example.com".equals(text(invite.getWindow().getDecorView(), R.id.email))
                && units.getAdapter() != null && units.getAdapter().getCount() > 0);
        type(invite, R.id.firstName, "Nina");
        type(invite, R.id.lastName, "Costa");
        type(invite, R.id.phone, "11955550123");
        // No unit picked from the suggestions yet.
        click(invite, R.id.register);
        waitFor("unit asked for", () -> shows(invite, invite.getString(R.string.select_valid_unit)));
        // The first suggestion's id is kept to compare later with the role the server stores.
        String unit = ((io.solmetia.core.data.accounts.PublicUserPropertyJson) units.getAdapter().getItem(0)).getId();
        // A tap on the first suggestion of the drop-down list.
        android.widget.ListView suggestions = new android.widget.ListView(invite);
        suggestions.setAdapter(units.getAdapter());
        units.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        click(invite, R.id.register);
        // The success dialog rocks its picture for ever, so the main looper is stepped, not idled.
        DialogFragment[] done = new DialogFragment[1];
        // At most 5000 steps of 5 ms, about 25 seconds, each running one main looper task; the
        // loop ends as soon as the fragment tagged success has a view.
        for (int step = 0; step < 5000 && (done[0] == null || done[0].getView() == null); step++) {
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            done[0] = (DialogFragment) invite.getSupportFragmentManager().findFragmentByTag("success");
        }
        // The new user is found by e-mail, and the prop_id of its first role must be the unit
        // picked above.
        JsonObject nina = server.store().list("users").stream()
                .filter(u -> "nina@example.com".equals(u.get("email").getAsString())).findFirst().get();
        assertEquals("Costa", nina.get("last_name").getAsString());
        String unitId = nina.getAsJsonArray("roles").get(0).getAsJsonObject().get("prop_id").getAsString();
        assertEquals(unit, unitId);
        // The confirm button of the success dialog must take the user to the login screen.
        assertTrue(done[0].getView().findViewById(R.id.confirm).performClick());
        assertEquals(LoginActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownerSignsUpFromTheAssociaLink() {
        // The link's ZIP code is wrong: no account is found until it is corrected.
        AssociaSignUpActivity associa = start(AssociaSignUpActivity.class, link("https://app.condo-portal.example/ais-signup"
                + "?account=AIS-3001&zip=99999-999&firstName=Marcos&lastName=Teixeira&aisName=welvora", AssociaSignUpActivity.class));
        // The wrong ZIP in the link produces the no-account message before any form appears.
        waitFor("nothing found", () -> shows(associa, associa.getString(R.string.associa_signup_no_account_found)));
        type(associa, R.id.zipCode, "01415-000");
        click(associa, R.id.go);
        // After the corrected ZIP and go, the register fragment shows the name joined from the
        // link's first-name and last-name parameters.
        RegisterFragment register = fragment(associa, RegisterFragment.class);
        assertEquals("Marcos Teixeira", text(register.getView(), R.id.name));
        // Two views share the signUp id: the one under actions reveals the form, and the one
        // inside signUpView submits it.
        register.getView().findViewById(R.id.actions).findViewById(R.id.signUp).performClick();
        android.view.View form = register.getView().findViewById(R.id.signUpView);
        type(associa, R.id.signUpEmail, "marcos@welvora.test");
        type(associa, R.id.signUpPassword, "marcos2024");
        type(associa, R.id.signUpConfirm, "marcos2024");
        form.findViewById(R.id.signUp).performClick();
        WorkspaceActivity workspace = open(associa, WorkspaceActivity.class);
        UserContext session = UserContext.get(workspace);
        assertEquals("marcos@welvora.test", session.getCurrentUser().email);
        assertEquals("condo-1", session.getCurrentCondo().getId());
        // The saved user-context preferences contain the new e-mail, so the session has been
        // written to storage.
        assertTrue(app.getSharedPreferences(UserContext.USER_CONTEXT, 0).getAll().toString().contains("marcos@welvora.test"));
        // The AIS account record now links to the created user, who got the link's first name and
        // a role on property prop-a301.
        JsonObject account = server.store().find("aisAccounts", "AIS-3001");
        JsonObject marcos = server.store().find("users", account.get("_linkedUserId").getAsString());
        assertEquals("Marcos", marcos.get("first_name").getAsString());
        assertEquals("prop-a301", marcos.getAsJsonArray("roles").get(0).getAsJsonObject().get("prop_id").getAsString());
    }
}
