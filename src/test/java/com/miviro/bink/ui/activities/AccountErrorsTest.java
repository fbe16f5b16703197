/*
 * Drives the account screens into their failure paths against the per-test StubServer and checks
 * the message each one shows. The failures come from several sources: expired tokens and a bad
 * request token, a stopped server, form checks, duplicate accounts, wrong credentials, social
 * profiles that are missing or incomplete, and a device with no network. Social sign-up is steered
 * by the stub.facebook.profile and stub.google.profile system properties, which the After method
 * clears. Messages are read with AccountScreens.awaitMessage and field errors with
 * AccountScreens.error. The sign-up form's checks are walked one at a time through
 * assertSignUpError.
 */
package com.miviro.bink.ui.activities;

import static com.miviro.bink.ui.activities.AccountJobsTest.fillSignUpForm;
import static com.miviro.bink.ui.activities.AccountScreens.awaitMessage;
import static com.miviro.bink.ui.activities.AccountScreens.error;
import static com.miviro.bink.ui.activities.AccountScreens.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miviro.bink.R;
import com.miviro.bink.ServerTestCase;
import com.miviro.bink.util.Util;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The error paths and rules the account jobs check, as the user meets them.
 */
public class AccountErrorsTest extends ServerTestCase {

    /**
     * System properties are process-wide and the JVM runs many tests, so a profile left set here
     * would still be set in every later test.
     */
    @After
    public void forgetSocialAccounts() {
        System.clearProperty("stub.facebook.profile");
        System.clearProperty("stub.google.profile");
    }

