/*
 * Finds the device's current street address on a background thread and returns it, or null. It
 * reads the last known location from the best enabled provider. If there is none, it requests one
 * fresh fix and polls the cached location for about five seconds. It then reverse-geocodes the fix
 * with the default locale and returns the first non-null address. Interruption, no fix, no address
 * or a geocoder exception all end in null, and only the exception is logged.
 */
package com.miviro.bink.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.google.common.base.Objects;

import java.util.Iterator;
import java.util.Locale;

public class RetrieveLocationTask extends AsyncTask<Void, Void, Object> {
    private static final String logTag = AppLogUtil.getTag(RetrieveLocationTask.class);
    private final Context context;

    public RetrieveLocationTask(Context context) {
        this.context = context;
    }

    /**
     * Narrows the declared Object result to Address, which Java's covariant return types allow.
     */
    @Override
    protected Address doInBackground(Void... params) {
        int retries = 0;
        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // An empty Criteria sets no requirements, and true limits the choice to enabled providers.
        String bestProvider = locationManager.getBestProvider(new Criteria(), true);
        Location lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
        // With no cached fix, one fresh fix is requested and the last known location is read
        // again up to five more times, a second apart.
        if (Objects.equal(lastKnownLocation, null)) {
            // The listener ignores the fix it is sent; the loop below picks it up by re-reading
            // the cached last known location. The main looper is given because the worker thread
            // running doInBackground has no looper of its own.
            locationManager.requestSingleUpdate(bestProvider, new LocationListener() {
                public void onLocationChanged(Location location) {}
                public void onStatusChanged(String provider, int status, Bundle extras) {}
                public void onProviderEnabled(String provider) {}
                public void onProviderDisabled(String provider) {}
            }, Looper.getMainLooper());
        }
        while (Objects.equal(lastKnownLocation, null)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return null;
            }
            lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
            if (!Objects.equal(lastKnownLocation, null)) {
                break;
            }
            // retries is pre-incremented after each failed re-read, so the fifth miss returns null
            // after roughly five one-second sleeps.
            if (++retries >= 5) {
                return null;
            }
        }
        Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());
        Address address;
        try {
            // Asks for at most one result, so the loop below inspects at most one address.
            Iterator<Address> it = geocoder.getFromLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), 1).iterator();
            // Take the first non-null address
            do {
                if (!it.hasNext()) {
                    return null;
                }
                address = it.next();
            } while (Objects.equal(address, null));
        } catch (Exception ex) {
            // Any failure, including the geocoder's IOException, is logged with its stack trace,
            // and the task then yields null.
            AppLogUtil.e(logTag, ex.getMessage(), ex);
            address = null;
        }
        return address;
    }
}
