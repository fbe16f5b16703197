/*
 * Binds contacts to reusable rows showing an avatar, given name, username and a check box, and
 * remembers which rows are checked. The checked state lives in a set of positions owned by the
 * adapter, not in the row views, because a ListView reuses one view for other positions; getView
 * restores each box from that set every time it binds a row. Avatars load as circular images from
 * a public URL built from the contact's avatar id, with the default profile picture when there is
 * none.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Contact;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Rows of contacts to invite: avatar, given name, username and a check box. The checked rows are
 * kept here by position, so recycled rows show their own state.
 */
public class InviteContactsListAdapter extends BaseListViewAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private final List<Contact> contacts;
    /**
     * Keyed by list index, not by contact, so the checks belong to positions; a checked row stays
     * checked when scrolled away and back.
     */
    private final Set<Integer> checkedPositions = new HashSet<>();

    /**
     * The list may be null when the contacts could not be read; the list is then empty.
     */
    public InviteContactsListAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // CollectionUtils.isEmpty treats null as empty, so a null list yields zero rows and
        // getView is never asked for one.
        return CollectionUtils.isEmpty(contacts) ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new view is inflated and its children looked up once; a reused view brings its holder
        // back through the tag.
        if (Objects.equal(convertView, null)) {
            convertView = inflater.inflate(R.layout.invite_contacts_list_view_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.thumb = (ImageView) ViewUtil.findById(convertView, R.id.invite_contacts_list_view_item_thumb);
            viewHolder.name = (TextView) ViewUtil.findById(convertView, R.id.invite_contacts_list_view_item_name);
            viewHolder.username = (TextView) ViewUtil.findById(convertView, R.id.invite_contacts_list_view_item_username);
            viewHolder.checkBox = (CheckBox) ViewUtil.findById(convertView, R.id.invite_contacts_list_view_item_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Contact contact = contacts.get(position);
        // A contact with no name writes an empty string, so a reused row never keeps the previous
        // contact's name.
        viewHolder.name.setText(Objects.equal(contact.getName(), null) ? "" : contact.getName().getGivenName());
        viewHolder.username.setText(contact.getUsername());
        loadAvatar(contact, viewHolder.thumb);

        // The old listener must be cleared first: setChecked on a reused box would otherwise fire
        // the listener bound to its previous position and add or remove that position from the
        // set.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(checkedPositions.contains(position));
        // The listener captures this row's position, which is why the parameter is final; e.g.
        // checking row 3 adds 3 and unchecking it removes 3.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedPositions.add(position);
                } else {
                    checkedPositions.remove(position);
                }
            }
        });
        return convertView;
    }

    /**
     * A contact without an avatar shows the default profile picture.
     */
    private void loadAvatar(Contact contact, ImageView imageView) {
        if (!Strings.isNullOrEmpty(contact.getAvatar())) {
            Util.loadCircularImage(context, Util.getPublicImageURL(context, contact.getAvatar()), imageView, R.drawable.profile_default);
        } else {
            // Setting the default here also replaces an avatar left in a reused row.
            imageView.setImageResource(R.drawable.profile_default);
        }
    }

    private static class ViewHolder {
        ImageView thumb;
        TextView name;
        TextView username;
        CheckBox checkBox;
    }
}
