/*
 * Crash screen shown by the crash-handling library: a toolbar with a crash title and a content
 * area that restarts the app when tapped. restartApp reads the activity class the library stored
 * in this screen's intent, finishes this screen and starts that class; if no class is stored, it
 * only finishes.
 */
package com.miviro.bink.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.google.common.base.Objects;

public class CrashScreen extends BaseActivity implements View.OnClickListener {

    private FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_crash_screen);

        configureToolbar();
    }

    @Override
    protected void configureToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getResources().getString(R.string.app_crashed));
    }

    @Override
    protected void instantiateViewObjects() {
        contentFrame = (FrameLayout) ViewUtil.findById(this, R.id.activity_crash_content_frame);
    }

    @Override
    protected void loadViewObjectsData() {}

    @Override
    protected void configureViewObjects() {
        contentFrame.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(Objects.equal(v.getId(), R.id.activity_crash_content_frame)) restartApp();
    }

    /**
     * finish comes before startActivity so the crash screen leaves the back stack as the restart
     * activity opens.
     */
    private void restartApp() {
        Class<? extends Activity> restartActivityClass = CustomActivityOnCrash.getRestartActivityClassFromIntent(getIntent());
        if(!Objects.equal(restartActivityClass, null)) {
            Intent intent = new Intent(this, restartActivityClass);
            finish();
            startActivity(intent);
        } else {
            finish();
        }
    }
}
