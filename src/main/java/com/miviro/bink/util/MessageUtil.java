/*
 * Routes user-facing messages by context type: an Activity gets a long multi-line snackbar, and
 * any other context gets a long toast. The request-error helpers pick a string resource and pass
 * it to showGenericMessage.
 */
package com.miviro.bink.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.miviro.androidframework.util.message.SnackbarUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.BaseResponse;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

/**
 * Shows messages as a snackbar on an activity, or as a toast for any other context. A null
 * context (e.g. getActivity() of a detached fragment) shows nothing.
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    public static void showGenericMessage(Context context, String message) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            // Snackbars need an activity, so this cast is only reached after the instanceof check.
            SnackbarUtil.showMessage((Activity) context, SnackbarType.MULTI_LINE, message,
                    Snackbar.SnackbarDuration.LENGTH_LONG);
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showRequestError(Context context, String message) {
        // Shows the server's text unchanged, with no fallback text.
        showGenericMessage(context, message);
    }

    public static void showGenericRequestError(Context context) {
        // Checked here as well, since getString needs a context before showGenericMessage can do
        // its own check.
        if (context != null) {
            showGenericMessage(context, context.getString(R.string.core_generic_request_error));
        }
    }

    public static void showForbiddenError(Context context, BaseResponse response) {
        if (context != null) {
            showGenericMessage(context, context.getString(R.string.core_forbidden_error));
        }
    }
}
