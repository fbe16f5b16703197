package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Contact;
import com.google.common.base.Objects;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Rows of groups: a coloured thumb, the group name (the entry's given name) and its members line
 * (the entry's family name, which holds the member count). Groups are read with the Contact model.
 */
public class GroupsListAdapter extends BaseListViewAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private final List<Contact> groups;

    /**
     * The list may be null when the groups could not be read; the list is then empty.
     */
    public GroupsListAdapter(Context context, List<Contact> groups) {
        this.context = context;
        this.groups = groups;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never called with a
        // position.
        return CollectionUtils.isEmpty(groups) ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (Objects.equal(convertView, null)) {
            convertView = inflater.inflate(R.layout.groups_list_view_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.thumb = (ImageView) ViewUtil.findById(convertView, R.id.groups_list_view_item_thumb);
            viewHolder.group = (TextView) ViewUtil.findById(convertView, R.id.groups_list_view_item_group);
            viewHolder.members = (TextView) ViewUtil.findById(convertView, R.id.groups_list_view_item_members);
            // The colour is set only when the row is inflated. A recycled row keeps the colour it
            // first got, whichever group it shows next.
            setRandomColorBackground(context, viewHolder.thumb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Contact group = groups.get(position);
        // A group without a name shows empty text in both fields rather than throwing.
        viewHolder.group.setText(Objects.equal(group.getName(), null) ? "" : group.getName().getGivenName());
        // The family name field holds the member count text, shown as it is.
        viewHolder.members.setText(Objects.equal(group.getName(), null) ? "" : group.getName().getFamilyName());
        return convertView;
    }

    private static class ViewHolder {
        ImageView thumb;
        TextView group;
        TextView members;
    }
}
