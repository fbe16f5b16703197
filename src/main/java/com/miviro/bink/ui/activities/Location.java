/*
 * Lets the user fill in a postal address by hand or from the device position, then hands it back
 * to the caller as JSON. An incoming "ADDRESS" extra is parsed into the address model and copied
 * into the fields. The locate menu item checks GPS. When GPS is off it sends the user to the
 * location settings and checks again on return. When GPS is on and the device is online it runs
 * RetrieveLocationTask, whose Address fills six fields plus the stored latitude and longitude.
 * Tapping submit, or the enter action on the complement field, reads the form into a model and
 * finishes with it under LOCATION.
 */
package com.miviro.bink.ui.activities;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miviro.androidframework.util.hardware.SystemUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.network.NetworkUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.ui.SoftKeyboardUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.tasks.RetrieveLocationTask;
import com.miviro.bink.util.MessageUtil;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

public class Location extends BaseActivity implements View.OnClickListener
{
	public static final String TAG = AppLogUtil.getTag(Location.class);
	/**
	 * Result code given to setResult on submit in place of the standard RESULT_OK.
	 */
	public static final int LOCATION_RESULT = 1;
	/**
	 * Request code for the location settings screen, matched in onActivityResult to recognise that
	 * return.
	 */
	public static final int LOCATION_PREFERENCES_REQUEST = 9888;
	/**
	 * Extra key under which the submitted address JSON is returned.
	 */
	public static final String LOCATION = "LOCATION";

	private EditText countryField;
	private EditText stateField;
	private EditText cityField;
	private EditText neighborhoodField;
	private EditText zipCodeField;
	private EditText addressField;
	private EditText numberField;
	EditText complementField;
	/**
	 * Set only by fillFromAddress; while no location has been found these stay null and
	 * buildAddress sends empty strings instead.
	 */
	private String latitude;
	private String longitude;
	Button submitButton;

