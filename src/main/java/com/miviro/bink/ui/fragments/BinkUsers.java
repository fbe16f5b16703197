/*
 * Lists contacts from a bundled raw JSON resource in an InviteContactsListAdapter, with no network
 * request. Reading, parsing and attaching the adapter all happen in configureViewObjects.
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

public class BinkUsers extends BaseFragment {

    private static final String logTag = AppLogUtil.getTag(BinkUsers.class);

    private ListView contactsList;

    public static BinkUsers newInstance(){
        return new BinkUsers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(inflater, R.layout.fragment_contacts, container);
        return view;
    }

    @Override
    protected void instantiateViewObjects() {
        contactsList = (ListView) ViewUtil.findById(view, R.id.contacts_list_view);
    }

    @Override
    protected void loadViewObjectsData() {

    }

    @Override
    protected void configureViewObjects() {
        try {
            // Reads the contacts_json raw resource; this call is where the caught IOException can
            // arise.
            String contactsJson = FileUtil.getJsonFromRawResource(getActivity(), R.raw.contacts_json);

            List<Contact> contacts = ParseUtil.parseJsonToList(contactsJson, Contact.class);

            InviteContactsListAdapter adapter = new InviteContactsListAdapter(getActivity(), contacts);
            contactsList.setAdapter(adapter);
        } catch (IOException e) {
            AppLogUtil.e(logTag, e.getMessage());
        }
    }

}
