/*
 * Shows one event, parsed from the "event" extra together with the user's status in it, loads its
 * guest list at start, and sends the user's actions through EventsRequest and MyContactsRequest.
 * Each request records its kind in pendingAction before it is sent. Failures from all of them meet
 * in onEventsRequestError, and after a 401 "token_expired" the renewed token makes
 * onAccessTokenRequested repeat that kind. An RSVP or a delete finishes the screen, an invitation
 * reloads the guests, and an edit made in CreateEvent comes back through onActivityResult and
 * redraws the event.
 */
package com.miviro.bink.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviro.androidframework.util.image.ImageUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.application.BinkApplication;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.helpers.VolleyErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.DeleteEventRequestListener;
import com.miviro.bink.interfaces.EventsRequestListener;
import com.miviro.bink.interfaces.MyContactsRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Contact;
import com.miviro.bink.models.ContactResponse;
import com.miviro.bink.models.Event;
import com.miviro.bink.models.EventAttendeesResponse;
import com.miviro.bink.models.EventStatus;
import com.miviro.bink.models.EventsResponse;
import com.miviro.bink.requests.EventsRequest;
import com.miviro.bink.requests.MyContactsRequest;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.ui.fragments.MyEvents;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an event with its guests. The footer offers what the user's status allows: accept or
 * decline an invitation, cancel or re-accept, and for the owner edit, delete and invite contacts.
 */
