package com.miviro.bink.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miviro.androidframework.util.file.SharedPreferencesUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.R;
import com.miviro.bink.ServerTestCase;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.EventsRequestListener;
import com.miviro.bink.interfaces.GcmRequestListener;
import com.miviro.bink.interfaces.MyReceivedCardsRequestListener;
import com.miviro.bink.interfaces.NotificationsRequestListener;
import com.miviro.bink.interfaces.RequestCardListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.Contact;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.models.Event;
import com.miviro.bink.models.EventsResponse;
import com.miviro.bink.models.GCMSubscription;
import com.miviro.bink.models.GCMSubscriptionResponse;
import com.miviro.bink.models.LoginResponseContent;
import com.miviro.bink.models.Notification;
import com.miviro.bink.models.NotificationResponse;
import com.miviro.bink.requests.AuthorizationTokenRequest;
import com.miviro.bink.requests.EventsRequest;
import com.miviro.bink.requests.GcmRequest;
import com.miviro.bink.requests.MyReceivedCardsRequest;
import com.miviro.bink.requests.NotificationsRequest;
import com.miviro.bink.requests.RequestCard;
import com.miviro.bink.ui.activities.ContactCard;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.dialogs.WaitDialog;
import com.miviro.bink.ui.fragments.NotificationCenter;
import com.miviro.bink.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

/**
 * The notification centre in Home's end drawer, the two services a notification's action starts,
 * and the push registration, against the stand-in server.
 */
public class NotificationJobsTest extends ServerTestCase {

    // ------------------------------------------------------------ J40 notification centre

