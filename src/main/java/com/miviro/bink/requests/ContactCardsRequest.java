/*
 * Asks the backend for a user's cards, filtered as either received or not received, and sends the
 * stored access token as a bearer header. Each public method first stores the user id in a field,
 * then builds the URL from that field. It then queues the request under this object's tag on the
 * shared Volley queue. Failures are converted, passed to the listener's error callback and logged
 * with the tag.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.bink.interfaces.ContactCardsRequestListener;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public class ContactCardsRequest
        extends BaseRequest
        implements Response.ErrorListener,
                   Response.Listener<JSONObject> {

    private final ContactCardsRequestListener listener;

    /**
     * Holds the id from the most recent request call. buildUrl reads this field rather than a
     * parameter, so it must be set first.
     */
    private String userId;

    public ContactCardsRequest(
            Context context,
            String tag,
            ContactCardsRequestListener listener) {

        super(context, tag);
        this.listener = listener;
    }

    public void requestReceivedCards(String userId) {
        // Must come before the buildUrl call below, which reads the field and not the argument.
        this.userId = userId;

        BaseJsonRequest request = new BaseJsonRequest(buildUrl("received"), null, this, this) {

            @Override
            public Map<String, String> getHeaders() {

                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));

                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(request, this.tag);
    }

    public void requestNotReceivedCards(String userId) {
        this.userId = userId;

        // Same as requestReceivedCards except that the filter value is not_received.
        BaseJsonRequest request = new BaseJsonRequest(buildUrl("not_received"), null, this, this) {

            @Override
            public Map<String, String> getHeaders() {

                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));

                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(request, this.tag);
    }

    private String buildUrl(String filter) {
        // For user id 42 and filter received this yields host + /users/42/cards?filter=received.
        // Both values are inserted as given, and only into the path literal, not the host.
        return Util.getHost() + "/users/{id}/cards?filter={filter}"
                .replace("{id}", this.userId)
                .replace("{filter}", filter);
    }

    // Response.Listener<JSONObject>

    @Override
    public void onResponse(JSONObject response) {
    }

    // Response.ErrorListener

    @Override
    public void onErrorResponse(VolleyError error) {
        // The listener receives the converted error first, and the raw error is then logged under
        // the tag.
        this.listener.onContactCardsRequestError(this.handleResponseError(
                this.context, error, this.tag));
        CrashlyticsUtil.logException(this.tag, error);
    }
}