    @Test
    public void theStartRenewsAnExpiredTokenAndShowsWhyItCannotGoOn() {
        // The token is kept so the test can show later that Splash replaced it rather than reusing
        // it.
        String expired = signUp("sam", "Sam").getAccessToken();
        server.expireAccessTokens();
        Splash splash = launch(Splash.class, new Intent(context, Splash.class));
        // Reaching TermsOfUse proves Splash got past the expired token; a freshly signed-up user
        // has not accepted the terms, so TermsOfUse is the next screen rather than Home.
        assertEquals(TermsOfUse.class.getName(), nextStartedActivity(splash).getComponent().getClassName());
        assertNotEquals(expired, Util.readAccessToken(context));

        // With a request token the server does not recognise, the renewal cannot succeed, so
        // Splash must show the generic request error and start nothing.
        server.expireAccessTokens();
        Util.saveRequestToken(context, "not-a-request-token");
        splash = launch(Splash.class, new Intent(context, Splash.class));
        assertEquals(context.getString(R.string.core_generic_request_error), awaitMessage(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // With the server stopped the request cannot connect at all, and Splash reports this with
        // the no-connection message instead of the request error.
        server.stop();
        splash = launch(Splash.class, new Intent(context, Splash.class));
        assertEquals(context.getString(R.string.core_no_connection), awaitMessage(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theSignUpFormShowsEachCheckItMakes() {
        SignIn form = launch(SignIn.class, new Intent(context, SignIn.class));
        // All fields start empty. Each press reports only the first check that fails, so the
        // fields are filled one by one in the order the form checks them, and each step expects
        // the next error.
        fillSignUpForm(form, "", "", "", "", "", "");
        assertSignUpError(form, R.id.label_firstname, R.string.required_first_name);
        type(form, R.id.sign_in_input_firstname, "Nora");
        assertSignUpError(form, R.id.label_lastname, R.string.required_last_name);
        type(form, R.id.sign_in_input_lastname, "Tester");
        assertSignUpError(form, R.id.label_username, R.string.required_username);
        type(form, R.id.sign_in_input_username, "nora t");
        assertSignUpError(form, R.id.label_username, R.string.invalid_whitespaces);
        // "nor" has three characters and fails the minimum-length check while "nora" passes, so
        // the smallest accepted username length is four.
        type(form, R.id.sign_in_input_username, "nor");
        assertSignUpError(form, R.id.label_username, R.string.min_length_username);
        type(form, R.id.sign_in_input_username, "nora");
        assertSignUpError(form, R.id.label_email, R.string.required_email);
        type(form, R.id.sign_in_input_email, "nora.mail.example");
        assertSignUpError(form, R.id.label_email, R.string.invalid_email);
        type(form, R.id.sign_in_input_email, "nora@mail.example");
        assertSignUpError(form, R.id.label_comfirm_email, R.string.required_email_confirmation);
        type(form, R.id.sign_in_input_confirm_email, "nora@mail.example");
        assertSignUpError(form, R.id.label_password, R.string.mandatory_new_password);
        // The password is filled before the confirmation is changed, so the e-mail mismatch is the
        // only failure left; this shows the match check runs after the password check.
        type(form, R.id.sign_in_input_password, PASSWORD);
        type(form, R.id.sign_in_input_confirm_email, "nora@mail.other");
        assertSignUpError(form, R.id.label_comfirm_email, R.string.invalid_email_match);
    }

    @Test
    public void aTakenUsernameOrEmailShowsTheDuplicateMessageWhichOpensLogin() {
        signUp("mara", "Mara");
        SignIn form = launch(SignIn.class, new Intent(context, SignIn.class));
        // The username "Mara" differs from the taken "mara" only in case and still clashes.
        fillSignUpForm(form, "Mara", "Other", "Mara", "other@mail.example", "other@mail.example", PASSWORD);
        form.findViewById(R.id.sign_in_button).performClick();
        assertEquals(context.getString(R.string.duplicate_account_message), awaitMessage(form));

        form = launch(SignIn.class, new Intent(context, SignIn.class));
        // This time the username is new but the e-mail is the one already taken, so the duplicate
        // message covers e-mails as well.
        fillSignUpForm(form, "Mara", "Other", "mara2", "mara@mail.example", "mara@mail.example", PASSWORD);
        form.findViewById(R.id.sign_in_button).performClick();
        assertEquals(context.getString(R.string.duplicate_account_message), awaitMessage(form));
        // The snackbar's action button opens Login and finishes the sign-up form.
        AccountScreens.snackbar(form).findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        assertEquals(Login.class.getName(), nextStartedActivity(form).getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void logInShowsWhyItFails() {
        signUp("lena", "Lena");
        Login login = launch(Login.class, new Intent(context, Login.class));
        // With both fields empty only the login field's error is shown; the password error appears
        // only once a login is typed.
        login.findViewById(R.id.login_login_button).performClick();
        assertEquals(context.getString(R.string.login_required_login), error(login, R.id.login_login_text_input_layout));
        type(login, R.id.login_login, "lena");
        login.findViewById(R.id.login_login_button).performClick();
        assertEquals(context.getString(R.string.login_required_password), error(login, R.id.login_password_text_input_layout));

        // Both fields pass the local checks here, so the wrong-credentials message comes back from
        // the server, and no screen opens.
        type(login, R.id.login_password, "not-the-password");
        login.findViewById(R.id.login_login_button).performClick();
        assertEquals(context.getString(R.string.login_wrong_credentials), awaitMessage(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsWhyItFails() {
        Login login = launch(Login.class, new Intent(context, Login.class));
        // A string with no '@' is rejected on the device with the invalid-email message.
        requestNewPassword(login, "nobody.mail.example");
        assertEquals(context.getString(R.string.login_invalid_email), awaitMessage(login));

        login = launch(Login.class, new Intent(context, Login.class));
        // This address is well formed but belongs to no account, so the request is sent and its
        // failure shows the request-error message.
        requestNewPassword(login, "nobody@mail.example");
        assertEquals(context.getString(R.string.login_password_request_error), awaitMessage(login));
    }

    @Test
    public void socialSignUpShowsWhyItCannotGoOn() {
        // No profile property is set yet, so the two social buttons fail with different messages:
        // the generic error for one and the not-supported message for the other.
        SignIn form = launch(SignIn.class, new Intent(context, SignIn.class));
        form.findViewById(R.id.sign_in_butt_facebook).performClick();
        assertEquals(context.getString(R.string.generic_error), awaitMessage(form));
        form = launch(SignIn.class, new Intent(context, SignIn.class));
        form.findViewById(R.id.sign_in_butt_google).performClick();
        assertEquals(context.getString(R.string.google_play_not_supported), awaitMessage(form));

        // A profile without an e-mail leaves the rest of the form to the user.
        System.setProperty("stub.google.profile", "id=8;givenName=Bo;familyName=Ray");
        form = launch(SignIn.class, new Intent(context, SignIn.class));
        form.findViewById(R.id.sign_in_butt_google).performClick();
        // No message is awaited on this path, so the main looper is run by hand to finish filling
        // the form before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bo", ((EditText) form.findViewById(R.id.sign_in_input_firstname)).getText().toString());
        // The profile fills the names but leaves the username empty, so the form's own check stops
        // it; the wait dialog not being added shows no request is in flight.
        assertEquals(context.getString(R.string.required_username), error(form, R.id.label_username));
        assertFalse(form.waitDialog.isAdded());

        System.setProperty("stub.facebook.profile", "id=7;givenName=Ann;familyName=Lee;email=ann@x.org");
        // A null active network makes the device look offline, so the click fails with the
        // no-internet message before the profile reaches the form, and the first-name field stays
        // empty.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form = launch(SignIn.class, new Intent(context, SignIn.class));
        form.findViewById(R.id.sign_in_butt_facebook).performClick();
        assertEquals(context.getString(R.string.no_internet_connection), awaitMessage(form));
        assertEquals("", ((EditText) form.findViewById(R.id.sign_in_input_firstname)).getText().toString());
    }

    @Test
    public void termsRepeatTheCallWhoseTokenExpired() {
        signUp("tom", "Tom");
        // Tokens are expired before launch, so the terms page only appears if loading it renews
        // the token and repeats the call.
        server.expireAccessTokens();
        TermsOfUse terms = launch(TermsOfUse.class, new Intent(context, TermsOfUse.class));
        WebView page = (WebView) terms.findViewById(R.id.terms_web_view);
        await("the terms page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);

        // Expiring again before accept checks the same recovery for the accept call: Home opens
        // and the server records the acceptance.
        server.expireAccessTokens();
        terms.findViewById(R.id.accept_button).performClick();
        assertEquals(Home.class.getName(), nextStartedActivity(terms).getComponent().getClassName());
        assertTrue(serverUser(context).isAcceptPolicyTerm());

        server.expireAccessTokens();
        // A bad request token makes the renewal fail, and the screen shows the generic request
        // error.
        Util.saveRequestToken(context, "not-a-request-token");
        terms = launch(TermsOfUse.class, new Intent(context, TermsOfUse.class));
        assertEquals(context.getString(R.string.core_generic_request_error), awaitMessage(terms));
    }

    /**
     * Presses sign-up and checks the error on one input layout. No started activity and no wait
     * dialog show that validation stopped the press before any request was sent.
     */
    private void assertSignUpError(SignIn form, int layoutId, int messageId) {
        form.findViewById(R.id.sign_in_button).performClick();
        assertEquals(context.getString(messageId), error(form, layoutId));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.waitDialog.isAdded());
    }

    private static void requestNewPassword(Activity login, String email) {
        login.findViewById(R.id.login_forgot_password_button).performClick();
        // The latest dialog is the forgot-password one the click just opened; its e-mail field is
        // set and its positive button sends the request.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.dialog_forgot_password_email)).setText(email);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }
}