    @Test
    public void theCentreListsTheNotificationsAndATapOpensTheIssuersCard() {
        LoginResponseContent bruno = cardRequested()[1];
        Home home = launch(Home.class, null);
        ListView list = (ListView) home.findViewById(R.id.notification_list);
        await("the notification listed", () -> list.getAdapter().getCount() == 1);
        shadowOf(home).clickMenuItem(R.id.action_menu_notification);
        shadowOf(list).populateItems();
        assertEquals("Bruno Tester requested your card",
                ((TextView) list.getChildAt(0).findViewById(R.id.notification_list_view_item_message)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = nextStartedActivity(home);
        assertEquals(ContactCard.class.getName(), opened.getComponent().getClassName());
        assertEquals(bruno.getUser().getUserId(), ParseUtil.parseJsonToObject(opened.getStringExtra(ContactCard.CONTACT), Contact.class).getId());
    }

    @Test
    public void anEmptyCentreIsRefreshedByPullAndTheBannerAsksForTheActivationEmail() {
        LoginResponseContent ana = signUp("ana", "Ana");
        Card card = createCard("Ana Tester", "Engineer");
        Home home = launch(Home.class, null);
        View placeholder = home.findViewById(R.id.notification_empty_placeholder);
        await("the empty placeholder", () -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.notification_list).getVisibility());

        signUp("bruno", "Bruno");
        requestCard(card);
        signIn(ana);
        server.expireAccessTokens();
        centreOf(home).onRefresh();
        ListView list = (ListView) home.findViewById(R.id.notification_list);
        await("the refreshed list", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, placeholder.getVisibility());

        View banner = home.findViewById(R.id.alert_message_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(home.getString(R.string.home_account_not_activated),
                ((TextView) home.findViewById(R.id.alert_message_textview)).getText().toString());
        banner.performClick();
        await("the activation e-mail message", () -> shows(home.getWindow().getDecorView(), home.getString(R.string.home_activation_email_sent)));
    }

    @Test
    public void aFailedIssuerLookupClosesTheWait() {
        cardRequested();
        Home home = launch(Home.class, null);
        ListView list = (ListView) home.findViewById(R.id.notification_list);
        await("the notification listed", () -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        server.expireAccessTokens();
        list.performItemClick(list.getChildAt(0), 0, 0);
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WaitDialog));
        await("the wait closed", () -> home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof WaitDialog));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ------------------------------------------------------------ J42 card request answered from a notification

    @Test
    public void aCardRequestIsAcceptedFromTheNotificationAction() {
        LoginResponseContent[] users = cardRequested();
        Notification request = notifications().get(0);
        assertEquals("card_request", request.getType());
        post(request);

        awaitStopped(startCardService(request, "accept"));
        assertFalse(isPosted(request));
        assertTrue(notifications().isEmpty());
        signIn(users[1]);
        Recorder received = new Recorder();
        new MyReceivedCardsRequest(context, "TEST", received.as(MyReceivedCardsRequestListener.class)).requestMyReceivedCards(0);
        CardsResponse cards = (CardsResponse) received.await("onMyReceivedCardsRequested");
        assertEquals(1, cards.getContents().size());
        assertEquals("Ana Tester", cards.getContents().get(0).getName());
    }

    @Test
    public void aRefusalIsResentAfterRenewalAndFailuresStopLeavingTheNotification() {
        LoginResponseContent[] users = cardRequested();
        Notification request = notifications().get(0);
        post(request);
        server.expireAccessTokens();
        awaitStopped(startCardService(request, "refuse"));
        assertFalse(isPosted(request));
        assertTrue(notifications().isEmpty());

        // A notification the server does not know: it answers 404, the service stops and the
        // notification stays.
        request.setId(request.getId() + 100);
        post(request);
        awaitStopped(startCardService(request, "accept"));
        assertTrue(isPosted(request));

        // A renewal that fails stops the service too.
        server.expireAccessTokens();
        Util.saveRequestToken(context, "unknown");
        awaitStopped(startCardService(request, "accept"));
        assertTrue(isPosted(request));

        signIn(users[1]);
        renew();
        Recorder received = new Recorder();
        new MyReceivedCardsRequest(context, "TEST", received.as(MyReceivedCardsRequestListener.class)).requestMyReceivedCards(0);
        assertTrue(((CardsResponse) received.await("onMyReceivedCardsRequested")).getContents().isEmpty());
    }

    // ------------------------------------------------------------ J43 event invitation accepted from a notification

    @Test
    public void anEventInvitationIsAcceptedFromTheNotificationAction() {
        String eventId = invited();
        Notification invite = notifications().get(0);
        assertEquals("event_invite", invite.getType());
        post(invite);

        awaitStopped(startEventService(invite));
        assertFalse(isPosted(invite));
        assertTrue(notifications().isEmpty());
        assertEquals(eventId, acceptedEvents().get(0).getId());
    }

    @Test
    public void anInvitationIsResentAfterRenewalAndFailuresStopLeavingTheNotification() {
        String eventId = invited();
        Notification invite = notifications().get(0);
        post(invite);
        server.expireAccessTokens();
        awaitStopped(startEventService(invite));
        assertFalse(isPosted(invite));
        assertEquals(eventId, acceptedEvents().get(0).getId());

        // An event that is gone: the server answers 404, the service stops and the notification stays.
        invite.getContents().get(0).setEventId("missing");
        post(invite);
        awaitStopped(startEventService(invite));
        assertTrue(isPosted(invite));

        server.expireAccessTokens();
        Util.saveRequestToken(context, "unknown");
        awaitStopped(startEventService(invite));
        assertTrue(isPosted(invite));
    }

    // ------------------------------------------------------------ J41 push registration

    @Test
    public void subscribeAndUnsubscribeReachTheServer() {
        signUp("ana", "Ana");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        String endpoint = subscribe("registration-1");
        assertNotNull(endpoint);
        assertEquals(endpoint, subscribe("registration-2"));

        // The endpoint is kept as the push listener, which the tree lacks, would keep it.
        SharedPreferencesUtil.write(context, "bink_preferences", "arn_endpoint", endpoint);
        Recorder unsubscribed = new Recorder();
        new GcmRequest(context, "TEST", unsubscribed.as(GcmRequestListener.class)).unsubscribe();
        unsubscribed.await("onUnsubscribeToGCMRequested");
        assertNotEquals(endpoint, subscribe("registration-2"));

        server.expireAccessTokens();
        Recorder expired = new Recorder();
        new GcmRequest(context, "TEST", expired.as(GcmRequestListener.class)).subscribe("registration-3");
        assertEquals("token_expired", ((BaseResponse<?>) expired.await("onSubscribeToGcmRequestError")).getError().getMessage());
        Recorder refused = new Recorder();
        new GcmRequest(context, "TEST", refused.as(GcmRequestListener.class)).unsubscribe();
        refused.await("onUnsubscribeToGCMRequestError");
    }

    // ------------------------------------------------------------ helpers

    /**
     * Ana with a card, Bruno asking for it: Ana gets a card request and is signed in again.
     */
    private LoginResponseContent[] cardRequested() {
        LoginResponseContent ana = signUp("ana", "Ana");
        Card card = createCard("Ana Tester", "Engineer");
        LoginResponseContent bruno = signUp("bruno", "Bruno");
        requestCard(card);
        signIn(ana);
        return new LoginResponseContent[] {ana, bruno};
    }

    /**
     * Ana's event with Bruno invited; Bruno is signed in. Returns the event's id.
     */
    private String invited() {
        LoginResponseContent ana = signUp("ana", "Ana");
        LoginResponseContent bruno = signUp("bruno", "Bruno");
        signIn(ana);
        Event event = new Event();
        event.setName("Launch party");
        Recorder created = new Recorder();
        new EventsRequest(context, "TEST", created.as(EventsRequestListener.class)).createEvent(event);
        event = (Event) ((EventsResponse) created.await("onEventsRequested")).getContents().get(0);
        Recorder invited = new Recorder();
        new EventsRequest(context, "TEST", invited.as(EventsRequestListener.class)).inviteContacts(event, Collections.singletonList(bruno.getUser().getUserId()));
        invited.await("onEventsRequested");
        signIn(bruno);
        return event.getId();
    }

    private void requestCard(Card card) {
        Recorder requested = new Recorder();
        new RequestCard(context, "TEST", requested.as(RequestCardListener.class)).requestCard(card);
        requested.await("onCardRequested");
    }

    private void renew() {
        Recorder renewed = new Recorder();
        new AuthorizationTokenRequest(context, "TEST", renewed.as(AuthorizationTokenRequestListener.class)).renewAccessToken();
        renewed.await("onAccessTokenRequested");
    }

    private List<Notification> notifications() {
        Recorder listed = new Recorder();
        new NotificationsRequest(context, "TEST", listed.as(NotificationsRequestListener.class)).retrieveNotifications();
        return ((NotificationResponse) listed.await("onNotificationsRequested")).getContents();
    }

    private List<Event> acceptedEvents() {
        Recorder listed = new Recorder();
        new EventsRequest(context, "TEST", listed.as(EventsRequestListener.class)).getEvents("accept");
        return ((EventsResponse) listed.await("onEventsRequested")).getContents();
    }

    private String subscribe(String registrationId) {
        Recorder subscribed = new Recorder();
        new GcmRequest(context, "TEST", subscribed.as(GcmRequestListener.class)).subscribe(registrationId);
        return ((GCMSubscription) ((GCMSubscriptionResponse) subscribed.await("onSubscribeToGcmRequested")).getContents().get(0)).getEndpointArn();
    }

    private Service startCardService(Notification notification, String action) {
        Intent intent = new Intent(context, CardRequestNotificationService.class)
                .putExtra("notification", ParseUtil.parseObjectToJson(notification))
                .putExtra("notification_action", action);
        return Robolectric.buildService(CardRequestNotificationService.class, intent).create().startCommand(0, 1).get();
    }

    private Service startEventService(Notification notification) {
        Intent intent = new Intent(context, EventRequestNotificationService.class)
                .putExtra("notification", ParseUtil.parseObjectToJson(notification))
                .putExtra("notification_action", "accept");
        return Robolectric.buildService(EventRequestNotificationService.class, intent).create().startCommand(0, 1).get();
    }

    private static void awaitStopped(Service service) {
        await("the service stopping itself", () -> shadowOf(service).isStoppedBySelf());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows the notification under its id, as the push handler the tree lacks would.
     */
    private void post(Notification notification) {
        notificationManager().notify(notification.getId(), new android.app.Notification());
    }

    private boolean isPosted(Notification notification) {
        return shadowOf(notificationManager()).getNotification(notification.getId()) != null;
    }

    private static NotificationCenter centreOf(Home home) {
        return (NotificationCenter) home.getSupportFragmentManager().findFragmentById(R.id.notification_center);
    }
}
