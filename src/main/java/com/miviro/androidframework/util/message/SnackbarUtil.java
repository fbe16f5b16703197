/*
 * Shows a one-off Snackbar message in the given activity, built from a type, text and duration.
 * The three overloads share that chain and differ only in what they add: either an action button
 * with a label, colour and click listener, or an event listener. Nothing is kept between calls, so
 * each call creates and shows a new Snackbar.
 */
package com.miviro.androidframework.util.message;

import android.app.Activity;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;

public class SnackbarUtil {
    public static void showMessage(Activity activity, SnackbarType type, String message, Snackbar.SnackbarDuration duration) {
        Snackbar.with(activity)
                .type(type)
                .text(message)
                .duration(duration)
                .show(activity);
    }

    /**
     * The colour argument is passed unchanged to actionColor, and the listener runs when the
     * action label is tapped.
     */
    public static void showMessage(Activity activity, SnackbarType type, String message, Snackbar.SnackbarDuration duration,
                                   String actionText, int actionTextColorId, ActionClickListener actionListener) {
        Snackbar.with(activity)
                .type(type)
                .text(message)
                .duration(duration)
                .actionLabel(actionText)
                .actionColor(actionTextColorId)
                .actionListener(actionListener)
                .show(activity);
    }

    public static void showMessage(Activity activity, SnackbarType type, String message, Snackbar.SnackbarDuration duration,
                                   EventListener eventListener) {
        Snackbar.with(activity)
                .type(type)
                .text(message)
                .duration(duration)
                .eventListener(eventListener)
                .show(activity);
    }
}
