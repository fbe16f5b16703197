/*
 * Lets the user pick a card template from a swipeable pager, enable the logo, background and font
 * options that template permits, and preview the result. Loading starts with an access-token
 * renewal. Its success callback requests templates for the first email of the card in the CARD
 * extra, and the response fills the pager and applies the first template's permissions. Each page
 * change rebuilds the shared TemplateCustomization and re-enables only the tiles the new template
 * allows. Tiles open a gallery picker or a selection screen whose result is written into the
 * customization, and the preview button sends the current template and customization on as JSON.
 */
package com.miviro.bink.ui.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviro.androidframework.util.intent.IntentUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.CardTemplateRequestListener;
import com.miviro.bink.interfaces.PictureSelectionListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.CardTemplateResponse;
import com.miviro.bink.models.CustomizePermission;
import com.miviro.bink.models.Font;
import com.miviro.bink.models.Template;
import com.miviro.bink.models.TemplateCustomization;
import com.miviro.bink.requests.CardTemplateRequest;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.ui.adapters.CardTemplatePagerAdapter;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.util.List;
import java.util.Locale;

public class CardTemplate extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AuthorizationTokenRequestListener, CardTemplateRequestListener, PictureSelectionListener {

    private static final String logTag = AppLogUtil.getTag(CardTemplate.class);

    /**
     * Help pages opened from the toolbar menu; openHelpPage chooses between them by device
     * language alone.
     */
    public static final String HELP_EN_US = "http://cardhelp.example/index.php/instruction-card";
    public static final String HELP_PT_BR = "http://br.cardhelp.example/index.php/instrucoes-cartao";

    /**
     * Intent extra keys, each carrying JSON text: FONTS goes to the font picker, and TEMPLATE and
     * TEMPLATE_CUSTOMIZATION go to the preview screen.
     */
    public static final String FONTS = "FONTS";
    public static final String TEMPLATE = "TEMPLATE";
    public static final String TEMPLATE_CUSTOMIZATION = "TEMPLATE_CUSTOMIZATION";

    /**
     * Extra key for the background picker; its value is whatever backgroundColorOnly holds when
     * the tile is tapped.
     */
    public static final String ENABLE_BACKGROUND_COLOR_ONLY = "ENABLE_BACKGROUND_COLOR_ONLY";

    private Button previewButton;
    private RelativeLayout logoLayout, backgroundLayout, fontLayout;
    private TextView logoLabel, backgroundLabel, fontLabel, pageIndicator;
    private ViewPager pager;

    /**
     * True when the current template allows background colors but not background images; written
     * only while template permissions are applied.
     */
    private boolean backgroundColorOnly;
    /**
     * Choices made for the current template. It is replaced with an empty instance each time a
     * template is applied, so picks made on one page are dropped when the user swipes to another.
     */
    private TemplateCustomization customization;
    private List<Template> templates;
    /**
     * Index of the template on screen, kept in step with the pager by onPageSelected; tile clicks
     * read it to find the template's fonts.
     */
    private int currentPosition;

