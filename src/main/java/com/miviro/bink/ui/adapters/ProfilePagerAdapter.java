/*
 * Shows a user's cards as swipeable pages, one thumbnail per card, and runs the card actions
 * offered from each page's buttons. Pages are inflated on demand and tracked by position. A
 * parallel list records which side of each card is shown, starting at the front. The flip button
 * swaps the thumbnail of the current page, and the menu button opens a bottom sheet whose choice
 * leads to the QR code, sharing, editing, privacy, activation email or deletion path. Fetch,
 * share, activation and delete paths show the host activity's wait dialog and finish in a listener
 * callback or Picasso target on this adapter that dismisses it. Deletion keeps the position in a
 * shared field between confirmation and the server's reply, and an expired token leads to a
 * renewal followed by a retry.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miviro.androidframework.util.image.ImageUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.application.BinkApplication;
import com.miviro.bink.interfaces.ActivationEmailRequestListener;
import com.miviro.bink.interfaces.CardPermissionChangeListener;
import com.miviro.bink.interfaces.CardRequestListener;
import com.miviro.bink.interfaces.CreateCardRequestListener;
import com.miviro.bink.interfaces.DeleteCardRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.CardPrivacy;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.models.CreateCardResponse;
import com.miviro.bink.models.Permission;
import com.miviro.bink.models.Thumb;
import com.miviro.bink.requests.ActivationEmailRequest;
import com.miviro.bink.requests.AuthorizationTokenRequest;
import com.miviro.bink.requests.CardRequest;
import com.miviro.bink.requests.CreateCardRequest;
import com.miviro.bink.requests.DeleteCardRequest;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.fragments.CreateCard;
import com.miviro.bink.ui.fragments.Profile;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.common.base.Strings;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONObject;

/**
 * Implements both click listeners and four request listeners, so buttons, dialogs and network
 * replies all come back to this one object. The context must be a Home activity, since the
 * callbacks cast it to Home to show and dismiss the wait dialog.
 */
