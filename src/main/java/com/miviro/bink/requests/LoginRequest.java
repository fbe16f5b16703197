/*
 * Sends the login POST to /authorize/login with no body, so the credentials travel only in the
 * Authorization header. That header is "Sign " followed by an AES-encrypted, colon-joined string
 * of username, password, sign value, a fixed consumer key and the device ID. The string reply is
 * parsed into a LoginResponse for the listener. Errors are converted by handleResponseError and
 * then logged.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.hardware.SystemUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.LoginRequestListener;
import com.miviro.bink.models.LoginResponse;
import com.miviro.bink.models.User;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.AESUtil;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/*
 * Requests for the Login action
 */
public class LoginRequest extends BaseRequest implements
        Response.ErrorListener, Response.Listener<String> {

    private final LoginRequestListener listener;

    public LoginRequest(Context context, String tag, LoginRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void login(final User user) {
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, buildUrl(), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                // Built when Volley asks for headers, so the User's fields are read then rather
                // than when login was called.
                headers.put("Authorization", buildSignHeader(user));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    private String buildUrl() {
        return Util.getHost() + "/authorize/login";
    }

    final String buildSignHeader(User user) {
        // The five values are joined in a fixed order with ':' between them before encryption.
        return "Sign " + AESUtil.encrypt("YOUR_AES_KEY",
            user.getUsername() + ":" + user.getPassword() + ":" + user.getSign() + ":" + "YOUR_CONSUMER_KEY" + ":" + SystemUtil.getDeviceID(context));
    }

    @Override
    public void onResponse(String response) {
        listener.onLoginRequested(ParseUtil.parseJsonToObject(response, LoginResponse.class));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onLoginRequestError(handleResponseError(context, error, tag));
        CrashlyticsUtil.logException(tag, error);
    }

}
