/*
 * Feeds a fragment pager with one MyEvents page per tab, each built from the events list that
 * matches the tab's status. The titles string array is read once in the constructor, and its
 * length is the page count the pager asks for. getItemPosition answers POSITION_NONE, so after a
 * data-set change the pager drops its pages and builds them again from the current lists.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.miviro.bink.R;
import com.miviro.bink.models.Event;
import com.miviro.bink.models.EventStatus;
import com.miviro.bink.ui.fragments.BaseFragment;
import com.miviro.bink.ui.fragments.MyEvents;

import java.util.Arrays;
import java.util.List;

/**
 * Three tabs of events by status, accepted, invited and declined, titled from
 * R.array.events_tabs.
 */
public class EventsPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> titles;
    private List<Event> acceptedEvents, invitedEvents, declinedEvents;

    /**
     * With this constructor every list is null, so each tab shows its empty placeholder.
     */
    public EventsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Arrays.asList gives a fixed-size list over the array; getCount and getPageTitle both
        // read it, so the title at index i names page i.
        this.titles = Arrays.asList(context.getResources().getStringArray(R.array.events_tabs));
    }

    /**
     * Any of the lists may be null when its response failed to parse.
     */
    public EventsPagerAdapter(FragmentManager fm, Context context, List<Event> acceptedEvents, List<Event> invitedEvents,
                              List<Event> declinedEvents) {
        // Chaining loads the titles first; the three lists are set afterwards and any of them can
        // stay null.
        this(fm, context);
        this.acceptedEvents = acceptedEvents;
        this.invitedEvents = invitedEvents;
        this.declinedEvents = declinedEvents;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        // Positions map to statuses in a fixed order: 0 accepted, 1 invited, 2 declined; the list
        // handed to MyEvents may be null.
        switch (position) {
            case 0:
                fragment = MyEvents.newInstance(acceptedEvents, EventStatus.ACCEPT);
                break;
            case 1:
                fragment = MyEvents.newInstance(invitedEvents, EventStatus.INVITE);
                break;
            case 2:
                fragment = MyEvents.newInstance(declinedEvents, EventStatus.DECLINE);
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
        // POSITION_NONE makes the pager treat each existing page as removed on
        // notifyDataSetChanged, so new lists reach fresh fragments instead of the old ones.
        return POSITION_NONE;
    }
}
