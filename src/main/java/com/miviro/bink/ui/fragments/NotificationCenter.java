/*
 * Runs the notification list inside a navigation drawer: setUp, called by the host with the
 * drawer, toolbar and a notification response, wires the drawer toggle and fills the list or shows
 * an empty placeholder. Tapping a notification fetches the issuing user through ContactRequest and
 * opens their contact card when the reply arrives. Pull-to-refresh and the alert banner hand work
 * back to the Home activity, which the casts here require as host; the refresh spinner stays on
 * until dismissSwipeRefreshLayoutProgress is called.
 */
package com.miviro.bink.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.interfaces.NotificationCenterListener;
import com.miviro.bink.interfaces.UserRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.LoginResponse;
import com.miviro.bink.models.NotificationResponse;
import com.miviro.bink.requests.ContactRequest;
import com.miviro.bink.ui.activities.ContactCard;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.adapters.NotificationCenterListAdapter;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;

import org.apache.commons.collections4.CollectionUtils;

public class NotificationCenter extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        NotificationCenterListener,
        UserRequestListener {

    private static final String logTag = AppLogUtil.getTag(NotificationCenter.class);

    private ListView notificationList;

    private SwipeRefreshLayout swipeRefreshLayout;

    private FrameLayout emptyPlaceholder;

    private View drawerView;

    private DrawerLayout drawerLayout;

    /**
     * Set in setUp; item clicks index into its contents and hasNotifications and
     * onRemoveNotification read it, so they assume setUp has run.
     */
    private NotificationResponse notificationResponse;

    /**
     * Kept so onStop can pass the latest contact lookup to Util.cancelRequests.
     */
    private ContactRequest contactRequest;

    public NotificationCenter() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(inflater, R.layout.fragment_notification_center, container);
        return view;
    }

    @Override
    protected void instantiateViewObjects() {
        notificationList = (ListView) ViewUtil.findById(view, R.id.notification_list);
    }

    @Override
    protected void loadViewObjectsData() {

    }

    @Override
    protected void configureViewObjects() {
        swipeRefreshLayout = (SwipeRefreshLayout) ViewUtil.findById(view, R.id.notifications_container);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.cardColors));
        swipeRefreshLayout.setOnRefreshListener(this);
        // As on the events pages, a pull refreshes only when the list is at its top.
        notificationList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With the first row scrolled up by 12 pixels its top is -12, so refresh stays
                // disabled until the list is back at the top; a list with no visible items keeps
                // it enabled.
                swipeRefreshLayout.setEnabled(Objects.equal(firstVisibleItem, 0) && (Objects.equal(visibleItemCount, 0) || view.getChildAt(0).getTop() >= 0));
            }
        });

        // Starts with an adapter built from the activity alone; showNotifications replaces it once
        // setUp supplies a response.
        notificationList.setAdapter(new NotificationCenterListAdapter(getActivity()));
    }

    /**
     * Needs the view already created, since showNotifications looks up views in it and fills
     * notificationList.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar, NotificationResponse response) {
        this.notificationResponse = response;

        refreshOptionsMenu();
        setupNavigationDrawer(fragmentId, drawerLayout, toolbar);
        showNotifications(response);
    }

    private void setupNavigationDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        // Resizes the drawer view with layout params computed by setNavigationDrawerWidth.
        drawerView.setLayoutParams(setNavigationDrawerWidth(drawerView));
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        // The toggle, registered as the drawer listener, ties the toolbar's drawer button to the
        // drawer's open and closed states.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    private void showNotifications(NotificationResponse response) {
        // The placeholder is looked up here rather than in instantiateViewObjects, so
        // showEmptyState relies on this having run first.
        emptyPlaceholder = (FrameLayout) ViewUtil.findById(view, R.id.notification_empty_placeholder);

        // Only a non-empty list gets an adapter with data and the click listener; an empty list
        // goes to the placeholder.
        if (!CollectionUtils.isEmpty(response.getContents())) {
            ViewUtil.hideViews(View.GONE, emptyPlaceholder);
            ViewUtil.showViews(notificationList);
            // Passes this fragment, which also implements NotificationCenterListener, to the
            // adapter along with the same response object.
            notificationList.setAdapter(new NotificationCenterListAdapter(getActivity(), response, this));
            notificationList.setOnItemClickListener(this);
        } else {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        ViewUtil.hideViews(View.GONE, notificationList);
        ViewUtil.showViews(emptyPlaceholder);
    }

    public boolean isDrawerOpen() {
        // False before setUp, while drawerLayout is still null; openDrawer and closeDrawer
        // likewise do nothing then.
        return (!Objects.equal(drawerLayout, null) && drawerLayout.isDrawerOpen(drawerView));
    }

    public void openDrawer() {
        if (!Objects.equal(drawerLayout, null)) {
            drawerLayout.openDrawer(drawerView);
        }
    }

    public void closeDrawer() {
        if (!Objects.equal(drawerLayout, null)) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Each call makes this fragment the banner's click listener, so a tap on the banner reaches
     * onClick and asks Home to send the account-activation email.
     */
    public void showAlertMessage(String message) {
        RelativeLayout alertMessageLayout = (RelativeLayout) ViewUtil.findById(view, R.id.alert_message_layout);
        ViewUtil.showViews(alertMessageLayout);
        alertMessageLayout.setOnClickListener(this);
        TextView alertMessage = (TextView) ViewUtil.findById(view, R.id.alert_message_textview);
        alertMessage.setText(message);
    }

    public boolean hasNotifications() {
        return (!Objects.equal(notificationResponse, null)) && (!CollectionUtils.isEmpty(notificationResponse.getContents()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showWaitDialog(logTag);
        // The clicked position indexes the same contents list given to the adapter; the wait
        // dialog stays up until one of the two request callbacks dismisses it.
        requestContact(notificationResponse.getContents().get(position).getIssuerId());
    }

    private void requestContact(String userId) {
        contactRequest = new ContactRequest(getActivity(), logTag, this);
        contactRequest.getContact(userId);
    }

    @Override
    public void onUserRequested(LoginResponse loginResponse) {
        dismissWaitDialog();
        Intent intent = new Intent(getActivity(), ContactCard.class);
        // Only the first user in the reply is used, serialized to JSON under the "contact" extra
        // that ContactCard receives.
        intent.putExtra("contact", ParseUtil.parseObjectToJson(loginResponse.getContents().get(0).getUser()));
        startActivity(intent);
    }

    @Override
    public void onUserRequestError(BaseResponse errorResponse) {
        // Only dismisses the wait dialog; no message is shown for the failed lookup.
        dismissWaitDialog();
    }

    private void refreshOptionsMenu() {
        // Makes the activity rebuild its options menu for the state setUp is about to apply.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alert_message_layout:
                ((Home) getActivity()).requestActivationAccountEmail();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Util.cancelRequests(contactRequest);
    }

    @Override
    public void onRemoveNotification() {
        // After a removal, checks the shared response and switches to the placeholder once no
        // notification is left.
        if (CollectionUtils.isEmpty(notificationResponse.getContents())) {
            showEmptyState();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off only through dismissSwipeRefreshLayoutProgress, which nothing
        // in this class calls.
        swipeRefreshLayout.setRefreshing(true);
        ((Home) getActivity()).retrieveNotifications();
    }

    public void dismissSwipeRefreshLayoutProgress() {
        swipeRefreshLayout.setRefreshing(false);
    }

}
