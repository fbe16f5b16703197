/*
 * Displays an invite list of contacts read from a JSON file bundled as a raw resource, not from
 * the server. configureViewObjects reads the file, parses it into Contact objects and hands them
 * to the list adapter in one step; if reading fails with an IOException the error is only logged
 * and the list is left without an adapter.
 */
package com.miviro.bink.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miviro.androidframework.util.file.FileUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Contact;
import com.miviro.bink.ui.adapters.InviteContactsListAdapter;

import java.io.IOException;
import java.util.List;

public class Friends extends BaseFragment {

    private static final String logTag = AppLogUtil.getTag(Friends.class);

    private ListView contactsList;

    /**
     * Takes no arguments, unlike the section fragments, and reports no section to the host
     * activity.
     */
    public static Friends newInstance() {

        return new Friends();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        setView(inflater,
                R.layout.fragment_friends,
                container);
        return view;
    }

    @Override
    protected void instantiateViewObjects() {

        contactsList = (ListView) ViewUtil.findById(view,
                R.id.listView);
    }

    @Override
    protected void loadViewObjectsData() {

    }

    @Override
    protected void configureViewObjects() {

        try {

            String contactsJson = FileUtil.getJsonFromRawResource(getActivity(), R.raw.contacts);
            List<Contact> contacts = ParseUtil.parseJsonToList(contactsJson,
                    Contact.class);
            this.contactsList.setAdapter(new InviteContactsListAdapter(getActivity(),
                    contacts));

        } catch (IOException ex) {

            // The list stays empty in this case, with no message to the user.
            AppLogUtil.e(logTag,
                    ex.getMessage());
        }
    }
}
