/*
 * Passes a single boolean refresh state to the implementer.
 */
package com.miviro.bink.interfaces;

public interface SwipeToRefreshListener {
    void isRefreshing(boolean refreshing);
}
