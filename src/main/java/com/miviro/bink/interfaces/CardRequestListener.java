/*
 * There is one method for each outcome: success receives a CardsResponse and failure a
 * BaseResponse.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.CardsResponse;

public interface CardRequestListener {
    void onCardsRequested(CardsResponse response);
    void onCardsRequestError(BaseResponse response);
}
