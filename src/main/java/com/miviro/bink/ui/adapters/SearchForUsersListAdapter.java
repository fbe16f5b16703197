/*
 * Shows user search results in a list and fetches further pages as the user reaches the end. The
 * constructor takes the first page and the server's total count from one response. getView binds
 * each row, and on the last loaded row loadNextPage asks requestSearch for the next page at offset
 * loadedCount. The reply comes back to onSearchForUsersRequested, which appends it, or to
 * onSearchForUsersRequestError, which may renew the access token through the hosting
 * SearchForUsers activity and retry through onAccessTokenRequested. The loading flag and the
 * refresh indicator are set and cleared together on these paths, and scroll state decides whether
 * avatars load.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.SearchForUsersRequestListener;
import com.miviro.bink.interfaces.SwipeToRefreshListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.SearchForUsersResponse;
import com.miviro.bink.models.SearchForUsersResult;
import com.miviro.bink.requests.SearchForUsersRequest;
import com.miviro.bink.ui.activities.SearchForUsers;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Adapter to the list of SearchForUsers
 * 
 */
public class SearchForUsersListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, AuthorizationTokenRequestListener, SearchForUsersRequestListener {

    /*************************************************************************
     * CONSTANTS
     *************************************************************************/

    private static final String logTag = AppLogUtil.getTag(SearchForUsersListAdapter.class);

    /*************************************************************************
     * VARIABLES
     *************************************************************************/

    private final SearchForUsersResponse response;
    /**
     * Number of rows received so far, used both as the offset of the next request and to find the
     * row whose binding triggers it.
     */
    private int loadedCount;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Rows the list shows; each new page is inserted here, so getCount grows as pages arrive.
     */
    private final List<SearchForUsersResult> results;
    /**
     * True during a fling or touch scroll, when bindItem skips avatar loading.
     */
    private boolean scrolling;
    /**
     * True while a next-page request is out, so binding the last loaded row again does not repeat it.
     */
    private boolean loading;
    private final SwipeToRefreshListener refreshListener;
    /**
     * Latest page received, held until appendPendingResults copies it into results.
     */
    private List<SearchForUsersResult> pendingResults;

    /*************************************************************************
     * CONSTRUCTOR
     *************************************************************************/

