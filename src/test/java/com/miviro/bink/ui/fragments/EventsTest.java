/*
 * Exercises the Events section of Home, CreateEvent and EventDetail against the server that
 * ServerTestCase provides, mixing screen taps with direct request calls. Test data is set up
 * through EventsRequest, RequestCard, NotificationsRequest and AcceptCardRequest. Each gets a
 * listener made by a Recorder, whose await blocks until the named callback fires and returns the
 * value passed to it. All users share one stored token pair and session, which switchTo replaces,
 * so the order of signUp and switchTo calls decides who owns or is invited to each event. Visible
 * tabs are found by the status argument of their MyEvents fragment, and expireAccessTokens is
 * called before the requests that must renew the token.
 */
package com.miviro.bink.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miviro.bink.R;
import com.miviro.bink.ServerTestCase;
import com.miviro.bink.application.BinkApplication;
import com.miviro.bink.interfaces.AcceptRequestCardListener;
import com.miviro.bink.interfaces.DeleteEventRequestListener;
import com.miviro.bink.interfaces.EventsRequestListener;
import com.miviro.bink.interfaces.NotificationsRequestListener;
import com.miviro.bink.interfaces.RequestCardListener;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.Event;
import com.miviro.bink.models.EventsResponse;
import com.miviro.bink.models.LoginResponseContent;
import com.miviro.bink.models.Notification;
import com.miviro.bink.models.NotificationResponse;
import com.miviro.bink.requests.AcceptCardRequest;
import com.miviro.bink.requests.EventsRequest;
import com.miviro.bink.requests.NotificationsRequest;
import com.miviro.bink.requests.RequestCard;
import com.miviro.bink.ui.activities.CreateEvent;
import com.miviro.bink.ui.activities.EventDetail;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/**
 * The Events section, creating an event and the event detail, through the app's screens against
 * the stand-in server.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EventsTest extends ServerTestCase {

    /**
     * Ann owns Dinner, which lands in her accepted tab, while Bob owns Picnic and invites Ann,
     * which lands in her invited tab. Nothing is declined, so that tab shows only its placeholder.
     */
    @Test
    public void theSectionListsAcceptedInvitedAndDeclinedEvents() throws Exception {
        // The login result is kept so switchTo can act as Ann again after Bob signs up.
        LoginResponseContent ann = signUp("ann", "Ann");
        createEvent("Dinner", "2016-05-20", "19:30");
        // Each signUp leaves the new user acting, so Picnic below is Bob's event.
        signUp("bob", "Bob");
        Event picnic = createEvent("Picnic", "2016-06-01", null);
        invite(picnic, ann.getUser().getUserId());
        switchTo(ann);

        Home home = launch(Home.class, new Intent(context, Home.class));
        openEventsSection(home, "Dinner");
        View accepted = page(home, "accept");
        assertTrue(shows(accepted, "Dinner") && shows(accepted, "2016-05-20") && shows(accepted, "19:30"));
        // Only the accepted tab offers creating an event.
        assertTrue(accepted.findViewById(R.id.createEventButton).getVisibility() == View.VISIBLE);
        View invited = page(home, "invite");
        assertTrue(shows(invited, "Picnic"));
        assertEquals(View.GONE, invited.findViewById(R.id.createEventButton).getVisibility());
        View declined = page(home, "decline");
        assertEquals(View.VISIBLE, declined.findViewById(R.id.emptyPlaceholder).getVisibility());
        // An empty tab hides its list and shows the placeholder in its place.
        assertEquals(View.GONE, declined.findViewById(R.id.myEventsListView).getVisibility());

        // Back from another section, the tabs are filled again.
        selectSection(home, Home.ABOUT_POSITION);
        openEventsSection(home, "Dinner");
        assertTrue(shows(page(home, "invite"), "Picnic"));

        ListView list = (ListView) page(home, "invite").findViewById(R.id.myEventsListView);
        // Tapping the first invited row starts EventDetail with the tab's status and the event as
        // a JSON string.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = nextStartedActivity(home);
        assertEquals(EventDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("invite", detail.getStringExtra(MyEvents.EVENT_STATUS));
        // The quotes match the name as a JSON string value.
        assertTrue(detail.getStringExtra(MyEvents.EVENT).contains("\"Picnic\""));
    }

    @Test
    public void aPullReloadsTheEventsAndTheSpinnerStops() throws Exception {
        signUp("ann", "Ann");
        createEvent("Picnic", "2016-06-01", null);
        Home home = launch(Home.class, new Intent(context, Home.class));
        openEventsSection(home, "Picnic");
        // Concert is created after the lists were loaded, so it can only appear through the
        // reload.
        createEvent("Concert", "2016-08-01", null);
        WalletBase.pull((SwipeRefreshLayout) page(home, "accept").findViewById(R.id.swipeRefreshLayout));
        // The page is looked up afresh on each check and may be null while the tab is being
        // rebuilt.
        await("the events reloaded", () -> page(home, "accept") != null && shows(page(home, "accept"), "Concert"));
        // Once the reload is done the spinner must be off.
        assertFalse(((SwipeRefreshLayout) page(home, "accept").findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void aNewEventIsSentAndListed() throws Exception {
        signUp("ann", "Ann");
        // Built with a controller so Home's lifecycle can be cycled later to reload the lists.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, new Intent(context, Home.class)).setup();
        Home home = controller.get();
        // No event exists yet, so only the three tabs are awaited.
        openEventsSection(home, null);
        page(home, "accept").findViewById(R.id.createEventButton).performClick();
        CreateEvent create = launch(CreateEvent.class, nextStartedActivity(home));

        // A name and a date are required; nothing is sent without them.
        create.findViewById(R.id.create_event_bt_create).performClick();
        // Without a name the field gets an error and nothing is sent.
        assertTrue(((EditText) create.findViewById(R.id.create_event_name)).getError() != null);
        ((EditText) create.findViewById(R.id.create_event_name)).setText("Team meeting");
        create.findViewById(R.id.create_event_bt_create).performClick();
        // With a name but no date, a required-date message is shown and the activity stays open.
        assertTrue(shows(create.getWindow().getDecorView(), create.getString(R.string.create_event_required_date)));
        assertFalse(create.isFinishing());

        create.findViewById(R.id.create_event_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May, and the list later shows 2016-05-20.
        datePicker.updateDate(2016, 4, 20);
        clickPositive(datePicker);
        create.findViewById(R.id.create_event_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9 hours 5 minutes is listed later as "09:05", zero-padded.
        timePicker.updateTime(9, 5);
        clickPositive(timePicker);
        // The public option is sent as visibility "public", unlike the "private" that createEvent
        // sets.
        create.findViewById(R.id.create_event_radio_public).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) create.findViewById(R.id.create_event_description)).setText("Room 4");
        create.findViewById(R.id.create_event_bt_create).performClick();
        // Creation is asynchronous, and the screen finishes once the request completes.
        await("the event created", create::isFinishing);

        // Home is stopped and restarted, which the await below relies on to fetch the lists again
        // with the new event.
        controller.pause().stop().restart().start().resume();
        await("the new event listed", () -> shows(page(home, "accept"), "Team meeting"));
        View accepted = page(home, "accept");
        assertTrue(shows(accepted, "2016-05-20") && shows(accepted, "09:05"));
        // Read back through the API to check fields the list does not show.
        Event saved = events("accept").get(0);
        assertEquals("public", saved.getVisibility());
        assertEquals("Room 4", saved.getDescription());
    }

    @Test
    public void anInvitedGuestSeesTheEventAndAccepts() throws Exception {
        LoginResponseContent ann = signUp("ann", "Ann");
        signUp("bob", "Bob");
        Event picnic = createEvent("Picnic", "2016-06-01", "12:00");
        invite(picnic, ann.getUser().getUserId());
        switchTo(ann);

        EventDetail detail = openDetail("Picnic", "invite");
        // The guest line joins names with ", ", here the owner Bob and then Ann.
        await("the guests", () -> shows(detail.getWindow().getDecorView(), "Bob, Ann"));
        assertTrue(shows(detail.getWindow().getDecorView(), "2016-06-01") && shows(detail.getWindow().getDecorView(), "12:00"));
        // A guest cannot edit the event.
        assertEquals(View.GONE, detail.findViewById(R.id.event_detail_edit).getVisibility());
        detail.findViewById(R.id.event_detail_accept).performClick();
        await("the answer sent", detail::isFinishing);
        assertEquals(detail.getString(R.string.event_detail_accepted), ShadowToast.getTextOfLatestToast());
        assertEquals("Picnic", events("accept").get(0).getName());
        // Accepting moves the event from the invited list to the accepted one.
        assertTrue(events("invite").isEmpty());
    }

    @Test
    public void theOwnerEditsInvitesAndDeletes() throws Exception {
        LoginResponseContent ann = signUp("ann", "Ann");
        createEvent("Dinner", "2016-05-20", "19:30");
        LoginResponseContent bob = signUp("bob", "Bob");
        Card bobsCard = createCard("Bob Tester", "Cook");
        // Leaves Ann acting, with Bob as her only contact.
        becomeContacts(ann, bob, bobsCard);

        EventDetail detail = openDetail("Dinner", "accept");
        await("the guests", () -> shows(detail.getWindow().getDecorView(), "Ann"));
        // The owner is not offered an accept button.
        assertEquals(View.GONE, detail.findViewById(R.id.event_detail_accept).getVisibility());

        detail.findViewById(R.id.event_detail_edit).performClick();
        // Skips plain starts to reach the edit screen, which was started for a result.
        Intent editIntent = startedForResult(detail).intent;
        CreateEvent edit = launch(CreateEvent.class, editIntent);
        // Opened with an event, CreateEvent shows its edit title and fills the fields from that
        // event.
        assertEquals(edit.getString(R.string.create_event_edit_title), edit.getSupportActionBar().getTitle());
        EditText name = (EditText) edit.findViewById(R.id.create_event_name);
        assertEquals("Dinner", name.getText().toString());
        assertTrue(shows(edit.getWindow().getDecorView(), "19:30"));
        name.setText("Dinner at Ann's");
        edit.findViewById(R.id.create_event_bt_edit).performClick();
        await("the event saved", edit::isFinishing);
        // Edit and detail are launched apart, so the edit result is delivered to EventDetail by
        // hand, with the edit screen's own code and data.
        shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Dinner at Ann's", detail.getSupportActionBar().getTitle().toString());
        assertEquals("Dinner at Ann's", events("accept").get(0).getName());
        // Fields left alone in the edit, such as the time, are kept.
        assertEquals("19:30", events("accept").get(0).getTime());

        detail.findViewById(R.id.event_detail_invite).performClick();
        await("the contacts", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 0 is Bob, the only contact, and the positive button sends the invitation.
        choice.setSelectedIndices(new Integer[]{0});
        choice.getActionButton(DialogAction.POSITIVE).performClick();
        // The guest line now ends with Bob.
        await("the guest invited", () -> shows(detail.getWindow().getDecorView(), "Ann, Bob"));
        // Bob's invited list is checked as Bob, then Ann acts again for the delete.
        switchTo(bob);
        assertEquals("Dinner at Ann's", events("invite").get(0).getName());
        switchTo(ann);

        detail.findViewById(R.id.event_detail_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await("the event deleted", detail::isFinishing);
        assertTrue(events("accept").isEmpty());
    }

    @Test
    public void anExpiredTokenIsRenewedAndOtherErrorsAreShown() throws Exception {
        LoginResponseContent ann = signUp("ann", "Ann");
        LoginResponseContent bob = signUp("bob", "Bob");
        Event picnic = createEvent("Picnic", "2016-06-01", null);
        invite(picnic, ann.getUser().getUserId());
        Event party = createEvent("Party", "2016-07-01", null);
        invite(party, ann.getUser().getUserId());
        switchTo(ann);

        // An answer to an event deleted meanwhile shows an error.
        EventDetail gone = openDetail("Party", "invite");
        switchTo(bob);
        // Party is deleted by its owner after Ann has opened it, so her answer goes to an event
        // that no longer exists.
        deleteEvent(party);
        switchTo(ann);
        gone.findViewById(R.id.event_detail_accept).performClick();
        await("the error", () -> shows(gone.getWindow().getDecorView(), gone.getString(R.string.core_generic_request_error)));
        // On the error the detail stays open.
        assertFalse(gone.isFinishing());

        // The lists, the guests, the answer and the creation are repeated after a renewal.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, new Intent(context, Home.class)).setup();
        Home home = controller.get();
        openEventsSection(home, "Picnic");
        switchTo(bob);
        // Concert reaches Ann only after Home has loaded, so seeing it proves the reload after
        // renewal worked.
        invite(createEvent("Concert", "2016-08-01", null), ann.getUser().getUserId());
        switchTo(ann);
        // Tokens are expired before the restart, so the first list request must renew them.
        server.expireAccessTokens();
        controller.pause().stop().restart().start().resume();
        await("the lists reloaded", () -> shows(page(home, "invite"), "Concert"));

        // The intent is built before expiring because building it opens Home and loads the lists,
        // which would renew the token first.
        Intent picnicDetail = detailIntent("Picnic", "invite");
        server.expireAccessTokens();
        EventDetail detail = launch(EventDetail.class, picnicDetail);
        await("the guests", () -> shows(detail.getWindow().getDecorView(), "Bob, Ann"));
        // Expired again so the answer itself meets an expired token.
        server.expireAccessTokens();
        detail.findViewById(R.id.event_detail_decline).performClick();
        await("the answer sent", detail::isFinishing);
        assertEquals("Picnic", events("decline").get(0).getName());

        // Started directly instead of through Home.
        CreateEvent create = launch(CreateEvent.class, new Intent(context, CreateEvent.class));
        ((EditText) create.findViewById(R.id.create_event_name)).setText("Lunch");
        create.findViewById(R.id.create_event_date).performClick();
        // Accepting the picker's preset date satisfies the date rule.
        clickPositive((DatePickerDialog) ShadowDialog.getLatestDialog());
        server.expireAccessTokens();
        create.findViewById(R.id.create_event_bt_create).performClick();
        await("the event created", create::isFinishing);
        assertEquals("Lunch", events("accept").get(0).getName());

        // An owner with no contacts is told so.
        EventDetail lunch = openDetail("Lunch", "accept");
        lunch.findViewById(R.id.event_detail_invite).performClick();
        await("the message", () -> shows(lunch.getWindow().getDecorView(), lunch.getString(R.string.event_detail_no_contacts)));
    }

    /**
     * The next activity started for a result (the list holds every activity started).
     */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        ShadowActivity.IntentForResult started;
        // Plain starts are recorded too, with a negative request code, so entries are skipped
        // until one started for a result is reached.
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started.requestCode < 0);
        return started;
    }

    private static void clickPositive(android.app.AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button's listener posted, so the chosen date or time reaches the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openEventsSection(Home home, String shown) {
        selectSection(home, NavigationDrawer.EVENT_POSITION);
        // Waits until the declined tab is on screen. When a name is given, it also waits for that
        // name in the accepted or invited tab; with null, it waits for the tabs alone.
        await("the three event lists", () -> page(home, "decline") != null && (shown == null || shows(page(home, "accept"), shown)
                || shows(page(home, "invite"), shown)));
    }

    private static void selectSection(Home home, int position) {
        ListView drawer = (ListView) home.findViewById(R.id.navigationDrawerList);
        // The drawer row at the given position is clicked, with that position passed as both index
        // and id.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown page of the given status in the Events section, or null.
     */
    private static View page(Home home, String status) {
        // Only a MyEvents fragment that is added, has a shown view and has a matching status
        // argument counts, so pager pages that are not visible are skipped.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyEvents && fragment.isAdded() && fragment.getView() != null && fragment.getView().isShown()
                    && status.equals(fragment.getArguments().getString(MyEvents.EVENT_STATUS))) {
                return fragment.getView();
            }
        }
        // Null while no such page is on screen, which is why callers wrap it in await.
        return null;
    }

    private EventDetail openDetail(String name, String status) {
        return launch(EventDetail.class, detailIntent(name, status));
    }

    /**
     * The intent a tap on the event in its tab of the Events section starts.
     */
    private Intent detailIntent(String name, String status) {
        // A fresh Home is opened for each intent, so the tab reflects the server's current state.
        Home home = launch(Home.class, new Intent(context, Home.class));
        openEventsSection(home, name);
        ListView list = (ListView) page(home, status).findViewById(R.id.myEventsListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by the shown name, not by position.
            if (shows(list.getChildAt(i), name)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // The tap's EventDetail intent is the next activity started from that Home.
        return nextStartedActivity(home);
    }

    private void switchTo(LoginResponseContent user) {
        // Both the stored tokens and the session change, so later requests and screens act as this
        // user.
        Util.saveAccessToken(context, user.getAccessToken());
        Util.saveRequestToken(context, user.getRequestToken());
        BinkApplication.getInstance().getSession().setUser(user.getUser());
        Util.saveSession(context, BinkApplication.getInstance().getSession());
    }

    /**
     * The owner of the card shares it with the other user on request, so each lists the other as
     * a contact.
     */
    private void becomeContacts(LoginResponseContent requester, LoginResponseContent owner, Card card) {
        // Acting as the requester, asks for the card to be shared.
        switchTo(requester);
        Recorder requested = new Recorder();
        new RequestCard(context, "TEST", requested.as(RequestCardListener.class)).requestCard(card);
        requested.await("onCardRequested");
        switchTo(owner);
        Recorder notices = new Recorder();
        new NotificationsRequest(context, "TEST", notices.as(NotificationsRequestListener.class)).retrieveNotifications();
        // The owner's first notification is taken as the card request just made.
        Notification notice = (Notification) ((NotificationResponse) notices.await("onNotificationsRequested")).getContents().get(0);
        Recorder answered = new Recorder();
        // Accepting it makes the two users contacts.
        new AcceptCardRequest(context, "TEST", answered.as(AcceptRequestCardListener.class)).answerRequest(notice, "accept");
        answered.await("onAccepted");
        // Ends acting as the requester.
        switchTo(requester);
    }

    private Event createEvent(String name, String date, String time) {
        Event event = new Event();
        event.setName(name);
        event.setDate(date);
        event.setTime(time);
        // Helper events are private; in these tests only the CreateEvent screen sets public.
        event.setVisibility("private");
        Recorder created = new Recorder();
        new EventsRequest(context, "TEST", created.as(EventsRequestListener.class)).createEvent(event);
        // The server's reply holds the created event, with the fields that invite and deleteEvent
        // need.
        return ((EventsResponse) created.await("onEventsRequested")).getContents().get(0);
    }

    private void invite(Event event, String userId) {
        Recorder invited = new Recorder();
        // The single user id is sent as a one-element list.
        new EventsRequest(context, "TEST", invited.as(EventsRequestListener.class)).inviteContacts(event, Collections.singletonList(userId));
        invited.await("onEventsRequested");
    }

    private void deleteEvent(Event event) {
        Recorder deleted = new Recorder();
        // Here the listener goes with the call, not the constructor.
        new EventsRequest(context, "TEST").deleteEvent(event, deleted.as(DeleteEventRequestListener.class));
        deleted.await("onDeleteEventRequested");
    }

    private List<Event> events(String filter) {
        Recorder listed = new Recorder();
        new EventsRequest(context, "TEST", listed.as(EventsRequestListener.class)).getEvents(filter);
        // The filter takes the same status strings as the tabs: accept, invite and decline.
        return ((EventsResponse) listed.await("onEventsRequested")).getContents();
    }
}
