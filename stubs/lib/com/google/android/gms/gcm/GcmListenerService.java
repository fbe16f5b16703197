// Stand-in for Google Play services' GcmListenerService, the base of an app's push listener. On a
// device the push host starts it with each message; here a tester or a test plays the push network
// by starting the app's subclass with the sender as the extra "from" and the message's data as the
// other extras. Starts without "from" are left to the subclass.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
    private static final String FROM = "from";

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && intent.hasExtra(FROM))
        {
            Bundle data = new Bundle(intent.getExtras());
            data.remove(FROM);
            onMessageReceived(intent.getStringExtra(FROM), data);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data)
    {
    }
}
