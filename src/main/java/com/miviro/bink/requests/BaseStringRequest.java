package com.miviro.bink.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * String request whose headers are supplied by the anonymous subclass; used where the success body
 * is ignored or parsed from text.
 */
class BaseStringRequest extends StringRequest {

    /**
     * The method is always given explicitly, unlike StringRequest's GET-only constructor.
     */
    BaseStringRequest(int method, String url, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
