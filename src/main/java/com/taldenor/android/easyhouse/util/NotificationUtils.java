/*
 * Posts the app's single push notification and removes the app's notifications.
 * showNotificationMessage creates the notification channel on Android O and above, wraps the given
 * intent for the tap, and posts under a fixed id. clearNotifications cancels everything this app
 * has posted.
 */
package com.taldenor.android.easyhouse.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Shows the app's push notification and clears the app's notifications.
 */
public class NotificationUtils {

    /**
     * The channel id must be the same as the one passed to the builder below. On O and above, a
     * notification posted to a channel that does not exist is not shown.
     */
    private static final String CHANNEL_ID = "easyhouse_notifications";

    /**
     * Shows title and message under EHConstants.NOTIFICATION_ID, replacing the one shown before. A
     * tap opens intent.
     */
    public static void showNotificationMessage(Context context, String title, String message, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not add a new one, so calling this on
            // every message is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Order updates", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Changes the caller's intent: the activity opens in a new task, and activities above an
        // existing copy of it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with this intent's. A tap on an older notification would open with the latest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // A fixed id means each new message replaces the one already shown instead of stacking.
        notificationManager.notify(EHConstants.NOTIFICATION_ID, builder.build());
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app posted, not only the one shown above.
        notificationManager.cancelAll();
    }
}
