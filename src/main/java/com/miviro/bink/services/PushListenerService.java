package com.miviro.bink.services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.notification.NotificationUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.R;
import com.miviro.bink.interfaces.GCMListener;
import com.miviro.bink.interfaces.GcmRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.GCMSubscription;
import com.miviro.bink.models.GCMSubscriptionResponse;
import com.miviro.bink.models.Notification;
import com.miviro.bink.requests.GcmRequest;
import com.miviro.bink.ui.activities.Splash;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.common.base.Objects;

import java.io.IOException;

import static com.miviro.bink.ui.adapters.NotificationCenterListAdapter.ACCEPT;
import static com.miviro.bink.ui.adapters.NotificationCenterListAdapter.CARD_REQUEST;
import static com.miviro.bink.ui.adapters.NotificationCenterListAdapter.EVENT_INVITE;
import static com.miviro.bink.ui.adapters.NotificationCenterListAdapter.REFUSE;

/**
 * The push listener. Started by the app (no extras) it registers the device and subscribes it on
 * the server, keeping the endpoint; started by the push host with a message (extra "notification",
 * the Notification JSON) it posts the notification under its id, with actions that answer it.
 */
public class PushListenerService extends GcmListenerService implements GCMListener, GcmRequestListener
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Only a start without extras is an app request to register, because a message delivery
        // carries extras. A null intent does neither.
        if (intent != null && intent.getExtras() == null)
        {
            register();
        }
        // Every start is passed on, so the base class still handles message intents.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Registration blocks on a device while it reaches the push host, so it runs off the main thread.
     */
    private void register()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // This blocks until the push host answers, then subscribes the id from this
                    // worker thread.
                    onRegistrationIDCreated(GoogleCloudMessaging.getInstance(getApplicationContext()).register(getString(R.string.gcm_sender_id)));
                }
                catch (IOException e)
                {
                    CrashlyticsUtil.logException(LOG_TAG, e);
                    // Without an id there is nothing to subscribe, so the service stops here.
                    stopSelf();
                }
            }
        }).start();
    }

    @Override
    public void onRegistrationIDCreated(String regId)
    {
        // The answer arrives in one of the subscribe callbacks, and both of them stop the service.
        new GcmRequest(getApplicationContext(), LOG_TAG, this).subscribe(regId);
    }

    @Override
    public void onSubscribeToGcmRequested(GCMSubscriptionResponse response)
    {
        // Only the first subscription's endpoint is kept, so contents must hold at least one
        // entry.
        Util.saveArnEndpoint(getApplicationContext(), ((GCMSubscription) response.getContents().get(0)).getEndpointArn());
        stopSelf();
    }

    @Override
    public void onSubscribeToGcmRequestError(BaseResponse response)
    {
        // GcmRequest has logged the error.
        stopSelf();
    }

    @Override
    public void onUnsubscribeToGCMRequested()
    {
        //do nothing
    }

    @Override
    public void onUnsubscribeToGCMRequestError()
    {
        //do nothing
    }

    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        // Both entry points share one handler.
        onMessage(from, data);
    }

    @Override
    public void onMessage(String from, Bundle data)
    {
        // The same JSON goes with each action so the answering service can rebuild the
        // notification.
        String json = data.getString("notification");
        Notification notification = ParseUtil.parseJsonToObject(json, Notification.class);
        // Objects.equal accepts a null type, which falls through to a plain notification.
        if (Objects.equal(CARD_REQUEST, notification.getType()))
        {
            // A card request gets two answers, both handled by one service and told apart by
            // action.
            post(notification, answer(R.string.notification_accept, CardRequestNotificationService.class, json, ACCEPT),
                    answer(R.string.notification_refuse, CardRequestNotificationService.class, json, REFUSE));
        }
        else if (Objects.equal(EVENT_INVITE, notification.getType()))
        {
            // An invite can only be accepted from the notification.
            post(notification, answer(R.string.notification_accept, EventRequestNotificationService.class, json, ACCEPT));
        }
        else
        {
            post(notification);
        }
    }

    /**
     * A tap opens the app; the id is the notification's, which the answering services cancel.
     */
    @SafeVarargs
    private final void post(Notification notification, Pair<String, Intent>... actions)
    {
        NotificationUtil.generateNotification(this, notification.getMessage(), getString(R.string.app_name), R.mipmap.ic_launcher,
                new Intent(this, Splash.class), notification.getId(), actions);
    }

    /**
     * The answer is also the intent's action, so Accept and Refuse are told apart as PendingIntents.
     */
    private Pair<String, Intent> answer(int titleId, Class<?> service, String json, String action)
    {
        // The action is also repeated as an extra for the service to read.
        return Pair.create(getString(titleId), new Intent(this, service).setAction(action)
                .putExtra("notification", json).putExtra("notification_action", action));
    }

    private static final String LOG_TAG = AppLogUtil.getTag(PushListenerService.class);
}
