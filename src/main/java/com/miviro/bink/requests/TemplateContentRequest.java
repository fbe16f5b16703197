/*
 * Loads the contents of one template by id and reports the first content entry to a
 * TemplateContentRequestListener. requestTemplateContent stores the id, builds the URL from it and
 * queues a TemplateContentJsonRequest whose callbacks come back here. A missing or empty content
 * list is reported as a null result, not as an error.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.TemplateContentRequestListener;
import com.miviro.bink.models.TemplateContentResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Objects;

import org.json.JSONObject;

public class TemplateContentRequest extends BaseRequest implements Response.ErrorListener, Response.Listener<JSONObject>
{
    public TemplateContentRequest(Context context, String tag, TemplateContentRequestListener listener)
    {
        super(context, tag);
        this.listener = listener;
    }

    public void requestTemplateContent(String templateId)
    {
        // This must be set before buildUrl, which reads the field; a later call overwrites it.
        this.templateId = templateId;
        TemplateContentJsonRequest request = new TemplateContentJsonRequest(this, buildUrl(), null, this, this);
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    private String buildUrl()
    {
        // Only the path literal is substituted, because replace binds before +. For example,
        // templateId "42" gives host + "/templates/42". A null id makes replace throw
        // NullPointerException.
        return Util.getHost() + "/templates/{id}".replace("{id}", templateId);
    }

    private String templateId;

    @Override
    public void onResponse(JSONObject response)
    {
        TemplateContentResponse contentResponse = ParseUtil.parseJsonToObject(response.toString(), TemplateContentResponse.class);
        // A null response, a null list and an empty list all end up as a null result for the
        // listener.
        if (Objects.equal(contentResponse, null) || Objects.equal(contentResponse.getContents(), null) || contentResponse.getContents().isEmpty())
        {
            listener.onTemplateContentRequested(null);
        }
        else
        {
            // If there are several entries, only the first is delivered; for example, three
            // contents give contents.get(0) and the other two are dropped.
            listener.onTemplateContentRequested(contentResponse.getContents().get(0));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // The listener gets the mapped error first, and the exception is then logged along with
        // the tag.
        listener.onTemplateContentRequestError(handleResponseError(context, error, tag));
        CrashlyticsUtil.logException(tag, error);
    }

    final private TemplateContentRequestListener listener;
}
