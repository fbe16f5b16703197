/*
 * Creates a card, replaces a card, or replaces a card's permission. Each call serializes a model
 * object to JSON and sends it with a JSON content type and the stored bearer token. All three
 * operations share one listener and one pair of callbacks. So every success, including the two PUT
 * updates, is parsed as a CreateCardResponse and reported through onCreateCardRequested, and every
 * failure goes through onCreateCardRequestError. Requests go onto the shared Volley queue under
 * this object's tag.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.CreateCardRequestListener;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.CreateCardResponse;
import com.miviro.bink.models.Permission;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public class CreateCardRequest
        extends BaseRequest
        implements Response.ErrorListener,
                   Response.Listener<JSONObject> {

    private final CreateCardRequestListener listener;

    public CreateCardRequest(Context context, String tag, CreateCardRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void createCard(Card card) {
        // ParseUtil converts the Card to a JSONObject body. No method is passed here, unlike the
        // two updates, which name PUT explicitly.
        BaseJsonRequest request =
                new BaseJsonRequest(buildCardsUrl(), ParseUtil.parseObjectToJSONObject(card), this, this) {

                    @Override
                    public Map<String, String> getHeaders() {

                        // The JSON content type matches the serialized body attached above.
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + Util.readAccessToken(context));

                        return headers;
                    }
                };

        // All three operations queue under the same tag, so they cannot be told apart by tag.
        VolleySingleton.getInstance(this.context).addToRequestQueue(request, this.tag);
    }

    public void updateCard(Card card) {
        BaseJsonRequest request =
                new BaseJsonRequest(Request.Method.PUT, buildCardUrl(card.getId()),
                        ParseUtil.parseObjectToJSONObject(card), this, this) {

                    @Override
                    public Map<String, String> getHeaders() {

                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + Util.readAccessToken(context));

                        return headers;
                    }
                };

        VolleySingleton.getInstance(this.context).addToRequestQueue(request, this.tag);
    }

    public void updateCardPermission(String cardId, Permission permission) {
        BaseJsonRequest request =
                new BaseJsonRequest(Request.Method.PUT, buildPermissionsUrl(cardId),
                        ParseUtil.parseObjectToJSONObject(permission), this, this) {

                    @Override
                    public Map<String, String> getHeaders() {

                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + Util.readAccessToken(context));

                        return headers;
                    }
                };

        VolleySingleton.getInstance(this.context).addToRequestQueue(request, this.tag);
    }

    private String buildCardsUrl() {
        return Util.getHost() + "/cards";
    }

    private String buildCardUrl(String cardId) {
        // For card id 15 this gives host + /cards/15. Only the literal is templated, not the host.
        return Util.getHost() + "/cards/{id}".replace("{id}", cardId);
    }

    private String buildPermissionsUrl(String cardId) {
        // For card id 15 this gives host + /cards/15/permissions.
        return Util.getHost() + "/cards/{id}/permissions".replace("{id}", cardId);
    }

    // Response.Listener<JSONObject>

    @Override
    public void onResponse(JSONObject response) {
        // Replies to the update and permission calls land here too and are parsed into
        // CreateCardResponse the same way.
        CreateCardResponse createCardResponse =
                ParseUtil.parseJsonToObject(response.toString(), CreateCardResponse.class);

        this.listener.onCreateCardRequested(createCardResponse);
    }

    // Response.ErrorListener

    @Override
    public void onErrorResponse(VolleyError error) {
        // The converted error goes to the listener before the raw error is logged with the tag.
        this.listener.onCreateCardRequestError(this.handleResponseError(
                this.context, error, this.tag));
        CrashlyticsUtil.logException(this.tag, error);
    }
}
