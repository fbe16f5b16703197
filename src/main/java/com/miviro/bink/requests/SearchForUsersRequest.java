/*
 * Searches users by a free-text query one page at a time, sending it as the find parameter and
 * giving the parsed SearchForUsersResponse, or the handled error, to the listener. The query and
 * offset are kept in fields that buildUrl reads while the request is constructed, and each call
 * queues a new GET request.
 */
package com.miviro.bink.requests;

import android.content.Context;
import android.net.Uri;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.SearchForUsersRequestListener;
import com.miviro.bink.models.SearchForUsersResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class SearchForUsersRequest extends BaseRequest implements Response.ErrorListener, Response.Listener<String> {

    /**
     * Held raw; escaping happens only in buildUrl.
     */
    private String query;
    private int skip;
    private final SearchForUsersRequestListener listener;

    public SearchForUsersRequest(Context context, String tag, SearchForUsersRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void searchForUsers(String query, int skip) {
        // Both fields are read by buildUrl during construction, so they must be assigned before
        // it.
        this.query = query;
        this.skip = skip;

        BaseStringRequest baseStringRequest = new BaseStringRequest(Request.Method.GET, buildUrl(), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                // The token is read when Volley sends the request, not when it is queued.
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                return headers;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(baseStringRequest, tag);
    }

    /**
     * For query "jo" and skip 10 it gives host +
     * "/users?find=jo&skip=10&limit=10".
     */
    private String buildUrl() {
        String url = "/users?find={query}&skip={skip}&limit={limit}";

        // Uri.encode escapes reserved characters, e.g. "a=b" becomes "a%3Db", so the query stays a
        // single value of find.
        url = url.replace("{query}", Uri.encode(query));
        url = url.replace("{skip}", String.valueOf(skip));
        // At most 10 results per page, so the offset for page n, counted from 0, is n times 10,
        // e.g. 20 for the third page.
        url = url.replace("{limit}", String.valueOf(10));
        url = url.replaceAll(" ", "%20");

        return Util.getHost() + url;
    }

    @Override
    public void onResponse(String response) {
        listener.onSearchForUsersRequested(ParseUtil.parseJsonToObject(response, SearchForUsersResponse.class));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onSearchForUsersRequestError(handleResponseError(context, error, tag));
        CrashlyticsUtil.logException(tag, error);
    }
}
