package br.welvora.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Builds intents that open files in other apps.
 */
@EBean(scope = EBean.Scope.Singleton)
public class IntentUtils {

    @RootContext
    Context context;

    /**
     * A view intent for the file. It starts a new task, because the singleton callers start it
     * from the application context. A null mime type leaves the type unset.
     */
    public Intent getIntentForFile(File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * True when some installed app can handle the intent.
     */
    public boolean canBeViewed(Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
