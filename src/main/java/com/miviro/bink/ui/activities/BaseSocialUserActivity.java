/*
 * Signs a user in through Facebook or Google Plus and turns the returned profile into a
 * SocialNetworkUserResponse for the subclass. After that it downloads the user's avatar, and the
 * subclass then configures the logged user. Facebook login runs through SimpleFacebook, whose
 * results come back via onActivityResult. Google sign-in runs through a GoogleApiClient that is
 * connected in onStart and disconnected in onStop; a failed connection may be resolved by an
 * intent started with request code 0. The avatar step stores the pending LoginResponse in a field
 * that the shared Picasso target reads, and both its success and its failure end in
 * configureLoggedUser.
 */
package com.miviro.bink.ui.activities;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.miviro.androidframework.util.image.ImageUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.message.SnackbarUtil;
import com.miviro.androidframework.util.network.NetworkUtil;
import com.miviro.bink.R;
import com.miviro.bink.interfaces.LoginRequestListener;
import com.miviro.bink.models.LoginResponse;
import com.miviro.bink.models.SocialLogin;
import com.miviro.bink.models.SocialNetworkUserResponse;
import com.miviro.bink.models.User;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.ui.dialogs.WaitDialog;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.Arrays;

/**
 * Subclasses start a login with signInFacebook or signInGooglePlus and get the profile or an error
 * message through the abstract callbacks. They then call one of the avatar download methods with
 * the server's LoginResponse.
 */
public abstract class BaseSocialUserActivity extends BaseActivity implements LoginRequestListener, ConnectionCallbacks, OnConnectionFailedListener {

    static final String logTag = AppLogUtil.getTag(BaseSocialUserActivity.class);

    private SimpleFacebook simpleFacebook;
    private GoogleApiClient googleApiClient;
    private ConnectionResult connectionResult;
    /**
     * True while the Google resolution activity is open, so onConnectionFailed neither replaces
     * connectionResult nor starts a second resolution.
     */
    private boolean signInResolving;

