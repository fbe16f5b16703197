package com.miviro.bink.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.ui.WindowUtil;
import com.miviro.bink.R;
import com.miviro.bink.application.BinkApplication;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.UserRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.LoginResponse;
import com.miviro.bink.models.Session;
import com.miviro.bink.requests.AuthorizationTokenRequest;
import com.miviro.bink.requests.SessionUserInfoRequest;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;

public class Splash extends AppCompatActivity implements AuthorizationTokenRequestListener, UserRequestListener {
	private static final String TAG = AppLogUtil.getTag(Splash.class);

	private AuthorizationTokenRequest authorizationRequest;
	private SessionUserInfoRequest sessionUserInfoRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fullscreen is set before super.onCreate so the window flags apply before the activity
		// builds its window.
		WindowUtil.setFullScreen(this);
		
		super.onCreate(savedInstanceState);
		// A stored session goes straight to the user info refresh; with none saved the user is
		// sent to Welcome and this screen closes.
		if(restoreSession()) {
			showContent();
		}
		else {
			openWelcome();
		}
	}

	/**
	 * It will check if there is a Session saved in FileSystem. This session
	 * will be restored and set as Session for this application.
	 *
	 * @return <tt>true</tt> if there is a Session that can be restored from
	 *         FileSystem.
	 */
	private boolean restoreSession() {

		// Read Session from FileSystem
		Session session = Util.readSession(this);
		// Check if restored Session could be properly restored
		if(!Objects.equal(session, null)) {
			BinkApplication.getInstance().setSession(session);
			return true;
		}
		else {
			return false;
		}

	}
	
	/**
	 * It will load the view and request the user info.
	 */
	private void showContent() {
		setContentView(R.layout.activity_splash);

		requestUserInfo();
	}

	/**
	 * It will make the user info request
	 */
	private void requestUserInfo() {
		sessionUserInfoRequest = new SessionUserInfoRequest(this, TAG, this);
		sessionUserInfoRequest.getSessionUserInfo();
	}

	@Override
	public void onUserRequested(LoginResponse response) {
		updateSessionFromLogin(response);
		// Only the first entry of the response contents is read; an empty list here would throw
		// rather than fall through to Home.
		if(!response.getContents().get(0).isAcceptPolicyTerm()) {
			openActivity(TermsOfUse.class);
		}
		else {
			openActivity(Home.class);
		}
		AppLogUtil.i(TAG, "User is logged in.");
	}

	/**
	 * It will update the user's session from the LoginResponse.
	 *
	 * @param loginResponse is the LoginResponse with the latest data
	 *                        of the user.
	 */
	private void updateSessionFromLogin(LoginResponse loginResponse) {
		// A null birthday from the server keeps the stored one instead of clearing it, while
		// enabled, card count and term acceptance are always overwritten.
		if(!Objects.equal(loginResponse.getContents().get(0).getUser().getBirthday(), null)) {
			BinkApplication.getInstance().getSession().getUser().setBirthday(loginResponse.getContents().get(0).getUser().getBirthday());
		}
		BinkApplication.getInstance().getSession().getUser().setEnabled(loginResponse.getContents().get(0).getUser().isEnabled());
		BinkApplication.getInstance().getSession().setCardCount(loginResponse.getContents().get(0).getCardCount());
		BinkApplication.getInstance().getSession().setAcceptPolicyTerm(loginResponse.getContents().get(0).isAcceptPolicyTerm());

		// The updated session is written to storage so the next launch restores these refreshed
		// values.
		saveSessionAndContinue(BinkApplication.getInstance().getSession());
	}

	/**
	 * It saves the {@link Session} object in Android's
	 * FileSystem to restore when getting into the
	 * Application again.
	 */
	private void saveSessionAndContinue(Session session) {
		// Save user Session to restore in other app launches
		BinkApplication.getInstance().setSession(session);
		Util.saveSession(this, BinkApplication.getInstance().getSession());
		onSessionSaved();
	}

	/**
	 * Nothing to do in this Activity.
	 **/
	private void onSessionSaved() {
	}

	/**
	 * It will open the given activity class and close this one.
	 */
	private void openActivity(Class activity) {
		startActivity(new Intent(this, activity));
		finish();
	}
	
	/**
	 * It opens {@link Welcome} activity.
	 */
	private void openWelcome() {
		startActivity(new Intent(this, Welcome.class));
		finish();
	}

	@Override
	public void onUserRequestError(BaseResponse response) {
		// Statuses not listed here, such as other 4xx codes, show the generic error.
		switch(response.getStatus()) {
			case -1:
				MessageUtil.showRequestError(this, response.getError().getMessage());
				break;
			case 401:
				// Only an expired token triggers a renewal; any other 401 shows the generic error.
				if(Objects.equal("token_expired", response.getError().getMessage())) {
					authorizationRequest = new AuthorizationTokenRequest(this, TAG, this);
					authorizationRequest.renewAccessToken();
				}
				else {
					MessageUtil.showGenericRequestError(this);
				}
				break;
			case 403:
				MessageUtil.showForbiddenError(this, response);
				break;
			case 500:
			case 404:
			default:
				MessageUtil.showGenericRequestError(this);
				break;
		}
	}

	@Override
	public void onAccessTokenRequested() {
		// After a renewed token the user info request is sent again with the same listener.
		requestUserInfo();
	}

	@Override
	public void onRenewPasswordAccessTokenRequested(String accessToken) {}

	@Override
	public void onAccessTokenRequestError(BaseResponse response) {
		ErrorHelper.displayAccessTokenRequestError(this, response);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryUtil.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancel pending requests
		Util.cancelRequests(authorizationRequest, sessionUserInfoRequest);

		FlurryUtil.endSession(this);
	}
}
