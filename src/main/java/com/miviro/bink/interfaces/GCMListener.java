/*
 * Receives incoming messages as a sender string plus a Bundle, and also receives newly created
 * registration IDs.
 */
package com.miviro.bink.interfaces;

import android.os.Bundle;

public interface GCMListener {

    void onMessage(String from, Bundle data);
    void onRegistrationIDCreated(String regId);

}
