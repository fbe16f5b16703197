/*
 * Fetches one page of the user's contact cards and hands the parsed ContactResponse, or the
 * handled error, to a MyContactsRequestListener. requestMyContacts stores the offset, builds the
 * URL from it, and queues a JSON request that calls back into onResponse or onErrorResponse here.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.MyContactsRequestListener;
import com.miviro.bink.models.ContactResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Objects;

import java.util.Map;

import org.json.JSONObject;

public class MyContactsRequest extends BaseRequest implements Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Offset of the first contact to fetch. Each call overwrites it, but a request already queued
     * keeps the URL it was built with.
     */
    private int skip;
    private final MyContactsRequestListener listener;

    public MyContactsRequest(Context context, String tag, MyContactsRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void requestMyContacts(int skip) {
        // Must be set before buildUrl runs, since the URL is built from this field when the
        // request object is constructed.
        this.skip = skip;

        BaseJsonRequest baseJsonRequest = new BaseJsonRequest(buildUrl(), null, this, this) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls getHeaders when it sends the request, so the token is read then,
                // not when requestMyContacts runs.
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(baseJsonRequest, tag);
    }

    /**
     * For skip 20 it yields host +
     * "/cards?by=contacts&skip=20&limit=10".
     */
    private String buildUrl() {
        String url = "/cards?by={filter}&skip={skip}&limit={limit}";

        url = url.replace("{filter}", "contacts");
        url = url.replace("{skip}", String.valueOf(skip));
        // Page size is fixed at 10, so reaching the next page means growing skip by 10, e.g. 0,
        // 10, 20.
        url = url.replace("{limit}", String.valueOf(10));

        return Util.getHost() + url;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (!Objects.equal(listener, null)) {
            listener.onMyContactsRequested(ParseUtil.parseJsonToObject(response.toString(), ContactResponse.class));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!Objects.equal(listener, null)) {
            // The Crashlytics log sits inside the null check, so with no listener the error is
            // neither reported nor logged.
            listener.onMyContactsRequestError(handleResponseError(context, error, tag));
            CrashlyticsUtil.logException(tag, error);
        }
    }
}
