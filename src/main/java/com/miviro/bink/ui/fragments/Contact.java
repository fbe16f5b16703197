package com.miviro.bink.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.MyContactsRequestListener;
import com.miviro.bink.interfaces.SwipeToRefreshListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.ContactResponse;
import com.miviro.bink.requests.MyContactsRequest;
import com.miviro.bink.ui.activities.ContactCard;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.adapters.ContactGridViewAdapter;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.melnykov.fab.FloatingActionButton;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Grid of the user's contacts shown as one tab of the contacts pager. Its data arrives as a json
 * string in the fragment arguments, and it refreshes itself with its own contacts request.
 */
public class Contact extends BaseContactsFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, AuthorizationTokenRequestListener,
        MyContactsRequestListener, SwipeToRefreshListener
{
    /*
        Fragment's log tag
     */
    private static final String TAG = AppLogUtil.getTag(Contact.class);


    /**
     * ContactsResponse model class passed on as json string from the parent activity
     */
    private ContactResponse contactResponse;


    /**
     * Request to retrieve the user's contacts
     */
    private MyContactsRequest contactsRequest;


    /**
     * FAB Plus button for inviting friends
     */
    private FloatingActionButton addButton;


    /**
     * Creates a new instance of this fragment. The contacts response is added as a json string to the
     * fragment args.
     *
     * @param contactResponse the ContactResponse model class that wraps the contacts
     *
     * @return the new instance of this fragment
     */
    public static Contact newInstance(ContactResponse contactResponse) {
        Contact fragment = new Contact();
        Bundle args = new Bundle();
        // A null response is stored here, and loadViewObjectsData later filters out that value
        // before parsing.
        args.putString("contacts_response_json", ParseUtil.parseObjectToJson(contactResponse));
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Initialize the view. Calls setView to instantiate the view, set the inflater, rootLayout and
     * the @layout id.
     *
     * @param inflater the LayoutInflater object used to infate the views
     * @param container the ViewGroup passed into this fragment
     * @param savedInstanceState the Bundle that contains the last state of the instance
     *
     * @return the newly instantiated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(inflater, R.layout.content_home, container);
        return view;
    }


    /**
     * Bind our object references to the actual object inside the content_home layout. Set the following:
     *  - addButton FAB plus button
     *  - swipeRefreshLayout the swipe layout wrapper container
     *  - emptyPlaceholder and emptyPlaceholderText shown when there are no contacts
     *  - gridView the grid view that will contain the business contact cards
     */
    @Override
    protected void instantiateViewObjects() {
        addButton = (FloatingActionButton) ViewUtil.findById(view, R.id.addButton);
        swipeRefreshLayout = (SwipeRefreshLayout) ViewUtil.findById(view, R.id.homeSwipeRefreshLayout);
        emptyPlaceholder = (FrameLayout) ViewUtil.findById(view, R.id.emptyPlaceholder);
        emptyPlaceholderText = (TextView) ViewUtil.findById(view, R.id.emptyPlaceholderText);
        gridView = (GridView) ViewUtil.findById(view, R.id.gridView);
    }


    /**
     * Parse the contacts passed as fragment argument. If there are contacts, show them in the grid view,
     * otherwise show the empty placeholder and hide the FAB
     */
    @Override
    protected void loadViewObjectsData() {
        String contactsJsonResponse = getArguments().getString("contacts_response_json");
        // Both an empty argument and the literal "null" mean there is no response, so the empty
        // placeholder is shown without parsing anything.
        if(!Strings.isNullOrEmpty(contactsJsonResponse) && !Objects.equal("null", contactsJsonResponse)) {
            contactResponse = ParseUtil.parseJsonToObject(contactsJsonResponse, ContactResponse.class);

            // A response that parses but has no contents is handled the same as a missing one,
            // except that isEmptyState() then returns true.
            if(!CollectionUtils.isEmpty(contactResponse.getContents())) {
                showGridView();
                showFAB();
                gridView.setAdapter(new ContactGridViewAdapter(getActivity(), contactResponse, this));
            } else {
                showEmptyPlaceholder(isEmptyState());
                hideFAB();
            }
        } else {
            showEmptyPlaceholder(isEmptyState());
            hideFAB();
        }
    }


    /**
     * Configure the views. Set the color scheme and the refresh listener of swipeRefreshLayout and the
     * click listener of the empty placeholder text. If there are no contacts, set an empty adapter,
     * otherwise set the item click listener of gridView, the click listener of addButton, attach
     * addButton to gridView and configure the grid view scroll
     */
    @Override
    protected void configureViewObjects() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.appMainColor));
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyPlaceholderText.setOnClickListener(this);

        // With no response there is no item click listener or FAB wiring. onItemClick dereferences
        // contactResponse, so it must stay unreachable while the field is null.
        if(Objects.equal(contactResponse, null)) {
            gridView.setAdapter(new ContactGridViewAdapter(getActivity()));
        } else {
            gridView.setOnItemClickListener(this);
            addButton.setOnClickListener(this);
            addButton.attachToListView(gridView);
            configureGridViewScroll();
        }
    }


    /**
     * Called when an item in the gridView is clicked. Opens the card of the clicked contact, or requests
     * the contacts again if the list is empty.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // contactResponse is the response the grid shows; onMyContactsRequested replaces it.
        if(!CollectionUtils.isEmpty(contactResponse.getContents())) {
            openContactCard(position);
        } else {
            // An empty list turns a grid tap into a reload from the first page.
            requestContacts(0);
        }
    }


    private void openContactCard(int position) {
        // Open the card activity
        Intent intent = new Intent(getActivity(), ContactCard.class);
        // The contact is passed to the card activity as json, so it must stay serializable by
        // ParseUtil. The position indexes the list the grid shows.
        intent.putExtra("contact", ParseUtil.parseObjectToJson(contactResponse.getContents().get(position)));
        startActivity(intent);
        // Animate the screen transition
        ((Home)getActivity()).animateScreenTransition();
    }


    /**
     * Called when the user swipes to refresh. Hides the empty placeholder text and requests the contacts
     * from the remote app server
     */
    @Override
    public void onRefresh() {
        // The placeholder text is hidden while reloading so it is not tapped mid-request.
        // showEmptyPlaceholder brings it back when the result is empty.
        ViewUtil.hideViews(View.GONE, emptyPlaceholderText);
        requestContacts(0);
    }

    private void requestContacts(int startIndex) {
        // A new request replaces the field each time, so onStop cancels only the most recent one.
        contactsRequest = new MyContactsRequest(getActivity(), TAG, this);
        contactsRequest.requestMyContacts(startIndex);
    }


    /**
     * Method is called upon a successful request. If the response has no contents, show the empty
     * placeholder and hide the FAB. Otherwise, show the grid view with a new adapter for the contacts
     *
     * @param contactResponse the requested contacts
     */
    @Override
    public void onMyContactsRequested(ContactResponse contactResponse) {
        // The spinner stops before the branch so it ends on both the empty and the non-empty path.
        swipeRefreshLayout.setRefreshing(false);
        // Closes the wait dialog of a token renewal; taps read the refreshed response.
        dismissWaitDialog();
        this.contactResponse = contactResponse;
        // A grid that started without a response gets its taps and the FAB's once one arrives.
        gridView.setOnItemClickListener(this);
        addButton.setOnClickListener(this);
        if(!CollectionUtils.isEmpty(contactResponse.getContents())) {
            showGridView();
            showFAB();
            gridView.setAdapter(new ContactGridViewAdapter(getActivity(), contactResponse, this));
        } else {
            showEmptyPlaceholder(isEmptyState());
            hideFAB();
        }
    }


    public void showFAB() {
    }


    public void hideFAB() {
        ViewUtil.hideViews(View.GONE, addButton);
    }


    /**
     * Check for the status codes that the contacts request returned. If the call is forbidden, just show forbidden
     * alert else if there is a 401 unauthorized error because of an expired token, call the method to request
     * another access token. Otherwise, show a generic error
     *
     * @param baseResponse the base response class that contains the status code and the error/success messages
     */
    @Override
    public void onMyContactsRequestError(BaseResponse baseResponse) {
        swipeRefreshLayout.setRefreshing(false);
        // A status of -1 carries its own message to display. Statuses not listed here show nothing
        // beyond stopping the spinner.
        switch (baseResponse.getStatus()) {
            case -1:
                MessageUtil.showRequestError(getActivity(), baseResponse.getError().getMessage());
                break;
            case 401:
                // Only an expired token triggers renewal. onAccessTokenRequested then retries the
                // request from the first page.
                if(Objects.equal("token_expired", baseResponse.getError().getMessage())) {
                    // The wait dialog is tagged with the parent Contacts fragment's tag, not this
                    // fragment's tag.
                    showWaitDialog(AppLogUtil.getTag(Contacts.class));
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
     * Shows or hides the refresh indicator of swipeRefreshLayout
     * @param refreshing true to show the indicator
     */
    @Override
    public void isRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }


    /**
     * Called when a new access token was obtained. Retries the contacts request that returned
     * a 401 unauthorized response
     */
    @Override
    public void onAccessTokenRequested() {
        requestContacts(0);
    }


    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {}


    @Override
    public void onAccessTokenRequestError(BaseResponse baseResponse) {
        swipeRefreshLayout.setRefreshing(false);
        dismissWaitDialog();
        ErrorHelper.displayAccessTokenRequestError(getActivity(), baseResponse);
    }


    /**
     * Cancel the pending contacts request of this fragment
     */
    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels the pending contacts request so its listener does not touch views after
        // the fragment stops.
        Util.cancelRequests(contactsRequest);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emptyPlaceholderText:
                openSearchActivity();
                break;
            case R.id.addButton:
                ((Home)getActivity()).openInviteFriendActivity();
                // This stops the parent from reloading all tabs when it resumes after the invite
                // screen.
                Contacts.setRefreshTabs(false);
                break;
        }
    }


    /**
     * Check if the list is currently empty
     * @return true if empty and false if not
     */
    private boolean isEmptyState() {
        // This is false when there is no response at all. It is true only for a parsed response
        // with no contents.
        return !Objects.equal(contactResponse, null) && CollectionUtils.isEmpty(contactResponse.getContents());
    }
}
