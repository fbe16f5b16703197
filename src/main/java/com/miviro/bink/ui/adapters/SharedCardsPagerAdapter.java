/*
 * Supplies the pages of a pager that shows cards shared with the user, one inflated page per card,
 * and handles the clicks on those pages. Each page shows a card thumbnail that can flip between
 * front and back, a note editor backed by card requests, a panel of social site links, and an
 * options sheet whose entries call, text, mail, route, show notes or sites, delete the card, or
 * offer the app. Page views are kept by position so that click handlers can find the page the
 * pager currently shows, whose index is read from SharedCards. The context is cast to ContactCard
 * for wait dialogs and reloads, so the note and delete flows need that activity. Deleting keeps
 * the chosen index until the server answers, then drops the card and its side entry together and
 * rebuilds the pages.
 */
package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miviro.androidframework.util.image.ImageUtil;
import com.miviro.androidframework.util.intent.IntentUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.androidframework.util.mail.MailUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.interfaces.DeleteCardRequestListener;
import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.RequestCardResponse;
import com.miviro.bink.models.SiteType;
import com.miviro.bink.models.Thumb;
import com.miviro.bink.requests.CardRequest;
import com.miviro.bink.requests.DeleteCardRequest;
import com.miviro.bink.ui.activities.ContactCard;
import com.miviro.bink.ui.fragments.SharedCards;
import com.miviro.bink.util.CrashlyticsUtil;
import com.miviro.bink.util.MessageUtil;
import com.miviro.bink.util.Util;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONObject;

/**
 * The adapter is its own listener for page buttons, for the options sheet and for delete request
 * results, so one instance carries all three flows.
 */
