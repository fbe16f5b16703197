/*
 * Looks up a single user by id and returns the reply through UserRequestListener, parsed as a
 * LoginResponse. getContact queues an authorised request on the shared Volley queue under this
 * object's tag. The success and error callbacks on this instance then report to the listener.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.UserRequestListener;
import com.miviro.bink.models.LoginResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public class ContactRequest
        extends BaseRequest
        implements Response.ErrorListener,
                   Response.Listener<JSONObject> {

    private final UserRequestListener listener;

    public ContactRequest(Context context, String tag, UserRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void getContact(String id) {
        // This instance serves as both the success and the error callback, so results arrive in
        // onResponse or onErrorResponse below.
        BaseJsonRequest request = new BaseJsonRequest(buildUrl(id), null, this, this) {

            @Override
            public Map<String, String> getHeaders() {

                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));

                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(request, this.tag);
    }

    private String buildUrl(String id) {
        // For id abc the URL is host + /users?id=abc, with the id placed into the query exactly as
        // passed.
        return Util.getHost() + "/users?id={id}".replace("{id}", id);
    }

    // Response.Listener<JSONObject>

    @Override
    public void onResponse(JSONObject response) {
        // The user lookup reply is mapped onto the LoginResponse model and delivered through
        // onUserRequested.
        LoginResponse loginResponse =
                ParseUtil.parseJsonToObject(response.toString(), LoginResponse.class);

        this.listener.onUserRequested(loginResponse);
    }

    // Response.ErrorListener

    @Override
    public void onErrorResponse(VolleyError error) {
        // handleResponseError from the base class turns the VolleyError into whatever the
        // listener's error method expects.
        this.listener.onUserRequestError(this.handleResponseError(
                this.context, error, this.tag));
        // Like SessionUserInfoRequest and UserRequest, this logs the exception without the tag.
        CrashlyticsUtil.logException(error);
    }
}
