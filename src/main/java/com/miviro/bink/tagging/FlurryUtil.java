/*
 * Static session hooks that take a Context; all three method bodies are empty, so calls have no
 * effect.
 */
package com.miviro.bink.tagging;

import android.content.Context;

public class FlurryUtil {

    public static void init(Context context) {
    }

    public static void startSession(Context context) {
    }

    public static void endSession(Context context) {
    }
}
