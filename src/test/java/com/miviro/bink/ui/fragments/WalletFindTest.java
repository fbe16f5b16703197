/*
 * Robolectric tests of the ways to find people and cards from Home: the QR scanner opened from the
 * drawer, the user search, the invite lists in SendCards and the groups list. The scanner tests
 * name a PNG through the stub.scanner.image system property as the camera's picture, run
 * QrCodeScanner until it finishes and hand its result back to Home. They then check the message
 * shown and the card received. The search tests page results the same way Home's grids do, and the
 * invite and group tests check the bundled lists and their dialogs.
 */
package com.miviro.bink.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.miviro.bink.R;
import com.miviro.bink.interfaces.MyReceivedCardsRequestListener;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.models.LoginResponseContent;
import com.miviro.bink.requests.MyReceivedCardsRequest;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.activities.QrCodeScanner;
import com.miviro.bink.ui.activities.SearchForUsers;
import com.miviro.bink.ui.activities.SendCards;
import com.miviro.bink.util.Util;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import me.dm7.barcodescanner.zbar.Result;

/**
 * Finding people and cards: the QR scanner, the user search, the invite lists and the groups.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WalletFindTest extends WalletBase {

    @After
    public void forgetThePicture() {
        // Clearing the property after each test keeps a later scanner from picking up this test's
        // picture.
        System.clearProperty("stub.scanner.image");
    }

    private File qrPicture(String cardId) throws Exception {
        // Downloads the server's QR image for the card's request code into a temporary PNG deleted
        // at JVM exit, sending the currently saved access token in the query.
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        try (InputStream in = new URL(Util.getHost() + "/cards/" + cardId + "/requestqrcode?access_token="
                + Util.readAccessToken(context)).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private static File qrPictureOf(String text) throws Exception {
        // Encodes the text as a 300x300 QR code. Each set module in the BitMatrix becomes a black
        // pixel (0) and each clear one a white pixel (0xFFFFFF); x and y index the same square in
        // both, so the orientation is kept.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Opens the scanner from Home's drawer with the camera looking at the picture, and hands its
     * result back to Home.
     */
    private static QrCodeScanner scan(Home home, File picture) {
        // The property must be set before the scanner activity is built from the started intent.
        System.setProperty("stub.scanner.image", picture.getPath());
        ListView drawer = (ListView) home.findViewById(R.id.navigationDrawerList);
        drawer.performItemClick(drawer.getChildAt(Home.SCANNER_POSITION), Home.SCANNER_POSITION, Home.SCANNER_POSITION);
        // The drawer click starts QrCodeScanner for a result; that intent is turned into a real
        // activity and set up here.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        QrCodeScanner scanner = Robolectric.buildActivity(QrCodeScanner.class, started.intent).setup().get();
        await("the scanner done", scanner::isFinishing);
        // Once the scanner finishes on its own, its result code and intent are delivered to Home
        // as the activity's result.
        shadowOf(home).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return scanner;
    }

    private String receivedCardId() {
        Recorder held = new Recorder();
        new MyReceivedCardsRequest(context, "TEST", held.as(MyReceivedCardsRequestListener.class)).requestMyReceivedCards(0);
        CardsResponse response = (CardsResponse) held.await("onMyReceivedCardsRequested");
        // Reads page 0 of received cards and returns the first id, or null when nothing has been
        // received.
        return response.getContents().isEmpty() ? null : response.getContents().get(0).getId();
    }

    @Test
    public void aScannedCardCodeRequestsTheCard() throws Exception {
        Owner ana = owner("ana", "Ana", "Architect", "allow");
        signUp("viewer", "Vera");
        Home home = launch(Home.class, new Intent(context, Home.class));
        QrCodeScanner scanner = scan(home, qrPicture(ana.card.getId()));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner returns RESULT_OK with CARD_INFO holding the path /cards/<id>/request, after
        // which Home requests the card and shows home_card_requested.
        assertEquals("/cards/" + ana.card.getId() + "/request", shadowOf(scanner).getResultIntent().getStringExtra(QrCodeScanner.CARD_INFO));
        awaitShown(home, R.string.home_card_requested);
        assertEquals(ana.card.getId(), receivedCardId());
    }

    @Test
    public void aScanRequestsOnlyCardCodesAndRenewsAnExpiredToken() throws Exception {
        Owner ana = owner("ana", "Ana", "Architect", "allow");
        signUp("viewer", "Vera");
        Home home = launch(Home.class, new Intent(context, Home.class));
        scan(home, qrPictureOf("http://example.org/"));
        // A QR code holding an ordinary URL is turned away with home_invalid_qr_code.
        awaitShown(home, R.string.home_invalid_qr_code);

        QrCodeScanner empty = Robolectric.buildActivity(QrCodeScanner.class).setup().get();
        // Result's String constructor is not public, so reflection builds one with empty text; the
        // scanner still ends with RESULT_OK but puts no CARD_INFO extra.
        Constructor<Result> result = Result.class.getDeclaredConstructor(String.class);
        result.setAccessible(true);
        empty.handleResult(result.newInstance(""));
        assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());
        assertFalse(shadowOf(empty).getResultIntent().hasExtra(QrCodeScanner.CARD_INFO));

        // The picture is fetched while the saved token is still valid, since qrPicture sends it;
        // the scan's card request must then renew the token.
        File code = qrPicture(ana.card.getId());
        server.expireAccessTokens();
        scan(home, code);
        awaitShown(home, R.string.home_card_requested);
        assertEquals(ana.card.getId(), receivedCardId());
        assertFalse(waitDialogShown(home));
    }

    private static SearchView searchView(SearchForUsers search) {
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.search_toolbar);
        // The search action view exists only once the toolbar menu holds the item, so the item is
        // awaited first.
        await("the search field", () -> toolbar.getMenu().findItem(R.id.action_search) != null);
        return (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
    }

    /**
     * Eleven users zeda..zedk and the viewer, signed in; returns zedk.
     */
    private LoginResponseContent elevenZeds() {
        LoginResponseContent last = null;
        for (char c = 'a'; c <= 'k'; c++) {
            // Keeps only the last signup, zedk, whose user id the search test expects after
            // paging.
            last = signUp("zed" + c, "Zed" + c);
        }
        signUp("viewer", "Vera");
        return last;
    }

    @Test
    public void theUserSearchPagesItsResultsAndOpensTheContact() {
        LoginResponseContent last = elevenZeds();
        Home home = launch(Home.class, new Intent(context, Home.class));
        shadowOf(home).clickMenuItem(R.id.action_search_contacts);
        SearchForUsers search = launch(SearchForUsers.class, nextStartedActivity(home));
        ListView list = (ListView) search.findViewById(R.id.search_list_view);
        searchView(search).setQuery("zed", true);
        // "zed" matches eleven users but the first page shows ten. Each row shows the name, and
        // the mutual-connections view shows the username.
        await("ten results", () -> count(list) == 10);
        assertEquals("Zeda", text(list, 0, R.id.full_name_mutual_connection_row_name_text_view));
        assertEquals("zeda", text(list, 0, R.id.full_name_mutual_connection_row_mutual_connections_text_view));
        // The last loaded row is bound twice (again as a scroll stops) before the page answers.
        list.getAdapter().getView(9, null, list);
        list.getAdapter().getView(9, null, list);
        text(list, 9, R.id.full_name_mutual_connection_row_name_text_view);
        await("the next page", () -> count(list) == 11);
        assertEquals("zedk", text(list, 10, R.id.full_name_mutual_connection_row_mutual_connections_text_view));
        // Discards any activity started so far, so nextStartedActivity returns the one the tap
        // starts.
        shadowOf(search).getNextStartedActivity();
        tap(list, 10);
        assertEquals(last.getUser().getUserId(), contactOf(nextStartedActivity(search)).getId());
        // The tap must not add rows: the list still holds eleven.
        assertEquals(11, count(list));
    }

    @Test
    public void theSearchRenewsAnExpiredTokenAndTellsWhenNothingMatches() {
        elevenZeds();
        SearchForUsers search = launch(SearchForUsers.class, new Intent(context, SearchForUsers.class));
        ListView list = (ListView) search.findViewById(R.id.search_list_view);
        // Tokens are expired once before the search and once before the second page, so each of
        // those calls must renew.
        server.expireAccessTokens();
        searchView(search).setQuery("zed", true);
        await("ten results", () -> count(list) == 10);
        server.expireAccessTokens();
        text(list, 9, R.id.full_name_mutual_connection_row_name_text_view);
        await("the next page", () -> count(list) == 11);

        searchView(search).setQuery("nobody", true);
        TextView placeholder = (TextView) search.findViewById(R.id.search_empty_placeholder);
        await("no results", placeholder::isShown);
        // A query with no match shows search_no_results in the placeholder and leaves the list
        // without an adapter.
        assertEquals(search.getString(R.string.search_no_results), placeholder.getText().toString());
        assertNull(list.getAdapter());
    }

    @Test
    public void theInviteListsShowTheBundledContacts() {
        signUp("viewer", "Vera");
        Home home = launch(Home.class, new Intent(context, Home.class));
        ListView drawer = (ListView) home.findViewById(R.id.navigationDrawerList);
        drawer.performItemClick(drawer.getChildAt(Home.INVITE_POSITION), Home.INVITE_POSITION, Home.INVITE_POSITION);
        SendCards sendCards = launch(SendCards.class, nextStartedActivity(home));
        ListView contacts = (ListView) sendCards.findViewById(R.id.contact_list_view);
        // SendCards' contact list holds four bundled entries, read in order.
        assertEquals(4, count(contacts));
        assertEquals("Anna", text(contacts, 0, R.id.invite_contacts_list_view_item_name));
        assertEquals("anna.lima", text(contacts, 0, R.id.invite_contacts_list_view_item_username));

        sendCards.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, BinkUsers.newInstance()).commit();
        // executePendingTransactions runs the commit at once, so BinkUsers' and then Friends'
        // lists can be read right away from android.R.id.content.
        sendCards.getSupportFragmentManager().executePendingTransactions();
        ListView binkUsers = (ListView) sendCards.findViewById(R.id.contacts_list_view);
        assertEquals(3, count(binkUsers));
        assertEquals("Elena", text(binkUsers, 0, R.id.invite_contacts_list_view_item_name));
        sendCards.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, Friends.newInstance()).commit();
        sendCards.getSupportFragmentManager().executePendingTransactions();
        ListView friends = (ListView) sendCards.findViewById(R.id.listView);
        assertEquals(4, count(friends));
        assertEquals("diego.alves", text(friends, 3, R.id.invite_contacts_list_view_item_username));
    }

    @Test
    public void theGroupsListTheBundledGroupsAndPointToTheSite() {
        signUp("viewer", "Vera");
        Home home = launch(Home.class, new Intent(context, Home.class));
        ListView drawer = (ListView) home.findViewById(R.id.navigationDrawerList);
        drawer.performItemClick(drawer.getChildAt(Home.GROUPS_POSITION), Home.GROUPS_POSITION, Home.GROUPS_POSITION);
        // The groups row shows the list inside Home instead of starting an activity, so the test
        // waits for the view to appear.
        await("the groups", () -> home.findViewById(R.id.groupsListView) != null);
        ListView groups = (ListView) home.findViewById(R.id.groupsListView);
        assertEquals(3, count(groups));
        assertEquals("Work", text(groups, 0, R.id.groups_list_view_item_group));
        assertEquals("12 members", text(groups, 0, R.id.groups_list_view_item_members));

        tap(groups, 1);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Tapping a group opens groups_not_available. got_it closes it without starting anything,
        // while a second tap followed by launch_website opens the site.
        assertEquals(home.getString(R.string.groups_not_available), dialog.getTitleView().getText().toString());
        button(dialog, home.getString(R.string.got_it)).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        tap(groups, 1);
        button((MaterialDialog) ShadowDialog.getLatestDialog(), home.getString(R.string.launch_website)).performClick();
        started(home, Intent.ACTION_VIEW, "http://app-site.example/");
    }

    private static TextView button(MaterialDialog dialog, String text) {
        // Matches buttons by their shown label rather than by action, checking every DialogAction;
        // throws AssertionError when none matches.
        for (DialogAction action : DialogAction.values()) {
            TextView button = (TextView) dialog.getActionButton(action);
            if (button != null && button.isShown() && text.equals(button.getText().toString())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
