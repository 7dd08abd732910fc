// Replaces com.google.android.gms:play-services-iid (not served here): the Service the app's token
// refresh listener extends. Nothing here refreshes tokens, so a refresh is handled when
// onTokenRefresh is called on it directly.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
