/*
 * Drives the sign-in side screens from end to end on top of the shared account test base: the
 * password-recovery screen reached from login, the onboarding flow the splash screen opens when no
 * session is stored, and the demo request form. Each test acts through the base class's start,
 * open, click and type helpers and waits on the UI. It then reads the records the test server
 * keeps in its store, so what the screen shows and what the server saved are checked together.
 */
package br.welvora.app.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.welvora.app.R;
import br.welvora.app.authentication.AccountTest;
import br.welvora.app.authentication.login.LoginActivity;
import br.welvora.app.authentication.splash.SplashActivity;
import br.welvora.app.onboarding.demo.DemoFormFragment;
import br.welvora.app.onboarding.demo.RequestDemoFragment;
import br.welvora.app.onboarding.recoverpassword.RecoverPasswordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recovering a password, the onboarding landing, and requesting a demo. */
public class OnboardingTest extends AccountTest {

    @Test
    public void recoverAForgottenPassword() {
        LoginActivity login = start(LoginActivity.class);
        // The forgot-password link must launch the recovery screen, which the following steps
        // drive.
        click(login, R.id.forgotPassword);
        RecoverPasswordActivity recover = open(login, RecoverPasswordActivity.class);
        // An e-mail nobody uses is refused with the server's reason.
        type(recover, R.id.email, "nobody@welvora.test");
        click(recover, R.id.proceed);
        // The refusal text comes from the server, so it must reach the screen unchanged.
        waitFor("refusal shown", () -> shows(recover, "No user with the e-mail nobody@welvora.test"));
        // The message is read from the design support library's snackbar text view, so the check
        // covers a snackbar and no other kind of message.
        assertEquals("No user with the e-mail nobody@welvora.test", text(recover.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        // A refused address must leave no reset record behind.
        assertTrue(server.store().list("passwordResets").isEmpty());

        // The same screen is reused for the second attempt, so after a refusal the field and
        // button stay usable.
        type(recover, R.id.email, "resident@welvora.test");
        click(recover, R.id.proceed);
        String sent = recover.getString(R.string.verify_email_to_redefine_password);
        // The confirmation string shows success on the app's side; the store checks below then
        // require exactly one reset, tied to the known user's id.
        waitFor("confirmation shown", () -> shows(recover, sent));
        List<JsonObject> resets = server.store().list("passwordResets");
        assertEquals(1, resets.size());
        assertEquals("u-resident", resets.get(0).get("userId").getAsString());
    }

    @Test
    public void onboardingLeadsToLoginOrToRequestAccess() {
        // Launched as the splash screen does when no session is stored.
        OnboardingActivity onboarding = open(start(SplashActivity.class), OnboardingActivity.class);
        // Landing is the first page the activity shows.
        fragment(onboarding, LandingFragment.class);
        click(onboarding, R.id.requestAccess);
        // Request access swaps fragments inside the same activity rather than starting a new one.
        fragment(onboarding, RequestAccessFragment.class);
        click(onboarding, R.id.usCustomer);
        // The usCustomer option leaves the app: the next started intent carries the web address of
        // a signup page.
        Intent browser = nextStarted(onboarding);
        assertEquals(Uri.parse("https://app.example/partner/signup"), browser.getData());
        // Back pops the request-access page and returns to landing instead of closing the
        // activity.
        onboarding.onBackPressed();
        fragment(onboarding, LandingFragment.class);
        click(onboarding, R.id.goToLogin);
        LoginActivity login = open(onboarding, LoginActivity.class);
        // Going to login finishes onboarding, so pressing back on login does not return here.
        assertTrue(onboarding.isFinishing());

        // "Request access" on the login screen opens onboarding on that page.
        click(login, R.id.requestAccess);
        OnboardingActivity access = open(login, OnboardingActivity.class);
        // Opened from login, the activity starts on the request-access page and skips landing.
        fragment(access, RequestAccessFragment.class);
    }

    @Test
    public void requestAProductDemo() {
        // Started directly, without the splash screen, the activity still starts on landing.
        OnboardingActivity onboarding = start(OnboardingActivity.class);
        fragment(onboarding, LandingFragment.class);
        click(onboarding, R.id.goToRequestDemo);
        fragment(onboarding, RequestDemoFragment.class);
        click(onboarding, R.id.requestTrial);
        // Asking for a trial leads to the form fragment whose fields are filled below.
        fragment(onboarding, DemoFormFragment.class);
        type(onboarding, R.id.formName, "Marta Rocha");
        type(onboarding, R.id.formPhone, "+55 11 95555-0101");
        type(onboarding, R.id.formEmail, "marta@example.com");
        type(onboarding, R.id.formHoaName, "Condomínio Solar");
        ((SeekBar) onboarding.findViewById(R.id.formHoaSize)).setProgress(4);
        // No role chosen yet: nothing is sent.
        click(onboarding, R.id.send);
        // Sending without a role only shows the validation toast; the single lead found at the end
        // proves this attempt stored nothing.
        assertEquals(onboarding.getString(R.string.trustee_discussion_validation_message), ShadowToast.getTextOfLatestToast());
        Spinner role = onboarding.findViewById(R.id.formRole);
        role.setSelection(1, false);
        // The send waits until the spinner reports the chosen label, so the role it reads is
        // already set.
        waitFor("role chosen", () -> "Property manager".equals(role.getSelectedItem()));
        click(onboarding, R.id.send);
        String success = onboarding.getString(R.string.success_lead_message);
        waitFor("lead sent", () -> shows(onboarding, success));
        List<JsonObject> leads = server.store().list("leads");
        // Exactly one lead exists, created by the second send.
        assertEquals(1, leads.size());
        JsonObject lead = leads.get(0);
        assertEquals("Marta Rocha", lead.get("nome").getAsString());
        assertEquals("marta@example.com", lead.get("email").getAsString());
        assertEquals("+55 11 95555-0101", lead.get("celular").getAsString());
        assertEquals("Condomínio Solar", lead.get("empresa").getAsString());
        assertEquals("Property manager", lead.get("eu-sou").getAsString());
        // Slider progress 4 is expected to be stored as the more-than-300 label, so the size goes
        // out as text rather than as the slider's number.
        assertEquals(onboarding.getString(R.string.more_than_300), lead.get("tamanho-do-condominio").getAsString());
    }
}
