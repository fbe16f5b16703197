package com.miviro.androidframework.util.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts a simple tap-to-open notification.
 */
public final class NotificationUtil {


    private NotificationUtil() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void generateNotification(Context context, String message, String title, int iconId, Intent resultIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 and flags 0 mean a later call reuses a matching PendingIntent, so its
        // extras may not be replaced.
        PendingIntent intent = PendingIntent.getActivity(context, 0, resultIntent, 0);
        Notification notification;
        Notification.Builder builder = new Notification.Builder(context);
        notification = builder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent)
                .setSmallIcon(iconId).build();

        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // A fixed id of 0 means each new notification replaces the previous one instead of
        // stacking.
        int NOTIFICATION_ID = 0;
        manager.notify(NOTIFICATION_ID, notification);
    }
}
