/*
 * Sends a POST asking for a card, addressed either by a Card, whose id goes into the path, or by a
 * ready-made path appended to the host. Both overloads share the same headers and callbacks, and
 * the string reply is parsed into a RequestCardResponse for the listener. Errors are turned into
 * the listener's error value by handleResponseError and then logged.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.RequestCardListener;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.RequestCardResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class RequestCard extends BaseRequest implements Response.ErrorListener, Response.Listener<String> {

    private final RequestCardListener listener;
    /**
     * Only the Card overload sets and reads this, and the path overload leaves it as it was.
     */
    private Card card;

    public RequestCard(Context context, String tag, RequestCardListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void requestCard(Card card) {
        // Must be set first: buildCardRequestUrl reads card.getId() while the request is constructed, and
        // a null card throws there.
        this.card = card;

        // No body is passed; the card is identified only by the path.
        BaseStringRequest baseStringRequest = new BaseStringRequest(Request.Method.POST, buildCardRequestUrl(), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                headers.put("Accept-Language", getLanguage());
                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(baseStringRequest, tag);
    }

    /**
     * The argument is joined to the host as given with no separator added, so "/x" yields host +
     * "/x".
     */
    public void requestCard(String url) {
        BaseStringRequest baseStringRequest = new BaseStringRequest(Request.Method.POST, buildUrl(url), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                headers.put("Accept-Language", getLanguage());
                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(baseStringRequest, tag);
    }

    /**
     * For card id "abc" it gives host +
     * "/cards/abc/request".
     */
    private String buildCardRequestUrl() {
        String url = "/cards/{id}/request";
        // card.getId() must be non-null, since String.replace throws on a null replacement.
        url = url.replace("{id}", card.getId());
        return Util.getHost() + url;
    }

    private String buildUrl(String url) {
        return Util.getHost() + url;
    }

    @Override
    public void onResponse(String response) {
        listener.onCardRequested(ParseUtil.parseJsonToObject(response, RequestCardResponse.class));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onCardRequestError(handleResponseError(context, error, tag));
        CrashlyticsUtil.logException(tag, error);
    }
}
