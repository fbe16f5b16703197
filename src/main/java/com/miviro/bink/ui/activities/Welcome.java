/*
 * Entry screen for a launch with no restored session, offering three tap targets. One opens
 * sign-in, one opens login, and the third hands a contact address to the email intent helper. It
 * also starts and ends an analytics session as the screen starts and stops.
 */
package com.miviro.bink.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.miviro.androidframework.util.intent.IntentUtil;
import com.miviro.androidframework.util.ui.WindowUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.tagging.FlurryUtil;

public class Welcome extends BaseActivity implements View.OnClickListener {
	private LinearLayout emailContainer;
	private Button signInButton;
	private Button loginButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate and setView, so the window is set up before any content is
		// laid out.
		WindowUtil.setTranslucentBars(this, false, true, true);
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_welcome);
	}
	
	/**
	 * Left empty, so this screen sets no toolbar title or up arrow, unlike the other activities.
	 */
	@Override
	protected void configureToolbar() {}
	
	@Override
	protected void instantiateViewObjects() {
		emailContainer = (LinearLayout) ViewUtil.findById(this, R.id.email_container);
		signInButton = (Button) ViewUtil.findById(this, R.id.signin_button);
		loginButton = (Button) ViewUtil.findById(this, R.id.login_button);
	}

	@Override
	protected void loadViewObjectsData() {}
	
	@Override
	protected void configureViewObjects() {
		emailContainer.setOnClickListener(this);
		signInButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// All three views route here, and any other id is ignored.
		switch (v.getId()) {
		case R.id.signin_button:
			openSignIn();
			break;
		case R.id.email_container:
			openContactEmail();
			break;
		case R.id.login_button:
			openLogin();
			break;
		}		
	}

	/**
	 * It will open the email app with the contact address.
	 */
	private void openContactEmail() {
		// Passes the contact address and the sign-in label to the email helper, and this screen
		// stays open underneath.
		IntentUtil.startEmailActivity(this, "contact@mail.example", getResources().getString(R.string.sign_in), "");
	}

	/**
	 * It will open {@link SignIn} activity.
	 */
	private void openSignIn() {
		// SignIn and Login open with the same two flags, so both flows treat this screen alike.
		startNextActivity(this, SignIn.class, true, false);
	}

	/**
	 * It will open {@link Login} activity.
	 */
	private void openLogin() {
		startNextActivity(this, Login.class, true, false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryUtil.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The analytics session ends each time the screen stops and starts again in onStart.
		FlurryUtil.endSession(this);
	}
}
