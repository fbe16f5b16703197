/*
 * Hides or shows the on-screen keyboard for a view through the InputMethodManager of the view's
 * context. Showing is skipped unless the configuration reports the hardware keyboard as hidden.
 */
package com.miviro.androidframework.util.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtil {

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token picks the window whose input is closed, and flags 0 puts no
        // limit on how the keyboard was first shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(View view) {
        showSoftKeyboard(view, null);
    }

    public static void showSoftKeyboard(View view, ResultReceiver resultReceiver) {
        if (view.getContext().getResources().getConfiguration().hardKeyboardHidden
                == Configuration.HARDKEYBOARDHIDDEN_YES) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // A null receiver selects the overload that takes no result callback.
            if (resultReceiver == null)
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            else
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT, resultReceiver);
        }
    }
}
