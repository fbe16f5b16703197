/*
 * Shows a contact card's front and back HTML in a WebView, fills it with the card's data and saves
 * the card to the server. loadViewObjectsData reads the card from the intent. Cards on the old
 * template use the card's own template contents. Otherwise the brand and background images are
 * uploaded first, one after the other, then the template content is requested, split into private
 * front, private back and public side, filled and rendered. The floating button pulls the shown
 * side's HTML back through a JavaScript bridge and switches sides. Saving creates or updates the
 * card, then sends its template, and deletes a newly created card when that send fails.
 */
package com.miviro.bink.ui.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.message.SnackbarUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.ui.WindowUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.BinkJSInterface;
import com.miviro.bink.interfaces.BinkJSInterfaceListener;
import com.miviro.bink.interfaces.CreateCardRequestListener;
import com.miviro.bink.interfaces.DeleteCardRequestListener;
import com.miviro.bink.interfaces.MultipartRequestListener;
import com.miviro.bink.interfaces.SendCardTemplateRequestListener;
import com.miviro.bink.interfaces.TemplateContentRequestListener;
import com.miviro.bink.models.Address;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.CardAccessType;
import com.miviro.bink.models.CardContent;
import com.miviro.bink.models.CardSide;
import com.miviro.bink.models.CreateCardResponse;
import com.miviro.bink.models.MultipartResponse;
import com.miviro.bink.models.MultipartResponseContent;
import com.miviro.bink.models.Phone;
import com.miviro.bink.models.SendCardTemplateRequest;
import com.miviro.bink.models.SendCardTemplateResponse;
import com.miviro.bink.models.Template;
import com.miviro.bink.models.TemplateContent;
import com.miviro.bink.models.TemplateCustomization;
import com.miviro.bink.requests.CreateCardRequest;
import com.miviro.bink.requests.DeleteCardRequest;
import com.miviro.bink.requests.SendTemplateRequest;
import com.miviro.bink.requests.TemplateContentRequest;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.melnykov.fab.FloatingActionButton;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.EventListener;

import java.util.ArrayList;
import java.util.List;

import jodd.jerry.Jerry;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpStatus;

/**
 * Every request built here gets this activity as its listener, so each server reply comes back
 * through one of the callback methods below.
 */
