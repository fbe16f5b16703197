/*
 * Success yields a ContactResponse and failure a BaseResponse, each through its own method.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.ContactResponse;

public interface MyContactsRequestListener {
    void onMyContactsRequested(ContactResponse response);
    void onMyContactsRequestError(BaseResponse response);
}
