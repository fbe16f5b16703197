package com.miviro.bink.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;

import com.miviro.bink.ServerTestCase;
import com.miviro.bink.interfaces.UserRequestListener;
import com.miviro.bink.models.LoginResponse;
import com.miviro.bink.models.LoginResponseContent;
import com.miviro.bink.requests.SessionUserInfoRequest;
import com.nispok.snackbar.Snackbar;

/**
 * Reads and fills the account screens as a user sees them.
 */
final class AccountScreens {

    private AccountScreens() {
    }

    /**
     * What the server holds for the signed-in user, asked with the saved token as Splash asks.
     */
    static LoginResponseContent serverUser(Context context) {
        ServerTestCase.Recorder user = new ServerTestCase.Recorder();
        new SessionUserInfoRequest(context, "TEST", user.as(UserRequestListener.class)).getSessionUserInfo();
        // Blocks until onUserRequested fires and takes the first content entry of the reply.
        return (LoginResponseContent) ((LoginResponse) user.await("onUserRequested")).getContents().get(0);
    }

    static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        // Null when the layout shows no error.
        return error == null ? null : error.toString();
    }

    /**
     * The snackbar shown last on the activity, or null.
     */
    static Snackbar snackbar(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * Waits until the activity shows a snackbar and returns its text.
     */
    static String awaitMessage(Activity activity) {
        // Waits because the snackbar may appear only after a server reply.
        ServerTestCase.await("a message on " + activity.getClass().getSimpleName(), () -> snackbar(activity) != null);
        return snackbar(activity).getText().toString();
    }

    /**
     * Searches depth-first through the whole tree. A later match replaces an earlier one, so the
     * last snackbar in child order is the one returned.
     */
    private static Snackbar find(View view) {
        if (view instanceof Snackbar) {
            return (Snackbar) view;
        }
        Snackbar found = null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Snackbar child = find(group.getChildAt(i));
                found = child != null ? child : found;
            }
        }
        return found;
    }
}
