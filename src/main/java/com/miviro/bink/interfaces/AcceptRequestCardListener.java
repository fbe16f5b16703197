/*
 * The success callback carries no data, and the error callback receives a BaseResponse.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;

public interface AcceptRequestCardListener {
    void onAccepted();
    void onAcceptError(BaseResponse response);
}
