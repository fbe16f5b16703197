/*
 * Fetches a page of received cards through two entry points that differ only in the by filter sent
 * to the server, "thumbs" or "occupation". Each stores skip, builds the URL with its filter, and
 * queues a JSON request whose reply is parsed into a CardsResponse for the listener. Both share
 * the skip field and the callbacks, so the listener gets no sign of which filter produced a
 * response.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.MyReceivedCardsRequestListener;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public class MyReceivedCardsRequest extends BaseRequest implements Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Offset of the first card. Each call overwrites it, but a queued request already holds its
     * own URL.
     */
    private int skip;
    /**
     * The callbacks use it without a null check, so it must be non-null by the time a response or
     * error arrives.
     */
    private MyReceivedCardsRequestListener listener;

    public MyReceivedCardsRequest(Context context, String tag, final MyReceivedCardsRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void requestMyReceivedCards(int skip) {
        this.skip = skip;

        BaseJsonRequest baseJsonRequest = new BaseJsonRequest(buildUrl("thumbs"), null, this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(baseJsonRequest, tag);
    }

    public void requestMyReceivedCardsByOccupation(int skip) {
        this.skip = skip;

        BaseJsonRequest baseJsonRequest = new BaseJsonRequest(buildUrl("occupation"), null, this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(baseJsonRequest, tag);
    }

    /**
     * For filter "occupation" and skip 10 it gives host + "/cards?by=occupation&skip=10&limit=10".
     */
    private String buildUrl(String filter) {
        String url = "/cards?by={filter}&skip={skip}&limit={limit}";

        url = url.replace("{filter}", filter);
        url = url.replace("{skip}", String.valueOf(skip));
        url = url.replace("{limit}", String.valueOf(10));

        return Util.getHost() + url;
    }

    @Override
    public void onResponse(JSONObject response) {
        listener.onMyReceivedCardsRequested(ParseUtil.parseJsonToObject(response.toString(), CardsResponse.class));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onMyReceivedCardsRequestError(handleResponseError(context, error, tag));
        // Logging runs after the listener call, so an exception thrown by the listener skips the
        // log.
        CrashlyticsUtil.logException(tag, error);
    }
}
