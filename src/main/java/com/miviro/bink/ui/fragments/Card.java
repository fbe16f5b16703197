/*
 * Shows a grid of received cards, seeded by a response passed as JSON in the arguments.
 * Pull-to-refresh runs MyReceivedCardsRequest, and each successful result replaces cardsResponse
 * and the adapter. Errors are handled by status. An expired token (401 "token_expired") shows the
 * wait dialog and asks Home to renew it; success calls onAccessTokenRequested, which repeats the
 * request. Tapping a card opens ContactCard, and tapping the empty-placeholder text opens search.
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

public class Card extends BaseContactsFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, AuthorizationTokenRequestListener, MyReceivedCardsRequestListener,SwipeToRefreshListener {

    /**
     * Static, so it is shared by every Card. newInstance sets it and onDestroy clears it.
     */
    private static ContactsChangeListener contactsChangeListener;

    private static final String logTag = AppLogUtil.getTag(Card.class);

    /**
     * Holds the latest request so that onStop can cancel it.
     */
    private MyReceivedCardsRequest cardsRequest;

    /**
     * Stays null until the arguments hold a response or a request succeeds. Both hasNoCards and
     * configureViewObjects branch on it.
     */
    private CardsResponse cardsResponse;

    public static Card newInstance(CardsResponse cardsResponse, ContactsChangeListener contactsChangeListener){
        Card.contactsChangeListener = contactsChangeListener;

        Card fragment = new Card();

        Bundle bundle = new Bundle();

        // A Bundle cannot hold the object, so it travels as a JSON string and is parsed back in
        // loadViewObjectsData.
        String cardsResponseJson = ParseUtil.parseObjectToJson(cardsResponse);
        bundle.putString("cards_response_json", cardsResponseJson);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(inflater, R.layout.fragment_cards, container);
        return view;
    }

    @Override
    protected void instantiateViewObjects() {
        swipeRefreshLayout = (SwipeRefreshLayout) ViewUtil.findById(view, R.id.card_cards_swipe_refresh_layout);
        emptyPlaceholder = (FrameLayout) ViewUtil.findById(view, R.id.card_empty_placeholder);
        emptyPlaceholderText = (TextView) ViewUtil.findById(view, R.id.card_empty_placeholder_text);
        gridView = (GridView) ViewUtil.findById(view, R.id.card_grid_view);
    }

    @Override
    protected void loadViewObjectsData() {
        String cardsResponseJson = getArguments().getString("cards_response_json");

        // A missing string and the literal "null" both count as no response. cardsResponse then
        // stays null, hasNoCards returns false, and the placeholder shows without its text.
        if (Strings.isNullOrEmpty(cardsResponseJson) || Objects.equal("null", cardsResponseJson)){
            showEmptyPlaceholder(hasNoCards());
        } else {
            cardsResponse = ParseUtil.parseJsonToObject(cardsResponseJson, CardsResponse.class);

            // Empty or null contents fall to the placeholder, where hasNoCards is true and the
            // text is shown.
            if (!CollectionUtils.isEmpty(cardsResponse.getContents())){
                showGridView();
                CardGridViewAdapter adapter = new CardGridViewAdapter(getActivity(), cardsResponse, this, contactsChangeListener, false);
                gridView.setAdapter(adapter);
            } else {
                showEmptyPlaceholder(hasNoCards());
            }
        }
    }

    @Override
    protected void configureViewObjects() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipe_color_scheme));
        swipeRefreshLayout.setOnRefreshListener(this);

        emptyPlaceholderText.setOnClickListener(this);

        // With no response, the grid gets the empty-constructor adapter and no item listener,
        // since onItemClick would otherwise read a null response.
        if (Objects.equal(cardsResponse, null)){
            gridView.setAdapter(new CardGridViewAdapter(getActivity()));
        } else {
            gridView.setOnItemClickListener(this);
            configureGridViewScroll();
        }
    }

    /**
     * position indexes cardsResponse, the response the grid shows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Builds a User from the tapped card: the card name becomes the given name, the owner
        // becomes the user id, and the owner picture becomes the avatar. The User is then passed
        // to ContactCard as a JSON "contact" extra.
        Name name = new Name();
        name.setGivenName(cardsResponse.getContents().get(position).getName());

        User contact = new User();
        contact.setUserId(cardsResponse.getContents().get(position).getOwner());
        contact.setAvatar(cardsResponse.getContents().get(position).getOwnerPicture());
        contact.setName(name);

        Intent intent = new Intent(getActivity(), ContactCard.class);
        intent.putExtra("contact", ParseUtil.parseObjectToJson(contact));
        startActivity(intent);
        ((Home)getActivity()).animateScreenTransition();
    }

    @Override
    public void onRefresh() {
        // The hint text is hidden during the refresh, and the request starts with a skip of 0.
        ViewUtil.hideViews(View.GONE, emptyPlaceholderText);
        requestCards(0);
    }

    @Override
    public void isRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    private void requestCards(int skip){
        // A new request object is created each time, so cardsRequest always refers to the latest
        // one.
        cardsRequest = new MyReceivedCardsRequest(getActivity(), logTag, this);
        cardsRequest.requestMyReceivedCards(skip);
    }

    @Override
    public void onMyReceivedCardsRequested(CardsResponse myReceivedCardsResponse) {
        swipeRefreshLayout.setRefreshing(false);
        // Closes the wait dialog of a token renewal; taps read the refreshed response.
        dismissWaitDialog();
        cardsResponse = myReceivedCardsResponse;
        // A grid that started without a response gets its taps once one arrives.
        gridView.setOnItemClickListener(this);

        if (!CollectionUtils.isEmpty(myReceivedCardsResponse.getContents())){
            showGridView();
            CardGridViewAdapter adapter = new CardGridViewAdapter(getActivity(), myReceivedCardsResponse, this, contactsChangeListener, false);
            gridView.setAdapter(adapter);
        } else {
            // cardsResponse is now non-null, so hasNoCards is true only when the contents are
            // empty, and the text shows.
            showEmptyPlaceholder(hasNoCards());
        }
    }

    @Override
    public void onMyReceivedCardsRequestError(BaseResponse response) {
        swipeRefreshLayout.setRefreshing(false);

        // Status -1 shows the response's own message, and 403 shows the forbidden error. 404 and
        // 500 show the generic error. A 401 with any message other than "token_expired" also gets
        // the generic error. Other statuses only stop the spinner.
        switch (response.getStatus()){
            case -1:
                MessageUtil.showRequestError(getActivity(), response.getError().getMessage());
                break;
            case 401:
                if (Objects.equal("token_expired", response.getError().getMessage())){
                    // The wait dialog stays open during renewal and is dismissed by
                    // onMyReceivedCardsRequested or onAccessTokenRequestError.
                    showWaitDialog(AppLogUtil.getTag(Contacts.class));
                    ((Home)getActivity()).renewAccessToken(this);
                } else {
                    MessageUtil.showGenericRequestError(getActivity());
                }
                break;

            case 403:
                MessageUtil.showForbiddenError(getActivity(), response);
                break;

            case 500:
            case 404:
                MessageUtil.showGenericRequestError(getActivity());
                break;

            default:
                break;
        }
    }

    @Override
    public void onAccessTokenRequested() {
        // After a successful renewal, the cards are requested again from the start.
        requestCards(0);
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {
        // Does nothing.
    }

    @Override
    public void onAccessTokenRequestError(BaseResponse response) {
        swipeRefreshLayout.setRefreshing(false);
        dismissWaitDialog();
        ErrorHelper.displayAccessTokenRequestError(getActivity(), response);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the in-flight request when the fragment stops, so its callbacks do not reach a
        // stopped fragment.
        Util.cancelRequests(cardsRequest);
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy; any Card that is still alive sees null afterwards.
        contactsChangeListener = null;
        super.onDestroy();
    }

    /**
     * Returns true only for a response whose contents are null or empty, because
     * CollectionUtils.isEmpty treats null as empty. With no response at all, it returns false.
     */
    private boolean hasNoCards() {
        return !Objects.equal(cardsResponse, null) && CollectionUtils.isEmpty(cardsResponse.getContents());
    }

    @Override
    public void onClick(View v) {
        // Only the placeholder text registers this listener, so other ids fall through to default.
        switch (v.getId()) {
            case R.id.card_empty_placeholder_text:
                openSearchActivity();
                break;
            default:
                break;
        }
    }

}
