/*
 * Adapter over a list of templates that reuses row views: a row is inflated once and its ImageView
 * is cached in a holder in the view's tag. Each bind loads the template's public thumbnail URL
 * into that image. templates must not be null, because getCount and getView read it directly.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miviro.androidframework.util.image.ImageUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Template;
import com.miviro.bink.util.Util;

import java.util.List;

public class CardTemplateRequestAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<Template> templates;

    public CardTemplateRequestAdapter(Context context, List<Template> templates) {
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is stored, not copied.
        this.templates = templates;
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Object getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Template template = templates.get(position);
        CardTemplateHolder holder;
        // A null view means nothing to recycle; otherwise the holder is taken from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.row_card_template, parent, false);
            holder = new CardTemplateHolder();
            bindViews(view, holder);
            view.setTag(holder);
        }
        else {
            holder = (CardTemplateHolder)view.getTag();
        }
        // The image is loaded on every bind, recycled rows included, so a reused row shows its new
        // template; no error or loading drawables are passed here.
        ImageUtil.loadImage(context, Util.getPublicImageURL(context, template.getThumb()), holder.image);

        return view;
    }

    // private methods

    private void bindViews(View view, CardTemplateHolder holder) {
        holder.image = (ImageView)ViewUtil.findById(view, R.id.imageView);
    }
}
