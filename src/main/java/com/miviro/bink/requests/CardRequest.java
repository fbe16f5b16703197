/*
 * Sends card calls to the server as authorized JSON requests queued under this object's tag. Each
 * reply goes to the listener as a CardsResponse, or on failure as the error response from
 * handleResponseError. Every public call builds its URL from Util.getHost() and goes through
 * addRequest, where this object is both the success and the error listener.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.CardRequestListener;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the signed-in user's own cards and the note kept on a card. The note calls are used by
 * anonymous subclasses that override both callbacks.
 */
public class CardRequest
        extends BaseRequest
        implements Response.ErrorListener,
                   Response.Listener<JSONObject> {

    /**
     * Receives every parsed reply and every error; both callbacks use it without a null check.
     */
    private final CardRequestListener listener;

    public CardRequest(Context context, String tag, CardRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    /**
     * For anonymous subclasses that override onResponse and onErrorResponse.
     */
    public CardRequest(Context context, String tag) {
        this(context, tag, null);
    }

    public void getMyCards() {
        addRequest(Request.Method.GET, Util.getHost() + "/cards", null);
    }

    public void getMyCard(String cardId) {
        // For cardId "42" the URL ends in "/cards/42"; a null cardId makes String.replace throw a
        // NullPointerException.
        addRequest(Request.Method.GET, Util.getHost() + "/cards/{id}".replace("{id}", cardId), null);
    }

    /**
     * The answer is {contents:[{card:{id, notes}}]}; callers parse it as RequestCardResponse.
     */
    public void getCardNote(String cardId) {
        addRequest(Request.Method.GET, Util.getHost() + "/cards/{id}/notes".replace("{id}", cardId), null);
    }

    public void setCardNote(String cardId, String note) {
        JSONObject body = new JSONObject();
        try {
            body.put("notes", note);
        } catch (JSONException e) {
            // A failure is only logged; the PUT is still sent with whatever the body holds.
            CrashlyticsUtil.logException(this.tag, e);
        }
        addRequest(Request.Method.PUT, Util.getHost() + "/cards/{id}/notes".replace("{id}", cardId), body);
    }

    private void addRequest(int method, String url, JSONObject body) {
        BaseJsonRequest request = new BaseJsonRequest(method, url, body, this, this) {

            @Override
            public Map<String, String> getHeaders() {
                // The values are written into the header map shared by every request from this
                // object each time Volley asks for headers, so the access token is read at send
                // time.
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    // Response.Listener<JSONObject>

    @Override
    public void onResponse(JSONObject response) {
        // Every reply, the note calls included, is parsed as CardsResponse here.
        this.listener.onCardsRequested(ParseUtil.parseJsonToObject(response.toString(), CardsResponse.class));
    }

    // Response.ErrorListener

    @Override
    public void onErrorResponse(VolleyError error) {
        // The listener gets the converted error before the raw VolleyError is logged.
        this.listener.onCardsRequestError(this.handleResponseError(
                this.context, error, this.tag));
        CrashlyticsUtil.logException(this.tag, error);
    }
}
