/*
 * Runs on the IntentService worker thread. It cancels the app's shown notifications and then, if
 * RegistrationIntentService saved a device token, asks the device-token service to unregister it
 * for the email in the intent. HTTP status and connection failures go to the remote logger; other
 * exceptions are not caught here.
 */
package br.welvora.app.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.welvora.app.base.RemoteLogger;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.DeviceTokenJson;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EIntentService;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;

@EIntentService
public class UnregisterIntentService extends IntentService {

    private static final String TAG = "UnregisterIntentService";

    @Bean
    RestCatalog serviceCatalog;

    @Bean
    RemoteLogger remoteLogger;

    public UnregisterIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Null when no token was ever saved; RegistrationIntentService writes it only after a
        // successful upload.
        String token = sharedPreferences.getString(RegistrationIntentService.NOTIFICATION_DEVICE_TOKEN, null);

        String userEmail = intent.getStringExtra(RegistrationIntentService.USER_EMAIL);

        DeviceTokenJson tokenJson = new DeviceTokenJson();
        tokenJson.userEmail = userEmail;
        tokenJson.deviceToken = token;

        // Runs before the token check, so notifications are cleared even when no token is stored.
        deleteNotifications();

        // Without a token no request is sent.
        if (token != null) {
            try {
                serviceCatalog.getDeviceTokenService().unregisterToken(tokenJson);
            } catch (HttpStatusCodeException e) {
                remoteLogger.logException(e);
            } catch (ResourceAccessException e) {
                remoteLogger.logException(e);
            }
        }
    }

    /**
     * cancelAll removes only notifications posted by this app.
     */
    private void deleteNotifications() {

        NotificationManager notifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notifier != null) {
            notifier.cancelAll();
        }
    }
}
