/*
 * A single callback with no arguments, signalling a change without carrying any details.
 */
package com.miviro.bink.interfaces;

public interface CardPermissionChangeListener {
    void onCardPermissionChanged();
}
