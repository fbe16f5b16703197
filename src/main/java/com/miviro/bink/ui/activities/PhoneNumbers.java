/*
 * Edits a list of up to PHONE_NUMBERS_LIMIT phone numbers and returns them to the caller as JSON.
 * Each entry is a row inflated from phone_row, with a number field, a type radio group and a
 * branch-line field. Every row is added to phonesContainer and also kept in phoneViews, the list
 * read back on save. Rows come from a "PHONES" JSON extra, or a single blank row when it is
 * missing, and the floating button adds more. Save turns each row that has a number into a Phone,
 * skips the rest, and finishes with the list under "PHONES" and PHONE_RESULT.
 */
package com.miviro.bink.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Phone;
import com.miviro.bink.models.PhoneType;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.util.MessageUtil;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumbers extends BaseActivity implements View.OnClickListener
{
	public static final int PHONE_RESULT = 2;
	/**
	 * Cap checked only by addPhoneRow; rows created from the incoming extra are not limited by it.
	 */
	public static final int PHONE_NUMBERS_LIMIT = 6;

	private FloatingActionButton addPhoneButton;
	private Button saveButton;
	private LinearLayout phonesContainer;
	/**
	 * Mirrors the rows in phonesContainer; readPhones walks this list, so a row added to the
	 * container alone would never be saved.
	 */
	private List<View> phoneViews;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_phone_numbers);
		configureToolbar();
	}

	@Override
	protected void configureToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.phone_numbers_label));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (Objects.equal(item.getItemId(), android.R.id.home))
		{
			finish();
		}
		// finish is called for home, but the base class still receives the item and decides the
		// return value.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void instantiateViewObjects()
	{
		addPhoneButton = (FloatingActionButton) ViewUtil.findById(this, R.id.add_phone_button);
		phonesContainer = (LinearLayout) ViewUtil.findById(this, R.id.phones_container);
		saveButton = (Button) ViewUtil.findById(this, R.id.save_button);

		phoneViews = new ArrayList<View>();
	}

	@Override
	protected void loadViewObjectsData()
	{
		if (!Objects.equal(getIntent().getExtras(), null) && !Strings
				.isNullOrEmpty(getIntent().getExtras().getString("PHONES")))
		{
			addPhoneRows(ParseUtil.parseJsonToList(getIntent().getExtras().getString("PHONES"),
					Phone.class));
		}
		else
		{
			addPhoneRow();
		}
	}

	/**
	 * Adds one row per phone without checking PHONE_NUMBERS_LIMIT, so eight incoming phones give
	 * eight rows, after which addPhoneRow refuses any more.
	 */
	private void addPhoneRows(List<Phone> phones)
	{
		for (Phone phone : phones)
		{
			View phoneView = inflatePhoneRow();
			fillPhoneRow(phoneView, phone);
			phonesContainer.addView(phoneView);
			phoneViews.add(phoneView);
		}
	}

	private void addPhoneRow()
	{
		// Blank rows count too: with six rows, even if all are empty, a seventh tap only shows the
		// limit message.
		if (phoneViews.size() < PHONE_NUMBERS_LIMIT)
		{
			View phoneRowView = inflatePhoneRow();
			phonesContainer.addView(phoneRowView);
			phoneViews.add(phoneRowView);
		}
		else
		{
			MessageUtil.showGenericMessage(this, getResources().getString(R.string.phone_numbers_limit));
		}
	}

	@Override
	protected void configureViewObjects()
	{
		addPhoneButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(final View view)
	{
		// Both ids are boxed and compared by value, which matches comparing the ints.
		if (Objects.equal(R.id.add_phone_button, view.getId()))
		{
			addPhoneRow();
		}
		else if (Objects.equal(R.id.save_button, view.getId()))
		{
			returnPhones();
		}
	}

	private View inflatePhoneRow()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the layout attributes of the row's root are not applied; the caller
		// adds the row to the container afterwards.
		return inflater.inflate(R.layout.phone_row, null);
	}

	private void returnPhones()
	{
		Intent resultIntent = new Intent();
		resultIntent.putExtra("PHONES", ParseUtil.parseObjectToJson(readPhones()));
		setResult(PHONE_RESULT, resultIntent);
		finish();
	}

	private List<Phone> readPhones()
	{
		List<Phone> phoneList = new ArrayList<Phone>();
		Phone phone;
		for (View phoneView : phoneViews)
		{
			// Rows whose number is blank yield null and are left out, so the result holds only
			// filled rows and may be empty.
			phone = readPhone(phoneView);
			if (!Objects.equal(phone, null))
			{
				phoneList.add(phone);
			}
		}
		return phoneList;
	}

	private Phone readPhone(View phoneView)
	{
		Phone phone = null;

		EditText numberEditText = (EditText) ViewUtil.findById(phoneView, R.id.phone_number_label);
		RadioGroup typeRadioGroup = (RadioGroup) ViewUtil.findById(phoneView, R.id.type_radio_group);
		EditText branchLineEditText = (EditText) ViewUtil.findById(phoneView, R.id.branch_line_edit_text);

		// The number is trimmed before the check, so a row of only spaces counts as empty; number
		// and branch line are stored trimmed.
		if (!Strings.isNullOrEmpty(numberEditText.getText().toString().trim()))
		{
			phone = new Phone();
			phone.setNumber(numberEditText.getText().toString().trim());
			phone.setType(readPhoneType(typeRadioGroup));
			phone.setBranchLine(branchLineEditText.getText().toString().trim());
		}

		return phone;
	}

	private String readPhoneType(RadioGroup typeRadioGroup)
	{
		String type;
		// Maps the checked radio button to the PhoneType name; any other id gives an empty type.
		RadioButton selectedButton = (RadioButton) findViewById(typeRadioGroup.getCheckedRadioButtonId());
		switch (selectedButton.getId())
		{
			case R.id.radio_button_mobile:
				type = PhoneType.MOBILE.toString();
				break;
			case R.id.radio_button_work:
				type = PhoneType.WORK.toString();
				break;
			case R.id.radio_button_home:
				type = PhoneType.HOME.toString();
				break;
			default:
				type = "";
				break;
		}
		return type;
	}

	private void fillPhoneRow(View phoneRowView, Phone phone)
	{

		EditText numberEditText = (EditText) ViewUtil.findById(phoneRowView, R.id.phone_number_label);
		EditText branchLineEditText = (EditText) ViewUtil.findById(phoneRowView, R.id.branch_line_edit_text);

		numberEditText.setText(!Strings.isNullOrEmpty(phone.getNumber()) ? phone.getNumber() : "");
		// A type matching none of the three names, including null, leaves the radio group as the
		// layout sets it.
		selectPhoneType(phoneRowView, phone.getType());
		branchLineEditText.setText(!Strings.isNullOrEmpty(phone.getBranchLine()) ? phone.getBranchLine() : "");
	}

	private void selectPhoneType(View phoneRowView, String type)
	{
		if (Objects.equal(type, PhoneType.MOBILE.toString()))
		{
			checkRadioButton(phoneRowView, R.id.radio_button_mobile);
		}
		else if (Objects.equal(type, PhoneType.WORK.toString()))
		{
			checkRadioButton(phoneRowView, R.id.radio_button_work);
		}
		else if (Objects.equal(type, PhoneType.HOME.toString()))
		{
			checkRadioButton(phoneRowView, R.id.radio_button_home);
		}
	}

	private void checkRadioButton(View phoneRowView, int radioButtonId)
	{
		RadioButton radioButton = (RadioButton) ViewUtil.findById(phoneRowView, radioButtonId);
		radioButton.setChecked(true);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Analytics session opened here and closed in onStop.
		FlurryUtil.startSession(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryUtil.endSession(this);
	}
}
