/*
 * Like CardRequestListener and ContactCardsRequestListener, it uses CardsResponse for success, and
 * errors arrive as a BaseResponse.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.CardsResponse;

public interface MyReceivedCardsRequestListener {
    void onMyReceivedCardsRequested(CardsResponse response);
    void onMyReceivedCardsRequestError(BaseResponse response);
}
