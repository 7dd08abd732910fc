// Replaces com.google.firebase:firebase-config (not served here): the app sets its settings and
// defaults and asks for a fetch, but reads no value back, and there is no server to fetch from, so
// each call only logs what it was given.
package com.google.firebase.remoteconfig;

import android.util.Log;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    /** The one instance of the running application. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.d(TAG, "setConfigSettingsAsync");
    }

    public void setDefaults(int resourceId) {
        Log.d(TAG, "setDefaults 0x" + Integer.toHexString(resourceId));
    }

    /** There is no remote server here: nothing is fetched. */
    public void fetchAndActivate() {
        Log.d(TAG, "fetchAndActivate: no remote config server, keeping the defaults");
    }
}
