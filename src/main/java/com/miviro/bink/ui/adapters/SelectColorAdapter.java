/*
 * Supplies the swatches of a color picker grid and tracks which ones are checked. The constructor
 * stores the given ColorItemStatus list and resets a flag, both in static fields, and reads the
 * swatch colors from an int array resource. getView recycles row views, and bindColor paints each
 * swatch and shows its selector when its status is checked. Binding a checked status sets the
 * static flag, and getColorsStates hands back the static list only once that has happened, so
 * callers read the state of whichever adapter was built last.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miviro.androidframework.util.image.ImageUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.ColorItemStatus;
import com.google.common.base.Objects;

import java.util.List;

public class SelectColorAdapter extends BaseAdapter {

    /*************************************************************************
     * VARIABLES
     *************************************************************************/
    private final LayoutInflater inflater;
    private Context context;
    /**
     * Static, so every instance and getColorsStates share the list most recently passed to a
     * constructor.
     */
    private static List<ColorItemStatus> colorStates;
    /**
     * Swatch colors read from the resource, indexed by grid position.
     */
    private int[] colors;
    /**
     * Set to true once a checked item of the latest adapter has been bound; each new adapter
     * starts it again at false.
     */
    private static boolean hasCheckedColor;

    /*************************************************************************
     * CONSTRUCTOR
     *************************************************************************/

    public SelectColorAdapter(Context context, List<ColorItemStatus> colorStates, int colorResourceId) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        SelectColorAdapter.colorStates = colorStates;
        // After this reset, getColorsStates returns null until this adapter binds a checked
        // swatch.
        hasCheckedColor = false;
        this.colors = context.getResources().getIntArray(colorResourceId);
    }

    /*************************************************************************
     * OVERRIDDEN METHODS
     *************************************************************************/
    @Override
    public int getCount() {
        return colorStates.size();
    }

    @Override
    public Object getItem(int position) {
        return colorStates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Initialize ViewHolder
        if (Objects.equal(convertView, null)) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.color_picker_row_item, parent, false);
            convertView.setTag(viewHolder);

            // Find Views
            findViews(convertView, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindColor(viewHolder, position);

        return convertView;
    }


    /*************************************************************************
     * PRIVATE METHODS
     *************************************************************************/
    private void findViews(View view, ViewHolder viewHolder) {
        viewHolder.gridItem = (FrameLayout) ViewUtil.findById(view, R.id.grid_item_layout);
        viewHolder.background = (ImageView) ViewUtil.findById(view, R.id.background_item_image_view);
        viewHolder.selector = (ImageView) ViewUtil.findById(view, R.id.selector_item_image_view);
    }

    private void bindColor(ViewHolder viewHolder, int position) {
        // Each case reads the color at its own index, so positions 0 to 11 get colors[position]
        // and any other position sets no background; the resource needs at least position + 1
        // entries, or the array lookup throws.
        switch (position) {
            case 0:
                viewHolder.background.setBackgroundColor(colors[0]);
                break;
            case 1:
                viewHolder.background.setBackgroundColor(colors[1]);
                break;
            case 2:
                viewHolder.background.setBackgroundColor(colors[2]);
                break;
            case 3:
                viewHolder.background.setBackgroundColor(colors[3]);
                break;
            case 4:
                viewHolder.background.setBackgroundColor(colors[4]);
                break;
            case 5:
                viewHolder.background.setBackgroundColor(colors[5]);
                break;
            case 6:
                viewHolder.background.setBackgroundColor(colors[6]);
                break;
            case 7:
                viewHolder.background.setBackgroundColor(colors[7]);
                break;
            case 8:
                viewHolder.background.setBackgroundColor(colors[8]);
                break;
            case 9:
                viewHolder.background.setBackgroundColor(colors[9]);
                break;
            case 10:
                viewHolder.background.setBackgroundColor(colors[10]);
                break;
            case 11:
                viewHolder.background.setBackgroundColor(colors[11]);
                break;
        }

        // The selector drawable is chosen by position, not by the color value: black at positions
        // 1 and 11, white everywhere else.
        if (Objects.equal(position, 1) || Objects.equal(position, 11)) {
            ImageUtil.setImageViewBackground(viewHolder.selector, context.getResources().getDrawable(R.drawable.clr_picker_selector_black));
        } else {
            ImageUtil.setImageViewBackground(viewHolder.selector, context.getResources().getDrawable(R.drawable.clr_picker_selector_white));
        }

        // Visibility is set on both branches, so a recycled view never keeps the previous swatch's
        // mark.
        if (colorStates.get(position).isChecked()) {
            hasCheckedColor = true;
            viewHolder.selector.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selector.setVisibility(View.INVISIBLE);
        }
    }

    /*************************************************************************
     * PUBLIC METHODS
     *************************************************************************/

    public static List<ColorItemStatus> getColorsStates() {
        // Returns null when no checked swatch has been bound since the last constructor call, so a
        // checked item that was never bound does not count.
        return hasCheckedColor ? colorStates : null;
    }

    /**
     * Caches one swatch's views in the row's tag so recycled rows skip the lookups.
     */
    public static class ViewHolder {

        public FrameLayout gridItem;
        public ImageView background;
        public ImageView selector;

    }
}
