/*
 * Drives CardTemplatePreview, whose WebView loads a designer page, with the test playing that
 * page: awaitSideShown decodes the markup the screen passes to loadHtml, and pageAnswers hands
 * markup back through the "htmlOut" bridge method the screen's script names. Each test builds the
 * starting intent as CardTemplate would, flips sides with the floating button, saves through the
 * take-photo menu item, then asks the server through CardRequest what was stored. A @Before step
 * makes Jodd run without its Unsafe path before any test. Order matters: a side must be shown
 * before pageAnswers, and the page must answer before the saved message appears.
 */
package com.miviro.bink.ui.activities;

import static com.miviro.bink.ui.activities.CardEditorGallery.content;
import static com.miviro.bink.ui.activities.CardEditorGallery.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.miviro.bink.LaunchApp;
import com.miviro.bink.R;
import com.miviro.bink.ServerTestCase;
import com.miviro.bink.interfaces.CardRequestListener;
import com.miviro.bink.interfaces.SendCardTemplateRequestListener;
import com.miviro.bink.interfaces.TemplateContentRequestListener;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.CardContent;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.models.SendCardTemplateRequest;
import com.miviro.bink.models.Template;
import com.miviro.bink.models.TemplateContent;
import com.miviro.bink.requests.CardRequest;
import com.miviro.bink.requests.SendTemplateRequest;
import com.miviro.bink.requests.TemplateContentRequest;
import com.miviro.bink.ui.fragments.CreateCard;
import com.miviro.bink.ui.fragments.Profile;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jodd.util.UnsafeUtil;
import sun.misc.Unsafe;

