/*
 * Pages through a contact's cards that are not shared with the user, each page showing the card's
 * first public front thumbnail and a request button. A click picks the card at the pager's current
 * item, shows a wait dialog on the host ContactCard activity and sends the request with this
 * adapter as its listener. A success shows a notice and asks the activity to refresh; a 401 with
 * an expired token renews the token and then requests the same card again; other failures show a
 * message chosen by status.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.miviro.androidframework.util.image.ImageUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.RequestCardListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.RequestCardResponse;
import com.miviro.bink.models.Thumb;
import com.miviro.bink.requests.RequestCard;
import com.miviro.bink.ui.activities.ContactCard;
import com.miviro.bink.ui.fragments.NotSharedCards;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Pages of a contact's cards that were not shared with the user: the card's public front thumb
 * and a button that requests the card.
 */
public class NotSharedCardsPagerAdapter extends BasePagerAdapter implements View.OnClickListener,
        RequestCardListener, AuthorizationTokenRequestListener {

    /**
     * Passed to every RequestCard this adapter creates.
     */
    private static final String logTag = AppLogUtil.getTag(NotSharedCardsPagerAdapter.class);

    private Context context;
    private List<Card> cards;
    /**
     * The card whose request is in flight, kept to resend it after a token renewal.
     */
    private Card requestedCard;

    /**
     * The context must be the ContactCard activity; the cards may be null.
     */
    public NotSharedCardsPagerAdapter(Context context, List<Card> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        // A null or empty card list gives no pages.
        return !CollectionUtils.isEmpty(cards) ? cards.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated view itself, as instantiateItem returns the view it adds.
        return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone on notifyDataSetChanged, so a changed card list rebuilds
        // all pages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.not_shared_cards_pager_item, null);
        view.setTag(position);
        ImageView thumbImageView = (ImageView) ViewUtil.findById(view, R.id.not_shared_cards_pager_item_card);
        Button requestButton = (Button) ViewUtil.findById(view, R.id.not_shared_cards_pager_item_request_card);
        loadThumb(thumbImageView, getThumbUrl(position));
        requestButton.setOnClickListener(this);
        // The page must be added to the container here and removed again in destroyItem; the
        // returned view is the key isViewFromObject compares.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void loadThumb(ImageView imageView, String thumbUrl) {
        if (!Strings.isNullOrEmpty(thumbUrl)) {
            ImageUtil.loadImage(context, thumbUrl, R.drawable.card_placeholder, R.drawable.card_placeholder_square, imageView);
        } else {
            // Without a URL nothing is loaded and the square placeholder is set on the view
            // directly.
            ImageUtil.setImageViewBackground(imageView, context.getResources().getDrawable(R.drawable.card_placeholder_square));
        }
    }

    /**
     * The first public front thumb of the card, or null when it has none.
     */
    private String getThumbUrl(int position) {
        String thumbUrl = null;
        // A card whose thumbs list is null or empty yields a null URL.
        List<Thumb> thumbs = cards.get(position).getThumbs();

        if (!CollectionUtils.isEmpty(thumbs)) {
            for (Thumb thumb : thumbs) {
                // A thumb qualifies only with access "public", side "front" and a non-empty file
                // id; the first match in list order wins, e.g. a private front followed by a
                // public front yields the public one's URL.
                if (Objects.equal(thumb.getAccess(), "public") && Objects.equal(thumb.getSide(), "front")
                        && !Strings.isNullOrEmpty(thumb.getFileId())) {
                    thumbUrl = Util.getPublicImageURL(context, thumb.getFileId());
                    break;
                }
            }
        }
        return thumbUrl;
    }

    /**
     * Every page's button shares this listener, so the card is the pager's current one.
     */
    @Override
    public void onClick(View v) {
        // The card comes from NotSharedCards' current pager item, not from the page that holds the
        // clicked button.
        requestedCard = cards.get(NotSharedCards.getCurrentPagerItem());
        requestCard();
    }

    private void requestCard() {
        ((ContactCard) context).showWaitDialog(((ContactCard) context).getSupportFragmentManager(), "CONTACT_CARD");
        // The wait dialog is shown before the call so each response path can dismiss it; both
        // result callbacks and both token callbacks do.
        new RequestCard(context, logTag, this).requestCard(requestedCard);
    }

    /**
     * The owner may share the card at once or answer later; the contact's cards are reloaded so a
     * card shared at once moves to the shared tab. The reload goes through onRefresh, which shows
     * no second wait dialog.
     */
    @Override
    public void onCardRequested(RequestCardResponse response) {
        ((ContactCard) context).dismissWaitDialog();
        MessageUtil.showGenericMessage(context, context.getResources().getString(R.string.card_request_sent));
        ((ContactCard) context).onRefresh();
    }

    @Override
    public void onCardRequestError(BaseResponse response) {
        ((ContactCard) context).dismissWaitDialog();
        // A status of -1 shows the error's own message; 401 with "token_expired" renews the token
        // and keeps requestedCard for the retry; other 401s and unlisted statuses show the generic
        // error; 403 shows the forbidden message.
        switch (response.getStatus()) {
            case -1:
                MessageUtil.showRequestError(context, response.getError().getMessage());
                break;
            case 401:
                // The dialog was dismissed on entry, so it is shown again while the token renews;
                // onAccessTokenRequested or onAccessTokenRequestError dismisses it.
                if (Objects.equal("token_expired", response.getError().getMessage())) {
                    ((ContactCard) context).showWaitDialog(((ContactCard) context).getSupportFragmentManager(), "CONTACT_CARD");
                    ((ContactCard) context).renewAccessToken(this);
                } else {
                    MessageUtil.showGenericRequestError(context);
                }
                break;
            case 403:
                MessageUtil.showForbiddenError(context, response);
                break;
            default:
                MessageUtil.showGenericRequestError(context);
                break;
        }
    }

    @Override
    public void onAccessTokenRequested() {
        ((ContactCard) context).dismissWaitDialog();
        // Resends requestedCard as set by the last click; the renewal does not change it.
        requestCard();
    }

    @Override
    public void onAccessTokenRequestError(BaseResponse response) {
        ((ContactCard) context).dismissWaitDialog();
        ErrorHelper.displayAccessTokenRequestError(context, response);
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {
    }
}
