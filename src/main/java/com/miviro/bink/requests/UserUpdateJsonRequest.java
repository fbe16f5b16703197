/*
 * Volley JSON request that sends a full user update with the method UserRequest chooses, which is
 * PUT. Headers are written into the UserRequest's shared map. It adds a JSON content type and a
 * bearer token that is read each time headers are asked for.
 */
package com.miviro.bink.requests;

import com.miviro.bink.util.Util;
import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

class UserUpdateJsonRequest extends BaseJsonRequest
{
    UserUpdateJsonRequest(UserRequest request, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        super(method, url, jsonRequest, listener, errorListener);
        this.request = request;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        request.headers.put("Content-Type", "application/json; charset=utf-8");
        request.headers.put("Authorization", "Bearer " + Util.readAccessToken(request.context));

        return request.headers;
    }

    /**
     * This is the owning UserRequest; its headers map and context are shared with every request it
     * creates.
     */
    final private UserRequest request;
}
