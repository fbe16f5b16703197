/*
 * Shows received cards in a grid that loads more pages as it is scrolled. Binding the last loaded
 * cell, while the server total is still higher and no request is out, asks for the next page with
 * cardCount as the offset. The reply is appended to the same list and the grid is refreshed. Each
 * card's options button opens the inherited popup: option 0 shows a report dialog, and option 1
 * confirms and then deletes the card at selectedPosition. Thumbnails are skipped while the grid
 * moves and filled in when it goes idle. An expired token is renewed through the base class, and
 * the page is fetched again in onAccessTokenRequested.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviro.androidframework.util.image.ImageUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.helpers.ErrorHelper;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.ContactsChangeListener;
import com.miviro.bink.interfaces.DeleteCardRequestListener;
import com.miviro.bink.interfaces.MyReceivedCardsRequestListener;
import com.miviro.bink.interfaces.SwipeToRefreshListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.CardsResponse;
import com.miviro.bink.requests.DeleteCardRequest;
import com.miviro.bink.requests.MyReceivedCardsRequest;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.fragments.Contacts;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class CardGridViewAdapter extends BaseGridViewAdapter implements View.OnClickListener,
                                                                        AbsListView.OnScrollListener,
                                                                        AuthorizationTokenRequestListener,
                                                                        DeleteCardRequestListener,
                                                                            MyReceivedCardsRequestListener {
    private static final String logTag = AppLogUtil.getTag(CardGridViewAdapter.class);

    /**
     * Cast to Home when deleting, so deleting only works when the host is a Home activity.
     */
    final Context context;
    private LayoutInflater inflater;

    /**
     * Its getCount() is the server total that paging compares against; it is set only in the
     * constructor, so the total stays as first received.
     */
    private CardsResponse cardsResponse;

    /**
     * True during a touch scroll or a fling; bindView then leaves the thumbnail as it is, so a
     * recycled cell can show the previous card's image until the idle rebind.
     */
    private boolean scrolling;

    private ContactsChangeListener contactsChangeListener;

    /**
     * Kept equal to cards.size() after each append and delete; it is the offset for the next page
     * and marks the last loaded cell.
     */
    private int cardCount;
    /**
     * Selects occupation-first text in each cell and the occupation-ordered page request.
     */
    private boolean showDetails;
    /**
     * cards is the response's own list, changed in place; pendingCards holds the page most
     * recently received.
     */
    private List<Card> cards, pendingCards;

    /**
     * -1 means no card is selected; it is set from the options button tag and reset after each
     * delete reply.
     */
    private int selectedPosition = -1;

    /**
     * Leaves cards null, so getCount reports 0.
     */
    public CardGridViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * cardsResponse.getContents() must not be null, because size() is called on it; cards refers
     * to that same list, not a copy.
     */
    public CardGridViewAdapter(Context context, CardsResponse cardsResponse, SwipeToRefreshListener refreshListener, ContactsChangeListener contactsChangeListener, boolean showDetails) {
        this.context = context;
        this.cardsResponse = cardsResponse;
        this.contactsChangeListener = contactsChangeListener;
        this.cards = cardsResponse.getContents();
        this.cardCount = cardsResponse.getContents().size();
        this.swipeToRefreshListener = refreshListener;
        this.showDetails = showDetails;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // inherited methods

    @Override
    public int getCount() {
        // A null or empty list counts as 0 items.
        return !CollectionUtils.isEmpty(cards) ? cards.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Card card = cards.get(position);
        CardGridItemHolder grid;
        // With no view to recycle, inflate one and cache its children in a holder stored as the
        // tag; a recycled view reuses that holder.
        if (Objects.equal(view, null)) {
            view = inflater.inflate(R.layout.row_card_grid_item, parent, false);
            grid = new CardGridItemHolder();
            bindViews(view, grid);
            view.setTag(grid);
        }
        else {
            grid = (CardGridItemHolder)view.getTag();
        }
        bindView(card, grid, position);

        // last loaded card reached while the server still has more and no page is on its way
        if (position + 1 == cardCount && cardCount < cardsResponse.getCount() && !loading) {
            // Example: with 20 cards loaded and a server total of 45, binding position 19 requests
            // the page from offset 20. loading then stays true until the reply, so binding
            // position 19 again does not send another request.
            loadMoreCards();
        }

        return view;
    }

    // private methods

    private void bindView(Card card, CardGridItemHolder grid, int position) {
        if (!scrolling) {
            // Only the first thumb's file id is loaded, together with the card's access key; a
            // missing list or an empty id shows the loading drawable instead.
            if (!CollectionUtils.isEmpty(card.getThumbs()) && !Strings.isNullOrEmpty(card.getThumbs().get(0).getFileId())) {
                Util.loadCardGridItemThumb(context, card.getThumbs().get(0).getFileId(), card.getAccessKey(), grid.thumb,
                        R.drawable.ic_card_thumb_error, R.drawable.ic_card_thumb_loading);
            }
            else {
                ImageUtil.setImageViewBackground(grid.thumb, context.getResources().getDrawable(R.drawable.ic_card_thumb_loading));
            }
        }
        // The position goes on the options button so onClick knows which card was chosen.
        grid.options.setTag(position);

        // In detail mode the occupation comes first and the name second; otherwise only the
        // primary line is set.
        if (showDetails) {
            grid.primaryText.setText(card.getOccupation());
            grid.secondaryText.setText(card.getName());
        }
        else {
            grid.primaryText.setText(card.getName());
        }
    }

    /**
     * loading is set before the request, so binds that happen before the reply do not start a
     * second page.
     */
    private void loadMoreCards() {
        loading = true;
        swipeToRefreshListener.isRefreshing(true);
        fetchCards();
    }

    private void fetchCards() {
        // The occupation grid (showDetails) pages in its own order.
        if (showDetails) {
            new MyReceivedCardsRequest(context, logTag, this).requestMyReceivedCardsByOccupation(cardCount);
        } else {
            new MyReceivedCardsRequest(context, logTag, this).requestMyReceivedCards(cardCount);
        }
    }

    /**
     * Inserts from index cardCount, just after the last loaded card; for example 20 loaded plus 20
     * received gives cardCount 40.
     */
    private void addPendingCards() {
        int i = cardCount;
        for (Card card : pendingCards) {
            cards.add(i, card);
            i++;
        }

        cardCount = cards.size();

        // Redraws the grid so the new cells appear and the new last cell can trigger the next
        // page.
        notifyDataSetChanged();
    }

    private void bindViews(View view, CardGridItemHolder grid) {
        grid.thumb = (ImageView) ViewUtil.findById(view, R.id.imageViewThumb);
        grid.options = (ImageView) ViewUtil.findById(view, R.id.imageViewOptions);
        // This one listener serves every cell's options button; the button's tag tells the cells
        // apart.
        grid.options.setOnClickListener(this);
        grid.primaryText = (TextView) ViewUtil.findById(view, R.id.textViewName);
        grid.secondaryText = (TextView) ViewUtil.findById(view, R.id.textViewOccupation);
    }

    private void showDeleteConfirmation() {
        new MaterialDialog.Builder(context)
                .content(R.string.dialog_message_confirm_delete_card)
                .positiveText(R.string.dialog_positive_confirm_delete_card)
                .negativeText(R.string.dialog_negative)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        deleteSelectedCard();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).show();
    }

    /**
     * selectedPosition has to be a valid index here; it comes from the options button that opened
     * the popup.
     */
    final void deleteSelectedCard() {
        ((Home)context).showWaitDialog(((Home) context).getSupportFragmentManager(), AppLogUtil.getTag(Contacts.class));
        new DeleteCardRequest(context, logTag, this).deleteReceivedCard(cards.get(selectedPosition).getId());
    }

    // inherited methods

    @Override
    public void onClick(View view) {
        // The tag is the Integer position stored by bindView.
        selectedPosition = (Integer) view.getTag();
        configureListPopupWindow(context, view);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Going idle clears the flag and redraws, so visible cells load the thumbnails skipped
        // while scrolling.
        switch (scrollState) {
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

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onAccessTokenRequested() {
        // Called after a token renewal: it refetches from the same offset, and loading and the
        // spinner are still on from handleRequestError.
        fetchCards();
    }

    @Override
    public void onRenewPasswordAccessTokenRequested(String accessToken) {

    }

    @Override
    public void onAccessTokenRequestError(BaseResponse baseResponse) {
        // Clearing loading lets a later bind of the last cell try the page again.
        loading = false;
        swipeToRefreshListener.isRefreshing(false);
        ErrorHelper.displayAccessTokenRequestError(context, baseResponse);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the index in the card_options array: 0 reports, 1 deletes.
        listPopupWindow.dismiss();
        switch(position) {
            case 0:
                new MaterialDialog.Builder(context)
                        .title(R.string.dialog_title_report_card)
                        .content(R.string.dialog_content_report_card)
                        .positiveText(R.string.dialog_positive_report_card)
                        .negativeText(R.string.dialog_negative_report_card)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {

                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // Only the negative button acts: it opens this address in a viewer
                                // with ACTION_VIEW. The positive and neutral buttons do nothing.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://website.example/"));
                                context.startActivity(intent);
                            }
                        }).show();
                break;
            case 1:
                showDeleteConfirmation();
                break;
        }
    }

    @Override
    public void onDeleteCardRequested() {
        ((Home)context).dismissWaitDialog();
        // The card is removed locally only when one is selected; cardCount follows the new size.
        if (!Objects.equal(selectedPosition, -1)) {
            cards.remove(selectedPosition);
            cardCount = cards.size();
            notifyDataSetChanged();
        }
        // The listener is told even when no card was removed locally.
        contactsChangeListener.onChange();
        selectedPosition = -1;
    }

    @Override
    public void onDeleteCardRequestError(BaseResponse baseResponse) {
        ((Home)context).dismissWaitDialog();
        // On failure the list stays unchanged and only the selection is cleared.
        selectedPosition = -1;
        MessageUtil.showGenericMessage(context, context.getResources().getString(R.string.error_generic_delete_card));
    }

    @Override
    public void onMyReceivedCardsRequested(CardsResponse response) {
        // An empty page adds nothing but still clears loading; if cardCount is still below the
        // server total, the next bind of the last cell asks again.
        if (!CollectionUtils.isEmpty(response.getContents())) {
            pendingCards = response.getContents();
            addPendingCards();
        }
        loading = false;
        swipeToRefreshListener.isRefreshing(false);
    }

    @Override
    public void onMyReceivedCardsRequestError(BaseResponse baseResponse) {
        // The base class renews the token on an expired-token 401, which leads back to
        // onAccessTokenRequested.
        handleRequestError(context, baseResponse, this);
    }
}
