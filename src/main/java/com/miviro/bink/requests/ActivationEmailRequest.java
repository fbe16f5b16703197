/*
 * Both public methods end in one private helper that builds an authorized POST, whose success body
 * is never read, and queues it on the shared Volley queue under the caller's tag. The card variant
 * puts the card id into the path, and the account variant uses a fixed path. Either way the
 * listener hears onActivationMailRequested on success or onActivationMailRequestError on failure,
 * and failures are also logged.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.bink.interfaces.ActivationEmailRequestListener;
import com.miviro.bink.models.Card;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Asks the server to send an activation email, for a card or for the account. The success body is
 * not parsed.
 */
public class ActivationEmailRequest
        extends BaseRequest
        implements Response.ErrorListener,
                   Response.Listener<String> {

    private final ActivationEmailRequestListener listener;

    public ActivationEmailRequest(Context context, String tag, ActivationEmailRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void requestCardActivationEmail(Card card) {
        // The replace runs on the literal only, so card id abc gives /cards/abc/activation. A null
        // id makes replace throw before anything is queued.
        addRequest(Util.getHost() + "/cards/{id}/activation".replace("{id}", card.getId()));
    }

    public void requestAccountActivationEmail() {
        addRequest(Util.getHost() + "/account/activation");
    }

    private void addRequest(String url) {
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, url, this, this) {

            @Override
            public Map<String, String> getHeaders() {
                headers.put("Content-Type", "application/json; charset=utf-8");
                // Unlike AcceptCardRequest, this request also sends an Accept-Language header
                // taken from getLanguage.
                headers.put("Accept-Language", getLanguage());
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                return headers;
            }
        };

        // Queued under this object's tag, so cancelPendingRequests with that tag drops it,
        // whichever method built it.
        VolleySingleton.getInstance(this.context).addToRequestQueue(request, this.tag);
    }

    // Response.Listener<String>

    @Override
    public void onResponse(String response) {
        this.listener.onActivationMailRequested();
    }

    // Response.ErrorListener

    @Override
    public void onErrorResponse(VolleyError error) {
        this.listener.onActivationMailRequestError(this.handleResponseError(
                this.context, error, this.tag));
        CrashlyticsUtil.logException(this.tag, error);
    }
}