	/**
	 * Equals the number of fields counted in countEmptyFields; if a field is added or removed
	 * there, this must change too or an all-empty form is no longer detected.
	 */
	private static int emptyFieldsLimit = 8;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_location);
		configureToolbar();
	}

	@Override
	protected void configureToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setElevation(getResources().getDimension(R.dimen.appbar_elevation));
		getSupportActionBar().setTitle(getResources().getString(R.string.location_label));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode is not read; whether GPS is now on is checked directly, and if it is still
		// off the screen is left unchanged.
		if (Objects.equal(requestCode, LOCATION_PREFERENCES_REQUEST))
		{
			if (SystemUtil.isGPSEnabled(this))
			{
				retrieveLocation();
			}
		}
	}

	private void retrieveLocation()
	{
		// Retrieves the location
		RetrieveLocationTask task = new RetrieveLocationTask(this)
		{
			@Override
			protected void onPostExecute(Object object)
			{
				// The task result is cast to Address; a null result still reaches fillFromAddress,
				// which then shows the failure message.
				onLocationRetrieved((Address) object);
			}

			protected void onLocationRetrieved(Address address)
			{
				fillFromAddress(address);
			}

		};

		// Offline, the task is never started and only a message is shown.
		if (NetworkUtil.isOnline(this))
		{
			task.execute();
		}
		else
		{
			MessageUtil.showGenericMessage(this, getResources().getString(R.string.no_internet));
		}
	}

	private void fillFromAddress(Address address)
	{
		// On null only the failure message is shown and the fields keep their contents.
		if (!Objects.equal(address, null))
		{
			// Each missing component is written as an empty string, so it replaces earlier text
			// rather than keeping it; number and complement are not touched here.
			countryField.setText(!Strings.isNullOrEmpty(address.getCountryName()) ? address.getCountryName() : "");
			stateField.setText(!Strings.isNullOrEmpty(address.getAdminArea()) ? address.getAdminArea() : "");
			cityField.setText(!Strings.isNullOrEmpty(address.getLocality()) ? address.getLocality() : "");
			neighborhoodField.setText(
					!Strings.isNullOrEmpty(address.getSubLocality()) ? address.getSubLocality() : "");
			zipCodeField.setText(!Strings.isNullOrEmpty(address.getPostalCode()) ? address.getPostalCode() : "");
			addressField.setText(!Strings.isNullOrEmpty(address.getThoroughfare()) ? address.getThoroughfare() : "");
			// String.valueOf of the doubles, e.g. -23.55 gives "-23.55". These are kept for
			// buildAddress and are not shown in any field.
			latitude = String.valueOf(address.getLatitude());
			longitude = String.valueOf(address.getLongitude());
		}
		else
		{
			MessageUtil.showGenericMessage(this, getResources().getString(R.string.location_fail));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_location, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handled items return true; anything else gets the base class result.
		boolean returnValue = true;
		switch (item.getItemId())
		{
			case R.id.locate_ui_menu:
				locate();
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}

		return returnValue;
	}

	private void locate()
	{
		// With GPS off the dialog leads to the settings screen, and retrieveLocation runs later
		// from onActivityResult if GPS was turned on there.
		if (SystemUtil.isGPSEnabled(this))
		{
			retrieveLocation();
		}
		else
		{
			showActivateGpsDialog();
		}

	}

	private void showActivateGpsDialog()
	{
		new MaterialDialog.Builder(this).title(R.string.activate_gps_title)
				.content(R.string.activate_gps_message)
				.positiveText(R.string.yes)
				.negativeText(R.string.no)
				.callback(new MaterialDialog.ButtonCallback()
				{
					@Override
					public void onPositive(MaterialDialog dialog)
					{
						// Started for a result so that returning from settings comes back through
						// onActivityResult with LOCATION_PREFERENCES_REQUEST.
						startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
								LOCATION_PREFERENCES_REQUEST);
					}

					@Override
					public void onNegative(MaterialDialog dialog)
					{
					}
				})
				.show();
	}

	@Override
	protected void instantiateViewObjects()
	{
		submitButton = (Button) ViewUtil.findById(this, R.id.submit_button);
		countryField = (EditText) ViewUtil.findById(this, R.id.country_edit_text);
		stateField = (EditText) ViewUtil.findById(this, R.id.state_edit_text);
		cityField = (EditText) ViewUtil.findById(this, R.id.city_edit_text);
		neighborhoodField = (EditText) ViewUtil.findById(this, R.id.neighborhood_edit_text);
		zipCodeField = (EditText) ViewUtil.findById(this, R.id.zip_code_edit_text);
		addressField = (EditText) ViewUtil.findById(this, R.id.address_edit_text);
		numberField = (EditText) ViewUtil.findById(this, R.id.number_edit_text);
		complementField = (EditText) ViewUtil.findById(this, R.id.complement_edit_text);
	}

	@Override
	protected void loadViewObjectsData()
	{
		// Both checks are needed: getExtras returns null for an Intent without extras, and a
		// missing or empty "ADDRESS" leaves the form blank.
		if (!Objects.equal(getIntent().getExtras(), null) && !Strings.isNullOrEmpty(
				getIntent().getExtras().getString("ADDRESS")))
		{
			fillFields(ParseUtil
					.parseJsonToObject(getIntent().getExtras().getString("ADDRESS"),
							com.miviro.bink.models.Address.class));
		}
	}

	/**
	 * Copies all eight text values of the model but not its coordinates, so latitude and longitude
	 * stay null until a location is found.
	 */
	private void fillFields(com.miviro.bink.models.Address address)
	{
		countryField.setText(address.getCountry());
		stateField.setText(address.getState());
		cityField.setText(address.getCity());
		neighborhoodField.setText(address.getNeighborhood());
		zipCodeField.setText(address.getZipCode());
		addressField.setText(address.getAddress());
		numberField.setText(address.getNumber());
		complementField.setText(address.getComplement());
	}

	@Override
	protected void configureViewObjects()
	{
		submitButton.setOnClickListener(this);
		configureEnterAction();
	}

	private void configureEnterAction()
	{
		complementField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean returnValue = false;
				// Compares the IME action id with a value from resources. The keyboard is hidden
				// before the click because submitting finishes the activity.
				if (actionId == getResources().getInteger(R.integer.enter_action))
				{
					SoftKeyboardUtil.hideSoftKeyboard(complementField);
					submitButton.performClick();
					returnValue = true;
				}
				return returnValue;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		returnResult(buildAddress());
	}

	/**
	 * The model is serialized with ParseUtil; when buildAddress found the form empty, null is what
	 * gets passed in.
	 */
	private void returnResult(com.miviro.bink.models.Address address)
	{
		Intent resultIntent = new Intent();
		resultIntent.putExtra(LOCATION, ParseUtil.parseObjectToJson(address));
		setResult(LOCATION_RESULT, resultIntent);
		finish();
	}

	private com.miviro.bink.models.Address buildAddress()
	{
		com.miviro.bink.models.Address address = new com.miviro.bink.models.Address();
		address.setCountry(countryField.getText().toString());
		address.setState(stateField.getText().toString());
		address.setCity(cityField.getText().toString());
		address.setNeighborhood(neighborhoodField.getText().toString());
		address.setZipCode(zipCodeField.getText().toString());
		address.setAddress(addressField.getText().toString());
		address.setNumber(numberField.getText().toString());
		address.setComplement(complementField.getText().toString());
		// Coordinates fall back to empty strings when no location was retrieved.
		address.setLocation(new com.miviro.bink.models.Location(!Strings.isNullOrEmpty(latitude) ? latitude : "",
				!Strings.isNullOrEmpty(longitude) ? longitude : ""));

		// No address when every field is empty
		return Objects.equal(countEmptyFields(), emptyFieldsLimit) ? null : address;
	}

	/**
	 * Counts the eight text fields that are empty; coordinates are not counted. Example: with only
	 * city and zip filled it returns 6, which differs from emptyFieldsLimit, so buildAddress
	 * returns the model. With all fields blank it returns 8 and buildAddress returns null, even if
	 * a location was retrieved.
	 */
	private int countEmptyFields()
	{
		int emptyFields = 0;

		if (Strings.isNullOrEmpty(countryField.getText().toString()))
		{
			emptyFields += 1;
		}
		if (Strings.isNullOrEmpty(stateField.getText().toString()))
		{
			emptyFields += 1;
		}
		if (Strings.isNullOrEmpty(cityField.getText().toString()))
		{
			emptyFields += 1;
		}
		if (Strings.isNullOrEmpty(neighborhoodField.getText().toString()))
		{
			emptyFields += 1;
		}
		if (Strings.isNullOrEmpty(zipCodeField.getText().toString()))
		{
			emptyFields += 1;
		}
		if (Strings.isNullOrEmpty(addressField.getText().toString()))
		{
			emptyFields += 1;
		}
		if (Strings.isNullOrEmpty(numberField.getText().toString()))
		{
			emptyFields += 1;
		}
		if (Strings.isNullOrEmpty(complementField.getText().toString()))
		{
			emptyFields += 1;
		}

		return emptyFields;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Analytics session opened here and closed in onStop, matching the time the screen is
		// visible.
		FlurryUtil.startSession(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryUtil.endSession(this);
	}
}
