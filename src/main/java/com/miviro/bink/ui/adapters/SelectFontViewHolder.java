package com.miviro.bink.ui.adapters;

import android.widget.TextView;

/**
 * Views of one font picker row, kept as the view's tag for reuse.
 */
public class SelectFontViewHolder {
    /**
     * Public field with no accessor; the font list adapter sets and reads it directly.
     */
    public TextView label;
}
