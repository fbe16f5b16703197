/*
 * Base for grid pages of contacts. Subclasses assign gridView, emptyPlaceholder,
 * emptyPlaceholderText and swipeRefreshLayout, then switch between the grid and an empty
 * placeholder. Each switch installs a scroll listener that allows swipe-to-refresh only while the
 * grid sits at its top. Search requests are forwarded to the Home activity.
 */
package com.miviro.bink.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.ui.activities.Home;
import com.google.common.base.Objects;

public abstract class BaseContactsFragment extends BaseFragment{

    /**
     * These fields must be set by the subclass before any show method or scroll event runs, since
     * each of them is dereferenced there.
     */
    protected GridView gridView;

    protected FrameLayout emptyPlaceholder;
    protected TextView emptyPlaceholderText;
    protected SwipeRefreshLayout swipeRefreshLayout;

    protected void showGridView(){
        // GONE, unlike INVISIBLE, removes the view from layout, so only one of grid and
        // placeholder takes space.
        ViewUtil.hideViews(View.GONE, emptyPlaceholder);
        ViewUtil.showViews(gridView);
        configureGridViewScroll();
    }

    /**
     * The flag controls only the hint text; the placeholder frame itself is always shown.
     */
    protected void showEmptyPlaceholder(boolean bShowPlaceholderText){
        ViewUtil.hideViews(View.GONE, gridView);
        ViewUtil.showViews(emptyPlaceholder);

        if (bShowPlaceholderText){
            ViewUtil.showViews(emptyPlaceholderText);
        } else {
            ViewUtil.hideViews(View.GONE, emptyPlaceholderText);
        }
        // The listener is installed even while the grid is hidden, so refresh stays disabled until
        // the grid has children at its top.
        configureGridViewScroll();
    }

    protected void configureGridViewScroll(){
        // A fresh listener is created on every call, replacing whatever listener the grid had
        // before.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is only allowed when the grid is scrolled to its very top
                boolean enable = false;
                // With no children, enable stays false; an empty grid therefore cannot be pulled
                // to refresh.
                if (gridView.getChildCount() > 0) {
                    // firstVisibleItem is the first visible position passed in by the scroll callback.
                    boolean firstItemVisible = Objects.equal(firstVisibleItem, gridView.getFirstVisiblePosition());
                    // A top below zero means the first row is partly scrolled off. For example,
                    // after scrolling 12 px its top is -12, so refresh is disabled.
                    boolean topOfFirstItemVisible = gridView.getChildAt(0).getTop() >= 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }

                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    protected void openSearchActivity() {
        ((Home)getActivity()).openSearchActivity();
    }
}
