/*
 * Abstract base for the app's screens. On create it sets up a wait dialog and caches display
 * metrics, and it wraps the context for Calligraphy. It also offers shared helpers for navigation,
 * fragment swaps, validation, sessions and tokens. Picking a photo is a round trip: the gallery or
 * camera launcher stores pictureListener, and the camera path also stores photoPath. The system
 * result returns through onActivityResult, and the chosen path goes to that listener. Uploads
 * store multipartListener, queue a MultipartRequest through VolleySingleton and answer the
 * listener from its callbacks. onStop cancels the latest token and upload requests.
 */
package com.miviro.bink.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.IntentCompat;
import android.view.View;
import android.widget.EditText;

import com.miviro.androidframework.ui.activity.AbstractActivity;
import com.miviro.androidframework.util.hardware.SystemUtil;
import com.miviro.androidframework.util.image.ImageUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.R;
import com.miviro.bink.application.BinkApplication;
import com.miviro.bink.helpers.VolleyErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.MultipartRequestListener;
import com.miviro.bink.interfaces.PictureSelectionListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.LoginResponse;
import com.miviro.bink.models.MultipartResponse;
import com.miviro.bink.models.Session;
import com.miviro.bink.models.UpdateUserResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.requests.AuthorizationTokenRequest;
import com.miviro.bink.requests.MultipartRequest;
import com.miviro.bink.ui.dialogs.WaitDialog;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.mobsandgeeks.saripaar.Validator;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AbstractActivity {
    /**
     * These request codes let onActivityResult tell a camera result from a gallery result; they
     * must differ from codes used elsewhere.
     */
    private static final int CAMERA_TAKE_PHOTO = 11111;
    private static final int GALLERY_SELECT_PICTURE = 1889;
    static final String logTag = AppLogUtil.getTag(BaseActivity.class);
    /**
     * Only the most recent token and upload requests are held, so onStop cancels just those; an
     * earlier request is overwritten here and is not cancelled.
     */
    private AuthorizationTokenRequest tokenRequest;
    private MultipartRequest multipartRequest;
    /**
     * Both upload callbacks read this field when they fire, so a second upload started before the
     * first answers makes the first one's answer reach the second listener.
     */
    MultipartRequestListener multipartListener;
    private PictureSelectionListener pictureListener;
    /**
     * Set by the camera launcher before the camera starts, or read from the gallery query; it is
     * not saved in instance state here.
     */
    private String photoPath;
    protected Validator validator;
    protected WaitDialog waitDialog;

    protected abstract void configureToolbar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any subclass can call showWaitDialog, which does nothing while this is
        // null.
        this.waitDialog = WaitDialog.newInstance();
        initDisplayMetrics();
        initViews();
    }

    private void initViews() {
    }

    /**
     * With a null listener the validator is not created or replaced and the problem is only logged
     * and reported, so validator may stay null.
     */
    protected void configureValidator(Validator.ValidationListener validationListener) {
        if (!Objects.equal(validationListener, null)) {
            this.validator = new Validator(this);
            this.validator.setValidationListener(validationListener);
            return;
        }
        AppLogUtil.e(logTag, "Form ValidationListener must not be null.");
        CrashlyticsUtil.logException(logTag, "Form ValidationListener is null!");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Scales the image to the given size, saves it as filename plus ".png", then uploads that
     * file; a failure is logged and reported to the listener.
     */
    protected void uploadPhoto(String path, int width, int height, String filename, String restUrl, MultipartRequestListener listener) {
        // The listener is stored first so the request callbacks can reach it. The catch reports
        // the error with a null response, so listeners must accept null. For example, filename
        // "avatar" is saved as "avatar.png" before upload.
        this.multipartListener = listener;
        try {
            uploadFile(new File(ImageUtil.saveBitmapToInternalStorage(this, ImageUtil.scaleImage(path, width, height), filename + ".png")), restUrl);
        } catch (Exception ex) {
            AppLogUtil.e(logTag, ex.getMessage());
            CrashlyticsUtil.logException(ex);
            listener.onMultipartRequestError(null);
        }
    }

    /**
     * Uploads the file at the given path as-is, with no scaling or re-saving.
     */
    protected void uploadPhoto(String uri, String restUrl, MultipartRequestListener listener) {
        this.multipartListener = listener;
        try {
            uploadFile(new File(uri), restUrl);
        } catch (Exception ex) {
            AppLogUtil.e(logTag, "Error uploading photo.");
            CrashlyticsUtil.logException(ex);
            listener.onMultipartRequestError(null);
        }
    }

    private void uploadFile(File file, String restUrl) {
        // On success the response text is parsed into a MultipartResponse; if parsing throws, the
        // listener gets null through onMultipartRequested instead of the error callback.
        this.multipartRequest = new MultipartRequest(this, restUrl, file, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    BaseActivity.this.multipartListener.onMultipartRequested(ParseUtil.parseJsonToObject(response.toString(), MultipartResponse.class));
                } catch (Exception ex) {
                    BaseActivity.this.multipartListener.onMultipartRequested(null);
                    CrashlyticsUtil.logException(ex);
                    AppLogUtil.e(BaseActivity.logTag, ex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // VolleyErrorHelper turns the Volley error into a BaseResponse, whose error
                // message is logged after the listener is told.
                BaseResponse response = VolleyErrorHelper.getErrorResponse(BaseActivity.this, error);
                BaseActivity.this.multipartListener.onMultipartRequestError(response);
                CrashlyticsUtil.logException(error.getCause());
                AppLogUtil.e(BaseActivity.logTag, response.getError().getMessage());
            }
        });
        // The request is tagged with logTag, which is static and shared by every BaseActivity
        // subclass.
        VolleySingleton.getInstance(this).addToRequestQueue(this.multipartRequest, logTag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK camera result, or an OK gallery result with data, is handled here; anything
        // else goes to super. For example, request 1889 with RESULT_CANCELED falls through to
        // super. The camera result ignores data because the photo was written to the EXTRA_OUTPUT
        // file.
        if (Objects.equal(requestCode, CAMERA_TAKE_PHOTO) && Objects.equal(resultCode, RESULT_OK)) {
            handleCameraResult();
        } else if (!Objects.equal(requestCode, GALLERY_SELECT_PICTURE) || !Objects.equal(resultCode, RESULT_OK) || Objects.equal(data, null)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            handleGalleryResult(data);
        }
    }

    private void handleCameraResult() {
        // An empty path means no file was prepared for this result, so an error message is shown
        // instead of calling the listener.
        if (!Strings.isNullOrEmpty(this.photoPath)) {
            scanMediaFile();
            this.pictureListener.onCameraSelection(this.photoPath);
            return;
        }
        MessageUtil.showGenericMessage(this, getResources().getString(R.string.error_taking_photo));
    }

    private void scanMediaFile() {
        // Asks the media scanner to index the new photo so gallery apps can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(this.photoPath)));
        sendBroadcast(mediaScanIntent);
    }

    private void handleGalleryResult(Intent intent) {
        readGalleryPath(intent, this);
    }

    private void readGalleryPath(Intent intent, Context context) {
        // The DATA column of the media store holds the image's file path.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(intent.getData(), filePathColumn, null, null, null);
        // Cleared before the query so a stale camera path is never reported for a gallery pick.
        this.photoPath = null;
        if (!Objects.equal(cursor, null)) {
            // Reads only the first row of the result; no row leaves the path empty.
            if (cursor.moveToFirst()) {
                this.photoPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            }
            cursor.close();
        }
        if (Strings.isNullOrEmpty(this.photoPath)) {
            MessageUtil.showGenericMessage(this, getResources().getString(R.string.error_getting_file));
        } else {
            this.pictureListener.onGallerySelection(this.photoPath);
        }
    }

    private void initDisplayMetrics() {
        // Only the first activity to be created computes the metrics; later ones reuse the cached
        // value.
        if (BinkApplication.getDisplayMetrics() == null) {
            BinkApplication.setDisplayMetrics(SystemUtil.getDisplayMetrics(this));
        }
    }

    /**
     * The intent is built from the context argument; clearTop adds FLAG_ACTIVITY_CLEAR_TOP, and
     * the fade runs only when isForward is true.
     */
    public void startNextActivity(Context context, Class<?> nextActivity, boolean isForward, boolean clearTop) {
        Intent intent = new Intent(context, nextActivity);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        if (isForward) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void startNextActivityClearStack(Class<?> nextActivity, boolean isForward) {
        // makeRestartActivityTask sets the new-task and clear-task flags, so the target becomes
        // the only activity in a fresh task.
        startActivity(IntentCompat.makeRestartActivityTask(new Intent(getApplicationContext(), nextActivity).getComponent()));
        if (isForward) {
            animateScreenTransition();
        }
    }

    public void animateScreenTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // An enter animation of 0 means the screen coming back appears without animation while
        // this one fades out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    public void showNoInternetConnectionMessage() {
        dismissWaitDialog();
        MessageUtil.showGenericMessage(this, getResources().getString(R.string.no_internet_connection));
    }

    public void replaceFragment(Fragment fragment, int frameId, String tag, boolean addBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(frameId, fragment, tag);
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        if (addBackStack) {
            // The back stack entry is named by the tag, so pressing back undoes this replace.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public void showWaitDialog(FragmentManager fragmentManager, String tag) {
        // Shows nothing if a dialog is already shown, so repeated calls do not stack dialogs.
        if (!Objects.equal(this.waitDialog, null) && !this.waitDialog.isAdded()) {
            this.waitDialog.show(fragmentManager, tag);
            try {
                // The show takes effect now, so a load answered at once dismisses a dialog that is
                // added.
                fragmentManager.executePendingTransactions();
            } catch (IllegalStateException e) {
                // Called from a fragment's lifecycle the manager is already executing, and runs
                // the show in that same pass.
            }
        }
    }

    /**
     * The wait dialog is replaced only while the current one is not shown. The new instance
     * carries the message and stays the field, so later calls without a message reuse it.
     */
    public void showWaitDialog(FragmentManager fragmentManager, String tag, String message) {
        if (!Objects.equal(this.waitDialog, null) && !this.waitDialog.isAdded()) {
            this.waitDialog = WaitDialog.newInstance(message);
            showWaitDialog(fragmentManager, tag);
        }
    }

    public void dismissWaitDialog() {
        // dismissAllowingStateLoss lets the dismissal commit even after the activity's state has
        // been saved, such as from a late network callback.
        if (!Objects.equal(this.waitDialog, null) && this.waitDialog.isAdded()) {
            this.waitDialog.dismissAllowingStateLoss();
        }
    }

    public void renewAccessToken(AuthorizationTokenRequestListener listener) {
        // Replaces the held token request, which onStop later cancels.
        this.tokenRequest = new AuthorizationTokenRequest(this, logTag, listener);
        this.tokenRequest.renewAccessToken();
    }

    public void showSelectPhotoDialog(final PictureSelectionListener listener) {
        // Item 0 opens the gallery and every other index opens the camera, so the order of
        // select_photo_dialog_items decides this mapping. Index 0 is preselected.
        new MaterialDialog.Builder(this).title(getResources().getString(R.string.select_photo_alert_title)).items(getResources().getStringArray(R.array.select_photo_dialog_items)).itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                if (Objects.equal(which, 0)) {
                    BaseActivity.this.selectPhotoFromGallery(listener);
                    return true;
                }
                BaseActivity.this.selectPhotoFromCamera(listener);
                return true;
            }
        }).positiveText(R.string.select).negativeText(R.string.action_cancel).show();
    }

    protected void selectPhotoFromGallery(PictureSelectionListener listener) {
        // The listener must be stored before launch because the result arrives later in
        // onActivityResult.
        this.pictureListener = listener;
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_SELECT_PICTURE);
        animateScreenTransition();
    }

    protected void configureSession(LoginResponse loginResponse) {
        // Takes the user from the first content entry, so an empty contents list throws here. Only
        // the user on the existing session changes before it is saved.
        BinkApplication.getInstance().getSession().setUser(loginResponse.getContents().get(0).getUser());
        Util.saveSession(this, BinkApplication.getInstance().getSession());
        onSessionSaved();
    }

    protected void configureSession(Session session) {
        // Replaces the whole session, persists it and then runs both session hooks, which are
        // empty here.
        BinkApplication.getInstance().setSession(session);
        Util.saveSession(this, BinkApplication.getInstance().getSession());
        onSessionSaved();
        onSessionChanged();
    }

    protected void updateSessionUser(Context context, UpdateUserResponse response) {
        // Copies username, name, birthday and avatar from the first content entry onto the current
        // user, then persists the session through the given context.
        BinkApplication.getInstance().getSession().getUser().setUsername(response.getContents().get(0).getUsername());
        BinkApplication.getInstance().getSession().getUser().setName(response.getContents().get(0).getName());
        BinkApplication.getInstance().getSession().getUser().setBirthday(response.getContents().get(0).getBirthday());
        BinkApplication.getInstance().getSession().getUser().setAvatar(response.getContents().get(0).getAvatar());
        Util.saveSession(context, BinkApplication.getInstance().getSession());
        AppLogUtil.i(logTag, "User avatar uploaded.");
    }

    private void onSessionSaved() {
    }

    private void onSessionChanged() {
    }

    protected void saveAPITokens(LoginResponse loginResponse) {
        // Both tokens come from the first content entry and are persisted through Util.
        Util.saveAccessToken(this, loginResponse.getContents().get(0).getAccessToken());
        Util.saveRequestToken(this, loginResponse.getContents().get(0).getRequestToken());
    }

    private void selectPhotoFromCamera(PictureSelectionListener listener) {
        this.pictureListener = listener;
        launchCameraIntent();
    }

    private void launchCameraIntent() {
        // Without a camera the user is told; if no app can handle the capture intent, nothing
        // happens and no message is shown.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            MessageUtil.showGenericMessage(this, getResources().getString(R.string.no_camera_error));
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!Objects.equal(takePictureIntent.resolveActivity(getPackageManager()), null)) {
            File photoFile = null;
            try {
                // On IOException the user is told and photoFile stays null, so the camera is not
                // launched.
                photoFile = createImageFile();
            } catch (IOException ex) {
                MessageUtil.showGenericMessage(this, getResources().getString(R.string.error_creating_file));
                AppLogUtil.e(logTag, ex.getMessage());
                CrashlyticsUtil.logException(ex);
            }
            if (!Objects.equal(photoFile, null)) {
                Uri photoURI = Uri.fromFile(photoFile);
                // Replaces the "file:"-prefixed value set in createImageFile with the plain path,
                // such as ".../DCIM/bink/<uuid><digits>.jpg", which the media scan and listener
                // later use.
                this.photoPath = photoURI.getPath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA_TAKE_PHOTO);
            }
        }
    }

    private File createImageFile() throws IOException {
        // mkdir's result is not checked; if the folder is still missing, createTempFile throws an
        // IOException, which the launcher handles.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "bink");
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        // createTempFile adds random digits between the prefix and ".jpg", and a 36-character UUID
        // meets its minimum prefix length of three.
        File image = File.createTempFile(getImageFileName(), ".jpg", storageDir);
        this.photoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    protected String getImageFileName() {
        // A new random UUID on each call; subclasses may override the name.
        return UUID.randomUUID().toString();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled Volley requests deliver no callbacks, so responses that arrive after stop do
        // not reach this activity's listeners.
        Util.cancelRequests(this.tokenRequest);
        if (!Objects.equal(this.multipartRequest, null)) {
            this.multipartRequest.cancel();
        }
    }

    protected void setError(EditText editText, TextInputLayout layout, int errorId) {
        // Shows the resource's message on the layout and moves focus to the field it belongs to.
        layout.setError(getResources().getString(errorId));
        editText.requestFocus();
    }

    protected void clearFieldsError(TextInputLayout... layout) {
        // A null error clears each layout's message; with no arguments nothing happens.
        for (TextInputLayout item : layout) {
            item.setError(null);
        }
    }
}
