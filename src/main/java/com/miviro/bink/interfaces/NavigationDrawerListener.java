/*
 * Reports the selected drawer item by its integer position.
 */
package com.miviro.bink.interfaces;

public interface NavigationDrawerListener {

    void onNavigationDrawerItemSelected(int selectedPosition);

}
