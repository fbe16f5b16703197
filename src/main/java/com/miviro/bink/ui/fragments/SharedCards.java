/*
 * Shows the cards of a CardsResponse in a swipeable pager with an "n/total" indicator, or an empty
 * placeholder when there are none. newInstance stores the response as JSON in the arguments, and
 * loadViewObjectsData parses it back into the static card list. configureViewObjects then reads
 * that list, so it has to run after loadViewObjectsData. The static pager, indicator and list let
 * getCurrentPagerItem and openCardInFullScreen run without an instance, and they are only valid
 * between instantiateViewObjects and onDestroy.
 */
package com.miviro.bink.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviro.androidframework.util.image.ImageUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.models.Thumb;
import com.miviro.bink.ui.adapters.SharedCardsPagerAdapter;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Shows the cards a contact shared with the user in a pager with an "n/total" indicator, or an
 * empty placeholder when there are none. Tapping a card shows its front full screen.
 */
public class SharedCards extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Static so getCurrentPagerItem and openCardInFullScreen can reach them without an instance;
     * onDestroy nulls them.
     */
    private static ViewPager viewPager;

    /**
     * Null when there is nothing to show; it is only ever set to a non-empty list.
     */
    private static List<Card> cards;

    /**
     * Shown only when there are no cards, in place of the pager and the indicator.
     */
    private FrameLayout emptyPlaceholder;

    private static TextView pageIndicator;

    /**
     * Zero-based index of the selected page, kept in step with the indicator by onPageSelected.
     */
    private int currentPosition;

    public SharedCards() {
    }

    /**
     * A null response stores no arguments, so the fragment later shows the empty placeholder.
     */
    public static SharedCards newInstance(CardsResponse cardsResponse) {
        SharedCards sharedCards = new SharedCards();

        if (!Objects.equal(cardsResponse, null)) {
            Bundle args = new Bundle();
            args.putString("shared_cards_json", ParseUtil.parseObjectToJson(cardsResponse));
            sharedCards.setArguments(args);
        }
        return sharedCards;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(inflater, R.layout.fragment_shared_cards, container);
        return view;
    }

    @Override
    protected void instantiateViewObjects() {
        pageIndicator = (TextView) ViewUtil.findById(view, R.id.shared_cards_pager_indicator);
        viewPager = (ViewPager) ViewUtil.findById(view, R.id.shared_cards_view_pager);
        emptyPlaceholder = (FrameLayout) ViewUtil.findById(view, R.id.shared_cards_empty_placeholder);
    }

    @Override
    protected void loadViewObjectsData() {
        // Cleared first because the list is static, so an earlier instance's cards are not shown
        // when this one has none.
        cards = null;
        if (!Objects.equal(getArguments(), null)) {
            String sharedCardsJson = getArguments().getString("shared_cards_json");

            // A literal "null" JSON string counts as absent, the same as a missing or empty one.
            if (!Strings.isNullOrEmpty(sharedCardsJson) && !Objects.equal("null", sharedCardsJson)) {
                CardsResponse cardsResponse = ParseUtil.parseJsonToObject(sharedCardsJson, CardsResponse.class);

                // An empty contents list leaves cards null, so configureViewObjects shows the
                // placeholder.
                if (!Objects.equal(cardsResponse, null) && !CollectionUtils.isEmpty(cardsResponse.getContents())) {
                    cards = cardsResponse.getContents();
                }
            }
        }
    }

    @Override
    protected void configureViewObjects() {
        if (!CollectionUtils.isEmpty(cards)) {
            setupViewPager();
            // Matches the "1/total" text that setupViewPager writes.
            currentPosition = 0;
        } else {
            ViewUtil.hideViews(View.GONE, viewPager, pageIndicator);
            ViewUtil.showViews(emptyPlaceholder);
        }
    }

    private void setupViewPager() {
        viewPager.setAdapter(new SharedCardsPagerAdapter(getActivity(), cards));
        // The first page is selected at start, so with 3 cards this reads "1/3".
        pageIndicator.setText(String.valueOf(1) + "/" + cards.size());
        viewPager.setPageMargin(getResources().getInteger(R.integer.card_viewpager_margin));
        viewPager.setHorizontalFadingEdgeEnabled(false);
        // Replaces any listener already on the pager, so only this fragment receives page events.
        viewPager.setOnPageChangeListener(this);
    }

    private void updatePageIndicator(int position) {
        // Positions are zero-based: position 2 of 3 cards shows "3/3".
        pageIndicator.setText(String.valueOf(position + 1) + "/" + cards.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        this.currentPosition = position;
        updatePageIndicator(currentPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public static int getCurrentPagerItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * Shows the front of the current card over the whole screen; a tap closes it.
     */
    public static void openCardInFullScreen() {
        // Returns quietly after onDestroy has cleared the static state, or when there is nothing
        // to show.
        if (Objects.equal(viewPager, null) || CollectionUtils.isEmpty(cards)) {
            return;
        }
        Context context = viewPager.getContext();
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_card_full_screen);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.card_full_screen_image);
        // Uses the card on the pager's current page; a card without a usable front thumb gets the
        // square placeholder.
        String thumbUrl = getFrontThumbUrl(context, cards.get(viewPager.getCurrentItem()));
        if (!Strings.isNullOrEmpty(thumbUrl)) {
            ImageUtil.loadImage(context, thumbUrl, R.drawable.card_placeholder, R.drawable.card_placeholder_square, imageView);
        } else {
            imageView.setImageResource(R.drawable.card_placeholder_square);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The private front thumb the pager shows, or null when the card has none.
     */
    private static String getFrontThumbUrl(Context context, Card card) {
        if (!CollectionUtils.isEmpty(card.getThumbs())) {
            for (Thumb thumb : card.getThumbs()) {
                // The first thumb that is private, front side and has a file id wins; public or
                // back thumbs are skipped.
                if (Objects.equal(thumb.getAccess(), "private") && Objects.equal(thumb.getSide(), "front")
                        && !Strings.isNullOrEmpty(thumb.getFileId())) {
                    // The card's access key goes into the URL along with the stored access token.
                    return Util.getPrivateImageURL(context, thumb.getFileId(), card.getAccessKey());
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Clears the static state so it does not outlive this fragment's layout.
        pageIndicator = null;
        viewPager = null;
        cards = null;
        super.onDestroy();
    }

}
