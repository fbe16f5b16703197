/*
 * Shows one contact's name, username and avatar above two tabs of cards, which are loaded from the
 * server by two chained requests. The received-cards request runs first. Its result is kept in
 * receivedCards and then the not-received request starts, and only that second response builds the
 * pager adapter and clears the wait dialog and refresh spinner. A failure in either step goes
 * through onRequestError: an expired-token 401 renews the access token and restarts from the
 * received step, and anything else shows a generic error. Pull-to-refresh restarts the same chain.
 */
package com.miviro.bink.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.ui.WindowUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.helpers.VolleyErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.ContactCardsRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.models.Contact;
import com.miviro.bink.requests.ContactCardsRequest;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.ui.adapters.ContactCardsPagerAdapter;
import com.miviro.bink.ui.views.SlidingTabLayout;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.miviro.bink.widget.NonSwipeableViewPager;
import com.android.volley.VolleyError;
import com.google.common.base.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONObject;

public class ContactCard extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AuthorizationTokenRequestListener, ContactCardsRequestListener {

    private static final String logTag = AppLogUtil.getTag(ContactCard.class);

    public static final String CONTACT = "contact";

    SwipeRefreshLayout refreshLayout;
    private TextView usernameView, nameView;
    private ImageView avatarView;

    private SlidingTabLayout tabLayout;
    NonSwipeableViewPager viewPager;

    /**
     * Parsed from the CONTACT extra; both requests use its id, and configureViewObjects reads its
     * name, username and avatar.
     */
    private Contact contact;
    /**
     * Reassigned at each step, so it holds whichever request is in flight.
     */
    private ContactCardsRequest cardsRequest;
    /**
     * Held between the two steps so the second response can build the adapter with both lists.
     */
    CardsResponse receivedCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowUtil.setTranslucentBars(this, false, true, false);
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_contact_card);

        setStatusBarColor();
        configureToolbar();
    }

    private void setStatusBarColor() {
        // Setting the status bar color needs Lollipop or later; older versions keep the default
        // bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }
    }

    @Override
    protected void configureToolbar() {
        setSupportActionBar((Toolbar) ViewUtil.findById(this, R.id.activity_contact_card_toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void instantiateViewObjects() {
        refreshLayout = (SwipeRefreshLayout) ViewUtil.findById(this, R.id.activity_contact_cards_refresh_layout);
        avatarView = (ImageView) ViewUtil.findById(this, R.id.activity_contact_card_img_avatar);
        nameView = (TextView) ViewUtil.findById(this, R.id.activity_contact_card_txt_first_name);
        usernameView = (TextView) ViewUtil.findById(this, R.id.activity_contact_card_txt_username);

        tabLayout = (SlidingTabLayout) ViewUtil.findById(this, R.id.activity_contact_card_sliding_tabs);
        viewPager = (NonSwipeableViewPager) ViewUtil.findById(this, R.id.activity_contact_card_pager);
    }

    @Override
    protected void loadViewObjectsData() {
        contact = ParseUtil.parseJsonToObject(getIntent().getExtras().getString(ContactCard.CONTACT), Contact.class);
        loadViewPagerContents();
    }

    public void loadViewPagerContents() {
        // Only the second step's success or an error path dismisses this dialog.
        showWaitDialog(getSupportFragmentManager(), "CONTACT_CARD");
        loadReceivedCards();
    }

    private void loadReceivedCards() {
        // This starts the two-step load. The received-cards response triggers
        // the not-received request, and pull-to-refresh and token renewal restart here.
        cardsRequest = new ContactCardsRequest(this, logTag, this) {
            @Override
            public void onResponse(JSONObject response) {
                receivedCards = ParseUtil.parseJsonToObject(response.toString(), CardsResponse.class);
                loadNotReceivedCards();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestError(error);
            }
        };

        cardsRequest.requestReceivedCards(contact.getId());
    }

    final void loadNotReceivedCards() {
        cardsRequest = new ContactCardsRequest(this, logTag, this) {
            @Override
            public void onResponse(JSONObject response) {
                // Both the pull-to-refresh spinner and the wait dialog are cleared here, whichever
                // of them started the load.
                refreshLayout.setRefreshing(false);
                dismissWaitDialog();

                CardsResponse notReceivedCards = ParseUtil.parseJsonToObject(response.toString(), CardsResponse.class);
                // Replaces the placeholder adapter from configureViewObjects with one that holds
                // both lists.
                viewPager.setAdapter(new ContactCardsPagerAdapter(getSupportFragmentManager(), ContactCard.this, receivedCards, notReceivedCards));

                // With no received cards the pager jumps to index 1, the second tab; a null
                // contents list counts as empty.
                if(CollectionUtils.isEmpty(receivedCards.getContents())) viewPager.setCurrentItem(1);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestError(error);
            }
        };

        cardsRequest.requestNotReceivedCards(contact.getId());
    }

    /**
     * An expired-token 401 starts a renewal and leaves the dialog and spinner running, because
     * onAccessTokenRequested restarts the chain. Any other error clears them and shows a generic
     * message.
     */
    private void onRequestError(VolleyError error) {
        BaseResponse response = VolleyErrorHelper.getErrorResponse(this, error);
        if (Objects.equal(response.getStatus(), 401) && Objects.equal("token_expired", response.getError().getMessage())) {
            renewAccessToken(this);
        } else {
            showRequestError(error);
        }
    }

    private void showRequestError(VolleyError error) {
        refreshLayout.setRefreshing(false);
        dismissWaitDialog();
        MessageUtil.showGenericRequestError(this);
        CrashlyticsUtil.logException(logTag, error);
    }

    /**
     * Left empty because each anonymous request handles its response in its own overrides.
     */
    @Override
    public void onContactCardsRequested(CardsResponse response) {}

    @Override
    public void onContactCardsRequestError(BaseResponse response) {}

    @Override
    protected void configureViewObjects() {
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_colors));
        refreshLayout.setOnRefreshListener(this);
        // Placeholder adapter with no card data, so the tabs can attach to the pager before the
        // requests finish.
        viewPager.setAdapter(new ContactCardsPagerAdapter(getSupportFragmentManager(), this));

        configureTabs();

        nameView.setText(contact.getName().getGivenName());
        usernameView.setText(contact.getUsername());

        Util.loadCircularImage(this, Util.getPublicImageURL(this, contact.getAvatar()), avatarView, R.drawable.card_template_brand_image);
    }

    private void configureTabs() {
        tabLayout.setCustomTabView(R.layout.custom_view_header_tab, R.id.custom_view_header_tab_txt);
        tabLayout.setViewPager(viewPager);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
        tabLayout.setDividerColors(getResources().getColor(R.color.white));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:break;
        }
        // Home finishes the screen, but the return value still comes from the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryUtil.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels whichever step is current, because cardsRequest is reassigned when the second
        // step begins.
        Util.cancelRequests(cardsRequest);
        FlurryUtil.endSession(this);
    }

    @Override
    public void onAccessTokenRequested() {
        // Restarts from the received step, so a renewal during the second step also fetches the
        // received cards again.
        loadReceivedCards();
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {}

    @Override
    public void onAccessTokenRequestError(BaseResponse response) {
        refreshLayout.setRefreshing(false);
        dismissWaitDialog();
        ErrorHelper.displayAccessTokenRequestError(this, response);
    }

    @Override
    public void onRefresh() {
        // A refresh reruns both steps with only the spinner showing, not the wait dialog.
        loadReceivedCards();
    }
}
