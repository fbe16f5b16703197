package com.miviro.bink.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.ContactsChangeListener;
import com.miviro.bink.interfaces.MyContactsRequestListener;
import com.miviro.bink.interfaces.MyReceivedCardsRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.models.ContactResponse;
import com.miviro.bink.requests.MyContactsRequest;
import com.miviro.bink.requests.MyReceivedCardsRequest;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.adapters.ContactsPagerAdapter;
import com.miviro.bink.ui.views.SlidingTabLayout;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;

/**
 * Host of the contacts tabs. It loads three data sets in a fixed chain: contacts, then received
 * cards, then received cards by occupation. The pager adapter is rebuilt only once all three have
 * arrived.
 */
public class Contacts extends BaseFragment
        implements ViewPager.OnPageChangeListener, AuthorizationTokenRequestListener,
        ContactsChangeListener, MyContactsRequestListener {

    /**
     * Whether the tabs' data is reloaded when the fragment resumes
     */
    private static boolean refreshTabs;

    /**
     * Fragment's log tag
     */
    private static final String TAG = AppLogUtil.getTag(Contacts.class);

    private SlidingTabLayout tabLayout;

    ViewPager viewPager;


    private MyContactsRequest contactsRequest;

    /**
     * The contacts of this user
     */
    ContactResponse contactResponse;


    CardsResponse receivedCards;


    CardsResponse cardsByOccupation;


    /**
     * Request to retrieve the received cards of this user
     */
    private MyReceivedCardsRequest receivedCardsRequest;


    /**
     * The last selected pager position, -1 if none
     */
    int currentPage = -1;

    /**
     * Creates a new instance of  this fragment
     *
     * @param sectionNumber the section number
     */
    public static Contacts newInstance(int sectionNumber) {
        Contacts fragment = new Contacts();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initialize the views
     *
     * @param inflater           the LayoutInflater object
     * @param container          the view group the fragment belongs to
     * @param savedInstanceState the Bundle object that contains the last state of the class
     *                           before it was passed into the background
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(inflater, R.layout.content_contacts, container);
        // Setting this here makes every new view load its data on the first resume.
        refreshTabs = true;
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        if(refreshTabs) {
            loadMyContacts();
            // The page is restored before the reload finishes. The adapter that is rebuilt later
            // restores the page again.
            if (!Objects.equal(currentPage, -1)) {
                viewPager.setCurrentItem(currentPage);
            }
        }
        // The flag is reset after each resume, so a false value only suppresses one reload.
        refreshTabs = true;
    }

    /**
     * Instantiate the views
     */
    @Override
    protected void instantiateViewObjects() {
        tabLayout = (SlidingTabLayout) ViewUtil.findById(view, R.id.tabLayout);
        viewPager = (ViewPager) ViewUtil.findById(view, R.id.viewPager);
    }

    @Override
    protected void loadViewObjectsData() {}

    private void loadMyContacts() {
        // The wait dialog stays open across all three chained requests. It is dismissed only on
        // the final success or on an error.
        showWaitDialog(TAG);
        contactsRequest = new MyContactsRequest(getActivity(), TAG, this);
        contactsRequest.requestMyContacts(0);
    }


    /**
     * Configure the views
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void configureViewObjects() {
        setUpPager();
        setUpTabs();
    }

    /**
     * Set up the pager. Set the adapter and the page change listener here
     */
    private void setUpPager() {
        // This first adapter is created without data. The data-carrying adapter replaces it in
        // loadReceivedCardsByOccupation.
        viewPager.setAdapter(new ContactsPagerAdapter(getActivity().getSupportFragmentManager(), getActivity()));
        // A limit of 2 keeps the two neighbouring pages alive. With three tabs, all three
        // fragments then stay in memory.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Set up the tab layout
     */
    private void setUpTabs() {
        tabLayout.setCustomTabView(R.layout.tab_layout_view, R.id.tabText);
        tabLayout.setViewPager(viewPager);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.appMainColor));
        tabLayout.setDividerColors(getResources().getColor(R.color.bgColor));
        tabLayout.setOnPageChangeListener(this);
    }

    /**
     * Tell the home activity which section this fragment belongs to
     *
     * @param activity the home activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((Home) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }


    @Override
    public void onMyContactsRequested(ContactResponse response) {
        contactResponse = response;
        // Received cards are requested only after contacts succeed, so a contacts failure ends the
        // chain.
        loadReceivedCards();
    }


    @Override
    public void onMyContactsRequestError(BaseResponse baseResponse) {
        handleRequestError(baseResponse);
    }


    private void loadReceivedCards() {
        // This overwrites the field. Only the stage of the chain currently in flight is
        // cancellable from onStop.
        receivedCardsRequest = new MyReceivedCardsRequest(getActivity(), TAG, new MyReceivedCardsRequestListener() {
            @Override
            public void onMyReceivedCardsRequested(CardsResponse cardsResponse) {
                receivedCards = cardsResponse;
                loadReceivedCardsByOccupation();
            }

            @Override
            public void onMyReceivedCardsRequestError(BaseResponse baseResponse) {
                handleRequestError(baseResponse);
            }
        });
        receivedCardsRequest.requestMyReceivedCards(0);
    }


    final void loadReceivedCardsByOccupation() {
        receivedCardsRequest = new MyReceivedCardsRequest(getActivity(), TAG, new MyReceivedCardsRequestListener() {
            @Override
            public void onMyReceivedCardsRequested(CardsResponse cardsResponse) {
                cardsByOccupation = cardsResponse;
                dismissWaitDialog();
                // The adapter is rebuilt with all three responses, and this fragment is passed in
                // as the change listener so that onChange can trigger a full reload.
                viewPager.setAdapter(new ContactsPagerAdapter(getActivity().getSupportFragmentManager(), getActivity(),
                        contactResponse, receivedCards, cardsByOccupation, Contacts.this));
                // Without restoring the page here, a new adapter would reset the pager to the
                // first tab after every reload.
                if (!Objects.equal(currentPage, -1)) {
                    viewPager.setCurrentItem(currentPage);
                }
            }

            @Override
            public void onMyReceivedCardsRequestError(BaseResponse baseResponse) {
                handleRequestError(baseResponse);
            }
        });
        receivedCardsRequest.requestMyReceivedCardsByOccupation(0);
    }


    /**
     * All three requests share this handler. After a token renewal the whole chain restarts from
     * contacts.
     */
    final void handleRequestError(BaseResponse baseResponse) {
        dismissWaitDialog();
        switch (baseResponse.getStatus()) {
            case -1:
                MessageUtil.showRequestError(getActivity(), baseResponse.getError().getMessage());
                break;
            case 401:
                if(Objects.equal("token_expired", baseResponse.getError().getMessage())) {
                    // The wait dialog that was just dismissed is reopened for the token renewal
                    // and closed when the next stage ends.
                    showWaitDialog(TAG);
                    ((Home)getActivity()).renewAccessToken(this);
                } else {
                    MessageUtil.showGenericRequestError(getActivity());
                }
                break;
            case 403:
                MessageUtil.showForbiddenError(getActivity(), baseResponse);
                break;
            case 404:
            case 500:
                MessageUtil.showGenericRequestError(getActivity());
                break;
        }
    }


    /**
     * Called when a new access token was obtained. Reloads the contacts whose request returned
     * a 401 unauthorized response
     */
    @Override
    public void onAccessTokenRequested() {
        loadMyContacts();
    }


    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {
    }


    /**
     * When an access token request is unsuccessful
     *
     * @param baseResponse the error details wrapped in a BaseResponse
     */
    @Override
    public void onAccessTokenRequestError(BaseResponse baseResponse) {
        dismissWaitDialog();
        ErrorHelper.displayAccessTokenRequestError(getActivity(), baseResponse);
    }


    @Override
    public void onChange() {
        // The current tab is saved before reloading so the rebuilt adapter returns to it.
        currentPage = viewPager.getCurrentItem();
        loadMyContacts();
    }

    /**
     * Not needed to be implemented
     *
     * @param position             the position of the page that was scrolled
     * @param positionOffset       the position offset of the currently selected page
     * @param positionOffsetPixels the position offset in pixels of the currently selected page
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Called when a page is selected. Remembers its position.
     *
     * @param position the position of the selected tab
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    /**
     * Not needed to be implemented
     *
     * @param state the state of the page scroll
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the latest received-cards request is referenced, so at most one stage of that chain
        // is cancelled.
        Util.cancelRequests(contactsRequest, receivedCardsRequest);
    }

    public static void setRefreshTabs(boolean refreshTabs) {
        Contacts.refreshTabs = refreshTabs;
    }
}