public class EventDetail extends BaseActivity implements View.OnClickListener, EventsRequestListener,
        DeleteEventRequestListener, AuthorizationTokenRequestListener, MyContactsRequestListener {

    private static final String logTag = AppLogUtil.getTag(EventDetail.class);

    /**
     * Request code for CreateEvent; only a RESULT_OK answer with data updates the event.
     */
    private static final int EDIT_REQUEST = 5;

    /**
     * The request a renewed access token repeats.
     */
    private static final int ACTION_ATTENDEES = 1;
    private static final int ACTION_RSVP = 2;
    private static final int ACTION_DELETE = 3;
    private static final int ACTION_CONTACTS = 4;
    private static final int ACTION_INVITE = 5;

    private ImageView thumbView;
    private TextView locationView;
    private TextView dateView;
    private TextView timeView;
    private LinearLayout attendeesContainer;
    private TextView attendeesView;
    private TextView descriptionView;
    private Button acceptButton;
    private Button declineButton;
    private Button cancelButton;
    private Button editButton;
    private Button deleteButton;
    private Button inviteButton;
    private Button acceptDeclinedButton;
    private Button joinButton;

    private Event event;
    /**
     * Status string from the intent, compared with EventStatus toString values; null or any other
     * value leaves only the public-event check in showFooterButtons.
     */
    private String eventStatus;
    /**
     * Last guest list shown, null until loaded; the guest dialog indexes into it.
     */
    private List<Contact> attendees;

    /**
     * Set by every method that sends a request, before it sends; onEventsRequested uses it to tell
     * RSVP and invite replies apart.
     */
    private int pendingAction;
    /**
     * Last answer sent, kept for a retry and for the confirmation text.
     */
    private String rsvp;
    /**
     * Contacts gathered across pages; its size is the offset of the next page.
     */
    private List<Contact> contacts;
    /**
     * Contacts chosen in the invite dialog, kept so a retry sends the same ids.
     */
    private List<String> invitedIds;

    /**
     * Each holds the most recent request of its kind; onStop hands both to Util.cancelRequests.
     */
    private EventsRequest eventsRequest;
    private MyContactsRequest contactsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_event_detail);
        configureToolbar();
        // Uses event.getId(), so loadViewObjectsData must have run before this line.
        requestAttendees();
    }

    @Override
    protected void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.event_detail_toolbar);
        setSupportActionBar(toolbar);
        // Needs event, so loadViewObjectsData must have run first; showEvent sets the title again
        // after an edit.
        getSupportActionBar().setTitle(event.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void instantiateViewObjects() {
        thumbView = (ImageView) ViewUtil.findById(this, R.id.event_detail_thumb);
        locationView = (TextView) ViewUtil.findById(this, R.id.event_detail_location);
        dateView = (TextView) ViewUtil.findById(this, R.id.event_detail_date);
        timeView = (TextView) ViewUtil.findById(this, R.id.event_detail_time);
        attendeesContainer = (LinearLayout) ViewUtil.findById(this, R.id.event_detail_attendees_container);
        attendeesView = (TextView) ViewUtil.findById(this, R.id.event_detail_attendees);
        descriptionView = (TextView) ViewUtil.findById(this, R.id.event_detail_description);
        acceptButton = (Button) ViewUtil.findById(this, R.id.event_detail_accept);
        declineButton = (Button) ViewUtil.findById(this, R.id.event_detail_decline);
        cancelButton = (Button) ViewUtil.findById(this, R.id.event_detail_cancel);
        editButton = (Button) ViewUtil.findById(this, R.id.event_detail_edit);
        deleteButton = (Button) ViewUtil.findById(this, R.id.event_detail_delete);
        inviteButton = (Button) ViewUtil.findById(this, R.id.event_detail_invite);
        acceptDeclinedButton = (Button) ViewUtil.findById(this, R.id.event_detail_accept_declined);
        joinButton = (Button) ViewUtil.findById(this, R.id.event_detail_join);
    }

    @Override
    protected void loadViewObjectsData() {
        // The extra is parsed without a check, and the rest of the screen dereferences event, so
        // it must be present.
        event = ParseUtil.parseJsonToObject(getIntent().getStringExtra(MyEvents.EVENT), Event.class);
        eventStatus = getIntent().getStringExtra(MyEvents.EVENT_STATUS);
    }

    @Override
    protected void configureViewObjects() {
        attendeesContainer.setOnClickListener(this);
        // All eight footer buttons share this listener; showFooterButtons decides which are
        // visible.
        for (Button button : new Button[]{acceptButton, declineButton, cancelButton, editButton, deleteButton,
                inviteButton, acceptDeclinedButton, joinButton}) {
            button.setOnClickListener(this);
        }
        showEvent();
        showFooterButtons();
    }

    private void showEvent() {
        // Null-checked here, unlike in configureToolbar, before the title is replaced with the
        // possibly edited name.
        if (!Objects.equal(getSupportActionBar(), null)) {
            getSupportActionBar().setTitle(event.getName());
        }
        locationView.setText(event.getLocation());
        dateView.setText(event.getDate());
        timeView.setText(event.getTime());
        descriptionView.setText(event.getDescription());
        // Without a thumb id the view keeps whatever it showed before.
        if (!Strings.isNullOrEmpty(event.getThumb())) {
            ImageUtil.loadImage(this, Util.getPublicImageURL(this, event.getThumb()), thumbView);
        }
    }

    private boolean isOwner() {
        // An empty owner never matches; otherwise the owner id is compared with the signed-in
        // user's id, which must exist in the session.
        return !Strings.isNullOrEmpty(event.getOwner())
                && Objects.equal(event.getOwner(), BinkApplication.getInstance().getSession().getUser().getUserId());
    }

    private void showFooterButtons() {
        // Everything is hidden first, then one group is shown, checked in order: owner, then
        // INVITE, ACCEPT and DECLINE status, then a public event. Example: a guest with status
        // DECLINE sees only acceptDeclinedButton, an owner sees edit, delete and invite whatever
        // the status, and a user with no status on a private event sees no button.
        ViewUtil.hideViews(View.GONE, acceptButton, declineButton, cancelButton, editButton, deleteButton,
                inviteButton, acceptDeclinedButton, joinButton);
        if (isOwner()) {
            ViewUtil.showViews(editButton, deleteButton, inviteButton);
        } else if (Objects.equal(EventStatus.INVITE.toString(), eventStatus)) {
            ViewUtil.showViews(acceptButton, declineButton);
        } else if (Objects.equal(EventStatus.ACCEPT.toString(), eventStatus)) {
            ViewUtil.showViews(cancelButton);
        } else if (Objects.equal(EventStatus.DECLINE.toString(), eventStatus)) {
            ViewUtil.showViews(acceptDeclinedButton);
        } else if (Objects.equal("public", event.getVisibility())) {
            // An event the user has no status in can be joined only when it is public.
            ViewUtil.showViews(joinButton);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.event_detail_attendees_container:
                showAttendeesDialog();
                break;
            // Accepting an invitation, re-accepting after declining and joining a public event all
            // send ACCEPT; declining and cancelling both send DECLINE.
            case R.id.event_detail_accept:
            case R.id.event_detail_accept_declined:
            case R.id.event_detail_join:
                sendRsvp(EventStatus.ACCEPT.toString());
                break;
            case R.id.event_detail_decline:
            case R.id.event_detail_cancel:
                sendRsvp(EventStatus.DECLINE.toString());
                break;
            case R.id.event_detail_edit:
                openEditor();
                break;
            case R.id.event_detail_delete:
                confirmDelete();
                break;
            case R.id.event_detail_invite:
                requestContacts();
                break;
            default:
                break;
        }
    }

    /**
     * EventsRequest parses every reply as events, so the guests reply is read here as contacts.
     */
    private void requestAttendees() {
        pendingAction = ACTION_ATTENDEES;
        // Overrides both callbacks of EventsRequest, and errors reach onEventsRequestError, so a
        // 401 "token_expired" here repeats ACTION_ATTENDEES.
        eventsRequest = new EventsRequest(this, logTag, this) {
            @Override
            public void onResponse(JSONObject response) {
                EventAttendeesResponse attendeesResponse = ParseUtil.parseJsonToObject(response.toString(), EventAttendeesResponse.class);
                // A null parse result shows the no-guests text.
                showAttendees(Objects.equal(attendeesResponse, null) ? null : attendeesResponse.getContents());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CrashlyticsUtil.logException(logTag, error);
                // No wait dialog is shown for this load, but errors share the handler that
                // dismisses one.
                onEventsRequestError(VolleyErrorHelper.getErrorResponse(EventDetail.this, error));
            }
        };
        eventsRequest.getAttendees(event.getId());
    }

    private void showAttendees(List<Contact> guests) {
        attendees = guests;
        // For a null or empty list the text says there are no guests and attendees stays empty, so
        // the guest dialog will not open.
        if (CollectionUtils.isEmpty(guests)) {
            attendeesView.setText(R.string.event_detail_no_attendees);
            return;
        }
        // Names are joined in list order, e.g. "user1, user2".
        attendeesView.setText(Joiner.on(", ").join(getNames(guests)));
    }

    private List<String> getNames(List<Contact> people) {
        List<String> names = new ArrayList<>();
        for (Contact contact : people) {
            // Given name if there is one, else username, else an empty string, so the list keeps
            // one entry per contact and dialog positions match list positions. Example: a contact
            // with no name object and username "user2" gives "user2".
            names.add(!Objects.equal(contact.getName(), null) && !Strings.isNullOrEmpty(contact.getName().getGivenName()) ?
                    contact.getName().getGivenName() : Strings.nullToEmpty(contact.getUsername()));
        }
        return names;
    }

    /**
     * Lists the guests; picking one opens their ContactCard.
     */
    private void showAttendeesDialog() {
        if (CollectionUtils.isEmpty(attendees)) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.event_detail_attendees)
                .items(getNames(attendees).toArray(new CharSequence[attendees.size()]))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Intent intent = new Intent(EventDetail.this, ContactCard.class);
                        // which is the picked row, valid as an index into attendees because
                        // getNames keeps their order and count.
                        intent.putExtra(ContactCard.CONTACT, ParseUtil.parseObjectToJson(attendees.get(which)));
                        startActivity(intent);
                        animateScreenTransition();
                    }
                })
                .show();
    }

    private void sendRsvp(String answer) {
        // Stored before sending, so a retry after token renewal and the success message both reuse
        // it.
        rsvp = answer;
        pendingAction = ACTION_RSVP;
        showWaitDialog(getSupportFragmentManager(), logTag);
        eventsRequest = new EventsRequest(this, logTag, this);
        eventsRequest.sendEventRSVP(event.getId(), rsvp);
    }

    private void openEditor() {
        Intent intent = new Intent(this, CreateEvent.class);
        // CreateEvent edits this copy and sends the saved event back as JSON under the same key.
        intent.putExtra(MyEvents.EVENT, ParseUtil.parseObjectToJson(event));
        startActivityForResult(intent, EDIT_REQUEST);
        animateScreenTransition();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer with data counts; a back press in CreateEvent gives
        // RESULT_CANCELED and changes nothing.
        if (Objects.equal(requestCode, EDIT_REQUEST) && Objects.equal(resultCode, Activity.RESULT_OK) && !Objects.equal(data, null)) {
            Event edited = ParseUtil.parseJsonToObject(data.getStringExtra(MyEvents.EVENT), Event.class);
            if (!Objects.equal(edited, null)) {
                // Only the event fields and title are redrawn; the guest list and footer buttons
                // stay as they were.
                event = edited;
                showEvent();
            }
        }
    }

    private void confirmDelete() {
        // Deletion starts only from the positive button; the negative button has no callback here.
        new MaterialDialog.Builder(this)
                .content(R.string.event_detail_confirm_delete)
                .positiveText(R.string.event_detail_delete)
                .negativeText(R.string.event_detail_cancel_dialog)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        deleteEvent();
                    }
                })
                .show();
    }

    private void deleteEvent() {
        pendingAction = ACTION_DELETE;
        showWaitDialog(getSupportFragmentManager(), logTag);
        eventsRequest = new EventsRequest(this, logTag, this);
        // Passes this as the delete listener, so the reply comes to onDeleteEventRequested or
        // onDeleteEventRequestError.
        eventsRequest.deleteEvent(event, this);
    }

    @Override
    public void onDeleteEventRequested() {
        dismissWaitDialog();
        // Events reloads its lists when it resumes.
        finish();
    }

    @Override
    public void onDeleteEventRequestError(BaseResponse response) {
        // Shares the status handling; a 401 "token_expired" repeats the delete because
        // pendingAction is ACTION_DELETE.
        onEventsRequestError(response);
    }

    /**
     * Contacts come ten per page; every page is loaded before the choice is offered.
     */
    private void requestContacts() {
        pendingAction = ACTION_CONTACTS;
        // Starting from an empty list means a retry after token renewal reloads every page from
        // offset zero.
        contacts = new ArrayList<>();
        showWaitDialog(getSupportFragmentManager(), logTag);
        requestContactsPage();
    }

    private void requestContactsPage() {
        contactsRequest = new MyContactsRequest(this, logTag, this);
        // The offset is the number of contacts loaded so far. Example: with a count of 23 and
        // pages of ten, the offsets are 0, 10 and 20, and loading stops at 23.
        contactsRequest.requestMyContacts(contacts.size());
    }

    @Override
    public void onMyContactsRequested(ContactResponse response) {
        // The loop stops on a null reply, an empty page, or once the loaded total reaches the
        // reported count, so an empty page ends it even when the count is higher.
        if (!Objects.equal(response, null) && !CollectionUtils.isEmpty(response.getContents())) {
            contacts.addAll(response.getContents());
            if (contacts.size() < response.getCount()) {
                requestContactsPage();
                return;
            }
        }
        // The dialog is shown with whatever was gathered; an empty list gives a message instead.
        dismissWaitDialog();
        showInviteDialog();
    }

    @Override
    public void onMyContactsRequestError(BaseResponse response) {
        // A failure on any page drops to the shared handler; a renewed token restarts from the
        // first page.
        onEventsRequestError(response);
    }

    private void showInviteDialog() {
        if (CollectionUtils.isEmpty(contacts)) {
            MessageUtil.showGenericMessage(this, getString(R.string.event_detail_no_contacts));
            return;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.event_detail_invite)
                .items(getNames(contacts).toArray(new CharSequence[contacts.size()]))
                .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        List<String> ids = new ArrayList<>();
                        // Each checked position is an index into contacts, in the same order as
                        // the names shown.
                        for (Integer position : which) {
                            ids.add(contacts.get(position).getId());
                        }
                        // Nothing is sent when no contact is checked.
                        if (!ids.isEmpty()) {
                            inviteContacts(ids);
                        }
                        return true;
                    }
                })
                .positiveText(R.string.event_detail_invite_send)
                .negativeText(R.string.event_detail_cancel_dialog)
                .show();
    }

    private void inviteContacts(List<String> ids) {
        invitedIds = ids;
        pendingAction = ACTION_INVITE;
        showWaitDialog(getSupportFragmentManager(), logTag);
        eventsRequest = new EventsRequest(this, logTag, this);
        eventsRequest.inviteContacts(event, invitedIds);
    }

    @Override
    public void onEventsRequested(EventsResponse response) {
        dismissWaitDialog();
        // The guest-list request overrides onResponse and delete replies go to their own listener;
        // for any other pending action only the dialog is dismissed.
        if (Objects.equal(pendingAction, ACTION_RSVP)) {
            // The event moves to another tab; Events reloads its lists when it resumes. The
            // application context shows the message as a toast, which outlives this screen.
            MessageUtil.showGenericMessage(getApplicationContext(), getString(Objects.equal(EventStatus.ACCEPT.toString(), rsvp) ?
                    R.string.event_detail_accepted : R.string.event_detail_declined));
            finish();
        } else if (Objects.equal(pendingAction, ACTION_INVITE)) {
            MessageUtil.showGenericMessage(this, getString(R.string.event_detail_invited));
            // Reloads the guests so the new invitees appear; this sets pendingAction back to
            // ACTION_ATTENDEES.
            requestAttendees();
        }
    }

    @Override
    public void onEventsRequestError(BaseResponse response) {
        dismissWaitDialog();
        // Every request of this screen fails into here, and a non-null response is expected.
        // Status -1 shows the error's message, 401 with "token_expired" renews the token and
        // repeats pendingAction, and 403 shows the forbidden message.
        switch (response.getStatus()) {
            case -1:
                MessageUtil.showRequestError(this, response.getError().getMessage());
                break;
            case 401:
                if (Objects.equal("token_expired", response.getError().getMessage())) {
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
        // Each repeat sets pendingAction again, so a second expiry repeats the same step; an RSVP
        // resends rsvp and an invitation resends invitedIds.
        switch (pendingAction) {
            case ACTION_ATTENDEES:
                requestAttendees();
                break;
            case ACTION_RSVP:
                sendRsvp(rsvp);
                break;
            case ACTION_DELETE:
                deleteEvent();
                break;
            case ACTION_CONTACTS:
                requestContacts();
                break;
            case ACTION_INVITE:
                inviteContacts(invitedIds);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccessTokenRequestError(BaseResponse response) {
        dismissWaitDialog();
        // The pending step is not repeated; the renewal error is shown instead.
        ErrorHelper.displayAccessTokenRequestError(this, response);
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryUtil.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hands over only the most recent request of each kind; contactsRequest is null until
        // contacts are asked for.
        Util.cancelRequests(eventsRequest, contactsRequest);
        FlurryUtil.endSession(this);
    }
}
