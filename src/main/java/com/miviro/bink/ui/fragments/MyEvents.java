/*
 * Shows one tab's list of events for a single status, built from a JSON copy of the list that
 * newInstance places in the fragment's arguments. Loading parses that JSON and chooses between the
 * list and an empty placeholder; configuration then installs the adapter and item clicks, which
 * open EventDetail with the event and status as extras. Only the accepted page offers a floating
 * button to create an event, tied to the list's scrolling. Pull-to-refresh delegates to the Events
 * fragment in the home content frame, which reloads every tab.
 */
package com.miviro.bink.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Event;
import com.miviro.bink.models.EventStatus;
import com.miviro.bink.ui.activities.CreateEvent;
import com.miviro.bink.ui.activities.EventDetail;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.adapters.MyEventsListAdapter;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.melnykov.fab.FloatingActionButton;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class MyEvents extends BaseEventsFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Keys for the intent extras sent to EventDetail; EVENT_STATUS is also the argument key for
     * this page's status.
     */
    public static final String EVENT = "event";

    public static final String EVENT_STATUS = "event_status";

    private FloatingActionButton createEventButton;

    /**
     * Parsed in loadViewObjectsData; stays null when the argument JSON is empty or the text null,
     * and setupList still passes it to the adapter.
     */
    private List<Event> events;

    /**
     * Both values are stored as strings, the status through toString and the list as JSON, so this
     * fragment keeps no reference to the caller's list.
     */
    public static MyEvents newInstance(List<Event> events, EventStatus eventStatus) {

        MyEvents fragment = new MyEvents();
        Bundle args = new Bundle();

        args.putString(EVENT_STATUS, eventStatus.toString());
        args.putString("my_events_json", ParseUtil.parseObjectToJson(events));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setView(inflater,
                R.layout.fragment_my_events,
                container);
        return view;
    }

    @Override
    protected void instantiateViewObjects() {

        createEventButton = (FloatingActionButton) ViewUtil.findById(view,
                R.id.createEventButton);
        swipeRefreshLayout = (SwipeRefreshLayout) ViewUtil.findById(view,
                R.id.swipeRefreshLayout);
        emptyPlaceholder = (FrameLayout) ViewUtil.findById(view,
                R.id.emptyPlaceholder);
        emptyPlaceholderText = (TextView) ViewUtil.findById(view,
                R.id.emptyPlaceholderText);
        listView = (ListView) ViewUtil.findById(view,
                R.id.myEventsListView);
    }

    @Override
    protected void loadViewObjectsData() {

        final String json = getArguments().getString("my_events_json");
        // Guards against an absent or empty argument and against the literal text null, which
        // counts as no events.
        if (!Strings.isNullOrEmpty(json) && !Objects.equal("null", json)) {

            events = ParseUtil.parseJsonToList(json, Event.class);
            if (!CollectionUtils.isEmpty(events)) {

                showListView();
                listView.setAdapter(new MyEventsListAdapter(
                        getActivity(),
                        events));

            } else {

                // Example: an argument holding [] parses to an empty list, so hasNoEvents returns
                // true and the placeholder is shown.
                showEmptyPlaceholder(hasNoEvents());
            }

        } else {

            showEmptyPlaceholder(hasNoEvents());
        }
    }

    @Override
    protected void configureViewObjects() {

        // setupList uses the events parsed during loading, so it must run after
        // loadViewObjectsData; it also sets the adapter again over the one installed there.
        setupList();
        configureListViewScroll();
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    // The create button is only offered on the accepted events page.
    private void configureListViewScroll() {

        // The status argument is compared as text with EventStatus.ACCEPT's toString value,
        // matching how newInstance stored it.
        if (Objects.equal(getArguments().getString(EVENT_STATUS), EventStatus.ACCEPT.toString())) {

            createEventButton.setOnClickListener(this);
            // Ties the button's show and hide to scrolling of this list, passing scrolls on to the refresh gating.
            createEventButton.attachToListView(listView, null, refreshScrollListener);
            ViewUtil.showViews(createEventButton);
        } else {

            // GONE also removes the button from layout on the other pages, not just from sight.
            ViewUtil.hideViews(View.GONE, createEventButton);
        }
    }

    private void setupList() {

        listView.setAdapter(new MyEventsListAdapter(getActivity(), events));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(getActivity(), EventDetail.class);
        // The clicked item is taken from the adapter rather than the events field and is sent as
        // JSON, so EventDetail receives a copy.
        intent.putExtra(EVENT, ParseUtil.parseObjectToJson(parent.getAdapter().getItem(position)));
        intent.putExtra(EVENT_STATUS, getArguments().getString(EVENT_STATUS));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        ((Home) getActivity()).startNextActivity(getActivity(), CreateEvent.class, true, false);
    }

    /**
     * Reloads the whole Events section, whose new pages replace this one.
     */
    @Override
    public void onRefresh() {

        // The swipe spinner is cleared at once, and the reload shows the wait dialog that
        // startLoading opens instead. The cast requires the Events fragment to occupy the home
        // content frame.
        swipeRefreshLayout.setRefreshing(false);
        ((Events) getFragmentManager().findFragmentById(R.id.home_content_frame)).startLoading();
    }

    /**
     * True for both a null and an empty list, since CollectionUtils.isEmpty accepts null.
     */
    private boolean hasNoEvents() {

        return CollectionUtils.isEmpty(events);
    }
}
