package com.miviro.bink.application;

import android.util.DisplayMetrics;

import com.miviro.androidframework.app.FrameworkApplication;
import com.miviro.bink.R;
import com.miviro.bink.models.Session;
import com.miviro.bink.ui.activities.CrashScreen;
import com.miviro.bink.ui.activities.Splash;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Holds the signed-in user's session in memory and the display metrics measured by the first
 * activity; sets up the default font and the crash screen.
 */
public class BinkApplication extends FrameworkApplication {

    /**
     * Static, so fragments can read the metrics without an activity; BaseActivity sets them once.
     */
    private static DisplayMetrics displayMetrics;

    /**
     * Starts empty, so BaseActivity.configureSession can set the user right after login.
     */
    private Session session = new Session();

    @Override
    public void onCreate() {
        // Runs before any activity, so the font and crash handling apply from the first screen.
        super.onCreate();

        // fontPath lets a layout override the Roboto default for a single view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // An uncaught exception opens CrashScreen, which restarts the app from Splash.
        CustomActivityOnCrash.install(this);
        // Both classes are set right after install, before any activity can throw.
        CustomActivityOnCrash.setErrorActivityClass(CrashScreen.class);
        CustomActivityOnCrash.setRestartActivityClass(Splash.class);
    }

    public static BinkApplication getInstance() {
        // The cast holds only when this class is the running application.
        return (BinkApplication) FrameworkApplication.getInstance();
    }

    /**
     * Never null unless setSession was given null.
     */
    public Session getSession() {
        return session;
    }

    /**
     * Replaces the whole object; code still holding the previous Session keeps the old data.
     */
    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * Null until setDisplayMetrics is first called.
     */
    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public static void setDisplayMetrics(DisplayMetrics metrics) {
        displayMetrics = metrics;
    }
}
