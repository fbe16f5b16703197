/*
 * Deletes a card, either from the user's own cards or from their received cards, by sending a
 * DELETE with the stored bearer token. It uses a string request rather than a JSON one, and the
 * success callback ignores the body, so the listener learns only that the call succeeded. Each
 * delete method records the card id in a field before building the URL from it. Errors are
 * converted, passed to the listener and logged with the tag.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.bink.interfaces.DeleteCardRequestListener;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class DeleteCardRequest
        extends BaseRequest
        implements Response.ErrorListener,
        Response.Listener<String> {

    private final DeleteCardRequestListener listener;

    /**
     * Set by both delete methods just before buildUrl reads it.
     */
    private String cardId;

    public DeleteCardRequest(Context context, String tag, DeleteCardRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void deleteMyCard(String cardId) {
        // Must precede the buildUrl call in the next statement, which substitutes this field into
        // the path.
        this.cardId = cardId;

        BaseStringRequest request =
                new BaseStringRequest(Request.Method.DELETE, buildUrl("/cards/{id}"), this, this) {

                    @Override
                    public Map<String, String> getHeaders() {

                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + Util.readAccessToken(context));

                        return headers;
                    }
                };

        VolleySingleton.getInstance(this.context).addToRequestQueue(request, this.tag);
    }

    public void deleteReceivedCard(String cardId) {
        this.cardId = cardId;

        BaseStringRequest request =
                new BaseStringRequest(Request.Method.DELETE, buildUrl("/cards/{id}/received"), this, this) {

                    @Override
                    public Map<String, String> getHeaders() {

                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + Util.readAccessToken(context));

                        return headers;
                    }
                };

        VolleySingleton.getInstance(this.context).addToRequestQueue(request, this.tag);
    }

    private String buildUrl(String path) {
        // Only the path is templated. For card id 9 and /cards/{id}/received the result is host +
        // /cards/9/received.
        return Util.getHost() + path.replace("{id}", this.cardId);
    }

    // Response.Listener<String>

    @Override
    public void onResponse(String response) {
        // The response text is discarded, and the listener callback takes no arguments.
        this.listener.onDeleteCardRequested();
    }

    // Response.ErrorListener

    @Override
    public void onErrorResponse(VolleyError error) {
        // The listener receives the converted error first, and the raw VolleyError is then logged
        // under the tag.
        this.listener.onDeleteCardRequestError(this.handleResponseError(
                this.context, error, this.tag));
        CrashlyticsUtil.logException(this.tag, error);
    }
}
