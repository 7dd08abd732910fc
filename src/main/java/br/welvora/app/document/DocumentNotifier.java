/*
 * Builds and posts a system notification announcing a new document for a condo. The public entry
 * point binds the context through the inherited init, and the private overload posts only when
 * canDoRelogin returns true. That work is wrapped so that an exception goes to the remote logger
 * instead of reaching the caller. The notification's PendingIntent opens the splash screen with
 * the condo, the target activity class name and the documents section as extras.
 */
package br.welvora.app.document;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import br.welvora.app.R;
import br.welvora.app.authentication.splash.SplashActivity;
import br.welvora.app.base.RemoteLogger;
import br.welvora.app.notification.Notifier;
import br.welvora.app.workspace.section.SectionActivity_;

import io.solmetia.core.data.CondoJson;
import io.solmetia.core.data.Section;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class DocumentNotifier extends Notifier {

    @Bean
    RemoteLogger remoteLogger;

    /**
     * init must run first because the later steps read the inherited context field.
     */
    public void notifyNewDocument(Context context, final String condoId, final String type){
        init(context);
        notifyNewDocument(condoId, type);
    }

    private void notifyNewDocument( final String condoId, final String type){
        try {
            if (canDoRelogin()) {
                createNotificationForDocument(condoId);
            }
        } catch (Exception e) {
            // Failures are logged remotely and swallowed, including those from resource lookup or
            // notification building.
            remoteLogger.logException(e);
        }
    }

    private void createNotificationForDocument(String condoId) {

        String title =  context.getString(R.string.notification_new_document);
        String body =     context.getString(R.string.notification_new_document_body);

        PendingIntent intent = createDocumentPendingIntent(condoId);
        createNotification(Section.DOCUMENTS.name(), intent , title, body);
    }

    private PendingIntent createDocumentPendingIntent(String condoId) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Only the id is set on this CondoJson; the splash screen gets no other condo data.
        CondoJson condo = new CondoJson();
        condo.setId(condoId);

        intent.putExtra("targetCondo", condo );
        intent.putExtra("EXTRA_TARGET_ACTIVITY", SectionActivity_.class.getName());
        intent.putExtra("EXTRA_TARGET_SECTION", Section.DOCUMENTS);

        // The request code is always the DOCUMENTS hash, so every document notification shares one
        // PendingIntent slot. FLAG_CANCEL_CURRENT replaces the earlier intent, so the extras
        // belong to the most recent condo.
        return PendingIntent.getActivity(context, Section.DOCUMENTS.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
