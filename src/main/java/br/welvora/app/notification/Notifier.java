/*
 * Base for the notifiers. init stores the context and, on API 26 and later, registers a
 * high-importance "updates" channel. createNotification then builds an auto-cancelling
 * notification on that channel, with the default notification sound when one exists, and posts it.
 * init must run first, because createNotification does nothing while context is null.
 */
package br.welvora.app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import br.welvora.app.R;

import io.solmetia.core.data.UserContext;

public class Notifier {

    private static final String CHANNEL_ID = "updates";
    protected Context context;

    protected void init(Context context) {
        this.context = context;

        // before API 26 you must NOT create a notification channel
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // create channel so notifications can appear
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            return;
        }

        // CHANNEL_ID serves as both the channel id and its visible name; creating a channel whose
        // id already exists updates it instead of adding another.
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                CHANNEL_ID,
                NotificationManager.IMPORTANCE_HIGH);

        channel.setDescription("This notification will display information about all updates happening in your community");
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.enableVibration(true);
        // Durations in milliseconds alternating between off and on, starting with an initial
        // delay.
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Uses the title as the ticker text.
     */
    protected void createNotification(String tag, PendingIntent contentIntent, String title, String message) {
        createNotification(tag, contentIntent, title, message, title);
    }

    protected void createNotification(String tag, PendingIntent contentIntent, String title, String message, String ticker) {

        if (context == null) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(ticker)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setColor(context.getResources().getColor(R.color.action_bar_background))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // getDefaultUri can return null when no default sound is set; the notification is then
        // built without an explicit sound.
        Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (alarm != null) {
            builder.setSound(alarm);
        }

        Notification notification = builder.build();
        NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notifier != null) {
            // The id is tag.hashCode(), so a later notification with the same tag replaces the
            // earlier one; tag must be non-null.
            notifier.notify(tag.hashCode(), notification);
        }
    }

    /**
     * Relies on the context stored by init.
     */
    public boolean canDoRelogin() {
        return UserContext.get(context).shouldRelogin();
    }

}
