/*
 * As with card deletion, success carries no data and errors receive a BaseResponse.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;

public interface DeleteEventRequestListener {
    void onDeleteEventRequested();
    void onDeleteEventRequestError(BaseResponse response);
}
