/*
 * Shows notification rows and lets the user answer card requests and event invites from them. A
 * click stores the tapped notification and the chosen answer, then sendAnswer shows a wait dialog
 * on the host BaseActivity and sends either a card-request answer or an event RSVP, with this
 * adapter as listener for both. On success the row is removed and the list refreshed; on a 401
 * with an expired token the token is renewed and sendAnswer runs again from the stored fields;
 * other failures show a message chosen by status.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AcceptRequestCardListener;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.EventsRequestListener;
import com.miviro.bink.interfaces.NotificationCenterListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.EventRSVP;
import com.miviro.bink.models.EventStatus;
import com.miviro.bink.models.EventsResponse;
import com.miviro.bink.models.Notification;
import com.miviro.bink.models.NotificationResponse;
import com.miviro.bink.requests.AcceptCardRequest;
import com.miviro.bink.requests.EventsRequest;
import com.miviro.bink.ui.activities.BaseActivity;
import com.miviro.bink.util.MessageUtil;
import com.google.common.base.Objects;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Rows of the notification center, in the order of the response's contents. A card request can be
 * accepted or refused and an event invite accepted or declined from its row; an answered
 * notification is removed from the response's own list and the listener is told.
 */
public class NotificationCenterListAdapter extends BaseListViewAdapter implements View.OnClickListener,
        AcceptRequestCardListener, EventsRequestListener, AuthorizationTokenRequestListener {

    /**
     * Also used as the fragment tag of the wait dialog.
     */
    private static final String logTag = AppLogUtil.getTag(NotificationCenterListAdapter.class);

    /**
     * Types are compared with Notification.getType; ACCEPT and REFUSE are what onClick stores and
     * what AcceptCardRequest receives as the answer.
     */
    public static final String CARD_REQUEST = "card_request";
    public static final String EVENT_INVITE = "event_invite";
    public static final String ACCEPT = "accept";
    public static final String REFUSE = "refuse";

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Null after the one-argument constructor; getCount then reports no rows.
     */
    private List<Notification> notifications;
    /**
     * May be null; removeAnsweredNotification checks before calling it.
     */
    private NotificationCenterListener listener;

    /**
     * The notification being answered and the answer, kept to resend after a token renewal.
     */
    private Notification answeredNotification;
    /**
     * Either ACCEPT or REFUSE, set in onClick.
     */
    private String answer;

    /**
     * An empty list, shown until the notifications arrive.
     */
    public NotificationCenterListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The response's contents are shown and changed in place, so the caller sees the removals.
     */
    public NotificationCenterListAdapter(Context context, NotificationResponse response, NotificationCenterListener listener) {
        this(context);
        this.notifications = response.getContents();
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(notifications) ? 0 : notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (Objects.equal(convertView, null)) {
            convertView = inflater.inflate(R.layout.notification_list_view_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.thumb = (ImageView) ViewUtil.findById(convertView, R.id.notification_list_view_item_thumb);
            viewHolder.message = (TextView) ViewUtil.findById(convertView, R.id.notification_list_view_item_message);
            viewHolder.buttonsContainer = (LinearLayout) ViewUtil.findById(convertView, R.id.notification_list_view_item_buttons_container);
            viewHolder.accept = (Button) ViewUtil.findById(convertView, R.id.notification_list_view_item_accept);
            viewHolder.refuse = (Button) ViewUtil.findById(convertView, R.id.notification_list_view_item_refuse);
            // One listener serves every button; the clicked button's id gives the answer and its
            // tag the notification.
            viewHolder.accept.setOnClickListener(this);
            viewHolder.refuse.setOnClickListener(this);
            setRandomColorBackground(context, viewHolder.thumb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Notification notification = notifications.get(position);
        viewHolder.message.setText(notification.getMessage());
        // The buttons carry the notification they answer, not the position, which shifts on removal.
        viewHolder.accept.setTag(notification);
        viewHolder.refuse.setTag(notification);
        // GONE removes the buttons' space; the show branch restores it on a reused row that was
        // hidden for an earlier notification.
        if (isAnswerable(notification)) {
            ViewUtil.showViews(viewHolder.buttonsContainer);
        } else {
            ViewUtil.hideViews(View.GONE, viewHolder.buttonsContainer);
        }
        return convertView;
    }

    /**
     * A card request is always answerable; an event invite only when it has contents, since
     * sendAnswer reads the event id from its first content entry.
     */
    private boolean isAnswerable(Notification notification) {
        return Objects.equal(notification.getType(), CARD_REQUEST)
                || (Objects.equal(notification.getType(), EVENT_INVITE) && !CollectionUtils.isEmpty(notification.getContents()));
    }

    @Override
    public void onClick(View v) {
        answeredNotification = (Notification) v.getTag();
        // Any button other than accept counts as refuse.
        answer = Objects.equal(v.getId(), R.id.notification_list_view_item_accept) ? ACCEPT : REFUSE;
        sendAnswer();
    }

    /**
     * Reads answeredNotification and answer, so onClick must have set them. Any type other than
     * card_request takes the RSVP path; accept maps to EventRSVP.ACCEPT and refuse to
     * EventStatus.DECLINE, e.g. refusing an event_invite sends EventStatus.DECLINE.toString() for
     * the first content entry's event id.
     */
    final void sendAnswer() {
        ((BaseActivity) context).showWaitDialog(((BaseActivity) context).getSupportFragmentManager(), logTag);
        if (Objects.equal(answeredNotification.getType(), CARD_REQUEST)) {
            new AcceptCardRequest(context, logTag, this).answerRequest(answeredNotification, answer);
        } else {
            String rsvp = Objects.equal(answer, ACCEPT) ? EventRSVP.ACCEPT.toString() : EventStatus.DECLINE.toString();
            new EventsRequest(context, logTag, this).sendEventRSVP(answeredNotification.getContents().get(0).getEventId(), rsvp);
        }
    }

    private void removeAnsweredNotification() {
        ((BaseActivity) context).dismissWaitDialog();
        // Removes the first element equal to the answered notification from the response's own
        // list, then clears the field once the answer has landed.
        notifications.remove(answeredNotification);
        answeredNotification = null;
        // Rebinding shifts the rows below the removed one up by one; the buttons' tags follow
        // their notifications, not positions.
        notifyDataSetChanged();
        if (!Objects.equal(listener, null)) {
            listener.onRemoveNotification();
        }
    }

    private void handleAnswerError(BaseResponse response) {
        ((BaseActivity) context).dismissWaitDialog();
        // A status of -1 shows the error's own message, 401 with "token_expired" renews and later
        // retries, 403 shows the forbidden message, and any other status the generic error.
        switch (response.getStatus()) {
            case -1:
                MessageUtil.showRequestError(context, response.getError().getMessage());
                break;
            case 401:
                // The wait dialog dismissed above is shown again while the token renews.
                if (Objects.equal("token_expired", response.getError().getMessage())) {
                    ((BaseActivity) context).showWaitDialog(((BaseActivity) context).getSupportFragmentManager(), logTag);
                    ((BaseActivity) context).renewAccessToken(this);
                } else {
                    MessageUtil.showGenericRequestError(context);
                }
                break;
            case 403:
                MessageUtil.showForbiddenError(context, response);
                break;
            default:
                MessageUtil.showGenericRequestError(context);
                break;
        }
    }

    @Override
    public void onAccepted() {
        // Both success callbacks end the same way, whichever of the two requests was sent.
        removeAnsweredNotification();
    }

    @Override
    public void onAcceptError(BaseResponse response) {
        handleAnswerError(response);
    }

    @Override
    public void onEventsRequested(EventsResponse response) {
        removeAnsweredNotification();
    }

    @Override
    public void onEventsRequestError(BaseResponse response) {
        handleAnswerError(response);
    }

    @Override
    public void onAccessTokenRequested() {
        ((BaseActivity) context).dismissWaitDialog();
        // Retries with the stored notification and answer, which the failed attempt left
        // unchanged.
        sendAnswer();
    }

    @Override
    public void onAccessTokenRequestError(BaseResponse response) {
        ((BaseActivity) context).dismissWaitDialog();
        ErrorHelper.displayAccessTokenRequestError(context, response);
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {
    }

    private static class ViewHolder {
        ImageView thumb;
        TextView message;
        LinearLayout buttonsContainer;
        Button accept;
        Button refuse;
    }
}
