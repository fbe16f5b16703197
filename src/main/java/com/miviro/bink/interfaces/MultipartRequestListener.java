/*
 * Receives a MultipartResponse when the request succeeds, or a BaseResponse when it fails.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.MultipartResponse;

public interface MultipartRequestListener {
    void onMultipartRequested(MultipartResponse response);

    void onMultipartRequestError(BaseResponse response);
}
