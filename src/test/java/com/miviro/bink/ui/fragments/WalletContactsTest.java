/*
 * Robolectric tests of Home's three grids (contacts, received cards and cards by occupation), fed
 * by the test server. Each test sets up owners and a signed-up viewer and waits for the grids to
 * fill. It then pages, refreshes, taps cells, opens cell options or empties the lists, and checks
 * the cells shown and the activities started. Paging is driven by binding the last loaded cell,
 * and refreshing by a pull on each grid's SwipeRefreshLayout. Several tests expire tokens first to
 * check that these loads still complete.
 */
package com.miviro.bink.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.miviro.bink.LaunchApp;
import com.miviro.bink.R;
import com.miviro.bink.interfaces.DeleteCardRequestListener;
import com.miviro.bink.interfaces.MyReceivedCardsRequestListener;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.models.LoginResponseContent;
import com.miviro.bink.requests.DeleteCardRequest;
import com.miviro.bink.requests.MyReceivedCardsRequest;
import com.miviro.bink.ui.activities.Home;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Contacts section (Home's first): contacts, received cards and cards by occupation.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WalletContactsTest extends WalletBase {

    /**
     * Set by elevenSharedCards or by the report-and-delete test; the renewal test signs back in
     * with it after creating another owner.
     */
    private LoginResponseContent viewer;

    /**
     * Eleven owners share their cards with the viewer: names A..K, occupations A..K, received in
     * that order (the newest card comes first in the received tab).
     */
    private List<Owner> elevenSharedCards() {
        List<Owner> owners = new ArrayList<>();
        for (char c = 'A'; c <= 'K'; c++) {
            // The owners are created before the viewer signs up. Their cards are then requested in
            // A..K order, so newest first the received tab starts with OwnerK's card, and OwnerA's
            // card comes eleventh.
            owners.add(owner("owner" + c, "Owner" + c, "Occupation " + c, "allow"));
        }
        viewer = signUp("viewer", "Vera");
        for (Owner owner : owners) {
            requestCard(owner.card);
        }
        return owners;
    }

    @Test
    public void theTabsShowTheServersGridsTenAtATimeAndACellOpensTheContact() throws Exception {
        List<Owner> owners = elevenSharedCards();
        Home home = wallet();
        GridView contacts = (GridView) home.findViewById(R.id.gridView);
        GridView cards = (GridView) home.findViewById(R.id.card_grid_view);
        GridView occupations = (GridView) home.findViewById(R.id.my_received_grid);
        // Eleven cards exist but each grid first shows ten, so the first page holds ten entries.
        await("three tabs loaded", () -> count(contacts) == 10 && count(cards) == 10 && count(occupations) == 10);
        LaunchApp.saveScreen(home.getWindow().getDecorView(), new File("target/screens/wallet-contacts.png"));
        assertFalse(waitDialogShown(home));

        assertEquals("OwnerA", text(contacts, 0, R.id.textViewContactName));
        // The last loaded cell is bound twice (again as a scroll stops) before the page answers.
        contacts.getAdapter().getView(9, null, contacts);
        contacts.getAdapter().getView(9, null, contacts);
        text(contacts, 9, R.id.textViewContactName);
        // Eleven cells after paging means the second page brought the one remaining entry.
        await("contacts paged", () -> count(contacts) == 11);
        assertEquals("OwnerK", text(contacts, 10, R.id.textViewContactName));
        // Received cards come newest first, so OwnerK's card leads and OwnerA's card lands at
        // index 10 once paged.
        assertEquals("OwnerK card", text(cards, 0, R.id.textViewName));
        cards.getAdapter().getView(9, null, cards);
        cards.getAdapter().getView(9, null, cards);
        text(cards, 9, R.id.textViewName);
        await("received cards paged", () -> count(cards) == 11);
        assertEquals("OwnerA card", text(cards, 10, R.id.textViewName));
        // The occupation grid runs A..K, and each cell also names the card, so cell 10 pairs
        // Occupation K with OwnerK card.
        assertEquals("Occupation A", text(occupations, 0, R.id.textViewName));
        occupations.getAdapter().getView(9, null, occupations);
        occupations.getAdapter().getView(9, null, occupations);
        text(occupations, 9, R.id.textViewName);
        await("cards by occupation paged", () -> count(occupations) == 11);
        assertEquals("Occupation K", text(occupations, 10, R.id.textViewName));
        assertEquals("OwnerK card", text(occupations, 10, R.id.textViewOccupation));

        home.findViewById(R.id.addButton).performClick();
        // The add button starts SendCards; each following tap starts an activity whose contact id
        // contactOf reads back.
        assertEquals("com.miviro.bink.ui.activities.SendCards", nextStartedActivity(home).getComponent().getClassName());
        tap(contacts, 10);
        assertEquals(owners.get(10).account.getUser().getUserId(), contactOf(nextStartedActivity(home)).getId());
        tap(cards, 10);
        // Cell 10 of the received grid is the oldest card, owner A's; cell 1 of the occupation
        // grid is owner B's.
        assertEquals(owners.get(0).account.getUser().getUserId(), contactOf(nextStartedActivity(home)).getId());
        tap(occupations, 1);
        assertEquals(owners.get(1).account.getUser().getUserId(), contactOf(nextStartedActivity(home)).getId());
        // Each page was added once.
        assertEquals(33, count(contacts) + count(cards) + count(occupations));
    }

    private void refreshWithAnExpiredToken(Home home, GridView grid, int layoutId, String first, int textId) throws Exception {
        // Reads cell 0 and expires the tokens, then pulls the given layout. It waits until the
        // wait dialog is gone and cell 0 shows the expected first text.
        text(grid, 0, textId);
        server.expireAccessTokens();
        pull((SwipeRefreshLayout) home.findViewById(layoutId));
        await("the refreshed list", () -> !waitDialogShown(home) && first.equals(text(grid, 0, textId)));
    }

    @Test
    public void anExpiredTokenIsRenewedWhenTheTabsPageOrRefreshAndTapsFollowTheNewList() throws Exception {
        elevenSharedCards();
        // Aaron is created before Home opens, but his card is requested only after paging, so
        // every refreshed grid must show him at the front.
        Owner aaron = owner("aaron", "Aaron", "Acrobat", "allow");
        signIn(viewer);
        Home home = wallet();
        GridView contacts = (GridView) home.findViewById(R.id.gridView);
        GridView cards = (GridView) home.findViewById(R.id.card_grid_view);
        GridView occupations = (GridView) home.findViewById(R.id.my_received_grid);
        await("three tabs loaded", () -> count(contacts) == 10 && count(cards) == 10 && count(occupations) == 10);

        // Each expiry comes just before a page fetch, which is triggered by binding cell 9 through
        // text().
        server.expireAccessTokens();
        text(contacts, 9, R.id.textViewContactName);
        await("contacts paged after a renewal", () -> count(contacts) == 11);
        server.expireAccessTokens();
        text(occupations, 9, R.id.textViewName);
        await("cards paged after a renewal", () -> count(occupations) == 11);

        requestCard(aaron.card);
        String aaronId = aaron.account.getUser().getUserId();
        refreshWithAnExpiredToken(home, contacts, R.id.homeSwipeRefreshLayout, "Aaron", R.id.textViewContactName);
        // Tapping cell 0 after each refresh must open Aaron, so taps follow the new list and not
        // the one shown before.
        tap(contacts, 0);
        assertEquals(aaronId, contactOf(nextStartedActivity(home)).getId());
        refreshWithAnExpiredToken(home, cards, R.id.card_cards_swipe_refresh_layout, "Aaron card", R.id.textViewName);
        tap(cards, 0);
        assertEquals(aaronId, contactOf(nextStartedActivity(home)).getId());
        refreshWithAnExpiredToken(home, occupations, R.id.my_received_swipe_refresh_layout, "Acrobat", R.id.textViewName);
        tap(occupations, 0);
        assertEquals(aaronId, contactOf(nextStartedActivity(home)).getId());
    }

    @Test
    public void emptyTabsOfferTheUserSearch() {
        signUp("viewer", "Vera");
        Home home = launch(Home.class, new Intent(context, Home.class));
        int[] placeholders = {R.id.emptyPlaceholderText, R.id.card_empty_placeholder_text, R.id.my_received_empty_placeholder_text};
        // Only the occupation placeholder is awaited; the loop then asserts the other two are
        // shown as well, and each opens SearchForUsers.
        await("empty tabs", () -> !waitDialogShown(home) && home.findViewById(placeholders[2]).isShown());
        for (int id : placeholders) {
            assertTrue(home.findViewById(id).isShown());
            home.findViewById(id).performClick();
            assertEquals("com.miviro.bink.ui.activities.SearchForUsers", nextStartedActivity(home).getComponent().getClassName());
        }
        // With no cards at all, the add button stays hidden.
        assertFalse(home.findViewById(R.id.addButton).isShown());
    }

    @Test
    public void aRefreshAfterTheOccupationTabsEmptyStateShowsItsGrid() throws Exception {
        Owner ana = owner("ana", "Ana", "Architect", "allow");
        signUp("viewer", "Vera");
        requestCard(ana.card);
        Home home = wallet();
        GridView occupations = (GridView) home.findViewById(R.id.my_received_grid);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) home.findViewById(R.id.my_received_swipe_refresh_layout);
        await("the card", () -> count(occupations) == 1);
        Recorder removed = new Recorder();
        // The card is deleted through the request API, not the UI, so only the pull can reveal the
        // empty tab. Requesting the card again and pulling must bring the grid back in place of
        // the placeholder.
        new DeleteCardRequest(context, "TEST", removed.as(DeleteCardRequestListener.class)).deleteReceivedCard(ana.card.getId());
        removed.await("onDeleteCardRequested");
        pull(layout);
        await("the empty tab", () -> home.findViewById(R.id.my_received_empty_placeholder).isShown());
        requestCard(ana.card);
        pull(layout);
        await("the grid shown", () -> occupations.isShown() && "Architect".equals(text(occupations, 0, R.id.textViewName)));
    }

    /**
     * Taps the cell's options icon and the popup's row.
     */
    private static void option(GridView grid, int position, int row) {
        // Clicks the cell's options icon, then a row of the newest popup window, passing the row
        // as both position and id.
        row(grid, position).findViewById(R.id.imageViewOptions).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        (popup instanceof ListView ? (ListView) popup : (ListView) ((ViewGroup) popup).getChildAt(0)).performItemClick(null, row, row);
    }

    @Test
    public void aReceivedCardIsReportedOrDeletedFromItsOptions() {
        Owner ana = owner("ana", "Ana", "Architect", "allow");
        Owner bob = owner("bob", "Bob", "Baker", "allow");
        viewer = signUp("viewer", "Vera");
        requestCard(ana.card);
        requestCard(bob.card);
        Home home = wallet();
        GridView cards = (GridView) home.findViewById(R.id.card_grid_view);
        await("two cards", () -> count(cards) == 2 && !waitDialogShown(home));

        // Popup row 0 is report, whose negative button opens the website; row 1 is delete.
        option(cards, 0, 0);
        MaterialDialog report = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.dialog_title_report_card), report.getTitleView().getText().toString());
        report.getActionButton(DialogAction.NEGATIVE).performClick();
        started(home, Intent.ACTION_VIEW, "http://website.example/");

        option(cards, 0, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await("the grid reloaded", () -> count((GridView) home.findViewById(R.id.card_grid_view)) == 1 && !waitDialogShown(home));
        assertEquals("Ana card", text((GridView) home.findViewById(R.id.card_grid_view), 0, R.id.textViewName));
        Recorder held = new Recorder();
        new MyReceivedCardsRequest(context, "TEST", held.as(MyReceivedCardsRequestListener.class)).requestMyReceivedCards(0);
        List<com.miviro.bink.models.Card> left = ((CardsResponse) held.await("onMyReceivedCardsRequested")).getContents();
        assertEquals(1, left.size());
        assertEquals(ana.card.getId(), left.get(0).getId());

        // Removed meanwhile (e.g. on another device): the delete fails and says so.
        Recorder removed = new Recorder();
        new DeleteCardRequest(context, "TEST", removed.as(DeleteCardRequestListener.class)).deleteReceivedCard(ana.card.getId());
        removed.await("onDeleteCardRequested");
        option((GridView) home.findViewById(R.id.card_grid_view), 0, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The failed delete shows error_generic_delete_card and leaves no wait dialog behind.
        awaitShown(home, R.string.error_generic_delete_card);
        assertFalse(waitDialogShown(home));
    }
}
