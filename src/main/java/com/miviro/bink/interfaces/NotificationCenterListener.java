package com.miviro.bink.interfaces;

/**
 * Signals that an answered notification was removed from the list; carries no details.
 */
public interface NotificationCenterListener {
    void onRemoveNotification();
}
