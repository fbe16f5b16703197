/*
 * Like CardRequestListener, it uses a CardsResponse on success and a BaseResponse on error.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.CardsResponse;

public interface ContactCardsRequestListener {
    void onContactCardsRequested(CardsResponse response);
    void onContactCardsRequestError(BaseResponse response);
}
