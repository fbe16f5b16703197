package com.miviro.bink.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * JSON request whose headers are supplied by the anonymous subclass. It declares no headers,
 * context or language members, so those names resolve to the enclosing BaseRequest.
 */
class BaseJsonRequest extends JsonObjectRequest {

    /**
     * The method is GET without a body and POST with one.
     */
    BaseJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                    Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    /**
     * Takes the method explicitly, so a PUT can carry a body and a GET can pass a null one.
     */
    BaseJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                    Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
