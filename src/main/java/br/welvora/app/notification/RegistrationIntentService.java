/*
 * Runs on the IntentService worker thread. It fetches an instance-id token, posts it with the user
 * email from the intent to the device-token REST service, then records the token and a sent flag
 * in the default shared preferences. Any exception instead records the flag as false.
 */
package br.welvora.app.notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.DeviceTokenJson;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EIntentService;

@EIntentService
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    /**
     * Intent extra carrying the email; UnregisterIntentService reads the same key.
     */
    public static final String USER_EMAIL = "userEmail";
    /**
     * Preference key for the last token; UnregisterIntentService reads it to know what to
     * unregister.
     */
    public static final String NOTIFICATION_DEVICE_TOKEN = "notificationDeviceToken";

    private static final String[] TOPICS = {"global"};

    @Bean
    RestCatalog serviceCatalog;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // In the (unlikely) event that multiple refresh operations occur simultaneously,
            // ensure that they are processed sequentially.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                Log.i(TAG, "GCM Registration Token received");

                // Runs before the preferences are written, so a failed upload jumps to the catch,
                // leaves the stored token unchanged and sets the flag to false.
                sendRegistrationToServer(token, intent.getStringExtra(USER_EMAIL));

                // Store whether the generated token has been sent to the server.
                sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();

                sharedPreferences.edit().putString(NOTIFICATION_DEVICE_TOKEN, token).apply();
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }
    }

    /**
     * Blocking REST call on the worker thread; its exceptions propagate to onHandleIntent.
     * userEmail is null when the intent lacks the extra.
     */
    private void sendRegistrationToServer(String token, String userEmail) {
        Log.i(TAG, "Save token to WelvoRa server");
        DeviceTokenJson tokenJson = new DeviceTokenJson();
        tokenJson.userEmail = userEmail;
        tokenJson.deviceToken = token;
        serviceCatalog.getDeviceTokenService().registerToken(tokenJson);
    }
}
