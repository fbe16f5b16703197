/*
 * Runs the Home activity under Robolectric against the test server to check the My cards screens:
 * the drawer, the Profile pager's card faces and flip, and each option in a card's bottom sheet
 * (QR code, share, privacy, activation email, edit, delete). It also covers expired tokens and a
 * card deleted on the server. Each test signs up a user, creates cards through the app's own
 * requests, opens Profile from the drawer header, then waits on the simulated main looper for the
 * expected views, dialogs or started intents. Helpers find the current pager page by its tag, tap
 * sheet options by their title text and fetch the card's private images from the server. Shown
 * images are compared by a sampled colour distance, since the pager shows a scaled copy.
 */
package com.miviro.bink.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miviro.bink.LaunchApp;
import com.miviro.bink.R;
import com.miviro.bink.application.BinkApplication;
import com.miviro.bink.ServerTestCase;
import com.miviro.bink.interfaces.CardRequestListener;
import com.miviro.bink.interfaces.CreateCardRequestListener;
import com.miviro.bink.interfaces.DeleteCardRequestListener;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.CardWrapper;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.models.CreateCardResponse;
import com.miviro.bink.models.Thumb;
import com.miviro.bink.requests.CardRequest;
import com.miviro.bink.requests.CreateCardRequest;
import com.miviro.bink.requests.DeleteCardRequest;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.activities.QrCodeScanner;
import com.miviro.bink.ui.activities.SendCards;
import com.miviro.bink.ui.adapters.ProfilePagerAdapter;
import com.miviro.bink.util.Util;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.io.InputStream;
import java.net.URL;

