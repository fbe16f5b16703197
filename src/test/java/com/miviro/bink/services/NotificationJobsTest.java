package com.miviro.bink.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import com.miviro.bink.ui.activities.Splash;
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
        // cardRequested ends with Ana signed in, so Home shows Ana's centre holding Bruno's
        // request.
        LoginResponseContent bruno = cardRequested()[1];
        Home home = launch(Home.class, null);
        ListView list = (ListView) home.findViewById(R.id.notification_list);
        await("the notification listed", () -> list.getAdapter().getCount() == 1);
        // populateItems builds the row views, so getChildAt(0) is not null before the tap.
        shadowOf(home).clickMenuItem(R.id.action_menu_notification);
        shadowOf(list).populateItems();
        assertEquals("Bruno Tester requested your card",
                ((TextView) list.getChildAt(0).findViewById(R.id.notification_list_view_item_message)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = nextStartedActivity(home);
        assertEquals(ContactCard.class.getName(), opened.getComponent().getClassName());
        // The contact arrives as JSON in the extra, and its id must be the issuer's user id.
        assertEquals(bruno.getUser().getUserId(), ParseUtil.parseJsonToObject(opened.getStringExtra(ContactCard.CONTACT), Contact.class).getId());
    }

    @Test
    public void anEmptyCentreIsRefreshedByPullAndTheBannerAsksForTheActivationEmail() {
        LoginResponseContent ana = signUp("ana", "Ana");
        Card card = createCard("Ana Tester", "Engineer");
        Home home = launch(Home.class, null);
        View placeholder = home.findViewById(R.id.notification_empty_placeholder);
        // Ana has no notifications yet, so the placeholder is shown and the list is gone.
        await("the empty placeholder", () -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.notification_list).getVisibility());

        signUp("bruno", "Bruno");
        requestCard(card);
        signIn(ana);
        // With the tokens expired, the refresh has to renew them before the new request can be
        // listed.
        server.expireAccessTokens();
        // onRefresh is called directly, so no drag gesture is involved.
        centreOf(home).onRefresh();
        ListView list = (ListView) home.findViewById(R.id.notification_list);
        await("the refreshed list", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, placeholder.getVisibility());

        View banner = home.findViewById(R.id.alert_message_layout);
        // A freshly signed-up account is not activated, so the banner shows, and tapping it sends
        // the activation e-mail.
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
        // Expired tokens make the lookup the tap starts fail. The wait dialog must still close,
        // and no activity may start.
        server.expireAccessTokens();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Pending transactions are run so the wait dialog is already attached when it is checked.
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WaitDialog));
        await("the wait closed", () -> home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof WaitDialog));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aDragDownOnAScrolledDrawerListScrollsItInsteadOfRefreshing() {
        // Twelve rows give the drawer list room to scroll.
        invited(12);
        Home home = launch(Home.class, null);
        ListView list = (ListView) home.findViewById(R.id.notification_list);
        await("the notifications listed", () -> list.getAdapter().getCount() == 12);
        shadowOf(home).clickMenuItem(R.id.action_menu_notification);
        list.setSelection(11);
        // Waiting past row 2 makes sure the list can still scroll back up.
        await("the list scrolled down", () -> list.getFirstVisiblePosition() > 2);
        int first = list.getFirstVisiblePosition();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.findViewById(R.id.notifications_container);
        long now = SystemClock.uptimeMillis();
        // This is a 600-pixel drag downward: DOWN at y 100, MOVEs from 150 to 650 in steps of 50,
        // and UP at 700, each stamped now plus y milliseconds.
        for (int y = 100; y <= 700; y += 50) {
            int action = y == 100 ? MotionEvent.ACTION_DOWN : y == 700 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + y, action, 100, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Because the list can still scroll up, it takes the drag and no refresh starts.
        assertFalse(refresh.isRefreshing());
        assertTrue(list.getFirstVisiblePosition() < first);
    }

    // ------------------------------------------------------------ J42 card request answered from a notification

    @Test
    public void pushedCardRequestsStackAndEachIsAcceptedFromItsOwnNotification() {
        // Carla asks for the same card below; after that, get(0) is taken to be the latest
        // request, Carla's.
        LoginResponseContent[] users = cardRequested();
        Notification fromBruno = notifications().get(0);
        Card card = new Card();
        card.setId(fromBruno.getContents().get(0).getCardId());
        LoginResponseContent carla = signUp("carla", "Carla");
        requestCard(card);
        signIn(users[0]);
        Notification fromCarla = notifications().get(0);
        // Both are pushed, so two notifications are posted, each under its own id.
        push(fromBruno);
        push(fromCarla);
        // Tapping the notification body opens Splash.
        assertEquals(Splash.class.getName(), shadowOf(posted(fromCarla).contentIntent).getSavedIntent().getComponent().getClassName());

        // Action 0 accepts. Only Carla's notification and server entry go, and Carla then holds
        // Ana's card.
        awaitStopped(fire(CardRequestNotificationService.class, fromCarla, 0));
        assertFalse(isPosted(fromCarla));
        assertTrue(isPosted(fromBruno));
        assertEquals(1, notifications().size());
        signIn(carla);
        assertEquals("Ana Tester", receivedCards().get(0).getName());

        signIn(users[0]);
        answeredAfterRestart(CardRequestNotificationService.class, fromBruno);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aRefusalIsResentAfterRenewalAndFailuresStopLeavingTheNotification() {
        LoginResponseContent[] users = cardRequested();
        Notification request = notifications().get(0);
        push(request);
        server.expireAccessTokens();
        // Action 1 with expired tokens must renew and resend. Both the posted notification and the
        // server's entry are then gone.
        awaitStopped(fire(CardRequestNotificationService.class, request, 1));
        assertFalse(isPosted(request));
        assertTrue(notifications().isEmpty());

        // A notification the server does not know: it answers 404, the service stops and the
        // notification stays.
        request.setId(request.getId() + 100);
        // A 404 answer must stop the service and leave the notification posted.
        push(request);
        awaitStopped(fire(CardRequestNotificationService.class, request, 0));
        assertTrue(isPosted(request));

        // A renewal that fails stops the service too.
        server.expireAccessTokens();
        // An unknown request token makes the renewal fail.
        Util.saveRequestToken(context, "unknown");
        awaitStopped(fire(CardRequestNotificationService.class, request, 0));
        assertTrue(isPosted(request));

        // Bruno must renew too, since the tokens were expired above; having no received cards
        // shows the refusal reached the server.
        signIn(users[1]);
        renew();
        assertTrue(receivedCards().isEmpty());
    }

    // ------------------------------------------------------------ J43 event invitation accepted from a notification

    @Test
    public void aPushedEventInvitationIsAcceptedFromItsNotification() {
        String eventId = invited(1);
        Notification invite = notifications().get(0);
        push(invite);
        // An invitation's notification carries a single action.
        assertEquals(1, posted(invite).actions.length);

        awaitStopped(fire(EventRequestNotificationService.class, invite, 0));
        assertFalse(isPosted(invite));
        assertTrue(notifications().isEmpty());
        assertEquals(eventId, acceptedEvents().get(0).getId());

        // The invitation is pushed again so it is posted for the restart case.
        push(invite);
        answeredAfterRestart(EventRequestNotificationService.class, invite);
    }

    @Test
    public void anInvitationIsResentAfterRenewalAndFailuresStopLeavingTheNotification() {
        String eventId = invited(1);
        Notification invite = notifications().get(0);
        push(invite);
        server.expireAccessTokens();
        awaitStopped(fire(EventRequestNotificationService.class, invite, 0));
        assertFalse(isPosted(invite));
        assertEquals(eventId, acceptedEvents().get(0).getId());

        // An event that is gone: the server answers 404, the service stops and the notification stays.
        invite.getContents().get(0).setEventId("missing");
        push(invite);
        awaitStopped(fire(EventRequestNotificationService.class, invite, 0));
        assertTrue(isPosted(invite));

        // Same case as the card request: an expired token plus a failed renewal leaves the
        // notification posted.
        server.expireAccessTokens();
        Util.saveRequestToken(context, "unknown");
        awaitStopped(fire(EventRequestNotificationService.class, invite, 0));
        assertTrue(isPosted(invite));
    }

    // ------------------------------------------------------------ J41 push registration

    @Test
    public void homeRegistersForPushKeepingTheEndpointThatUnsubscribeRemoves() {
        signUp("ana", "Ana");
        // A fixed device id gives the registration below a known device.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Home only starts the registration service; here it is built and run by hand.
        Intent register = shadowOf(launch(Home.class, null)).getNextStartedService();
        awaitStopped(Robolectric.buildService(PushListenerService.class, register).create().startCommand(0, 1).get());
        String endpoint = Util.readArnEndpoint(context);
        assertEquals(Collections.singleton(endpoint), server.subscriptions());
        // A second subscription from the same device returns the endpoint already kept.
        assertEquals(endpoint, subscribe("registration-2"));

        Recorder unsubscribed = new Recorder();
        new GcmRequest(context, "TEST", unsubscribed.as(GcmRequestListener.class)).unsubscribe();
        unsubscribed.await("onUnsubscribeToGCMRequested");
        assertTrue(server.subscriptions().isEmpty());

        server.expireAccessTokens();
        Recorder expired = new Recorder();
        new GcmRequest(context, "TEST", expired.as(GcmRequestListener.class)).subscribe("registration-3");
        // With expired tokens, subscribe fails with "token_expired" instead of renewing, and
        // unsubscribe also reports an error.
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
     * Ana's events with Bruno invited; Bruno is signed in. Returns the last event's id.
     */
    private String invited(int count) {
        LoginResponseContent ana = signUp("ana", "Ana");
        LoginResponseContent bruno = signUp("bruno", "Bruno");
        signIn(ana);
        Event event = new Event();
        // With count 0, the returned id is that of a blank Event that was never sent.
        for (int i = 0; i < count; i++) {
            event = new Event();
            event.setName("Launch party");
            Recorder created = new Recorder();
            new EventsRequest(context, "TEST", created.as(EventsRequestListener.class)).createEvent(event);
            // The server's copy replaces the local one, so the invite and the returned id use the
            // server's event id.
            event = (Event) ((EventsResponse) created.await("onEventsRequested")).getContents().get(0);
            Recorder invited = new Recorder();
            new EventsRequest(context, "TEST", invited.as(EventsRequestListener.class)).inviteContacts(event, Collections.singletonList(bruno.getUser().getUserId()));
            invited.await("onEventsRequested");
        }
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

    private List<Card> receivedCards() {
        Recorder received = new Recorder();
        new MyReceivedCardsRequest(context, "TEST", received.as(MyReceivedCardsRequestListener.class)).requestMyReceivedCards(0);
        return ((CardsResponse) received.await("onMyReceivedCardsRequested")).getContents();
    }

    /**
     * Delivers the notification as the push host does: the listener service started with the message.
     */
    private void push(Notification notification) {
        // The notification travels as JSON in the "notification" extra.
        Intent message = new Intent(context, PushListenerService.class).putExtra("from", "000000000000")
                .putExtra("notification", ParseUtil.parseObjectToJson(notification));
        Robolectric.buildService(PushListenerService.class, message).create().startCommand(0, 1);
    }

    /**
     * Taps an action of the posted notification: its PendingIntent starts the service.
     */
    private <T extends Service> T fire(Class<T> service, Notification notification, int action) {
        // The action's PendingIntent is checked to target the expected service before that service
        // is started.
        Intent intent = shadowOf(posted(notification).actions[action].actionIntent).getSavedIntent();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    /**
     * Taps Accept with the answer failing (the renewal is refused), as a process killed before the
     * answer leaves it; then starts the service again as the system does: with the tap redelivered,
     * or with none after a sticky start. The answer goes and the notification is dismissed.
     */
    private void answeredAfterRestart(Class<? extends Service> service, Notification notification) {
        // The working request token is kept aside so the second start can renew.
        String requestToken = Util.readRequestToken(context);
        server.expireAccessTokens();
        Util.saveRequestToken(context, "unknown");
        Intent tapped = shadowOf(posted(notification).actions[0].actionIntent).getSavedIntent();
        Service killed = Robolectric.buildService(service, tapped).create().get();
        // START_REDELIVER_INTENT means the system restarts the service with the same intent.
        // Otherwise the restart gets a null intent, as after a sticky start.
        Intent again = killed.onStartCommand(tapped, 0, 1) == Service.START_REDELIVER_INTENT ? tapped : null;
        awaitStopped(killed);
        // The failed answer must leave the notification posted.
        assertTrue(isPosted(notification));
        Util.saveRequestToken(context, requestToken);
        // The restart comes with the redelivery flag and a new start id, 2.
        awaitStopped(Robolectric.buildService(service, again).create().startCommand(Service.START_FLAG_REDELIVERY, 2).get());
        assertFalse(isPosted(notification));
    }

    private static void awaitStopped(Service service) {
        // isStoppedBySelf holds only once the service has called stopSelf.
        await("the service stopping itself", () -> shadowOf(service).isStoppedBySelf());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private android.app.Notification posted(Notification notification) {
        // The posted notification is looked up under the model's id.
        return shadowOf(notificationManager()).getNotification(notification.getId());
    }

    private boolean isPosted(Notification notification) {
        return posted(notification) != null;
    }

    private static NotificationCenter centreOf(Home home) {
        return (NotificationCenter) home.getSupportFragmentManager().findFragmentById(R.id.notification_center);
    }
}
