/*
 * Builds one tab per page of a ViewPager and keeps the tabs and the pager selecting the same page.
 * setViewPager inflates the tabs from the layout and text ids given to setCustomTabView, so those
 * ids must be set before it is called. Tab taps move the pager, and the pager's page events mark
 * the selected tab and are passed on to the optional listener. onDraw paints an underline below
 * the selected tab and a short divider before each tab after the first.
 */
package com.miviro.bink.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Objects;

/**
 * The tabs of a ViewPager: one per page, titled with the adapter's page title in the custom tab
 * view. A tap on a tab selects its page; the selected tab is underlined in the indicator colour
 * and the tabs are parted by lines in the divider colour.
 */
public class SlidingTabLayout extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    /**
     * Pixels per dp; it sets the 1dp divider stroke and the 3dp height of the indicator.
     */
    private final float density;

    private int tabLayoutId;
    private int tabTextId;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, and without this the indicator and dividers are
        // never painted.
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        dividerPaint.setStrokeWidth(density);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabLayoutId = layoutResId;
        tabTextId = textViewId;
    }

    public void setSelectedIndicatorColors(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setDividerColors(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /**
     * Gets the page events of the pager, whose own listener setViewPager replaces.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Makes one tab, of equal width, per page of the pager's adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Takes over the pager's single listener; page events reach outside code only through
        // pageChangeListener.
        viewPager.setOnPageChangeListener(this);
        // Lets setViewPager be called again without piling up duplicate tabs.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabLayoutId, this, false);
            ((TextView) tab.findViewById(tabTextId)).setText(adapter.getPageTitle(i));
            tab.setOnClickListener(this);
            // A width of 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        // Redraws so onDraw moves the underline to the newly selected tab.
        invalidate();
    }

    @Override
    public void onClick(View tab) {
        // Tabs are added in page order and are the only children, so a tab's child index is its
        // page index.
        viewPager.setCurrentItem(indexOfChild(tab));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!Objects.equal(pageChangeListener, null)) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (!Objects.equal(pageChangeListener, null)) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (!Objects.equal(pageChangeListener, null)) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (tab.isSelected()) {
                // A bar 3dp tall along the bottom edge; at density 2 it covers the lowest 6
                // pixels.
                canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, indicatorPaint);
            }
            if (i > 0) {
                // Covers the middle half of the height; with a height of 48 it runs from 12 to 36.
                canvas.drawLine(tab.getLeft(), height / 4f, tab.getLeft(), height * 3 / 4f, dividerPaint);
            }
        }
    }
}
