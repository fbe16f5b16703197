/*
 * Shared base for the notification-action services. These services are started rather than bound;
 * they turn Volley errors into BaseResponse objects, cancel their pending requests when they stop,
 * and dismiss the notification they handled. stopService and logErrorAndStopService are the two
 * ways out, and the second adds an error log before calling the first.
 */
package com.miviro.bink.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.bink.helpers.VolleyErrorHelper;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Notification;
import com.miviro.bink.requests.BaseRequest;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.VolleyError;

public class BaseService extends Service
{
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported, so these services work only when started.
        return null;
    }

    protected BaseResponse handleResponseError(final Context context, VolleyError error, String tag)
    {
        // The tag is ignored; the mapping depends only on the context and the error.
        return VolleyErrorHelper.getErrorResponse(context, error);
    }

    protected void stopService(String logTag, BaseRequest... baseRequests)
    {
        // The given requests are cancelled first, and only then does the service log and stop
        // itself.
        Util.cancelRequests(baseRequests);
        AppLogUtil.d(logTag, "Service stopped.");
        stopSelf();
    }

    protected void logErrorAndStopService(String logTag, BaseRequest... baseRequests)
    {
        AppLogUtil.e(logTag, "Error sending Push Notification Action.");
        // The same fixed message goes to the log and to Crashlytics, whatever the cause was.
        CrashlyticsUtil.logException(logTag, "Error sending Push Notification Action.");
        stopService(logTag, baseRequests);
    }

    protected void cancelNotification(Notification notification)
    {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // This cancels by id alone, which matches a notification that was posted with that id and
        // no tag.
        notificationManager.cancel(notification.getId());
    }
}
