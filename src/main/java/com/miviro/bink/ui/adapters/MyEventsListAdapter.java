package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Event;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Rows of events: a coloured thumb, the name, the date and the time. getItem returns the Event.
 */
public class MyEventsListAdapter extends BaseListViewAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private final List<Event> events;

    /**
     * The list may be null when there are no events; the list is then empty.
     */
    public MyEventsListAdapter(Context context, List<Event> events) {
        this.context = context;
        this.events = events;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never called with a
        // position.
        return CollectionUtils.isEmpty(events) ? 0 : events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (Objects.equal(convertView, null)) {
            convertView = inflater.inflate(R.layout.my_events_list_view_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.thumb = (ImageView) ViewUtil.findById(convertView, R.id.my_events_list_view_item_thumb);
            viewHolder.name = (TextView) ViewUtil.findById(convertView, R.id.my_events_list_view_item_name);
            viewHolder.date = (TextView) ViewUtil.findById(convertView, R.id.my_events_list_view_item_date);
            viewHolder.time = (TextView) ViewUtil.findById(convertView, R.id.my_events_list_view_item_time);
            // The colour is set only when the row is inflated, so a recycled row keeps its first
            // colour.
            setRandomColorBackground(context, viewHolder.thumb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Event event = events.get(position);
        viewHolder.name.setText(event.getName());
        // For example, "2016-05-20T19:30" shows "2016-05-20"; a null or empty date shows "".
        viewHolder.date.setText(datePart(event.getDate()));
        // CreateEvent keeps the time in its own field; a date holding the time is read as well.
        viewHolder.time.setText(Strings.isNullOrEmpty(event.getTime()) ? timePart(event.getDate()) : event.getTime());
        return convertView;
    }

    /**
     * The event date holds date and time, e.g. "2016-05-20T19:30" or "2016-05-20 19:30"; this is
     * the part before the separator, or the whole value when there is none.
     */
    static String datePart(String dateTime) {
        if (Strings.isNullOrEmpty(dateTime)) {
            return "";
        }
        // For example, "2016-05-20T19:30" has its separator at index 10, giving "2016-05-20".
        // "2016-05-20" has none and is returned whole.
        int separator = timeSeparator(dateTime);
        return separator < 0 ? dateTime : dateTime.substring(0, separator);
    }

    /**
     * The hours and minutes after the separator, e.g. "19:30"; empty when there is no time.
     */
    static String timePart(String dateTime) {
        // A value with no separator has no time part, e.g. "2016-05-20" gives "".
        if (Strings.isNullOrEmpty(dateTime) || timeSeparator(dateTime) < 0) {
            return "";
        }
        String time = dateTime.substring(timeSeparator(dateTime) + 1);
        // Keeps hours and minutes only: "2016-05-20T19:30:00" gives "19:30". A shorter remainder
        // such as "9:30" is returned as it is.
        return time.length() > 5 ? time.substring(0, 5) : time;
    }

    private static int timeSeparator(String dateTime) {
        // A 'T' wins over a space; a space counts only when there is no 'T' anywhere in the value.
        int separator = dateTime.indexOf('T');
        return separator >= 0 ? separator : dateTime.indexOf(' ');
    }

    private static class ViewHolder {
        ImageView thumb;
        TextView name;
        TextView date;
        TextView time;
    }
}
