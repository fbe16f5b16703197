/*
 * Search results arrive as a SearchForEventsResponse, and a failed search passes its BaseResponse
 * to the error method.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.SearchForEventsResponse;

public interface SearchForEventsRequestListener {
    void onSearchForEventsRequested(SearchForEventsResponse response);
    void onSearchForEventsRequestError(BaseResponse response);
}
