/*
 * Builds authenticated Volley requests for the events API (listing, guests, create, edit, delete,
 * RSVP and invitations) and queues them on the shared request queue under the caller's tag. Every
 * method except deleteEvent passes this object as both listeners. Their replies therefore meet in
 * onResponse, are parsed as an EventsResponse and reach the one EventsRequestListener. Their
 * failures go through handleResponseError and are then logged to Crashlytics. deleteEvent instead
 * reports to the DeleteEventRequestListener it is given. The URL helpers join the host with a path
 * template filled by String.replace.
 */
package com.miviro.bink.requests;

import android.content.Context;
import android.support.annotation.NonNull;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.interfaces.DeleteEventRequestListener;
import com.miviro.bink.interfaces.EventsRequestListener;
import com.miviro.bink.models.Event;
import com.miviro.bink.models.EventsResponse;
import com.miviro.bink.network.VolleySingleton;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Requests for Events
 */
public class EventsRequest extends BaseRequest implements
        Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Receives the outcome of every request that uses this object's shared callbacks. The
     * two-argument constructor leaves it null, so that form suits only deleteEvent, which brings
     * its own listener.
     */
    private EventsRequestListener listener;

    public EventsRequest(Context context, String tag) {
        super(context, tag);
    }

    public EventsRequest(Context context, String tag, EventsRequestListener listener) {
        super(context, tag);
        this.listener = listener;
    }

    /**
     * The filter goes into the query string as given, with no escaping; for example "upcoming"
     * yields host + "/events?filter=upcoming". This is a GET with no body.
     */
    public void getEvents(final String filter) {
        BaseJsonRequest request = new BaseJsonRequest(Request.Method.GET, getFilteredEventsUrl(filter), null, this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The access token is read when Volley asks for headers, not when the request
                // object is created.
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    public void getAttendees(final String eventId) {
        // getEventsUrl returns the events base URL, so this targets host +
        // "/events/{eventId}/guests".
        BaseJsonRequest request = new BaseJsonRequest(Request.Method.GET, getEventsUrl() + "/" + eventId + "/guests", null, this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    public void createEvent(final Event event) {
        // The Event is serialised to JSON for the body and POSTed to the collection URL. The reply
        // is handled like a listing by onResponse.
        BaseJsonRequest request = new BaseJsonRequest(Request.Method.POST, getEventsUrl(), ParseUtil.parseObjectToJSONObject(event), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    public void editEvent(final Event event) {
        // The PUT targets the event's own URL, so the Event must already carry an id; id "42"
        // gives host + "/events/42".
        BaseJsonRequest request = new BaseJsonRequest(Request.Method.PUT, getEventsUrl() + "/" +  event.getId(), ParseUtil.parseObjectToJSONObject(event), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    public void deleteEvent(final Event event, final DeleteEventRequestListener listener) {
        // Uses a string request with its own handlers because the reply body is never parsed: any
        // success just calls onDeleteEventRequested. The listener parameter shadows the field, so
        // these callbacks never reach the EventsRequestListener.
        BaseStringRequest request = new BaseStringRequest(Request.Method.DELETE, getEventsUrl() + "/" +  event.getId(), new Response.Listener() {                           // SUCCESS
                    @Override
                    public void onResponse(Object object) {
                        handleDeleteResponse((String) object);
                    }

                    private void handleDeleteResponse(String response) {
                        listener.onDeleteEventRequested();
                    }

                },
                new Response.ErrorListener() {                                                  // ERROR
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The listener gets the converted error first; the Crashlytics log
                        // follows.
                        listener.onDeleteEventRequestError(handleResponseError(context, error, tag));
                        CrashlyticsUtil.logException(tag, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    public void sendEventRSVP(final String eventId, final String rsvp) {
        // For eventId "42" and rsvp "accept" this POSTs with no body to host +
        // "/events/42/accept".
        BaseJsonRequest request = new BaseJsonRequest(Request.Method.POST, getRsvpUrl(eventId, rsvp), null, this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    public void inviteContacts(final Event event, final List<String> idsList) {
        // The body is {"usersId": [...]} built from idsList, sent to the event's invite URL.
        BaseJsonRequest request = new BaseJsonRequest(Request.Method.POST, getInviteUrl(event), buildUsersIdBody(idsList), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Util.readAccessToken(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request, tag);
    }

    @NonNull
    private JSONObject buildUsersIdBody(List<String> idsList){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usersId", new JSONArray(idsList));
        } catch (JSONException e) {
            AppLogUtil.e(tag, e.getMessage());
        }
        return jsonObject;
    }

    private String getInviteUrl(Event event) {
        // replace binds to the path literal before + runs, so only the template is searched for
        // the placeholder and the host is left untouched.
        return Util.getHost() + "/events/{id}/invite".replace("{id}", event.getId());
    }

    private String getFilteredEventsUrl(String filter) {
        // A null filter makes String.replace throw NullPointerException, so getEvents fails before
        // anything is queued.
        return Util.getHost() + "/events?filter={filter}".replace("{filter}", filter);
    }

    private String getRsvpUrl(String eventId, String rsvp) {
        return Util.getHost() + "/events/{id}/{rsvp}"
                .replace("{id}", eventId)
                .replace("{rsvp}", rsvp);
    }

    private String getEventsUrl() {
        return Util.getHost() + "/events";
    }

    @Override
    public void onResponse(JSONObject response) {
        // Every JSON reply routed here is parsed as an EventsResponse, whichever method sent the
        // request. The listener cannot tell from this call which request answered.
        listener.onEventsRequested(ParseUtil.parseJsonToObject(response.toString(), EventsResponse.class));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onEventsRequestError(handleResponseError(context, error, tag));
        CrashlyticsUtil.logException(tag, error);
    }

}
