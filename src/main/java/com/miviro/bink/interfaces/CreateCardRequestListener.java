/*
 * The creation result arrives as a CreateCardResponse, and failures pass a BaseResponse to the
 * second method.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.CreateCardResponse;

public interface CreateCardRequestListener {
    void onCreateCardRequested(CreateCardResponse response);

    void onCreateCardRequestError(BaseResponse response);
}
