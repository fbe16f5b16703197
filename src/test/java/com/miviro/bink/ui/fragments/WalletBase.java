package com.miviro.bink.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.ServerTestCase;
import com.miviro.bink.application.BinkApplication;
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
import com.miviro.bink.ui.dialogs.WaitDialog;
import com.miviro.bink.util.Util;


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
        card.setEmails(Collections.singletonList(owner.account.getUser().getEmail()));
        Recorder created = new Recorder();
        new CreateCardRequest(context, "TEST", created.as(CreateCardRequestListener.class)).createCard(card);
        owner.card = ((CardWrapper) ((CreateCardResponse) created.await("onCreateCardRequested")).getContents().get(0)).getCard();
        if (permission != null) {
            Recorder updated = new Recorder();
            new CreateCardRequest(context, "TEST", updated.as(CreateCardRequestListener.class))
                    .updateCardPermission(owner.card.getId(), new Permission("request_card", permission));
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
     * Makes the user the signed-in one again, as a saved session does.
     */
    protected void signIn(LoginResponseContent account) {
        Util.saveAccessToken(context, account.getAccessToken());
        Util.saveRequestToken(context, account.getRequestToken());
        BinkApplication.getInstance().getSession().setUser(account.getUser());
        Util.saveSession(context, BinkApplication.getInstance().getSession());
    }

    /**
     * The signed-in user requests the card; the server shares an "allow" card at once.
     */
    protected RequestCardResponse requestCard(Card card) {
        Recorder requested = new Recorder();
        new RequestCard(context, "TEST", requested.as(RequestCardListener.class)).requestCard(card);
        return (RequestCardResponse) requested.await("onCardRequested");
    }

    static int count(AbsListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * Scrolls to the row, which binds it (and may page in more), and returns it.
     */
    static View row(AbsListView list, int position) {
        list.setSelection(position);
        await("row " + position + " laid out", () -> {
            list.requestLayout();
            return position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition();
        });
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(AbsListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static void tap(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
    }

    /**
     * A pull on the refresh layout, which the grids allow only at their top.
     */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        assertTrue(layout.isEnabled());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * The contact a ContactCard intent carries.
     */
    static Contact contactOf(Intent intent) {
        assertEquals("com.miviro.bink.ui.activities.ContactCard", intent.getComponent().getClassName());
        return (Contact) ParseUtil.parseJsonToObject(intent.getStringExtra("contact"), Contact.class);
    }

    static boolean waitDialogShown(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WaitDialog && fragment.isAdded()) {
                return true;
            }
        }
        return false;
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void started(Activity activity, String action, String data) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }
}
