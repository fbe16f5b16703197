/*
 * EventsRequest subclass that sends an RSVP for EventRequestNotificationService and reports
 * straight back to that service, not through a listener. Any successful response counts as
 * acceptance. An error is mapped to a BaseResponse and then either starts one token renewal or
 * ends the service.
 */
package com.miviro.bink.services;

import android.content.Context;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.requests.EventsRequest;
import com.android.volley.VolleyError;
import com.google.common.base.Objects;

import org.json.JSONObject;

class EventRsvpRequest extends EventsRequest
{
    EventRsvpRequest(EventRequestNotificationService service, Context context, String tag)
    {
        super(context, tag);
        this.service = service;
    }

    final private EventRequestNotificationService service;

    @Override
    public void onResponse(JSONObject response)
    {
        // The response body is ignored; any success dismisses the notification and stops the
        // service.
        service.onAccepted();
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // The error is mapped with the service's application context and log tag, not this
        // request's own.
        BaseResponse errorResponse = handleResponseError(service.getApplicationContext(), error, EventRequestNotificationService.LOG_TAG);
        // Matches only the exact "token_expired" message, before any renewal; other errors stop the
        // service.
        if (service.tokenRequest == null && Objects.equal("token_expired", errorResponse.getError().getMessage()))
        {
            service.requestTokenRenewal();
        }
        else
        {
            // service.eventsRequest is the latest EventRsvpRequest the service created, and it is
            // cancelled together with any token request.
            service.logErrorAndStopService(EventRequestNotificationService.LOG_TAG, service.eventsRequest, service.tokenRequest);
        }
    }
}
