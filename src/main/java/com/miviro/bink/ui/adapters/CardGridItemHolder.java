package com.miviro.bink.ui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one card grid cell, kept as the view's tag for reuse.
 */
public class CardGridItemHolder {
    public ImageView thumb;
    /**
     * Public fields with no accessors; the holder only groups views.
     */
    public ImageView options;
    public TextView primaryText;
    public TextView secondaryText;
}
