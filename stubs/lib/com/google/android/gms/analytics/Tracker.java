// Stand-in for Google Analytics' Tracker: only the type is used (GoogleAnalyticsUtil returns null).
package com.google.android.gms.analytics;

public final class Tracker
{
    private Tracker()
    {
    }
}
