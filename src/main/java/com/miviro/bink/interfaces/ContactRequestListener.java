/*
 * Success carries a UserResponse, unlike UserRequestListener, which receives a LoginResponse;
 * errors get a BaseResponse.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.UserResponse;

public interface ContactRequestListener {
    void onUserRequested(UserResponse response);
    void onUserRequestError(BaseResponse response);
}
