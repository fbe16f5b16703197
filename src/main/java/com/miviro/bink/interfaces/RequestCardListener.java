/*
 * Success delivers a RequestCardResponse, and failure delivers a BaseResponse through the error
 * method.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.RequestCardResponse;

public interface RequestCardListener {
    void onCardRequested(RequestCardResponse response);
    void onCardRequestError(BaseResponse response);
}
