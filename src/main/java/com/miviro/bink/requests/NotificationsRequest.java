/*
 * Fetches the user's notifications with an authorized GET and parses the raw string reply into a
 * NotificationResponse for the listener. Failures go through handleResponseError before reaching
 * the listener and are then logged. There is no paging or per-call state, and each
 * retrieveNotifications call queues a fresh request.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.NotificationsRequestListener;
import com.miviro.bink.models.NotificationResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class NotificationsRequest extends BaseRequest implements Response.ErrorListener, Response.Listener<String> {

    private final NotificationsRequestListener listener;

    public NotificationsRequest (Context context, String tag, NotificationsRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void retrieveNotifications() {
        // A string request is used, so the body arrives unparsed and is turned into a model in
        // onResponse rather than by Volley.
        BaseStringRequest baseStringRequest = new BaseStringRequest(Request.Method.GET, buildUrl(), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                // Read when Volley sends the request, so a token saved after queuing but before
                // sending is still used.
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(baseStringRequest, tag);
    }

    /**
     * Returns the notifications URL.
     */
    private String buildUrl() {
        return Util.getHost() + "/notifications";
    }

    @Override
    public void onResponse(String response) {
        listener.onNotificationsRequested(ParseUtil.parseJsonToObject(response, NotificationResponse.class));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onNotificationsRequestError(handleResponseError(context, error, tag));
        CrashlyticsUtil.logException(tag, error);
    }
}
