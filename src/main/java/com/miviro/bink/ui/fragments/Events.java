/*
 * Shows the user's events in three swipeable tabs by fetching them from the server one status at a
 * time. The accepted request's response starts the invited request, whose response starts the
 * declined one, and only the last response installs a pager adapter holding all three lists.
 * Loading starts from onResume and from a successful token renewal, and a wait dialog covers the
 * chain until the last page arrives or an error is handled. The selected tab index is kept across
 * reloads and reapplied once the new adapter is set. Server errors become messages, except an
 * expired token, which asks the hosting Home activity to renew it and call back here.
 */
package com.miviro.bink.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.helpers.VolleyErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Event;
import com.miviro.bink.models.EventStatus;
import com.miviro.bink.models.EventsResponse;
import com.miviro.bink.requests.EventsRequest;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.adapters.EventsPagerAdapter;
import com.miviro.bink.ui.views.SlidingTabLayout;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.android.volley.VolleyError;
import com.google.common.base.Objects;

import java.util.List;

import org.json.JSONObject;

public class Events extends BaseFragment implements ViewPager.OnPageChangeListener, AuthorizationTokenRequestListener {

    private static final String logTag = AppLogUtil.getTag(Events.class);

    /**
     * Static, so one value is shared by every instance of this fragment; onCreateView and onResume
     * only ever set it true, and onResume loads only while it is set.
     */
    private static boolean viewCreated;

    /**
     * Result of the first request, held until the declined request completes so all three lists
     * reach the adapter together; null if its response failed to parse.
     */
    private List<Event> acceptedEvents;

    private List<Event> invitedEvents;

    private SlidingTabLayout tabLayout;

    private ViewPager viewPager;

    /**
     * Index of the last tab the user selected; -1 means none yet, and the pager's default page is
     * left as is.
     */
    private int currentPage = -1;

    /**
     * Most recent request of the chain; each step replaces it, so onStop only reaches the one in
     * flight.
     */
    private EventsRequest eventsRequest;

    /**
     * The section number goes into the arguments because onAttach reads it back; creating this
     * fragment any other way leaves getArguments() null there.
     */
    public static Events newInstance(int sectionNumber) {

        Events fragment = new Events();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setView(inflater,
                R.layout.fragment_events,
                container);
        viewCreated = true;
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // On first display onCreateView has already set the flag, so loading runs here too; on
        // return the remembered tab is reselected on the current adapter, and again once the new
        // adapter is installed.
        if (viewCreated) {

            startLoading();
            if (!Objects.equal(currentPage, -1)) {

                viewPager.setCurrentItem(currentPage);
            }
        }
        viewCreated = true;
    }

    @Override
    protected void instantiateViewObjects() {

        tabLayout = (SlidingTabLayout) ViewUtil.findById(view,
                R.id.slidingTabs);
        viewPager = (ViewPager) ViewUtil.findById(view,
                R.id.tabsPager);
    }

    @Override
    protected void loadViewObjectsData() {

    }

    /**
     * Package-private so MyEvents can trigger a full reload from pull-to-refresh; starting from
     * the accepted status begins the three-request chain.
     */
    void startLoading() {

        showWaitDialog(AppLogUtil.getTag(Contacts.class));
        requestEvents(EventStatus.ACCEPT.toString());
    }

    private void requestEvents(final String eventStatus) {

        // The anonymous request captures the status, so its response callback knows which list it
        // carries and which request comes next.
        eventsRequest = new EventsRequest(getActivity(), logTag) {

            @Override
            public void onResponse(JSONObject response) {

                handleEventsResponse(response, eventStatus);
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                handleVolleyError(error);
            }
        };
        eventsRequest.getEvents(eventStatus);
    }

