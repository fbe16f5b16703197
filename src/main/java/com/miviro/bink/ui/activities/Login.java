/*
 * Signs a user in and starts password resets. submit clears old field errors, hides the keyboard
 * and runs the annotation validator, and only the validator's success callback sends a
 * LoginRequest built by buildUser. onLoginRequested then installs a Session, saves the tokens and
 * routes to Home or TermsOfUse. A reset is a chain of two requests: requestNewPassword keeps the
 * address in resetEmail and asks for a reset token, and the token callback sends a PasswordRequest
 * with that address. Each request opens a wait dialog that the final success or error callback
 * dismisses, and onStop cancels whichever requests exist.
 */
package com.miviro.bink.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.ui.SoftKeyboardUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.application.BinkApplication;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.LoginRequestListener;
import com.miviro.bink.interfaces.PasswordRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.LoginResponse;
import com.miviro.bink.models.LoginResponseContent;
import com.miviro.bink.models.Session;
import com.miviro.bink.models.SocialLogin;
import com.miviro.bink.models.User;
import com.miviro.bink.requests.AuthorizationTokenRequest;
import com.miviro.bink.requests.LoginRequest;
import com.miviro.bink.requests.PasswordRequest;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Objects;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Signs in with username (or email) and password, then opens TermsOfUse or Home as the account's
 * terms acceptance says. Also starts a password reset by email.
 */
