/*
 * Delivers an EventAttendeesResponse on success; on failure the implementer gets a BaseResponse
 * instead.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.EventAttendeesResponse;

public interface EventAttendeesRequestListener {
    void onEventAttendeesRequested(EventAttendeesResponse response);
    void onEventAttendeesRequestError(BaseResponse response);
}
