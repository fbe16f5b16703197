/*
 * Success passes a NotificationResponse and failure passes a BaseResponse to the implementing
 * class.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.NotificationResponse;

public interface NotificationsRequestListener {
    void onNotificationsRequested(NotificationResponse response);
    void onNotificationsRequestError(BaseResponse response);
}
