/*
 * Robolectric tests of the contact page (ContactCard), run against the test server that WalletBase
 * exposes as server. Each test builds two owners and a signed-up viewer through anaSharedDanNot,
 * then opens the page in one of two ways: from Home's contacts grid, or directly with the
 * contact's JSON in the CONTACT extra. It then drives taps, option sheets, dialogs and
 * pull-to-refresh, and checks the views shown or the intents started. cardRequestTo signs in as an
 * owner only long enough to read that owner's notifications, then restores the viewer's account
 * and both saved tokens, so a test can keep using the viewer's open page. Several tests call
 * server.expireAccessTokens before acting to check that the page still completes its calls.
 */
package com.miviro.bink.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.LaunchApp;
import com.miviro.bink.R;
import com.miviro.bink.interfaces.AcceptRequestCardListener;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.NotificationsRequestListener;
import com.miviro.bink.models.Address;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.Location;
import com.miviro.bink.models.LoginResponseContent;
import com.miviro.bink.models.Notification;
import com.miviro.bink.models.NotificationResponse;
import com.miviro.bink.models.Phone;
import com.miviro.bink.models.Site;
import com.miviro.bink.requests.AcceptCardRequest;
import com.miviro.bink.requests.AuthorizationTokenRequest;
import com.miviro.bink.requests.NotificationsRequest;
import com.miviro.bink.ui.activities.ContactCard;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.util.Util;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * A contact's page: the cards the contact shared with me and those I may request.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WalletContactCardTest extends WalletBase {

    /**
     * The viewer account signed up by anaSharedDanNot; cardRequestTo signs back in with it, so it
     * must be set before that helper runs.
     */
    private LoginResponseContent viewer;

    /**
     * Ana shares her card (allow) with the viewer; Dan's card asks him first (notify).
     */
    private Owner[] anaSharedDanNot() {
        // Ana's card carries exactly one phone, one address with a location and one TWITTER site;
        // the options test checks the dial, SMS, route and site intents against these exact
        // values.
        Card card = new Card();
        card.setName("Ana card");
        card.setOccupation("Architect");
        Phone phone = new Phone();
        phone.setNumber("+5511999990000");
        card.setPhones(Collections.singletonList(phone));
        Location location = new Location();
        location.setLatitude("-23.5");
        location.setLongitude("-46.6");
        Address address = new Address();
        address.setLocation(location);
        card.setAddress(Collections.singletonList(address));
        Site site = new Site();
        site.setType("TWITTER");
        site.setUrl("https://twitter.example/ana");
        card.setSites(Collections.singletonList(site));
        // Ana's owner gets the full card built above, while Dan's gets only a name, an occupation
        // string and a null fourth argument.
        Owner ana = owner("ana", "Ana", card, "allow");
        Owner dan = owner("dan", "Dan", "Dentist", null);
        // The viewer signs up after both owners are created and before requestCard, and only Ana's
        // card is requested, so Dan's card stays unrequested for the tests that request it
        // themselves.
        viewer = signUp("viewer", "Vera");
        requestCard(ana.card);
        return new Owner[] {ana, dan};
    }

    /**
     * Opens the contact's page as the search does, from the contact's JSON.
     */
    private ContactCard open(Owner owner) {
        Intent intent = new Intent(context, ContactCard.class);
        // The contact travels as the user object serialized by ParseUtil under
        // ContactCard.CONTACT, the same extra the last test fills with a hand-written JSON string.
        intent.putExtra(ContactCard.CONTACT, ParseUtil.parseObjectToJson(owner.account.getUser()));
        ContactCard page = launch(ContactCard.class, intent);
        // Waits until the wait dialog is gone, the pager has its two tabs and more than one
        // fragment is attached, so callers can query either tab's views right away.
        await("the contact's cards", () -> !waitDialogShown(page) && ((ViewPager) page.findViewById(R.id.activity_contact_card_pager)).getAdapter().getCount() == 2
                && page.getSupportFragmentManager().getFragments().size() > 1);
        return page;
    }

    private static int tab(ContactCard page) {
        // Tab 0 is the shared-cards page and tab 1 the cards to request, as the tests assert for
        // contacts with and without a shared card.
        return ((ViewPager) page.findViewById(R.id.activity_contact_card_pager)).getCurrentItem();
    }

    private static String indicator(ContactCard page, int id) {
        TextView view = (TextView) page.findViewById(id);
        // A hidden indicator yields the empty string, so it never matches a value such as "1/1".
        return view.isShown() ? view.getText().toString() : "";
    }

    /**
     * The card request waiting for the owner, read as the owner (whose token is renewed first);
     * the signed-in user is kept.
     */
    private Notification cardRequestTo(Owner owner) {
        // The viewer's tokens are kept aside because the renewal below stores new ones, as the
        // reads right after it show.
        String accessToken = Util.readAccessToken(context);
        String requestToken = Util.readRequestToken(context);
        signIn(owner.account);
        Recorder renewed = new Recorder();
        // The renewal must finish, awaited through onAccessTokenRequested, before notifications
        // are read, so that call has a fresh token even after server.expireAccessTokens.
        new AuthorizationTokenRequest(context, "TEST", renewed.as(AuthorizationTokenRequestListener.class)).renewAccessToken();
        renewed.await("onAccessTokenRequested");
        // Copying the renewed tokens into the owner's account lets a later signIn(owner.account)
        // use them rather than the expired pair.
        owner.account.setAccessToken(Util.readAccessToken(context));
        owner.account.setRequestToken(Util.readRequestToken(context));
        Recorder notices = new Recorder();
        new NotificationsRequest(context, "TEST", notices.as(NotificationsRequestListener.class)).retrieveNotifications();
        List<Notification> list = ((NotificationResponse) notices.await("onNotificationsRequested")).getContents();
        // The viewer's account and saved tokens are put back before the list is searched, so the
        // caller's session is restored whatever the list holds.
        signIn(viewer);
        Util.saveAccessToken(context, accessToken);
        Util.saveRequestToken(context, requestToken);
        // Returns the first card_request in the order the server listed them, or null when there
        // is none.
        for (Notification notification : list) {
            if ("card_request".equals(notification.getType())) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void aContactsPageShowsTheSharedCardsOrOpensOnTheOnesToRequest() throws Exception {
        Owner[] owners = anaSharedDanNot();
        Home home = wallet();
        GridView contacts = (GridView) home.findViewById(R.id.gridView);
        // Only Ana's card was requested, so the contacts grid holds exactly one cell.
        await("the contact", () -> count(contacts) == 1);
        tap(contacts, 0);
        // Tapping the cell starts ContactCard; launching Home's next started intent follows the
        // same path a user would.
        ContactCard ana = launch(ContactCard.class, nextStartedActivity(home));
        await("Ana's cards", () -> !waitDialogShown(ana) && indicator(ana, R.id.shared_cards_pager_indicator).equals("1/1"));
        LaunchApp.saveScreen(ana.getWindow().getDecorView(), new File("target/screens/wallet-contact-card.png"));
        assertEquals("Ana", ((TextView) ana.findViewById(R.id.activity_contact_card_txt_first_name)).getText().toString());
        assertEquals("ana", ((TextView) ana.findViewById(R.id.activity_contact_card_txt_username)).getText().toString());
        // A contact who shares a card opens on tab 0.
        assertEquals(0, tab(ana));

        ContactCard dan = open(owners[1]);
        // Dan shares nothing yet, so his page opens on tab 1 with its own indicator at 1/1, and
        // the shared-cards indicator stays hidden.
        assertEquals(1, tab(dan));
        assertEquals("1/1", indicator(dan, R.id.page_indicator));
        assertFalse(dan.findViewById(R.id.shared_cards_pager_indicator).isShown());

        Recorder accepted = new Recorder();
        // The viewer requests Dan's card, then Dan reads and accepts that request while signed in.
        // The viewer signs back in and pulls to refresh, and the already open page must then show
        // Dan's card as shared.
        requestCard(owners[1].card);
        Notification request = cardRequestTo(owners[1]);
        signIn(owners[1].account);
        new AcceptCardRequest(context, "TEST", accepted.as(AcceptRequestCardListener.class)).answerRequest(request, "accept");
        accepted.await("onAccepted");
        signIn(viewer);
        pull((SwipeRefreshLayout) dan.findViewById(R.id.activity_contact_cards_refresh_layout));
        await("Dan's card shared", () -> indicator(dan, R.id.shared_cards_pager_indicator).equals("1/1"));
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheContactsPageFilled() {
        Owner ana = anaSharedDanNot()[0];
        // Tokens expire before the page opens, so its first load must renew the token; the
        // assertion also checks that no generic request error was shown.
        server.expireAccessTokens();
        ContactCard page = open(ana);
        await("Ana's cards", () -> indicator(page, R.id.shared_cards_pager_indicator).equals("1/1"));
        assertFalse(shows(page, page.getString(R.string.core_generic_request_error)));
    }

    @Test
    public void aCardNotSharedIsRequestedFromItsPage() {
        Owner[] owners = anaSharedDanNot();
        ContactCard dan = open(owners[1]);
        // The request button on the not-shared tab shows card_request_sent, and Dan must then hold
        // a card_request notification.
        dan.findViewById(R.id.not_shared_cards_pager_item_request_card).performClick();
        awaitShown(dan, R.string.card_request_sent);
        assertEquals("card_request", cardRequestTo(owners[1]).getType());
    }

    /**
     * Opens the card's options sheet and taps the option.
     */
    private static void option(ContactCard page, int titleId) {
        // Assumes the options sheet is the most recent dialog, and clicks the view whose text
        // equals the given string resource.
        page.findViewById(R.id.options_image_view).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(titleId)).performClick();
    }

    @Test
    public void aSharedCardsOptionsCallWriteRouteKeepNotesOpenSitesAndDelete() {
        Owner[] owners = anaSharedDanNot();
        ContactCard ana = open(owners[0]);
        option(ana, R.string.form_call);
        // The dial and SMS intents carry the card's phone number with the plus sign
        // percent-encoded as %2B.
        started(ana, Intent.ACTION_DIAL, "tel:%2B5511999990000");
        option(ana, R.string.form_sms);
        started(ana, Intent.ACTION_SENDTO, "smsto:%2B5511999990000");
        option(ana, R.string.send_email);
        // The email option shows error_no_email_app here rather than starting an intent.
        awaitShown(ana, R.string.error_no_email_app);
        option(ana, R.string.form_route);
        // The route URL joins the address location's latitude and longitude, -23.5 and -46.6, with
        // a comma as daddr.
        started(ana, Intent.ACTION_VIEW, "http://maps.google.com/maps?daddr=-23.5,-46.6");

        option(ana, R.string.form_sites);
        // The card has only a TWITTER site, and the facebook row shows disabled. Tapping the
        // twitter row opens that site's URL, and the hide icon closes the panel.
        assertTrue(ana.findViewById(R.id.sites_layout).isShown());
        assertFalse(ana.findViewById(R.id.facebook_layout).isEnabled());
        ana.findViewById(R.id.twitter_layout).performClick();
        started(ana, Intent.ACTION_VIEW, "https://twitter.example/ana");
        ana.findViewById(R.id.hide_sites_image_view).performClick();

        option(ana, R.string.form_notes);
        EditText note = (EditText) ana.findViewById(R.id.note_edit_text);
        await("the note editor", note::isShown);
        // The note is saved, then the field is cleared and the editor closed. Reopening notes must
        // refill the field with "Met at the fair", proving the saved text comes back rather than
        // the cleared one.
        note.setText("Met at the fair");
        ana.findViewById(R.id.save_note_image_view).performClick();
        awaitShown(ana, R.string.msg_note_updated);
        note.setText("");
        ana.findViewById(R.id.edit_note_image_view).performClick();
        option(ana, R.string.form_notes);
        await("the saved note", () -> "Met at the fair".equals(note.getText().toString()));
        ana.findViewById(R.id.edit_note_image_view).performClick();

        option(ana, R.string.want_app_title);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The want-app dialog's negative button starts a view intent for the app's site.
        started(ana, Intent.ACTION_VIEW, "http://cards-app.example/");

        ((ViewPager) ana.findViewById(R.id.shared_cards_view_pager)).getChildAt(0).performClick();
        // Clicking the shared card's pager child opens a full-screen dialog, and a click on its
        // image dismisses it.
        Dialog fullScreen = ShadowDialog.getLatestDialog();
        assertTrue(fullScreen.isShowing());
        fullScreen.findViewById(R.id.card_full_screen_image).performClick();
        assertFalse(fullScreen.isShowing());

        option(ana, R.string.form_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deleting the only shared card reloads the page onto tab 1 with the shared tab's empty
        // placeholder, and a fresh Home then shows no received card either.
        await("the page reloaded", () -> !waitDialogShown(ana) && tab(ana) == 1 && ana.findViewById(R.id.shared_cards_empty_placeholder).isShown());
        Home home = launch(Home.class, new Intent(context, Home.class));
        await("no received card left", () -> !waitDialogShown(home) && home.findViewById(R.id.card_empty_placeholder_text).isShown());
    }

    @Test
    public void aRequestRenewsAnExpiredTokenARestrictedCardIsRefusedAndALoadErrorIsTold() {
        Owner[] owners = anaSharedDanNot();
        // Rita's card uses restrict, so requesting it must fail with core_forbidden_error; the
        // viewer signs in again after owner() before the requests run.
        Owner rita = owner("rita", "Rita", "Rower", "restrict");
        signIn(viewer);
        ContactCard dan = open(owners[1]);
        // Tokens expire after the page has loaded, so the renewal has to happen inside the request
        // button's call.
        server.expireAccessTokens();
        dan.findViewById(R.id.not_shared_cards_pager_item_request_card).performClick();
        awaitShown(dan, R.string.card_request_sent);
        assertEquals("card_request", cardRequestTo(owners[1]).getType());

        ContactCard page = open(rita);
        page.findViewById(R.id.not_shared_cards_pager_item_request_card).performClick();
        awaitShown(page, R.string.core_forbidden_error);
        // After each failure the wait dialog must be dismissed rather than left over the page.
        assertFalse(waitDialogShown(page));

        Intent intent = new Intent(context, ContactCard.class);
        // A hand-written contact with the id "nobody", which no signed-up user has: loading its
        // cards must end with core_generic_request_error.
        intent.putExtra(ContactCard.CONTACT, "{\"id\":\"nobody\",\"username\":\"nobody\",\"name\":{\"givenName\":\"No\"}}");
        ContactCard unknown = launch(ContactCard.class, intent);
        awaitShown(unknown, R.string.core_generic_request_error);
        assertFalse(waitDialogShown(unknown));
    }
}
