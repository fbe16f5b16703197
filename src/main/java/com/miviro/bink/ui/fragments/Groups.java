/*
 * Lists groups read from a bundled raw JSON resource and answers any tap with a dialog whose
 * second button opens the website. The groups are parsed as Contact objects and shown through the
 * groups adapter; the click listener is registered only after that succeeds, so a failed read
 * leaves a list that neither shows rows nor reacts. On attach, the section number from the
 * arguments is reported to the Home activity.
 */
package com.miviro.bink.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miviro.androidframework.util.file.FileUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Contact;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.adapters.GroupsListAdapter;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.List;

public class Groups extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String logTag = AppLogUtil.getTag(Groups.class);

    private ListView groupsList;

    /**
     * The section number must be in the arguments, since onAttach reads it back to tell Home which
     * drawer entry is showing.
     */
    public static Groups newInstance(int sectionNumber) {

        Groups fragment = new Groups();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setView(inflater,
                R.layout.fragment_groups,
                container);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {

        // The host must be Home, or the cast after this call throws ClassCastException.
        super.onAttach(activity);

        ((Home) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    protected void instantiateViewObjects() {

        groupsList = (ListView) ViewUtil.findById(view,
                R.id.groupsListView);
    }

    @Override
    protected void loadViewObjectsData() {

    }

    @Override
    protected void configureViewObjects() {

        try {

            // Group entries use the Contact model, so one parser type serves both this list and
            // the friends list.
            String contactsJson = FileUtil.getJsonFromRawResource(getActivity(), R.raw.groups);
            List<Contact> contactsList = ParseUtil.parseJsonToList(contactsJson,
                    Contact.class);
            groupsList.setAdapter(new GroupsListAdapter(getActivity(),
                    contactsList));
            // Registered only inside the try, so a failed read leaves taps unhandled.
            groupsList.setOnItemClickListener(this);

        } catch (IOException ex) {

            AppLogUtil.e(logTag,
                    ex.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Built fresh on every tap, whatever row was touched; position and id are not used.
        new MaterialDialog.Builder(getActivity()).
                title(R.string.groups_not_available).
                content(R.string.visit_site_to_access).
                positiveText(R.string.got_it).
                negativeText(R.string.launch_website).
                callback(new MaterialDialog.ButtonCallback() {

                    // The positive button only dismisses the dialog; no neutral text is set, so
                    // the neutral callback has nothing to do.
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                        // ACTION_VIEW lets whichever app handles the URI open the site;
                        // startActivity throws ActivityNotFoundException when no app can.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://app-site.example/"));
                        startActivity(intent);
                    }
                }).
                show();
    }
}
