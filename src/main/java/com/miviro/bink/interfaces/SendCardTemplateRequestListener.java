/*
 * Success receives a SendCardTemplateResponse and failure a BaseResponse, which is the error type
 * shared by most listeners here.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.SendCardTemplateResponse;

public interface SendCardTemplateRequestListener {
    void onSendCardTemplateRequested(SendCardTemplateResponse response);
    void onSendCardTemplateRequestError(BaseResponse response);
}