/**
 * The preview (J24): the card's images uploaded, its template's sides shown in the designer page,
 * flipped and saved as a new card or as the edited one; the free plan's card limit.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardEditorPreviewTest extends ServerTestCase {

    /**
     * Head of a full page as awaitSideShown returns it; pageAnswers strips it and the closing tag
     * so the bridge gets only the html element's inner markup.
     */
    private static final String PREFIX = "<!DOCTYPE html> <html lang='en'>";

    /**
     * Jodd 3.6 (Jerry) reads a String's chars through Unsafe as a char[], as on the Android of its
     * time; this JVM keeps bytes, so Jodd runs as where Unsafe is absent.
     */
    @Before
    public void joddWithoutUnsafe() throws Exception {
        // The JDK's Unsafe instance is read from its private static field.
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Field field = UnsafeUtil.class.getField("UNSAFE");
        // Reading the field first runs UnsafeUtil's static initialiser, so it cannot run later and
        // put a value back after the null is written.
        field.get(null);
        // Writes null straight into the static UNSAFE field, which ordinary reflection would
        // refuse if the field is final.
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), null);
    }

    @Test
    public void newCardIsPreviewedFlippedAndSaved() throws Exception {
        signUp("jo", "Jo");
        String card = "{'name':'Jo Tester','emails':['jo@mail.example'],'phones':[{'number':'555 0101','type':'WORK','branchLine':'12'}],"
                + "'address':[{'city':'Springfield'}],'company':{'name':'Air Co'}}";
        String look = "{'brandImage':'" + photo(context.getCacheDir(), "logo.png") + "','backgroundImage':'"
                + photo(context.getCacheDir(), "background.png") + "','font':{'name':'Roboto','color':'#E91E63'}}";
        CardTemplatePreview screen = launch(CardTemplatePreview.class, previewIntent(card, look));
        WebView web = (WebView) screen.findViewById(R.id.webview);
        // The designer page must not be allowed universal access from file URLs.
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        String front = awaitSideShown(screen, "the private front");
        assertTrue(front, front.contains("Air Co"));
        LaunchApp.saveScreen(screen.getWindow().getDecorView(), new File("target/screens/editor-preview.png"));

        // Flipping reads the page, with the user's edit, and shows the back; flipping again shows
        // the edited front.
        String edited = front.replace("Jo Tester", "Jo Edited");
        screen.findViewById(R.id.fab).performClick();
        // The page answers the flip with the front as edited by the user, so the edit is what the
        // screen keeps.
        pageAnswers(web, edited);
        String back = awaitSideShown(screen, "the back");
        // The back holds the phone placeholder "phone1", so a back side is shown rather than the
        // front again.
        assertTrue(back, back.contains("phone1"));
        screen.findViewById(R.id.fab).performClick();
        pageAnswers(web, back);
        assertTrue(awaitSideShown(screen, "the front again").contains("Jo Edited"));

        // Save reads the shown side from the page once more, then uploads and stores the card;
        // only after that is the saved message shown and Home started.
        shadowOf(screen).clickMenuItem(R.id.action_take_photo);
        pageAnswers(web, edited);
        awaitShown(screen, R.string.snackbar_card_saved);
        Intent home = awaitNextActivity(screen);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(CardTemplatePreview.CARD_CREATED, false));

        // The only card on the server is the new one.
        Card saved = myCards().getContents().get(0);
        assertEquals("Jo Tester", saved.getName());
        assertTrue(savedSide(saved, "private", "front").contains("Jo Edited"));
        String savedBack = savedSide(saved, "private", "back");
        // Number and branch line are joined as "555 0101 - ext. 12" on the stored back.
        assertTrue(savedBack, savedBack.contains("555 0101 - ext. 12") && savedBack.contains("Springfield") && savedBack.contains("Air Co"));
        String savedPublic = savedSide(saved, "public", "front");
        // Logo and background were uploaded, so the public side points to "/uploads/" paths and
        // keeps the chosen font colour.
        assertTrue(savedPublic, savedPublic.contains("Jo Tester") && savedPublic.contains("#E91E63") && savedPublic.contains("/uploads/"));

        // Home started with CARD_CREATED shows Profile with the new card as its one page.
        Home reopened = launch(Home.class, home);
        await("the new card in Profile", () -> content(reopened) instanceof Profile && pager(reopened) != null
                && pager(reopened).getAdapter() != null && pager(reopened).getAdapter().getCount() == 1);
    }

    @Test
    public void editedCardKeepsItsLookAndIsUpdated() throws Exception {
        signUp("kim", "Kim");
        Card card = createCard("Kim Tester", "Cook");
        Recorder content = new Recorder();
        // The "classic" template's contents are fetched and attached to the card, so the card has
        // its own look that editing can keep.
        new TemplateContentRequest(context, "TEST", content.as(TemplateContentRequestListener.class)).requestTemplateContent("classic");
        Template template = new Template();
        template.setId("classic");
        template.setContents(((TemplateContent) content.await("onTemplateContentRequested")).getCardContents());
        Recorder sent = new Recorder();
        new SendTemplateRequest(context, "TEST", sent.as(SendCardTemplateRequestListener.class))
                .sendCardTemplate(new SendCardTemplateRequest(template), card.getId());
        sent.await("onSendCardTemplateRequested");

        Home home = launch(Home.class, new Intent());
        home.findViewById(R.id.header).performClick();
        await("my card", () -> pager(home) != null && pager(home).getAdapter() != null && pager(home).getChildCount() > 0);
        // The card page's menu opens a bottom sheet; only the item whose text is the edit string
        // is clicked.
        pager(home).getChildAt(0).findViewById(R.id.pager_card_btn_menu).performClick();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(home.getString(R.string.form_edit))) {
                items.getChildAt(i).performClick();
            }
        }
        await("the filled form", () -> content(home) instanceof CreateCard && home.findViewById(R.id.create_card_name_in_card) != null);
        assertEquals("Kim Tester", ((EditText) home.findViewById(R.id.create_card_name_in_card)).getText().toString());
        ((EditText) home.findViewById(R.id.create_card_occupation)).setText("Chef");
        // Choosing the card's old template starts the preview with the card's stored look instead
        // of the template list.
        home.findViewById(R.id.edit_card_old_template).performClick();

        CardTemplatePreview screen = launch(CardTemplatePreview.class, nextStartedActivity(home));
        String front = awaitSideShown(screen, "the card's own front");
        shadowOf(screen).clickMenuItem(R.id.action_take_photo);
        pageAnswers((WebView) screen.findViewById(R.id.webview), front);
        awaitShown(screen, R.string.snackbar_card_saved);

        // Editing updates the card rather than adding one: still one card, now with "Chef" on its
        // public front.
        CardsResponse cards = myCards();
        assertEquals(1, cards.getContents().size());
        assertEquals("Chef", cards.getContents().get(0).getOccupation());
        assertTrue(savedSide(cards.getContents().get(0), "public", "front").contains("Chef"));
    }

    /**
     * Saving while the back is shown must still store both private sides with the name and the
     * chosen background colour.
     */
    @Test
    public void savedWhileTheBackShowsBothPrivateSidesCarryTheDataAndChosenColour() throws Exception {
        signUp("max", "Max");
        CardTemplatePreview screen = launch(CardTemplatePreview.class,
                previewIntent("{'name':'Max Tester','emails':['max@mail.example']}", "{'backgroundColor':'#F44336'}"));
        WebView web = (WebView) screen.findViewById(R.id.webview);
        String front = awaitSideShown(screen, "the front");
        screen.findViewById(R.id.fab).performClick();
        pageAnswers(web, front);
        String back = awaitSideShown(screen, "the back");
        shadowOf(screen).clickMenuItem(R.id.action_take_photo);
        pageAnswers(web, back);
        awaitShown(screen, R.string.snackbar_card_saved);
        for (String side : new String[] {"front", "back"}) {
            String saved = savedSide(myCards().getContents().get(0), "private", side);
            assertTrue(saved, saved.contains("Max Tester") && saved.contains("#F44336"));
        }
    }

    @Test
    public void newCardWithoutALookIsPreviewed() throws Exception {
        signUp("ida", "Ida");
        Intent intent = previewIntent("{'name':'Ida Tester','emails':['ida@mail.example']}", "{}");
        // Without the customization extra the preview falls back to no look at all and still shows
        // the front.
        intent.removeExtra(CardTemplate.TEMPLATE_CUSTOMIZATION);
        CardTemplatePreview screen = launch(CardTemplatePreview.class, intent);
        String front = awaitSideShown(screen, "the front");
        assertTrue(front, front.contains("Ida Tester"));
    }

    @Test
    public void cardPastTheFreePlanShowsTheMaxCardsSnackbarAndDialog() throws Exception {
        signUp("lou", "Lou");
        // Three cards already on the server, so saving a fourth is refused.
        for (String name : new String[] {"Lou One", "Lou Two", "Lou Three"}) {
            createCard(name, "Baker");
        }
        CardTemplatePreview screen = launch(CardTemplatePreview.class, previewIntent("{'name':'Lou','emails':['lou@mail.example']}", "{}"));
        String front = awaitSideShown(screen, "the front");
        shadowOf(screen).clickMenuItem(R.id.action_take_photo);
        pageAnswers((WebView) screen.findViewById(R.id.webview), front);
        awaitShown(screen, R.string.max_card_reached);
        // Once the limit is hit the flip button is hidden.
        assertFalse(((FloatingActionButton) screen.findViewById(R.id.fab)).isVisible());

        // The snackbar's action reads the update string; tapping it opens the max-cards dialog,
        // whose negative button opens the site.
        assertEquals(screen.getString(R.string.update), text(screen, com.nispok.snackbar.R.id.sb__action));
        screen.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.max_card_reached_dialog_title), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        Intent site = nextStartedActivity(screen);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://app-site.example/", site.getDataString());
        // Nothing was stored, so the server still has three cards.
        assertEquals(3, myCards().getContents().size());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The intent CardTemplate starts the preview with (JSON written with ' for ").
     */
    private static Intent previewIntent(String card, String look) {
        // JSON is written with single quotes and turned into double quotes here; the template is
        // always "classic".
        return new Intent().putExtra("CARD", card.replace('\'', '"')).putExtra(CardTemplate.TEMPLATE, "{\"id\":\"classic\"}")
                .putExtra(CardTemplate.TEMPLATE_CUSTOMIZATION, look.replace('\'', '"'));
    }

    /**
     * Plays the designer page: it has loaded (the asset defines loadHtml and cleanCanvas) and
     * returns the side the screen last gave to loadHtml.
     */
    private String awaitSideShown(CardTemplatePreview screen, String what) throws Exception {
        // The screen must have loaded the designer asset, and the asset must define both functions
        // the screen calls.
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webview));
        assertEquals(CardTemplatePreview.DESIGNER_PAGE, web.getLastLoadedUrl());
        try (InputStream in = context.getAssets().open(CardTemplatePreview.DESIGNER_PAGE.replace("file:///android_asset/", ""))) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page.contains("function loadHtml(") && page.contains("function cleanCanvas("));
        }
        // Fires the page-loaded callbacks that make the screen send its first loadHtml call.
        web.performSuccessfulPageLoadClientCallbacks();
        String[] side = new String[1];
        await(what, () -> {
            String script = web.getLastEvaluatedJavascript();
            if (script == null || !script.startsWith("loadHtml(")) {
                return false;
            }
            // The side is the text between the first and last single quote of loadHtml('...').
            String literal = script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\''));
            Matcher escape = Pattern.compile("\\\\u([0-9A-F]{4})").matcher(literal);
            StringBuilder html = new StringBuilder();
            while (escape.find()) {
                escape.appendReplacement(html, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escape.group(1), 16))));
            }
            side[0] = escape.appendTail(html).toString();
            // For a wait named with "again", only a side carrying the user's edit ("Edited")
            // counts, so an older front is not taken.
            return side[0] != null && (!what.contains("again") || side[0].contains("Edited"));
        });
        return side[0];
    }

    /**
     * Plays the page running the screen's script: the page is cleaned and its markup handed to
     * the bridge method the script names.
     */
    private static void pageAnswers(WebView web, String side) throws Exception {
        // Only the screen's posted script runs, not a server answer that may have come after it.
        while (!String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("htmlOut")) {
            // Runs main-looper tasks one at a time until the last script run names the htmlOut
            // bridge.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The script must call htmlOut's method with the html element's innerHTML; group 1 is the
        // method name.
        Matcher call = Pattern.compile("window\\.htmlOut\\.(\\w+)\\(document\\.getElementsByTagName\\('html'\\)\\[0\\]\\.innerHTML\\);").matcher(script);
        assertTrue(script, call.find());
        Object bridge = shadowOf(web).getJavascriptInterface("htmlOut");
        // A full page is cut to what innerHTML would give: PREFIX off the front, and everything
        // from the last "</html>" off the end.
        String inner = side.startsWith(PREFIX) ? side.substring(PREFIX.length(), side.lastIndexOf("</html>")) : side;
        // The bridge method is found by name with one String parameter and called as the page
        // would call it.
        bridge.getClass().getMethod(call.group(1), String.class).invoke(bridge, inner);
    }

    private static Intent awaitNextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        await("the next screen", () -> {
            // Each poll lets the main looper run 500 ms of posted work, so a start that comes
            // after a delay can happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /**
     * The user's cards as the server holds them, read with the saved token.
     */
    private CardsResponse myCards() {
        Recorder cards = new Recorder();
        new CardRequest(context, "TEST", cards.as(CardRequestListener.class)).getMyCards();
        return (CardsResponse) cards.await("onCardsRequested");
    }

    /**
     * Matches access and side ignoring case; for a card saved with a private front and back,
     * ("private", "back") returns the back's markup.
     */
    private static String savedSide(Card card, String access, String side) {
        for (CardContent content : card.getTemplate().getContents()) {
            if (access.equalsIgnoreCase(content.getAccess()) && side.equalsIgnoreCase(content.getSide())) {
                return content.getValue();
            }
        }
        // No content matched, so the test fails naming the missing side.
        throw new AssertionError("no " + access + " " + side);
    }

    /**
     * Profile's card pager, or null while Profile is not shown.
     */
    private static ViewPager pager(Home home) {
        return (ViewPager) home.findViewById(R.id.profile_view_pager);
    }
}
