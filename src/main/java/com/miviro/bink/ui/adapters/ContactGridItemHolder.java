package com.miviro.bink.ui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one contact grid cell, kept as the view's tag for reuse.
 */
public class ContactGridItemHolder {
    /**
     * Public fields with no accessors; the holder only groups views.
     */
    public ImageView thumb;
    public TextView name;
}
