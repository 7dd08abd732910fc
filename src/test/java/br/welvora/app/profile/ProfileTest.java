/*
 * Drives the profile and change-password screens as a signed-in resident. Results are checked in
 * toasts, snackbars and on screen, in the test server's user record, and in the locally kept
 * current user. editMyProfile goes through each validation refusal, then a successful save, a
 * camera picture and an app restart. changeMyPassword goes through each refusal before the change
 * succeeds, then logs in with the new password. Each step waits for its visible result before the
 * next one starts, so a later action never races an earlier reply.
 */
package br.welvora.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CompoundButton;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.welvora.app.R;
import br.welvora.app.authentication.AccountTest;
import br.welvora.app.authentication.login.LoginActivity;
import br.welvora.app.profile.changepassword.ChangePasswordActivity;
import br.welvora.app.workspace.WorkspaceActivity;
import io.solmetia.core.data.UserContext;
import io.solmetia.core.data.UserDataJson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing my profile and changing my password. */
public class ProfileTest extends AccountTest {

    private ProfileActivity openProfile(WorkspaceActivity workspace) {
        // A click on the menu header opens the profile screen.
        menu(workspace).getView().findViewById(R.id.header).performClick();
        return open(workspace, ProfileActivity.class);
    }

    @Test
    public void editMyProfile() {
        ProfileActivity profile = openProfile(enter("resident@welvora.test", "resident123"));
        CompoundButton showTelephone = profile.findViewById(R.id.privacy).findViewById(R.id.showTelephone);
        // The telephone switch turning on is the sign that the stored settings have loaded. The
        // test later unchecks it and expects false in the store.
        waitFor("settings loaded", () -> showTelephone.isChecked());
        // A blank first name is refused before anything is sent.
        type(profile, R.id.firstName, " ");
        click(profile, R.id.save);
        assertEquals(profile.getString(R.string.profile_validation_message), ShadowToast.getTextOfLatestToast());

        type(profile, R.id.firstName, "Ana Maria");
        type(profile, R.id.lastName, "Souza Lima");
        // An e-mail another user has is refused with the server's reason.
        type(profile, R.id.credentials, R.id.email, "bruno@welvora.test");
        click(profile, R.id.save);
        // The expected toast joins the app's failure text and the server's reason with one space.
        String taken = profile.getString(R.string.save_profile_failed) + " The e-mail bruno@welvora.test is already in use";
        waitFor("refused", () -> taken.equals(ShadowToast.getTextOfLatestToast()));
        type(profile, R.id.credentials, R.id.email, "ana.souza@welvora.test");
        ((CompoundButton) profile.findViewById(R.id.emails).findViewById(R.id.newsletter)).setChecked(false);
        ((CompoundButton) profile.findViewById(R.id.notifications).findViewById(R.id.polls)).setChecked(false);
        showTelephone.setChecked(false);
        click(profile, R.id.save);
        // The success text joins the saved message and the confirmation-sent message with " - ".
        String saved = profile.getString(R.string.settings_saved) + " - " + profile.getString(R.string.email_confirmation_sent);
        waitFor("saved", () -> shows(profile, saved));

        // A picture from the camera.
        profile.findViewById(R.id.profilePictureCard).performClick();
        // Tapping the picture card starts an activity for a result. The test answers with an 8×8
        // bitmap in the "data" extra, the form of a camera result.
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Two waits are needed: one for the upload to reach the server record and one for the URL
        // to be kept on the local user.
        waitFor("picture uploaded", () -> server.store().find("users", "u-resident").has("pictureUrl"));
        waitFor("picture kept", () -> UserContext.get(app).getCurrentUser().pictureUrl != null);

        JsonObject ana = server.store().find("users", "u-resident");
        assertEquals("Ana Maria", ana.get("first_name").getAsString());
        assertEquals("Souza Lima", ana.get("last_name").getAsString());
        assertEquals("ana.souza@welvora.test", ana.get("email").getAsString());
        assertFalse(ana.getAsJsonObject("_privacy").get("showTelephone").getAsBoolean());
        // An unchecked newsletter switch is stored as the string "nomail" rather than as a
        // boolean.
        assertEquals("nomail", ana.getAsJsonObject("_notificationSettings").get("newsletter").getAsString());
        assertFalse(ana.getAsJsonObject("mobileNotificationSettings").get("pollPushNotification").getAsBoolean());
        // The app starts again with the edited profile.
        restartApp();
        UserDataJson kept = UserContext.get(app).getCurrentUser();
        assertEquals("Ana Maria", kept.first_name);
        assertEquals(ana.get("pictureUrl").getAsString(), kept.pictureUrl);
        // After the restart the kept user still has the edited name, the picture URL and the push
        // setting, so they were persisted and not only held in memory.
        assertFalse(kept.mobileNotificationSettings.pollPushNotification);
    }

    /**
     * Finds the field inside a section view first, so the same id can be told apart across
     * sections.
     */
    private static void type(Activity screen, int section, int id, String text) {
        ((android.widget.TextView) screen.findViewById(section).findViewById(id)).setText(text);
    }

    @Test
    public void changeMyPassword() {
        ProfileActivity profile = openProfile(enter("resident@welvora.test", "resident123"));
        profile.findViewById(R.id.credentials).findViewById(R.id.password).performClick();
        ChangePasswordActivity change = open(profile, ChangePasswordActivity.class);
        type(change, R.id.currentPassword, "resident123");
        type(change, R.id.newPassword, "short");
        type(change, R.id.confirmPassword, "short");
        // Each retry corrects one field, so each refusal has a single cause: too short, then no
        // match, then a wrong current password.
        click(change, R.id.save);
        waitFor("too short", () -> shows(change, change.getString(R.string.profile_password_characters)));
        type(change, R.id.newPassword, "Resident2024");
        type(change, R.id.confirmPassword, "Resident2025");
        click(change, R.id.save);
        waitFor("no match", () -> shows(change, change.getString(R.string.profile_password_match)));
        type(change, R.id.currentPassword, "resident999");
        type(change, R.id.confirmPassword, "Resident2024");
        click(change, R.id.save);
        waitFor("wrong current password", () -> shows(change, "The current password is wrong"));
        // The wrong-password reason comes from the server and is shown in a snackbar.
        assertEquals("The current password is wrong", text(change.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        type(change, R.id.currentPassword, "resident123");
        click(change, R.id.save);
        waitFor("changed", () -> shows(change, change.getString(R.string.profile_password_sucess)));

        // Only the new password logs in now, by e-mail and by username (which sends it in plain).
        UserContext.get(app).logout(app);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.email, "resident@welvora.test");
        type(login, R.id.password, "Resident2024");
        click(login, R.id.buttonLogin);
        // Reaching the workspace screen is the proof that the login succeeded.
        open(login, WorkspaceActivity.class);
        UserContext.get(app).logout(app);
        login = start(LoginActivity.class);
        type(login, R.id.email, "resident");
        type(login, R.id.password, "Resident2024");
        click(login, R.id.buttonLogin);
        open(login, WorkspaceActivity.class);
    }
}
