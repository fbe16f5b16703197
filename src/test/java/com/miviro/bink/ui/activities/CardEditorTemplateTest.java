/*
 * Drives the card-look screens end to end under Robolectric. CardTemplate loads the templates that
 * match the card's e-mail from the server. It opens the logo gallery, SelectCardBackground and
 * SelectCardFont for results, and sends the choices to CardTemplatePreview as JSON extras. Each
 * picker is launched as a separate activity from the intent CardTemplate started, and its reply or
 * cancellation is fed back into CardTemplate by hand, so later assertions depend on what earlier
 * steps stored. The picker tests launch SelectCardFont and SelectCardBackground alone and read
 * their result code and result extras, and screens are saved as images under target/screens.
 */
package com.miviro.bink.ui.activities;

import static com.miviro.bink.ui.activities.CardEditorGallery.photo;
import static com.miviro.bink.ui.activities.CardEditorGallery.pick;
import static com.miviro.bink.ui.activities.CardEditorGallery.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.LaunchApp;
import com.miviro.bink.R;
import com.miviro.bink.ServerTestCase;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.Font;
import com.miviro.bink.models.Template;
import com.miviro.bink.models.TemplateCustomization;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * Choosing the card's look: the templates for its e-mail (J21), the font and colour (J22) and the
 * background (J23).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardEditorTemplateTest extends ServerTestCase {

    /**
     * Picks a logo, colour and font on the first template and cancels a second visit to each. It
     * then expects all three in the preview extras, and the third page shows which controls that
     * template allows.
     */
    @Test
    public void templatesForTheCardsEmailAreCustomisedAndPreviewed() throws Exception {
        signUp("hana", "Hana");
        CardTemplate screen = launch(CardTemplate.class, cardIntent("hana@example.com"));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_card_template_pager);
        // The templates arrive asynchronously and the pager has no adapter until they do, so the
        // counts below are read only once it is set.
        await("the templates", () -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // The indicator is one-based: index 0 of 3 pages reads "1/3", and index 2 later reads
        // "3/3".
        assertEquals("1/3", text(screen, R.id.activity_card_template_txt_page_indicator));
        LaunchApp.saveScreen(screen.getWindow().getDecorView(), new File("target/screens/editor-templates.png"));

        // The logo from the gallery; a later pick that is cancelled keeps it.
        File logo = photo(context.getCacheDir(), "logo.png");
        screen.findViewById(R.id.activity_card_template_layout_logo).performClick();
        pick(screen, logo);
        screen.findViewById(R.id.activity_card_template_layout_logo).performClick();
        // A cancelled result with no data must leave the earlier logo in place, since the preview
        // below still expects the first picked file's path.
        shadowOf(screen).receiveResult(nextStartedActivity(screen), Activity.RESULT_CANCELED, null);

        // A colour through SelectCardBackground; a cancelled second visit keeps it.
        screen.findViewById(R.id.activity_card_template_layout_background).performClick();
        Intent background = nextStartedActivity(screen);
        SelectCardBackground backgrounds = launch(SelectCardBackground.class, background);
        // Grid position 2 is the colour the preview later reports as "#F44336".
        tap((AbsListView) backgrounds.findViewById(R.id.select_card_background_grid), 2);
        backgrounds.findViewById(R.id.select_card_background_bt_save).performClick();
        // CardTemplate and the picker are launched apart, so the picker's result is handed back to
        // CardTemplate against the intent that started it.
        returnResult(screen, background, backgrounds);
        screen.findViewById(R.id.activity_card_template_layout_background).performClick();
        shadowOf(screen).receiveResult(nextStartedActivity(screen), Activity.RESULT_CANCELED, null);

        // The template's fonts through SelectCardFont; a cancelled second visit keeps the font.
        screen.findViewById(R.id.activity_card_template_layout_font).performClick();
        Intent font = nextStartedActivity(screen);
        SelectCardFont fonts = launch(SelectCardFont.class, font);
        // Position 0 of the template's font list is expected back as "Roboto".
        tap((AbsListView) fonts.findViewById(R.id.fontListView), 0);
        fonts.findViewById(R.id.confirm_button).performClick();
        returnResult(screen, font, fonts);
        screen.findViewById(R.id.activity_card_template_layout_font).performClick();
        shadowOf(screen).receiveResult(nextStartedActivity(screen), Activity.RESULT_CANCELED, null);

        shadowOf(screen).clickMenuItem(R.id.menu_card_template_item_help);
        Intent help = nextStartedActivity(screen);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The help entry opens a VIEW intent whose data is the HELP_EN_US address.
        assertEquals(CardTemplate.HELP_EN_US, help.getDataString());

        screen.findViewById(R.id.activity_card_template_btn_preview).performClick();
        Intent preview = nextStartedActivity(screen);
        // The preview is started with the card, the current template and its customisation, each
        // as a JSON string extra.
        assertEquals(CardTemplatePreview.class.getName(), preview.getComponent().getClassName());
        // The card's e-mail reaches the preview unchanged from cardIntent.
        assertEquals("hana@example.com", ((Card) ParseUtil.parseJsonToObject(preview.getStringExtra("CARD"), Card.class)).getEmails().get(0));
        // The first page holds the template with id "classic".
        assertEquals("classic", ((Template) ParseUtil.parseJsonToObject(preview.getStringExtra(CardTemplate.TEMPLATE), Template.class)).getId());
        TemplateCustomization customization = (TemplateCustomization) ParseUtil.parseJsonToObject(
                preview.getStringExtra(CardTemplate.TEMPLATE_CUSTOMIZATION), TemplateCustomization.class);
        // The brand image is the absolute path of the picked file.
        assertEquals(logo.getAbsolutePath(), customization.getBrandImage());
        assertEquals("#F44336", customization.getBackgroundColor());
        assertEquals("Roboto", customization.getFont().getName());

        // The company's own template only lets the font be changed.
        pager.setCurrentItem(2);
        assertEquals("3/3", text(screen, R.id.activity_card_template_txt_page_indicator));
        assertFalse(screen.findViewById(R.id.activity_card_template_layout_logo).isClickable());
        assertTrue(screen.findViewById(R.id.activity_card_template_layout_font).isClickable());
    }

    /**
     * The first template allows a background image, so the picker it starts shows the image
     * container. The second template passes the colour-only flag instead.
     */
    @Test
    public void aTemplateWithBothBackgroundPermissionsOffersTheImage() throws Exception {
        signUp("jana", "Jana");
        CardTemplate screen = launch(CardTemplate.class, cardIntent("jana@mail.example"));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_card_template_pager);
        await("the templates", () -> pager.getAdapter() != null);
        screen.findViewById(R.id.activity_card_template_layout_background).performClick();
        // The picker is launched from the intent CardTemplate started, so it sees whatever extras
        // that template set.
        SelectCardBackground backgrounds = launch(SelectCardBackground.class, nextStartedActivity(screen));
        assertEquals(View.VISIBLE, backgrounds.findViewById(R.id.select_card_background_bg_container).getVisibility());

        // The next template allows only a colour.
        pager.setCurrentItem(1);
        screen.findViewById(R.id.activity_card_template_layout_background).performClick();
        // The default here is false, so this passes only if CardTemplate put the flag as true.
        assertTrue(nextStartedActivity(screen).getBooleanExtra(CardTemplate.ENABLE_BACKGROUND_COLOR_ONLY, false));
    }

    @Test
    public void noTemplateForTheEmailSaysSo() {
        signUp("ivan", "Ivan");
        // An e-mail without a domain, for which the server has no template.
        CardTemplate screen = launch(CardTemplate.class, cardIntent("ivan"));
        // With no template the screen shows the message, leaves the pager without an adapter and
        // keeps the logo control unclickable.
        awaitShown(screen, R.string.no_template_found);
        assertNull(((ViewPager) screen.findViewById(R.id.activity_card_template_pager)).getAdapter());
        assertFalse(screen.findViewById(R.id.activity_card_template_layout_logo).isClickable());
    }

    @Test
    public void fontPickerReturnsTheTappedFontAndAColourTappedOnce() throws Exception {
        // Three fonts go in as a JSON array under FONTS.
        Intent intent = new Intent().putExtra(CardTemplate.FONTS, "[{\"name\":\"helvetica\",\"title\":\"Helvetica\"},"
                + "{\"name\":\"Roboto\",\"title\":\"Roboto\"},{\"name\":\"Open+Sans\",\"title\":\"Open Sans\"}]");
        SelectCardFont screen = launch(SelectCardFont.class, intent);
        AbsListView list = (AbsListView) screen.findViewById(R.id.fontListView);
        // Only two rows are shown for three fonts, and position 1 returns "Open+Sans", the third
        // entry, so one of the first two is left out of the list.
        assertEquals(2, list.getAdapter().getCount());
        LaunchApp.saveScreen(screen.getWindow().getDecorView(), new File("target/screens/editor-fonts.png"));
        tap(list, 1);
        AbsListView colours = (AbsListView) screen.findViewById(R.id.color_grid);
        tap(colours, 3);
        // Two different colour positions are tapped, yet a single colour string comes back.
        tap(colours, 5);
        screen.findViewById(R.id.confirm_button).performClick();
        // Confirming sets the picker's own SELECT_FONT_RESULT code and puts the chosen font, as
        // JSON, in the "FONT" extra.
        assertEquals(SelectCardFont.SELECT_FONT_RESULT, shadowOf(screen).getResultCode());
        Font chosen = (Font) ParseUtil.parseJsonToObject(shadowOf(screen).getResultIntent().getStringExtra("FONT"), Font.class);
        assertEquals("Open+Sans", chosen.getName());
        assertEquals("#3F51B5", chosen.getColor());

        // A colour tapped again is unchecked and not returned.
        screen = launch(SelectCardFont.class, intent);
        colours = (AbsListView) screen.findViewById(R.id.color_grid);
        tap(colours, 3);
        // The second tap on the same position unchecks it, so the returned font has a null colour.
        tap(colours, 3);
        screen.findViewById(R.id.confirm_button).performClick();
        assertNull(((Font) ParseUtil.parseJsonToObject(shadowOf(screen).getResultIntent().getStringExtra("FONT"), Font.class)).getColor());
    }

    @Test
    public void backgroundPickerReturnsAnImageOrOnlyAColour() throws Exception {
        SelectCardBackground screen = launch(SelectCardBackground.class, new Intent());
        // With no extras both image and colour are offered. Saving before choosing either keeps
        // the screen open and shows a message.
        screen.findViewById(R.id.select_card_background_bt_save).performClick();
        awaitShown(screen, R.string.select_background_nothing_chosen);
        File image = photo(context.getCacheDir(), "background.png");
        // The image container opens the gallery, and pick feeds the cache file back as the chosen
        // image.
        screen.findViewById(R.id.select_card_background_bg_container).performClick();
        pick(screen, image);
        screen.findViewById(R.id.select_card_background_bt_save).performClick();
        // The result code is SELECT_BACKGROUND_RESULT, and the file path comes back in
        // "background_image_path".
        assertEquals(SelectCardBackground.SELECT_BACKGROUND_RESULT, shadowOf(screen).getResultCode());
        assertEquals(image.getAbsolutePath(), shadowOf(screen).getResultIntent().getStringExtra("background_image_path"));

        screen = launch(SelectCardBackground.class, new Intent().putExtra(CardTemplate.ENABLE_BACKGROUND_COLOR_ONLY, true));
        // The colour-only flag hides the image container entirely.
        assertEquals(View.GONE, screen.findViewById(R.id.select_card_background_bg_container).getVisibility());
        tap((AbsListView) screen.findViewById(R.id.select_card_background_grid), 0);
        // Moves the main looper clock 100 ms forward, so work the tap posted with a delay runs
        // before the screen is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        LaunchApp.saveScreen(screen.getWindow().getDecorView(), new File("target/screens/editor-background.png"));
        screen.findViewById(R.id.select_card_background_bt_save).performClick();
        assertNull(shadowOf(screen).getResultIntent().getStringExtra("background_image_path"));
        // Grid position 0 returns "#000000", with no image path sent alongside it.
        assertEquals("#000000", shadowOf(screen).getResultIntent().getStringExtra("background_color"));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The intent CreateCard starts CardTemplate with.
     */
    private static Intent cardIntent(String email) {
        // Builds the "CARD" extra as JSON with a fixed holder name and the given string as the
        // only e-mail, inserted as is. For example, "ivan" gives an address with no domain.
        return new Intent().putExtra("CARD", "{\"name\":\"Card Holder\",\"emails\":[\"" + email + "\"]}");
    }

}
