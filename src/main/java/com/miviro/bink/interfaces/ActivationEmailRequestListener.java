/*
 * The success callback has no payload, while the failure callback hands the implementer a
 * BaseResponse.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;

public interface ActivationEmailRequestListener {
    void onActivationMailRequested();
    void onActivationMailRequestError(BaseResponse response);
}
