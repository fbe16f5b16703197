/*
 * Answers two connectivity questions from the system ConnectivityManager: whether an active
 * network is connected or connecting, and whether a connected network is Wi-Fi or mobile. No state
 * is held, and each method looks the service up again on every call.
 */
package com.miviro.androidframework.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.miviro.androidframework.util.logging.AppLogUtil;

public final class NetworkUtil {

    public static final String MOBILE = "MOBILE";
    public static final String WIFI = "WIFI";

    private NetworkUtil() {
    }

    public static boolean isOnline(Context applicationContext) {
        ConnectivityManager cm =
                (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both fall through to the warning and
        // return false.
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null)
                return netInfo.isConnectedOrConnecting();
        }
        AppLogUtil.w("NETWORK_UTIL", "No network connection.");

        return false;
    }

    public static String getCurrentConnectionType(Context applicationContext) {
        String connectionType = null;
        ConnectivityManager cm =
                (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfoArr = cm.getAllNetworkInfo();

        // Each entry is checked against both names, so when Wi-Fi and mobile are both connected,
        // the one later in the array wins. With neither connected, null is returned.
        for (NetworkInfo netInfo : netInfoArr) {
            if (netInfo.getTypeName().equalsIgnoreCase(WIFI))
                if (netInfo.isConnected())
                    connectionType = WIFI;
            if (netInfo.getTypeName().equalsIgnoreCase(MOBILE))
                if (netInfo.isConnected())
                    connectionType = MOBILE;
        }

        return connectionType;
    }
}
