/*
 * Static helpers that cast findViewById results to the caller's view type and set the visibility
 * of several views in one call.
 */
package com.miviro.androidframework.util.view;

import android.app.Activity;
import android.view.View;

/**
 * Typed view lookups and visibility shortcuts.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(Activity activity, int id) {
        // The cast is unchecked and T is inferred from the assignment target. A wrong type
        // therefore throws ClassCastException at the call site, and a missing id returns null.
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View view, int id) {
        return (T) view.findViewById(id);
    }

    public static void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param visibility View.GONE or View.INVISIBLE.
     */
    public static void hideViews(int visibility, View... views) {
        // The visibility value is applied as given, and a null element in views throws
        // NullPointerException.
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }
}
