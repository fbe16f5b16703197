/*
 * Deletion success has no payload; only the error path receives data.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;

public interface DeleteCardRequestListener {
    void onDeleteCardRequested();
    void onDeleteCardRequestError(BaseResponse response);
}
