/*
 * Reports the integer index of the page that was selected.
 */
package com.miviro.bink.interfaces;

public interface PageSelectListener {
    void onPageSelected(final int page);
}
