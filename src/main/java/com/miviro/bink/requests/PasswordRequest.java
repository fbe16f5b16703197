/*
 * Asks the server to start a password reset for an email address by POSTing a JSON body to
 * /account/password. The listener learns only success or failure. The reply body and the error
 * details are both dropped, and errors are not logged.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.PasswordRequestListener;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public class PasswordRequest extends BaseRequest implements Response.ErrorListener, Response.Listener<JSONObject> {

    private final PasswordRequestListener listener;

    public PasswordRequest (Context context, String tag, final PasswordRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void requestPassword(final String accessToken, final String email) {
        // params is not declared here and outlives the call. The same two keys are overwritten
        // each time, so a repeat call sends the latest email.
        params.put("requestType", "confirm_reset_password");
        params.put("email", email);

        BaseJsonRequest baseJsonRequest = new BaseJsonRequest(Request.Method.POST, buildUrl(), ParseUtil.parseObjectToJSONObject(params), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept-Language", getLanguage());
                // The bearer value is the token the caller passes, not the stored access token, so this
                // works before the user is logged in.
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(baseJsonRequest, tag);
    }

    private String buildUrl() {
        return Util.getHost() + "/account/password";
    }

    @Override
    public void onResponse(JSONObject response) {
        // The reply's content is ignored, and reaching this callback is the only signal of
        // success.
        listener.onPasswordRequested();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onPasswordRequestError();
    }
}
