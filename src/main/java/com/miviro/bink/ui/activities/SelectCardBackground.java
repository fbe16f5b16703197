/*
 * Lets the user pick a card background, either an image from the gallery or a colour from a grid,
 * keeping the choice in imagePath or selectedPosition. Choosing an image resets selectedPosition
 * and redraws the grid; choosing a colour clears the image, so at most one is set. showColors
 * rebuilds the grid adapter from R.array.color_codes whenever the selection changes. Save puts the
 * image path, or the colour as a hex string, into the result and finishes; with nothing chosen it
 * shows a message and stays open.
 */
package com.miviro.bink.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviro.androidframework.util.converter.ConvertUtil;
import com.miviro.androidframework.util.image.ImageUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.interfaces.PictureSelectionListener;
import com.miviro.bink.models.ColorItemStatus;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.ui.adapters.SelectColorAdapter;
import com.miviro.bink.util.MessageUtil;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for picking a card background: an image from the gallery or a colour. The choice goes
 * back to CardTemplate with result code SELECT_BACKGROUND_RESULT, as background_image_path or
 * background_color.
 */
public class SelectCardBackground extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PictureSelectionListener {

    /**
     * This is passed to setResult in place of RESULT_OK; it is a result code, not a request code.
     */
    public static final int SELECT_BACKGROUND_RESULT = 1;
    /**
     * These are the extra keys the caller reads; each result carries only one of them.
     */
    public static final String BACKGROUND_IMAGE_PATH = "background_image_path";
    public static final String BACKGROUND_COLOR = "background_color";

    private FrameLayout imageContainer;
    private ImageView imageView;
    private TextView imageText;
    private GridView colorGrid;
    private Button saveButton;

    /**
     * Index into R.array.color_codes of the chosen colour, -1 for none. An image and a colour
     * exclude each other: choosing one clears the other.
     */
    private int selectedPosition = -1;
    /**
     * The path from the gallery picker; null or empty means no image is chosen.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_select_card_background);
        configureToolbar();
    }

    @Override
    protected void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.select_card_background_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.select_background_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void instantiateViewObjects() {
        imageContainer = (FrameLayout) ViewUtil.findById(this, R.id.select_card_background_bg_container);
        imageView = (ImageView) ViewUtil.findById(this, R.id.select_card_background_image);
        imageText = (TextView) ViewUtil.findById(this, R.id.select_card_background_image_text);
        colorGrid = (GridView) ViewUtil.findById(this, R.id.select_card_background_grid);
        saveButton = (Button) ViewUtil.findById(this, R.id.select_card_background_bt_save);
    }

    @Override
    protected void loadViewObjectsData() {
    }

    @Override
    protected void configureViewObjects() {
        // Templates that only allow a background colour hide the image option.
        if (getIntent().getBooleanExtra(CardTemplate.ENABLE_BACKGROUND_COLOR_ONLY, false)) {
            // The extra defaults to false, so the image option is shown unless the caller asks for
            // colours only.
            ViewUtil.hideViews(View.GONE, imageContainer);
        } else {
            imageContainer.setOnClickListener(this);
        }
        saveButton.setOnClickListener(this);
        colorGrid.setOnItemClickListener(this);
        // The grid starts with nothing checked because selectedPosition begins at -1.
        showColors();
    }

    /**
     * One state per entry in R.array.color_codes; only the selected colour is checked.
     */
    private void showColors() {
        List<ColorItemStatus> states = new ArrayList<>();
        // The count comes from the string form of the array, while returnBackground reads the same
        // resource as ints. With 12 codes and selectedPosition 3, only state 3 is checked.
        int totalColors = getResources().getStringArray(R.array.color_codes).length;
        for (int i = 0; i < totalColors; i++) {
            states.add(new ColorItemStatus(Objects.equal(i, selectedPosition)));
        }
        colorGrid.setAdapter(new SelectColorAdapter(this, states, R.array.color_codes));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the chosen colour again clears it.
        selectedPosition = Objects.equal(position, selectedPosition) ? -1 : position;
        // Only a new selection clears the image; deselecting a colour leaves the image as it is.
        if (selectedPosition > -1) {
            clearImage();
        }
        showColors();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_card_background_bg_container:
                // The chosen path comes back through onGallerySelection.
                selectPhotoFromGallery(this);
                break;
            case R.id.select_card_background_bt_save:
                returnBackground();
                break;
            default:
                break;
        }
    }

    @Override
    public void onGallerySelection(String path) {
        imagePath = path;
        // The picked image replaces the hint text, and any chosen colour is dropped, so the grid
        // has to be redrawn unchecked.
        ImageUtil.scaleImageIntoImageView(path, imageView);
        ViewUtil.hideViews(View.GONE, imageText);
        selectedPosition = -1;
        showColors();
    }

    /**
     * This screen only starts gallery selection, so the camera callback does nothing.
     */
    @Override
    public void onCameraSelection(String path) {
    }

    private void clearImage() {
        imagePath = null;
        imageView.setImageDrawable(null);
        ViewUtil.showViews(imageText);
    }

    private void returnBackground() {
        Intent data = new Intent();
        // The image is checked first; whenever it is set, selectedPosition is already -1.
        if (!Strings.isNullOrEmpty(imagePath)) {
            data.putExtra(BACKGROUND_IMAGE_PATH, imagePath);
        } else if (selectedPosition > -1) {
            int[] colors = getResources().getIntArray(R.array.color_codes);
            // The colour at selectedPosition is read from the int form of the array and sent as a
            // hex string.
            data.putExtra(BACKGROUND_COLOR, ConvertUtil.colorToHexString(colors[selectedPosition]));
        } else {
            // With nothing chosen, the screen stays open and no result is set.
            MessageUtil.showGenericMessage(this, getString(R.string.select_background_nothing_chosen));
            return;
        }
        // A custom result code rather than RESULT_OK: CardTemplate tells its pickers apart by it.
        setResult(SELECT_BACKGROUND_RESULT, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes without calling setResult, so the caller receives RESULT_CANCELED.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryUtil.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryUtil.endSession(this);
    }
}
