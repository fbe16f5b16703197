/*
 * Static Tracker factory whose init returns null for any Context it is given.
 */
package com.miviro.bink.tagging;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsUtil {

    public static Tracker init(Context context) {
        return null;
    }
}
