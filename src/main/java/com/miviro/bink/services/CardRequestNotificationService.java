/*
 * Answers a card request from a notification action without opening the app. The start intent
 * carries the notification JSON and the chosen action. The service sends the answer with
 * AcceptCardRequest; if the server reports an expired token, it renews the token once with
 * AuthorizationTokenRequest and sends again. Success dismisses the notification and stops the
 * service, and any other failure logs and stops it. The intent, the notification and both requests
 * are shared fields, so each start replaces the state left by the one before.
 */
package com.miviro.bink.services;

import android.content.Intent;
import android.os.IBinder;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.AcceptRequestCardListener;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Notification;
import com.miviro.bink.requests.AcceptCardRequest;
import com.miviro.bink.requests.AuthorizationTokenRequest;
import com.google.common.base.Objects;

public class CardRequestNotificationService extends BaseService implements AcceptRequestCardListener, AuthorizationTokenRequestListener
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The intent is kept so that a resend after token renewal can read the action extra again.
        this.intent = intent;
        // The extra must hold Notification JSON.
        notification = ParseUtil.parseJsonToObject(intent.getStringExtra("notification"), Notification.class);
        sendAcceptRequest();

        // Redelivered, so a restart after the process is killed sends the same answer again.
        return START_REDELIVER_INTENT;
    }

    private void sendAcceptRequest()
    {
        // A new request is made on each send, so the resend after renewal replaces the first one
        // in acceptRequest.
        acceptRequest = new AcceptCardRequest(getApplicationContext(), LOG_TAG, this);
        acceptRequest.answerRequest(notification, intent.getStringExtra("notification_action"));
    }

    @Override
    public void onAccepted()
    {
        // The notification is dismissed once the answer succeeds; tokenRequest may still be null.
        cancelNotification(notification);
        stopService(LOG_TAG, acceptRequest, tokenRequest);
    }

    @Override
    public void onAcceptError(BaseResponse response)
    {
        // Only the exact message "token_expired" triggers renewal, and only once; any other error
        // ends the service.
        if (tokenRequest == null && Objects.equal("token_expired", response.getError().getMessage()))
        {
            requestTokenRenewal();
        }
        else
        {
            logErrorAndStopService(LOG_TAG, acceptRequest, tokenRequest);
        }
    }

    private void requestTokenRenewal()
    {
        tokenRequest = new AuthorizationTokenRequest(getApplicationContext(), LOG_TAG, this);
        tokenRequest.renewAccessToken();
    }

    @Override
    public void onAccessTokenRequested()
    {
        sendAcceptRequest();
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken)
    {
        //do nothing
    }

    @Override
    public void onAccessTokenRequestError(BaseResponse baseResponse)
    {
        // A failed renewal ends the service in the same way as any other error.
        logErrorAndStopService(LOG_TAG, acceptRequest, tokenRequest);
    }

    private static final String LOG_TAG = AppLogUtil.getTag(CardRequestNotificationService.class);

    private Intent intent;
    private Notification notification;
    private AcceptCardRequest acceptRequest;
    /**
     * This stays null until a renewal is first requested; once it is set, no further renewal can
     * start.
     */
    private AuthorizationTokenRequest tokenRequest;
}
