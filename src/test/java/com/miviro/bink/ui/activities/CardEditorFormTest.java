/*
 * Drives the card form inside Home and its two helper screens, PhoneNumbers and Location, through
 * the views a user touches, checking what each screen hands back. Phone and address screens are
 * launched from the intent the form started, and their result is passed back with returnResult, so
 * the form sees it as a real activity result. The form test ends at the intent for CardTemplate
 * and reads the card from its JSON extra. Location tests steer the shadowed LocationManager,
 * ConnectivityManager and Geocoder to reach the GPS prompt, a fresh fix and the offline case.
 */
package com.miviro.bink.ui.activities;

import static com.miviro.bink.ui.activities.CardEditorGallery.content;
import static com.miviro.bink.ui.activities.CardEditorGallery.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.LaunchApp;
import com.miviro.bink.R;
import com.miviro.bink.ServerTestCase;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.Phone;
import com.miviro.bink.ui.fragments.CreateCard;
import com.miviro.bink.ui.fragments.Profile;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The card form (J18) with its phones (J19) and address (J20), as a user fills them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardEditorFormTest extends ServerTestCase {

    @Test
    public void newCardFromProfileIsFilledAndGoesToTheTemplates() throws Exception {
        // A signed-up user is needed so Home can open; the header leads to Profile, whose add
        // button opens CreateCard, and the wait also needs the save button so the form's views
        // exist before any typing.
        signUp("gina", "Gina");
        Home home = launch(Home.class, new Intent());
        home.findViewById(R.id.header).performClick();
        await("Profile", () -> content(home) instanceof Profile);
        home.findViewById(R.id.profile_add_card).performClick();
        await("the card form", () -> content(home) instanceof CreateCard && home.findViewById(R.id.create_card_bt_save) != null);

        // Saving with an empty name must stop on the name field: the layout's error text is the
        // required-name string, and no activity is started yet.
        home.findViewById(R.id.create_card_bt_save).performClick();
        assertEquals(home.getString(R.string.create_card_required_name),
                ((TextInputLayout) home.findViewById(R.id.create_card_name_in_card_layout)).getError().toString());
        type(home, R.id.create_card_name_in_card, "Gina Tester");
        type(home, R.id.create_card_email, "gina@mail.example");
        type(home, R.id.create_card_occupation, "Pilot");
        type(home, R.id.create_card_company, "Air Co");
        type(home, R.id.create_card_social_twitter, "@gina");
        type(home, R.id.create_card_main_site, "gina.example");
        type(home, R.id.create_card_other_info, "Flies");

        // Tapping the phone row starts PhoneNumbers; the test launches it from that same intent so
        // returnResult can match the request the form made.
        home.findViewById(R.id.create_card_telephone_container).performClick();
        Intent phonesIntent = nextStartedActivity(home);
        PhoneNumbers phones = launch(PhoneNumbers.class, phonesIntent);
        type(row(phones, 0), R.id.phone_number_label, "555 0101");
        phones.findViewById(R.id.save_button).performClick();
        // The form shows the single saved number as typed, "555 0101".
        returnResult(home, phonesIntent, phones);
        assertEquals("555 0101", text(home, R.id.create_card_telephone));

        // Street, number and city come back joined as "Main Street 10, Springfield", street and
        // number with a space, then a comma before the city.
        home.findViewById(R.id.create_card_location_container).performClick();
        Intent locationIntent = nextStartedActivity(home);
        Location location = launch(Location.class, locationIntent);
        type(location, R.id.address_edit_text, "Main Street");
        type(location, R.id.number_edit_text, "10");
        type(location, R.id.city_edit_text, "Springfield");
        location.findViewById(R.id.submit_button).performClick();
        returnResult(home, locationIntent, location);
        assertEquals("Main Street 10, Springfield", text(home, R.id.create_card_location));
        LaunchApp.saveScreen(home.getWindow().getDecorView(), new File("target/screens/editor-form.png"));

        // The second save passes validation and starts CardTemplate; the card travels as JSON in
        // the "CARD" extra.
        home.findViewById(R.id.create_card_bt_save).performClick();
        Intent next = nextStartedActivity(home);
        assertEquals(CardTemplate.class.getName(), next.getComponent().getClassName());
        Card card = (Card) ParseUtil.parseJsonToObject(next.getStringExtra("CARD"), Card.class);
        assertEquals("Gina Tester", card.getName());
        assertEquals(Collections.singletonList("gina@mail.example"), card.getEmails());
        assertEquals("Pilot", card.getOccupation());
        assertEquals("Air Co", card.getCompany().getName());
        // Sites keep an order: the main site comes first and the Twitter handle second.
        assertEquals("gina.example", card.getSites().get(0).getUrl());
        assertEquals("@gina", card.getSites().get(1).getUrl());
        assertEquals("Flies", card.getAdditionalInfo());
        assertEquals("555 0101", card.getPhones().get(0).getNumber());
        assertEquals("Springfield", card.getAddress().get(0).getCity());
        // A card made from Profile is new, so edition mode is off.
        assertFalse(card.isEditionMode());
    }

    @Test
    public void phoneRowsStopAtSixAndBlankNumbersAreDropped() {
        Phone saved = new Phone();
        saved.setNumber("555 0101");
        saved.setType("WORK");
        saved.setBranchLine("12");
        // One saved WORK phone with branch line "12" arrives as a JSON list in "PHONES" and fills
        // the first row with the work radio checked.
        PhoneNumbers screen = launch(PhoneNumbers.class,
                new Intent().putExtra("PHONES", ParseUtil.parseObjectToJson(Collections.singletonList(saved))));
        assertTrue(((RadioButton) row(screen, 0).findViewById(R.id.radio_button_work)).isChecked());
        // Five adds on top of the loaded row give six rows, the limit.
        for (int i = 0; i < 5; i++) {
            screen.findViewById(R.id.add_phone_button).performClick();
        }
        assertEquals(6, rows(screen).getChildCount());
        // A seventh add is refused with the limit message and the row count stays at six.
        screen.findViewById(R.id.add_phone_button).performClick();
        awaitShown(screen, R.string.phone_numbers_limit);
        assertEquals(6, rows(screen).getChildCount());

        // Of the six rows only row 0 (loaded) and row 2 hold a number; row 1 is spaces and rows 3
        // to 5 are empty, so the saved list has two phones, in row order.
        type(row(screen, 1), R.id.phone_number_label, "   ");
        type(row(screen, 2), R.id.phone_number_label, "555 0303");
        row(screen, 2).findViewById(R.id.radio_button_home).performClick();
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(PhoneNumbers.PHONE_RESULT, shadowOf(screen).getResultCode());
        List<Phone> phones = (List<Phone>) ParseUtil.parseJsonToList(shadowOf(screen).getResultIntent().getStringExtra("PHONES"), Phone.class);
        // The loaded phone keeps its branch line, and the new one takes HOME from its checked
        // radio.
        assertEquals(2, phones.size());
        assertEquals("12", phones.get(0).getBranchLine());
        assertEquals("555 0303", phones.get(1).getNumber());
        assertEquals("HOME", phones.get(1).getType());
    }

    /**
     * Plays the device's geocoding service.
     */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        /**
         * Whatever the coordinates, returns one fixed address in Chicago, keeping the given
         * latitude and longitude; the max count is ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setCountryName("United States");
            address.setAdminArea("Illinois");
            address.setSubAdminArea("Cook County");
            address.setLocality("Chicago");
            address.setThoroughfare("State Street");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = GeocoderShadow.class)
    public void locationAsksForGpsThenFillsTheAddressFromAFreshFix() {
        // With location off, the locate menu item must show the activate-GPS dialog, and its
        // positive button opens the system location settings.
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(false);
        Location screen = launch(Location.class, new Intent());
        shadowOf(screen).clickMenuItem(R.id.locate_ui_menu);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.activate_gps_title), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = nextStartedActivity(screen);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // The user turns location on with the GPS only.
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The settings screen answers RESULT_CANCELED, yet the screen checks again on return and,
        // seeing GPS on, asks the GPS provider for a new fix.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        await("a fresh fix requested", () -> !locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.88);
        fix.setLongitude(-87.63);
        // This fix goes through GeocoderShadow, so the form fills with Chicago, Illinois and State
        // Street.
        locations.simulateLocation(fix);
        await("the address filled", () -> "Chicago".equals(text(screen, R.id.city_edit_text)));
        assertEquals("Illinois", text(screen, R.id.state_edit_text));
        assertEquals("State Street", text(screen, R.id.address_edit_text));

        screen.findViewById(R.id.submit_button).performClick();
        assertEquals(Location.LOCATION_RESULT, shadowOf(screen).getResultCode());
        // The result holds the address as JSON under Location.LOCATION, and the latitude is kept
        // as the string "41.88".
        com.miviro.bink.models.Address address = (com.miviro.bink.models.Address) ParseUtil.parseJsonToObject(
                shadowOf(screen).getResultIntent().getStringExtra(Location.LOCATION), com.miviro.bink.models.Address.class);
        assertEquals("Chicago", address.getCity());
        assertEquals("41.88", address.getLocation().getLatitude());
    }

    @Test
    public void locationOfflineSaysSoAndAnEmptyFormClearsTheAddress() {
        // Location is on but there is no active network, so locating ends in the no-internet
        // message instead of a lookup.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The "ADDRESS" extra is JSON for the address to edit; its city is shown in the form.
        Location screen = launch(Location.class, new Intent().putExtra("ADDRESS", "{\"city\":\"Springfield\",\"number\":\"10\"}"));
        assertEquals("Springfield", text(screen, R.id.city_edit_text));
        shadowOf(screen).clickMenuItem(R.id.locate_ui_menu);
        awaitShown(screen, R.string.no_internet);

        // Clearing every field the extra filled leaves an empty form, which is returned as the
        // JSON literal "null" and shows no dialog.
        type(screen, R.id.city_edit_text, "");
        type(screen, R.id.number_edit_text, "");
        screen.findViewById(R.id.submit_button).performClick();
        assertEquals("null", shadowOf(screen).getResultIntent().getStringExtra(Location.LOCATION));
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ------------------------------------------------------------------ helpers

    private static LinearLayout rows(PhoneNumbers screen) {
        // The container holding one child view per phone row.
        return (LinearLayout) screen.findViewById(R.id.phones_container);
    }

    /**
     * Row at the given position, or null when the index is past the last row.
     */
    private static View row(PhoneNumbers screen, int index) {
        return rows(screen).getChildAt(index);
    }

}
