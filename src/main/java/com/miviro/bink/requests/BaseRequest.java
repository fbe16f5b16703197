package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.bink.helpers.VolleyErrorHelper;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.network.VolleySingleton;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Common state of the request classes. The context is kept as given (not the application
 * context), because anonymous subclasses in UI code cast it to their activity.
 */
public abstract class BaseRequest {

    protected final Context context;

    /**
     * Volley queue tag of every request this object builds.
     */
    protected final String tag;

    /**
     * Shared by all requests this object builds; getHeaders fills and returns it.
     */
    protected final Map<String, String> headers = new HashMap<>();

    /**
     * Body parameters; never cleared between calls.
     */
    protected final Map<String, String> params = new HashMap<>();

    /**
     * Both are kept as given. The tag groups every request built here so that cancel can drop them
     * together.
     */
    protected BaseRequest(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    /**
     * Language code of the device, e.g. "en"; sent as Accept-Language and as a query value.
     */
    protected String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The context passed in is used to build the response, not the field, so a caller can supply
     * its own.
     */
    protected BaseResponse handleResponseError(Context context, VolleyError error, String tag) {
        // The tag is accepted for symmetry with BaseService and not used.
        return VolleyErrorHelper.getErrorResponse(context, error);
    }

    /**
     * Cancels the pending requests queued under this object's tag, including those of other
     * objects that share the tag.
     */
    public void cancel() {
        // Volley cancels by tag. A cancelled request delivers neither its response nor its error
        // callback.
        VolleySingleton.getInstance(context).cancelPendingRequests(tag);
    }
}
