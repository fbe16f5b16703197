/*
 * Lists the available fonts, each label drawn in its own typeface, with Helvetica left out. The
 * constructor filters the given list once into a new list. getView recycles rows through a holder
 * kept in the view tag. bindFont turns each font's name into the label and its title into an asset
 * path, and falls back to Roboto when that fails.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Font;

import java.util.ArrayList;
import java.util.List;

public class SelectFontAdapter extends BaseAdapter {

    /*************************************************************************
     * CONSTANTS
     *************************************************************************/

    private static final String logTag = AppLogUtil.getTag(SelectFontAdapter.class);

    /*************************************************************************
     * VARIABLES
     *************************************************************************/
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Built by filterFonts, so the caller's list is never changed.
     */
    private final List<Font> fonts;

    /*************************************************************************
     * CONSTRUCTOR
     *************************************************************************/

    public SelectFontAdapter(Context context, List<Font> fonts) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.fonts = filterFonts(fonts);
    }

    /*************************************************************************
     * OVERRIDDEN METHODS
     *************************************************************************/
    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectFontViewHolder viewHolder;

        // Initialize ViewHolder
        if (convertView == null) {
            viewHolder = new SelectFontViewHolder();
            convertView = inflater.inflate(R.layout.font_picker_row_item, parent, false);
            convertView.setTag(viewHolder);

            // Find Views
            findViews(convertView, viewHolder);
        } else {
            viewHolder = (SelectFontViewHolder) convertView.getTag();
        }

        bindFont(fonts.get(position), viewHolder);

        return convertView;
    }

    /*************************************************************************
     * PRIVATE METHODS
     *************************************************************************/

    /**
     * Filters a list of Fonts, leaving out Helvetica.
     *
     * @param fonts - Fonts to be filtered
     * @return a List of Fonts
     */
    private List<Font> filterFonts(final List<Font> fonts) {
        // The remaining fonts keep their original order.
        final List<Font> filteredFonts = new ArrayList<>();
        for (final Font font : fonts) {
            // Matching ignores case, so HELVETICA and helvetica are both dropped, and a font with
            // a null name makes this throw during construction.
            if (!font.getName().equalsIgnoreCase("helvetica")) {
                filteredFonts.add(font);
            }
        }
        return filteredFonts;
    }

    /*************************************************************************
     * PRIVATE METHODS
     *************************************************************************/

    /**
     * Finds View by Id's inflated in the layout passed as param.
     *
     * @param view
     * @param selectFontViewHolder
     */
    private void findViews(View view, SelectFontViewHolder selectFontViewHolder) {
        selectFontViewHolder.label = (TextView) ViewUtil.findById(view, R.id.font_row_item_label_text_view);
    }

    /**
     * Will set the label and the typeface from Font parameter.
     *
     * @param font
     * @param selectFontViewHolder
     */
    private void bindFont(Font font, SelectFontViewHolder selectFontViewHolder) {
        try {
            // Example: name Open+Sans shows as Open Sans, and title Open+Sans loads
            // fonts/OpenSans.ttf, because plus signs and all whitespace are stripped from the
            // title.
            selectFontViewHolder.label.setText(font.getName().replace("+", " "));
            selectFontViewHolder.label.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + font.getTitle().replace("+", "").replaceAll("\\s", "") + ".ttf"));
        } catch (final Exception e) {
            selectFontViewHolder.label.setText("Roboto");
            selectFontViewHolder.label.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto.ttf"));
            AppLogUtil.e(logTag, e.getMessage());
        }
    }
}
