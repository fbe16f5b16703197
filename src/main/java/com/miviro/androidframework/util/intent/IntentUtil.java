/*
 * Each of the five static builders wraps its arguments in a URI with a fixed scheme and action,
 * then hands the intent to the shared start method. Nothing is kept between calls.
 */
package com.miviro.androidframework.util.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts activities of other apps: email, browser, phone, SMS and maps. Contexts that are not an
 * activity get FLAG_ACTIVITY_NEW_TASK. A missing handler throws ActivityNotFoundException.
 */
public final class IntentUtil {

    private IntentUtil() {
    }

    public static void startEmailActivity(Context context, String to, String subject, String body) {
        // fromParts escapes the address as the scheme-specific part, so the recipient forms a
        // single mailto URI. The subject and body travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent);
    }

    public static void startWebActivity(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void startTelephoneCallActivity(Context context, String number) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public static void startSmsActivity(Context context, String number) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)));
    }

    public static void startRouteActivity(Context context, String latitude, String longitude) {
        // The coordinates are joined into the query without checks: latitude 1.5 and longitude 2.5
        // give daddr=1.5,2.5.
        start(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude)));
    }

    private static void start(Context context, Intent intent) {
        // A context that is not an activity has no task for the new activity to join, so without
        // this flag the start is rejected.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
