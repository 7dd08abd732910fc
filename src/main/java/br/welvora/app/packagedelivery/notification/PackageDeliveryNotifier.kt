/*
 * Builds a notification for a package delivery from a push-style trigger: it fetches the delivery
 * by id, and for the packageDelivery type posts a notification whose tap opens SplashActivity with
 * the data needed to reach the delivery detail. The public entry point must run first so init
 * receives the context that the private steps read.
 */
package br.welvora.app.packagedelivery.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import br.welvora.app.R
import br.welvora.app.authentication.splash.SplashActivity
import br.welvora.app.notification.Notifier
import br.welvora.app.packagedelivery.detail.PackageDeliveryDetailActivity
import br.welvora.app.rest.api.PackageDeliveryService
import br.welvora.app.rest.entities.PackageDeliveryJson

import com.crashlytics.android.Crashlytics

import io.solmetia.core.data.CondoJson

/**
 * Notifier for packages.
 */
open class PackageDeliveryNotifier : Notifier() {

    fun notifyPackageDelivery(context: Context, deliveryId: String, condoId: String, notificationType: String) {
        // init runs before any other step, since every later step reads context.
        this.init(context)
        this.notifyPackageDelivery(deliveryId, condoId, notificationType)
    }

    private fun notifyPackageDelivery(deliveryId: String, condoId: String, type: String) {
        try {
            // Nothing is fetched or shown when canDoRelogin returns false.
            if (canDoRelogin()) {
                PackageDeliveryService.Factory
                        .create()
                        .getPackage(deliveryId)
                        .subscribe(
                                { packageDelivery ->
                                    if (type == PACKAGE_DELIVERY) {
                                        createNotificationForPackageDelivery(packageDelivery, condoId)
                                    }
                                },
                                { error -> Crashlytics.logException(error) }
                        )
            }
        } catch (e: Exception) {
            // Catches only exceptions thrown while building or subscribing; failures of the
            // request itself reach the error lambda above.
            Crashlytics.logException(e)
        }
    }

    private fun createNotificationForPackageDelivery(packageDelivery: PackageDeliveryJson, condoId: String) {
        val title = context.getString(R.string.notification_package_delivery_title)
        val body = context.getString(R.string.notification_package_delivery_text)
        val pendingIntent = createPackageDeliveryPendingIntent(packageDelivery, condoId)

        createNotification(packageDelivery.id, pendingIntent, title, body)
    }

    private fun createPackageDeliveryPendingIntent(packageDelivery: PackageDeliveryJson, condoId: String): PendingIntent {
        val intent = Intent(context, SplashActivity::class.java)
        // CLEAR_TOP removes activities above an existing SplashActivity in the task instead of
        // stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Only the id is set on the condo passed along.
        val targetCondo = CondoJson()
        targetCondo.id = condoId
        intent.putExtra("targetCondo", targetCondo)
        intent.putExtra("EXTRA_TARGET_ACTIVITY", PackageDeliveryDetailActivity::class.java.name)
        intent.putExtra("package_delivery", packageDelivery)

        // The request code comes from the delivery id, so each delivery gets its own PendingIntent
        // and a null id falls back to 0; FLAG_CANCEL_CURRENT replaces an earlier one for the same
        // delivery so the newest extras are used.
        return PendingIntent.getActivity(
                context,
                packageDelivery.id?.hashCode() ?: 0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    companion object {
        /**
         * Compared with the notification type; only this value leads to a notification.
         */
        private var PACKAGE_DELIVERY = "packageDelivery"
    }
}
