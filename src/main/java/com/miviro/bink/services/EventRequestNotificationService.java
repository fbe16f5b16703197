/*
 * Accepts an event invitation from a notification action. The start intent carries the
 * notification JSON. The service sends an ACCEPT RSVP for the event id in the notification's first
 * content entry through EventRsvpRequest, which calls back into this service directly. If the
 * token has expired, it is renewed once and the RSVP is resent; success dismisses the notification
 * and stops the service, and other failures log and stop it. The notification and both requests
 * are fields shared with EventRsvpRequest.
 */
package com.miviro.bink.services;

import android.content.Intent;
import android.os.IBinder;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.AcceptRequestCardListener;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.EventRSVP;
import com.miviro.bink.models.Notification;
import com.miviro.bink.requests.AuthorizationTokenRequest;
import com.miviro.bink.requests.EventsRequest;
import com.google.common.base.Objects;

public class EventRequestNotificationService extends BaseService implements AcceptRequestCardListener, AuthorizationTokenRequestListener
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        notification = ParseUtil.parseJsonToObject(intent.getStringExtra("notification"), Notification.class);
        // Only acceptance is ever sent; no other choice is read from the intent.
        sendRsvp(EventRSVP.ACCEPT);

        // Redelivered, so a restart after the process is killed sends the answer again.
        return START_REDELIVER_INTENT;
    }

    private void sendRsvp(EventRSVP rsvp)
    {
        // Each send makes a new EventRsvpRequest, which routes its response and error straight to
        // this service's methods.
        eventsRequest = new EventRsvpRequest(this, getApplicationContext(), LOG_TAG);
        // The event id comes from the first content entry only, and the RSVP goes in its string
        // form.
        eventsRequest.sendEventRSVP(notification.getContents().get(0).getEventId(), rsvp.toString());
    }

    @Override
    public void onAccepted()
    {
        // Dismisses the notification, then stops and cancels both requests; tokenRequest may be null.
        cancelNotification(notification);
        stopService(LOG_TAG, eventsRequest, tokenRequest);
    }

    @Override
    public void onAcceptError(BaseResponse response)
    {
        // The token is renewed once; a second expiry ends the service.
        if (tokenRequest == null && Objects.equal("token_expired", response.getError().getMessage()))
        {
            requestTokenRenewal();
        }
        else
        {
            logErrorAndStopService(LOG_TAG, eventsRequest, tokenRequest);
        }
    }

    /**
     * This is package-private and is called by EventRsvpRequest when the token has expired.
     */
    final void requestTokenRenewal()
    {
        tokenRequest = new AuthorizationTokenRequest(getApplicationContext(), LOG_TAG, this);
        tokenRequest.renewAccessToken();
    }

    @Override
    public void onAccessTokenRequested()
    {
        // After renewal, the RSVP is sent again as ACCEPT with a new request.
        sendRsvp(EventRSVP.ACCEPT);
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken)
    {
        //do nothing
    }

    @Override
    public void onAccessTokenRequestError(BaseResponse baseResponse)
    {
        logErrorAndStopService(LOG_TAG, eventsRequest, tokenRequest);
    }

    /**
     * EventRsvpRequest reads this tag when it maps and logs errors.
     */
    static final String LOG_TAG = AppLogUtil.getTag(EventRequestNotificationService.class);

    private Notification notification;
    /**
     * Declared as EventsRequest but holding an EventRsvpRequest. EventRsvpRequest reads this field
     * and tokenRequest so it can cancel both when the service stops.
     */
    EventsRequest eventsRequest;
    /**
     * This stays null until the first renewal; once it is set, no further renewal can start.
     */
    AuthorizationTokenRequest tokenRequest;
}
