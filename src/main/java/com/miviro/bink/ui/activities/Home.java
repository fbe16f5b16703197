/*
 * Hosts the signed-in main screen: a content frame for the section chosen in the start drawer and
 * a notification list in the end drawer. Drawer selections become fragment replacements in
 * home_content_frame, except the scanner and invite entries, which start other activities. A
 * scanned QR path becomes a card request, and the notifications fetched on start set up the
 * NotificationCenter. Failed requests go through handleRequestError, and an expired token leads to
 * a renewal after which onAccessTokenRequested repeats the request recorded in retryAction.
 * contentTag and contentPosition are saved in onSaveInstanceState and read back at the top of
 * onCreate, and onStop cancels whichever requests were created.
 */
package com.miviro.bink.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.application.BinkApplication;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.ActivationEmailRequestListener;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.NavigationDrawerListener;
import com.miviro.bink.interfaces.NotificationsRequestListener;
import com.miviro.bink.interfaces.RequestCardListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.NotificationResponse;
import com.miviro.bink.models.RequestCardResponse;
import com.miviro.bink.models.User;
import com.miviro.bink.requests.ActivationEmailRequest;
import com.miviro.bink.requests.NotificationsRequest;
import com.miviro.bink.requests.RequestCard;
import com.miviro.bink.services.PushListenerService;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.ui.fragments.About;
import com.miviro.bink.ui.fragments.Contacts;
import com.miviro.bink.ui.fragments.Events;
import com.miviro.bink.ui.fragments.Groups;
import com.miviro.bink.ui.fragments.NavigationDrawer;
import com.miviro.bink.ui.fragments.NotificationCenter;
import com.miviro.bink.ui.fragments.Profile;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

/**
 * Main screen after login: a content frame for the section chosen in the NavigationDrawer (start
 * drawer) and the NotificationCenter (end drawer).
 */
