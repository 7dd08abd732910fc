/*
 * Robolectric tests follow push messages from the moment a device registers to the screen a
 * notification opens. Signing in queues the registration service, which stores a device token for
 * the user on the test server, and a token refresh queues it again. A message handed to the
 * listener service posts a notification; its saved tap intent goes through the splash screen to
 * the workspace and on to the announcement. Logging out queues the unregister service, which
 * removes the token. A push after the session has ended on the server posts nothing and leads to
 * login.
 */
package br.welvora.app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import br.welvora.app.R;
import br.welvora.app.authentication.AccountTest;
import br.welvora.app.authentication.login.LoginActivity;
import br.welvora.app.authentication.splash.SplashActivity;
import br.welvora.app.workspace.WorkspaceActivity;
import io.solmetia.core.data.UserContext;
import io.solmetia.newsandevents.detail.AnnouncementDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration, a received push's notification, and the screen its tap opens. */
public class PushTest extends AccountTest {

    private static void run(Class<? extends android.app.IntentService> type, Intent intent) {
        // Under Robolectric the created service does not handle intents by itself, so
        // onHandleIntent is called directly. Any type other than the registration service is
        // treated as the unregister service.
        android.app.IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        if (service instanceof RegistrationIntentService) ((RegistrationIntentService) service).onHandleIntent(intent);
        else ((UnregisterIntentService) service).onHandleIntent(intent);
    }

    private void receive(String type, String idKey, String id) {
        // Builds the data bundle the listener receives: the type, a fixed condo, and the item id
        // under that type's key.
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("condoId", "condo-1");
        data.putString(idKey, id);
        Robolectric.buildService(SCGcmListenerService_.class).create().get().onMessageReceived("sender", data);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushRegistersNotifiesAndOpensItsScreen() {
        WorkspaceActivity first = enter("resident@welvora.test", "resident123");
        Intent register = nextService(RegistrationIntentService_.class);
        assertEquals("resident@welvora.test", register.getStringExtra("userEmail"));
        // Runs the queued registration, which stores one token owned by the resident.
        run(RegistrationIntentService_.class, register);
        List<JsonObject> tokens = server.store().list("deviceTokens");
        assertEquals(1, tokens.size());
        assertEquals("u-resident", tokens.get(0).get("_userId").getAsString());
        // A token refresh registers again, for the same user.
        while (nextService(RegistrationIntentService_.class) != null) ;
        Robolectric.buildService(SCInstanceIDListenerService.class).create().get().onTokenRefresh();
        assertEquals("resident@welvora.test", nextService(RegistrationIntentService_.class).getStringExtra("userEmail"));

        receive("alert", "alertId", "alert-welcome");
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals(app.getString(R.string.notification_new_alert_title), notification.extras.getString(Notification.EXTRA_TITLE));
        // The title comes from the app's resources; the text is the announcement's own title from
        // the server.
        assertEquals("Bem-vindos ao Welvora", notification.extras.getString(Notification.EXTRA_TEXT));

        // The tap: the splash screen re-logs in and the workspace opens the announcement.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The app restarts so the tap is handled from a cold start, as after the process has gone.
        restartApp();
        WorkspaceActivity workspace = open(start(SplashActivity.class, tap), WorkspaceActivity.class);
        Intent detail;
        do {
            detail = nextStarted(workspace);
        } while (!AnnouncementDetailActivity.class.getName().equals(detail.getComponent().getClassName()));
        AnnouncementDetailActivity announcement = start(AnnouncementDetailActivity.class, detail);
        assertEquals("Bem-vindos ao Welvora", text(announcement.getWindow().getDecorView(), R.id.title));

        // Logging out unregisters the device.
        drain(workspace);
        menu(workspace).getView().findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(workspace).getComponent().getClassName());
        run(UnregisterIntentService_.class, nextService(UnregisterIntentService_.class));
        assertTrue(server.store().list("deviceTokens").isEmpty());
        // Logging out also clears the posted notifications.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aPushForAnEndedSessionLeadsToLogin() {
        enter("resident@welvora.test", "resident123");
        // Ends the session on the server, so the app's stored token is refused from then on.
        call("GET", "/rest/logout", null, UserContext.get(app).getLogonToken());
        receive("alert", "alertId", "alert-welcome");
        assertTrue(notifications().isEmpty());
        // The refusing answer (401) sends the user to log in again.
        Intent login;
        do {
            login = shadowOf((android.app.Application) app).getNextStartedActivity();
            // Fails if the started activities run out before login is reached.
            assertNotNull(login);
        } while (!LoginActivity.class.getName().equals(login.getComponent().getClassName()));
        // The login is started from outside an activity, which Android requires to carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
