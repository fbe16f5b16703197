/*
 * Registers a new account either from a form of name, username, email, confirmed email and
 * password, or from the profile returned by a social-network sign-in. Form submission runs a
 * username check and then the annotation validator; on success the wait dialog is shown, a token
 * is requested, and onAccessTokenRequested sends a CreateUserRequest whose answer arrives in
 * onLoginRequested or onLoginRequestError. The social path copies the profile into the form and
 * takes the same token route when the four required fields are filled, or falls back to form
 * validation otherwise. The static useFormUser flag decides which user is built when the token
 * arrives, and the user field keeps that build for the avatar check afterwards. A successful
 * creation saves the session and tokens and moves on to the terms-of-use screen.
 */
package com.miviro.bink.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miviro.androidframework.util.file.SharedPreferencesUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.message.SnackbarUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.ui.SoftKeyboardUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.LoginRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.LoginResponse;
import com.miviro.bink.models.Name;
import com.miviro.bink.models.SocialLogin;
import com.miviro.bink.models.SocialNetworkUserResponse;
import com.miviro.bink.models.User;
import com.miviro.bink.requests.AuthorizationTokenRequest;
import com.miviro.bink.requests.CreateUserRequest;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

public class SignIn extends BaseSocialUserActivity implements View.OnClickListener, AuthorizationTokenRequestListener,
        LoginRequestListener, Validator.ValidationListener {

    private static final String logTag = AppLogUtil.getTag(SignIn.class);
    /**
     * Static, so it is shared by every instance of this screen; true for the form path and false
     * after a social button tap.
     */
    static boolean useFormUser;

    private AuthorizationTokenRequest tokenRequest;
    private CreateUserRequest createUserRequest;

    /**
     * Set from the extras in restoreSocialUser or from a successful social login; buildSocialUser
     * reads from it.
     */
    private SocialNetworkUserResponse socialUserResponse;
    /**
     * Holds whichever user was built most recently; onLoginRequested reads its avatar URL.
     */
    private User user;

    private Button facebookButton;
    private Button googlePlusButton;
    private Button submitButton;

    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout usernameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout confirmEmailLayout;
    private TextInputLayout passwordLayout;

    /**
     * The message strings of these rules act as keys: the show*Error methods compare them to
     * "required" and "min_length" to pick a user-facing string, and order sets the sequence in
     * which the validator checks them.
     */
    @Required(message = "required", order = 1)
    private EditText firstNameField;

    @Required(message = "required", order = 2)
    private EditText lastNameField;

    /**
     * A username of fewer than 4 characters fails with min_length, shown as min_length_username.
     */
    @Required(message = "required", order = 3)
    @TextRule(message = "min_length", minLength = 4, order = 4)
    private EditText usernameField;

    @Required(message = "required", order = 5)
    @Email(message = "invalid_email", order = 6)
    private EditText emailField;

    @Required(message = "required", order = 7)
    @Email(message = "invalid_email", order = 8)
    private EditText confirmEmailField;

    /**
     * The only rule on the password fails with confirm_password, which showPasswordError maps to
     * mandatory_new_password.
     */
    @Required(message = "confirm_password", order = 9)
    EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setView(R.layout.activity_signin);
        configureToolbar();
        // The validator is set up here, before any submit can call validator.validate(), with this
        // activity receiving its results.
        configureValidator(this);
        restoreSocialUser();
    }

    @Override
    protected void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen.cardview_default_elevation));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_signin));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home: {
                finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Restores a social user passed in the extras under the simple class
     * name; a missing key yields whatever parseJsonToObject returns for null.
     */
    private void restoreSocialUser() {

        if (getIntent().getExtras() != null) {
            String json = getIntent().getExtras().getString(SocialNetworkUserResponse.class.getSimpleName());
            socialUserResponse = ParseUtil.parseJsonToObject(json, SocialNetworkUserResponse.class);
        }
    }

    @Override
    protected void instantiateViewObjects() {
        facebookButton = (Button) ViewUtil.findById(this, R.id.sign_in_butt_facebook);
        googlePlusButton = (Button) ViewUtil.findById(this, R.id.sign_in_butt_google);
        firstNameField = (EditText) ViewUtil.findById(this, R.id.sign_in_input_firstname);
        firstNameLayout = (TextInputLayout) ViewUtil.findById(this, R.id.label_firstname);
        lastNameField = (EditText) ViewUtil.findById(this, R.id.sign_in_input_lastname);
        lastNameLayout = (TextInputLayout) ViewUtil.findById(this, R.id.label_lastname);
        usernameField = (EditText) ViewUtil.findById(this, R.id.sign_in_input_username);
        usernameLayout = (TextInputLayout) ViewUtil.findById(this, R.id.label_username);
        emailField = (EditText) ViewUtil.findById(this, R.id.sign_in_input_email);
        emailLayout = (TextInputLayout) ViewUtil.findById(this, R.id.label_email);
        confirmEmailField = (EditText) ViewUtil.findById(this, R.id.sign_in_input_confirm_email);
        confirmEmailLayout = (TextInputLayout) ViewUtil.findById(this, R.id.label_comfirm_email);
        passwordField = (EditText) ViewUtil.findById(this, R.id.sign_in_input_password);
        passwordLayout = (TextInputLayout) ViewUtil.findById(this, R.id.label_password);
        submitButton = (Button) ViewUtil.findById(this, R.id.sign_in_button);
    }

    @Override
    protected void loadViewObjectsData() {
    }


    @Override
    protected void configureViewObjects() {

        gPlusSignInClicked = false;
        submitButton.setOnClickListener(this);
        facebookButton.setText(getResources().getString(R.string.title_activity_signin_button_facebook));
        facebookButton.setOnClickListener(this);
        googlePlusButton.setText(getResources().getString(R.string.title_activity_signin_button_google));
        googlePlusButton.setOnClickListener(this);
        configurePasswordDoneAction();
    }

    private void configurePasswordDoneAction() {
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action configured in R.integer.done_action submits; returning
                // false for other actions leaves their default handling in place.
                if (Objects.equal(actionId, getResources().getInteger(R.integer.done_action))) {
                    SoftKeyboardUtil.hideSoftKeyboard(passwordField);
                    useFormUser = true;
                    validateForm();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Util.validateUserName runs first; if it rejects the username, the annotation validator is
     * skipped and only the invalid_whitespaces error is shown.
     */
    final void validateForm() {

        if (Util.validateUserName(this.usernameField.getText().toString()))
            validator.validate();
        else {
            setError(usernameField, usernameLayout, R.string.invalid_whitespaces);
        }
    }

    @Override
    public void onClick(View v) {

        // Errors from a previous attempt are cleared before any path starts, so only fresh errors
        // show.
        clearFieldsError(firstNameLayout, lastNameLayout, usernameLayout, emailLayout, confirmEmailLayout, passwordLayout);
        switch (v.getId()) {
            case R.id.sign_in_butt_facebook : {
                // The social buttons clear the flag so that the token callback builds the user
                // from the social profile.
                useFormUser = false;
                signInFacebook();
                break;
            }

            case R.id.sign_in_butt_google : {
                useFormUser = false;
                signInGooglePlus();
                break;
            }

            case R.id.sign_in_button : {
                submitForm();
                break;
            }

            default: break;
        }
    }

    private void submitForm() {
        useFormUser = true;
        validateForm();
    }

    @Override
    public void onValidationSucceeded() {

        // Compared trimmed, as buildFormUser trims the email it sends.
        if (Objects.equal(emailField.getText().toString().trim(), confirmEmailField.getText().toString().trim())) {
            // The dialog is left up across the token and create-user requests; the error callbacks
            // and the non-avatar success path below dismiss it.
            showWaitDialog(getSupportFragmentManager(), logTag);
            // This build is replaced in onAccessTokenRequested, which builds the user again from
            // the current form or social data.
            buildFormUser();
            requestAccessToken();
        }
        else {
            setError(confirmEmailField, confirmEmailLayout, R.string.invalid_email_match);
        }
    }

    private User buildFormUser() {
        user = new User();
        // Username is lower-cased then trimmed, so "  Ab12 " is sent as "ab12"; the password is
        // trimmed as well.
        user.setUsername(usernameField.getText().toString().toLowerCase().trim());
        user.setPassword(passwordField.getText().toString().trim());
        user.setEmail(emailField.getText().toString().trim());
        // Marks a form sign-up with SocialLogin.BINK, whereas buildSocialUser takes the sign from
        // the social network name.
        user.setSign(SocialLogin.BINK.toString());
        user.setName(new Name(firstNameField.getText().toString().trim(), lastNameField.getText().toString().trim()));
        return user;
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // A validation failure on either path leaves the flag on the form path, so the corrected
        // form is what gets sent next.
        useFormUser = true;
        switch (failedView.getId()) {
            case R.id.sign_in_input_firstname : {
                showFirstNameError();
                break;
            }
            case R.id.sign_in_input_lastname : {
                showLastNameError();
                break;
            }
            case R.id.sign_in_input_username : {
                showUsernameError(failedRule);
                break;
            }
            case R.id.sign_in_input_email : {
                showEmailError(failedRule);
                break;
            }
            case R.id.sign_in_input_confirm_email : {
                showConfirmEmailError(failedRule);
                break;
            }
            case R.id.sign_in_input_password : {
                showPasswordError(failedRule);
                break;
            }
            default: break;
        }
    }

    private void showFirstNameError() {
        setError(firstNameField, firstNameLayout, R.string.required_first_name);
    }

    private void showLastNameError() {
        setError(lastNameField, lastNameLayout, R.string.required_last_name);
    }

    private void showUsernameError(Rule<?> failedRule) {
        // "required" maps to required_username; the only other rule here, min_length, maps to
        // min_length_username.
        setError(usernameField, usernameLayout, failedRule.getFailureMessage().equalsIgnoreCase("required") ?
                R.string.required_username : R.string.min_length_username);
    }

    private void showEmailError(Rule<?> failedRule) {
        // "required" maps to required_email and the invalid_email rule to the invalid-email
        // string; the confirm field below works the same way.
        setError(emailField, emailLayout, failedRule.getFailureMessage().equalsIgnoreCase("required") ?
                R.string.required_email : R.string.invalid_email);
    }

    private void showConfirmEmailError(Rule<?> failedRule) {
        setError(confirmEmailField, confirmEmailLayout, failedRule.getFailureMessage().equalsIgnoreCase("required") ?
                R.string.required_email_confirmation : R.string.invalid_email);
    }

    private void showPasswordError(Rule<?> failedRule) {
        setError(passwordField, passwordLayout, failedRule.getFailureMessage().equalsIgnoreCase("min_length") ?
                R.string.min_length_password : R.string.mandatory_new_password);
    }

    @Override
    public void onSocialNetworkLoginSuccess(SocialNetworkUserResponse socialUser) {

        // Kept so that buildSocialUser can read it when the token arrives.
        socialUserResponse = socialUser;

        fillFormFromSocialData();
        proceedWithSocialData();
    }

    private void proceedWithSocialData() {

        // Only the four fields checked by hasRequiredFields decide this; the password and
        // confirm-email fields are not looked at, and a value of spaces counts as filled.
        if (hasRequiredFields()) {
            showWaitDialog(getSupportFragmentManager(), logTag);
            // Social info is saved only on this complete path.
            Util.saveSocialNetworkInfo(this, socialUserResponse);
            requestAccessToken();
        }
        else {
            // The form shows what is missing, so no wait dialog is left up (Facebook shows one at
            // login).
            dismissWaitDialog();
            // Runs the same checks as a form submit so each missing field shows its error;
            // useFormUser is not changed here.
            validateForm();
        }
    }

    private void requestAccessToken() {

        tokenRequest = new AuthorizationTokenRequest(this, logTag, this);
        // The result arrives in onAccessTokenRequested or onAccessTokenRequestError.
        tokenRequest.getNewAccessToken();
    }

    private boolean hasRequiredFields() {

        return !Strings.isNullOrEmpty(firstNameField.getText().toString()) &&
                !Strings.isNullOrEmpty(lastNameField.getText().toString()) &&
                !Strings.isNullOrEmpty(usernameField.getText().toString()) &&
                !Strings.isNullOrEmpty(emailField.getText().toString());
    }

    private void fillFormFromSocialData() {

        firstNameField.setText(socialUserResponse.getFirstName());
        lastNameField.setText(socialUserResponse.getLastName());
        usernameField.setText(socialUserResponse.getUserName());
        emailField.setText(socialUserResponse.getEmail());
    }

    @Override
    public void onSocialNetworkLoginError(String error) {

        dismissWaitDialog();
        MessageUtil.showGenericMessage(this, error);
    }

    @Override
    public void onAccessTokenRequested() {

        createUserRequest = new CreateUserRequest(this, logTag, this);
        // The user is built at this point, from the form when useFormUser is set and from
        // socialUserResponse otherwise; either build also replaces the user field.
        createUserRequest.createUser(useFormUser ? buildFormUser() : buildSocialUser(), Util.readAccessToken(this));
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {
    }

    private User buildSocialUser() {

        user = new User();
        user.setUsername(socialUserResponse.getUserName());
        // The password comes from the social profile, not from the form.
        user.setPassword(socialUserResponse.getPassword());
        user.setEmail(socialUserResponse.getEmail());
        user.setSign(socialUserResponse.getSocialNetwork());
        user.setName(new Name(socialUserResponse.getFirstName(), socialUserResponse.getLastName()));
        // Only this build sets an avatar URL, which onLoginRequested uses to choose the avatar
        // download.
        user.setSocialAvatarUrl(socialUserResponse.getAvatarURL());
        return user;
    }

    @Override
    public void onAccessTokenRequestError(BaseResponse response) {

        dismissWaitDialog();
        ErrorHelper.displayAccessTokenRequestError(this, response);
    }

    @Override
    public void onLoginRequested(LoginResponse response) {

        // Only the first entry of the response contents is checked for a user; a null user is
        // logged and reported to Crashlytics instead of logging in.
        if (!Objects.equal(response.getContents().get(0).getUser(), null)) {
            if (!Objects.equal(null, user.getSocialAvatarUrl())) {
                // The wait dialog is not dismissed on this branch.
                downloadAvatarFromSocialNetwork(user, response);
            }
            else {
                dismissWaitDialog();
                configureLoggedUser(response);
            }
        }
        else {
            dismissWaitDialog();
            MessageUtil.showGenericRequestError(this);
            AppLogUtil.e(logTag, "User is null. Not logged.");
            CrashlyticsUtil.logException(new Exception(logTag + ": Create User Request is returning a null User."));
        }
    }

    @Override
    public void onLoginRequestError(BaseResponse error) {

        dismissWaitDialog();
        // Statuses not listed here only dismiss the dialog, with no message.
        switch(error.getStatus()) {
            // A -1 status carries a message that is shown directly.
            case -1 : {
                MessageUtil.showRequestError(this, error.getError().getMessage());
                break;
            }
            case 400 : {
                // A 400 with duplicate_key is shown as the duplicate-account snackbar, which links
                // to the login screen.
                if (Objects.equal(error.getError().getMessage(), "duplicate_key")) {
                    showDuplicateAccountMessage();
                }
                else {
                    MessageUtil.showGenericRequestError(this);
                }
                break;
            }
            case 401 : {
                if (Objects.equal(error.getError().getMessage(), "token_expired")) {
                    // An expired token starts a new token request, and onAccessTokenRequested then
                    // rebuilds and resends the user.
                    requestAccessToken();
                }
                else {
                    MessageUtil.showGenericRequestError(this);
                }
                break;
            }
            case 403 : {
                MessageUtil.showForbiddenError(this, error);
                break;
            }
            // 404 and 500 are handled alike: only the "username or email in usage" message counts
            // as a duplicate account.
            case 404 :
            case 500 : {
                if (Objects.equal(error.getError().getMessage(), "username or email in usage")) {
                    showDuplicateAccountMessage();
                }
                else {
                    MessageUtil.showGenericRequestError(this);
                }
                break;
            }
            default : break;
        }
    }

    @Override
    protected void configureLoggedUser(LoginResponse responseBody) {

        configureSession(responseBody);
        saveAPITokens(responseBody);
        dismissWaitDialog();
        // A newly created user starts with user_has_cards false in bink_preferences.
        SharedPreferencesUtil.write(getApplicationContext(), "bink_preferences", "user_has_cards", false);
        startNextActivity(this, TermsOfUse.class, true, false);
        // finish() removes this screen, so back does not return to the sign-up form.
        finish();
        AppLogUtil.i(logTag, "User created.");
    }

    private void showDuplicateAccountMessage() {
        SnackbarUtil.showMessage(this,
                SnackbarType.SINGLE_LINE,
                getResources().getString(R.string.duplicate_account_message),
                Snackbar.SnackbarDuration.LENGTH_LONG,
                getResources().getString(R.string.go_to_login),
                getResources().getColor(R.color.color_snackbar_action), new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // Leaving for the login screen also finishes this one.
                        startNextActivity(SignIn.this, Login.class, true, false);
                        finish();
                    }
                });
    }

    @Override
    protected void onStart() {

        super.onStart();
        FlurryUtil.startSession(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Pending token and create-user requests are cancelled when the screen stops; either field
        // may still be null if no request was sent yet.
        Util.cancelRequests(tokenRequest, createUserRequest);
        FlurryUtil.endSession(this);
    }
}
