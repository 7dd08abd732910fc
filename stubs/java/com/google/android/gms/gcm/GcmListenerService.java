// Replaces com.google.android.gms:play-services-gcm (not served here): the Service the app's push
// receiver extends. There is no GCM connection here, so no message is delivered to it; a message is
// handled when onMessageReceived is called on it directly.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
