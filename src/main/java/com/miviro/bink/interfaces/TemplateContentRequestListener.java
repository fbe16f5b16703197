/*
 * Success passes a TemplateContent object, and failure passes a BaseResponse to the error method.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.TemplateContent;

public interface TemplateContentRequestListener {
    void onTemplateContentRequested(TemplateContent response);
    void onTemplateContentRequestError(BaseResponse response);
}
