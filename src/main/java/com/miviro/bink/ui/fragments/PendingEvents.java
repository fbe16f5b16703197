/*
 * Lists pending events in a list whose adapter is built from the activity alone, and answers a tap
 * on a row with a two-button dialog. The dialog's negative button opens a web page through an
 * ACTION_VIEW intent, so the system chooses the app that shows it.
 */
package com.miviro.bink.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Event;
import com.miviro.bink.ui.adapters.PendingEventsListAdapter;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class PendingEvents extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView eventList;

    public PendingEvents() {

    }

    /**
     * Returns a new fragment with no arguments set.
     */
    public static PendingEvents newInstance(List<Event> events) {
        return new PendingEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(inflater, R.layout.fragment_pending_events, container);
        return view;
    }

    @Override
    protected void instantiateViewObjects() {
        eventList = (ListView) ViewUtil.findById(view, R.id.event_list);
    }

    @Override
    protected void loadViewObjectsData() {

    }

    @Override
    protected void configureViewObjects() {
        eventList.setAdapter(new PendingEventsListAdapter(getActivity()));
        // Every row opens the same dialog, since onItemClick does not use the position.
        eventList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Built and shown anew on each tap, with title, text and button labels taken from string
        // resources.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.events_option_dialog_title)
                .content(R.string.events_option_dialog_content)
                .positiveText(R.string.events_option_dialog_positive_btn)
                .negativeText(R.string.events_option_dialog_negative_btn)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // ACTION_VIEW with a web URI hands the page to a browser or other app that
                        // handles it; startActivity throws ActivityNotFoundException if none can.
                        Intent webViewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/"));
                        startActivity(webViewIntent);
                    }
                })
                .show();
    }

}
