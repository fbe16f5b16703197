/*
 * There are two outcome methods for the request: an EventsResponse for success and a BaseResponse
 * for failure.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.EventsResponse;

public interface EventsRequestListener {
    void onEventsRequested(EventsResponse response);
    void onEventsRequestError(BaseResponse response);
}
