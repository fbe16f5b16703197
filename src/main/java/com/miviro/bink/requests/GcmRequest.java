/*
 * Registers and unregisters this device for push notifications by POSTing JSON to
 * /notifications/{action} with a bearer token. subscribe stores the registration id and sets
 * subscribed before building the body, since the body builder reads that field. unsubscribe clears
 * the flag. Both requests use this object as listener, and the flag as left by the latest call
 * decides which listener callback a reply or error reaches. Subscription replies are parsed into a
 * GCMSubscriptionResponse.
 */
package com.miviro.bink.requests;

import android.content.Context;

import com.miviro.androidframework.util.hardware.SystemUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.GcmRequestListener;
import com.miviro.bink.models.GCMSubscriptionResponse;
import com.miviro.bink.models.GcmRequestAction;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public class GcmRequest extends BaseRequest implements
        Response.ErrorListener, Response.Listener<JSONObject> {

    private final GcmRequestListener listener;

    /**
     * True after subscribe and false after unsubscribe. It is read when a reply is delivered to
     * choose the subscribe or unsubscribe callback.
     */
    private boolean subscribed;
    private String registrationId;

    public GcmRequest(Context context, String tag, GcmRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    public void subscribe(String registrationId) {
        // Must be stored before buildRequestBody runs, because the SUBSCRIBE body reads this
        // field.
        this.registrationId = registrationId;
        this.subscribed = true;

        // Unlike unsubscribe, no HTTP method is passed here, so the method is whatever this
        // BaseJsonRequest constructor uses.
        BaseJsonRequest request = new BaseJsonRequest(getActionUrl(GcmRequestAction.SUBSCRIBE), buildRequestBody(GcmRequestAction.SUBSCRIBE), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Authorization", buildAuthorizationHeader());
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    public void unsubscribe() {
        subscribed = false;
        BaseJsonRequest request = new BaseJsonRequest(Request.Method.POST, getActionUrl(GcmRequestAction.UNSUBSCRIBE), buildRequestBody(GcmRequestAction.UNSUBSCRIBE), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Authorization", buildAuthorizationHeader());
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    final String buildAuthorizationHeader() {
        return "Bearer " + Util.readAccessToken(context);
    }

    /**
     * Fills the inherited params map and wraps it in a JSONObject. SUBSCRIBE sends platform,
     * registrationId and deviceId; UNSUBSCRIBE sends platform and the stored endpoint ARN. An
     * action matching neither case returns null.
     */
    private JSONObject buildRequestBody(GcmRequestAction action) {
        JSONObject jsonObject = null;
        switch (action) {
            case SUBSCRIBE:
                params.put("platform", "ANDROID");
                params.put("registrationId", registrationId);
                params.put("deviceId", SystemUtil.getDeviceID(context));
                jsonObject = new JSONObject(params);
                break;
            case UNSUBSCRIBE:
                params.put("platform", "ANDROID");
                params.put("endpointArn", Util.readArnEndpoint(context));
                jsonObject = new JSONObject(params);
                break;
        }
        return jsonObject;
    }

    private String getActionUrl(GcmRequestAction action) {
        // The action's toString() fills the placeholder, and only the path literal is searched
        // because replace runs before the concatenation.
        return Util.getHost() + "/notifications/{action}".replace("{action}", action.toString());
    }

    @Override
    public void onResponse(JSONObject response) {
        if (subscribed) {
            listener.onSubscribeToGcmRequested(ParseUtil.parseJsonToObject(response.toString(), GCMSubscriptionResponse.class));
        } else {
            listener.onUnsubscribeToGCMRequested();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (subscribed) {
            listener.onSubscribeToGcmRequestError(handleResponseError(context, error, tag));
            CrashlyticsUtil.logException(tag, error);
        } else {
            // Unsubscribe failures reach the listener without the error object and are not logged
            // to Crashlytics.
            listener.onUnsubscribeToGCMRequestError();
        }
    }
}
