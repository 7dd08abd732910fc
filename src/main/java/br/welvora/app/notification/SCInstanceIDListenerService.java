package br.welvora.app.notification;

import br.welvora.app.util.login.LoginUtils;

import com.google.android.gms.iid.InstanceIDListenerService;

import io.solmetia.core.data.UserContext;

public class SCInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Hands the refresh to RegistrationIntentService, which fetches and sends the new token
        // for the signed-in user's email.
        LoginUtils.INSTANCE.registerForNotifications(this, UserContext.get(this));
    }
}
