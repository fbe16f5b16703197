/*
 * Shows a list of contacts loaded from a JSON file bundled as a raw resource, under a toolbar with
 * an up arrow and the create-card title. The JSON is parsed into Contact objects and handed to an
 * InviteContactsListAdapter on the list view, and Flurry sessions bracket the screen's visible
 * time.
 */
package com.miviro.bink.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.miviro.androidframework.util.file.FileUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Contact;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.ui.adapters.InviteContactsListAdapter;

import java.io.IOException;
import java.util.List;

public class SendCards extends BaseActivity {

    /**
     * Tag passed to AppLogUtil for this screen's log lines.
     */
    private static final String logTag = AppLogUtil.getTag(SendCards.class);

    private ListView contactList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setView(R.layout.activity_send_cards);
        configureToolbar();
    }

    @Override
    protected void configureToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.create_card));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void instantiateViewObjects() {

        contactList = (ListView) ViewUtil.findById(this, R.id.contact_list_view);
    }

    /**
     * Nothing to load here; the contacts are read in configureViewObjects instead.
     */
    @Override
    protected void loadViewObjectsData() {
    }

    @Override
    protected void configureViewObjects() {

        try {
            List<Contact> contacts = ParseUtil.parseJsonToList(
                    FileUtil.getJsonFromRawResource(this, R.raw.contacts), Contact.class);
            InviteContactsListAdapter contactsListAdapter =
                    new InviteContactsListAdapter(this, contacts);
            contactList.setAdapter(contactsListAdapter);
        } catch (IOException e) {
            AppLogUtil.e(logTag, e.getMessage());
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        FlurryUtil.startSession(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        FlurryUtil.endSession(this);
    }
}
