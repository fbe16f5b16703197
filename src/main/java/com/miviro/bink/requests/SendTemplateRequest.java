/*
 * Uploads a card template for one card by PUTting a JSON body built from a SendCardTemplateRequest
 * model, then parses the JSON reply into a SendCardTemplateResponse for the listener. The card id
 * is kept in a field for buildUrl, and the request gets its own retry policy before it is queued.
 * Errors pass through handleResponseError to the listener and are then logged.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.SendCardTemplateRequestListener;
import com.miviro.bink.models.SendCardTemplateRequest;
import com.miviro.bink.models.SendCardTemplateResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public class SendTemplateRequest extends BaseRequest implements Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Id of the card whose template is sent. A null id throws in buildUrl, because String.replace
     * rejects a null replacement.
     */
    private String cardId;
    private final SendCardTemplateRequestListener listener;

    public SendTemplateRequest(Context context, String tag, SendCardTemplateRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void sendCardTemplate(SendCardTemplateRequest sendCardTemplateRequest, String cardId) {
        // Must be set before buildUrl runs inside the constructor call, as the URL embeds this
        // id.
        this.cardId = cardId;

        BaseJsonRequest baseJsonRequest = new BaseJsonRequest(Request.Method.PUT, buildUrl(), ParseUtil.parseObjectToJSONObject(sendCardTemplateRequest), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                return headers;
            }
        };
        // Set before queuing so the first attempt already uses it: one try with a 60000 ms
        // timeout.
        baseJsonRequest.setRetryPolicy(buildRetryPolicy());
        VolleySingleton.getInstance(context).addToRequestQueue(baseJsonRequest, tag);
    }

    /**
     * With zero retries the backoff multiplier of
     * 1 has no effect.
     */
    private RetryPolicy buildRetryPolicy() {
        // In milliseconds, so each attempt may wait up to 60 seconds.
        int socketConnectionTimeout = 60000;
        // Zero retries means a timeout or failure goes straight to onErrorResponse with no second
        // try.
        int retries = 0;
        float backoffMultiplier = 1;
        return new DefaultRetryPolicy(socketConnectionTimeout, retries, backoffMultiplier);
    }

    /**
     * For id "42" it gives host + "/cards/42/template".
     */
    private String buildUrl() {
        String url = "/cards/{id}/template";
        url = url.replace("{id}", cardId);
        return Util.getHost() + url;
    }

    @Override
    public void onResponse(JSONObject response) {
        listener.onSendCardTemplateRequested(ParseUtil.parseJsonToObject(response.toString(), SendCardTemplateResponse.class));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onSendCardTemplateRequestError(handleResponseError(context, error, tag));
        CrashlyticsUtil.logException(tag, error);
    }
}