public class Home extends BaseActivity implements NavigationDrawerListener, NotificationsRequestListener,
        ActivationEmailRequestListener, AuthorizationTokenRequestListener, RequestCardListener {

    /**
     * Used as the tag for the wait dialog and for every request object this screen creates.
     */
    private static final String logTag = AppLogUtil.getTag(Home.class);

    /**
     * Drawer list positions; they must match the order of R.array.navigation_drawer_items, which the
     * drawer list shows (EVENT_POSITION = 1 is NavigationDrawer's). SCANNER and INVITE are actions,
     * so NavigationDrawer does not keep them selected (positions 3 and 5).
     */
    public static final int CONTACTS_POSITION = 0;
    public static final int GROUPS_POSITION = 2;
    public static final int SCANNER_POSITION = 3;
    public static final int ABOUT_POSITION = 4;
    public static final int INVITE_POSITION = 5;

    /**
     * Request code matched in onActivityResult; it shares the value 3 with SCANNER_POSITION, but
     * one is a request code and the other a drawer position.
     */
    private static final int SCANNER_REQUEST = 3;

    /**
     * Bundle keys written in onSaveInstanceState and read at the start of onCreate.
     */
    private static final String CONTENT_TAG = "home_content_tag";
    private static final String CONTENT_POSITION = "home_content_position";

    /**
     * Which request a renewed access token repeats.
     */
    private static final int RETRY_NOTIFICATIONS = 1;
    /**
     * The values are distinct and non-zero, so the default retryAction of 0 matches no case and
     * onAccessTokenRequested then does nothing.
     */
    private static final int RETRY_ACTIVATION_EMAIL = 2;
    private static final int RETRY_CARD_REQUEST = 3;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationDrawer navigationDrawer;
    private NotificationCenter notificationCenter;
    private CharSequence title;

    /**
     * False until the drawer is set up. NavigationDrawer.onCreate selects a position while the
     * layout is still inflating; setUp selects the start position again, and only that one counts.
     */
    private boolean drawerReady;

    /**
     * Tag of the fragment in home_content_frame and the drawer position that put it there; kept
     * across recreation so a restored section is not replaced by a new copy.
     */
    private String contentTag;
    private int contentPosition = CONTACTS_POSITION;

    /**
     * Holds a single action, the one from the latest token_expired error, and is set just before
     * renewAccessToken is called.
     */
    private int retryAction;
    /**
     * Kept so requestCard can repeat the same path after a token renewal, when the scanner result
     * is no longer at hand.
     */
    private String scannedPath;

    /**
     * Set once the NotificationCenter has been set up; until then onStart asks for notifications,
     * since onStop cancels a request still in flight.
     */
    private boolean notificationsLoaded;

    /**
     * These references are replaced on each new request and passed to Util.cancelRequests in
     * onStop; each stays null until its first request.
     */
    private NotificationsRequest notificationsRequest;
    private ActivationEmailRequest activationEmailRequest;
    private RequestCard requestCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which restores the fragments and lets the drawer notify.
        if (!Objects.equal(savedInstanceState, null)) {
            contentTag = savedInstanceState.getString(CONTENT_TAG);
            contentPosition = savedInstanceState.getInt(CONTENT_POSITION, CONTACTS_POSITION);
        }
        super.onCreate(savedInstanceState);
        // The next two calls read toolbar, drawerLayout and navigationDrawer, so those fields must
        // already hold the views that instantiateViewObjects finds.
        setView(R.layout.activity_home);
        configureToolbar();
        setUpDrawer(savedInstanceState);
        // A user is signed in here: the push listener registers this device for their messages.
        startService(new Intent(this, PushListenerService.class));
    }

    @Override
    protected void configureToolbar() {
        // title may already have been set by onSectionAttached before the toolbar existed; it is
        // applied below once the action bar is present.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (!Objects.equal(title, null)) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void instantiateViewObjects() {
        toolbar = (Toolbar) ViewUtil.findById(this, R.id.toolbar);
        drawerLayout = (DrawerLayout) ViewUtil.findById(this, R.id.drawer_layout);
        // Both drawers are fragments declared in the layout and looked up by their container ids,
        // not created here.
        navigationDrawer = (NavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        notificationCenter = (NotificationCenter) getSupportFragmentManager().findFragmentById(R.id.notification_center);
    }

    @Override
    protected void loadViewObjectsData() {
    }

    @Override
    protected void configureViewObjects() {
    }

    private void setUpDrawer(Bundle savedInstanceState) {
        // Set before setUp so the selection setUp makes with the start position gets through
        // onNavigationDrawerItemSelected.
        drawerReady = true;
        // On recreation with contentPosition 2, Groups is selected again, and showSection finds
        // its tag and fragment already present and leaves them in place.
        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout, getStartPosition(savedInstanceState), toolbar);
    }

    /**
     * A card just created (CardTemplatePreview restarts Home with CARD_CREATED) opens the Profile;
     * a recreated screen keeps its section; otherwise Contacts.
     */
    private int getStartPosition(Bundle savedInstanceState) {
        // A saved state wins over the intent extra, so a rotated screen opened with CARD_CREATED
        // stays on its current section rather than jumping back to the Profile.
        if (!Objects.equal(savedInstanceState, null)) {
            return contentPosition;
        }
        if (getIntent().getBooleanExtra(CardTemplatePreview.CARD_CREATED, false)) {
            return NavigationDrawer.PROFILE_POSITION;
        }
        return CONTACTS_POSITION;
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Selections made while the layout is still inflating are dropped; only those after
        // setUpDrawer switch content.
        if (!drawerReady) {
            return;
        }
        switch (position) {
            case CONTACTS_POSITION:
                // Each section gets its position plus one; onSectionAttached maps it back, e.g.
                // Contacts 0 becomes 1, then titles[0].
                showSection(Contacts.newInstance(position + 1), AppLogUtil.getTag(Contacts.class), position);
                break;
            case NavigationDrawer.EVENT_POSITION:
                showSection(Events.newInstance(position + 1), AppLogUtil.getTag(Events.class), position);
                break;
            case GROUPS_POSITION:
                showSection(Groups.newInstance(position + 1), AppLogUtil.getTag(Groups.class), position);
                break;
            // The scanner and invite entries leave contentTag and contentPosition unchanged, so
            // the frame keeps showing the current section.
            case SCANNER_POSITION:
                openScannerActivity();
                break;
            case ABOUT_POSITION:
                showSection(About.newInstance(position + 1), AppLogUtil.getTag(About.class), position);
                break;
            case INVITE_POSITION:
                openInviteFriendActivity();
                break;
            case NavigationDrawer.PROFILE_POSITION:
                showSection(Profile.newInstance(position + 1), AppLogUtil.getTag(Profile.class), position);
                break;
            default:
                break;
        }
    }

    /**
     * The section already shown (e.g. restored after recreation) is left as it is.
     */
    private void showSection(Fragment fragment, String tag, int position) {
        // Both checks are needed: a matching tag alone is not enough when the fragment manager no
        // longer holds that fragment, in which case the new instance is added.
        if (Objects.equal(tag, contentTag) && !Objects.equal(getSupportFragmentManager().findFragmentByTag(tag), null)) {
            return;
        }
        // Updated only when the frame really changes, so it stays paired with the contentTag set
        // in replaceFragment.
        contentPosition = position;
        replaceFragment(fragment, R.id.home_content_frame, tag, false);
    }

    @Override
    public void replaceFragment(Fragment fragment, int frameId, String tag, boolean addBackStack) {
        // Only replacements in the content frame update the tracked tag; other frames pass through
        // unchanged.
        if (Objects.equal(frameId, R.id.home_content_frame)) {
            contentTag = tag;
        }
        super.replaceFragment(fragment, frameId, tag, addBackStack);
    }

    /**
     * Sections pass their drawer position plus one (the Profile PROFILE_POSITION plus one); any
     * other number keeps a generic title.
     */
    public void onSectionAttached(int sectionNumber) {
        String[] titles = getResources().getStringArray(R.array.navigation_drawer_items);
        // Example: sectionNumber 3 selects titles[2]. The Profile check runs only when the number
        // falls outside this range.
        if (sectionNumber > 0 && sectionNumber <= titles.length) {
            title = titles[sectionNumber - 1];
        } else if (Objects.equal(sectionNumber, NavigationDrawer.PROFILE_POSITION + 1)) {
            title = getString(R.string.home_section_profile);
        } else {
            title = getString(R.string.app_name);
        }
        // The first section can attach before the toolbar is set; configureToolbar applies the
        // title then.
        if (!Objects.equal(getSupportActionBar(), null)) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem notificationItem = menu.findItem(R.id.action_menu_notification);
        // The menu can be prepared before notificationCenter is found, so the icon is set only
        // when both objects exist; it reflects hasNotifications at that moment.
        if (!Objects.equal(notificationItem, null) && !Objects.equal(notificationCenter, null)) {
            notificationItem.setIcon(notificationCenter.hasNotifications() ?
                    android.R.drawable.ic_popup_reminder : android.R.drawable.ic_menu_info_details);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search_contacts:
                openSearchActivity();
                return true;
            case R.id.action_menu_notification:
                toggleNotificationCenter();
                return true;
            case R.id.adm_upload_templates:
                startNextActivity(this, UploadCardTemplate.class, true, false);
                return true;
            default:
                // The drawer toggle (android.R.id.home) is handled by NavigationDrawer.
                return super.onOptionsItemSelected(item);
        }
    }

    private void toggleNotificationCenter() {
        // Before the end drawer opens, the start drawer is closed so the two are not shown
        // together.
        if (notificationCenter.isDrawerOpen()) {
            notificationCenter.closeDrawer();
        } else {
            drawerLayout.closeDrawer(GravityCompat.START);
            notificationCenter.openDrawer();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the start drawer first, then the end drawer, and only with both closed does
        // it leave the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    public void openSearchActivity() {
        startNextActivity(this, SearchForUsers.class, true, false);
    }

    public void openInviteFriendActivity() {
        startNextActivity(this, SendCards.class, true, false);
    }

    public void openScannerActivity() {
        // The scanner's result comes back through onActivityResult under SCANNER_REQUEST.
        startActivityForResult(new Intent(this, QrCodeScanner.class), SCANNER_REQUEST);
        animateScreenTransition();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BaseActivity handles camera and gallery results and passes the rest on to fragments.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, another request code or a missing Intent is ignored without a message.
        if (Objects.equal(requestCode, SCANNER_REQUEST) && Objects.equal(resultCode, Activity.RESULT_OK)
                && !Objects.equal(data, null)) {
            requestScannedCard(data.getStringExtra(QrCodeScanner.CARD_INFO));
        }
    }

    /**
     * The QR code holds the card request path (/cards/{id}/request), possibly with the host in
     * front; anything else is not a card code.
     */
    private void requestScannedCard(String content) {
        if (Strings.isNullOrEmpty(content)) {
            return;
        }
        // If the content begins with Util.getHost(), that prefix is cut, e.g. host +
        // "/cards/7/request" becomes "/cards/7/request"; a bare path is used as it is.
        String path = content.startsWith(Util.getHost()) ? content.substring(Util.getHost().length()) : content;
        // A full address with a different host keeps its scheme and host, fails this test and is
        // reported as an invalid code.
        if (!path.startsWith("/cards/")) {
            MessageUtil.showGenericMessage(this, getString(R.string.home_invalid_qr_code));
            return;
        }
        scannedPath = path;
        requestCard();
    }

    private void requestCard() {
        // The wait dialog is dismissed in onCardRequested, in onCardRequestError, or in
        // onAccessTokenRequestError when a renewal fails.
        showWaitDialog(getSupportFragmentManager(), logTag);
        // Each call makes a new request object, so a retry after renewal replaces the reference
        // that onStop cancels.
        requestCard = new RequestCard(this, logTag, this);
        requestCard.requestCard(scannedPath);
    }

    @Override
    public void onCardRequested(RequestCardResponse response) {
        dismissWaitDialog();
        MessageUtil.showGenericMessage(this, getString(R.string.home_card_requested));
    }

    @Override
    public void onCardRequestError(BaseResponse response) {
        dismissWaitDialog();
        handleRequestError(response, RETRY_CARD_REQUEST);
    }

    public void requestActivationAccountEmail() {
        showWaitDialog(getSupportFragmentManager(), logTag);
        activationEmailRequest = new ActivationEmailRequest(this, logTag, this);
        activationEmailRequest.requestAccountActivationEmail();
    }

    @Override
    public void onActivationMailRequested() {
        dismissWaitDialog();
        MessageUtil.showGenericMessage(this, getString(R.string.home_activation_email_sent));
    }

    @Override
    public void onActivationMailRequestError(BaseResponse response) {
        dismissWaitDialog();
        handleRequestError(response, RETRY_ACTIVATION_EMAIL);
    }

    public void retrieveNotifications() {
        // No wait dialog here: progress is the NotificationCenter's swipe refresh indicator, which
        // both callbacks dismiss.
        notificationsRequest = new NotificationsRequest(this, logTag, this);
        notificationsRequest.retrieveNotifications();
    }

    @Override
    public void onNotificationsRequested(NotificationResponse response) {
        // setUp needs a response, so a body that did not parse is treated as no notifications.
        if (Objects.equal(response, null)) {
            response = new NotificationResponse();
        }
        // Set before setUp so later onStart calls, e.g. on return from another activity, do not
        // fetch again.
        notificationsLoaded = true;
        notificationCenter.setUp(R.id.notification_center, drawerLayout, toolbar, response);
        notificationCenter.dismissSwipeRefreshLayoutProgress();
        User user = BinkApplication.getInstance().getSession().getUser();
        // The alert shows only when a session user exists and is not enabled; with no user nothing
        // is shown.
        if (!Objects.equal(user, null) && !user.isEnabled()) {
            notificationCenter.showAlertMessage(getString(R.string.home_account_not_activated));
        }
    }

    @Override
    public void onNotificationsRequestError(BaseResponse response) {
        // notificationsLoaded stays false here, so the next onStart asks for notifications again.
        notificationCenter.dismissSwipeRefreshLayoutProgress();
        handleRequestError(response, RETRY_NOTIFICATIONS);
    }

    /**
     * An expired token is renewed and the failed request repeated; other statuses show a message.
     */
    private void handleRequestError(BaseResponse response, int action) {
        // Status -1 shows the error's own message, 401 with "token_expired" starts a renewal, 403
        // shows the forbidden message, and any other 401 or status gets the generic error.
        switch (response.getStatus()) {
            case -1:
                MessageUtil.showRequestError(this, response.getError().getMessage());
                break;
            case 401:
                if (Objects.equal("token_expired", response.getError().getMessage())) {
                    // Stored before the renewal starts because onAccessTokenRequested reads it to
                    // pick the request to repeat.
                    retryAction = action;
                    renewAccessToken(this);
                } else {
                    MessageUtil.showGenericRequestError(this);
                }
                break;
            case 403:
                MessageUtil.showForbiddenError(this, response);
                break;
            default:
                MessageUtil.showGenericRequestError(this);
                break;
        }
    }

    @Override
    public void onAccessTokenRequested() {
        // Repeats the recorded request with a new request object; the card request reuses
        // scannedPath and the activation email shows its wait dialog again.
        switch (retryAction) {
            case RETRY_NOTIFICATIONS:
                retrieveNotifications();
                break;
            case RETRY_ACTIVATION_EMAIL:
                requestActivationAccountEmail();
                break;
            case RETRY_CARD_REQUEST:
                requestCard();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccessTokenRequestError(BaseResponse response) {
        // Dismisses the wait dialog left by a card or activation email request whose renewal
        // failed.
        dismissWaitDialog();
        ErrorHelper.displayAccessTokenRequestError(this, response);
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back at the top of onCreate, before the drawer restores its selection.
        outState.putString(CONTENT_TAG, contentTag);
        outState.putInt(CONTENT_POSITION, contentPosition);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // True on the first start and after a failed or cancelled notifications load; after setUp,
        // starts skip the fetch.
        if (!notificationsLoaded) {
            retrieveNotifications();
        }
        FlurryUtil.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels in-flight requests on stop; a cancelled notifications fetch leaves
        // notificationsLoaded false, so onStart asks again.
        Util.cancelRequests(notificationsRequest, activationEmailRequest, requestCard);
        FlurryUtil.endSession(this);
    }
}
