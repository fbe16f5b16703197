/*
 * Subscribe outcomes carry a GCMSubscriptionResponse or a BaseResponse. The unsubscribe pair takes
 * no arguments, so its error path carries no details.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.GCMSubscriptionResponse;

public interface GcmRequestListener {
    void onSubscribeToGcmRequested(GCMSubscriptionResponse response);

    void onSubscribeToGcmRequestError(BaseResponse response);

    void onUnsubscribeToGCMRequested();

    void onUnsubscribeToGCMRequestError();
}
