/*
 * Collects a business card's fields in a form, checks the name and e-mail with the Saripaar
 * validator, and passes the finished Card as JSON to the next activity. A card given to
 * newInstance travels as JSON in the arguments, is parsed back in loadViewObjectsData and fills
 * the fields. Phones and address are not typed here: PhoneNumbers and Location edit them, and
 * their JSON results replace the phones and address fields and refresh the one-line summaries.
 * Each button first records usingOldTemplate and then starts validation, and onValidationSucceeded
 * reads that flag to build the card and choose the next screen.
 */
package com.miviro.bink.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Address;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.Company;
import com.miviro.bink.models.Phone;
import com.miviro.bink.models.Site;
import com.miviro.bink.models.SiteType;
import com.miviro.bink.ui.activities.CardTemplate;
import com.miviro.bink.ui.activities.CardTemplatePreview;
import com.miviro.bink.ui.activities.Location;
import com.miviro.bink.ui.activities.PhoneNumbers;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * The card form: name on the card, e-mail, occupation, company, phones (PhoneNumbers), address
 * (Location), sites and other info. A new card goes on to CardTemplate to pick its look; a card
 * being edited goes either to CardTemplate (new look) or straight to CardTemplatePreview (current
 * look).
 */
public class CreateCard extends BaseFragment implements View.OnClickListener, Validator.ValidationListener {

    /**
     * Type of the plain web sites; social sites use SiteType.
     */
    static final String WEBSITE = "WEBSITE";

    /**
     * Request codes that tell the two activities apart in onActivityResult, so they must differ.
     */
    private static final int LOCATION_REQUEST = 1;
    private static final int PHONES_REQUEST = 2;

    /**
     * These layouts wrap the name and e-mail fields; onValidationFailed puts its messages on them,
     * and validate clears them.
     */
    private TextInputLayout nameLayout;
    private TextInputLayout emailLayout;

    /**
     * The order puts the name check before the e-mail checks; trim makes a name of only spaces
     * count as missing.
     */
    @Required(message = "required", order = 1, trim = true)
    private EditText nameField;

    /**
     * Required (order 2) runs before Email (order 3), so an empty field fails with the message
     * "required", which onValidationFailed compares to choose between the required and invalid
     * e-mail texts.
     */
    @Required(message = "required", order = 2, trim = true)
    @Email(message = "invalid_email", order = 3)
    private EditText emailField;

    private EditText occupationField;
    private EditText companyField;
    private EditText jobTitleField;
    private EditText jobIdField;
    private EditText mainSiteField;
    private EditText otherSiteField;
    private EditText twitterField;
    private EditText facebookField;
    private EditText linkedinField;
    private EditText googlePlusField;
    private EditText otherInfoField;
    private LinearLayout telephoneContainer;
    private LinearLayout locationContainer;
    private TextView telephoneText;
    private TextView locationText;
    private Button saveButton;
    private LinearLayout editButtonsContainer;
    private Button newTemplateButton;
    private Button oldTemplateButton;

    /**
     * The card being edited, or null for a new card.
     */
    private Card editedCard;

    /**
     * Phones last returned by PhoneNumbers or taken from the edited card; buildCard passes them to
     * the card as they are, null included.
     */
    private List<Phone> phones;

    /**
     * The one address edited in Location; only the first of a card's addresses is loaded, and
     * buildCard wraps it back in a one-item list.
     */
    private Address address;

    /**
     * Created in configureViewObjects, so validate must not run before the views are configured.
     */
    private Validator validator;

    /**
     * Whether the button that asked for validation keeps the card's current look.
     */
    private boolean usingOldTemplate;

    /**
     * Android recreates fragments through this no-argument constructor, so the card travels in the
     * arguments and not through a constructor.
     */
    public CreateCard() {
    }

    /**
     * An empty form for a new card.
     */
    public static CreateCard newInstance(int sectionNumber) {
        return newInstance(sectionNumber, null);
    }

