/*
 * Volley JSON request for template contents that adds a bearer token. Its headers are kept on the
 * owning TemplateContentRequest, so each header call writes into that shared map and returns it.
 */
package com.miviro.bink.requests;

import com.miviro.bink.util.Util;
import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

class TemplateContentJsonRequest extends BaseJsonRequest
{
    TemplateContentJsonRequest(TemplateContentRequest request, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        super(url, jsonRequest, listener, errorListener);
        this.request = request;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // The token is read again on every header call, not once at construction.
        request.headers.put("Authorization", "Bearer " + Util.readAccessToken(request.context));

        return request.headers;
    }
    final private TemplateContentRequest request;
}
