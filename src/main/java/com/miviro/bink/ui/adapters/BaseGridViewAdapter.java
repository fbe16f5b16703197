/*
 * Base for grid adapters: it reports no items and no views, and gives subclasses two helpers. One
 * helper opens a modal options popup anchored at a clicked view and sends the chosen row to this
 * adapter's onItemClick. The other handles a failed page request: it stops the refresh spinner and
 * clears loading, and on a 401 with the message "token_expired" it turns both back on and asks the
 * hosting BaseActivity to renew the token with the given listener. Subclasses share the loading
 * flag with their own paging code and must set swipeToRefreshListener before handleRequestError
 * runs.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.miviro.bink.R;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.SwipeToRefreshListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.ui.activities.BaseActivity;
import com.miviro.bink.util.MessageUtil;
import com.google.common.base.Objects;

public class BaseGridViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    // protected fields
    protected ListPopupWindow listPopupWindow;

    /**
     * Called without a null check in handleRequestError, so a subclass has to assign it first.
     */
    protected SwipeToRefreshListener swipeToRefreshListener;

    /**
     * True while a page request is out, so binding the last loaded cell again does not repeat it.
     */
    protected boolean loading;

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

    // protected methods

    /**
     * Configure options dialog for the clicked view (a.k.a a card in this case)
     */
    protected void configureListPopupWindow(final Context context, View anchorView) {
        listPopupWindow = new ListPopupWindow(context);
        // Rows come from the card_options string array, so the index onItemClick receives is the
        // index in that array.
        listPopupWindow.setAdapter(new ArrayAdapter<String>(context, R.layout.simple_dropdown_list_item, R.id.textViewItem, context.getResources().getStringArray(R.array.card_options)));
        listPopupWindow.setAnchorView(anchorView);
        listPopupWindow.setWidth(context.getResources().getInteger(R.integer.width_card_options_dialog));
        listPopupWindow.setHeight(context.getResources().getInteger(R.integer.height_card_options_dialog));
        listPopupWindow.setModal(true);
        // Row clicks come back to this adapter's onItemClick, which subclasses override to act on
        // the chosen option.
        listPopupWindow.setOnItemClickListener(this);
        listPopupWindow.show();
    }

    protected void handleRequestError(Context context, BaseResponse baseResponse, AuthorizationTokenRequestListener authorizationTokenRequestListener) {
        // The spinner and the page request are stopped first and only restarted when a token
        // renewal is under way.
        swipeToRefreshListener.isRefreshing(false);
        loading = false;
        // Every status other than 401, and every 401 with any other error message, ends in the
        // generic error message.
        switch (baseResponse.getStatus()) {
            case 401:
                // A 401 response has to carry an error object, since getMessage is called on it
                // directly.
                if (Objects.equal("token_expired", baseResponse.getError().getMessage())) {
                    swipeToRefreshListener.isRefreshing(true);
                    // loading stays true until the retried request answers, which stops the paging
                    // check from firing a second page meanwhile; the context is cast to
                    // BaseActivity, so it must be one.
                    loading = true;
                    ((BaseActivity)context).renewAccessToken(authorizationTokenRequestListener);
                }
                else {
                    showGenericRefreshError(context);
                }
                break;
            default:
                showGenericRefreshError(context);
        }
    }

    protected void showGenericRefreshError(Context context) {
        MessageUtil.showGenericMessage(context, context.getResources().getString(R.string.error_generic));
    }
}