    /**
     * A form filled from card, which is then saved as an edit of it; a null card gives an empty
     * form.
     */
    public static CreateCard newInstance(int sectionNumber, Card card) {
        CreateCard fragment = new CreateCard();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // Without a card no "card_json" is stored, and loadViewObjectsData leaves editedCard null,
        // which selects the create mode.
        if (!Objects.equal(card, null)) {
            args.putString("card_json", ParseUtil.parseObjectToJson(card));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(inflater, R.layout.fragment_create_card, container);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar, so the title is
        // then skipped.
        if (!Objects.equal(actionBar, null)) {
            actionBar.setTitle(Objects.equal(editedCard, null) ? R.string.create_card_title : R.string.edit_card_title);
        }
    }

    @Override
    protected void instantiateViewObjects() {
        nameLayout = (TextInputLayout) ViewUtil.findById(view, R.id.create_card_name_in_card_layout);
        emailLayout = (TextInputLayout) ViewUtil.findById(view, R.id.create_card_email_layout);
        nameField = (EditText) ViewUtil.findById(view, R.id.create_card_name_in_card);
        emailField = (EditText) ViewUtil.findById(view, R.id.create_card_email);
        occupationField = (EditText) ViewUtil.findById(view, R.id.create_card_occupation);
        companyField = (EditText) ViewUtil.findById(view, R.id.create_card_company);
        jobTitleField = (EditText) ViewUtil.findById(view, R.id.create_card_job_title);
        jobIdField = (EditText) ViewUtil.findById(view, R.id.create_card_job_id);
        mainSiteField = (EditText) ViewUtil.findById(view, R.id.create_card_main_site);
        otherSiteField = (EditText) ViewUtil.findById(view, R.id.create_card_other_site);
        twitterField = (EditText) ViewUtil.findById(view, R.id.create_card_social_twitter);
        facebookField = (EditText) ViewUtil.findById(view, R.id.create_card_social_facebook);
        linkedinField = (EditText) ViewUtil.findById(view, R.id.create_card_social_linkedin);
        googlePlusField = (EditText) ViewUtil.findById(view, R.id.create_card_social_gplus);
        otherInfoField = (EditText) ViewUtil.findById(view, R.id.create_card_other_info);
        telephoneContainer = (LinearLayout) ViewUtil.findById(view, R.id.create_card_telephone_container);
        locationContainer = (LinearLayout) ViewUtil.findById(view, R.id.create_card_location_container);
        telephoneText = (TextView) ViewUtil.findById(view, R.id.create_card_telephone);
        locationText = (TextView) ViewUtil.findById(view, R.id.create_card_location);
        saveButton = (Button) ViewUtil.findById(view, R.id.create_card_bt_save);
        editButtonsContainer = (LinearLayout) ViewUtil.findById(view, R.id.edit_card_buttons_container);
        newTemplateButton = (Button) ViewUtil.findById(view, R.id.edit_card_new_template);
        oldTemplateButton = (Button) ViewUtil.findById(view, R.id.edit_card_old_template);
    }

    @Override
    protected void loadViewObjectsData() {
        String cardJson = getArguments().getString("card_json");
        // The literal JSON text "null" is treated like a missing string, so no card is parsed from
        // it.
        if (!Strings.isNullOrEmpty(cardJson) && !Objects.equal("null", cardJson)) {
            editedCard = ParseUtil.parseJsonToObject(cardJson, Card.class);
        }
        if (!Objects.equal(editedCard, null)) {
            fillFields(editedCard);
        }
        // Runs with or without a card so both summaries start in a known state, empty for a new
        // card.
        showPhones();
        showAddress();
    }

    private void fillFields(Card card) {
        nameField.setText(card.getName());
        // Only the first e-mail can be edited; buildCard appends the others back after it.
        if (!CollectionUtils.isEmpty(card.getEmails())) {
            emailField.setText(card.getEmails().get(0));
        }
        occupationField.setText(card.getOccupation());
        // Without a company the three company fields stay empty, and buildCard then stores no
        // company.
        if (!Objects.equal(card.getCompany(), null)) {
            companyField.setText(card.getCompany().getName());
            jobTitleField.setText(card.getCompany().getJobTitle());
            jobIdField.setText(card.getCompany().getRegistration());
        }
        fillSites(card.getSites());
        otherInfoField.setText(card.getAdditionalInfo());
        // The card's phone list becomes the one shown, sent to PhoneNumbers and stored back by
        // buildCard.
        phones = card.getPhones();
        if (!CollectionUtils.isEmpty(card.getAddress())) {
            address = card.getAddress().get(0);
        }
    }

    /**
     * The first two plain sites go to the main and other site fields, each social site to its
     * own field.
     */
    private void fillSites(List<Site> sites) {
        if (CollectionUtils.isEmpty(sites)) {
            return;
        }
        // Queue of the two plain-site fields: each plain site takes the next free one. Example:
        // WEBSITE a, TWITTER t, WEBSITE b, WEBSITE c fill main with a, Twitter with t and other
        // with b; c finds the queue empty and shows nowhere.
        List<EditText> siteFields = new ArrayList<>();
        siteFields.add(mainSiteField);
        siteFields.add(otherSiteField);
        for (Site site : sites) {
            // Types are compared with the enum constant names; a later site of the same social
            // type overwrites the earlier one's text.
            if (Objects.equal(site.getType(), SiteType.TWITTER.toString())) {
                twitterField.setText(site.getUrl());
            } else if (Objects.equal(site.getType(), SiteType.FACEBOOK.toString())) {
                facebookField.setText(site.getUrl());
            } else if (Objects.equal(site.getType(), SiteType.LINKEDIN.toString())) {
                linkedinField.setText(site.getUrl());
            } else if (Objects.equal(site.getType(), SiteType.GOOGLE_PLUS.toString())) {
                googlePlusField.setText(site.getUrl());
            } else if (!siteFields.isEmpty()) {
                siteFields.remove(0).setText(site.getUrl());
            }
        }
    }

    @Override
    protected void configureViewObjects() {
        telephoneContainer.setOnClickListener(this);
        locationContainer.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        newTemplateButton.setOnClickListener(this);
        oldTemplateButton.setOnClickListener(this);
        validator = new Validator(this);
        validator.setValidationListener(this);

        // An edited card chooses between a new look and its current one instead of saving.
        if (Objects.equal(editedCard, null)) {
            // A new card shows only Save; an edited card shows only the two template buttons.
            ViewUtil.hideViews(View.GONE, editButtonsContainer);
            ViewUtil.showViews(saveButton);
        } else {
            ViewUtil.hideViews(View.GONE, saveButton);
            ViewUtil.showViews(editButtonsContainer);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_card_telephone_container:
                openPhoneNumbers();
                break;
            case R.id.create_card_location_container:
                openLocation();
                break;
            case R.id.create_card_bt_save:
            case R.id.edit_card_new_template:
                // Save for a new card and the new-template button both lead to CardTemplate once
                // validation passes.
                validate(false);
                break;
            case R.id.edit_card_old_template:
                validate(true);
                break;
        }
    }

    private void openPhoneNumbers() {
        Intent intent = new Intent(getActivity(), PhoneNumbers.class);
        // An empty list sends no extra, the same as having no phones.
        if (!CollectionUtils.isEmpty(phones)) {
            intent.putExtra("PHONES", ParseUtil.parseObjectToJson(phones));
        }
        startActivityForResult(intent, PHONES_REQUEST);
    }

    private void openLocation() {
        Intent intent = new Intent(getActivity(), Location.class);
        if (!Objects.equal(address, null)) {
            intent.putExtra("ADDRESS", ParseUtil.parseObjectToJson(address));
        }
        startActivityForResult(intent, LOCATION_REQUEST);
    }

    /**
     * PhoneNumbers answers with PHONE_RESULT and Location with LOCATION_RESULT instead of
     * RESULT_OK; leaving with back gives RESULT_CANCELED and keeps the current values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an Intent there are no extras to read, so phones and address stay as they were.
        if (Objects.equal(data, null)) {
            return;
        }
        // Both the request code and the custom result code must match before the phones are
        // replaced.
        if (Objects.equal(requestCode, PHONES_REQUEST) && Objects.equal(resultCode, PhoneNumbers.PHONE_RESULT)) {
            String phonesJson = data.getStringExtra("PHONES");
            // A missing extra or the JSON "null" clears the phones, and showPhones then leaves the
            // text empty.
            phones = Strings.isNullOrEmpty(phonesJson) || Objects.equal("null", phonesJson)
                    ? null : ParseUtil.parseJsonToList(phonesJson, Phone.class);
            showPhones();
        } else if (Objects.equal(requestCode, LOCATION_REQUEST) && Objects.equal(resultCode, Location.LOCATION_RESULT)) {
            String addressJson = data.getStringExtra(Location.LOCATION);
            // An empty form comes back as the JSON "null", which clears the address.
            address = Strings.isNullOrEmpty(addressJson) || Objects.equal("null", addressJson)
                    ? null : ParseUtil.parseJsonToObject(addressJson, Address.class);
            showAddress();
        }
    }

    private void showPhones() {
        // Example: numbers "555", "" and "777" give "555, 777"; blank numbers are skipped.
        List<String> numbers = new ArrayList<>();
        if (!CollectionUtils.isEmpty(phones)) {
            for (Phone phone : phones) {
                if (!Strings.isNullOrEmpty(phone.getNumber())) {
                    numbers.add(phone.getNumber());
                }
            }
        }
        // With no number the hint shows.
        telephoneText.setText(Joiner.on(", ").join(numbers));
    }

    /**
     * A one-line summary, e.g. "Main Street 10, Springfield, US".
     */
    private void showAddress() {
        List<String> parts = new ArrayList<>();
        if (!Objects.equal(address, null)) {
            // Street and house number are joined by a space once empty ones turn into nulls and
            // drop out: "Main Street" and "" give "Main Street"; both empty give "", which the
            // loop below skips.
            String street = Joiner.on(" ").skipNulls().join(Strings.emptyToNull(address.getAddress()), Strings.emptyToNull(address.getNumber()));
            for (String part : new String[]{street, address.getCity(), address.getState(), address.getCountry()}) {
                if (!Strings.isNullOrEmpty(part)) {
                    parts.add(part);
                }
            }
        }
        locationText.setText(Joiner.on(", ").join(parts));
    }

    /**
     * The name and a valid e-mail are required: the template search uses the e-mail.
     */
    private void validate(boolean usingOldTemplate) {
        // Stored because the validator reports back through onValidationSucceeded, which has no
        // argument for the button pressed; old errors are cleared so only this attempt's failure
        // shows.
        this.usingOldTemplate = usingOldTemplate;
        nameLayout.setError(null);
        emailLayout.setError(null);
        validator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        // Only the current-look button sets the flag; save and new template both go to
        // CardTemplate.
        if (usingOldTemplate) {
            openCardTemplatePreview(buildCard(true));
        } else {
            openCardTemplate(buildCard(false));
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // Each call names one failing view and its rule; any view other than the name is the
        // e-mail field, the only other annotated one.
        if (Objects.equal(failedView.getId(), R.id.create_card_name_in_card)) {
            nameLayout.setError(getString(R.string.create_card_required_name));
        } else {
            // The rule's message is the key from the annotation, "required" or "invalid_email",
            // never shown itself.
            emailLayout.setError(getString(failedRule.getFailureMessage().equalsIgnoreCase("required") ?
                    R.string.create_card_required_email : R.string.create_card_invalid_email));
        }
        // Focus moves to the failing field so the user can correct it right away.
        failedView.requestFocus();
    }

    private static String text(EditText field) {
        // Every value taken from the form is trimmed, so text of only spaces counts as empty.
        return field.getText().toString().trim();
    }

    /**
     * An edited card keeps its id, template, thumbs and the rest, and only takes the form's values.
     */
    private Card buildCard(boolean usingOldTemplate) {
        // An edit writes onto editedCard itself; editionMode is true only then, and
        // usingOldTemplate records which edit button was pressed.
        Card card = Objects.equal(editedCard, null) ? new Card() : editedCard;
        card.setEditionMode(!Objects.equal(editedCard, null));
        card.setUsingOldTemplate(usingOldTemplate);
        card.setName(text(nameField));

        List<String> emails = new ArrayList<>();
        // Validation passed, so this is a non-blank valid e-mail and always the first in the list.
        emails.add(text(emailField));
        // Further e-mails of an edited card are kept after the one in the form.
        if (!Objects.equal(editedCard, null) && !CollectionUtils.isEmpty(editedCard.getEmails())) {
            // Example: the card had [a, b, c] and the form shows x, so the result is [x, b, c];
            // the old list is read before setEmails replaces it.
            emails.addAll(editedCard.getEmails().subList(1, editedCard.getEmails().size()));
        }
        card.setEmails(emails);

        // Blank optional fields are stored as null, not as empty strings.
        card.setOccupation(Strings.emptyToNull(text(occupationField)));

        Company company = null;
        // A company is created only when at least one of its three fields has text; otherwise the
        // card's company becomes null.
        if (!Strings.isNullOrEmpty(text(companyField)) || !Strings.isNullOrEmpty(text(jobTitleField))
                || !Strings.isNullOrEmpty(text(jobIdField))) {
            company = new Company();
            company.setName(Strings.emptyToNull(text(companyField)));
            company.setJobTitle(Strings.emptyToNull(text(jobTitleField)));
            company.setRegistration(Strings.emptyToNull(text(jobIdField)));
        }
        card.setCompany(company);

        // Sites are rebuilt entirely from the fields, so a site without a field is not carried
        // over.
        card.setSites(buildSites());
        card.setAdditionalInfo(Strings.emptyToNull(text(otherInfoField)));
        card.setPhones(phones);

        // No address gives a null list rather than an empty one.
        List<Address> addresses = null;
        if (!Objects.equal(address, null)) {
            addresses = new ArrayList<>();
            addresses.add(address);
        }
        card.setAddress(addresses);
        return card;
    }

    /**
     * The main site comes first, since the card shows the first site.
     */
    private List<Site> buildSites() {
        // Main site, other site, then the social sites, each only when its field has text.
        List<Site> sites = new ArrayList<>();
        addSite(sites, WEBSITE, mainSiteField);
        addSite(sites, WEBSITE, otherSiteField);
        addSite(sites, SiteType.TWITTER.toString(), twitterField);
        addSite(sites, SiteType.FACEBOOK.toString(), facebookField);
        addSite(sites, SiteType.LINKEDIN.toString(), linkedinField);
        addSite(sites, SiteType.GOOGLE_PLUS.toString(), googlePlusField);
        return sites;
    }

    private void addSite(List<Site> sites, String type, EditText field) {
        // A blank field adds no site; the URL is the trimmed text.
        if (!Strings.isNullOrEmpty(text(field))) {
            Site site = new Site();
            site.setType(type);
            site.setUrl(text(field));
            sites.add(site);
        }
    }

    private void openCardTemplate(Card card) {
        Intent intent = new Intent(getActivity(), CardTemplate.class);
        // The card goes as JSON under "CARD" for the chosen template.
        intent.putExtra("CARD", ParseUtil.parseObjectToJson(card));
        startActivity(intent);
    }

    /**
     * The preview renders the card's current template contents, so no TEMPLATE extra is needed.
     */
    private void openCardTemplatePreview(Card card) {
        Intent intent = new Intent(getActivity(), CardTemplatePreview.class);
        intent.putExtra("CARD", ParseUtil.parseObjectToJson(card));
        startActivity(intent);
    }
}