    public SearchForUsersListAdapter(Context context, SearchForUsersResponse response, SwipeToRefreshListener refreshListener) {
        // The context must be a SearchForUsers activity, because requestSearch and token renewal
        // cast it to read the query and renew the token.
        this.context = context;
        this.response = response;
        this.results = response.getContents();
        // With a first page of 20 rows, the first follow-up request asks from offset 20.
        this.loadedCount = response.getContents().size();
        this.refreshListener = refreshListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*************************************************************************
     * OVERRIDDEN METHODS
     *************************************************************************/

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchForUsersResult searchForUsersResult = results.get(position);

        SearchForUsersViewHolder viewHolder;

        // A row view is inflated only when the list has none to recycle, and its holder rides in
        // the view's tag so recycled rows skip the view lookups.
        if (Objects.equal(convertView, null)) {
            convertView = inflater.inflate(R.layout.search_for_users_list_item, parent, false);
            viewHolder = new SearchForUsersViewHolder();
            findItemViews(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchForUsersViewHolder) convertView.getTag();
        }

        bindItem(searchForUsersResult, viewHolder);

        // Reaching the last loaded row triggers the next page, but only while the server's total
        // count is larger than what is loaded and no page is on its way.
        if (Objects.equal(position + 1, loadedCount) && !loading) {
            // Example: with 20 rows loaded and a total of 45, binding position 19 requests more,
            // and once 45 are loaded this check fails and paging stops.
            if (loadedCount < response.getCount()) {

                // Load next page of data
                loadNextPage();
            }
        }

        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any movement stops avatar loading, and going idle rebinds the visible rows through
        // notifyDataSetChanged so the skipped avatars load then.
        switch (scrollState) {
            case SCROLL_STATE_FLING:
                scrolling = true;
                break;

            case SCROLL_STATE_IDLE:
                scrolling = false;
                notifyDataSetChanged();
                break;

            case SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Do nothing
    }

    /**
     * Runs after a renewal started by a token_expired error succeeds, and loading is still true
     * from that path, so the retry goes out as the same page in progress.
     */
    @Override
    public void onAccessTokenRequested() {

        // Request the search again when we have a valid access token
        requestSearch();
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {
        /* Does not apply */
    }

    /**
     * The pending page is dropped and loading cleared, so binding the last row again can request
     * it anew.
     */
    @Override
    public void onAccessTokenRequestError(BaseResponse baseResponse) {
        // Error, stop refreshing
        loading = false;
        refreshListener.isRefreshing(false);
        ErrorHelper.displayAccessTokenRequestError(context, baseResponse);
    }

    @Override
    public void onSearchForUsersRequested(final SearchForUsersResponse response) {
        // CollectionUtils.isEmpty is true for null as well as empty, so such a reply adds no rows
        // and leaves loadedCount as it was.
        if (!CollectionUtils.isEmpty(response.getContents())) {
            pendingResults = response.getContents();
            appendPendingResults();
        }

        // Stop refreshing
        loading = false;
        refreshListener.isRefreshing(false);
    }

    @Override
    public void onSearchForUsersRequestError(final BaseResponse baseResponse) {

        // Stop refreshing
        loading = false;
        refreshListener.isRefreshing(false);

        // Only a 401 whose error message is exactly token_expired leads to renewal, and any other
        // 401 or status shows the generic error.
        switch (baseResponse.getStatus()) {
            case HttpURLConnection.HTTP_UNAUTHORIZED: // Request new access token
                if (Objects.equal("token_expired", baseResponse.getError().getMessage())) {

                    // Renew access token
                    loading = true;
                    // Loading goes back to true so that no second page request starts while the
                    // token is renewed and the search retried.
                    refreshListener.isRefreshing(true);
                    ((SearchForUsers) context).renewAccessToken(this);
                } else {
                    showErrorMessage();
                }
                break;

            default:
                showErrorMessage();
                break;
        }
    }

    /*************************************************************************
     * PRIVATE METHODS
     *************************************************************************/

    private void requestSearch() {
        // Sends the activity's current query with offset loadedCount, and the reply arrives at
        // this adapter's listener methods.
        new SearchForUsersRequest(context, logTag, this).searchForUsers(((SearchForUsers) context).getQuery(), loadedCount);
    }

    private void loadNextPage() {
        // Start refreshing
        loading = true;
        refreshListener.isRefreshing(true);

        requestSearch();
    }

    private void appendPendingResults() {
        // Inserts in page order at index loadedCount. Example: 20 loaded plus a page of 10 fills
        // indexes 20 to 29, and loadedCount becomes 30.
        int position = loadedCount;
        for (SearchForUsersResult searchForUsersResult : pendingResults) {
            results.add(position, searchForUsersResult);
            position += 1;
        }
        loadedCount = results.size();

        // Refresh the list with the data we have
        notifyDataSetChanged();
    }

    private void findItemViews(View view, SearchForUsersViewHolder viewHolder) {
        viewHolder.avatar = (ImageView) ViewUtil.findById(view, R.id.mini_avatar_mutual_connection_row_avatar);
        viewHolder.name = (TextView) ViewUtil.findById(view, R.id.full_name_mutual_connection_row_name_text_view);
        viewHolder.username = (TextView) ViewUtil.findById(view, R.id.full_name_mutual_connection_row_mutual_connections_text_view);
    }

    private void bindItem(SearchForUsersResult searchForUsersResult, SearchForUsersViewHolder viewHolder) {
        if (!scrolling) {
            Util.loadCircularImage(context, Util.getPublicImageURL(context, searchForUsersResult.getAvatar()), viewHolder.avatar, R.drawable.profile_default);
        }

        // Both texts are always set, with an empty string as fallback, so a recycled row never
        // keeps the previous user's text; of the name, only the given name is shown.
        viewHolder.name.setText(!Objects.equal(searchForUsersResult.getName(), null) ? searchForUsersResult.getName().getGivenName() : "");
        viewHolder.username.setText(!Objects.equal(searchForUsersResult.getUsername(), null) ? searchForUsersResult.getUsername() : "");
    }

    private void showErrorMessage() {
        MessageUtil.showGenericMessage(context, context.getResources().getString(R.string.ERROR_SEARCHING_FOR_USERS));
    }


}
