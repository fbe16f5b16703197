package com.miviro.bink.helpers;

import android.content.Context;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.BaseResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a VolleyError into a BaseResponse whose getError() is never null. Without an answer from
 * the server the status is -1 and the message a readable text; otherwise the status is the HTTP
 * status and the message the server's error.message.
 */
public final class VolleyErrorHelper {

    private static final String TAG = AppLogUtil.getTag(VolleyErrorHelper.class);

    private VolleyErrorHelper() {
    }

    public static BaseResponse getErrorResponse(Context context, VolleyError error) {
        // A null error is treated like a request with no server answer.
        NetworkResponse networkResponse = error == null ? null : error.networkResponse;
        if (networkResponse == null) {
            // No networkResponse means no HTTP answer arrived, e.g. no connection or a timeout.
            return buildResponse(-1, context.getString(R.string.core_no_connection));
        }

        int status = networkResponse.statusCode;
        String message = null;
        // An empty body skips parsing and falls through to the generic message.
        if (networkResponse.data != null && networkResponse.data.length > 0) {
            try {
                // The body is decoded as UTF-8 whatever the response headers say.
                JSONObject body = new JSONObject(new String(networkResponse.data, Charset.forName("UTF-8")));
                JSONObject bodyError = body.optJSONObject("error");
                // isNull is true both for a missing key and for JSON null, where optString would
                // return the text "null".
                if (bodyError != null && !bodyError.isNull("message")) {
                    message = bodyError.optString("message");
                }
            } catch (JSONException e) {
                // A body that is not JSON is only logged; message stays null and the generic text
                // is used.
                AppLogUtil.e(TAG, e.getMessage());
            }
        }
        if (message == null) {
            message = context.getString(R.string.core_generic_request_error);
        }
        // The HTTP status is kept even when the message is the generic fallback.
        return buildResponse(status, message);
    }

    /**
     * Built through Jackson so the error type of BaseResponse needs no name here.
     */
    private static BaseResponse buildResponse(int status, String message) {
        try {
            JSONObject json = new JSONObject();
            // count and contents are left out, so they come back as 0 and null.
            json.put("status", status);
            json.put("error", new JSONObject().put("message", message));
            // Unknown fields are already ignored by the annotation on BaseResponse; the flag
            // repeats it.
            return new ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(json.toString(), BaseResponse.class);
        } catch (JSONException | IOException e) {
            // Only a broken BaseResponse model gets here.
            throw new IllegalStateException(e);
        }
    }
}
