/*
 * Picks one of three MessageUtil messages from the response status.
 */
package com.miviro.bink.helpers;

import android.content.Context;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.util.MessageUtil;

/**
 * Shows the failure of an access token request to the user.
 */
public final class ErrorHelper {

    private ErrorHelper() {
    }

    public static void displayAccessTokenRequestError(Context context, BaseResponse response) {
        switch (response.getStatus()) {
            // -1 is the client-side status, and its error message is shown as is, so getError must
            // not be null here.
            case -1:
                MessageUtil.showRequestError(context, response.getError().getMessage());
                break;
            // A 403 passes the whole response on to the forbidden message. Every other status gets
            // the generic text.
            case 403:
                MessageUtil.showForbiddenError(context, response);
                break;
            default:
                MessageUtil.showGenericRequestError(context);
                break;
        }
    }
}
