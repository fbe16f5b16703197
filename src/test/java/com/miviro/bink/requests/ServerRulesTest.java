package com.miviro.bink.requests;

import static org.junit.Assert.assertEquals;

import com.miviro.bink.ServerTestCase;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.CreateCardRequestListener;
import com.miviro.bink.interfaces.EventsRequestListener;
import com.miviro.bink.interfaces.LoginRequestListener;
import com.miviro.bink.interfaces.SearchForEventsRequestListener;
import com.miviro.bink.interfaces.UpdateUserRequestListener;
import com.miviro.bink.interfaces.UserRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.Event;
import com.miviro.bink.models.LoginResponse;
import com.miviro.bink.models.LoginResponseContent;
import com.miviro.bink.models.Name;
import com.miviro.bink.models.SearchForEventsResponse;
import com.miviro.bink.models.UpdateUserResponse;
import com.miviro.bink.models.UpdateUserResponseContent;
import com.miviro.bink.models.User;
import com.miviro.bink.util.Util;

import org.junit.Test;

import java.util.Collections;

/**
 * The server rules the jobs rest on, through the app's own request classes.
 */
public class ServerRulesTest extends ServerTestCase {

    @Test
    public void loginWithTheSignHeaderChecksThePassword() {
        signUp("ana", "Ana");
        Recorder login = new Recorder();
        new LoginRequest(context, "TEST", login.as(LoginRequestListener.class)).login(newUser("ana", "Ana"));
        LoginResponseContent content = (LoginResponseContent) ((LoginResponse) login.await("onLoginRequested")).getContents().get(0);
        assertEquals("ana", content.getUser().getUsername());

        User wrong = newUser("ana", "Ana");
        wrong.setPassword("not-the-password");
        Recorder refused = new Recorder();
        new LoginRequest(context, "TEST", refused.as(LoginRequestListener.class)).login(wrong);
        assertEquals(401, ((BaseResponse<?>) refused.await("onLoginRequestError")).getStatus());
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheCallRepeated() {
        signUp("bruno", "Bruno");
        server.expireAccessTokens();
        Recorder expired = new Recorder();
        new SessionUserInfoRequest(context, "TEST", expired.as(UserRequestListener.class)).getSessionUserInfo();
        BaseResponse<?> error = (BaseResponse<?>) expired.await("onUserRequestError");
        assertEquals(401, error.getStatus());
        assertEquals("token_expired", error.getError().getMessage());

        Recorder renewed = new Recorder();
        new AuthorizationTokenRequest(context, "TEST", renewed.as(AuthorizationTokenRequestListener.class)).renewAccessToken();
        renewed.await("onAccessTokenRequested");
        Recorder repeated = new Recorder();
        new SessionUserInfoRequest(context, "TEST", repeated.as(UserRequestListener.class)).getSessionUserInfo();
        LoginResponse response = (LoginResponse) repeated.await("onUserRequested");
        assertEquals("bruno", ((LoginResponseContent) response.getContents().get(0)).getUser().getUsername());
    }

    @Test
    public void aTakenUsernameIsRefused() {
        signUp("carla", "Carla");
        Recorder token = new Recorder();
        new AuthorizationTokenRequest(context, "TEST", token.as(AuthorizationTokenRequestListener.class)).getNewAccessToken();
        token.await("onAccessTokenRequested");
        User again = newUser("carla", "Carla");
        again.setEmail("other@mail.example");
        Recorder duplicate = new Recorder();
        new CreateUserRequest(context, "TEST", duplicate.as(LoginRequestListener.class)).createUser(again, Util.readAccessToken(context));
        BaseResponse<?> error = (BaseResponse<?>) duplicate.await("onLoginRequestError");
        assertEquals(400, error.getStatus());
        assertEquals("duplicate_key", error.getError().getMessage());
    }

    @Test
    public void aCardPastTheFreePlansLimitIsRefusedWith402() {
        signUp("dario", "Dario");
        for (String name : new String[] {"Dario One", "Dario Two", "Dario Three"}) {
            createCard(name, "Clerk");
        }
        Card card = new Card();
        card.setName("Dario Fourth");
        card.setEmails(Collections.singletonList("dario@mail.example"));
        Recorder fourth = new Recorder();
        new CreateCardRequest(context, "TEST", fourth.as(CreateCardRequestListener.class)).createCard(card);
        assertEquals(402, ((BaseResponse<?>) fourth.await("onCreateCardRequestError")).getStatus());
    }

    @Test
    public void eventsAreFoundByName() {
        signUp("elena", "Elena");
        Event event = new Event();
        event.setName("Harbour meetup");
        Recorder created = new Recorder();
        new EventsRequest(context, "TEST", created.as(EventsRequestListener.class)).createEvent(event);
        created.await("onEventsRequested");

        Recorder found = new Recorder();
        new SearchForEventsRequest(context, "TEST", found.as(SearchForEventsRequestListener.class)).searchForEvents("harbour", 0);
        SearchForEventsResponse response = (SearchForEventsResponse) found.await("onSearchForEventsRequested");
        assertEquals(1, response.getCount());
        assertEquals("Harbour meetup", ((Event) response.getContents().get(0)).getName());
    }

    @Test
    public void anUpdatedUserIsKeptByTheServer() {
        signUp("fabio", "Fabio");
        com.miviro.bink.models.UserRequest update = new com.miviro.bink.models.UserRequest();
        update.setName(new Name("Fabian", "Renamed"));
        Recorder updated = new Recorder();
        new UserRequest(context, "TEST", updated.as(UpdateUserRequestListener.class)).updateUser(update);
        UpdateUserResponse response = (UpdateUserResponse) updated.await("onUpdateUserRequested");
        assertEquals("Fabian", ((UpdateUserResponseContent) response.getContents().get(0)).getName().getGivenName());

        Recorder read = new Recorder();
        new SessionUserInfoRequest(context, "TEST", read.as(UserRequestListener.class)).getSessionUserInfo();
        LoginResponse user = (LoginResponse) read.await("onUserRequested");
        assertEquals("Renamed", ((LoginResponseContent) user.getContents().get(0)).getUser().getName().getFamilyName());
    }
}