public class CardTemplatePreview extends BaseActivity implements View.OnClickListener, AuthorizationTokenRequestListener
                                                              ,BinkJSInterfaceListener, CreateCardRequestListener, DeleteCardRequestListener
                                                              ,SendCardTemplateRequestListener, TemplateContentRequestListener
{
    /**
     * Used both as the log tag and as the tag handed to each request and wait dialog.
     */
    static final String TAG = AppLogUtil.getTag(CardTemplatePreview.class);

    /**
     * Intent extra key put with the value true on the Home intent after a successful save.
     */
    public static final String CARD_CREATED = "CARD_CREATED";

    /**
     * The page that defines loadHtml and cleanCanvas; each side of the card is shown in it.
     */
    static final String DESIGNER_PAGE = "file:///android_asset/card_designer.html";

    WebView webView;

    FloatingActionButton fab;

    // Card Creation
    private Card card;
    /**
     * The four request fields are kept only so onStop can hand them to Util.cancelRequests; any of
     * them may still be null.
     */
    private CreateCardRequest createCardRequest;
    private DeleteCardRequest deleteCardRequest;
    private SendTemplateRequest sendTemplateRequest;
    private TemplateContentRequest templateContentRequest;

    // Designer customization
    private TemplateCustomization templateCustomization = new TemplateCustomization();
    /**
     * Set only when the matching upload succeeds; while null, applyLogoImage and
     * applyBackgroundStyle leave the HTML unchanged for that image.
     */
    MultipartResponseContent brandImageContent;
    MultipartResponseContent backgroundImageContent;

    /**
     * Holds CardSide.FRONT or CardSide.BACK as a string and picks which content is rendered and
     * where extracted HTML is stored; it stays null until content is first loaded, which
     * onPageFinished checks.
     */
    private String currentSide;
    /**
     * True only from a floating-button click until the next onHtmlExtract, which then switches
     * sides; extractions started by saveCard leave it false.
     */
    private boolean htmlExtractPending;
    /**
     * Id of the card being saved: taken from the create response for a new card, or from the card
     * itself in edition mode; deleteCreatedCard uses it.
     */
    private String cardId;
    /**
     * Parsed from the intent only for cards not on the old template; its id drives the content
     * request and, for new cards, the template that is sent.
     */
    private Template template;
    /**
     * The three contents filled by filterCardContents; front and back are edited in place and
     * rendered, and all three are sent on save.
     */
    private CardContent frontContent;
    private CardContent backContent;
    private CardContent publicContent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Translucent bars are configured before super.onCreate, so they are set before the layout
        // is installed.
        WindowUtil.setTranslucentBars(this, true, true, true);

        super.onCreate(savedInstanceState);
        setView(R.layout.card_template_preview_activity);
        configureToolbar();
    }

    @Override
    protected void configureToolbar()
    {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.template_preview));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_card_create_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;

        // Home finishes the screen; the action_take_photo item saves the card; other items go to
        // the base class.
        if (Objects.equal(item.getItemId(), android.R.id.home))
        {
            finish();
            handled = true;
        }
        else if (Objects.equal(item.getItemId(), R.id.action_take_photo))
        {
            saveCard();
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Extraction is posted to the WebView and its result comes later through onHtmlExtract, which
     * stores it in the side shown at that time. The public side and, when the front is shown, the
     * back side are then refilled from the card before the request goes out.
     */
    private void saveCard()
    {
        requestHtmlExtraction();
        fillPublicSide();

        if (Objects.equal(CardSide.FRONT.toString(), currentSide))
        {
            String htmlWithDataBackSide = backContent.getValue();
            backContent.setValue(fillCardHtml(htmlWithDataBackSide));
        }

        createOrUpdateCard();
    }

    private void createOrUpdateCard()
    {
        // The wait dialog stays up across both create and template send; each success or failure
        // path dismisses it.
        showWaitDialog(getSupportFragmentManager(), TAG, getResources().getString(R.string.wait_card_create));

        createCardRequest = new CreateCardRequest(this, TAG, this);

        // Edition mode updates the existing card; otherwise a new card is created. Both end in
        // onCreateCardRequested or onCreateCardRequestError.
        if (card.isEditionMode())
        {
            createCardRequest.updateCard(card);
        }
        else
        {
            createCardRequest.createCard(card);
        }
    }

    @Override
    public void onCreateCardRequested(CreateCardResponse response)
    {
        if (!card.isEditionMode())
        {
            // A new card's id comes from the first element of the response contents; the code
            // expects that list to hold at least one element.
            cardId = response.getContents().get(0).getCard().getId();
        }
        else
        {
            cardId = card.getId();
        }

        sendTemplateRequest = new SendTemplateRequest(this, TAG, this);

        // This local template shadows the field. In edition mode the card's own template id is
        // used, because the template field is not filled for old-template cards.
        Template template = new Template();
        String templateId = card.isEditionMode() ? card.getTemplate().getId() : this.template.getId();
        template.setId(templateId);

        List<CardContent> contents = filterCardContentsForSend();
        template.setContents(contents);

        // The template is sent second, because it needs cardId from the create step.
        sendTemplateRequest.sendCardTemplate(new SendCardTemplateRequest(template), cardId);

        AppLogUtil.i(TAG, "Card metadata created successfully.");
    }

    @Override
    public void onCreateCardRequestError(BaseResponse response)
    {
        dismissWaitDialog();

        // Status -1 shows the error's own message; 402 hides the button and offers an upgrade
        // snackbar. Statuses not listed here show nothing, but they are still logged below.
        switch (response.getStatus())
        {
            case -1:
                MessageUtil.showRequestError(this, response.getError().getMessage());
                break;

            case HttpStatus.SC_UNAUTHORIZED:
                MessageUtil.showGenericRequestError(this);
                break;

            case HttpStatus.SC_PAYMENT_REQUIRED:
                fab.hide(true);

                SnackbarUtil.showMessage(
                    this,
                    SnackbarType.SINGLE_LINE,
                    getResources().getString(R.string.max_card_reached),
                    Snackbar.SnackbarDuration.LENGTH_LONG,
                    getResources().getString(R.string.update),
                    getResources().getColor(R.color.color_primary),
                    snackbar ->
                    {
                        // The snackbar action opens a dialog; only its negative button does
                        // something, opening a web page in a browser through ACTION_VIEW.
                        new MaterialDialog.Builder(CardTemplatePreview.this)
                            .title(R.string.max_card_reached_dialog_title)
                            .content(R.string.max_card_reached_dialog_text)
                            .positiveText(R.string.max_card_reached_dialog_positive_button)
                            .negativeText(R.string.max_card_reached_dialog_negative_button)
                            .callback(new MaterialDialog.ButtonCallback()
                                      {
                                          @Override
                                          public void onPositive(MaterialDialog dialog)
                                          {
                                          }

                                          @Override
                                          public void onNeutral(MaterialDialog dialog)
                                          {
                                          }

                                          @Override
                                          public void onNegative(MaterialDialog dialog)
                                          {
                                              Intent webIntent =
                                                      new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example/"));
                                              startActivity(webIntent);
                                          }
                                      }
                            ).show();
                    }
                );
                break;

            case HttpStatus.SC_FORBIDDEN:
                MessageUtil.showForbiddenError(this, response);
                break;

            case HttpStatus.SC_NOT_FOUND:
            case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                MessageUtil.showGenericRequestError(this);
                break;
        }

        AppLogUtil.e(TAG, "Error creating card metadata.");
    }

    /**
     * Order is private front, private back, public side. replaceQuotes changes the field objects
     * in place, so the stored contents keep the new quotes after the send.
     */
    private List<CardContent> filterCardContentsForSend()
    {
        List<CardContent> cardContents = new ArrayList<>();

        // Private Front and Back Sides and Public Side Filters
        cardContents.add(replaceQuotes(frontContent));
        cardContents.add(replaceQuotes(backContent));
        cardContents.add(replaceQuotes(publicContent));

        return cardContents;
    }

    private CardContent replaceQuotes(CardContent cardContent)
    {
        // replaceAll turns every double quote into a single quote, so the input class="a" becomes
        // class='a'.
        cardContent.setValue(cardContent.getValue().replaceAll("\"", "\'"));
        return cardContent;
    }

    /**
     * Full success: the card and its template were both accepted.
     */
    @Override
    public void onSendCardTemplateRequested(SendCardTemplateResponse response)
    {
        dismissWaitDialog();
        showCardSavedMessage();
        AppLogUtil.i(TAG, "Card Template created.");
    }

    private void showCardSavedMessage()
    {
        // The snackbar hides the button while shown; when it is dismissed, the task is restarted
        // at Home.
        SnackbarManager.show(
                Snackbar.with(getApplicationContext()).text(getResources().getString(R.string.snackbar_card_saved)).eventListener(new EventListener()
                {
                    @Override
                    public void onShow(Snackbar snackbar)
                    {
                        fab.hide(true);
                    }

                    @Override
                    public void onShowByReplace(Snackbar snackbar)
                    {
                        // Method not used.
                    }

                    @Override
                    public void onShown(Snackbar snackbar)
                    {
                        // Method not used.
                    }

                    @Override
                    public void onDismiss(Snackbar snackbar)
                    {
                        restartActivity(Home.class, true);
                    }

                    @Override
                    public void onDismissByReplace(Snackbar snackbar)
                    {
                        // Method not used.
                    }

                    @Override
                    public void onDismissed(Snackbar snackbar)
                    {
                        // Method not used.
                    }
                }),
                this);
    }

    private void restartActivity(Class<?> activity, boolean animate)
    {
        // makeRestartActivityTask clears the current task and starts the given activity as its new
        // root, so the back button cannot return to this screen.
        ComponentName componentName = new Intent(getApplicationContext(), activity).getComponent();
        Intent mainIntent = IntentCompat.makeRestartActivityTask(componentName);
        mainIntent.putExtra(CARD_CREATED, true);

        startActivity(mainIntent);

        if (animate)
        {
            animateScreenTransition();
        }
    }


    @Override
    public void onSendCardTemplateRequestError(BaseResponse response)
    {
        // A newly created card is deleted, so no card stays on the server without its template. In
        // edition mode the card already existed, so only the failure is shown.
        if (!card.isEditionMode())
        {
            deleteCreatedCard();
        }
        else
        {
            onCardSaveFailed();
        }

        AppLogUtil.e(TAG, "Card Template not created.");
    }

    private void deleteCreatedCard()
    {
        deleteCardRequest = new DeleteCardRequest(this, TAG, this);
        deleteCardRequest.deleteMyCard(cardId);
    }

    /**
     * Deletion success and deletion failure both end in the save-failed message. Only the failure
     * also goes to the crash log, because a card without a template remains on the server.
     */
    @Override
    public void onDeleteCardRequested()
    {
        onCardSaveFailed();
        AppLogUtil.i(TAG, "Card metadata was deleted. ID: " + cardId);
    }

    @Override
    public void onDeleteCardRequestError(BaseResponse response)
    {
        onCardSaveFailed();
        AppLogUtil.e(TAG, "Card metadata was not deleted. ID: " + cardId);
        CrashlyticsUtil.logException(TAG, "Card metadata was not deleted.");
    }

    private void onCardSaveFailed()
    {
        dismissWaitDialog();
        MessageUtil.showGenericMessage(this, getResources().getString(R.string.snackbar_saving_card_error));
    }

    private void fillPublicSide()
    {
        // The public side is parsed, has its name and occupation text set, and is written back as
        // serialized HTML. It gets no other card fields.
        Jerry doc = Jerry.jerry(publicContent.getValue());

        doc.$("div#name").text(card.getName());
        doc.$("div#occupation").text(card.getOccupation());

        if (!card.isUsingOldTemplate())
        {
            applyFontStyle(doc);
            applyLogoImage(doc);
            applyBackgroundStyle(doc);
        }

        publicContent.setValue(doc.html());
    }

    @Override
    protected void instantiateViewObjects()
    {
        fab = (FloatingActionButton) ViewUtil.findById(this, R.id.fab);
        webView = (WebView) ViewUtil.findById(this, R.id.webview);
    }

    @Override
    protected void loadViewObjectsData()
    {
        // Without extras nothing is loaded and the WebView keeps the bare designer page.
        if (!Objects.equal(getIntent().getExtras(), null))
        {
            card = ParseUtil.parseJsonToObject(getIntent().getExtras().getString("CARD"), Card.class);

            // Old-template cards carry their contents, so they are split, filled and rendered
            // right away, with no uploads or content request.
            if (card.isUsingOldTemplate())
            {
                filterCardContents(card.getTemplate().getContents());
                fillPrivateSides();

                currentSide = CardSide.FRONT.toString();

                renderCurrentSide();
            }
            else
            {
                template = ParseUtil.parseJsonToObject(getIntent().getExtras().getString(CardTemplate.TEMPLATE), Template.class);

                // With no customization extra the field keeps its default empty
                // TemplateCustomization, so the style helpers find no font, images or color.
                if (!Strings.isNullOrEmpty(getIntent().getExtras().getString(CardTemplate.TEMPLATE_CUSTOMIZATION)))
                {
                    templateCustomization = ParseUtil.parseJsonToObject(getIntent().getExtras().getString(CardTemplate.TEMPLATE_CUSTOMIZATION), TemplateCustomization.class);
                }

                // Starts the chain brand upload, then background upload, then template content
                // request. Each step moves on whether its upload succeeds or fails, so a failed
                // upload only leaves that image out.
                loadBrandImage();
            }
        }
    }

    private void loadBrandImage()
    {
        if (!Strings.isNullOrEmpty(templateCustomization.getBrandImage()))
        {
            uploadBrandImage();
        }
        else
        {
            loadBackgroundImage();
        }
    }

    private void uploadBrandImage()
    {
        // Uploads the brand image to the host's uploads endpoint. The first element of the
        // response is kept; its id and access token later build the logo URL.
        uploadPhoto(templateCustomization.getBrandImage(), 113, 113, getImageFileName(), Util.getHost() + "/uploads", new
                MultipartRequestListener()
                {
                    @Override
                    public void onMultipartRequested(MultipartResponse response)
                    {
                        brandImageContent = response.getContents().get(0);

                        loadBackgroundImage();
                    }

                    @Override
                    public void onMultipartRequestError(BaseResponse response)
                    {
                        loadBackgroundImage();
                        AppLogUtil.e(TAG, "Error retrieving brand base 64 image.");
                    }
                }
        );
    }

    final void loadBackgroundImage()
    {
        if (!Strings.isNullOrEmpty(templateCustomization.getBackgroundImage()))
        {
            uploadBgImage();
        }
        else
        {
            requestTemplateContent();
        }
    }

    private void uploadBgImage()
    {
        // Same as the brand upload but for the background image with other size arguments; the
        // kept content feeds applyBackgroundStyle.
        uploadPhoto(templateCustomization.getBackgroundImage(), 840, 461, getImageFileName(), Util.getHost() + "/uploads", new
                MultipartRequestListener()
                {
                    @Override
                    public void onMultipartRequested(MultipartResponse response)
                    {
                        backgroundImageContent = response.getContents().get(0);

                        requestTemplateContent();
                    }

                    @Override
                    public void onMultipartRequestError(BaseResponse response)
                    {
                        requestTemplateContent();
                        AppLogUtil.e(TAG, "Error retrieving background base 64 image.");
                    }
                }
        );
    }

    final void requestTemplateContent()
    {
        // Requests the contents of the template chosen in the intent; the reply arrives in
        // onTemplateContentRequested or onTemplateContentRequestError, which dismiss the wait
        // dialog.
        templateContentRequest = new TemplateContentRequest(this, TAG, this);
        templateContentRequest.requestTemplateContent(template.getId());

        showWaitDialog(getSupportFragmentManager(), TAG);
    }

    @SuppressWarnings("deprecation")
    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void configureViewObjects()
    {
        // On API 16 and up, scripts in file URLs may not read other origins. The setter does not
        // exist below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is built with this activity as its BinkJSInterfaceListener and exposed to the
        // page as window.htmlOut. The extraction script calls it, and the bridge passes the HTML
        // on to onHtmlExtract.
        webView.addJavascriptInterface(new BinkJSInterface(this), "htmlOut");
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // A side that arrived before the designer page defined loadHtml is shown now.
                if (!Objects.equal(currentSide, null))
                {
                    renderCurrentSide();
                }
            }
        });
        // The designer page must finish loading before loadHtml and cleanCanvas exist; a side
        // rendered earlier is rendered again by onPageFinished.
        webView.loadUrl(DESIGNER_PAGE);

        fab.setOnClickListener(this);
    }

    @Override
    public void onTemplateContentRequested(TemplateContent template)
    {
        dismissWaitDialog();

        // A null reply, a null content list or an empty list all show the same message and render
        // nothing.
        if (Objects.equal(template, null) || Objects.equal(template.getCardContents(), null) || template.getCardContents().isEmpty())
        {
            MessageUtil.showGenericMessage(this, getResources().getString(R.string.wallet_screen_line_1));
            AppLogUtil.e(TAG, "Card template is null or empty.");
        }
        else
        {
            filterCardContents(template.getCardContents());
            fillPrivateSides();

            currentSide = CardSide.FRONT.toString();

            renderCurrentSide();
        }
    }

    /**
     * Only exact side and access pairs are matched: private front, private back and public front.
     * Other pairs are ignored. A later duplicate overwrites an earlier one. A pair that never
     * appears leaves its field unchanged.
     */
    private void filterCardContents(List<CardContent> cardContents)
    {
        for (CardContent cardContent : cardContents)
        {
            if (Objects.equal(CardSide.FRONT.toString(), cardContent.getSide()) && Objects.equal(CardAccessType.PRIVATE.toString(),
                    cardContent.getAccess()))
            {
                frontContent = cardContent;
            }
            else if (Objects.equal(CardSide.BACK.toString(), cardContent.getSide()) && Objects.equal(CardAccessType.PRIVATE.toString(),
                    cardContent.getAccess()))
            {
                backContent = cardContent;
            }
            else if (Objects.equal(CardSide.FRONT.toString(), cardContent.getSide()) && Objects.equal(CardAccessType.PUBLIC.toString(),
                    cardContent.getAccess()))
            {
                publicContent = cardContent;
            }
        }
    }

    /**
     * Needs both private contents to be set; it replaces each one's template HTML with the filled
     * HTML.
     */
    private void fillPrivateSides()
    {
        frontContent.setValue(fillCardHtml(frontContent.getValue()));
        backContent.setValue(fillCardHtml(backContent.getValue()));
    }

    private void renderCurrentSide()
    {
        // Any value other than FRONT, in practice BACK, renders the back content.
        if (Objects.equal(CardSide.FRONT.toString(), currentSide))
        {
            loadHtmlIntoWebView(frontContent.getValue());
        }
        else
        {
            loadHtmlIntoWebView(backContent.getValue());
        }
    }

    private void loadHtmlIntoWebView(String html)
    {
        // The HTML is passed as an escaped single-quoted JavaScript literal, so quotes or newlines
        // in card data cannot end the string early.
        final String htmlLiteral = toJsStringLiteral(html);

        // Posted to the view's message queue so the script runs on the UI thread. API 19 and up
        // use evaluateJavascript; older versions use a javascript: URL.
        webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                            webView.evaluateJavascript("loadHtml(" + htmlLiteral + ", false); ", null);
                        }
                        else
                        {
                            webView.loadUrl("javascript: loadHtml(" + htmlLiteral + ", false);");
                        }
                }
            }
        );
    }

    private static String toJsStringLiteral(String value)
    {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length() + 16);
        builder.append('\'');

        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);

            if (Character.isLetterOrDigit(c) || c == ' ' || (c > 0x7E && c != '\u2028' && c != '\u2029'))
            {
                builder.append(c);
            }
            else
            {
                builder.append(String.format("\\u%04X", (int) c));
            }
        }

        builder.append('\'');
        return builder.toString();
    }

    private String fillCardHtml(String html)
    {
        // Works on a parsed copy and returns its serialized HTML; the caller stores the result.
        // Fields are matched by div ids in the template.
        Jerry doc = Jerry.jerry(html);

        doc.$("div#name").text(card.getName());
        // Only the first email is used; the card is expected to have at least one, because get(0)
        // throws on an empty list.
        doc.$("div#email").text(card.getEmails().get(0));
        doc.$("div#occupation").text(card.getOccupation());

        fillAddress(doc);
        fillSite(doc);
        fillCompany(doc);
        fillPhones(doc);
        fillAdditionalInfo(doc);

        if (!card.isUsingOldTemplate())
        {
            applyFontStyle(doc);
            applyLogoImage(doc);
            applyBackgroundStyle(doc);
        }

        return doc.html();
    }

    /**
     * Only the first address is used, and an empty field leaves that div's template text in place.
     */
    private void fillAddress(Jerry doc)
    {
        if (!CollectionUtils.isEmpty(card.getAddress()))
        {
            Address address = card.getAddress().get(0);

            if (!Objects.equal(address, null))
            {
                if (!Strings.isNullOrEmpty(address.getCountry()))
                    doc.$("div#country").text(address.getCountry());

                if (!Strings.isNullOrEmpty(address.getState()))
                    doc.$("div#state").text(address.getState());

                if (!Strings.isNullOrEmpty(address.getCity()))
                    doc.$("div#city").text(address.getCity());

                if (!Strings.isNullOrEmpty(address.getNeighborhood()))
                    doc.$("div#neighborhood").text(address.getNeighborhood());

                if (!Strings.isNullOrEmpty(address.getZipCode()))
                    doc.$("div#zip_code").text(address.getZipCode());

                if (!Strings.isNullOrEmpty(address.getAddress()))
                    doc.$("div#address").text(address.getAddress());

                if (!Strings.isNullOrEmpty(address.getNumber()))
                    doc.$("div#number").text(address.getNumber());

                if (!Strings.isNullOrEmpty(address.getComplement()))
                    doc.$("div#complement").text(address.getComplement());
            }
        }
    }

    /**
     * Only the first site's URL is written, and only when it is not empty.
     */
    private void fillSite(Jerry doc)
    {
        if (!CollectionUtils.isEmpty(card.getSites()) && !Strings.isNullOrEmpty(card.getSites().get(0).getUrl()))
        {
            doc.$("div#site").text(card.getSites().get(0).getUrl());
        }
    }

    private void fillCompany(Jerry doc)
    {
        if (!Objects.equal(card.getCompany(), null))
        {
            if (!Strings.isNullOrEmpty(card.getCompany().getName()))
                doc.$("div#enterprise").text(card.getCompany().getName());

            if (!Strings.isNullOrEmpty(card.getCompany().getJobTitle()))
                doc.$("div#job_title").text(card.getCompany().getJobTitle());

            if (!Strings.isNullOrEmpty(card.getCompany().getRegistration()))
                doc.$("div#registration").text(card.getCompany().getRegistration());
        }
    }

    /**
     * The number in the div id follows the phone's position in the list, not a count of filled
     * phones. For phones [A, empty, C], phone1 gets A, phone3 gets C, and phone2 keeps its
     * template text.
     */
    private void fillPhones(Jerry doc)
    {
        if (!CollectionUtils.isEmpty(card.getPhones()))
        {
            int i = 1;

            for (Phone phone : card.getPhones())
            {
                if (!Strings.isNullOrEmpty(phone.getNumber()))
                {
                    doc.$("div#phone" + String.valueOf(i)).text(formatPhone(phone));
                }

                i++;
            }
        }
    }

    private String formatPhone(Phone phone)
    {
        String formattedPhone;

        if (Objects.equal(phone.getType(), getResources().getString(R.string.phone_type_commercial))
                && !Strings.isNullOrEmpty(phone.getBranchLine()))
        {
            formattedPhone = phone.getNumber() + " - " + getResources().getString(R.string.branch_line) + " " + phone.getBranchLine();
        }
        else
        {
            formattedPhone = plainPhoneNumber(phone);
        }

        return formattedPhone;
    }

    private String plainPhoneNumber(Phone phone)
    {
        return phone.getNumber();
    }

    private void fillAdditionalInfo(Jerry doc)
    {
        if (!Strings.isNullOrEmpty(card.getAdditionalInfo()))
        {
            doc.$("div#add_info").text(card.getAdditionalInfo());
        }
    }

    /**
     * Font name and color are applied as inline CSS to every div with class fields, each only when
     * set.
     */
    private void applyFontStyle(Jerry doc)
    {
        if (!Objects.equal(templateCustomization, null) && !Objects.equal(templateCustomization.getFont(), null))
        {
            if (!Strings.isNullOrEmpty(templateCustomization.getFont().getName()))
                doc.$("div.fields").css("font-family", templateCustomization.getFont().getName());

            if (!Strings.isNullOrEmpty(templateCustomization.getFont().getColor()))
                doc.$("div.fields").css("color", templateCustomization.getFont().getColor());
        }
    }

    private void applyLogoImage(Jerry doc)
    {
        if (!Objects.equal(brandImageContent, null))
        {
            // The selector id postion_logo is used exactly as the template spells it.
            doc.$("div#postion_logo").css("background-image", buildBackgroundImageUrl(brandImageContent.getId(), brandImageContent.getMetadata()
                    .getAccessToken()));
        }
    }

    private void applyBackgroundStyle(Jerry doc)
    {
        // An uploaded background image takes priority; the background color is used only when no
        // image content exists.
        if (!Objects.equal(backgroundImageContent, null))
        {
            doc.$("div#card").css("background-image", buildBackgroundImageUrl(backgroundImageContent.getId(), backgroundImageContent.getMetadata
                    ().getAccessToken()));
        }
        else if (!Strings.isNullOrEmpty(templateCustomization.getBackgroundColor()))
        {
            doc.$("div#card").css("background-color", templateCustomization.getBackgroundColor());
        }
    }

    private String buildBackgroundImageUrl(String id, String accessToken)
    {
        // The URL is first checked through the overload that takes the context, then built with
        // the overload that takes the access token. An empty check result yields url() with no
        // address.
        return !Strings.isNullOrEmpty(Util.getPublicImageURL(this, id)) ? "url(" + (Util.getPublicImageURL(id, accessToken)) + ")" : "url()";
    }

    @Override
    public void onTemplateContentRequestError(BaseResponse response)
    {
        dismissWaitDialog();

        switch (response.getStatus())
        {
            // A 401 whose error message is token_expired renews the token; onAccessTokenRequested
            // then repeats the content request. Other unlisted statuses show nothing.
            case -1:
                MessageUtil.showRequestError(this, response.getError().getMessage());
                break;
            case HttpStatus.SC_UNAUTHORIZED:
                if (Objects.equal("token_expired", response.getError().getMessage()))
                {
                    showWaitDialog(getSupportFragmentManager(), TAG);
                    renewAccessToken(this);
                }
                else
                {
                    MessageUtil.showGenericRequestError(this);
                }
                break;
            case HttpStatus.SC_FORBIDDEN:
                MessageUtil.showForbiddenError(this, response);
                break;
            case HttpStatus.SC_NOT_FOUND:
            case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                MessageUtil.showGenericRequestError(this);
                break;
        }
    }

    @Override
    public void onAccessTokenRequested()
    {
        // The renewed token lets the content request be retried from the start.
        dismissWaitDialog();
        requestTemplateContent();
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken)
    {
        // This event is unused in this screen
    }

    @Override
    public void onAccessTokenRequestError(BaseResponse response)
    {
        // Renewal failed, so the content is not requested again.
        dismissWaitDialog();
        ErrorHelper.displayAccessTokenRequestError(this, response);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.fab:
                startHtmlExtractionRequest();
                break;
        }
    }

    private void startHtmlExtractionRequest()
    {
        // Marking the extraction as pending makes onHtmlExtract switch sides after storing the
        // HTML.
        htmlExtractPending = true;
        requestHtmlExtraction();
    }

    private void requestHtmlExtraction()
    {
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    // cleanCanvas runs before the extraction, so the page is cleaned before its
                    // markup is read. innerHTML of the html element leaves out the html tag and
                    // doctype, which onHtmlExtract adds back.
                    webView.evaluateJavascript("cleanCanvas();", null);
                    webView.evaluateJavascript("window.htmlOut.extractHTML(document.getElementsByTagName('html')[0].innerHTML);", null);
                }
                else
                {
                    webView.loadUrl("javascript: cleanCanvas();");
                    webView.loadUrl("javascript: window.htmlOut.extractHTML(document.getElementsByTagName('html')[0].innerHTML);");
                }
            }
        });
    }

    @Override
    public void onHtmlExtract(String html)
    {
        // When pending, the shown side is stored and the other side is rendered. For example, with
        // the front shown the front content is updated, currentSide becomes BACK, and the back is
        // loaded. Otherwise, from saveCard, the shown side is stored without switching.
        if (htmlExtractPending)
        {
            if (Objects.equal(CardSide.FRONT.toString(), currentSide))
            {
                // Wrap partial HTML in the document prefix when it is missing
                if (!html.contains("<!DOCTYPE html> <html lang='en'>"))
                {
                    html = "<!DOCTYPE html> <html lang='en'>" + html + "</html>";
                    frontContent.setValue(html);
                }
                else
                {
                    frontContent.setValue(html);
                }

                currentSide = CardSide.BACK.toString();
            }
            else
            {
                // Wrap partial HTML in the document prefix when it is missing
                if (!html.contains("<!DOCTYPE html> <html lang='en'>"))
                {
                    html = "<!DOCTYPE html> <html lang='en'>" + html + "</html>";
                    backContent.setValue(html);
                }
                else
                {
                    backContent.setValue(html);
                }

                currentSide = CardSide.FRONT.toString();
            }

            // The flag is cleared only after rendering, so one click causes exactly one side
            // switch.
            renderCurrentSide();
            htmlExtractPending = false;
        }
        else
        {
            if (Objects.equal(CardSide.FRONT.toString(), currentSide))
            {
                // Wrap partial HTML in the document prefix when it is missing
                if (!html.contains("<!DOCTYPE html> <html lang='en'>"))
                {
                    html = "<!DOCTYPE html> <html lang='en'>" + html + "</html>";
                    frontContent.setValue(html);
                }
                else
                {
                    frontContent.setValue(html);
                }
            }
            else
            {
                // Wrap partial HTML in the document prefix when it is missing
                if (!html.contains("<!DOCTYPE html> <html lang='en'>"))
                {
                    html = "<!DOCTYPE html> <html lang='en'>" + html + "</html>";
                }

                backContent.setValue(html);
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // An analytics session spans the time the screen is visible.
        FlurryUtil.startSession(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Outstanding requests are handed for cancellation when the screen stops, so replies are
        // not delivered to a screen that is no longer shown.
        Util.cancelRequests(createCardRequest, sendTemplateRequest, deleteCardRequest, templateContentRequest);
        FlurryUtil.endSession(this);
    }
}
