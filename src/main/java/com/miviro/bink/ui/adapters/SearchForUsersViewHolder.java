package com.miviro.bink.ui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one user search result row, kept as the view's tag for reuse.
 */
public class SearchForUsersViewHolder {
    /**
     * Public fields with no accessors; the list adapter sets and reads them directly.
     */
    public ImageView avatar;
    public TextView name;
    public TextView username;
}
