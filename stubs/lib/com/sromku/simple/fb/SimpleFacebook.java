// Stand-in for SimpleFacebook. The Facebook account is the system property "stub.facebook.profile":
// key=value pairs separated by ';' (id, givenName, familyName, email; optional name, url, birthday,
// gender, locale, timezone). Without it login and getProfile fail through onFail. Listeners are
// called on the main looper, after the call returns, as the real library does.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.HashMap;
import java.util.Map;

public final class SimpleFacebook
{
    private static final SimpleFacebook INSTANCE = new SimpleFacebook();
    private static final String NO_PROFILE = "No Facebook account (stub.facebook.profile is not set).";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SimpleFacebook()
    {
    }

    public static SimpleFacebook getInstance(Activity activity)
    {
        // The activity is ignored, unlike SimpleFacebook, which keeps it for its login screens.
        return INSTANCE;
    }

    public void login(final OnLoginListener listener)
    {
        final Map<String, String> values = profile();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (values == null)
                {
                    listener.onFail(NO_PROFILE);
                }
                else
                {
                    listener.onLogin();
                }
            }
        });
    }

    public void getProfile(final OnProfileListener listener)
    {
        final Map<String, String> values = profile();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (values == null)
                {
                    listener.onFail(NO_PROFILE);
                }
                else
                {
                    listener.onComplete(new Profile(values));
                }
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        // No Facebook screens are started, so no result is ours.
    }

    private static Map<String, String> profile()
    {
        String setting = System.getProperty("stub.facebook.profile");
        if (setting == null)
        {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        for (String pair : setting.split(";"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return values;
    }
}
