/*
 * Adjusts an AppCompat activity's window by removing the title, going fullscreen, making the
 * status and navigation bars translucent, and tinting those bars from colour resources.
 * setFullScreen applies all of its changes at once. setTranslucentBars lets the caller pick each
 * change and also makes the chosen bars transparent through the two colour setters.
 */
package com.miviro.androidframework.util.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtil {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setFullScreen(AppCompatActivity activity) {
        activity.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentBars(AppCompatActivity activity, boolean setFullScreen, boolean setStatusBarTranslucent,
                                           boolean setNavBarTranslucent) {
        // In this method the fullscreen switch only drops the title bar; no FLAG_FULLSCREEN is
        // set.
        if (setFullScreen)
            activity.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (setStatusBarTranslucent) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setStatusBarColor(activity, android.R.color.transparent);
        }
        if (setNavBarTranslucent) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            setNavigationBarColor(activity, android.R.color.transparent);
        }
    }

    public static void setNavigationBarColor(AppCompatActivity activity, int colorCode) {
        // colorCode is a colour resource id resolved through the activity's resources, and below
        // API 21 the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int navBarColor = activity.getResources().getColor(colorCode);
            activity.getWindow().setNavigationBarColor(navBarColor);
        }
    }

    public static void setStatusBarColor(AppCompatActivity activity, int colorCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarColor = activity.getResources().getColor(colorCode);
            activity.getWindow().setStatusBarColor(statusBarColor);
        }
    }
}
