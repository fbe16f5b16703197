/*
 * Pages through template images. Each page inflates a fresh view, loads the template's public
 * thumbnail URL into it with error and loading drawables, and adds it to the container;
 * destroyItem removes it again. Because getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged makes the pager rebuild every page.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miviro.androidframework.util.image.ImageUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Template;
import com.miviro.bink.util.Util;

import java.util.List;

public class CardTemplatePagerAdapter extends PagerAdapter {

    private Context context;
    private List<Template> templates;

    // constructors

    public CardTemplatePagerAdapter(Context context, List<Template> templates) {
        this.context = context;
        // The list is stored, not copied, and it must not be null, since getCount reads its size.
        this.templates = templates;
    }

    // inherited methods

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object is the inflated view itself, so a page matches only its own view.
        return view.equals(o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Template template = templates.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_card_template, container, false);

        ImageView imageView = (ImageView)ViewUtil.findById(view, R.id.imageView);
        ImageUtil.loadImage(context, Util.getPublicImageURL(context, template.getThumb()),
                R.drawable.ic_card_thumb_error, R.drawable.ic_card_thumb_loading, imageView);

        // The view must be added to the container here, because the pager only shows views its
        // adapter has added.
        container.addView(view, 0);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // No page is kept when the data changes; each one is destroyed and built again.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the View returned by instantiateItem.
        container.removeView((View)object);
    }
}
