/*
 * Base for the app's fragments, and it assumes the host activity is Home. Showing and dismissing
 * the wait dialog are forwarded to Home, and a helper sizes a navigation drawer frame from the
 * screen width.
 */
package com.miviro.bink.ui.fragments;

import android.view.View;
import android.view.ViewGroup;

import com.miviro.androidframework.ui.fragment.AbstractFragment;
import com.miviro.bink.R;
import com.miviro.bink.application.BinkApplication;
import com.miviro.bink.ui.activities.Home;

public abstract class BaseFragment extends AbstractFragment{

    /**
     * Arguments key for the section number, written and read by subclasses such as About.
     */
    protected static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The host must be a Home; it receives the activity's support fragment manager along with the
     * message.
     */
    protected void showWaitDialog(String message){
        ((Home)getActivity()).showWaitDialog(getActivity().getSupportFragmentManager(), message);
    }

    protected void dismissWaitDialog(){
        ((Home)getActivity()).dismissWaitDialog();
    }

    /**
     * The frame must already have layout params, or params is null and the width assignment
     * throws.
     */
    protected ViewGroup.LayoutParams setNavigationDrawerWidth(View frame){
        // Change the width of the drawer based on the device width.
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        // Example: a screen 1080 px wide with a 48 px swipe space gives a width of 1032. The float
        // result is truncated to int after the subtraction. The returned object is the frame's own
        // params, changed in place.
        params.width = (int) (BinkApplication.getDisplayMetrics().widthPixels
                - getResources().getDimension(R.dimen.navigation_drawer_swipe_space));
        return params;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
