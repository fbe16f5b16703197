package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;

/**
 * Token request outcome; renewal passes the code for password renewal.
 */
public interface AuthorizationTokenRequestListener {

    void onAccessTokenRequested();
    void onAccessTokenRequestError(BaseResponse response);
    void onRenewPasswordAccessTokenRequested(String code);

}
