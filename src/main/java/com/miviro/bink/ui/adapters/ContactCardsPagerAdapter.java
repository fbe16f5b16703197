/*
 * Pager with two fragment tabs: position 0 shows the shared cards and position 1 the cards not
 * shared. Tab titles and the tab count come from the contact_cards_tabs string array. Returning
 * POSITION_NONE makes notifyDataSetChanged rebuild both fragments.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.miviro.bink.R;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.ui.fragments.BaseFragment;
import com.miviro.bink.ui.fragments.NotSharedCards;
import com.miviro.bink.ui.fragments.SharedCards;

import java.util.Arrays;
import java.util.List;

public class ContactCardsPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> titles;
    /**
     * Passed unchanged into the two tab fragments; both stay null when the shorter constructor is
     * used.
     */
    private CardsResponse sharedCards, notSharedCards;

    public ContactCardsPagerAdapter(FragmentManager fm, Context context, CardsResponse sharedCards, CardsResponse notSharedCards) {
        super(fm);
        this.sharedCards = sharedCards;
        this.notSharedCards = notSharedCards;
        // getCount follows the length of this array, while getItem builds fragments only for
        // positions 0 and 1.
        this.titles = Arrays.asList(context.getResources().getStringArray(R.array.contact_cards_tabs));
    }

    /**
     * Leaves both responses null, so each fragment is created with a null response.
     */
    public ContactCardsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.titles = Arrays.asList(context.getResources().getStringArray(R.array.contact_cards_tabs));
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built each time the pager asks for one.
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = SharedCards.newInstance(sharedCards);
                break;
            case 1:
                fragment = NotSharedCards.newInstance(notSharedCards);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every fragment counts as changed, so notifyDataSetChanged recreates them.
        return POSITION_NONE;
    }
}
