/*
 * Supplies the fragments of the contacts tabs. Titles come from R.array.contacts_tabs and set the
 * page count. getItem builds a Contact, Card or Occupation fragment for positions 0 to 2 from the
 * responses given to the constructor. getItemPosition answers POSITION_NONE for every fragment, so
 * notifyDataSetChanged, or a replacement adapter, rebuilds every page.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.miviro.bink.R;
import com.miviro.bink.interfaces.ContactsChangeListener;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.models.ContactResponse;
import com.miviro.bink.ui.fragments.BaseFragment;
import com.miviro.bink.ui.fragments.Card;
import com.miviro.bink.ui.fragments.Contact;
import com.miviro.bink.ui.fragments.Occupation;

import java.util.Arrays;
import java.util.List;

/**
 * Three tabs, contacts, received cards and received cards by occupation, titled from
 * R.array.contacts_tabs.
 */
public class ContactsPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> titles;
    private ContactResponse contacts;
    private CardsResponse receivedCards, cardsByOccupation;
    /**
     * Passed to the two card tabs only; the contact tab gets no listener.
     */
    private ContactsChangeListener contactsChangeListener;

    /**
     * With this constructor every response is null, so each tab shows its empty placeholder.
     */
    public ContactsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // The size of this list is what getCount reports.
        this.titles = Arrays.asList(context.getResources().getStringArray(R.array.contacts_tabs));
    }

    public ContactsPagerAdapter(FragmentManager fm, Context context, ContactResponse contacts, CardsResponse receivedCards,
                                CardsResponse cardsByOccupation, ContactsChangeListener contactsChangeListener) {
        // Reuses the short constructor to load the titles before storing the data.
        this(fm, context);
        this.contacts = contacts;
        this.receivedCards = receivedCards;
        this.cardsByOccupation = cardsByOccupation;
        this.contactsChangeListener = contactsChangeListener;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = Contact.newInstance(contacts);
                break;
            case 1:
                // Position 1 shows the received cards, and position 2 shows the cards grouped by
                // occupation.
                fragment = Card.newInstance(receivedCards, contactsChangeListener);
                break;
            case 2:
                fragment = Occupation.newInstance(cardsByOccupation, contactsChangeListener);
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

    /**
     * POSITION_NONE makes a new adapter replace the old tab fragments after each reload.
     */
    @Override
    public int getItemPosition(Object object) {
        // Answering POSITION_NONE for every fragment makes the pager destroy and recreate them all
        // on each data change.
        return POSITION_NONE;
    }
}
