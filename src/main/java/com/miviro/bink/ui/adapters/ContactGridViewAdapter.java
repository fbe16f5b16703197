/*
 * Contact grid that loads more pages as it is scrolled. getView binds each contact's given name,
 * and its avatar only when not scrolling. Binding the last loaded contact while the server total
 * is higher and no request is out fetches the next page from contactCount. The reply is appended
 * to contacts, which is the same list that getCount and getView read through
 * response.getContents(), and the grid is redrawn. Failures go through the base
 * handleRequestError; after a token renewal, onAccessTokenRequested fetches the same offset again.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.MyContactsRequestListener;
import com.miviro.bink.interfaces.SwipeToRefreshListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Contact;
import com.miviro.bink.models.ContactResponse;
import com.miviro.bink.requests.MyContactsRequest;
import com.miviro.bink.util.Util;
import com.google.common.base.Objects;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ContactGridViewAdapter extends BaseGridViewAdapter implements View.OnClickListener, AbsListView.OnScrollListener,
                                                                    AuthorizationTokenRequestListener, MyContactsRequestListener {
    private static final String logTag = AppLogUtil.getTag(ContactGridViewAdapter.class);
    private final Context context;

    private LayoutInflater inflater;

    /**
     * True during a touch scroll or a fling; avatars are not loaded then.
     */
    private boolean scrolling;

    /**
     * The next page's offset and the index just past the last loaded contact; it equals
     * contacts.size() after each append.
     */
    private int contactCount;
    /**
     * Kept also as the base swipeToRefreshListener, which the inherited handleRequestError uses.
     */
    private SwipeToRefreshListener refreshListener;

    /**
     * Its getCount() is the server total; it is set only in the constructor, so the total stays as
     * first received.
     */
    private ContactResponse response;

    /**
     * Points to response.getContents(), so appends made here show up in getCount and getView.
     */
    private List<Contact> contacts;
    private List<Contact> pendingContacts;

    /**
     * Leaves response null, so getCount reports 0.
     */
    public ContactGridViewAdapter(Context context) {
        this.context = context;
    }

    public ContactGridViewAdapter(Context context, ContactResponse response, SwipeToRefreshListener refreshListener) {
        this.context = context;
        this.response = response;
        this.contacts = response.getContents();
        contactCount = response.getContents().size();
        this.refreshListener = refreshListener;
        this.swipeToRefreshListener = refreshListener;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // inherited methods

    @Override
    public int getCount() {
        // A null response or an empty contents list counts as 0.
        return !Objects.equal(response, null) && !CollectionUtils.isEmpty(response.getContents()) ? response.getContents().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return response.getContents().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Contact contact = response.getContents().get(position);
        ContactGridItemHolder grid;
        if (Objects.equal(view, null)) {
            view = inflater.inflate(R.layout.row_contact_grid_item, parent, false);
            grid = new ContactGridItemHolder();
            bindViews(view, grid);
            view.setTag(grid);
        }
        else {
            grid = (ContactGridItemHolder)view.getTag();
        }

        if (!scrolling) {
            // A recycled cell keeps its previous avatar until the idle redraw binds it again.
            Util.loadContactGridItemThumb(context, contact.getAvatar(), grid.thumb);
        }

        grid.name.setText(contact.getName().getGivenName());

        // last loaded contact reached while the server still has more and no page is on its way
        if (position + 1 == contactCount && contactCount < response.getCount() && !loading) {
            // Example: 30 contacts loaded with a server total of 31; binding position 29 fetches
            // from offset 30, and loading blocks a repeat until the reply.
            loadMoreContacts();
        }

        return view;
    }

    // private methods

    private void loadMoreContacts() {
        // Set before the request so binds that happen before the reply do not start a second
        // fetch.
        loading = true;
        refreshListener.isRefreshing(true);
        fetchContacts(contactCount);
    }

    private void fetchContacts(int skip) {
        new MyContactsRequest(context, logTag, this).requestMyContacts(skip);
    }

    private void bindViews(View view, ContactGridItemHolder grid) {
        grid.thumb = (ImageView) ViewUtil.findById(view, R.id.imageViewContactThumb);
        grid.name = (TextView) ViewUtil.findById(view, R.id.textViewContactName);
    }

    private void appendContacts() {
        // Inserts right after the last loaded contact; for example 30 plus 10 gives contactCount
        // 40.
        int i = contactCount;
        for (Contact contact : pendingContacts) {
            contacts.add(i, contact);
            i++;
        }

        contactCount = contacts.size();
        // The redraw shows the new cells, and the new last cell can start the next page.
        notifyDataSetChanged();
    }

    // inherited methods

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the contact options view opens the popup; onItemClick is inherited empty, so
            // choosing a row only closes the modal popup.
            case R.id.imageViewContactOptions:
                configureListPopupWindow(context, view);
        }
    }

    @Override
    public void onMyContactsRequested(ContactResponse response) {
        // An empty page adds nothing, but loading is still cleared so the last cell can ask again.
        if (!CollectionUtils.isEmpty(response.getContents())) {
            pendingContacts = response.getContents();
            appendContacts();
        }
        loading = false;
        refreshListener.isRefreshing(false);
    }

    @Override
    public void onMyContactsRequestError(BaseResponse baseResponse) {
        // An expired-token 401 is renewed by the base class, which then calls
        // onAccessTokenRequested.
        handleRequestError(context, baseResponse, this);
    }

    @Override
    public void onAccessTokenRequested() {
        // Fetches again from the same offset; loading and the spinner were left on by
        // handleRequestError.
        fetchContacts(contactCount);
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {

    }

    @Override
    public void onAccessTokenRequestError(BaseResponse baseResponse) {
        // Clearing loading lets a later bind of the last cell try the page again.
        loading = false;
        refreshListener.isRefreshing(false);
        ErrorHelper.displayAccessTokenRequestError(context, baseResponse);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            // Going idle redraws so visible cells load the avatars skipped while scrolling.
            case SCROLL_STATE_IDLE:
                scrolling = false;
                notifyDataSetChanged();
                break;
            case SCROLL_STATE_FLING:
                scrolling = true;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;
        }
    }
}
