package com.miviro.bink.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole process, built from the application context.
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // The application context keeps the singleton from holding an Activity after it is
        // destroyed.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so racing first calls build one queue; the context passed on later calls is
     * ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }

    /**
     * Cancels every queued or running request that carries the tag, whoever queued it.
     */
    public void cancelPendingRequests(Object tag) {
        // Volley's cancelAll rejects a null tag.
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
