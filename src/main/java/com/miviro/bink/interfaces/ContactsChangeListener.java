/*
 * A change signal with no parameters, so listeners get no indication of what changed.
 */
package com.miviro.bink.interfaces;

public interface ContactsChangeListener {
    void onChange();
}
