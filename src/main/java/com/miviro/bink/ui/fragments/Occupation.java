/*
 * Shows received cards grouped by occupation in a grid backed by a CardsResponse, with
 * pull-to-refresh, reloading and token renewal. newInstance stores the response as JSON and keeps
 * the contacts listener in a static field; loadViewObjectsData parses the JSON and picks grid or
 * placeholder, and configureViewObjects wires refresh and clicks. Refreshes, taps on an empty list
 * and a successful token renewal all go through requestReceivedCards, whose reply replaces
 * cardsResponse and the adapter in onMyReceivedCardsRequested. An expired token makes Home renew
 * it, after which onAccessTokenRequested repeats the request.
 */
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
import com.miviro.bink.interfaces.ContactsChangeListener;
import com.miviro.bink.interfaces.MyReceivedCardsRequestListener;
import com.miviro.bink.interfaces.SwipeToRefreshListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.models.Name;
import com.miviro.bink.models.User;
import com.miviro.bink.requests.MyReceivedCardsRequest;
import com.miviro.bink.ui.activities.ContactCard;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.adapters.CardGridViewAdapter;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import org.apache.commons.collections4.CollectionUtils;

public class Occupation extends BaseContactsFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        GridView.OnItemClickListener,
        AuthorizationTokenRequestListener,
        MyReceivedCardsRequestListener,
        SwipeToRefreshListener {

    private static final String logTag = AppLogUtil.getTag(Occupation.class);

    /**
     * Static, so each newInstance call replaces it for every instance, including ones already
     * created.
     */
    private static ContactsChangeListener contactsChangeListener;

    private MyReceivedCardsRequest cardsRequest;

    /**
     * Holds the latest response that taps read positions from; null until a usable JSON argument
     * or a request reply arrives.
     */
    private CardsResponse cardsResponse;

    public Occupation() {

    }

    public static Occupation newInstance(CardsResponse cardsResponse, ContactsChangeListener listener) {
        // Set before the fragment exists because the field is static; adapters built later read
        // whatever value is current then.
        contactsChangeListener = listener;

        Occupation occupation = new Occupation();
        Bundle args = new Bundle();

        args.putString("cards_response_json", ParseUtil.parseObjectToJson(cardsResponse));

        occupation.setArguments(args);
        return occupation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(inflater, R.layout.fragment_occupation, container);
        return view;
    }

    @Override
    protected void instantiateViewObjects() {
        swipeRefreshLayout = (SwipeRefreshLayout) ViewUtil.findById(view, R.id.my_received_swipe_refresh_layout);
        emptyPlaceholder = (FrameLayout) ViewUtil.findById(view, R.id.my_received_empty_placeholder);
        emptyPlaceholderText = (TextView) ViewUtil.findById(view, R.id.my_received_empty_placeholder_text);
        swipeRefreshLayout = (SwipeRefreshLayout) ViewUtil.findById(view, R.id.my_received_swipe_refresh_layout);
        gridView = (GridView) ViewUtil.findById(view, R.id.my_received_grid);
    }

    @Override
    protected void loadViewObjectsData() {
        String cardsResponseJson = getArguments().getString("cards_response_json");

        // Skips parsing for an empty string and for the literal text null, leaving cardsResponse
        // null.
        if (!Strings.isNullOrEmpty(cardsResponseJson) && !Objects.equal("null", cardsResponseJson)) {
            cardsResponse = ParseUtil.parseJsonToObject(cardsResponseJson, CardsResponse.class);

            if (!CollectionUtils.isEmpty(cardsResponse.getContents())) {
                showGridView();
                gridView.setAdapter(new CardGridViewAdapter(getActivity(), cardsResponse, this, contactsChangeListener, true));
            } else {
                // Here the response parsed but its contents are empty, so isContentsEmpty gives
                // true and the placeholder is told the list came back empty.
                showEmptyPlaceholder(isContentsEmpty());
            }
        } else {
            // With no response cardsResponse is null, so isContentsEmpty gives false here.
            showEmptyPlaceholder(isContentsEmpty());
        }
    }

    @Override
    protected void configureViewObjects() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.cardColors));
        swipeRefreshLayout.setOnRefreshListener(this);

        emptyPlaceholderText.setOnClickListener(this);

        // Without a response the grid gets an adapter built from the activity alone and no click
        // or scroll setup here.
        if (Objects.equal(cardsResponse, null)) {
            gridView.setAdapter(new CardGridViewAdapter(getActivity()));
        } else {
            gridView.setOnItemClickListener(this);
            configureGridViewScroll();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With an empty contents list a tap reloads with skip 0 instead of opening a contact.
        if (!CollectionUtils.isEmpty(cardsResponse.getContents())) {
            // Builds a minimal User from the card's name, owner id and owner picture; ContactCard
            // receives only these fields as JSON.
            Name contactName = new Name();
            contactName.setGivenName(cardsResponse.getContents().get(position).getName());

            User contact = new User();
            contact.setUserId(cardsResponse.getContents().get(position).getOwner());
            contact.setAvatar(cardsResponse.getContents().get(position).getOwnerPicture());
            contact.setName(contactName);

            Intent contactCard = new Intent(getActivity(), ContactCard.class);
            contactCard.putExtra("contact", ParseUtil.parseObjectToJson(contact));
            startActivity(contactCard);
            ((Home) getActivity()).animateScreenTransition();
        } else {
            requestReceivedCards(0);
        }
    }

    @Override
    public void onRefresh() {
        // Hides the placeholder's clickable text while reloading; a reply with no contents calls
        // showEmptyPlaceholder again.
        ViewUtil.hideViews(View.GONE, emptyPlaceholderText);
        requestReceivedCards(0);
    }

    private void requestReceivedCards(int skip) {
        // A new request object each time, so cardsRequest always refers to the latest one for
        // onStop.
        cardsRequest = new MyReceivedCardsRequest(getActivity(), logTag, this);
        cardsRequest.requestMyReceivedCardsByOccupation(skip);
    }

    @Override
    public void onMyReceivedCardsRequested(CardsResponse cardsResponse) {
        swipeRefreshLayout.setRefreshing(false);
        // Closes the wait dialog of a token renewal; taps read the refreshed response.
        dismissWaitDialog();
        this.cardsResponse = cardsResponse;
        // A grid that started without a response gets its taps once one arrives.
        gridView.setOnItemClickListener(this);

        if (!CollectionUtils.isEmpty(cardsResponse.getContents())) {
            showGridView();
            gridView.setAdapter(new CardGridViewAdapter(getActivity(), cardsResponse, this, contactsChangeListener, true));
        } else {
            showEmptyPlaceholder(isContentsEmpty());
        }
    }

    @Override
    public void onMyReceivedCardsRequestError(BaseResponse errorResponse) {
        swipeRefreshLayout.setRefreshing(false);

        // A 401 with any message other than token_expired gets the generic error; statuses not
        // listed here only stop the spinner, with no message.
        switch (errorResponse.getStatus()) {
            case -1:
                MessageUtil.showRequestError(getActivity(), errorResponse.getError().getMessage());
                break;
            case 401:
                if (Objects.equal("token_expired", errorResponse.getError().getMessage())) {
                    // The wait dialog is closed by onMyReceivedCardsRequested after a successful
                    // retry or by onAccessTokenRequestError.
                    showWaitDialog(AppLogUtil.getTag(Contacts.class));
                    ((Home) getActivity()).renewAccessToken(this);
                } else {
                    MessageUtil.showGenericRequestError(getActivity());
                }
                break;
            case 403:
                MessageUtil.showForbiddenError(getActivity(), errorResponse);
                break;
            case 404:
            case 500:
                MessageUtil.showGenericRequestError(getActivity());
                break;
        }
    }

    @Override
    public void onAccessTokenRequested() {
        // Retries the load from skip 0 once Home reports a new token.
        requestReceivedCards(0);
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {

    }

    @Override
    public void onAccessTokenRequestError(BaseResponse errorResponse) {
        swipeRefreshLayout.setRefreshing(false);
        dismissWaitDialog();
        ErrorHelper.displayAccessTokenRequestError(getActivity(), errorResponse);
    }

    @Override
    public void isRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    private boolean isContentsEmpty() {
        // Separates empty from missing: a response with zero cards gives true, no response at all
        // gives false.
        return !Objects.equal(cardsResponse, null) && CollectionUtils.isEmpty(cardsResponse.getContents());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes the latest request to Util.cancelRequests when the fragment stops.
        Util.cancelRequests(cardsRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_received_empty_placeholder_text:
                // The placeholder text doubles as a shortcut to the search screen.
                openSearchActivity();
                break;
        }
    }

}
