package com.miviro.bink.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.ServerTestCase;
import com.miviro.bink.interfaces.CreateCardRequestListener;
import com.miviro.bink.interfaces.RequestCardListener;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.CardWrapper;
import com.miviro.bink.models.Contact;
import com.miviro.bink.models.CreateCardResponse;
import com.miviro.bink.models.LoginResponseContent;
import com.miviro.bink.models.Permission;
import com.miviro.bink.models.RequestCardResponse;
import com.miviro.bink.requests.CreateCardRequest;
import com.miviro.bink.requests.RequestCard;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.dialogs.WaitDialog;


import java.lang.reflect.Field;
import java.util.Collections;

/**
 * Users, cards and shares made through the app's own requests, and what the screens show.
 */
abstract class WalletBase extends ServerTestCase {

    /**
     * A user and a card of theirs.
     */
    static final class Owner {
        LoginResponseContent account;
        Card card;
    }

    /**
     * Signs a user up with a card; a permission other than null ("allow", "notify", "restrict")
     * replaces the default notify, as the Profile's privacy option does.
     */
    protected Owner owner(String username, String givenName, Card card, String permission) {
        Owner owner = new Owner();
        owner.account = signUp(username, givenName);
        // The email is set before createCard, so it is sent with the card and ties the card to the
        // new account.
        card.setEmails(Collections.singletonList(owner.account.getUser().getEmail()));
        Recorder created = new Recorder();
        new CreateCardRequest(context, "TEST", created.as(CreateCardRequestListener.class)).createCard(card);
        // The server's copy is kept rather than the argument, because later calls use its id and
        // only the server's copy carries one.
        owner.card = ((CardWrapper) ((CreateCardResponse) created.await("onCreateCardRequested")).getContents().get(0)).getCard();
        // A null permission leaves the card on the default notify.
        if (permission != null) {
            Recorder updated = new Recorder();
            new CreateCardRequest(context, "TEST", updated.as(CreateCardRequestListener.class))
                    .updateCardPermission(owner.card.getId(), new Permission("request_card", permission));
            // This waits for the update, so a card requested straight after already has its new
            // permission.
            updated.await("onCreateCardRequested");
        }
        return owner;
    }

    protected Owner owner(String username, String givenName, String occupation, String permission) {
        Card card = new Card();
        card.setName(givenName + " card");
        card.setOccupation(occupation);
        return owner(username, givenName, card, permission);
    }

    /**
     * The signed-in user requests the card; the server shares an "allow" card at once.
     */
    protected RequestCardResponse requestCard(Card card) {
        Recorder requested = new Recorder();
        new RequestCard(context, "TEST", requested.as(RequestCardListener.class)).requestCard(card);
        return (RequestCardResponse) requested.await("onCardRequested");
    }

    /**
     * Home on the wallet once its requests have answered: the grids that carry their data have
     * replaced the first, empty ones.
     */
    protected Home wallet() {
        Home home = launch(Home.class, new Intent(context, Home.class));
        // The wallet counts as loaded once no WaitDialog is attached to Home.
        await("the wallet loaded", () -> !waitDialogShown(home));
        return home;
    }

    static int count(AbsListView list) {
        // A grid with no adapter yet counts as empty instead of failing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * A pull on the refresh layout, which the grids allow only at their top.
     */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // Pulling a disabled layout would test a gesture the user cannot make, since the grid is
        // not at its top.
        assertTrue(layout.isEnabled());
        // setRefreshing(true) does not notify the listener, so the private listener is read and
        // called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * The contact a ContactCard intent carries.
     */
    static Contact contactOf(Intent intent) {
        // A wrong target fails here, before the extra is parsed as a Contact.
        assertEquals("com.miviro.bink.ui.activities.ContactCard", intent.getComponent().getClassName());
        return (Contact) ParseUtil.parseJsonToObject(intent.getStringExtra("contact"), Contact.class);
    }

    static boolean waitDialogShown(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only a WaitDialog that is currently added counts. A null entry from the fragment
            // manager fails the instanceof check.
            if (fragment instanceof WaitDialog && fragment.isAdded()) {
                return true;
            }
        }
        return false;
    }

    static void started(Activity activity, String action, String data) {
        // Each call consumes the next started intent, so checks run in launch order. If nothing
        // was started, intent is null and this throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }
}
