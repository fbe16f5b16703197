package com.miviro.androidframework.util.logging;

import android.util.Log;

import com.google.common.base.CaseFormat;

/**
 * Static wrappers over android.util.Log that drop every message unless logging was switched on
 * with setLogEnabled. The switch is process-wide and starts off, so nothing is logged until it is
 * set to true.
 */
public final class AppLogUtil {

    /**
     * Defaults to false, so every wrapper below stays silent until setLogEnabled(true) is called.
     */
    private static boolean logEnabled;

    private AppLogUtil() {
    }

    public static void setLogEnabled(boolean enableLog) {
        logEnabled = enableLog;
    }

    /**
     * Send a DEBUG log message
     *
     * @param tag - Log Tag
     * @param msg - Log Text
     */
    public static void d(String tag, String msg) {
        if (logEnabled)
            Log.d(tag, msg);
    }

    /**
     * Send a DEBUG log message and log the exception.
     *
     * @param tag - Log Tag
     * @param msg - Log Text
     * @param tr  - The exception to log
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (logEnabled)
            Log.d(tag, msg, tr);
    }

    /**
     * Send an ERROR log message
     *
     * @param tag - Log Tag
     * @param msg - Log Text
     */
    public static void e(String tag, String msg) {
        if (logEnabled)
            Log.e(tag, msg);
    }

    /**
     * Send a ERROR log message and log the exception.
     *
     * @param tag - Log Tag
     * @param msg - Log Text
     * @param tr  - The exception to log
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (logEnabled)
            Log.e(tag, msg, tr);
    }

    /**
     * Send a INFO log message
     *
     * @param tag - Log Tag
     * @param msg - Log Text
     */
    public static void i(String tag, String msg) {
        if (logEnabled)
            Log.i(tag, msg);
    }

    /**
     * Send a INFO log message and log the exception.
     *
     * @param tag - Log Tag
     * @param msg - Log Text
     * @param tr  - The exception to log
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (logEnabled)
            Log.i(tag, msg, tr);
    }

    /**
     * Send a VERBOSE log message
     *
     * @param tag - Log Tag
     * @param msg - Log Text
     */
    public static void v(String tag, String msg) {
        if (logEnabled)
            Log.v(tag, msg);
    }

    /**
     * Send a VERBOSE log message and log the exception.
     *
     * @param tag - Log Tag
     * @param msg - Log Text
     * @param tr  - The exception to log
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (logEnabled)
            Log.v(tag, msg, tr);
    }

    /**
     * Send a WARNING log message
     *
     * @param tag - Log Tag
     * @param tr  - The exception to log
     */
    public static void w(String tag, Throwable tr) {
        if (logEnabled)
            Log.w(tag, tr);
    }

    /**
     * Send a WARNING log message and log the exception.
     *
     * @param tag - Log Tag
     * @param msg - Log Text
     * @param tr  - The exception to log
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (logEnabled)
            Log.w(tag, msg, tr);
    }

    /**
     * Send a WARNING log message
     *
     * @param tag - Log Tag
     * @param msg - Log Text
     */
    public static void w(String tag, String msg) {
        if (logEnabled)
            Log.w(tag, msg);
    }

    /**
     * Builds a log tag from the class's simple name, turning UpperCamel into UPPER_UNDERSCORE, so
     * ParseUtil becomes PARSE_UTIL. Anonymous classes have an empty simple name and yield an empty
     * tag.
     */
    @SuppressWarnings("ConstantConditions")
    public static String getTag(Class<?> clazz) {
        // Guava's CaseFormat conversion splits words at each capital letter, so a class named
        // HTTPClient becomes H_T_T_P_CLIENT.
        return CaseFormat.UPPER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, clazz.getSimpleName());
    }
}
