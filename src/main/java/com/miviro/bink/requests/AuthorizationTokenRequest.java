package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Obtains access tokens: an anonymous one before a user exists, a renewed one from the stored
 * request token, and a one-off token for password renewal.
 */
public class AuthorizationTokenRequest
        extends BaseRequest
        implements Response.ErrorListener,
                   Response.Listener<JSONObject> {

    private final AuthorizationTokenRequestListener listener;

    public AuthorizationTokenRequest(Context context, String tag, AuthorizationTokenRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    /**
     * For anonymous subclasses that override onResponse and onErrorResponse.
     */
    public AuthorizationTokenRequest(Context context, String tag) {
        // The listener is null, so subclasses must override both callbacks and never call
        // renewPasswordAccessToken, which uses the listener directly.
        this(context, tag, null);
    }

    /**
     * Anonymous token: no Authorization header and an empty JSON body.
     */
    public void getNewAccessToken() {
        BaseJsonRequest request = new BaseJsonRequest(Request.Method.POST, Util.getHost() + "/authorize/token",
                new JSONObject(), this, this) {

            @Override
            public Map<String, String> getHeaders() {
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                // Tokens are stored before super hands the response to onResponse, so the listener
                // already finds them saved.
                saveTokens(response);
                super.deliverResponse(response);
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    public void renewAccessToken() {
        BaseJsonRequest request = new BaseJsonRequest(Request.Method.POST, Util.getHost() + "/authorize/renew",
                new JSONObject(), this, this) {

            @Override
            public Map<String, String> getHeaders() {
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The stored request token, not the expired access token, authorizes the renewal.
                headers.put("Authorization", "Bearer " + Util.readRequestToken(context));
                return headers;
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                // Saved here rather than in onResponse, so subclasses that override onResponse
                // still retry with the new token.
                saveTokens(response);
                super.deliverResponse(response);
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    /**
     * The token is handed to the listener and not saved.
     */
    public void renewPasswordAccessToken() {
        // Same endpoint as getNewAccessToken, but its own success listener skips saveTokens, so
        // the stored tokens stay untouched.
        BaseJsonRequest request = new BaseJsonRequest(Request.Method.POST, Util.getHost() + "/authorize/token",
                new JSONObject(), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Null when the response has no accessToken; the listener must accept
                        // that.
                        listener.onRenewPasswordAccessTokenRequested(readToken(response, "accessToken"));
                    }
                }, this) {

            @Override
            public Map<String, String> getHeaders() {
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    private void saveTokens(JSONObject response) {
        // A missing token never overwrites a stored one.
        String accessToken = readToken(response, "accessToken");
        if (accessToken != null) {
            Util.saveAccessToken(context, accessToken);
        }
        // An anonymous token comes without a request token; the stored one is kept then.
        String requestToken = readToken(response, "requestToken");
        if (requestToken != null) {
            Util.saveRequestToken(context, requestToken);
        }
    }

    /**
     * Reads contents[0].key, or null when absent.
     */
    private static String readToken(JSONObject response, String key) {
        // Only index 0 is read; a missing or empty contents array, or a non-object element, yields
        // null.
        JSONArray contents = response.optJSONArray("contents");
        JSONObject content = contents == null ? null : contents.optJSONObject(0);
        // isNull catches JSON null, which optString would turn into the literal string "null".
        // Example: {"contents":[{"accessToken":"a1","requestToken":null}]} gives "a1" for
        // accessToken and null for requestToken.
        if (content == null || content.isNull(key)) {
            return null;
        }
        // A non-string value such as a number comes back as its text.
        return content.optString(key, null);
    }

    // Response.Listener<JSONObject>

    @Override
    public void onResponse(JSONObject response) {
        // The tokens were saved before this call.
        this.listener.onAccessTokenRequested();
    }

    // Response.ErrorListener

    @Override
    public void onErrorResponse(VolleyError error) {
        // The listener is told of the failure before it is logged.
        this.listener.onAccessTokenRequestError(this.handleResponseError(
                this.context, error, this.tag));
        CrashlyticsUtil.logException(this.tag, error);
    }
}
