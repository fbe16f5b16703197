/*
 * Registers a new user by sending the serialized User to /users, then reports the reply through
 * LoginRequestListener's login callbacks, parsed as a LoginResponse. Unlike the sibling requests,
 * the bearer value comes from the password argument rather than from the stored access token. The
 * request is queued on the shared Volley queue under this object's tag.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.LoginRequestListener;
import com.miviro.bink.models.LoginResponse;
import com.miviro.bink.models.User;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public class CreateUserRequest
        extends BaseRequest
        implements Response.ErrorListener,
                   Response.Listener<JSONObject> {

    private final LoginRequestListener listener;

    public CreateUserRequest(Context context, String tag, LoginRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    /**
     * password is final so the anonymous getHeaders override can capture it.
     */
    public void createUser(User user, final String password) {
        BaseJsonRequest request =
                new BaseJsonRequest(buildUrl(), ParseUtil.parseObjectToJSONObject(user), this, this) {

                    @Override
                    public Map<String, String> getHeaders() {

                        headers.put("Content-Type", "application/json; charset=utf-8");
                        // The header is built from the caller's password string, not from
                        // Util.readAccessToken.
                        headers.put("Authorization", "Bearer " + password);

                        return headers;
                    }
                };

        VolleySingleton.getInstance(this.context).addToRequestQueue(request, this.tag);
    }

    private String buildUrl() {
        return Util.getHost() + "/users";
    }

    // Response.Listener<JSONObject>

    @Override
    public void onResponse(JSONObject response) {
        // Because the reply is parsed into LoginResponse and sent to onLoginRequested, a
        // successful registration reaches the listener the same way a login would.
        LoginResponse loginResponse = ParseUtil.parseJsonToObject(response.toString(), LoginResponse.class);
        this.listener.onLoginRequested(loginResponse);
    }

    // Response.ErrorListener

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors follow the same order as elsewhere: the listener is notified with the converted
        // error, then the raw error is logged with the tag.
        this.listener.onLoginRequestError(this.handleResponseError(
                this.context, error, this.tag));
        CrashlyticsUtil.logException(this.tag, error);
    }
}
