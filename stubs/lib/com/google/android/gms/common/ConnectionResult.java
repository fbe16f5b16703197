// Stand-in for Google Play services' ConnectionResult: the outcome of a failed GoogleApiClient connection.
// The stand-in never offers a resolution (there is no sign-in screen to resolve it with).
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult
{
    private final int errorCode;

    public ConnectionResult(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public boolean hasResolution()
    {
        return false;
    }

    public PendingIntent getResolution()
    {
        return null;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
