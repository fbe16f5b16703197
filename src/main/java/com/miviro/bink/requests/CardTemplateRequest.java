/*
 * Fetches the card template for an email address and hands the parsed reply or an error to a
 * CardTemplateRequestListener. requestCardTemplate builds the URL, adds bearer-token and language
 * headers, and queues the request on the shared Volley queue under this object's tag. Volley then
 * calls onResponse or onErrorResponse on this same instance, and each callback reports back to the
 * listener.
 */
package com.miviro.bink.requests;

import android.content.Context;
import android.net.Uri;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.CardTemplateRequestListener;
import com.miviro.bink.models.CardTemplateResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public class CardTemplateRequest
        extends BaseRequest
        implements Response.ErrorListener,
                   Response.Listener<JSONObject> {

    private final CardTemplateRequestListener listener;

    public CardTemplateRequest(Context context, String tag, CardTemplateRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void requestCardTemplate(String email) {
        // Passing this twice makes this instance both the success and the error listener, so every
        // outcome comes back through the two callbacks below.
        BaseJsonRequest request = new BaseJsonRequest(buildUrl(email), null, this, this) {

            @Override
            public Map<String, String> getHeaders() {

                // The token is read when Volley asks for the headers, not when the request object
                // is built.
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));

                headers.put("Accept-Language", getLanguage());

                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(request, this.tag);
    }

    private String buildUrl(String email) {
        return Util.getHost() + "/templates?email={email}".replace("{email}", Uri.encode(email));
    }

    // Response.Listener<JSONObject>

    @Override
    public void onResponse(JSONObject response) {
        // The whole JSON reply is serialized back to text and mapped onto CardTemplateResponse
        // before the listener sees it.
        CardTemplateResponse cardTemplateResponse =
                ParseUtil.parseJsonToObject(response.toString(), CardTemplateResponse.class);

        this.listener.onCardTemplateRequested(cardTemplateResponse);
    }

    // Response.ErrorListener

    @Override
    public void onErrorResponse(VolleyError error) {
        // The listener gets the error after handleResponseError converts it, and only then is the
        // raw VolleyError logged with the tag.
        this.listener.onCardTemplateRequestError(this.handleResponseError(
                this.context, error, this.tag));
        CrashlyticsUtil.logException(this.tag, error);
    }
}