/**
 * My cards: the drawer, the Profile pager and its options sheet, run from Home as a user does.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyCardsTest extends ServerTestCase {

    @Test
    public void drawerShowsTheUserAndOpensEachSection() throws Exception {
        signUp("dora", "Dora");
        // A one-colour 64x64 PNG is written so that its centre pixel still reads red after the
        // drawer scales or crops it.
        File avatar = new File(context.getFilesDir(), "avatar.png");
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is set on the in-memory session and saved before Home is launched, so the
        // drawer has the avatar when it starts.
        BinkApplication.getInstance().getSession().getUser().setAvatarAbsolutePath(avatar.getAbsolutePath());
        Util.saveSession(context, BinkApplication.getInstance().getSession());
        Home home = launch(Home.class, new Intent());
        assertEquals("Dora", ((TextView) home.findViewById(R.id.userNameText)).getText().toString());
        ImageView avatarImage = (ImageView) home.findViewById(R.id.avatarImage);
        // awaitImage moves the clock on while polling, so the image load that Picasso delivers
        // later can arrive.
        awaitImage("the avatar", () -> avatarImage.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatarImage.getDrawable())
                .getBitmap().getPixel(32, 32) == Color.RED);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // A simulated second lets the drawer finish opening before the screenshot is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LaunchApp.saveScreen(home.getWindow().getDecorView(), new File("target/screens/mycards-drawer.png"));

        ListView list = (ListView) home.findViewById(R.id.navigationDrawerList);
        // Entries are indexed by drawer position. Position 3 holds null because that item starts
        // an activity rather than swapping the content fragment, so it is tapped separately below.
        Class<?>[] sections = {Contacts.class, Events.class, Groups.class, null, About.class};
        // Ending on position 0 checks that the first entry is reached again from another section.
        for (int position : new int[] {1, 2, 4, 0}) {
            // The adapter builds a fresh view for the click, and the position is passed as the id
            // as well.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            await("section " + position, () -> sections[position].isInstance(content(home)));
        }
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        // The scanner entry is checked through the class of the intent it starts, not through the
        // content frame.
        assertEquals(QrCodeScanner.class.getName(), nextStartedActivity(home).getComponent().getClassName());

        home.findViewById(R.id.header).performClick();
        await("Profile", () -> content(home) instanceof Profile);
        // Position 5 is tapped once Profile is shown, and the intent it starts must target
        // SendCards.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        assertEquals(SendCards.class.getName(), nextStartedActivity(home).getComponent().getClassName());
    }

    @Test
    public void myCardShowsItsPrivateFrontAndFlips() throws Exception {
        signUp("emil", "Emil");
        Card card = createCard("Emil Tester", "Pilot");
        Home home = openProfile();
        View page = currentPage(home);
        // This card is already enabled, so the pending notice stays hidden. The card with another
        // address in activationEmailIsRequestedOnlyForACardNotEnabled shows it.
        assertEquals(View.GONE, page.findViewById(R.id.pager_card_pending_message).getVisibility());
        // Both private faces come from the server. awaitShown needs the other face to tell a
        // scaled copy of the right face from the wrong one.
        Bitmap front = serverImage(card, "front"), back = serverImage(card, "back");
        awaitShown(page, front, back);
        LaunchApp.saveScreen(home.getWindow().getDecorView(), new File("target/screens/mycards-profile.png"));

        // Each flip swaps which face must be closer, so two flips must bring the front back.
        page.findViewById(R.id.pager_card_btn_flip).performClick();
        awaitShown(page, back, front);
        page.findViewById(R.id.pager_card_btn_flip).performClick();
        awaitShown(page, front, back);
    }

    @Test
    public void qrCodeOptionShowsTheCardsCodeAndOpensTheScanner() throws Exception {
        signUp("fred", "Fred");
        Card card = createCard("Fred Tester", "Cook");
        Home home = openProfile();
        chooseOption(home, R.string.qr_code_title);
        // awaitImage keeps the clock moving while the sheet's dialog is replaced by the QR dialog.
        awaitImage("QR dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        LaunchApp.saveScreen(dialog.getWindow().getDecorView(), new File("target/screens/mycards-qr.png"));
        // The code is set as the ImageView's background, not its drawable, so the background is
        // decoded.
        Drawable image = ((ImageView) dialog.getCustomView().findViewById(R.id.customDialogQRCodeIV)).getBackground();
        // For a card with id 7, the decoded text must be "/cards/7/request".
        assertEquals("/cards/" + card.getId() + "/request", decodeQr(((BitmapDrawable) image).getBitmap()));

        // The positive button is the path from the QR dialog to the scanner.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(QrCodeScanner.class.getName(), nextStartedActivity(home).getComponent().getClassName());
    }

    @Test
    public void aSecondQrCodeEndsWithNoWaitDialog() {
        signUp("olga", "Olga");
        createCard("Olga Tester", "Pilot");
        Home home = openProfile();
        // The option is run twice and each dialog is closed with its negative button. After the
        // second run, no dialog may still show, wait dialogs included.
        for (int i = 0; i < 2; i++) {
            chooseOption(home, R.string.qr_code_title);
            awaitImage("QR dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        }
        // Idling runs any pending dismissals before every dialog shown during the test is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void shareSavesTheCardsCurrentImageAndOffersItWithTheMessage() throws Exception {
        signUp("gina", "Gina");
        Card card = createCard("Gina Tester", "Baker");
        Intent send = share(openProfile());
        assertEquals("*/*", send.getType());
        // The message is formatted with the username "gina", not the given name.
        assertEquals(context.getString(R.string.cardsEditorSaveImageIntentMessage, "gina"), send.getStringExtra(Intent.EXTRA_TEXT));
        Bitmap before = serverImage(card, "front");
        // sameAs compares exactly, so the saved file must match the server's front pixel for
        // pixel.
        assertTrue(savedImage(send).sameAs(before));

        // The card changes on the server; a new share must send the new picture, not the file saved before.
        card.setName("Gina Changed");
        Recorder updated = new Recorder();
        // The update goes through the app's own request. The changed card is read from its
        // response, whose thumbs point at the new images.
        new CreateCardRequest(context, "TEST", updated.as(CreateCardRequestListener.class)).updateCard(card);
        Card changed = ((CardWrapper) ((CreateCardResponse) updated.await("onCreateCardRequested")).getContents().get(0)).getCard();
        Bitmap now = serverImage(changed, "front");
        // This guards the last check: if the image had not changed, an old saved file would also
        // pass.
        assertFalse(now.sameAs(before));
        // A new Home is opened, so the share runs again from a fresh Profile.
        assertTrue(savedImage(share(openProfile())).sameAs(now));
    }

    @Test
    public void privacyIsPreselectedFromTheCardAndSentToTheServer() {
        signUp("hugo", "Hugo");
        Card card = createCard("Hugo Tester", "Vet");
        Home home = openProfile();
        MaterialDialog dialog = privacyDialog(home);
        // Index 1 is preselected, which the WalletBase note gives as the default notify, second of
        // allow, notify and restrict. Index 2 below ends as "restrict" on the server.
        assertEquals(1, dialog.getSelectedIndex());
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The adapter is captured before confirming. A different instance shows that the pager
        // reloaded after the server answered, and its page must be laid out again.
        Object before = pager(home).getAdapter();
        await("the cards reloaded", () -> pager(home).getAdapter() != before && currentPageOrNull(home) != null);
        // The server is asked directly, so the check does not rest on what the screen shows.
        assertEquals("restrict", myCard(card).getPermissions().get(0).getStatus());
        // Reopening the dialog must now preselect index 2 from the reloaded card.
        assertEquals(2, privacyDialog(home).getSelectedIndex());
    }

    @Test
    public void activationEmailIsRequestedOnlyForACardNotEnabled() {
        signUp("ines", "Ines");
        // The card's only email differs from the account, and the page shows the pending notice
        // for it.
        createCardWithEmail("ines.work@other.example");
        Home home = openProfile();
        assertEquals(View.VISIBLE, currentPage(home).findViewById(R.id.pager_card_pending_message).getVisibility());
        chooseOption(home, R.string.form_resend_activation);
        await("sent message", () -> shows(home, R.string.success_activation_email_request));

        // A second user is signed up in the same test. Their card is already enabled, so the same
        // option reports that the request was done already.
        signUp("jose", "Jose");
        createCard("Jose Tester", "Nurse");
        Home other = openProfile();
        chooseOption(other, R.string.form_resend_activation);
        await("done message", () -> shows(other, R.string.activation_email_request_done_already));
    }

    @Test
    public void editFetchesTheCardAndOpensItInTheForm() {
        signUp("karl", "Karl");
        createCard("Karl Tester", "Judge");
        Home home = openProfile();
        chooseOption(home, R.string.form_edit);
        // The fragment's view must exist before its name field can be read.
        await("the card form", () -> content(home) instanceof CreateCard && content(home).getView() != null);
        assertEquals("Karl Tester", ((TextView) content(home).getView().findViewById(R.id.create_card_name_in_card)).getText().toString());
    }

    @Test
    public void deleteAsksThenRemovesTheCardFromServerAndPager() {
        signUp("lena", "Lena");
        createCard("Lena Tester", "Coach");
        Home home = openProfile();
        chooseOption(home, R.string.form_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Cancelling the confirmation must leave the card on the server.
        assertEquals(1, myCards().size());

        deleteConfirmed(home);
        // After a confirmed delete, the pager's adapter holds no cards and the server list is
        // empty.
        assertEquals(0, pager(home).getAdapter().getCount());
        assertEquals(0, myCards().size());
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheCallRepeated() {
        signUp("mara", "Mara");
        createCard("Mara Tester", "Diver");
        // Tokens are expired before each of three calls: loading the cards, fetching one for edit
        // and deleting. Each must renew and repeat, and the test passes only if every call still
        // gets its result.
        server.expireAccessTokens();
        Home home = openProfile();

        server.expireAccessTokens();
        chooseOption(home, R.string.form_edit);
        await("the card form", () -> content(home) instanceof CreateCard);

        // The edit form replaced Profile, so Profile is shown again before the delete.
        showProfile(home);
        server.expireAccessTokens();
        deleteConfirmed(home);
        assertEquals(0, myCards().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void optionsOnACardGoneFromTheServerShowTheErrors() throws Exception {
        signUp("nils", "Nils");
        Card card = createCardWithEmail("nils.work@other.example");
        Home home = openProfile();
        Recorder deleted = new Recorder();
        // The card is deleted on the server while the open pager still holds it, so every option
        // meets a missing card.
        new DeleteCardRequest(context, "TEST", deleted.as(DeleteCardRequestListener.class)).deleteMyCard(card.getId());
        deleted.await("onDeleteCardRequested");

        for (int option : new int[] {R.string.form_edit, R.string.form_resend_activation, R.string.form_privacy, R.string.form_delete}) {
            chooseOption(home, option);
            // Privacy and delete send their request only once the dialog's positive button is
            // pressed.
            if (option == R.string.form_privacy) {
                MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
                dialog.getActionButton(DialogAction.POSITIVE).performClick();
            } else if (option == R.string.form_delete) {
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            }
            await("the error after " + home.getString(option), () -> shows(home, R.string.core_generic_request_error));
            // The snackbar is left to run out, so the next option's error is told apart from this
            // one.
            dismissMessages(home);
        }
        // The failed delete leaves the page in the pager.
        assertEquals(1, pager(home).getAdapter().getCount());

        chooseOption(home, R.string.form_share);
        // Sharing downloads the front image, which is gone with the card, so the download error
        // shows.
        awaitImage("the download error", () -> shows(home, R.string.msg_error_downloading_image));

        // A card without a private front image: the download ends at once with the same error.
        dismissMessages(home);
        // Reflection reaches the adapter's card list so the front thumb can be removed from the
        // card on the page. The share then has no image to fetch.
        Field cards = ProfilePagerAdapter.class.getDeclaredField("cards");
        cards.setAccessible(true);
        ((List<Card>) cards.get(pager(home).getAdapter())).get(0).getThumbs().removeIf(thumb -> "front".equals(thumb.getSide()));
        chooseOption(home, R.string.form_share);
        // The wait dialog must also be gone, so the share cannot end with the error while still
        // looking busy.
        await("the download error", () -> shows(home, R.string.msg_error_downloading_image) && !WalletBase.waitDialogShown(home));
    }

    // ------------------------------------------------------------------ helpers

    private static Fragment content(Home home) {
        // Whatever fragment fills the content frame, or null when the frame holds none.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content_frame);
    }

    /**
     * Home as the app starts it, then the drawer header, until the pager holds the user's cards.
     */
    private Home openProfile() {
        Home home = launch(Home.class, new Intent());
        // The header tap is how a user reaches Profile from Home.
        showProfile(home);
        return home;
    }

    private static void showProfile(Home home) {
        home.findViewById(R.id.header).performClick();
        // The parts are checked in order, so no later call meets a null pager or adapter. A
        // laid-out current page is required because currentPage and chooseOption read it.
        await("my cards", () -> content(home) instanceof Profile && pager(home) != null && pager(home).getAdapter() != null
                && currentPageOrNull(home) != null);
    }

    /**
     * The share option, until the chooser is started; returns the ACTION_SEND intent in it.
     */
    private static Intent share(Home home) {
        chooseOption(home, R.string.form_share);
        // peek leaves the intent in place until it appears. The get below then takes it, so a
        // later share sees only its own intent.
        awaitImage("the share chooser", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, which carries the type, text and stream read
        // by the tests.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static Bitmap savedImage(Intent send) {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream's URI path is taken as a local file and decoded from there.
        return BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath());
    }

    private static MaterialDialog privacyDialog(Home home) {
        chooseOption(home, R.string.form_privacy);
        // The privacy option opens its dialog at once, so the latest dialog is that one.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void deleteConfirmed(Home home) {
        chooseOption(home, R.string.form_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The placeholder shows once the pager has no cards left.
        await("the placeholder", () -> home.findViewById(R.id.profile_empty_placeholder).getVisibility() == View.VISIBLE);
    }

    private Card createCardWithEmail(String email) {
        Card card = new Card();
        card.setName("Work Card");
        card.setOccupation("Clerk");
        // The card's only email is the given one, which the tests set to differ from the signed-up
        // account's.
        card.setEmails(Collections.singletonList(email));
        Recorder created = new Recorder();
        new CreateCardRequest(context, "TEST", created.as(CreateCardRequestListener.class)).createCard(card);
        // The created card, with its id and thumbs, sits inside the first wrapper of the response.
        return ((CardWrapper) ((CreateCardResponse) created.await("onCreateCardRequested")).getContents().get(0)).getCard();
    }

    private List<Card> myCards() {
        Recorder cards = new Recorder();
        new CardRequest(context, "TEST", cards.as(CardRequestListener.class)).getMyCards();
        // The list holds every card of the signed-in user, as the server has them now.
        return ((CardsResponse) cards.await("onCardsRequested")).getContents();
    }

    private Card myCard(Card card) {
        Recorder cards = new Recorder();
        new CardRequest(context, "TEST", cards.as(CardRequestListener.class)).getMyCard(card.getId());
        // Only one card is asked for, so the first entry is that card.
        return (Card) ((CardsResponse) cards.await("onCardsRequested")).getContents().get(0);
    }

    private static boolean shows(Home home, int text) {
        // The string id is turned into its text before the window's views are searched.
        return shows(home.getWindow().getDecorView(), home.getString(text));
    }

    /**
     * Lets a shown snackbar run out, so the next message is told apart from it.
     */
    private static void dismissMessages(Home home) {
        // Ten simulated seconds let a snackbar's own timeout dismiss it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(shows(home, R.string.core_generic_request_error));
    }

    private static ViewPager pager(Home home) {
        // Null until the Profile fragment's view is in the window.
        return (ViewPager) home.findViewById(R.id.profile_view_pager);
    }

    /**
     * The pager's children are not in position order, so the child tagged with the current item is
     * looked for. A null tag fails the equals test, and null is returned when no page matches or
     * there is no pager.
     */
    private static View currentPageOrNull(Home home) {
        ViewPager pager = pager(home);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static View currentPage(Home home) {
        View page = currentPageOrNull(home);
        assertNotNull(page);
        return page;
    }

    /**
     * Taps the card's menu button, then the sheet's item with the given title.
     */
    private static void chooseOption(Home home, int title) {
        // The menu button opens the bottom sheet as the latest dialog, and its items are matched
        // by their text, not their order.
        currentPage(home).findViewById(R.id.pager_card_btn_menu).performClick();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(home.getString(title))) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        // An option that the sheet does not offer fails the test, naming the missing title.
        throw new AssertionError("no option " + home.getString(title));
    }

    /**
     * Picasso hands its results to the main thread after a delay on its own thread, which runs
     * by the simulated clock: the clock is moved on while waiting.
     */
    private static void awaitImage(String what, BooleanSupplier condition) {
        await(what, () ->
        {
            // The condition is checked before the clock moves, so an image that is already shown
            // ends the wait.
            if (condition.getAsBoolean()) {
                return true;
            }
            // Each call that finds the condition false moves the clock 50 ms. A result due after
            // 120 ms is seen on the fourth call, once the clock reads 150 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return false;
        });
    }

    private Bitmap serverImage(Card card, String side) throws Exception {
        for (Thumb thumb : card.getThumbs()) {
            // Only private thumbs are used, and the first one with the asked side is fetched.
            if ("private".equals(thumb.getAccess()) && side.equals(thumb.getSide())) {
                // The URL is built from the thumb's file id and the card's access key, as the app
                // builds its own private image URLs.
                try (InputStream in = new URL(Util.getPrivateImageURL(context, thumb.getFileId(), card.getAccessKey())).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        }
        // A card without a private thumb for that side fails the test.
        throw new AssertionError("no private " + side + " thumb");
    }

    /**
     * Waits until the page's image is the expected one (scaled to the view), closer to it than to
     * the other face.
     */
    private static void awaitShown(View page, Bitmap expected, Bitmap other) {
        ImageView thumb = (ImageView) page.findViewById(R.id.pager_card_thumb);
        // Closer to the expected face than to the other face is enough, so filtering and scaling
        // need not match exactly.
        awaitImage("the card image", () -> thumb.getDrawable() instanceof BitmapDrawable
                && distance(((BitmapDrawable) thumb.getDrawable()).getBitmap(), expected)
                < distance(((BitmapDrawable) thumb.getDrawable()).getBitmap(), other));
    }

    private static double distance(Bitmap shown, Bitmap expected) {
        // The expected image is resized to the shown one with filtering, so the pixels line up one
        // for one.
        Bitmap scaled = Bitmap.createScaledBitmap(expected, shown.getWidth(), shown.getHeight(), true);
        long sum = 0;
        // Only every second row and column are read, a quarter of the pixels, which is enough to
        // tell two faces apart.
        for (int y = 0; y < shown.getHeight(); y += 2) {
            for (int x = 0; x < shown.getWidth(); x += 2) {
                int a = shown.getPixel(x, y), b = scaled.getPixel(x, y);
                // Sums the absolute differences of the blue, green and red bytes, leaving alpha
                // out. Opaque red against opaque blue adds 255 + 0 + 255 = 510, and no sample adds
                // more than 765.
                sum += Math.abs((a & 0xff) - (b & 0xff)) + Math.abs((a >> 8 & 0xff) - (b >> 8 & 0xff))
                        + Math.abs((a >> 16 & 0xff) - (b >> 16 & 0xff));
            }
        }
        // The long sum is returned as a double. Only its order against another distance matters.
        return sum;
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The ARGB pixels are copied row by row into the array that RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing binarizes the image and decodes it, throwing when it finds no code, which fails
        // the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
