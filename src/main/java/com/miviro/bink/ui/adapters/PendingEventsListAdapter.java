/*
 * Shows rows of pending events from three parallel string arrays of names, dates and times, loaded
 * from resources when the adapter is built. The names array sets the row count and each row reads
 * the same index from all three, so the dates and times arrays need at least as many entries as
 * names. Each new row view gets a random thumb colour once, when inflated.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.google.common.base.Objects;

/**
 * Sample rows of pending events, read from R.array.pending_events_names, _dates and _times; it
 * gets no data from its fragment.
 */
public class PendingEventsListAdapter extends BaseListViewAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private final String[] names;
    private final String[] dates;
    private final String[] times;

    public PendingEventsListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.names = context.getResources().getStringArray(R.array.pending_events_names);
        this.dates = context.getResources().getStringArray(R.array.pending_events_dates);
        this.times = context.getResources().getStringArray(R.array.pending_events_times);
    }

    @Override
    public int getCount() {
        // Only the names array sets the count; e.g. 4 names with 3 times would fail on row 3
        // reading times[3].
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the name string, not an event object.
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (Objects.equal(convertView, null)) {
            convertView = inflater.inflate(R.layout.pending_events_list_view_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.thumb = (ImageView) ViewUtil.findById(convertView, R.id.pending_events_list_view_item_thumb);
            viewHolder.name = (TextView) ViewUtil.findById(convertView, R.id.pending_events_list_view_item_name);
            viewHolder.date = (TextView) ViewUtil.findById(convertView, R.id.pending_events_list_view_item_date);
            viewHolder.time = (TextView) ViewUtil.findById(convertView, R.id.pending_events_list_view_item_time);
            // The colour is set only on inflation, so it stays with the view through reuse rather
            // than with a position.
            setRandomColorBackground(context, viewHolder.thumb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // One position indexes all three arrays, pairing each name with its date and time.
        viewHolder.name.setText(names[position]);
        viewHolder.date.setText(dates[position]);
        viewHolder.time.setText(times[position]);
        return convertView;
    }

    private static class ViewHolder {
        ImageView thumb;
        TextView name;
        TextView date;
        TextView time;
    }
}