    // Events are loaded one status after another: accepted, then invited, then declined.
    final void handleEventsResponse(JSONObject jsonResponse, final String eventStatus) {

        // Case labels must match the EventStatus toString values used to start each request; a
        // status matching none does nothing and leaves the wait dialog open.
        switch (eventStatus) {

            case "accept":

                acceptedEvents = parseEvents(jsonResponse);
                requestEvents(EventStatus.INVITE.toString());
                break;

            case "invite":

                invitedEvents = parseEvents(jsonResponse);
                requestEvents(EventStatus.DECLINE.toString());
                break;

            case "decline":

                List<Event> declinedEvents = parseEvents(jsonResponse);
                dismissWaitDialog();
                // Replaces the empty adapter from setupPager. Example: with currentPage 2 from a
                // previous visit, the third tab is reselected after the swap.
                viewPager.setAdapter(new EventsPagerAdapter(getActivity().getSupportFragmentManager(), getActivity(), acceptedEvents, invitedEvents, declinedEvents));
                if (!Objects.equal(currentPage, -1)) {

                    viewPager.setCurrentItem(currentPage);
                }
                break;
        }
    }

    private List<Event> parseEvents(JSONObject jsonResponse) {

        // Stays null when parsing fails, so the caller receives null rather than an empty list;
        // the error is logged and reported, not thrown.
        List<Event> returnList = null;

        try {

            EventsResponse eventsResponse = ParseUtil.parseJsonToObject(jsonResponse.toString(),
                    EventsResponse.class);
            returnList = eventsResponse.getContents();

        } catch (Exception ex) {

            AppLogUtil.e(logTag,
                    ex.getMessage());
            CrashlyticsUtil.logException(ex);
        }

        return returnList;
    }

    private void handleVolleyError(VolleyError error) {

        // Turns the Volley failure into the app's response model, so network and server errors
        // share one status switch.
        BaseResponse baseResponse = VolleyErrorHelper.getErrorResponse(getActivity(),
                error);
        handleResponseStatus(baseResponse);
    }

    private void handleResponseStatus(BaseResponse response) {

        // Dismissed first, so every error path ends the chain's wait dialog; a status not listed
        // below shows no message.
        dismissWaitDialog();

        switch (response.getStatus()) {

            case -1:

                MessageUtil.showRequestError(getActivity(), response.getError().getMessage());
                break;

            case 403:

                MessageUtil.showForbiddenError(getActivity(), response);
                break;

            case 401:

                // Only an expired token triggers renewal; Home calls this fragment back, and
                // onAccessTokenRequested restarts the whole chain from accepted events.
                if (Objects.equal("token_expired", response.getError().getMessage())) {

                    ((Home) getActivity()).renewAccessToken(this);
                } else {

                    MessageUtil.showGenericRequestError(getActivity());
                }
                break;

            case 500:

                MessageUtil.showGenericRequestError(getActivity());
                break;

            case 404:

                MessageUtil.showGenericRequestError(getActivity());
                break;
        }
    }

    @Override
    protected void configureViewObjects() {

        setupPager();
        setupTabs();
    }

    private void setupPager() {

        viewPager.setAdapter(new EventsPagerAdapter(getActivity().getSupportFragmentManager(), getActivity()));
        // A limit of 2 keeps up to two pages on each side of the current one alive, so all three
        // status pages stay created while the user swipes.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
    }

    private void setupTabs() {

        tabLayout.setCustomTabView(R.layout.tab_layout, R.id.tabTitle);
        tabLayout.setViewPager(viewPager);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.secondaryColor));
        tabLayout.setDividerColors(getResources().getColor(R.color.tabsDivider));
        // Both the pager and the tab strip report to this fragment; since onPageSelected only
        // stores the index, a repeated notice changes nothing.
        tabLayout.setOnPageChangeListener(this);
    }

    @Override
    public void onAttach(Activity activity) {

        // The host activity must be Home, or the cast after this call throws ClassCastException;
        // Home is told which drawer section is showing.
        super.onAttach(activity);

        ((Home) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onAccessTokenRequested() {

        startLoading();
    }

    @Override
    public void onAccessTokenRequestError(BaseResponse response) {

        // Renewal failed, so no reload follows; the dialog opened by startLoading is closed before
        // the error is shown.
        dismissWaitDialog();
        ErrorHelper.displayAccessTokenRequestError(getActivity(), response);
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStop() {

        super.onStop();

        // The request then in flight is handed off for cancelling; onResume later restarts the
        // chain from the first status.
        Util.cancelRequests(eventsRequest);
    }
}
