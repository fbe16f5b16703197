/*
 * Asks the package manager whether any app handles a mailto intent, and opens a compose intent
 * through the system chooser.
 */
package com.miviro.androidframework.util.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Email client checks and a chooser to compose a message.
 */
public final class MailUtil {

    private MailUtil() {
    }

    public static boolean isMailClientInstalled(Context context) {
        // An empty address is enough for the query, because only the mailto scheme decides which
        // apps match. An empty result list means there is no client.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static void openMailClient(Context context, String to, String subject, String body, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // The NEW_TASK flag goes on the chooser, because the chooser is the intent actually
        // started.
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
