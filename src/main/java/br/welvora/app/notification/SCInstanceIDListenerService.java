package br.welvora.app.notification;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class SCInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Hands the refresh to RegistrationIntentService, which fetches and sends the new token.
        Intent intent = new Intent(this, RegistrationIntentService_.class);
        startService(intent);
    }
}
