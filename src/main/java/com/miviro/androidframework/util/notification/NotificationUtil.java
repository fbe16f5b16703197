package com.miviro.androidframework.util.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

/**
 * Posts a simple tap-to-open notification.
 */
public final class NotificationUtil {


    private NotificationUtil() {
    }

    /**
     * Posts under an id of its own (from the clock), so notifications stack.
     */
    public static void generateNotification(Context context, String message, String title, int iconId, Intent resultIntent) {
        generateNotification(context, message, title, iconId, resultIntent, (int) System.currentTimeMillis());
    }

    /**
     * Posts under the given id, which also tells its PendingIntents from other notifications'.
     * Each action is a button that starts its service; the intents of one notification's actions
     * must differ in more than their extras (e.g. in their action).
     */
    @SafeVarargs
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void generateNotification(Context context, String message, String title, int iconId, Intent resultIntent, int id, Pair<String, Intent>... serviceActions) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        Notification.Builder builder = new Notification.Builder(context);
        for (Pair<String, Intent> action : serviceActions) {
            builder.addAction(0, action.first, PendingIntent.getService(context, id, action.second, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        notification = builder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setSmallIcon(iconId).build();

        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(id, notification);
    }
}
