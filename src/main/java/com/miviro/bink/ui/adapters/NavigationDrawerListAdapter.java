/*
 * Builds the drawer rows from two parallel resource arrays, a string array of labels and a typed
 * array of icon drawables, both read once in the constructor. The label array sets the row count
 * and each row takes the icon at the same index. A row whose icon is out of range or unresolved
 * gets no setImageResource call, so its image view keeps what its layout or its previous use left
 * there.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.google.common.base.Objects;

/**
 * The drawer's items: labels from R.array.navigation_drawer_items and icons from
 * R.array.navigation_drawer_icons, at the positions Home's onNavigationDrawerItemSelected expects.
 */
public class NavigationDrawerListAdapter extends BaseListViewAdapter {

    private final LayoutInflater inflater;
    private final String[] labels;
    private final int[] icons;

    public NavigationDrawerListAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.labels = context.getResources().getStringArray(R.array.navigation_drawer_items);
        // A typed array is needed to resolve drawable ids; getResourceId returns the default 0 for
        // an entry that is not a resource, and getView skips zeros.
        TypedArray iconArray = context.getResources().obtainTypedArray(R.array.navigation_drawer_icons);
        this.icons = new int[iconArray.length()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = iconArray.getResourceId(i, 0);
        }
        // recycle hands the TypedArray back for reuse and it must not be read afterwards, which is
        // why every id is copied into icons before this call.
        iconArray.recycle();
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (Objects.equal(convertView, null)) {
            convertView = inflater.inflate(R.layout.navigation_drawer_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) ViewUtil.findById(convertView, R.id.navigation_drawer_icon);
            viewHolder.text = (TextView) ViewUtil.findById(convertView, R.id.navigation_drawer_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.text.setText(labels[position]);
        // The bound check covers an icon array shorter than the label array; e.g. with 5 labels
        // and 4 icons, row 4 sets no icon.
        if (position < icons.length && icons[position] != 0) {
            viewHolder.icon.setImageResource(icons[position]);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView text;
    }
}
