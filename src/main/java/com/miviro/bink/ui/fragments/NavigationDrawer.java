/*
 * Drives the side navigation drawer: it shows the user's avatar and given name in a header, lists
 * the sections, and forwards each chosen position to the host activity through
 * NavigationDrawerListener. onAttach binds that listener, onCreate replays the saved or default
 * position, and the host then calls setUp with the drawer layout and toolbar, which creates the
 * toggle; until then closeDrawer does nothing. List taps, header taps, onCreate and setUp all go
 * through selectItem, which skips repeat selections of the current section but always closes the
 * drawer. The selected position survives recreation through the saved instance state.
 */
package com.miviro.bink.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.application.BinkApplication;
import com.miviro.bink.interfaces.NavigationDrawerListener;
import com.miviro.bink.models.Session;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.adapters.NavigationDrawerListAdapter;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;

public class NavigationDrawer extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int EVENT_POSITION = 1;

    /**
     * Position sent when the header is tapped; selecting it, like Home's scanner and invite
     * positions, resets selectedPosition to -1.
     */
    public static final int PROFILE_POSITION = 99;

    ActionBarDrawerToggle drawerToggle;

    private RelativeLayout header;

    private ImageView avatarImage;

    private TextView userNameText;

    private NavigationDrawerListener callbacks;

    private ListView drawerList;

    private View drawerView;

    private DrawerLayout drawerLayout;

    /**
     * Last position delivered to the host; 0 is the default, and -1 marks that the scanner, invite
     * or profile position was chosen last.
     */
    private int selectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // onAttach has already bound the listener, so the restored position reaches the host; the
        // list and drawer layout do not exist yet, so the checkmark and closing are skipped.
        if (!Objects.equal(savedInstanceState, null)) {

            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        selectItem(selectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        setView(inflater,
                R.layout.fragment_navigation_drawer,
                container);
        return view;
    }

    @Override
    protected void instantiateViewObjects() {

        header = (RelativeLayout) ViewUtil.findById(view,
                R.id.header);
        avatarImage = (ImageView) ViewUtil.findById(view,
                R.id.avatarImage);
        userNameText = (TextView) ViewUtil.findById(view,
                R.id.userNameText);
        drawerList = (ListView) ViewUtil.findById(view,
                R.id.navigationDrawerList);
    }

    @Override
    protected void loadViewObjectsData() {

        loadUserInfo();
    }

    public void loadUserInfo() {

        Util.loadUserAvatar(getActivity(), avatarImage);
        userNameText.setText(getDisplayName());
    }

    @Override
    protected void configureViewObjects() {

        header.setOnClickListener(this);
        drawerList.setAdapter(new NavigationDrawerListAdapter(getActivity()));
        drawerList.setOnItemClickListener(this);
    }

    private String getDisplayName() {

        String name;
        // Uses the in-memory session when it and its user exist; otherwise reads the stored one.
        if (Objects.equal(BinkApplication.getInstance().getSession(), null) || Objects.equal(BinkApplication.getInstance().getSession().getUser(), null)) {

            name = loadSessionName();
        } else {

            name = BinkApplication.getInstance().getSession().getUser().getName().getGivenName();
        }
        return name;
    }

    // Falls back to the stored session and caches it in the application.
    private String loadSessionName() {

        String name = "";
        Session session = Util.readSession(getActivity());
        // With no stored session the name stays empty; a stored session's user and name are read
        // without null checks.
        if (!Objects.equal(session, null)) {

            BinkApplication.getInstance().setSession(session);
            name = session.getUser().getName().getGivenName();
        }
        return name;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, int position, Toolbar toolbar) {

        drawerView = getActivity().findViewById(fragmentId);
        // The width is applied through layout params returned by setNavigationDrawerWidth for this
        // drawer view.
        drawerView.setLayoutParams(setNavigationDrawerWidth(drawerView));
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        drawerToggle = new ActionBarDrawerToggle(getActivity(),
                this.drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // Passing 0 instead of the real offset keeps the toolbar icon from animating while
                // the drawer slides; open and close events still reach the toggle.
                super.onDrawerSlide(drawerView, 0);
            }
        };

        // Deferring syncState to the layout's message queue lets the indicator match the drawer's
        // state once the layout has run.
        this.drawerLayout.post(new Runnable() {

            @Override
            public void run() {

                drawerToggle.syncState();
            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);

        // Selecting here, after the drawer layout is stored, also closes the drawer, which the
        // call from onCreate could not do.
        selectItem(position);
    }

    private void selectItem(int position) {

        // Proceeds when the selection is still the default or the position differs. Example: with
        // selectedPosition 2, tapping 2 again only closes the drawer; tapping the header sends 99
        // and sets -1, after which tapping 2 is delivered again.
        if (Objects.equal(selectedPosition, 0) || !Objects.equal(selectedPosition, position)) {

            if (!Objects.equal(drawerList, null)) {

                drawerList.setItemChecked(position, true);
            }

            if (!Objects.equal(callbacks, null)) {

                callbacks.onNavigationDrawerItemSelected(position);
            }

            // These positions never become the remembered selection, so choosing any of them twice
            // reaches the host each time.
            if (Objects.equal(position, Home.SCANNER_POSITION) || Objects.equal(position, Home.INVITE_POSITION) || Objects.equal(position, PROFILE_POSITION)) {

                selectedPosition = -1;
            } else {

                selectedPosition = position;
            }
        }
        closeDrawer();
    }

    private void closeDrawer() {

        if (!Objects.equal(drawerLayout, null)) {

            drawerLayout.closeDrawer(drawerView);
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {

            callbacks = (NavigationDrawerListener) activity;

        } catch (ClassCastException e) {

            // Failing at attach time exposes a host that lacks the listener before any selection
            // is made.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Cleared so a selection made after detaching does not reach the old activity.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // drawerToggle is created in setUp, so this requires setUp to have run.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home button is offered to the toggle, which opens or closes the drawer; if the
        // toggle does not consume it, default handling runs.
        return Objects.equal(item.getItemId(), android.R.id.home) ?
                drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item) :
                super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        selectItem(position);
    }

    @Override
    public void onClick(View v) {

        selectItem(PROFILE_POSITION);
    }
}
