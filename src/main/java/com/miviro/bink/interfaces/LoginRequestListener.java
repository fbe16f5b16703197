/*
 * Login success hands over a LoginResponse, and an error hands over a BaseResponse.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.LoginResponse;

public interface LoginRequestListener {
    void onLoginRequested(LoginResponse response);
    void onLoginRequestError(BaseResponse response);
}
