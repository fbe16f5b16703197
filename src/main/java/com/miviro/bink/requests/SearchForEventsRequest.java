/*
 * Searches events by name one page at a time and passes the parsed SearchForEventsResponse, or the
 * handled error, to the listener. searchForEvents stores the name and offset in fields, buildUrl
 * turns them into an encoded query URL, and the queued string request calls back into onResponse
 * or onErrorResponse.
 */
package com.miviro.bink.requests;

import android.content.Context;
import android.net.Uri;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.SearchForEventsRequestListener;
import com.miviro.bink.models.SearchForEventsResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class SearchForEventsRequest extends BaseRequest implements Response.ErrorListener, Response.Listener<String> {

    /**
     * Search text exactly as the caller gave it; it is encoded only when the URL is built.
     */
    private String name;
    /**
     * Offset of the first result, overwritten by each call.
     */
    private int skip;
    private final SearchForEventsRequestListener listener;

    public SearchForEventsRequest(Context context, String tag, SearchForEventsRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void searchForEvents(String name, int skip) {
        // Both fields are read by buildUrl during construction, so they must be assigned before
        // it.
        this.name = name;
        this.skip = skip;

        BaseStringRequest baseStringRequest = new BaseStringRequest(Request.Method.GET, buildUrl(), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(baseStringRequest, tag);
    }

    /**
     * For name "a b" and skip 0 it gives host +
     * "/events?name=a%20b&skip=0&limit=10".
     */
    private String buildUrl() {
        String url = "/events?name={name}&skip={skip}&limit={limit}";

        // Uri.encode escapes characters such as &, = and spaces, so a name like "a&b" becomes
        // "a%26b" and cannot split into extra query parameters.
        url = url.replace("{name}", Uri.encode(name));
        url = url.replace("{skip}", String.valueOf(skip));
        // Page size is fixed at 10, so the next page needs skip grown by 10, e.g. 0, 10, 20.
        url = url.replace("{limit}", String.valueOf(10));
        url = url.replaceAll(" ", "%20");

        return Util.getHost() + url;
    }

    @Override
    public void onResponse(String response) {
        listener.onSearchForEventsRequested(ParseUtil.parseJsonToObject(response, SearchForEventsResponse.class));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onSearchForEventsRequestError(handleResponseError(context, error, tag));
        CrashlyticsUtil.logException(tag, error);
    }
}
