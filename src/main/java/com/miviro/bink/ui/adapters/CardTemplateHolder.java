package com.miviro.bink.ui.adapters;

import android.widget.ImageView;

/**
 * Views of one template row, kept as the view's tag for reuse.
 */
public class CardTemplateHolder {
    /**
     * Only the row's image is held; nothing else is reused.
     */
    public ImageView image;
}
