/*
 * Drives two request classes directly against the StubServer that ServerTestCase starts fresh for
 * each test, after signUp has made a user and stored that user's tokens and session in the shared
 * context. Each request gets a Recorder proxy as its listener. Recorder.await runs the main looper
 * until the first callback arrives, checks the callback's name and returns its first argument,
 * which the test casts to the response model it expects. One test creates an event and then
 * searches for it; the other updates the user and then reads the session user back.
 */
package com.miviro.bink.requests;

import static org.junit.Assert.assertEquals;

import com.miviro.bink.ServerTestCase;
import com.miviro.bink.interfaces.EventsRequestListener;
import com.miviro.bink.interfaces.SearchForEventsRequestListener;
import com.miviro.bink.interfaces.UpdateUserRequestListener;
import com.miviro.bink.interfaces.UserRequestListener;
import com.miviro.bink.models.Event;
import com.miviro.bink.models.LoginResponse;
import com.miviro.bink.models.LoginResponseContent;
import com.miviro.bink.models.Name;
import com.miviro.bink.models.SearchForEventsResponse;
import com.miviro.bink.models.UpdateUserResponse;
import com.miviro.bink.models.UpdateUserResponseContent;

import org.junit.Test;

/**
 * The public calls no screen makes, through the app's own request classes.
 */
public class ServerRulesTest extends ServerTestCase {

    @Test
    public void eventsAreFoundByName() {
        // signUp stores this user's tokens and session in the context that each request below is
        // built with.
        signUp("elena", "Elena");
        Event event = new Event();
        event.setName("Harbour meetup");
        Recorder created = new Recorder();
        new EventsRequest(context, "TEST", created.as(EventsRequestListener.class)).createEvent(event);
        // Waiting for the create callback before searching makes sure the event exists when the
        // search is sent; without it the two calls could race.
        created.await("onEventsRequested");

        Recorder found = new Recorder();
        // The search text is lower case and only part of the name "Harbour meetup", yet exactly
        // one match is expected.
        new SearchForEventsRequest(context, "TEST", found.as(SearchForEventsRequestListener.class)).searchForEvents("harbour", 0);
        SearchForEventsResponse response = (SearchForEventsResponse) found.await("onSearchForEventsRequested");
        assertEquals(1, response.getCount());
        assertEquals("Harbour meetup", ((Event) response.getContents().get(0)).getName());
    }

    @Test
    public void anUpdatedUserIsKeptByTheServer() {
        signUp("fabio", "Fabio");
        // The model class shares its simple name with requests.UserRequest from this package,
        // which is used a few lines below, so it is written out in full.
        com.miviro.bink.models.UserRequest update = new com.miviro.bink.models.UserRequest();
        update.setName(new Name("Fabian", "Renamed"));
        Recorder updated = new Recorder();
        new UserRequest(context, "TEST", updated.as(UpdateUserRequestListener.class)).updateUser(update);
        UpdateUserResponse response = (UpdateUserResponse) updated.await("onUpdateUserRequested");
        assertEquals("Fabian", ((UpdateUserResponseContent) response.getContents().get(0)).getName().getGivenName());

        // A separate read through the session-user call shows that the server kept the change, and
        // did not just echo it in the update reply.
        Recorder read = new Recorder();
        new SessionUserInfoRequest(context, "TEST", read.as(UserRequestListener.class)).getSessionUserInfo();
        LoginResponse user = (LoginResponse) read.await("onUserRequested");
        assertEquals("Renamed", ((LoginResponseContent) user.getContents().get(0)).getUser().getName().getFamilyName());
    }
}
