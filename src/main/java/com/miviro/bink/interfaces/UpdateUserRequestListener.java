/*
 * A successful user update yields an UpdateUserResponse, and failure yields a BaseResponse through
 * the error method.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.UpdateUserResponse;

public interface UpdateUserRequestListener {
    void onUpdateUserRequested(UpdateUserResponse response);

    void onUpdateUserRequestError(BaseResponse response);
}
