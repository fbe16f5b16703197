package com.miviro.androidframework.util.hardware;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.miviro.androidframework.util.logging.AppLogUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;

/**
 * Class that provides utility methods for base mobile application.
 *
 */
public final class SystemUtil {

    private static final String TAG = AppLogUtil.getTag(SystemUtil.class);

    //------------------------------------------------------------------------------------------
    //  CONSTRUCTOR
    //------------------------------------------------------------------------------------------

    private SystemUtil () {
        // Required empty constructor
    }

    //------------------------------------------------------------------------------------------
    //  STATIC FUNCTIONS
    //------------------------------------------------------------------------------------------

    /**
     * Retrieves the amount of system RAM.
     */
    public static int getDeviceRAMSize () {
        // The value stays 0 when the file cannot be read. A first line with no ':' or 'k' throws
        // an unchecked exception that is not caught here.
        int totalMemory = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String line = reader.readLine();
            reader.close();
            line = line.replace(" ", "");
            // Only the first line of /proc/meminfo is parsed, with spaces stripped, so "MemTotal:
            // 3918960 kB" becomes "MemTotal:3918960kB" and the digits between ':' and the first
            // 'k' give 3918960, a size in kB.
            totalMemory = Integer.parseInt(line.substring(line.indexOf(":") + 1, line.indexOf("k")));
        }
        catch (IOException e) {
            AppLogUtil.e(TAG, e.getMessage(), e);
        }
        return totalMemory;
    }

    /**
     * Retrieves the maximum CPU frequency of the device in MHz.
     */
    public static int getMaxCPUFreq () {
        // This starts at -1 so that rows with zero time still count as -1 and never win. The
        // result is -1 when the file is empty or every row has zero time.
        int maxFreq = -1;
        try {
            RandomAccessFile reader = new RandomAccessFile(
                    "/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
            for (boolean done = false;!done;) {
                String line = reader.readLine();
                // no more data
                if (line == null) {
                    done = true;
                }
                else {
                    // 1st column is freq, 2nd is duration
                    String[] tokens = line.split("\\s+");
                    // This check runs only when assertions are enabled. Without them, a row with
                    // fewer than two tokens throws an ArrayIndexOutOfBoundsException instead.
                    assert(tokens.length == 2);
                    // disregard the frequency which was not spent in
                    int freq = Integer.parseInt(tokens[1]) > 0 ? Integer.parseInt(tokens[0])/1000
                            : -1;
                    if (freq > maxFreq) {
                        maxFreq = freq;
                    }
                }
            }
            reader.close();
        }
        catch (IOException e) {
            AppLogUtil.e(TAG, e.getMessage(), e);
            // A read failure returns 0, which is distinct from the -1 returned when no row had
            // time in state.
            return 0;
        }
        return maxFreq;
    }

    /**
     * Checks if the mobile have SDCard.
     */
    public static boolean hasSDCard () {
        // The result is true only when the primary external storage is removable, so a device with
        // built-in emulated storage reports false.
        return Environment.isExternalStorageRemovable();
    }

    /**
     * A function to get the SDCard base path.
     */
    public static String getSDCardPath () {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * A function to hide keyboard in Android.
     */
    public static void hideKeyboard (Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Checks if GPS is enabled.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isGPSEnabled (Context context) {
        boolean isGPSEnabled = true;
        // Checks for API Level below KITKAT
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String providers = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // enabled only if the GPS provider is among the allowed providers
            isGPSEnabled = !TextUtils.isEmpty(providers) && providers.contains(
                    LocationManager.GPS_PROVIDER);
        }
        else {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                // Only the two modes that use the GPS sensor count as enabled; battery-saving mode
                // uses network location only.
                isGPSEnabled = ((locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) ||
                        (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY));
            }
            catch (Settings.SettingNotFoundException e) {
                AppLogUtil.e(TAG, e.getMessage(), e);
                // If the setting is missing, GPS is treated as off.
                isGPSEnabled = false;
            }
        }
        return isGPSEnabled;
    }

    /**
     * Gets the DisplayMetrics of the Activity.
     */
    public static DisplayMetrics getDisplayMetrics (Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Gets the metrics
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * A method to retrieve the device's name. First we get the
     * manufacturer and the model of the device. Then check if
     * model starts with the manufacturer name. If it does not
     * start with the manufacturer name then it is prepended. This
     * is done to avoid duplicates in the name of the device.
     */
    public static String getDeviceName () {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This prefix check is case-sensitive, so a model that repeats the manufacturer in
        // different case still gets the manufacturer prepended.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * A method to retrieve the display density.
     */
    public static float getDisplayDensity (Context context) {
        // The application context's resources are used, so the value does not depend on any
        // Activity-level override.
        return context.getApplicationContext().getResources().
                getDisplayMetrics().density;
    }

    /**
     * A method to retrieve the display metrics.
     */
    public static DisplayMetrics getDisplayMetrics (Context context) {
        return context.getApplicationContext().getResources().
                getDisplayMetrics();
    }

    /**
     * A method to retrieve the device's ID.
     */
    public static String getDeviceID (Context context) {
        // This can return null if the setting is not present.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * A method to get the localized date format pattern based on the date format
     * system on the device.
     */
    public static String getSystemDateFormat (Context context) {
        // The cast assumes the platform returns a SimpleDateFormat. Any other DateFormat subclass
        // throws a ClassCastException.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateFormat(context);
        return sdf.toLocalizedPattern();
    }

}
