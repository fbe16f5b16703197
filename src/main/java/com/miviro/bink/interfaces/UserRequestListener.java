/*
 * Unlike ContactRequestListener, success receives a LoginResponse rather than a UserResponse, and
 * errors get a BaseResponse.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.LoginResponse;

public interface UserRequestListener {
    void onUserRequested(LoginResponse response);
    void onUserRequestError(BaseResponse response);
}
