/*
 * Runs a user search from the toolbar's SearchView. A submitted non-blank text is trimmed into
 * query, and search asks for page 0 while the swipe spinner runs; every callback turns the spinner
 * off again. A successful response gets a new SearchForUsersListAdapter, which also receives
 * scroll events. An empty response clears the list and shows a placeholder. A 401 carrying
 * token_expired renews the access token, and onAccessTokenRequested repeats the search with the
 * same query. Pull-to-refresh reruns the last query, and onStop cancels the pending request.
 */
package com.miviro.bink.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.ui.SoftKeyboardUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.SearchForUsersRequestListener;
import com.miviro.bink.interfaces.SwipeToRefreshListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.SearchForUsersResponse;
import com.miviro.bink.requests.SearchForUsersRequest;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.ui.adapters.SearchForUsersListAdapter;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Searches users by name or username from the toolbar's search field; the list pages through
 * further results by itself and a tap opens the user's ContactCard.
 */
public class SearchForUsers extends BaseActivity implements SearchForUsersRequestListener, SwipeToRefreshListener,
        AuthorizationTokenRequestListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Passed to each search request as its tag.
     */
    private static final String logTag = AppLogUtil.getTag(SearchForUsers.class);

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private TextView emptyPlaceholder;

    /**
     * Holds only the latest first-page request; it is replaced on each search and cancelled in
     * onStop.
     */
    private SearchForUsersRequest searchRequest;

    /**
     * The last submitted text; the list adapter reads it for the following pages.
     */
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_search_for_users);
        configureToolbar();
    }

    @Override
    protected void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.search_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void instantiateViewObjects() {
        swipeRefreshLayout = (SwipeRefreshLayout) ViewUtil.findById(this, R.id.search_swipe_container);
        listView = (ListView) ViewUtil.findById(this, R.id.search_list_view);
        emptyPlaceholder = (TextView) ViewUtil.findById(this, R.id.search_empty_placeholder);
    }

    @Override
    protected void loadViewObjectsData() {
    }

    @Override
    protected void configureViewObjects() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_colors));
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // Before any search, the list is hidden and the hint text takes its place.
        showPlaceholder(R.string.search_hint_placeholder);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_for_users, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setQueryHint(getString(R.string.search_query_hint));
        // Not iconified, so the field is open at once instead of showing only an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Null until the first non-blank submit.
     */
    public String getQuery() {
        return query;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Blank input such as "   " is ignored but still returns true, which tells the SearchView
        // the submit was handled; the previous query and results stay.
        if (Strings.isNullOrEmpty(text) || Strings.isNullOrEmpty(text.trim())) {
            return true;
        }
        // "  ana " is stored as "ana", and the same trimmed text is reused by refresh and by
        // retries after a token renewal.
        query = text.trim();
        SoftKeyboardUtil.hideSoftKeyboard(listView);
        search();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Returning false leaves typing to the SearchView itself; no search runs until submit.
        return false;
    }

    /**
     * Always starts from the first page; later pages are requested by the list adapter.
     */
    private void search() {
        // The spinner is turned on before the request, and the success and error callbacks both
        // turn it off.
        isRefreshing(true);
        searchRequest = new SearchForUsersRequest(this, logTag, this);
        searchRequest.searchForUsers(query, 0);
    }

    @Override
    public void onRefresh() {
        // Before any query exists, a pull only stops the spinner that the gesture started.
        if (Strings.isNullOrEmpty(query)) {
            isRefreshing(false);
        } else {
            search();
        }
    }

    @Override
    public void isRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onSearchForUsersRequested(SearchForUsersResponse response) {
        isRefreshing(false);
        // A null response, or one with no contents, removes the adapter, so no stale results
        // remain, and shows the no-results text.
        if (Objects.equal(response, null) || CollectionUtils.isEmpty(response.getContents())) {
            listView.setAdapter(null);
            showPlaceholder(R.string.search_no_results);
            return;
        }
        // A new adapter for every first page discards the results of the previous search.
        SearchForUsersListAdapter adapter = new SearchForUsersListAdapter(this, response, this);
        listView.setAdapter(adapter);
        // The adapter pauses avatar loading while the list scrolls.
        listView.setOnScrollListener(adapter);
        ViewUtil.hideViews(View.GONE, emptyPlaceholder);
        ViewUtil.showViews(listView);
    }

    private void showPlaceholder(int messageId) {
        emptyPlaceholder.setText(messageId);
        ViewUtil.hideViews(View.GONE, listView);
        ViewUtil.showViews(emptyPlaceholder);
    }

    @Override
    public void onSearchForUsersRequestError(BaseResponse response) {
        isRefreshing(false);
        // -1 shows the message carried in the response's error. A 401 whose message is
        // token_expired keeps the spinner on and renews the token; any other 401, and every other
        // status, shows the search error text.
        switch (response.getStatus()) {
            case -1:
                MessageUtil.showRequestError(this, response.getError().getMessage());
                break;
            case 401:
                if (Objects.equal("token_expired", response.getError().getMessage())) {
                    isRefreshing(true);
                    renewAccessToken(this);
                } else {
                    MessageUtil.showGenericMessage(this, getString(R.string.ERROR_SEARCHING_FOR_USERS));
                }
                break;
            default:
                MessageUtil.showGenericMessage(this, getString(R.string.ERROR_SEARCHING_FOR_USERS));
                break;
        }
    }

    @Override
    public void onAccessTokenRequested() {
        // Reruns the search with the stored query, starting again from page 0.
        search();
    }

    @Override
    public void onAccessTokenRequestError(BaseResponse response) {
        isRefreshing(false);
        ErrorHelper.displayAccessTokenRequestError(this, response);
    }

    /**
     * This screen never asks for a reset token, so this does nothing.
     */
    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {
    }

    /**
     * A result has the contact's keys (id, name, username, avatar), so its JSON is the extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ContactCard.class);
        // The item comes from the adapter of the list that was tapped, at the tapped position.
        intent.putExtra(ContactCard.CONTACT, ParseUtil.parseObjectToJson(parent.getAdapter().getItem(position)));
        startActivity(intent);
        animateScreenTransition();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryUtil.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Util.cancelRequests(searchRequest);
        // Cancelling also clears the spinner, so it is not left turning for a request that was
        // stopped.
        isRefreshing(false);
        FlurryUtil.endSession(this);
    }
}
