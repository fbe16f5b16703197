/*
 * Success receives a TermsOfUseResponse, and a failed request passes a BaseResponse instead.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.TermsOfUseResponse;

public interface TermsOfUseRequestListener {
    void onTermsOfUseRequested(TermsOfUseResponse response);
    void onTermsOfUseRequestError(BaseResponse response);
}