    /**
     * Marks that the user asked for Google sign-in, so connection callbacks load the profile or
     * start a resolution only on request. It is cleared after the profile loads in onConnected, on
     * a cancelled resolution and on suspension.
     */
    protected boolean gPlusSignInClicked;
    /**
     * Response of the avatar download in progress, set before each load so the target callbacks
     * can pass it on; a second download started early replaces it.
     */
    LoginResponse loginResponse;
    /**
     * Kept in a field because Picasso holds targets only weakly, so a local target could be
     * collected before either callback runs.
     */
    private Target avatarTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            onAvatarDownloaded(bitmap, loginResponse);
            AppLogUtil.d(logTag, "Avatar downloaded from social network.");
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            onAvatarDownloadFailed(loginResponse);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            //No op.
        }
    };

    /**
     * Receives the profile built by buildFacebookResponse or buildGooglePlusResponse.
     */
    protected abstract void onSocialNetworkLoginSuccess(SocialNetworkUserResponse response);

    /**
     * Receives the localized generic error text; the cause is only logged.
     */
    protected abstract void onSocialNetworkLoginError(String errorMessage);

    /**
     * Final step of both avatar paths, reached whether or not the image was saved.
     */
    protected abstract void configureLoggedUser(LoginResponse loginResponse);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        waitDialog = WaitDialog.newInstance();
        // Set here too, as a recreated activity gets its results before onResume.
        simpleFacebook = SimpleFacebook.getInstance(this);

        buildGoogleApiClient();
    }

    /**
     * Every result goes to SimpleFacebook first; if that throws, the subclass gets the generic
     * error and the Google check below still runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            simpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            onSocialNetworkLoginError(getResources().getString(R.string.generic_error));
            AppLogUtil.e(logTag, "Error while retrieving data from Facebook.");
            CrashlyticsUtil.logException(e);
        }

        // Request code 0 is the Google sign-in resolution started in resolveSignInError().
        if (Objects.equal(requestCode, 0)) {
            // A cancelled resolution clears the request flag, so the reconnect below neither loads
            // the profile nor opens the resolution again.
            if (!Objects.equal(resultCode, RESULT_OK)) {
                gPlusSignInClicked = false;
            }

            signInResolving = false;

            // Reconnecting after a resolution lets onConnected or onConnectionFailed report the
            // new state.
            if (!googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }
        }
    }

    // ======= Facebook.

    protected void signInFacebook() {
        // Offline requests never reach SimpleFacebook and only show the no-connection message.
        if (NetworkUtil.isOnline(this)) {
            simpleFacebook.login(new OnLoginListener() {

                @Override
                public void onFail(String reason) {
                    onSocialNetworkLoginError(getResources().getString(R.string.generic_error));
                    AppLogUtil.e(logTag, reason);
                }

                @Override
                public void onException(Throwable throwable) {
                    onSocialNetworkLoginError(getResources().getString(R.string.generic_error));
                    AppLogUtil.e(logTag, Arrays.toString(throwable.getStackTrace()));
                    CrashlyticsUtil.logException(throwable);
                }

                @Override
                public void onThinking() {
                }

                @Override
                public void onLogin() {
                    // The wait dialog covers the profile request that follows a successful login.
                    showWaitDialog(getSupportFragmentManager(), logTag);
                    requestFacebookProfile();
                }

                @Override
                public void onNotAcceptingPermissions(Permission.Type type) {
                    // Declined permissions are only logged; the subclass receives no error
                    // callback.
                    AppLogUtil.e(logTag, "Not accepting permissions/User closed the dialog.");
                }
            });

        } else {
            showNoInternetConnectionMessage();
        }
    }

    private void requestFacebookProfile() {
        simpleFacebook.getProfile(new OnProfileListener() {
            @Override
            public void onComplete(Profile response) {
                onProfileLoaded(response);
            }

            public void onProfileLoaded(Profile response) {
                // A null profile reports nothing to the subclass, neither success nor error.
                if (response != null) {
                    buildFacebookResponse(response);
                }
            }

            @Override
            public void onFail(String reason) {
                onSocialNetworkLoginError(getResources().getString(R.string.generic_error));
                AppLogUtil.e(logTag, reason);
            }

            @Override
            public void onException(Throwable throwable) {
                onSocialNetworkLoginError(getResources().getString(R.string.generic_error));
                AppLogUtil.e(logTag, Arrays.toString(throwable.getStackTrace()));
                CrashlyticsUtil.logException(throwable);
            }
        });
    }

    /**
     * Empty Facebook fields become null rather than "", so a profile with an empty first name
     * reaches the subclass with firstName null. The password and username are derived from the
     * email only when one is present.
     */
    private void buildFacebookResponse(Profile response) {
        SocialNetworkUserResponse data = new SocialNetworkUserResponse();
        data.setSocialNetwork(SocialLogin.FACEBOOK.toString());
        data.setProfileURL(response.getLink());
        data.setName(!Strings.isNullOrEmpty(response.getName()) ? response.getName() : null);
        data.setFirstName(!Strings.isNullOrEmpty(response.getFirstName()) ? response.getFirstName() : null);
        data.setLastName(!Strings.isNullOrEmpty(response.getLastName()) ? response.getLastName() : null);
        data.setEmail(!Strings.isNullOrEmpty(response.getEmail()) ? response.getEmail() : null);
        data.setPassword(createFacebookPassword(response, data));
        data.setUserName(!Strings.isNullOrEmpty(response.getEmail()) ? usernameFromEmail(response.getEmail()) : null);
        data.setBirthday(!Strings.isNullOrEmpty(response.getBirthday()) ? response.getBirthday() : null);
        data.setGender(!Strings.isNullOrEmpty(response.getGender()) ? response.getGender() : null);
        data.setTimezone(response.getTimeZone());
        data.setLocale(!Strings.isNullOrEmpty(response.getLocale()) ? response.getLocale() : null);
        // The avatar address is the Graph picture template with the profile id substituted for
        // USER_ID.
        data.setAvatarURL("https://graph.facebook.com/USER_ID/picture?type=large".replace("USER_ID", response.getId()));
        onSocialNetworkLoginSuccess(data);
    }

    private String createFacebookPassword(Profile response, SocialNetworkUserResponse data) {
        return !Objects.equal(data.getEmail(), null) ? response.getId() + data.getEmail() : null;
    }

    private String usernameFromEmail(String userName) {
        return !Objects.equal(userName, "null") && !Objects.equal(userName, null) ? userName.substring(0, userName.indexOf(("@"))) : null;
    }

    // ======= Google Plus.

    protected void signInGooglePlus() {
        // Set before the connectivity check, so the request is remembered even when offline.
        gPlusSignInClicked = true;

        if (NetworkUtil.isOnline(this)) {
            // If connected, the profile loads at once. If connecting, nothing happens here and
            // onConnected loads it because the flag is set. If idle, the stored connection failure
            // is resolved.
            if (!googleApiClient.isConnected()) {
                if (!googleApiClient.isConnecting()) {
                    resolveSignInError();
                }
            } else {
                loadGooglePlusProfile();
            }
        } else {
            showNoInternetConnectionMessage();
        }
    }

    private void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    private void resolveSignInError() {
        // connectionResult is filled only by onConnectionFailed; without a resolvable result the
        // user sees the not-supported message.
        if (connectionResult != null && connectionResult.hasResolution()) {
            try {
                signInResolving = true;
                // Request code 0 is the value onActivityResult checks to end the resolution.
                startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 0, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                signInResolving = false;
                googleApiClient.connect();
            }
        } else {
            SnackbarUtil.showMessage(this, SnackbarType.SINGLE_LINE, getResources().getString(R.string.google_play_not_supported), Snackbar.SnackbarDuration.LENGTH_SHORT);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Connections made by onStart without a user request stay silent.
        if (gPlusSignInClicked) {
            loadGooglePlusProfile();
            gPlusSignInClicked = false;
        }
    }

    private void loadGooglePlusProfile() {
        if (googleApiClient.isConnected()) {
            Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);

            if (!Objects.equal(person, null)) {
                buildGooglePlusResponse(person);
            } else {
                onSocialNetworkLoginError(getResources().getString(R.string.generic_error));
            }
        } else {
            resolveSignInError();
        }
    }

    private void buildGooglePlusResponse(Person person) {
        // The account name serves as the email address.
        String email = Plus.AccountApi.getAccountName(googleApiClient);
        SocialNetworkUserResponse data = new SocialNetworkUserResponse();
        data.setSocialNetwork(SocialLogin.GOOGLE_PLUS.toString());
        data.setProfileURL(person.getUrl());
        data.setName(person.hasDisplayName() ? person.getDisplayName() : null);

        if (person.hasName()) {
            data.setFirstName(person.getName().hasGivenName() ? person.getName().getGivenName() : null);
            data.setLastName(person.getName().hasFamilyName() ? person.getName().getFamilyName() : null);
        }

        if (!Strings.isNullOrEmpty(email)) {
            data.setEmail(email);
            data.setUserName(usernameFromEmail(email));
            // Same id-plus-email password scheme as the Facebook path.
            data.setPassword(person.getId() + data.getEmail());
        }

        data.setBirthday(!Strings.isNullOrEmpty(person.getBirthday()) ? person.getBirthday() : null);
        // The gender value is stored as its decimal text, for example "0".
        data.setGender(String.valueOf(person.getGender()));
        data.setAvatarURL(person.hasImage() ? getGooglePlusAvatarUrl(person) : null);
        onSocialNetworkLoginSuccess(data);
    }

    // Replaces the two-character size suffix of the image URL with a 200 px size.
    private String getGooglePlusAvatarUrl(Person person) {
        String url = person.getImage().getUrl();
        // A URL ending in "=50" comes out ending in "=200".
        return url.substring(0, url.length() - 2) + "200";
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects, and clears the flag so the new connection does not load the profile unasked.
        googleApiClient.connect();
        gPlusSignInClicked = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Errors without a resolution show the Play services dialog. Resolvable errors are stored
        // unless a resolution is already open, and are resolved only after a user request.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
        } else if (!signInResolving) {
            this.connectionResult = result;

            if (gPlusSignInClicked) {
                resolveSignInError();
            }
        }
    }

    // ======= Avatar download. 

    protected void downloadAvatarFromSocialNetwork(User user, LoginResponse loginResponse) {
        this.loginResponse = loginResponse;

        // An empty URL or the text "null" skips the download and goes straight to
        // configureLoggedUser.
        if (Strings.isNullOrEmpty(user.getSocialAvatarUrl()) || Objects.equal(user.getSocialAvatarUrl(), "null")) {
            onAvatarDownloadFailed(loginResponse);
            return;
        }

        Util.getPicassoInstanceForTargets(this).load(user.getSocialAvatarUrl()).into(avatarTarget);
    }

    protected void downloadAvatarFromBink(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;

        // Reads the first user in the response contents; a stored avatar name is turned into a
        // full URL by Util.getPublicImageURL.
        if (Strings.isNullOrEmpty(loginResponse.getContents().get(0).getUser().getAvatar())) {
            onAvatarDownloadFailed(loginResponse);
            return;
        }

        Util.getPicassoInstanceForTargets(this).load(Util.getPublicImageURL(this, loginResponse.getContents().get(0).getUser().getAvatar())).into(avatarTarget);
    }

    private void onAvatarDownloadFailed(LoginResponse loginResponse) {
        proceedWithoutAvatar(loginResponse);
        AppLogUtil.e(logTag, "Error downloading user avatar.");
    }

    /**
     * Saving comes first so the subclass sees the avatar's absolute path on the user.
     */
    private void onAvatarDownloaded(Bitmap avatar, LoginResponse loginResponse) {
        saveAvatarToUser(avatar, loginResponse);
        configureLoggedUser(loginResponse);
    }

    private void proceedWithoutAvatar(LoginResponse loginResponse) {
        configureLoggedUser(loginResponse);
    }

    private void saveAvatarToUser(Bitmap avatar, LoginResponse loginResponse) {
        try {
            // The file is named after the username plus ".png". If saving fails, the error is
            // logged and login continues without a path.
            loginResponse.getContents().get(0).getUser().setAvatarAbsolutePath(ImageUtil.saveBitmapToInternalStorage(this, avatar, loginResponse.getContents().get(0).getUser().getUsername() + ".png"));
        } catch (Exception e) {
            AppLogUtil.e(logTag, e.getMessage());
            CrashlyticsUtil.logException(logTag, e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on every resume, since onDestroy sets it to null.
        simpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connection results go to onConnected or onConnectionFailed; the profile loads only if
        // the request flag is set.
        googleApiClient.connect();
        FlurryUtil.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart connects the client again.
        googleApiClient.disconnect();
        FlurryUtil.endSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the SimpleFacebook reference along with the activity.
        simpleFacebook = null;

        // onStop normally disconnects first; this check covers a client that is still connected.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }
}