public class SharedCardsPagerAdapter extends BasePagerAdapter implements DialogInterface.OnClickListener,
		View.OnClickListener, DeleteCardRequestListener {
	
	private static final String logTag = AppLogUtil.getTag(SharedCardsPagerAdapter.class);
	/**
	 * Index of the card awaiting server deletion, or -1 when none; it is set only after the user
	 * confirms and is reset to -1 when the request fails.
	 */
	int pendingDeletePosition = -1;
	/**
	 * Used for inflating, resources and intents; the note and delete code casts it to ContactCard.
	 */
	Context context;
	private List<Card> cards;
	/**
	 * Live page views keyed by position, filled in instantiateItem and cleared in destroyItem; a
	 * lookup for a page the pager has destroyed returns null.
	 */
	private SparseArray<View> views;
	/**
	 * Side currently shown for each card, "front" or "back", kept at the same index as cards; it
	 * stays null when cards is null or empty.
	 */
	private List<String> sides;
	/**
	 * Layouts of the page whose sites were last shown, written by showSites and read by
	 * bindSiteButtons.
	 */
	private RelativeLayout twitterLayout;
	private RelativeLayout facebookLayout;
	private RelativeLayout linkedinLayout;
	private RelativeLayout googlePlusLayout;
	
	public SharedCardsPagerAdapter(Context context, List<Card> cards) {
		this.context = context;
		this.cards = cards;
		views = new SparseArray<View>();
		initSides();
	}
	
	/**
	 * Starts every card on its front; with no cards, getCount reports zero pages.
	 */
	private void initSides() {
		if (!CollectionUtils.isEmpty(cards)) {
			sides = new ArrayList<String>();

			for (int i = 0; i < cards.size(); i++) {
				sides.add("front");
			}
		}
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero pages, the same as an empty one.
		return !CollectionUtils.isEmpty(cards) ? cards.size() : 0;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager rebuild all pages on notifyDataSetChanged,
		// so after a delete each page is bound again with its new index rather than keeping a
		// stale one.
		return POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without a parent and added to the container by hand below; the position tag and
		// the views entry tie the page to its card index.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);View view = inflater.inflate(R.layout.shared_card_pager_item, null);
		view.setTag(position);
		bindViews(view, position);
		container.addView(view, 0);
		views.put(position , view);
		return view;
	}
	
	/**
	 * Wires one page: loads its front thumbnail, resets its side and sends the five buttons to the
	 * adapter's shared onClick.
	 */
	private void bindViews(View view, int position) {
		ImageView thumbImageView = (ImageView) ViewUtil.findById(view, R.id.thumb_image_view);
		ImageView optionsImageView = (ImageView) ViewUtil.findById(view, R.id.options_image_view);
		ImageView flipImageView = (ImageView) ViewUtil.findById(view, R.id.flip_image_view);
		ImageView hideSitesImageView = (ImageView) ViewUtil.findById(view, R.id.hide_sites_image_view);
		ImageView editNoteImageView = (ImageView) ViewUtil.findById(view, R.id.edit_note_image_view);
		ImageView saveNoteImageView = (ImageView) ViewUtil.findById(view, R.id.save_note_image_view);
		loadFrontThumb(position, thumbImageView);
		// A page is built on its front, so a card flipped before its page was destroyed starts
		// again from the front.
		sides.set(position, "front");
		optionsImageView.setOnClickListener(this);
		flipImageView.setOnClickListener(this);
		hideSitesImageView.setOnClickListener(this);
		editNoteImageView.setOnClickListener(this);
		saveNoteImageView.setOnClickListener(this);
		// A tap on the page outside the buttons opens the current card in full screen through
		// SharedCards.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedCards.openCardInFullScreen();
			}
		});

	}
	
	/**
	 * Same as loadThumb for the front side, except that nothing is drawn when the card list is
	 * empty.
	 */
	private void loadFrontThumb(int position, ImageView imageView) {
		if (!CollectionUtils.isEmpty(cards)) {
			String thumbUrl = getThumbUrl(position, "front");

			// A card with no private front thumb gets the square placeholder, and the missing
			// thumb is logged and reported as an exception.
			if (!Strings.isNullOrEmpty(thumbUrl)) {
				loadThumb(imageView, thumbUrl);
			} else {
				ImageUtil.setImageViewBackground(imageView, context.getResources()
						.getDrawable(R.drawable.card_placeholder_square));
				AppLogUtil.e(logTag, "Card created without thumb.");
				CrashlyticsUtil.logException(new Exception(logTag + "Card created without a thumb."));
			}
		}
	}
	
	/**
	 * Loads the URL with the placeholder images passed to ImageUtil; a null or empty URL, which
	 * getThumbUrl returns when no thumb matches, shows the square placeholder and is reported.
	 */
	private void loadThumb(ImageView imageView, String thumbUrl) {
		if (!Strings.isNullOrEmpty(thumbUrl)) {
			ImageUtil.loadImage(context, thumbUrl, R.drawable.card_placeholder, R
					.drawable
					.card_placeholder_square, imageView);
		} else {
			ImageUtil.setImageViewBackground(imageView, context.getResources()
					.getDrawable(R.drawable.card_placeholder_square));
			AppLogUtil.e(logTag, "Card created without thumb.");
			CrashlyticsUtil.logException(new Exception(logTag + "Card created without a thumb."));
		}
	}
	
	/**
	 * Returns the URL of the first thumb that is private and on the given side, or null when none
	 * matches.
	 */
	private String getThumbUrl(int position, String side) {
		String thumbUrl = null;
		List<Thumb> thumbs = cards.get(position).getThumbs();

		for (Thumb thumb : thumbs) {
			if (Objects.equal(thumb.getAccess(), "private") && Objects.equal(thumb.getSide(), side)) {
				// The template's placeholders are replaced by the thumb's file id, the stored
				// access token and the card's access key; for example, a private back thumb with
				// file id 7 yields host + "/uploads/7?access_token=" + token + "&access_key=" +
				// key.
				thumbUrl = Util.getHost() + "/uploads/{id}?access_token={accessToken}&access_key={accessKey}";
				thumbUrl = thumbUrl
						.replace("{id}", thumb.getFileId())
						.replace("{accessToken}", Util.readAccessToken(context))
						.replace("{accessKey}", cards.get(position).getAccessKey());
				// Stops at the first match, so with two private thumbs for the same side the
				// earlier one wins.
				break;
			}
		}

		return thumbUrl;
	}
	
	/**
	 * Shows the opposite side and records it in sides. A card without a back thumb shows the
	 * square placeholder but is still marked "back", so the next flip returns to the front.
	 */
	private void flipCard(View view, int position) {
		ImageView imageView = (ImageView) ViewUtil.findById(view, R.id.thumb_image_view);
		if (Objects.equal(sides.get(position), "front")) {
			loadThumb(imageView, getThumbUrl(position, "back"));
			sides.set(position, "back");
		} else {
			loadThumb(imageView, getThumbUrl(position, "front"));
			sides.set(position, "front");
		}
	}
	
	/**
	 * Drops the page from the container and from views so that position lookups do not reach a
	 * removed page.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		views.remove(position);
	}
	
	/**
	 * Every page's buttons share this handler, which acts on the page the pager shows now, found
	 * through SharedCards, rather than on the page that holds the pressed button.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.flip_image_view:
				flipCard(views.get(SharedCards.getCurrentPagerItem()), SharedCards.getCurrentPagerItem());
				break;
			case R.id.options_image_view:
				configureBottomSheet(context, context.getResources().getString(R.string.title_options), R.menu
						.shared_card, this);
				break;
			case R.id.hide_sites_image_view:
				hideSites(views.get(SharedCards.getCurrentPagerItem()));
				break;
			// The edit-note button calls showNoteView, which hides the note layout and shows the
			// main layout.
			case R.id.edit_note_image_view:
				showNoteView(views.get(SharedCards.getCurrentPagerItem()));
				break;
			// Sends the text now in the current page's note field to the server for the current
			// card.
			case R.id.save_note_image_view:
				saveNote(views.get(SharedCards.getCurrentPagerItem()), cards.get(SharedCards.getCurrentPagerItem()));
				break;
			default:
				break;
		}
	}
	
	/**
	 * The selected option arrives as which and is matched against menu item ids in handleOption.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		handleOption(which);
	}
	
	/**
	 * Each option acts on the card at the pager's current index; an id that matches no case does
	 * nothing.
	 */
	private void handleOption(int itemId) {
		switch (itemId) {
			case R.id.call_phone_item:
				callPhone(cards.get(SharedCards.getCurrentPagerItem()));
				break;
			case R.id.send_sms_item:
				sendSms(cards.get(SharedCards.getCurrentPagerItem()));
				break;
			case R.id.send_mail_item:
				sendEmail(cards.get(SharedCards.getCurrentPagerItem()));
				break;
			case R.id.route_item:
				openRoute(cards.get(SharedCards.getCurrentPagerItem()));
				break;
			case R.id.show_notes_item:
				fetchNote(views.get(SharedCards.getCurrentPagerItem()), cards.get(SharedCards.getCurrentPagerItem()));
				break;
			case R.id.show_sites_item:
				showSites(views.get(SharedCards.getCurrentPagerItem()), SharedCards.getCurrentPagerItem());
				break;
			case R.id.delete_item:
				confirmDelete(SharedCards.getCurrentPagerItem());
				break;
			case R.id.want_app_item:
				onWantAppRequested();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Opens the mail client addressed to the first email on the card, or to no one when the card
	 * has none.
	 */
	private void sendEmail(Card card) {
		if (MailUtil.isMailClientInstalled(context)) {
			MailUtil.openMailClient(context, !CollectionUtils.isEmpty(card.getEmails()) ? card.getEmails().get(0) : "", "", "", context.getResources().getString(R
					.string.send_email));
		} else {
			MessageUtil.showGenericMessage(context, context.getResources().getString(R.string
					.error_no_email_app));
		}
	}
	
	/**
	 * Dials the first phone number only; hasPhone checks that same entry.
	 */
	private void callPhone(Card card) {
		if (hasPhone(card)) {
			IntentUtil.startTelephoneCallActivity(context, card.getPhones().get(0).getNumber());
		} else {
			MessageUtil.showGenericMessage(context, context.getResources().getString(R.string
					.error_no_phone_number));
		}
	}
	
	private void sendSms(Card card) {
		if (hasPhone(card)) {
			IntentUtil.startSmsActivity(context, card.getPhones().get(0).getNumber());
		} else {
			MessageUtil.showGenericMessage(context, context.getResources().getString(R.string
					.error_no_phone_number));
		}
	}
	
	/**
	 * Only the first phone is checked: phones [null, "555"] gives false even though a later entry
	 * has a number.
	 */
	private boolean hasPhone(Card card) {
		return !CollectionUtils.isEmpty(card.getPhones())
				&& !Objects.equal(card.getPhones().get(0), null)
				&& !Strings.isNullOrEmpty(card.getPhones().get(0).getNumber());
	}
	
	/**
	 * Routes to the first address's coordinates; hasAddress makes sure that entry and its location
	 * are present.
	 */
	private void openRoute(Card card) {
		if (hasAddress(card)) {
			IntentUtil.startRouteActivity(context, card.getAddress().get(0).getLocation().getLatitude(), card
					.getAddress().get(0).getLocation().getLongitude());
		} else {
			MessageUtil.showGenericMessage(context, context.getResources().getString(R.string
					.error_no_address));
		}
	}
	
	/**
	 * As in hasPhone, only the first address counts, and an address without a location fails the
	 * check.
	 */
	private boolean hasAddress(Card card) {
		return !CollectionUtils.isEmpty(card.getAddress())
				&& !Objects.equal(card.getAddress().get(0), null)
				&& !Objects.equal(card.getAddress().get(0).getLocation(), null);
	}
	
	private void onWantAppRequested() {
		showWantAppDialog();
	}
	
	/**
	 * Only the negative button acts, opening a web page through an ACTION_VIEW intent; the
	 * positive and neutral callbacks do nothing.
	 */
	private void showWantAppDialog() {
		new MaterialDialog.Builder(context)
				.title(R.string.want_app_title)
				.content(R.string.want_app_content)
				.positiveText(R.string.want_app_positive)
				.negativeText(R.string.want_app_negative)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						
					}
					
					@Override
					public void onNeutral(MaterialDialog dialog) {
						
					}
					
					@Override
					public void onNegative(MaterialDialog dialog) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cards-app.example/"));
						context.startActivity(intent);
					}
				})
				.show();
	}
	
	private void fetchNote(View view, Card card) {
		requestNote(view, card.getId());
	}
	
	/**
	 * Shows a wait dialog on ContactCard and then fetches the card; both response paths dismiss it
	 * before anything else.
	 */
	private void requestNote(final View view, String id) {
		((ContactCard) context).showWaitDialog(((ContactCard) context).getSupportFragmentManager(), "CONTACT_CARD");
		new CardRequest(context, logTag) {
			
			@Override
			public void onResponse(JSONObject response) {
				((ContactCard) context).dismissWaitDialog();
				RequestCardResponse requestCardResponse = (RequestCardResponse) ParseUtil.parseJsonToObject(response
						.toString(), RequestCardResponse.class);
				// Reads the notes of the first card in the parsed response and opens the editor
				// with them.
				showNoteEditor(view, requestCardResponse.getContents().get(0).getCard().getNotes());
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				((ContactCard) context).dismissWaitDialog();
				MessageUtil.showGenericRequestError(context);
			}
		}.getCardNote(id);
	}
	
	/**
	 * A null or empty note leaves the field's earlier text in place; the main layout is then
	 * swapped for the note layout.
	 */
	private void showNoteEditor(View view, String note) {
		FrameLayout mainLayout = (FrameLayout) ViewUtil.findById(view, R.id.main_layout);
		RelativeLayout noteLayout = (RelativeLayout) ViewUtil.findById(view, R.id.note_layout);
		
		if (!Strings.isNullOrEmpty(note)) {
			EditText editText = (EditText) ViewUtil.findById(view, R.id.note_edit_text);
			editText.setText(note);
		}

		mainLayout.setVisibility(View.GONE);
		noteLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A field whose text is null sends nothing; an empty field is still sent, which saves an empty
	 * note.
	 */
	private void saveNote(View view, Card card) {
		EditText editText = (EditText) ViewUtil.findById(view, R.id.note_edit_text);
		if (!Objects.equal(editText.getText(), null)) {
			updateNote(card.getId(), editText.getText().toString());
		}
	}
	
	/**
	 * On success or failure, the wait dialog is dismissed and the user gets a message.
	 */
	private void updateNote(String id, String content) {
		((ContactCard) context).showWaitDialog(((ContactCard) context).getSupportFragmentManager(), "CONTACT_CARD");
		new CardRequest(context, logTag) {
			
			@Override
			public void onResponse(JSONObject response) {
				((ContactCard) context).dismissWaitDialog();
				MessageUtil.showGenericMessage(context, context.getResources().getString(R.string
						.msg_note_updated));
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				((ContactCard) context).dismissWaitDialog();
				MessageUtil.showGenericMessage(context, context.getResources().getString(R.string
						.error_note_updating));
			}
		}.setCardNote(id, content);
	}
	
	/**
	 * Returns the page from the note editor to the main layout.
	 */
	private void showNoteView(View view) {
		FrameLayout mainLayout = (FrameLayout) ViewUtil.findById(view, R.id.main_layout);
		RelativeLayout noteLayout = (RelativeLayout) ViewUtil.findById(view, R.id.note_layout);

		noteLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The site layouts are stored in fields for bindSiteButtons, so they belong to the page shown
	 * last. All four are disabled first, so only sites found on this card are enabled again.
	 */
	private void showSites(View view, int position) {
		final FrameLayout mainLayout = (FrameLayout) ViewUtil.findById(view, R.id.main_layout);
		final FrameLayout sitesLayout = (FrameLayout) ViewUtil.findById(view, R.id.sites_layout);
		final Card card = cards.get(position);
		twitterLayout = (RelativeLayout) ViewUtil.findById(view, R.id.twitter_layout);
		facebookLayout = (RelativeLayout) ViewUtil.findById(view, R.id.facebook_layout);
		linkedinLayout = (RelativeLayout) ViewUtil.findById(view, R.id.linkedin_layout);
		googlePlusLayout = (RelativeLayout) ViewUtil.findById(view, R.id.google_plus_layout);

		mainLayout.setVisibility(View.GONE);
		sitesLayout.setVisibility(View.VISIBLE);

		Util.disableViews(twitterLayout, facebookLayout, linkedinLayout, googlePlusLayout);

		if (!CollectionUtils.isEmpty(card.getSites())) {
			bindSiteButtons(card);
		}
	}
	
	/**
	 * Returns the page from the sites panel to the main layout; the site layouts keep their last
	 * binding.
	 */
	private void hideSites(View view) {
		FrameLayout mainLayout = (FrameLayout) ViewUtil.findById(view, R.id.main_layout);
		FrameLayout sitesLayout = (FrameLayout) ViewUtil.findById(view, R.id.sites_layout);

		sitesLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Checks each site against the types in a fixed order and enables the first layout whose type
	 * matches; when two sites share a type, the later one's URL stays on that layout.
	 */
	private void bindSiteButtons(final Card card) {
		for (int j = 0; j < card.getSites().size(); j++) {

			// Copied into a final variable so each listener opens the URL of its own site.
			final int position = j;
			if (isSiteValid(card, j, SiteType.TWITTER.toString())) {
				enableSiteView(twitterLayout);
				twitterLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openWebsite(card.getSites().get(position).getUrl());
					}
				});
			} else if (isSiteValid(card, j, SiteType.FACEBOOK.toString())) {
				enableSiteView(facebookLayout);
				facebookLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openWebsite(card.getSites().get(position).getUrl());
					}
				});
			} else if (isSiteValid(card, j, SiteType.LINKEDIN.toString())) {
				enableSiteView(linkedinLayout);
				linkedinLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openWebsite(card.getSites().get(position).getUrl());
					}
				});
			} else if (isSiteValid(card, j, SiteType.GOOGLE_PLUS.toString())) {
				enableSiteView(googlePlusLayout);
				googlePlusLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openWebsite(card.getSites().get(position).getUrl());
					}
				});
			}
		}
	}
	
	/**
	 * Compares the site's type with the SiteType's toString value and requires a non-empty URL.
	 */
	private boolean isSiteValid(Card card, int position, String siteType) {
		return Objects.equal(siteType, card.getSites().get(position).getType())
				&& !Strings.isNullOrEmpty(card.getSites().get(position).getUrl());
	}
	
	/**
	 * The adapter set as listener here is replaced at once by the listener that bindSiteButtons
	 * attaches.
	 */
	private void enableSiteView(View view) {
		Util.enableViews(view);
		view.setOnClickListener(this);
	}
	
	/**
	 * Any exception from starting the web intent becomes an error message and a log entry instead
	 * of propagating.
	 */
	private void openWebsite(String url) {
		try {
			IntentUtil.startWebActivity(context, url);
		} catch (Exception ex) {
			MessageUtil.showGenericMessage(context, context.getResources().getString(R.string
					.error_invalid_website));
			AppLogUtil.e(logTag, ex.getMessage());
		}
	}
	
	/**
	 * The position is captured when the dialog opens, so the card deleted is the one current then,
	 * even if the pager moves before OK; cancel leaves pendingDeletePosition unchanged.
	 */
	private void confirmDelete(final int position) {
		new MaterialDialog.Builder(context)
				.content(R.string.confirm_card_delete)
				.positiveText(R.string.ok)
				.negativeText(R.string.cancel)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						pendingDeletePosition = position;
						deleteCard();
					}
					
					@Override
					public void onNegative(MaterialDialog dialog) {
						
					}
				})
				.show();
	}
	
	/**
	 * Needs pendingDeletePosition to hold a valid index; the result comes back to this adapter
	 * through onDeleteCardRequested or onDeleteCardRequestError.
	 */
	final void deleteCard() {
		((ContactCard) context).showWaitDialog(((ContactCard) context).getSupportFragmentManager(), "CONTACT_CARD");
		new DeleteCardRequest(context, logTag, this).deleteReceivedCard(cards.get(pendingDeletePosition).getId());
	}
	
	@Override
	public void onDeleteCardRequested() {
		// With a pending index, the card and its side are removed at the same index so the two
		// lists stay aligned, and the pages are rebuilt; the wait dialog is dismissed and
		// ContactCard reloads the pager in either case.
		if (!Objects.equal(pendingDeletePosition, -1)) {
			cards.remove(pendingDeletePosition);
			sides.remove(pendingDeletePosition);
			notifyDataSetChanged();
		}

		((ContactCard) context).dismissWaitDialog();
		((ContactCard) context).loadViewPagerContents();

	}
	
	@Override
	public void onDeleteCardRequestError(BaseResponse baseResponse) {
		// Clearing the index means that a later success callback without a new confirmation
		// removes nothing.
		pendingDeletePosition = -1;
		((ContactCard) context).dismissWaitDialog();
		MessageUtil.showGenericMessage(context, context.getResources().getString(R.string
				.error_card_delete));
	}
}
