/*
 * Shows the user's not-yet-shared cards as swipeable pages with an "n/total" counter, or an empty
 * placeholder when there are none. newInstance serializes the response to JSON in the fragment
 * arguments, loadViewObjectsData parses it back into the cards list, and configureViewObjects
 * chooses the pager or the placeholder from that list. The pager and counter are held in static
 * fields so getCurrentPagerItem can read the page without an instance, and onDestroy clears them.
 */
package com.miviro.bink.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.ui.adapters.NotSharedCardsPagerAdapter;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class NotSharedCards extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Static so getCurrentPagerItem can reach it; it holds the pager of the most recently set up
     * instance.
     */
    private static ViewPager viewPager;

    /**
     * Stays null when the arguments are missing, the JSON is empty or the parsed contents are
     * empty, which sends configureViewObjects to the placeholder.
     */
    private List<Card> cards;

    private FrameLayout emptyPlaceholder;

    private static TextView pageIndicator;

    private int currentPosition;

    public NotSharedCards() {
    }

    /**
     * A null response leaves the fragment without arguments; loadViewObjectsData then finds
     * nothing and the placeholder shows.
     */
    public static NotSharedCards newInstance(CardsResponse cardsResponse) {
        NotSharedCards notSharedCards = new NotSharedCards();

        if (!Objects.equal(cardsResponse, null)) {
            Bundle args = new Bundle();
            args.putString("not_shared_cards_json", ParseUtil.parseObjectToJson(cardsResponse));
            notSharedCards.setArguments(args);
        }
        return notSharedCards;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(inflater, R.layout.fragment_not_shared_cards, container);
        return view;
    }

    @Override
    protected void instantiateViewObjects() {
        pageIndicator = (TextView) ViewUtil.findById(view, R.id.page_indicator);
        viewPager = (ViewPager) ViewUtil.findById(view, R.id.not_shared_cards_pager);
        emptyPlaceholder = (FrameLayout) ViewUtil.findById(view, R.id.empty_placeholder);
    }

    @Override
    protected void loadViewObjectsData() {
        if (!Objects.equal(getArguments(), null)) {
            String notSharedCardsJson = getArguments().getString("not_shared_cards_json");

            if (!Strings.isNullOrEmpty(notSharedCardsJson)) {
                CardsResponse cardsResponse = ParseUtil.parseJsonToObject(getArguments().getString("not_shared_cards_json"), CardsResponse.class);

                if (!Objects.equal(cardsResponse, null) && !CollectionUtils.isEmpty(cardsResponse.getContents())) {
                    this.cards = cardsResponse.getContents();
                }
            }
        }
    }

    @Override
    protected void configureViewObjects() {
        // Reads cards, which only loadViewObjectsData fills, so that must have run first for the
        // pager to appear.
        if (!CollectionUtils.isEmpty(cards)) {
            setupViewPager();
            currentPosition = 0;
        } else {
            ViewUtil.hideViews(View.GONE, viewPager, pageIndicator);
            ViewUtil.showViews(emptyPlaceholder);
        }
    }

    private void setupViewPager() {
        if (!CollectionUtils.isEmpty(cards)) {
            viewPager.setAdapter(new NotSharedCardsPagerAdapter(getActivity(), cards));
            // The counter starts on the first page, e.g. "1/4" for four cards.
            pageIndicator.setText(String.valueOf(1) + "/" + cards.size());
        } else {
            viewPager.setAdapter(new NotSharedCardsPagerAdapter(getActivity(), null));
        }

        viewPager.setPageMargin(getResources().getInteger(R.integer.card_viewpager_margin));
        viewPager.setHorizontalFadingEdgeEnabled(false);
        // Registers this fragment so onPageSelected keeps the counter in step with swipes.
        viewPager.setOnPageChangeListener(this);
    }

    private void updatePageIndicator(int position) {
        // Converts the zero-based position to one-based: with 5 cards, position 2 shows "3/5".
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

    /**
     * Only usable while an instance is alive: once onDestroy has cleared viewPager this
     * dereferences null.
     */
    public static int getCurrentPagerItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onDestroy() {
        // Clears the static references so they stop holding this fragment's views after it is
        // destroyed.
        pageIndicator = null;
        viewPager = null;
        super.onDestroy();
    }

}
