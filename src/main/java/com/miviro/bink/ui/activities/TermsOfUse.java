/*
 * Shows the terms of use fetched from the server in a web view and lets the user accept or decline
 * them. Loading the screen shows a wait dialog and sends the terms request, and both its success
 * and error callbacks dismiss that dialog. Accepting sends an update request and, on success,
 * opens Home, while declining only stores a false preference flag and closes the screen. Both
 * requests share one error handler. On an expired token it renews the token and repeats the failed
 * call, picking which one by whether an accept request has been created yet.
 */
package com.miviro.bink.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.miviro.androidframework.util.file.SharedPreferencesUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.TermsOfUseRequestListener;
import com.miviro.bink.interfaces.UpdateUserRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.TermsOfUseResponse;
import com.miviro.bink.models.UpdateUserResponse;
import com.miviro.bink.requests.TermsOfUseRequest;
import com.miviro.bink.requests.UserRequest;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;

import org.apache.commons.collections4.CollectionUtils;

public class TermsOfUse extends BaseActivity implements View.OnClickListener, AuthorizationTokenRequestListener, TermsOfUseRequestListener, UpdateUserRequestListener {
	private static final String TAG = AppLogUtil.getTag(TermsOfUse.class);
	/**
	 * Package-private, unlike the other view fields. It is filled in by instantiateViewObjects and
	 * read by the terms callback.
	 */
	WebView termsWebView;
	private Button declineButton;
	private Button acceptButton;
	private TermsOfUseRequest termsRequest;
	private UserRequest userRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_terms_of_use);

		configureToolbar();
	}

	@Override
	protected void configureToolbar() {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setTitle(getResources().getString(R.string.terms_of_use));
	}
	
	@Override
	protected void instantiateViewObjects() {
		declineButton = (Button) ViewUtil.findById(this, R.id.decline_button);
		acceptButton = (Button) ViewUtil.findById(this, R.id.accept_button);
		termsWebView = (WebView) ViewUtil.findById(this, R.id.terms_web_view);
	}

	@Override
	protected void loadViewObjectsData() {
		// The dialog stays up until onTermsOfUseRequested or onTermsOfUseRequestError dismisses
		// it, and handleRequestError shows it again when a 401 retry starts.
		showWaitDialog(getSupportFragmentManager(), TAG);
		requestTermsOfUse();
	}

	/**
	 * It will request the user's terms of use by sending
	 * the {@link TermsOfUseRequest} request to the servers.
	 */
	private void requestTermsOfUse() {
		// A new request object replaces the field on every call, so onStop cancels only the latest
		// one.
		termsRequest = new TermsOfUseRequest(this, TAG, this);
		termsRequest.requestTermOfUse();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onTermsOfUseRequested(final TermsOfUseResponse response) {
		dismissWaitDialog();
		// The terms are shown only when the contents list is non-empty and both its first item and
		// that item's term are non-null. Any other reply goes to the error branch, so an empty
		// list never reaches get(0).
		if(!CollectionUtils.isEmpty(response.getContents()) && !Objects.equal(response.getContents().get(0), null) && !Objects.equal(response.getContents().get(0).getTerm(), null)) {
			termsWebView.getSettings().setJavaScriptEnabled(true);
			// The HTML is loaded from a Runnable posted to the web view's queue, so it runs on the
			// UI thread after messages the view already has queued.
			termsWebView.post(new Runnable() {
				@Override
				public void run() {
					termsWebView.loadDataWithBaseURL("", response.getContents().get(0).getTerm(), "text/html", "UTF-8", "");
				}
			});
		}
		else {
			// The user sees a message and stays on the screen with an empty web view, while the
			// missing terms are logged and also reported to Crashlytics.
			MessageUtil.showGenericMessage(this, getResources().getString(R.string.terms_of_use_error));
			
	  		AppLogUtil.e(TAG, "Terms of use contents are returning null.");
	  		CrashlyticsUtil.logException(TAG, "Terms of use contents are returning null.");
		}
	}

	@Override
	public void onTermsOfUseRequestError(BaseResponse response) {
		dismissWaitDialog();
		handleRequestError(response);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void configureViewObjects() {
		// When the intent carries show_term_buttons set to true, the whole buttons container is
		// hidden and no click listeners are set. With no extras, or a false value, both buttons
		// are wired to onClick.
		if(!Objects.equal(getIntent().getExtras(), null) && getIntent().getExtras().getBoolean("show_term_buttons")) {
			ViewUtil.hideViews(View.GONE, ViewUtil.findById(this, R.id.buttons_container));
		}
		else {
			declineButton.setOnClickListener(this);
			acceptButton.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.decline_button:
			declineTerms();
			break;
		case R.id.accept_button:
			acceptTerms();
			break;
		}
	}

	/**
	 * It will write into the preferences file that this user
	 * has not accepted the terms of use and close the screen.
	 */
	private void declineTerms() {
		// Only the local flag is written, and no request reaches the server. The screen closes
		// without opening another one.
		SharedPreferencesUtil.write(getApplicationContext(), "bink_preferences", "accept_terms_of_use", false);
		finish();
	}

	/**
	 * It will send the accept term request to the servers
	 * through {@link UserRequest}.
	 */
	private void acceptTerms() {
		showWaitDialog(getSupportFragmentManager(), TAG);
		// Once set, this field stays non-null, so onAccessTokenRequested retries the accept
		// instead of the terms load on every later renewal.
		userRequest = new UserRequest(this, TAG, this);
		userRequest.acceptTerm("accept_usage");
	}

	@Override
	public void onUpdateUserRequested(UpdateUserResponse updateUserResponse) {
		dismissWaitDialog();
		// Home opens only after the server has confirmed the update, and the response body is not
		// read.
		startNextActivityClearStack(Home.class, true);
	}

	@Override
	public void onUpdateUserRequestError(BaseResponse response) {
		dismissWaitDialog();
		handleRequestError(response);
	}

	/**
	 * It will handle all request errors.
	 */
	private void handleRequestError(BaseResponse response) {
		// Status -1 shows the message carried in the response, and 401 retries only when that
		// message is token_expired. 403, 404 and 500 show their own messages, while any other
		// status shows nothing, because the caller has already dismissed the wait dialog.
		switch(response.getStatus()) {
			case -1:
				MessageUtil.showRequestError(this, response.getError().getMessage());
				break;
			case 401:
				if(Objects.equal("token_expired", response.getError().getMessage())) {
					// The dialog is shown again because the renewal callback reruns the expired
					// request, whose callbacks dismiss it.
					showWaitDialog(getSupportFragmentManager(), TAG);
					renewAccessToken(this);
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
				MessageUtil.showGenericRequestError(this);
				break;
		}
	}

	/**
	 * It will make the terms of use request when the server
	 * reply is that the token had expired and it has been
	 * successfully renewed.
	 */
	@Override
	public void onAccessTokenRequested() {
		// A renewed token repeats the call that expired: the accept once it was sent, else the terms.
		if(Objects.equal(userRequest, null)) {
			requestTermsOfUse();
		}
		else {
			acceptTerms();
		}
	}

	@Override
	public void onRenewPasswordAccessTokenRequested(String accessToken) {}

	@Override
	public void onAccessTokenRequestError(BaseResponse response) {
		// Closes the dialog that handleRequestError showed before starting the renewal.
		dismissWaitDialog();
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
		Util.cancelRequests(termsRequest, userRequest);

		FlurryUtil.endSession(this);
	}
}
