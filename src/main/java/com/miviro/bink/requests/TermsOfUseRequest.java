/*
 * Fetches the usage policy in the current language and passes the parsed TermsOfUseResponse to a
 * TermsOfUseRequestListener. requestTermOfUse queues a TermsOfUseJsonRequest with no body, and its
 * results come back to onResponse or onErrorResponse here.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.TermsOfUseRequestListener;
import com.miviro.bink.models.TermsOfUseResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class TermsOfUseRequest extends BaseRequest implements Response.ErrorListener, Response.Listener<JSONObject>
{
    /**
     * The policy name that is put into the URL path.
     */
    static public final String ACCEPT_USAGE = "accept_usage";

    public TermsOfUseRequest(Context context, String tag, TermsOfUseRequestListener listener)
    {
        super(context, tag);
        this.listener = listener;
    }

    public void requestTermOfUse()
    {
        TermsOfUseJsonRequest request = new TermsOfUseJsonRequest(this, buildUrl(), null, this, this);
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    private String buildUrl()
    {
        // Both placeholders are filled in the literal before the host is added in front. If
        // getLanguage returns "es", the result is host + "/policy/accept_usage?language=es". The
        // language is inserted without URL encoding.
        return Util.getHost() + "/policy/{name}?language={language}".replace("{name}", ACCEPT_USAGE).replace("{language}", getLanguage());
    }

    @Override
    public void onResponse(JSONObject response)
    {
        // The parsed object goes to the listener without a check.
        listener.onTermsOfUseRequested(ParseUtil.parseJsonToObject(response.toString(), TermsOfUseResponse.class));
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // The listener is told first, and the error is then logged with the tag.
        listener.onTermsOfUseRequestError(handleResponseError(context, error, tag));
        CrashlyticsUtil.logException(tag, error);
    }

    final private TermsOfUseRequestListener listener;
}
