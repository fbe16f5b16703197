package com.miviro.bink.util;

import com.miviro.androidframework.util.logging.AppLogUtil;

/**
 * Reports non-fatal errors. No crash reporting SDK is bundled, so the reports go to the log.
 * Safe to call from any thread.
 */
public final class CrashlyticsUtil {

    private static final String TAG = AppLogUtil.getTag(CrashlyticsUtil.class);

    private CrashlyticsUtil() {
    }

    public static void logException(Throwable throwable) {
        // A null throwable is dropped without logging anything.
        if (throwable != null) {
            // String.valueOf turns a missing message into "null", so the log text is never null.
            AppLogUtil.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }
    }

    public static void logException(String tag, String message) {
        AppLogUtil.e(tag, String.valueOf(message));
    }

    public static void logException(String tag, Throwable throwable) {
        // Unlike the one-argument form, a null throwable still logs a line, with the text "null".
        AppLogUtil.e(tag, throwable == null ? "null" : String.valueOf(throwable.getMessage()), throwable);
    }
}
