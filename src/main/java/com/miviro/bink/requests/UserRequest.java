/*
 * Updates the current user through PUT calls to host + "/users", either with a full user model or
 * with a single accepted policy term. Both paths queue a JSON request that points back here for
 * its headers and callbacks. Both deliver an UpdateUserResponse to the same
 * UpdateUserRequestListener methods, so the callback alone does not show which call it answers.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.UpdateUserRequestListener;
import com.miviro.bink.models.PolicyTerm;
import com.miviro.bink.models.UpdateUserResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class UserRequest extends BaseRequest implements Response.ErrorListener, Response.Listener<JSONObject>
{
    public UserRequest(Context context, String tag, UpdateUserRequestListener listener)
    {
        super(context, tag);
        this.listener = listener;
    }

    /**
     * The model type is written out in full because the simple name UserRequest refers to this
     * class.
     */
    public void updateUser(com.miviro.bink.models.UserRequest userRequest)
    {
        // The model is turned into a JSON object and sent as the PUT body.
        UserUpdateJsonRequest request = new UserUpdateJsonRequest(this, Request.Method.PUT, buildUrl(), ParseUtil.parseObjectToJSONObject(userRequest), this, this);
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    public void acceptTerm(String termSlug)
    {
        // The slug is wrapped in a PolicyTerm and sent as the body. This uses the same endpoint
        // and method as updateUser, only with a different payload.
        UserAcceptTermJsonRequest request = new UserAcceptTermJsonRequest(this, Request.Method.PUT, buildUrl(), ParseUtil.parseObjectToJSONObject(new PolicyTerm(termSlug)), this, this);
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    private String buildUrl()
    {
        return Util.getHost() + "/users";
    }

    @Override
    public void onResponse(JSONObject response)
    {
        // Both updateUser and acceptTerm end here, parsed as UpdateUserResponse.
        listener.onUpdateUserRequested(ParseUtil.parseJsonToObject(response.toString(), UpdateUserResponse.class));
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // The listener is told first; the error is then logged without the tag.
        listener.onUpdateUserRequestError(handleResponseError(context, error, tag));
        CrashlyticsUtil.logException(error);
    }

    final private UpdateUserRequestListener listener;
}
