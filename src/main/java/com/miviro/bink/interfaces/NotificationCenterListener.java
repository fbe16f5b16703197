package com.miviro.bink.interfaces;

/**
 * Signals that a notification should be removed; carries no details.
 */
public interface NotificationCenterListener {
    void onRemoveNotification();
}
