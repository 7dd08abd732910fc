// Replaces io.fabric.sdk.android:fabric (not served here): with() sets up the kits it is given
// (Crashlytics becomes its getInstance()) and logs that it did.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            if (kit instanceof Crashlytics) {
                Crashlytics.setInstance((Crashlytics) kit);
            }
            Log.i("Fabric", "Initialized " + kit.getClass().getSimpleName());
        }
    }
}
