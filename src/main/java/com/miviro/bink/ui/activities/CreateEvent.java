/*
 * Collects an event's name, place, date, time, visibility, description and picture, and sends it
 * with EventsRequest either as a new event or as an edit of the event parsed from the intent.
 * editedEvent chooses the mode: it sets the title and the visible button, and decides whether
 * createEvent or editEvent is called; in edit mode the form values are written into that same
 * object. The picture is uploaded as soon as it is chosen, and only its returned id travels with
 * the event. A successful save returns RESULT_OK with the saved event's JSON; an expired token is
 * renewed and the whole form is sent again.
 */
package com.miviro.bink.ui.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.miviro.androidframework.util.image.ImageUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.EventsRequestListener;
import com.miviro.bink.interfaces.MultipartRequestListener;
import com.miviro.bink.interfaces.PictureSelectionListener;
import com.miviro.bink.models.Address;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Event;
import com.miviro.bink.models.EventsResponse;
import com.miviro.bink.models.MultipartResponse;
import com.miviro.bink.requests.EventsRequest;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.ui.fragments.MyEvents;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Form for a new event, or for editing the event passed in the "event" extra (EventDetail starts
 * it so, for a result carrying the saved event).
 */
public class CreateEvent extends BaseActivity implements View.OnClickListener, EventsRequestListener,
        AuthorizationTokenRequestListener, PictureSelectionListener, MultipartRequestListener {

    private static final String logTag = AppLogUtil.getTag(CreateEvent.class);

    /**
     * Values written into the event's visibility; EventDetail offers joining only when visibility
     * equals the same "public" string.
     */
    public static final String VISIBILITY_PRIVATE = "private";
    public static final String VISIBILITY_PUBLIC = "public";

    /**
     * Request code matched in onActivityResult for the Location screen's answer.
     */
    private static final int LOCATION_REQUEST = 4;

    /**
     * Size the thumb is scaled to before it is uploaded.
     */
    private static final int THUMB_SIZE = 300;

    private FrameLayout thumbContainer;
    private ImageView thumbView;
    private TextView selectImageLabel;
    private EditText nameField;
    private TextView locationField;
    private TextView dateField;
    private TextView timeField;
    private RadioGroup visibilityGroup;
    private TextView visibilityDescription;
    private EditText descriptionField;
    private Button createButton;
    private Button editButton;

    /**
     * The event being edited, or null when creating one.
     */
    private Event editedEvent;
    /**
     * File id of the picture: taken from the edited event, replaced by each successful upload, and
     * copied into the event by buildEvent.
     */
    private String thumbId;
    /**
     * Last address JSON from the Location screen, handed back to it when it is reopened; the event
     * itself gets only the formatted text.
     */
    private String addressJson;
    /**
     * Formatted picker values, null until picked or loaded; submit requires date but not time.
     */
    private String date;
    private String time;

    /**
     * Kept so onStop can pass the latest save request to Util.cancelRequests.
     */
    private EventsRequest eventsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_create_event);
        configureToolbar();
    }

    @Override
    protected void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.create_event_toolbar);
        setSupportActionBar(toolbar);
        // The title comes from editedEvent, so it shows edit mode only if loadViewObjectsData has
        // already run when this is called.
        getSupportActionBar().setTitle(getResources().getString(Objects.equal(editedEvent, null) ?
                R.string.create_event_title : R.string.create_event_edit_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void instantiateViewObjects() {
        thumbContainer = (FrameLayout) ViewUtil.findById(this, R.id.create_event_thumb_container);
        thumbView = (ImageView) ViewUtil.findById(this, R.id.create_event_thumb);
        selectImageLabel = (TextView) ViewUtil.findById(this, R.id.create_event_select_image_label);
        nameField = (EditText) ViewUtil.findById(this, R.id.create_event_name);
        locationField = (TextView) ViewUtil.findById(this, R.id.create_event_location);
        dateField = (TextView) ViewUtil.findById(this, R.id.create_event_date);
        timeField = (TextView) ViewUtil.findById(this, R.id.create_event_time);
        visibilityGroup = (RadioGroup) ViewUtil.findById(this, R.id.create_event_radio_group);
        visibilityDescription = (TextView) ViewUtil.findById(this, R.id.create_event_visibility_description);
        descriptionField = (EditText) ViewUtil.findById(this, R.id.create_event_description);
        createButton = (Button) ViewUtil.findById(this, R.id.create_event_bt_create);
        editButton = (Button) ViewUtil.findById(this, R.id.create_event_bt_edit);
    }

    @Override
    protected void loadViewObjectsData() {
        String json = getIntent().getStringExtra(MyEvents.EVENT);
        // An absent or empty extra, or the literal string "null", means a new event.
        if (!Strings.isNullOrEmpty(json) && !Objects.equal("null", json)) {
            editedEvent = ParseUtil.parseJsonToObject(json, Event.class);
            fillFields(editedEvent);
        }
    }

    private void fillFields(Event event) {
        nameField.setText(event.getName());
        locationField.setText(event.getLocation());
        descriptionField.setText(event.getDescription());
        // Date and time are copied into the fields that submit and buildEvent read, not only into
        // the text views, so an edit can be saved without picking them again.
        date = event.getDate();
        time = event.getTime();
        dateField.setText(date);
        timeField.setText(time);
        // Kept so an edit without a new picture sends the old thumb id back.
        thumbId = event.getThumb();
        if (!Strings.isNullOrEmpty(thumbId)) {
            ImageUtil.loadImage(this, Util.getPublicImageURL(this, thumbId), thumbView);
            ViewUtil.hideViews(View.GONE, selectImageLabel);
        }
        // Any visibility other than "public", null included, checks the private option.
        visibilityGroup.check(Objects.equal(VISIBILITY_PUBLIC, event.getVisibility()) ?
                R.id.create_event_radio_public : R.id.create_event_radio_private);
    }

    @Override
    protected void configureViewObjects() {
        thumbContainer.setOnClickListener(this);
        locationField.setOnClickListener(this);
        dateField.setOnClickListener(this);
        timeField.setOnClickListener(this);
        createButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        visibilityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showVisibilityDescription();
            }
        });
        // The change listener fires only on later changes, so the text is set once here for the
        // initial check state.
        showVisibilityDescription();
        // Only the button of the current mode is shown.
        if (Objects.equal(editedEvent, null)) {
            ViewUtil.hideViews(View.GONE, editButton);
        } else {
            ViewUtil.hideViews(View.GONE, createButton);
        }
    }

    private void showVisibilityDescription() {
        visibilityDescription.setText(isPublic() ? R.string.create_event_public_description : R.string.create_event_private_description);
    }

    private boolean isPublic() {
        // getCheckedRadioButtonId gives -1 when nothing is checked, which counts as private.
        return Objects.equal(visibilityGroup.getCheckedRadioButtonId(), R.id.create_event_radio_public);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_event_thumb_container:
                showSelectPhotoDialog(this);
                break;
            case R.id.create_event_location:
                openLocation();
                break;
            case R.id.create_event_date:
                showDatePicker();
                break;
            case R.id.create_event_time:
                showTimePicker();
                break;
            case R.id.create_event_bt_create:
            // Both buttons submit; sendEvent picks create or edit from editedEvent.
            case R.id.create_event_bt_edit:
                submit();
                break;
            default:
                break;
        }
    }

    private void openLocation() {
        Intent intent = new Intent(this, Location.class);
        intent.putExtra("ADDRESS", addressJson);
        startActivityForResult(intent, LOCATION_REQUEST);
        animateScreenTransition();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Location screen must answer with its own LOCATION_RESULT code, not RESULT_OK, and
        // with data; any other answer leaves the field unchanged.
        if (Objects.equal(requestCode, LOCATION_REQUEST) && Objects.equal(resultCode, Location.LOCATION_RESULT)
                && !Objects.equal(data, null)) {
            addressJson = data.getStringExtra(Location.LOCATION);
            // An empty or missing address clears the location text.
            Address address = Strings.isNullOrEmpty(addressJson) ? null : ParseUtil.parseJsonToObject(addressJson, Address.class);
            locationField.setText(Objects.equal(address, null) ? "" : formatAddress(address));
        }
    }

    /**
     * One line from the filled parts, e.g. "Main St, 10, Centre, Springfield, IL, US".
     */
    private String formatAddress(Address address) {
        List<String> parts = new ArrayList<>();
        for (String part : new String[]{address.getAddress(), address.getNumber(), address.getNeighborhood(),
                address.getCity(), address.getState(), address.getCountry()}) {
            // The null check comes first so trim is never called on null; parts that are blank
            // after trimming are skipped.
            if (!Strings.isNullOrEmpty(part) && !Strings.isNullOrEmpty(part.trim())) {
                parts.add(part.trim());
            }
        }
        // Example: " Main St ", "10", "  ", "Springfield", null, "US" gives "Main St, 10,
        // Springfield, US"; with no filled parts the result is an empty string.
        return Joiner.on(", ").join(parts);
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date; date changes only when the user confirms a choice.
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Month is zero-based in the picker.
                date = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                dateField.setText(date);
                // Clears the error that submit set when the date was missing.
                dateField.setError(null);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // 24-hour values, zero-padded: hour 9 and minute 5 give "09:05"; Locale.US keeps
                // ASCII digits whatever the device locale.
                time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                timeField.setText(time);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    @Override
    public void onGallerySelection(String path) {
        // Gallery and camera picks both end in the same preview and upload.
        uploadThumb(path);
    }

    @Override
    public void onCameraSelection(String path) {
        uploadThumb(path);
    }

    /**
     * The image is shown at once and uploaded; the event keeps the returned file id.
     */
    private void uploadThumb(String path) {
        // The preview and label change before the upload finishes, while thumbId changes only when
        // the upload succeeds, so after a failed upload the earlier id stays in place.
        ImageUtil.scaleImageIntoImageView(path, thumbView);
        ViewUtil.hideViews(View.GONE, selectImageLabel);
        showWaitDialog(getSupportFragmentManager(), logTag);
        // Scaled to THUMB_SIZE by THUMB_SIZE and posted to the uploads path; the reply comes to
        // onMultipartRequested or onMultipartRequestError.
        uploadPhoto(path, THUMB_SIZE, THUMB_SIZE, getImageFileName(), Util.getHost() + "/uploads", this);
    }

    @Override
    public void onMultipartRequested(MultipartResponse response) {
        dismissWaitDialog();
        // A null reply, or one with no contents, is handled as a failed upload; only the first
        // item's id is used.
        if (Objects.equal(response, null) || CollectionUtils.isEmpty(response.getContents())) {
            onMultipartRequestError(null);
            return;
        }
        thumbId = response.getContents().get(0).getId();
    }

    @Override
    public void onMultipartRequestError(BaseResponse response) {
        dismissWaitDialog();
        MessageUtil.showGenericMessage(this, getString(R.string.create_event_upload_error));
    }

    private void submit() {
        // Checks run in order and stop at the first failure: a name of only spaces counts as
        // empty, then a date is required.
        if (Strings.isNullOrEmpty(nameField.getText().toString().trim())) {
            nameField.setError(getString(R.string.create_event_required_name));
            nameField.requestFocus();
            return;
        }
        if (Strings.isNullOrEmpty(date)) {
            dateField.setError(getString(R.string.create_event_required_date));
            MessageUtil.showGenericMessage(this, getString(R.string.create_event_required_date));
            return;
        }
        sendEvent();
    }

    private void sendEvent() {
        showWaitDialog(getSupportFragmentManager(), logTag);
        // A new request is built for each save, also when onAccessTokenRequested resends after a
        // renewed token, and the event is rebuilt from the current fields each time.
        eventsRequest = new EventsRequest(this, logTag, this);
        if (Objects.equal(editedEvent, null)) {
            eventsRequest.createEvent(buildEvent(new Event()));
        } else {
            // buildEvent writes into editedEvent itself, so fields the form does not touch keep
            // their parsed values in the edit request.
            eventsRequest.editEvent(buildEvent(editedEvent));
        }
    }

    private Event buildEvent(Event event) {
        event.setName(nameField.getText().toString().trim());
        // The location is the displayed text, either formatted by formatAddress or loaded from the
        // event.
        event.setLocation(locationField.getText().toString().trim());
        // Date and time come from the stored strings, not the text views; time may still be null.
        event.setDate(date);
        event.setTime(time);
        event.setVisibility(isPublic() ? VISIBILITY_PUBLIC : VISIBILITY_PRIVATE);
        event.setDescription(descriptionField.getText().toString().trim());
        event.setThumb(thumbId);
        return event;
    }

    /**
     * The server answers with the saved event, which goes back to EventDetail after an edit.
     */
    @Override
    public void onEventsRequested(EventsResponse response) {
        dismissWaitDialog();
        // Without contents in the reply, editedEvent is returned instead; after an edit it already
        // holds the form values, and when creating it is null.
        Event saved = !Objects.equal(response, null) && !CollectionUtils.isEmpty(response.getContents()) ?
                response.getContents().get(0) : editedEvent;
        Intent data = new Intent();
        data.putExtra(MyEvents.EVENT, ParseUtil.parseObjectToJson(saved));
        // The caller acts only on RESULT_OK; leaving through the home button finishes without a
        // result, which Android reports as RESULT_CANCELED.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onEventsRequestError(BaseResponse response) {
        dismissWaitDialog();
        // Expects a non-null response. A 401 whose message is "token_expired" renews the token
        // and, through onAccessTokenRequested, resends the form; other failures only show a
        // message.
        switch (response.getStatus()) {
            case -1:
                MessageUtil.showRequestError(this, response.getError().getMessage());
                break;
            case 401:
                if (Objects.equal("token_expired", response.getError().getMessage())) {
                    renewAccessToken(this);
                } else {
                    MessageUtil.showGenericRequestError(this);
                }
                break;
            case 403:
                MessageUtil.showForbiddenError(this, response);
                break;
            default:
                MessageUtil.showGenericRequestError(this);
                break;
        }
    }

    @Override
    public void onAccessTokenRequested() {
        // The wait dialog was dismissed on the error, so sendEvent shows it again.
        sendEvent();
    }

    @Override
    public void onAccessTokenRequestError(BaseResponse response) {
        dismissWaitDialog();
        ErrorHelper.displayAccessTokenRequestError(this, response);
    }

    /**
     * Part of the token listener interface; this screen takes no action for it.
     */
    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {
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
    protected void onStart() {
        super.onStart();
        // Analytics session opened here and closed in onStop.
        FlurryUtil.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Handed the last save request, which is null if nothing was submitted yet.
        Util.cancelRequests(eventsRequest);
        FlurryUtil.endSession(this);
    }
}