public class ProfilePagerAdapter extends BasePagerAdapter implements 
        DialogInterface.OnClickListener,
        View.OnClickListener,
        ActivationEmailRequestListener, 
        CardRequestListener, 
        CreateCardRequestListener,
        DeleteCardRequestListener {
    
    /**
     * Used for logging and passed as the tag to each request object and wait dialog.
     */
    static final String TAG = AppLogUtil.getTag(ProfilePagerAdapter.class);

    /**
     * Position of the card awaiting a delete reply, or -1 when none. It is set on confirmation and
     * read by deleteCard and both delete callbacks.
     */
    int pendingDeletePosition = -1;

    Context context;
    /**
     * Inflated page views keyed by position, filled in instantiateItem and cleared in destroyItem,
     * so the flip handler can reach the current page's view.
     */
    private SparseArray<View> viewsByPosition;
    /**
     * Parallel to cards: entry i is "front" or "back" for the side shown on page i. It must stay
     * the same length as cards, which is why deletion removes from both.
     */
    private List<String> sides;
    /**
     * The list handed to the constructor, not a copy, so deletions here also change the caller's
     * list.
     */
    List<Card> cards;

    /**
     * Card chosen from the menu. It is set before each menu action so that Picasso targets can
     * still read it when their asynchronous load finishes.
     */
    Card selectedCard;

    private CardPermissionChangeListener permissionChangeListener;

    /**
     * initSides reads cards, so it runs last, after the list is stored.
     */
    public ProfilePagerAdapter(Context ctx, List<Card> cards, CardPermissionChangeListener permissionChangeListener) {
        this.context = ctx;
        this.cards = cards;
        this.viewsByPosition = new SparseArray<>();
        this.permissionChangeListener = permissionChangeListener;
        initSides();
    }

    /**
     * Example: three cards give ["front", "front", "front"].
     */
    private void initSides() {
        sides = new ArrayList<>();
        for (int i=0; i<cards.size(); i++){
            sides.add("front");
        }
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    /**
     * Pages are their own keys, because instantiateItem returns the view itself.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
    
    /**
     * Returning POSITION_NONE makes the pager treat every existing page as gone on
     * notifyDataSetChanged, so all pages are rebuilt. After a deletion the remaining pages are
     * bound again at their new positions, which is why bindPage resets each side to front.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View res = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.pager_item_card, null);
        res.setTag(position);
        bindPage(res, position);
        container.addView(res, 0);
        // Recorded by position so onClick can later find this page's thumbnail.
        viewsByPosition.put(position, res);
        return res;
    }

    /**
     * All pages share this adapter as click listener, so the handler acts on the pager's current
     * item, not on the clicked page. A page is built showing its front, and sides records so.
     */
    private void bindPage(View res, int position) {
        ((ImageView)ViewUtil.findById(res, R.id.pager_card_btn_flip)).setOnClickListener(this);
        ((ImageView)ViewUtil.findById(res, R.id.pager_card_btn_menu)).setOnClickListener(this);
        ImageView thumbImageView = ViewUtil.findById(res, R.id.pager_card_thumb);
        loadThumb(thumbImageView, getThumbUrl(position, "front"));
        sides.set(position, "front");

        if (!cards.get(position).isEnabled())
            ViewUtil.showViews((LinearLayout) ViewUtil.findById(res, R.id.pager_card_pending_message));
    }

    /**
     * With a URL, the image loads with loading and offline placeholders. With a null or empty URL,
     * the offline placeholder is set directly and the missing thumb is logged locally and to
     * Crashlytics.
     */
    private void loadThumb(ImageView thumbImageView, String thumbUrl) {
        if (!Strings.isNullOrEmpty(thumbUrl)) {
            ImageUtil.loadImage(context, thumbUrl, R.drawable.fb_placeholder_loading, R.drawable.fb_placeholder_offline, thumbImageView);
        } else {
            ImageUtil.setImageViewBackground(thumbImageView, context.getResources().getDrawable(R.drawable.fb_placeholder_offline));
            AppLogUtil.e(TAG, "Card created without thumb.");
            CrashlyticsUtil.logException(new Exception(TAG + "Card created without a thumb."));
        }
    }

    /**
     * Scans the thumbs in order and takes the first one that is private, matches the requested
     * side and has a file id, provided the card has an access key. Returns null when none
     * qualifies, and loadThumb turns that into the offline placeholder.
     */
    private String getThumbUrl(int position, String side) {
        String result = null;
        List<Thumb> thumbs = cards.get(position).getThumbs();
        for (Thumb thumb : thumbs) {
            if (!com.google.common.base.Objects.equal(thumb, null) && !Strings.isNullOrEmpty(thumb.getAccess()) &&
                    com.google.common.base.Objects.equal(thumb.getAccess(), "private") &&
                    !Strings.isNullOrEmpty(thumb.getSide()) && com.google.common.base.Objects.equal(thumb.getSide(), side) &&
                    !Strings.isNullOrEmpty(thumb.getFileId()) &&
                    !com.google.common.base.Objects.equal(cards.get(position).getAccessKey(), null)
                    ) {
                // The replacements act on the path literal before the host is prepended, since
                // method calls bind tighter than +. For file id f1, token t and key k the result
                // is host + "/uploads/f1?access_token=t&access_key=k".
                result = Util.getHost() + "/uploads/{id}?access_token={accessToken}&access_key={accessKey}".
                        replace("{id}", thumb.getFileId()).
                        replace("{accessToken}", Util.readAccessToken(context)).
                        replace("{accessKey}", cards.get(position).getAccessKey());
                // Stops at the first match, so a later thumb for the same side is ignored.
                break;
            }
        }
        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view leaves both the container and the position map, so viewsByPosition holds only
        // live pages.
        container.removeView((View) object);
        viewsByPosition.remove(position);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pager_card_btn_flip:
                toggleCardSide(viewsByPosition.get(Profile.getCurrentPagerItem()), Profile.getCurrentPagerItem());
                break;
            case R.id.pager_card_btn_menu:
                // This adapter is passed as the listener, so the chosen item arrives at the dialog
                // onClick below.
                configureBottomSheet(context, (context.getResources().getString(R.string.cards)), R.menu.menu_card_content_options, this);
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which value is matched against menu item ids.
        handleMenuOption(which);
    }
    
    private void handleMenuOption(int optionId) {
        // Captured before dispatch because the QR and share paths read selectedCard later, from
        // Picasso callbacks, when the current item may have changed.
        selectedCard = cards.get(Profile.getCurrentPagerItem());
        switch (optionId) {
            case R.id.profile_qr_code:
                showQrCode();
                break;
            case R.id.profile_share:
                downloadCardImages();
                break;
            case R.id.profile_edit:
                requestSelectedCard();
                break;
            case R.id.profile_card_privacy:
                showPrivacyDialog(cards.get(Profile.getCurrentPagerItem()));
                break;
            case R.id.profile_new_activation_email:
                requestCardActivation(cards.get(Profile.getCurrentPagerItem()));
                break;
            case R.id.profile_delete_card:
                // The position is captured now and held by the confirm dialog's callback.
                confirmDelete(Profile.getCurrentPagerItem());
                break;
        }
    }
    
    /**
     * The wait dialog is dismissed by either outcome of saveImageTarget.
     */
    private void downloadCardImages() {
        ((Home)context).showWaitDialog(((Home) context).getSupportFragmentManager(), TAG);
        List<Thumb> thumbs = selectedCard.getThumbs();
        downloadFrontThumbs(thumbs);
    }
    
    /**
     * Every private front thumb is loaded into the same target. A new load into a target Picasso
     * already holds replaces the earlier request, so normally one image is saved. With none, the
     * target is told the download failed.
     */
    private void downloadFrontThumbs(List<Thumb> thumbs) {
        boolean loading = false;
        for (Thumb thumb : thumbs) {
            if (com.google.common.base.Objects.equal(thumb.getAccess(), "private") && com.google.common.base.Objects.equal(thumb.getSide(), "front")) {
                Util.getPicassoInstanceForTargets(context).load(Util.getPrivateImageURL(context, thumb.getFileId(), selectedCard.getAccessKey())).into(saveImageTarget);
                loading = true;
            }
        }
        if (!loading) {
            saveImageTarget.onBitmapFailed(null);
        }
    }
    
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, and an inline
     * instance could be collected before the image arrives.
     */
    private Target saveImageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ((Home) context).dismissWaitDialog();
            try {
                // The file is named after the card id, so saving the same card again replaces it.
                // The quality value has no effect for lossless PNG.
                Uri imageUri = ImageUtil.addImageToDirectory(bitmap, context.getString(R.string.my_cards), selectedCard.getId() + ".png", Bitmap.CompressFormat.PNG, 100);
                shareImage(imageUri);
            }catch (Exception ex) {
                // Any failure while writing or sharing is shown to the user and logged. The wait
                // dialog was already dismissed above.
                showDownloadError();
                AppLogUtil.e(TAG, ex.getMessage());
                CrashlyticsUtil.logException(TAG, ex.getMessage());
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            ((Home) context).dismissWaitDialog();
            showDownloadError();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    final void showDownloadError() {
        MessageUtil.showGenericMessage(context, context.getResources().getString(R.string.msg_error_downloading_image));
    }

    private void shareImage(Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TEXT, getShareText());
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.cardsEditorSaveImageIntentLabel)));
    }

    /**
     * The string resource is formatted with the username of the user in the application session.
     */
    private String getShareText() {
        return context.
                getResources().
                getString(R.string.cardsEditorSaveImageIntentMessage,
                BinkApplication.getInstance().getSession().getUser().getUsername());
    }

    private void showQrCode() {
        loadQrCode();
    }

    private void loadQrCode() {
        ((Home)context).showWaitDialog(((Home) context).getSupportFragmentManager(), TAG);
        // The wait dialog stays up until qrCodeTarget reports success or failure.
        Util.getPicassoInstanceForTargets(context).load(getQrCodeUrl(selectedCard.getId())).into(qrCodeTarget);
    }

    /**
     * Example: card id c7 and token t give host + "/cards/c7/requestqrcode?access_token=t".
     */
    private String getQrCodeUrl(String cardId) {
        return Util.getHost() + "/cards/{id}/requestqrcode?access_token={access_token}".
                replace("{id}", cardId).
                replace("{access_token}", Util.readAccessToken(context));
    }

    /**
     * Also kept in a field for the same weak-reference reason as saveImageTarget. Failure still
     * opens the dialog, with a fallback image, so the scan button stays reachable.
     */
    private Target qrCodeTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ((Home)context).dismissWaitDialog();
            showQrCodeDialog(new BitmapDrawable(context.getResources(), bitmap));
            AppLogUtil.d(TAG, "QR Code downloaded from social network.");
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            ((Home)context).dismissWaitDialog();
            showQrCodeDialog(context.getResources().getDrawable(R.drawable.nofilm));
            AppLogUtil.d(TAG, "Error downloading QR Code Thumb");
            CrashlyticsUtil.logException(TAG, "Error downloading QR Code Thumb");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * The positive button opens the host's scanner activity, and the negative button only closes.
     * The image is set after build because the custom view is read from the built dialog.
     */
    private void showQrCodeDialog(Drawable qrCodeImage) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(context.getResources().getString(R.string.qr_code_title))
                .customView(R.layout.custom_dialog_qr_code, true)
                .positiveText(R.string.scanQRCode)
                .negativeText(R.string.close)
                .forceStacking(true)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        ((Home) context).openScannerActivity();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Empty method. Just close the dialog.
                    }
                }).build();
        ImageView qrCodeImageView = (ImageView)dialog.getCustomView().findViewById(R.id.customDialogQRCodeIV);
        ImageUtil.setImageViewBackground(qrCodeImageView, qrCodeImage);
        dialog.show();
    }
    
    /**
     * The preselected row comes from getPrivacySelection. The chosen row index goes to
     * setCardPrivacy, which sends the update.
     */
    private void showPrivacyDialog(final Card card) {
        new MaterialDialog.Builder(context)
                .title(context.getResources().getString(R.string.card_privacy_title))
                .items(context.getResources().getStringArray(R.array.privacy_options_array))
                .itemsCallbackSingleChoice(getPrivacySelection(card), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        setCardPrivacy(card, which);
                        return true;
                    }
                })
                .positiveText(android.R.string.ok)
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Maps the first permission's status to a list index: "allow" gives 0, "restrict" 2 and any
     * other status 1. With no permissions the result is -1, so no option is preselected. Only the
     * first permission is read.
     */
    private int getPrivacySelection(Card card) {
        // Example: a status of "pending" matches no case and stays -1, then the second switch
        // turns it into 1.
        int result = -1;
        if (!CollectionUtils.isEmpty(card.getPermissions())) {
            switch (card.getPermissions().get(0).getStatus()) {
                case "allow":
                    result = 0;
                    break;
                case "notify":
                    result = 1;
                    break;
                case "restrict":
                    result = 2;
                    break;
            }
            // Only the -1 case changes here; indices 0 to 2 pass through unchanged.
            switch (result) {
                case 0:
                    result = 0; // ALLOW
                    break;
                case 1:
                    result = 1; // NOTIFY
                    break;
                case 2:
                    result = 2; // RESTRICT
                    break;
                default:
                    result = 1; // NOTIFY is the default for any other status
                    break;
            }
        }
        return result;
    }

    /**
     * Indices 0, 1 and 2 map to ALLOW, NOTIFY and RESTRICT, the same order getPrivacySelection
     * uses. Any other index falls back to NOTIFY.
     */
    private void setCardPrivacy(Card card, int cardPrivacy){
        String permission = null;
        switch (cardPrivacy){
            case 0:
                permission = CardPrivacy.ALLOW.toString();
                break;
            case 1:
                permission = CardPrivacy.NOTIFY.toString();
                break;
            case 2:
                permission = CardPrivacy.RESTRICT.toString();
                break;
            default:
                permission = CardPrivacy.NOTIFY.toString();
                break;
        }
        updateCardPermission(card, permission);
    }

    private void updateCardPermission(Card card, String permission) {
        // The reply returns to onCreateCardRequested or onCreateCardRequestError on this adapter.
        new CreateCardRequest(context, TAG, this).updateCardPermission(card.getId(), new Permission("request_card", permission));
    }

    /**
     * Only a disabled card gets a new activation email, with the wait dialog shown until one of
     * the two activation callbacks dismisses it. An enabled card only gets a message.
     */
    private void requestCardActivation(Card card) {
        if (!card.isEnabled()) {
            ((Home) context).showWaitDialog(((Home) context).getSupportFragmentManager(), TAG);
            new ActivationEmailRequest(context, TAG, this).requestCardActivationEmail(card);
        } else {
            MessageUtil.showGenericMessage(context, context.getResources().getString(R.string.activation_email_request_done_already));
        }
    }

    @Override
    public void onActivationMailRequested() {
        ((Home) context).dismissWaitDialog();
        MessageUtil.showGenericMessage(context, context.getResources().getString(R.string.success_activation_email_request));
    }

    @Override
    public void onActivationMailRequestError(BaseResponse error) {
        ((Home) context).dismissWaitDialog();
        MessageUtil.showGenericRequestError(context);
    }

    private void requestSelectedCard() {
        ((Home) context).showWaitDialog(((Home) context).getSupportFragmentManager(), TAG);
        // Reads the card from the current pager item; handleMenuOption has just set selectedCard
        // to that same card.
        fetchCard(cards.get(Profile.getCurrentPagerItem()));
    }

    /**
     * Also called to retry after a token renewal in onCardsRequestError.
     */
    final void fetchCard(Card card) {
        new CardRequest(context, TAG, this).getMyCard(card.getId());
    }

    /**
     * Opens the card editor on the first card of the response, in the home content frame.
     */
    @Override
    public void onCardsRequested(CardsResponse response) {
        ((Home) context).dismissWaitDialog();
        ((Home) context).replaceFragment(CreateCard.newInstance(0, response.getContents().get(0)), R.id.home_content_frame, AppLogUtil.getTag(CreateCard.class), false);
    }

    @Override
    public void onCardsRequestError(BaseResponse error) {
        ((Home) context).dismissWaitDialog();
        // Status -1 shows the error's own message, and 401 with token_expired renews the token and
        // retries. 403 shows the forbidden message, and 404 and 500 show a generic error. Any
        // other status only dismisses the wait dialog.
        switch (error.getStatus()) {
            case -1:
                MessageUtil.showRequestError(context, error.getError().getMessage());
                break;
            case 401:
                if (com.google.common.base.Objects.equal("token_expired", error.getError().getMessage())) { //access token expired, need refresh token
                    ((Home) context).showWaitDialog(((Home) context).getSupportFragmentManager(), TAG);
                    // On renewal the wait dialog stays up and fetchCard retries with the page that
                    // is current at that time, and the fetch callback dismisses the dialog.
                    new AuthorizationTokenRequest(context, TAG) {
                        @Override
                        public void onResponse(JSONObject object) {
                            fetchCard(cards.get(Profile.getCurrentPagerItem()));
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ((Home) context).dismissWaitDialog();
                            MessageUtil.showGenericRequestError(context); // TODO: handle error
                            CrashlyticsUtil.logException(TAG, error);
                        }
                    }.renewAccessToken();
                } else {
                    MessageUtil.showGenericRequestError(context);
                }
                break;
            case 403:
                MessageUtil.showForbiddenError(context, error);
                break;
            case 404:
                MessageUtil.showGenericRequestError(context);
                break;
            case 500:
                MessageUtil.showGenericRequestError(context);
                break;
        }
    }

    /**
     * Any side other than "front" counts as back, so the toggle returns to front from it. If the
     * target side has no usable thumb, loadThumb shows the offline placeholder, but the side is
     * still recorded as flipped.
     */
    private void toggleCardSide(View view, int position) {
        ImageView imageView = ViewUtil.findById(view, R.id.pager_card_thumb);

        if (com.google.common.base.Objects.equal(sides.get(position), "front")) {
            loadThumb(imageView, getThumbUrl(position, "back"));
            sides.set(position, "back");
        } else {
            loadThumb(imageView, getThumbUrl(position, "front"));
            sides.set(position, "front");
        }
    }

    /**
     * The position is stored only when the user confirms, so cancelling leaves
     * pendingDeletePosition as it was.
     */
    private void confirmDelete(final int position){
        new MaterialDialog.Builder(context)
        .content(R.string.confirm_delete_card)
        .positiveText(R.string.yes)
        .negativeText(R.string.no)
        .callback(new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
            pendingDeletePosition = position;
            deleteCard();
        }

        @Override
        public void onNegative(MaterialDialog dialog) {

        }
    })
    .show();
    }

    /**
     * Requires pendingDeletePosition to index an existing card. The reply arrives at
     * onDeleteCardRequested or onDeleteCardRequestError.
     */
    final void deleteCard() {
        ((Home)context).showWaitDialog(((Home) context).getSupportFragmentManager(), TAG);
        new DeleteCardRequest(context, TAG, this).deleteMyCard(cards.get(pendingDeletePosition).getId());
    }

    @Override
    public void onDeleteCardRequested() {
        // The view reference, the card, its side and the pager page are removed in that order. The
        // guard skips removal when no delete is pending.
        if (!com.google.common.base.Objects.equal(pendingDeletePosition, -1)) {
            viewsByPosition.remove(pendingDeletePosition);
            cards.remove(pendingDeletePosition);
            sides.remove(pendingDeletePosition);
            Profile.deletePagerItem(pendingDeletePosition);
        }

        ((Home) context).dismissWaitDialog();
    }

    @Override
    public void onDeleteCardRequestError(BaseResponse error) {
        // The position is copied to a local and the field cleared, so onDeleteCardRequested would
        // remove nothing until a successful token renewal restores the position for the retry.
        final int position = pendingDeletePosition;
        pendingDeletePosition = -1;
        ((Home) context).dismissWaitDialog();
        // Status handling matches onCardsRequestError, except that the retry repeats the delete.
        switch (error.getStatus()) {
            case -1:
                MessageUtil.showRequestError(context, error.getError().getMessage());
                break;
            case 401:
                if (com.google.common.base.Objects.equal("token_expired", error.getError().getMessage())) { //access token expired, need refresh token
                    ((Home)context).showWaitDialog(((Home) context).getSupportFragmentManager(), TAG);
                    new AuthorizationTokenRequest(context, TAG) {
                        @Override
                        public void onResponse(JSONObject object) {
                            pendingDeletePosition = position;
                            deleteCard();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ((Home) context).dismissWaitDialog();
                            MessageUtil.showGenericRequestError(context); // TODO: handle error
                            CrashlyticsUtil.logException(TAG, error);
                        }
                    }.renewAccessToken();
                } else {
                    MessageUtil.showGenericRequestError(context);
                }
                break;
            case 403:
                MessageUtil.showForbiddenError(context, error);
                break;
            case 404:
                MessageUtil.showGenericRequestError(context);
                break;
            case 500:
                MessageUtil.showGenericRequestError(context);
                break;
        }
    }

    @Override
    public void onCreateCardRequested(CreateCardResponse response) {
        // A successful permission update is reported to the listener given in the constructor.
        permissionChangeListener.onCardPermissionChanged();
    }

    @Override
    public void onCreateCardRequestError(BaseResponse error) {
        // A failure only shows a generic error, and the permission listener is not notified.
        MessageUtil.showGenericRequestError(context);
    }
}
