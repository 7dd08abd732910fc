/*
 * notifyAlert takes an alert id, fetches the alert through the alert service when canDoRelogin
 * allows, and builds a notification whose tap opens the app through SplashActivity. The
 * notification is built from the alert's id and title, and its PendingIntent request code comes
 * from the alert id.
 */
package br.welvora.app.notification.notifiers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import br.welvora.app.R;
import br.welvora.app.authentication.splash.SplashActivity;
import br.welvora.app.base.RemoteLogger;
import br.welvora.app.notification.Notifier;
import br.welvora.app.rest.RestCatalog;

import io.solmetia.core.data.CondoJson;
import io.solmetia.core.data.newsandevents.AlertJson;
import io.solmetia.core.util.Activities;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Builds the "new announcement" notification. The alert is fetched first; any failure is logged
 * remotely and shows nothing.
 */
@EBean
public class AlertNotifier extends Notifier {

    @Bean
    RestCatalog serviceCatalog;

    @Bean
    RemoteLogger remoteLogger;

    public void notifyAlert(Context context, String alertId) {
        init(context);
        try {
            // When canDoRelogin is false nothing is fetched and no notification appears; a null
            // alert is skipped the same way.
            if (canDoRelogin()) {
                AlertJson alert = serviceCatalog.getAlertService().getAlert(alertId);
                if (alert != null) {
                    createNotificationForAlert(alert);
                }
            }
        } catch (Exception e) {
            remoteLogger.logException(e);
        }
    }

    private void createNotificationForAlert(AlertJson alert) {
        String notificationTitle = context.getString(R.string.notification_new_alert_title);
        PendingIntent intent = createAlertPendingIntent(alert);
        createNotification(alert.id, intent, notificationTitle, alert.title);
    }

    /**
     * Routes through SplashActivity to the announcement detail screen, with the alert under the
     * "announcement" extra and its condo (id only) as the target condo.
     */
    private PendingIntent createAlertPendingIntent(AlertJson alert) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        CondoJson condo = new CondoJson();
        // An alert without a condo still sends a CondoJson, just one with no id set.
        if (alert.condo != null) {
            condo.setId(alert.condo.getId());
        }

        intent.putExtra("targetCondo", condo);
        intent.putExtra("EXTRA_TARGET_ACTIVITY", Activities.AnnouncementDetail.INSTANCE.getClassName());
        intent.putExtra(Activities.AnnouncementDetail.ARG_ANNOUNCEMENT, alert);

        // Deriving the request code from the alert id keeps intents for different alerts apart.
        // FLAG_CANCEL_CURRENT replaces an earlier intent for the same alert, so its extras are
        // fresh.
        return PendingIntent.getActivity(context, alert.id.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
