/*
 * Lets the user pick a photo from the gallery, previews it, and uploads it as a multipart request
 * to the uploads path on the configured host. The selected path is the shared state: a gallery
 * pick sets it, the clear menu action resets it, and the upload button reads it. Pressing upload
 * with nothing selected opens the gallery instead of sending anything. Upload results only dismiss
 * the wait dialog and show a success or error message, and the user stays on the screen.
 */
package com.miviro.bink.ui.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.interfaces.MultipartRequestListener;
import com.miviro.bink.interfaces.PictureSelectionListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.MultipartResponse;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.google.common.base.Strings;

public class UploadCardTemplate extends BaseActivity implements View.OnClickListener, MultipartRequestListener, PictureSelectionListener {
	/**
	 * Public, unlike the tags of the other screens shown, and also used as the wait-dialog tag.
	 */
	public static final String TAG = AppLogUtil.getTag(UploadCardTemplate.class);
	/**
	 * Null until a gallery photo is picked, and null again after the clear action.
	 * uploadSelectedPhoto treats null or empty as nothing selected.
	 */
	private String selectedPhotoPath;
	private FrameLayout pickPhotoContainer;
	private Button uploadButton;
	private ImageView photoPreview;
	private TextView placeholderText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_upload_card_template);

		configureToolbar();
	}

	@Override
	protected void configureToolbar() {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setTitle(getResources().getString(R.string.upload_template));
		// Shows the up arrow, and onOptionsItemSelected handles its android.R.id.home click by
		// finishing the screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.upload, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Set in every branch, and item ids not listed here take the superclass result.
		boolean wasActionHandled;
		switch(item.getItemId()) {
			case R.id.upload_clear_action:
				clearSelectedPhoto();
				wasActionHandled = true;
				break;
			case android.R.id.home:
				finish();
				wasActionHandled = true;
				break;
			default:
				wasActionHandled = super.onOptionsItemSelected(item);
				break;
		}

		return wasActionHandled;
	}

	/**
	 * It will clear the selected photo and restore the
	 * placeholder preview.
	 */
	private void clearSelectedPhoto() {
		// Clear selected photo path
		selectedPhotoPath = null;

		// Show place holder text
		ViewUtil.showViews(placeholderText);

		// Clear Photo Preview
		photoPreview.setImageDrawable(getResources().getDrawable(R.drawable.img_upload_card_placeholder));
	}
	
	@Override
	protected void instantiateViewObjects() {
		pickPhotoContainer = (FrameLayout) ViewUtil.findById(this, R.id.pick_photo_container);
		uploadButton = (Button) ViewUtil.findById(this, R.id.upload_button);
		photoPreview = (ImageView) ViewUtil.findById(this, R.id.photo_preview);
		placeholderText = (TextView) ViewUtil.findById(this, R.id.placeholder_text);
	}

	/**
	 * Nothing is fetched on load, so the screen starts with the layout's placeholder.
	 */
	@Override
	protected void loadViewObjectsData() {

	}
	
	@Override
	protected void configureViewObjects() {
		pickPhotoContainer.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.upload_button:
				uploadSelectedPhoto();
				break;
			case R.id.pick_photo_container:
				// Tapping the preview area opens the gallery, and the chosen path arrives in
				// onGallerySelection.
				selectPhotoFromGallery(this);
				break;
		}
	}

	/**
	 * It will execute the upload photo request to add
	 * the user's card template to the servers.
	 */
	private void uploadSelectedPhoto() {
		// With no photo picked yet, the gallery opens as a tap on the preview does.
		if (Strings.isNullOrEmpty(selectedPhotoPath)) {
			selectPhotoFromGallery(this);
			return;
		}
		showWaitDialog(getSupportFragmentManager(), TAG);
		// The upload goes to the uploads path on the configured host.
		uploadPhoto(selectedPhotoPath, Util.getHost() + "/uploads", this);
	}

	@Override
	public void onGallerySelection(String photoPath) {
		// The path is stored before decoding, so it stays set even when the file cannot be
		// decoded. In that case BitmapFactory.decodeFile returns null and the preview is left
		// empty.
		selectedPhotoPath = photoPath;
		// Hide place holder
		ViewUtil.hideViews(View.GONE, placeholderText);
		// Preview selected photo
		photoPreview.setImageBitmap(BitmapFactory.decodeFile(photoPath));
	}

	@Override
	public void onCameraSelection(String photoPath) {}

	@Override
	public void onMultipartRequested(MultipartResponse response) {
		dismissWaitDialog();
		// The selected path is kept after success, so pressing upload again sends the same photo
		// once more.
		MessageUtil.showGenericMessage(this, getResources().getString(R.string.upload_template_success));
		AppLogUtil.d(TAG, "Image uploaded.");
	}

	@Override
	public void onMultipartRequestError(BaseResponse response) {
		dismissWaitDialog();
		// The error response is not read, and a fixed localized message is shown instead of
		// anything from the server.
		MessageUtil.showRequestError(this, getResources().getString(R.string.upload_template_error));
		AppLogUtil.e(TAG, "Error uploading image.");
	}
}
