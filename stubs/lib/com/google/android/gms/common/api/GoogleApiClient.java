// Stand-in for Google Play services' GoogleApiClient. connect() succeeds when the system property
// "stub.google.profile" (the signed-in Google account, see Plus) is set, else it fails with
// SIGN_IN_REQUIRED (4) and no resolution. Callbacks are posted on the main looper, as the real client does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder)
    {
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public void connect()
    {
        if (connected || connecting)
        {
            return;
        }
        connecting = true;
        final boolean signedIn = System.getProperty("stub.google.profile") != null;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!connecting)
                {
                    return;
                }
                connecting = false;
                connected = signedIn;
                if (signedIn)
                {
                    for (ConnectionCallbacks c : callbacks)
                    {
                        c.onConnected(null);
                    }
                }
                else
                {
                    for (OnConnectionFailedListener l : failedListeners)
                    {
                        l.onConnectionFailed(new ConnectionResult(4));
                    }
                }
            }
        });
    }

    public void disconnect()
    {
        connecting = false;
        connected = false;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public boolean isConnecting()
    {
        return connecting;
    }

    public static final class Builder
    {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        /**
         * The context is ignored in this stub. The real Builder keeps it, because it uses it to
         * reach Google Play services.
         */
        public Builder(Context context)
        {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener)
        {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            failedListeners.add(listener);
            return this;
        }

        /**
         * In this stub the api is dropped, and addScope drops its scope too, so connect() never
         * depends on either. The real Builder records both, and its build() throws
         * IllegalArgumentException when addApi was never called.
         */
        public Builder addApi(Api api)
        {
            return this;
        }

        public Builder addScope(Scope scope)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(this);
        }
    }
}