public class Login extends BaseActivity implements View.OnClickListener, Validator.ValidationListener,
        AuthorizationTokenRequestListener, LoginRequestListener, PasswordRequestListener {

    /**
     * Used as the log tag and also handed to the wait dialog and to every request this screen
     * builds.
     */
    private static final String logTag = AppLogUtil.getTag(Login.class);

    /**
     * These annotations are read by the validator set up in configureValidator; order 1 puts this
     * field ahead of the password in the validator's checks.
     */
    @Required(message = "required", order = 1)
    private EditText loginField;

    @Required(message = "required", order = 2)
    private EditText passwordField;

    private TextInputLayout loginLayout;
    private TextInputLayout passwordLayout;

    private Button loginButton;
    private Button forgotPasswordButton;

    /**
     * Kept as fields so onStop can cancel whichever one is still pending; each attempt replaces
     * the field with a new instance.
     */
    private LoginRequest loginRequest;
    private AuthorizationTokenRequest tokenRequest;
    private PasswordRequest passwordRequest;

    /**
     * Address typed in the forgot-password dialog, sent once the password token arrives.
     */
    private String resetEmail;

    /**
     * The layout has to be set before configureToolbar, which looks the toolbar up in it;
     * configureValidator(this) makes this activity the validation listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_login);
        configureToolbar();
        configureValidator(this);
    }

    @Override
    protected void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.login_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.login_title));
        // The up arrow is handled in onOptionsItemSelected, which just finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void instantiateViewObjects() {
        loginLayout = (TextInputLayout) ViewUtil.findById(this, R.id.login_login_text_input_layout);
        passwordLayout = (TextInputLayout) ViewUtil.findById(this, R.id.login_password_text_input_layout);
        loginField = (EditText) ViewUtil.findById(this, R.id.login_login);
        passwordField = (EditText) ViewUtil.findById(this, R.id.login_password);
        loginButton = (Button) ViewUtil.findById(this, R.id.login_login_button);
        forgotPasswordButton = (Button) ViewUtil.findById(this, R.id.login_forgot_password_button);
    }

    @Override
    protected void loadViewObjectsData() {
    }

    @Override
    protected void configureViewObjects() {
        loginButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        // The keyboard's done action on the password field submits like the button.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Objects.equal boxes both ints, so this compares the action id by value against
                // the done action kept in resources. Returning true consumes the action; any other
                // action returns false and keeps its default handling.
                if (Objects.equal(actionId, getResources().getInteger(R.integer.done_action))) {
                    submit();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_login_button:
                submit();
                break;
            case R.id.login_forgot_password_button:
                showForgotPasswordDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Errors from the previous attempt are cleared first, so only this attempt's failure shows.
     * Nothing is sent here; the request starts only in onValidationSucceeded.
     */
    private void submit() {
        clearFieldsError(loginLayout, passwordLayout);
        SoftKeyboardUtil.hideSoftKeyboard(passwordField);
        validator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        // The wait dialog stays up until onLoginRequested or onLoginRequestError dismisses it.
        showWaitDialog(getSupportFragmentManager(), logTag);
        loginRequest = new LoginRequest(this, logTag, this);
        loginRequest.login(buildUser());
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // Any failed view other than the login field is treated as the password field, the only
        // other validated one.
        if (Objects.equal(failedView.getId(), R.id.login_login)) {
            setError(loginField, loginLayout, R.string.login_required_login);
        } else {
            setError(passwordField, passwordLayout, R.string.login_required_password);
        }
    }

    /**
     * Usernames are stored lower-cased (see SignIn), so a username is lower-cased; an email is
     * sent as typed.
     */
    private User buildUser() {
        User user = new User();
        String login = loginField.getText().toString().trim();
        user.setUsername(login.contains("@") ? login : login.toLowerCase());
        // The password is trimmed too, so leading or trailing spaces never reach the request.
        user.setPassword(passwordField.getText().toString().trim());
        user.setSign(SocialLogin.BINK.toString());
        return user;
    }

    @Override
    public void onLoginRequested(LoginResponse response) {
        dismissWaitDialog();
        // A response is usable only if it has at least one content and that content has a user.
        // Anything else shows a generic error and is logged to Crashlytics, and the screen stays
        // open.
        if (Objects.equal(response, null) || CollectionUtils.isEmpty(response.getContents())
                || Objects.equal(response.getContents().get(0).getUser(), null)) {
            MessageUtil.showGenericRequestError(this);
            CrashlyticsUtil.logException(logTag, "Login response without a user.");
            return;
        }
        configureLoggedUser(response);
    }

    /**
     * Starts a new session for this user, saves it with the tokens, then leaves the login screens.
     */
    private void configureLoggedUser(LoginResponse response) {
        // Only the first content is read, the same one checked in onLoginRequested.
        LoginResponseContent content = response.getContents().get(0);
        Session session = new Session();
        session.setCardCount(content.getCardCount());
        session.setAcceptPolicyTerm(content.isAcceptPolicyTerm());
        // A fresh Session replaces any earlier one on the application before configureSession and
        // saveAPITokens handle the response.
        BinkApplication.getInstance().setSession(session);
        configureSession(response);
        saveAPITokens(response);
        AppLogUtil.i(logTag, "User logged in.");

        // Accepted terms go straight to Home with the back stack cleared; otherwise TermsOfUse
        // opens first. finish() runs in both cases, so back never returns to this screen.
        if (content.isAcceptPolicyTerm()) {
            startNextActivityClearStack(Home.class, true);
        } else {
            startNextActivity(this, TermsOfUse.class, true, false);
        }
        finish();
    }

    @Override
    public void onLoginRequestError(BaseResponse response) {
        dismissWaitDialog();
        // Statuses 400, 401 and 404 all show the wrong-credentials text, and 403 passes the whole
        // response to the forbidden handler. -1 shows the message carried in the response's error,
        // and every other status shows a generic error.
        switch (response.getStatus()) {
            case -1:
                MessageUtil.showRequestError(this, response.getError().getMessage());
                break;
            case 400:
            case 401:
            case 404:
                // Unknown user or wrong password.
                MessageUtil.showGenericMessage(this, getString(R.string.login_wrong_credentials));
                break;
            case 403:
                MessageUtil.showForbiddenError(this, response);
                break;
            default:
                MessageUtil.showGenericRequestError(this);
                break;
        }
    }

    private void showForgotPasswordDialog() {
        // The dialog is built before it is shown so that its custom view can be prefilled. The
        // positive button passes the trimmed address to requestNewPassword, which validates it.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.login_forgot_password_title)
                .customView(R.layout.dialog_forgot_password, true)
                .positiveText(R.string.login_forgot_password_send)
                .negativeText(R.string.login_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        EditText emailField = (EditText) dialog.getCustomView().findViewById(R.id.dialog_forgot_password_email);
                        requestNewPassword(emailField.getText().toString().trim());
                    }
                })
                .build();
        // Prefills the address when the login field holds one.
        String login = loginField.getText().toString().trim();
        // Only a full email in the login field is copied; a username leaves the dialog's field
        // empty.
        if (Patterns.EMAIL_ADDRESS.matcher(login).matches()) {
            ((EditText) dialog.getCustomView().findViewById(R.id.dialog_forgot_password_email)).setText(login);
        }
        dialog.show();
    }

    /**
     * A reset needs a token of its own first; onRenewPasswordAccessTokenRequested then sends the
     * address.
     */
    private void requestNewPassword(String email) {
        // For example, "ana@mail" fails the pattern because its domain has no dot, so a message
        // shows and no request is made.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            MessageUtil.showGenericMessage(this, getString(R.string.login_invalid_email));
            return;
        }
        // resetEmail is set only after the address passes, so the token callback sends this
        // address.
        resetEmail = email;
        showWaitDialog(getSupportFragmentManager(), logTag);
        tokenRequest = new AuthorizationTokenRequest(this, logTag, this);
        tokenRequest.renewPasswordAccessToken();
    }

    /**
     * Reached through requestNewPassword, so resetEmail is already set. The wait dialog stays open
     * until onPasswordRequested or onPasswordRequestError.
     */
    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {
        passwordRequest = new PasswordRequest(this, logTag, this);
        passwordRequest.requestPassword(accessToken, resetEmail);
    }

    @Override
    public void onPasswordRequested() {
        dismissWaitDialog();
        MessageUtil.showGenericMessage(this, getString(R.string.login_password_email_sent));
    }

    @Override
    public void onPasswordRequestError() {
        dismissWaitDialog();
        MessageUtil.showGenericMessage(this, getString(R.string.login_password_request_error));
    }

    /**
     * This screen only asks for the reset token, never for a plain access token.
     */
    @Override
    public void onAccessTokenRequested() {
    }

    @Override
    public void onAccessTokenRequestError(BaseResponse response) {
        // Closes any open wait dialog before showing the token error.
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
        // Cancels whichever of the three requests exist when the screen stops, so their work is
        // dropped.
        Util.cancelRequests(loginRequest, tokenRequest, passwordRequest);
        FlurryUtil.endSession(this);
    }
}
