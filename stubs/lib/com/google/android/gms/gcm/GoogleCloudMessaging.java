// Stand-in for Google Play services' GoogleCloudMessaging (GCM) registration. On a device register
// blocks while it asks the push host for an id; here the id is computed from what identifies the
// registration (the sender ids, the app's package and the device's ANDROID_ID), so the same app on
// the same device gets the same id again.
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public final class GoogleCloudMessaging
{
    private final Context context;

    private GoogleCloudMessaging(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context)
    {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException
    {
        if (senderIds.length == 0 || Arrays.asList(senderIds).contains(""))
        {
            throw new IOException("INVALID_SENDER");
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String key = String.join(",", senderIds) + "/" + context.getPackageName() + "/" + device;
        // The id is computed here, so this never throws SERVICE_NOT_AVAILABLE as the real register
        // can.
        return "gcm-" + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }
}
