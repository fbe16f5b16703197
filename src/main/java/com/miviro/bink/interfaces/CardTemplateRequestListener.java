/*
 * These are outcome callbacks for a template request: a CardTemplateResponse on success and a
 * BaseResponse on failure.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.CardTemplateResponse;

public interface CardTemplateRequestListener {
    void onCardTemplateRequested(CardTemplateResponse response);
    void onCardTemplateRequestError(BaseResponse response);
}
