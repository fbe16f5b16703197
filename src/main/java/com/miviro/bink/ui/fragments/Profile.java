/*
 * Shows the signed-in user's name, username and avatar above a pager of their own cards, loaded
 * through CardRequest on the first resume after the view is created, on pull-to-refresh, after a
 * permission change and after a renewed access token. onCardsRequested installs a fresh
 * ProfilePagerAdapter over the received list, and updatePager switches between pager and
 * placeholder and writes the indicator. The pager, indicator and containers are static, so they
 * are valid only while a Profile view exists. A 401 with an expired token goes through
 * Home.renewAccessToken, whose callback loads the cards again.
 */
package com.miviro.bink.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.application.BinkApplication;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.CardPermissionChangeListener;
import com.miviro.bink.interfaces.CardRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.models.Session;
import com.miviro.bink.requests.CardRequest;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.adapters.ProfilePagerAdapter;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's header and own cards, in a pager with an "n/total" indicator, or an empty
 * placeholder that offers to create the first card. Pull-to-refresh reloads the cards.
 */
public class Profile extends BaseFragment implements ViewPager.OnPageChangeListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CardRequestListener,
        AuthorizationTokenRequestListener, CardPermissionChangeListener {

    /**
     * Tag used for the wait dialog and the card request, and for the CreateCard fragment's tag on
     * replace.
     */
    private static final String TAG = AppLogUtil.getTag(Profile.class);

    /**
     * Static so ProfilePagerAdapter reaches them through getCurrentPagerItem and deletePagerItem;
     * onDestroy nulls them.
     */
    private static ViewPager viewPager;

    private static TextView pageIndicator;

    private static LinearLayout pagerContainer;

    private static FrameLayout emptyPlaceholder;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ImageView avatarImage;

    private TextView nameText;

    private TextView usernameText;

    private TextView emptyPlaceholderText;

    private FloatingActionButton addCardButton;

    /**
     * Shared with the pager adapter, which removes deleted cards from it.
     */
    private List<Card> cards;

    private CardRequest cardRequest;

    /**
     * True until the first resume after the view was created has loaded the cards.
     */
    private boolean loadOnResume;

    public Profile() {
    }

    public static Profile newInstance(int sectionNumber) {
        Profile fragment = new Profile();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(inflater, R.layout.fragment_profile, container);
        // Set on every view creation, so a view rebuilt from the back stack loads the cards once
        // more.
        loadOnResume = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes with the same view do not reload, for example after returning from another
        // activity.
        if (loadOnResume) {
            loadOnResume = false;
            // The dialog is dismissed by whichever card callback arrives.
            showWaitDialog(TAG);
            loadCards();
        }
    }

    @Override
    protected void instantiateViewObjects() {
        swipeRefreshLayout = (SwipeRefreshLayout) ViewUtil.findById(view, R.id.profile_swipe_container);
        avatarImage = (ImageView) ViewUtil.findById(view, R.id.profile_user_avatar);
        nameText = (TextView) ViewUtil.findById(view, R.id.profile_name);
        usernameText = (TextView) ViewUtil.findById(view, R.id.profile_username);
        pagerContainer = (LinearLayout) ViewUtil.findById(view, R.id.profile_pager_container);
        viewPager = (ViewPager) ViewUtil.findById(view, R.id.profile_view_pager);
        pageIndicator = (TextView) ViewUtil.findById(view, R.id.profile_pager_indicator);
        emptyPlaceholder = (FrameLayout) ViewUtil.findById(view, R.id.profile_empty_placeholder);
        emptyPlaceholderText = (TextView) ViewUtil.findById(view, R.id.profile_empty_placeholder_text);
        addCardButton = (FloatingActionButton) ViewUtil.findById(view, R.id.profile_add_card);
    }

    @Override
    protected void loadViewObjectsData() {
        Util.loadUserAvatar(getActivity(), avatarImage);
        Session session = BinkApplication.getInstance().getSession();
        // Falls back to the stored session when the application holds none or it has no user.
        if (Objects.equal(session, null) || Objects.equal(session.getUser(), null)) {
            session = Util.readSession(getActivity());
        }
        if (!Objects.equal(session, null) && !Objects.equal(session.getUser(), null)) {
            // Only the given name is shown; without a name object the name text stays unset.
            if (!Objects.equal(session.getUser().getName(), null)) {
                nameText.setText(session.getUser().getName().getGivenName());
            }
            usernameText.setText(session.getUser().getUsername());
        }
    }

    @Override
    protected void configureViewObjects() {
        // Colors of the refresh spinner come from a resource array.
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipe_color_scheme));
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyPlaceholderText.setOnClickListener(this);
        addCardButton.setOnClickListener(this);
        viewPager.setPageMargin(getResources().getInteger(R.integer.card_viewpager_margin));
        viewPager.setHorizontalFadingEdgeEnabled(false);
        viewPager.addOnPageChangeListener(this);
        // Nothing shows until the cards arrive.
        ViewUtil.hideViews(View.GONE, pagerContainer, emptyPlaceholder);
    }

    /**
     * Tells Home which section is shown, using the number from newInstance; the host must be a
     * Home for the cast to hold.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((Home) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    private void loadCards() {
        // A new request for each load; onStop cancels the latest one.
        cardRequest = new CardRequest(getActivity(), TAG, this);
        cardRequest.getMyCards();
    }

    @Override
    public void onCardsRequested(CardsResponse response) {
        dismissWaitDialog();
        swipeRefreshLayout.setRefreshing(false);
        // A null response or null contents gives an empty list, so the placeholder appears.
        cards = !Objects.equal(response, null) && !Objects.equal(response.getContents(), null)
                ? response.getContents() : new ArrayList<Card>();
        // A reload keeps the page the user was on, as far as it still exists.
        int currentItem = viewPager.getCurrentItem();
        // A new adapter is set on each load. Example: the user was on index 2 of 3 cards and 2
        // remain; 2 is not below 2, so the earlier page is not restored.
        viewPager.setAdapter(new ProfilePagerAdapter(getActivity(), cards, this));
        if (currentItem < cards.size()) {
            viewPager.setCurrentItem(currentItem);
        }
        // Runs after the adapter is set so the count and the indicator match the new list.
        updatePager();
    }

    @Override
    public void onCardsRequestError(BaseResponse response) {
        dismissWaitDialog();
        swipeRefreshLayout.setRefreshing(false);
        // Status -1 carries its own message, which is shown as it is.
        switch (response.getStatus()) {
            case -1:
                MessageUtil.showRequestError(getActivity(), response.getError().getMessage());
                break;
            case 401:
                // Only an expired token is renewed; onAccessTokenRequested then reloads.
                if (Objects.equal("token_expired", response.getError().getMessage())) {
                    // The wait dialog stays up through the renewal; onAccessTokenRequested reloads
                    // without another dialog, and onCardsRequested or onAccessTokenRequestError
                    // dismisses it.
                    showWaitDialog(TAG);
                    ((Home) getActivity()).renewAccessToken(this);
                } else {
                    MessageUtil.showGenericRequestError(getActivity());
                }
                break;
            case 403:
                // The response is handed over whole to build the forbidden message.
                MessageUtil.showForbiddenError(getActivity(), response);
                break;
            default:
                MessageUtil.showGenericRequestError(getActivity());
                break;
        }
    }

    /**
     * Shows the pager and the indicator when there are cards, else the placeholder.
     */
    private static void updatePager() {
        // Before the first load the pager has no adapter, which counts as zero cards.
        int count = viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        if (count > 0) {
            ViewUtil.hideViews(View.GONE, emptyPlaceholder);
            ViewUtil.showViews(pagerContainer);
            // The indicator is 1-based: index 0 of 3 cards reads "1/3".
            pageIndicator.setText(String.valueOf(viewPager.getCurrentItem() + 1) + "/" + count);
        } else {
            ViewUtil.hideViews(View.GONE, pagerContainer);
            ViewUtil.showViews(emptyPlaceholder);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped again by either card callback.
        swipeRefreshLayout.setRefreshing(true);
        loadCards();
    }

    @Override
    public void onCardPermissionChanged() {
        // A permission change on a card reloads the whole list behind a wait dialog.
        showWaitDialog(TAG);
        loadCards();
    }

    @Override
    public void onAccessTokenRequested() {
        // No dialog here, since the one shown before the renewal is still up.
        loadCards();
    }

    @Override
    public void onAccessTokenRequestError(BaseResponse response) {
        dismissWaitDialog();
        ErrorHelper.displayAccessTokenRequestError(getActivity(), response);
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {
    }

    /**
     * The placeholder text and the add button open an empty card form in place of this screen.
     */
    @Override
    public void onClick(View v) {
        ((Home) getActivity()).replaceFragment(CreateCard.newInstance(getArguments().getInt(ARG_SECTION_NUMBER)),
                R.id.home_content_frame, AppLogUtil.getTag(CreateCard.class), false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each page change only rewrites the indicator.
        updatePager();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public static int getCurrentPagerItem() {
        // Reads the static pager, so it is valid only while a Profile view exists.
        return viewPager.getCurrentItem();
    }

    /**
     * Called after the adapter has removed the card at position from the shared list: rebuilds
     * the pages and shows the placeholder when no card is left.
     */
    public static void deletePagerItem(int position) {
        // Makes the pager re-read the shared list, now one card shorter, before the indicator or
        // placeholder is updated.
        viewPager.getAdapter().notifyDataSetChanged();
        updatePager();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the latest card request when the screen stops; loadOnResume is already false, so
        // a plain resume does not reload.
        Util.cancelRequests(cardRequest);
    }

    @Override
    public void onDestroy() {
        // Clears the static views, unless a newer Profile has already replaced them.
        if (!Objects.equal(view, null) && Objects.equal(viewPager, view.findViewById(R.id.profile_view_pager))) {
            // The check above keeps a newer Profile's views: the statics are cleared only when
            // they still point into this fragment's own view.
            viewPager = null;
            pageIndicator = null;
            pagerContainer = null;
            emptyPlaceholder = null;
        }
        super.onDestroy();
    }
}
