package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;

/**
 * Token request outcome; the password-renewal request hands on the access token it received.
 */
public interface AuthorizationTokenRequestListener {

    void onAccessTokenRequested();
    void onAccessTokenRequestError(BaseResponse response);
    void onRenewPasswordAccessTokenRequested(String accessToken);

}
