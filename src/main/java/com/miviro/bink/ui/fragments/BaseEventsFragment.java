/*
 * Does for a ListView what the contacts base does for a grid. The list switches between itself and
 * an empty placeholder, and refresh is allowed only at the top. Unlike the grid version, it reuses
 * one listener instance held in a field, so both show methods attach the same object.
 */
package com.miviro.bink.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviro.androidframework.util.view.ViewUtil;
import com.google.common.base.Objects;

public abstract class BaseEventsFragment extends BaseFragment {

    protected ListView listView;

    protected FrameLayout emptyPlaceholder;
    protected TextView emptyPlaceholderText;
    protected SwipeRefreshLayout swipeRefreshLayout;

    protected void showListView(){
        ViewUtil.hideViews(View.GONE, emptyPlaceholder);
        ViewUtil.showViews(listView);
        configureListViewScroll();
    }

    protected void showEmptyPlaceholder(boolean bShowPlaceholderText){
        ViewUtil.hideViews(View.GONE, listView);
        ViewUtil.showViews(emptyPlaceholder);

        if (bShowPlaceholderText){
            ViewUtil.showViews(emptyPlaceholderText);
        } else {
            ViewUtil.hideViews(View.GONE, emptyPlaceholderText);
        }
        configureListViewScroll();
    }

    /**
     * Being private, this cannot be overridden; both show methods rely on it to reattach the
     * shared listener.
     */
    private void configureListViewScroll(){


        // Reattaching replaces any other listener a subclass set on the list.
        listView.setOnScrollListener(refreshScrollListener);
    }

    /**
     * Enables pull-to-refresh only at the list's top; a page may hand it on to another listener.
     */
    protected final AbsListView.OnScrollListener refreshScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is only allowed when the list is scrolled to its very top
                boolean enable = false;
                // The listener reads listView and swipeRefreshLayout only when a scroll event
                // fires. They must therefore be assigned before scrolling, not before the field
                // initializer runs.
                if (listView.getChildCount() > 0) {
                    boolean firstItemVisible = Objects.equal(firstVisibleItem, listView.getFirstVisiblePosition());
                    // For example, a first row at top 0 passes, while one at -5 after a small
                    // scroll fails and disables refresh.
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() >= 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }

                swipeRefreshLayout.setEnabled(enable);
            }
        };
}
