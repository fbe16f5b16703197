/*
 * Fetches the signed-in user's record from host + "/users" and passes the parsed LoginResponse to
 * a UserRequestListener. getSessionUserInfo builds a SessionUserInfoJsonRequest that points back
 * to this object for its headers and callbacks, then queues it under tag. Volley then calls
 * onResponse or onErrorResponse here.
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

import org.json.JSONObject;

public class SessionUserInfoRequest extends BaseRequest implements Response.ErrorListener, Response.Listener<JSONObject>
{
    public SessionUserInfoRequest(Context context, String tag, UserRequestListener listener)
    {
        super(context, tag);
        this.listener = listener;
    }

    public void getSessionUserInfo()
    {
        // No JSON body is passed, and this object acts as both the success listener and the error
        // listener.
        SessionUserInfoJsonRequest request = new SessionUserInfoJsonRequest(this, buildUrl(), null, this, this);
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    private String buildUrl()
    {
        return Util.getHost() + "/users";
    }

    @Override
    public void onResponse(JSONObject response)
    {
        // The JSON is turned back into text and parsed as LoginResponse, and the result goes to
        // the listener without a check.
        listener.onUserRequested(ParseUtil.parseJsonToObject(response.toString(), LoginResponse.class));
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // The listener is told first, with the error mapped to a BaseResponse; the raw error is
        // logged after that, without the tag.
        listener.onUserRequestError(handleResponseError(context, error, tag));
        CrashlyticsUtil.logException(error);
    }

    final private UserRequestListener listener;
}
