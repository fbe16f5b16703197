/*
 * Sends the user's answer to the card request in a Notification as a POST, authorized with the
 * stored access token. The request goes on the shared Volley queue under the caller's tag, so it
 * can be cancelled together with other requests that carry the same tag. The outcome comes back
 * through AcceptRequestCardListener: onAccepted on success, or onAcceptError with the result of
 * handleResponseError on failure.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.bink.interfaces.AcceptRequestCardListener;
import com.miviro.bink.models.Notification;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Answers a card request from a notification. A string request, because the success body is not
 * parsed.
 */
public class AcceptCardRequest
        extends BaseRequest
        implements Response.ErrorListener,
                   Response.Listener<String> {

    private final AcceptRequestCardListener listener;

    public AcceptCardRequest(Context context, String tag, AcceptRequestCardListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    /**
     * The action ("accept" or "refuse") is passed through unchanged.
     */
    public void answerRequest(Notification notification, String action) {
        // The replace calls apply to the literal before the host is put in front. For id 42 and
        // action accept the path becomes /notifications/42/accept. A null action makes replace
        // throw NullPointerException before anything is queued.
        String url = Util.getHost() + "/notifications/{id}/{action}"
                .replace("{id}", String.valueOf(notification.getId()))
                .replace("{action}", action);

        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, url, this, this) {

            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for headers when it sends the request, so the token used is the one
                // stored at send time, not when the request was built.
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                return headers;
            }
        };

        VolleySingleton.getInstance(this.context).addToRequestQueue(request, this.tag);
    }

    // Response.Listener<String>

    @Override
    public void onResponse(String response) {
        this.listener.onAccepted();
    }

    // Response.ErrorListener

    @Override
    public void onErrorResponse(VolleyError error) {
        // The listener is told first, and the error is then logged under the same tag.
        this.listener.onAcceptError(this.handleResponseError(
                this.context, error, this.tag));
        CrashlyticsUtil.logException(this.tag, error);
    }
}
