// Stand-in for Google Play services' GooglePlayServicesUtil: the error dialog shown when sign-in cannot go on.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil
{
    private GooglePlayServicesUtil()
    {
    }

    /**
     * Unlike Play services, requestCode is ignored; OK only closes.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
    {
        return new AlertDialog.Builder(activity)
                .setMessage("Google sign-in failed (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