    /**
     * Kept so onStop can cancel it.
     */
    private CardTemplateRequest templateRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_card_template);

        configureToolbar();
    }

    @Override
    protected void instantiateViewObjects() {
        previewButton = (Button) ViewUtil.findById(this, R.id.activity_card_template_btn_preview);
        pager = (ViewPager) ViewUtil.findById(this, R.id.activity_card_template_pager);
        pageIndicator = (TextView) ViewUtil.findById(this, R.id.activity_card_template_txt_page_indicator);

        backgroundLayout = (RelativeLayout) ViewUtil.findById(this, R.id.activity_card_template_layout_background);
        logoLayout = (RelativeLayout) ViewUtil.findById(this, R.id.activity_card_template_layout_logo);
        fontLayout = (RelativeLayout) ViewUtil.findById(this, R.id.activity_card_template_layout_font);

        logoLabel = (TextView) ViewUtil.findById(this, R.id.activity_card_template_txt_logo);
        backgroundLabel = (TextView) ViewUtil.findById(this, R.id.activity_card_template_txt_background);
        fontLabel = (TextView) ViewUtil.findById(this, R.id.activity_card_template_txt_font);
    }

    @Override
    protected void loadViewObjectsData() {
        // Data loading waits for a renewed access token. onAccessTokenRequested continues with the
        // template request, and onAccessTokenRequestError shows the failure instead.
        renewAccessToken(this);
    }

    @Override
    public void onAccessTokenRequested() {
        // Closes whichever wait dialog is open before requestTemplates opens a new one for the
        // template call.
        dismissWaitDialog();
        requestTemplates();
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {}

    @Override
    public void onAccessTokenRequestError(BaseResponse response) {
        dismissWaitDialog();
        ErrorHelper.displayAccessTokenRequestError(this, response);
    }

    private void requestTemplates() {
        // Precondition: the CARD extra holds JSON for a Card with at least one email, because only
        // the first email is sent with the request.
        Card selectedCard = ParseUtil.parseJsonToObject(getIntent().getExtras().getString("CARD"), Card.class);

        // In edition mode the title set by configureToolbar is replaced with the edit wording.
        if(selectedCard.isEditionMode()) {
            getSupportActionBar().setTitle(getResources().getString(R.string.edit_custom_card));
        }

        templateRequest = new CardTemplateRequest(this, logTag, this);
        templateRequest.requestCardTemplate(selectedCard.getEmails().get(0));
        // The dialog opens after the request is sent; onCardTemplateRequested or
        // onCardTemplateRequestError dismisses it.
        showWaitDialog(getSupportFragmentManager(), logTag);
    }

    @Override
    public void onCardTemplateRequested(CardTemplateResponse response) {
        dismissWaitDialog();

        // A null or empty list only shows a message and leaves the pager without an adapter, so
        // every tile stays in its reset, unclickable state.
        templates = response.getContents();

        if(Objects.equal(templates, null) || templates.isEmpty()) {
            MessageUtil.showGenericMessage(this, getResources().getString(R.string.no_template_found));
        } else {
            // This only sets up the pager and the page indicator. It must run
            // before applyTemplateCustomizations, since it registers the page listener and adapter
            // that later selections rely on.
            setUpPager();

            currentPosition = 0;
            applyTemplateCustomizations(templates.get(currentPosition));
        }
    }

    /**
     * Registers this activity as the page listener and installs an adapter over the templates
     * list; up to five pages on each side of the current one stay loaded.
     */
    private void setUpPager() {
        pager.setOnPageChangeListener(this);
        pager.setAdapter(new CardTemplatePagerAdapter(this, templates));
        pager.setPageMargin(getResources().getInteger(R.integer.page_margin));
        pager.setOffscreenPageLimit(5);

        // The pager starts on the first template, so the indicator reads 1/N; with 3 templates it
        // shows 1/3.
        int position = 1;

        pageIndicator.setText(String.valueOf(position) + "/" + String.valueOf(templates.size()));
    }

    private void updatePageIndicator(int position) {
        // Pager positions are zero-based, so position 2 of 4 templates shows 3/4.
        pageIndicator.setText(String.valueOf(position + 1) + "/" + String.valueOf(templates.size()));
    }

    @Override
    public void onCardTemplateRequestError(BaseResponse response) {
        dismissWaitDialog();

        // Status -1 shows the message carried in the response as is, and 404 and 500 share the
        // generic error. Any other status only dismisses the dialog and shows nothing.
        switch(response.getStatus()) {
            case -1:
                MessageUtil.showRequestError(this, response.getError().getMessage());
                break;
            case 401:
                // Only an exact "token_expired" message on a 401 renews the token. Success then
                // reruns requestTemplates. Other 401s show a generic
                // error.
                if(Objects.equal("token_expired", response.getError().getMessage())) {
                    // A new wait dialog covers the renewal because the previous one was just
                    // dismissed.
                    showWaitDialog(getSupportFragmentManager(), logTag);
                    renewAccessToken(this);
                } else {
                    MessageUtil.showGenericRequestError(this);
                }
                break;
            case 403:
                MessageUtil.showForbiddenError(this, response);
                break;
            case 404:
            case 500:
                MessageUtil.showGenericRequestError(this);
                break;
            default:break;
        }
    }

    @Override
    protected void configureViewObjects() {
        configureToolbar();

        previewButton.setOnClickListener(this);

        logoLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        fontLayout.setOnClickListener(this);

        // Runs after the listeners are set, because setting a click listener makes a view
        // clickable. The reset turns that off until a template's permissions activate the tile.
        resetLayouts(logoLayout, backgroundLayout, fontLayout);
    }

    @Override
    protected void configureToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getResources().getString(R.string.change_card_look));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_card_template, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_card_template_item_help:
                openHelpPage();
                break;
            case android.R.id.home:
                finish();
                break;
            // Unhandled items return the base class result; handled ones fall through to return
            // true.
            default:return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void openHelpPage() {
        // Only a Portuguese device language selects the Brazilian help page; any other language
        // gets the English one.
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("pt")) {
            IntentUtil.startWebActivity(this, HELP_PT_BR);
        } else {
            IntentUtil.startWebActivity(this, HELP_EN_US);
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh Bundle is made on each click, and only the background and font cases fill it.
        Bundle extras = new Bundle();

        switch(v.getId()) {
            case R.id.activity_card_template_btn_preview:
                openPreview();
                break;
            case R.id.activity_card_template_layout_logo:
                // The picked image comes back through onGallerySelection and becomes the brand
                // image.
                selectPhotoFromGallery(this);
                break;
            case R.id.activity_card_template_layout_background:
                // The color-only flag tells the picker which choices to allow.
                extras.putBoolean(ENABLE_BACKGROUND_COLOR_ONLY, backgroundColorOnly);
                startSelectionActivity(SelectCardBackground.class, extras);
                break;
            case R.id.activity_card_template_layout_font:
                // The font picker gets the current template's font list as JSON, and its choice
                // returns through onActivityResult.
                extras.putString(FONTS, ParseUtil.parseObjectToJson(templates.get(currentPosition).getFonts()));
                startSelectionActivity(SelectCardFont.class, extras);
                break;
            default:break;
        }
    }

    private void clearBackground() {
        customization.setBackgroundColor(null);
        customization.setBackgroundImage(null);
    }

    /**
     * Every selection screen uses request code 1, so onActivityResult tells results apart by
     * result code, not by request code.
     */
    private void startSelectionActivity(Class activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        if(!Objects.equal(extras, null)) intent.putExtras(extras);
        startActivityForResult(intent, 1);
        animateScreenTransition();
    }

    private void openPreview() {
        try {
            // This only starts the preview screen. Any
            // exception while serializing or starting it becomes a user message plus a crash log.
            startPreviewActivity();
        } catch(Exception e) {
            MessageUtil.showGenericMessage(this, getResources().getString(R.string.error_loading_camera));
            AppLogUtil.e(logTag, e.getMessage());
            CrashlyticsUtil.logException(e);
        }
    }

    private void startPreviewActivity() {
        // The preview receives all of this screen's extras, CARD included, plus the template at
        // the pager's current item and the customization, both as JSON.
        Intent previewIntent = new Intent(this, CardTemplatePreview.class);
        previewIntent.putExtras(getIntent().getExtras());
        previewIntent.putExtra(TEMPLATE, ParseUtil.parseObjectToJson(templates.get(pager.getCurrentItem())));
        previewIntent.putExtra(TEMPLATE_CUSTOMIZATION, ParseUtil.parseObjectToJson(customization));
        startActivity(previewIntent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Order matters: currentPosition is updated first because applyTemplateCustomizations and
        // later tile clicks read it. Tiles are reset before the new template's permissions
        // re-activate some of them.
        currentPosition = position;
        updatePageIndicator(position);
        resetLayouts(logoLayout, backgroundLayout, fontLayout);
        applyTemplateCustomizations(templates.get(currentPosition));
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    private void applyTemplateCustomizations(Template template) {
        // Permission strings are matched against the CustomizePermission names. Unknown strings
        // are ignored, and a duplicate only re-activates the same tile.
        customization = new TemplateCustomization();

        for(String customizePermission : template.getCustomizePermissions() ) {
            if(Objects.equal(customizePermission, CustomizePermission.LOGO.toString())) {
                activateLayout(logoLayout);
            } else if(Objects.equal(customizePermission, CustomizePermission.BACKGROUND.toString())) {
                activateLayout(backgroundLayout);
                // The flag is only written when BACKGROUND or BACKGROUND_COLOR is present, so
                // otherwise it keeps the previous template's value.
                backgroundColorOnly = false;
            } else if(Objects.equal(customizePermission, CustomizePermission.BACKGROUND_COLOR.toString())) {
                activateLayout(backgroundLayout);
                // Color-only holds only when BACKGROUND is absent. For permissions
                // [BACKGROUND_COLOR] it becomes true; for BACKGROUND_COLOR together with
                // BACKGROUND it ends false in either order.
                backgroundColorOnly = !template.getCustomizePermissions().contains(CustomizePermission.BACKGROUND.toString());
            } else if(Objects.equal(customizePermission, CustomizePermission.FONT.toString())) {
                activateLayout(fontLayout);
            }
        }
    }

    /**
     * Each tile is made unclickable and given its default background, label color and top icon; a
     * layout with any other id is only made unclickable.
     */
    private void resetLayouts(RelativeLayout... layouts) {
        for(RelativeLayout layout : layouts) {
            layout.setClickable(false);

            switch(layout.getId()) {
                case R.id.activity_card_template_layout_logo:
                    setLayoutBackground(layout, getResources().getColor(R.color.card_template_logo_default));
                    setTextColorRes(logoLabel, R.color.card_template_logo_text_default);
                    setTextDrawable(logoLabel, getResources().getDrawable(R.drawable.logo_card_default));
                    break;
                case R.id.activity_card_template_layout_background:
                    setLayoutBackground(layout, getResources().getColor(R.color.card_template_background_default));
                    setTextColorRes(backgroundLabel, R.color.card_template_background_text_default);
                    setTextDrawable(backgroundLabel, getResources().getDrawable(R.drawable.background_card_default));
                    break;
                case R.id.activity_card_template_layout_font:
                    setLayoutBackground(layout, getResources().getColor(R.color.card_template_font_background_default));
                    setTextColorRes(fontLabel, R.color.card_template_font_text_default);
                    setTextDrawable(fontLabel, getResources().getDrawable(R.drawable.font_card_default));
                    break;
                default:break;
            }
        }
    }

    private void setTextColorRes(TextView view, int colorId) {
        view.setTextColor(getResources().getColor(colorId));
    }

    private void activateLayout(RelativeLayout layout) {
        // resetLayouts clears this flag again, so a tile takes clicks only while the current
        // template permits it.
        layout.setClickable(true);

        switch(layout.getId()) {
            case R.id.activity_card_template_layout_logo:
                setLayoutBackground(layout, getResources().getColor(R.color.card_template_logo_active));
                setTextActive(logoLabel);
                setTextDrawable(logoLabel, getResources().getDrawable(R.drawable.logo_card_active));
                break;
            case R.id.activity_card_template_layout_background:
                setLayoutBackground(layout, getResources().getColor(R.color.card_template_background_active));
                setTextActive(backgroundLabel);
                setTextDrawable(backgroundLabel, getResources().getDrawable(R.drawable.background_card_active));
                break;
            case R.id.activity_card_template_layout_font:
                setLayoutBackground(layout, getResources().getColor(R.color.card_template_font_background_active));
                setTextActive(fontLabel);
                setTextDrawable(fontLabel, getResources().getDrawable(R.drawable.font_card_active));
                break;
            default:break;
        }
    }

    private void setTextDrawable(TextView view, Drawable drawable) {
        // Places the icon above the label, sized to its own bounds.
        view.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    private void setLayoutBackground(RelativeLayout layout, int color) {
        layout.setBackgroundColor(color);
    }

    private void setTextActive(TextView view) {
        view.setTextColor(getResources().getColor(R.color.star_selected));
    }

    @Override
    public void onGallerySelection(String imagePath) {
        // Stored in the customization of the template current at selection time; swiping to
        // another page afterwards discards it.
        customization.setBrandImage(imagePath);
    }

    @Override
    public void onCameraSelection(String imagePath) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are matched by result code alone. A canceled picker or any other code leaves the
        // customization unchanged.
        if(Objects.equal(resultCode, SelectCardBackground.SELECT_BACKGROUND_RESULT)) {
            setBackgroundFromResult(data);
        } else if(Objects.equal(resultCode, SelectCardFont.SELECT_FONT_RESULT)) {
            customization.setFont(ParseUtil.parseJsonToObject(data.getStringExtra(SelectCardFont.FONT), Font.class));
        }
    }

    private void setBackgroundFromResult(Intent data) {
        // The new background replaces both fields, so only one of them is set.
        clearBackground();
        // An image path wins over a color when both are returned; if neither is set, the
        // background stays cleared.
        if(!Strings.isNullOrEmpty(data.getStringExtra(SelectCardBackground.BACKGROUND_IMAGE_PATH))) {
            customization.setBackgroundImage(data.getStringExtra(SelectCardBackground.BACKGROUND_IMAGE_PATH));
        } else if(!Strings.isNullOrEmpty(data.getStringExtra(SelectCardBackground.BACKGROUND_COLOR))) {
            customization.setBackgroundColor(data.getStringExtra(SelectCardBackground.BACKGROUND_COLOR));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryUtil.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the template request when the screen leaves view; the analytics session begun in
        // onStart ends here.
        Util.cancelRequests(templateRequest);
        FlurryUtil.endSession(this);
    }
}
