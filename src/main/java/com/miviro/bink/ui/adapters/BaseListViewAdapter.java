/*
 * Empty base for list adapters: it reports no items and no views, and lets subclasses tint an
 * ImageView's background with one of five colour resources picked at random.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miviro.bink.R;

public class BaseListViewAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return null;
    }

    protected void setRandomColorBackground(Context context, ImageView imageView) {
        int colorId = 0;
        // Math.random() is in [0, 1), so times 5 and truncated gives 0 to 4 and some case always
        // matches; for example 0.73 * 5 = 3.65, which becomes 3 and picks random_color_4.
        switch ((int)(Math.random() * 5)) {
            case 0:
                colorId = R.color.random_color_1;
                break;
            case 1:
                colorId = R.color.random_color_2;
                break;
            case 2:
                colorId = R.color.random_color_3;
                break;
            case 3:
                colorId = R.color.random_color_4;
                break;
            case 4:
                colorId = R.color.random_color_5;
                break;
        }
        // The ImageView's background must be a GradientDrawable, or the cast in applyColor throws
        // ClassCastException.
        applyColor(context, imageView, colorId);
    }

    // private methods
    // The background gets its own state, so each row keeps its own colour.
    private void applyColor(Context context, ImageView imageView, int colorId) {
        ((GradientDrawable)imageView.getBackground().mutate()).setColor(context.getResources().getColor(colorId));
    }

}
