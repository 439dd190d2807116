/*
 * Static helpers that drive the card wishlist's list screen and its card detail screen, with each
 * fragment forwarding its lifecycle calls and button actions here. The detail path resolves an
 * item (stored row, card holder or bare card name) in detailOnCreate, initDetail and
 * initDetailFromData, fills and wires the views in initDetailViewValues, and starts a price task
 * in setAllData; edits flow back through updateActualWishlistItemFromView into the database. The
 * list path builds its adapter, header, footer and click handling once in initMaster, guarded by
 * the fragment's init flag that masterOnActivityCreated, masterOnStart and masterOnResume check.
 * The list's dialogs and the remove, move and copy actions write to the database first and then
 * update the adapter. Shared state lives outside this class: the WishlistCardsDataSource instance,
 * default SharedPreferences, and each fragment's refresh AsyncTask, which is cancelled before a
 * new one is stored.
 */
package com.brilara.yugiohwishlist.lib.model.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.brilara.tcgutils.exception.NullActivityException;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.listener.AddCardListener;
import com.brilara.tcgutils.listener.EnlargeImageOnClickListener;
import com.brilara.tcgutils.listener.TitleOnLongClickListener;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.utils.GoogleAnalyticsTCGUtils;
import com.brilara.tcgutils.model.utils.TCGCardDialogBuilder;
import com.brilara.tcgutils.model.utils.TCGDateUtils;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils.ImageType;
import com.brilara.tcgutils.utils.interfaces.Callbacks;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.view.TCGWishlistItemArrayAdapter;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.interfaces.BitmapCache;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.listener.DecimalKeyListener;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.AndroidViewUtils;
import com.brilara.utils.ui.InternationalizedEnumSpinnerArrayAdapter;
import com.brilara.utils.ui.ScreenUtils;
import com.brilara.utils.ui.WhiteTextArrayAdapter;
import com.brilara.yugiohwishlist.lib.DetailFragmentActivity;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.WishlistFragmentDetail;
import com.brilara.yugiohwishlist.lib.WishlistFragmentDetailSupport;
import com.brilara.yugiohwishlist.lib.WishlistFragmentListMaster;
import com.brilara.yugiohwishlist.lib.WishlistFragmentListMasterSupport;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.dialog.CardDialogBuilder;
import com.brilara.yugiohwishlist.lib.listener.DrawerItemClickListener;
import com.brilara.yugiohwishlist.lib.listener.OnDetailItemSelected;
import com.brilara.yugiohwishlist.lib.model.CardCondition;
import com.brilara.yugiohwishlist.lib.model.CardHolder;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.Language;
import com.brilara.yugiohwishlist.lib.model.Rarity;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.view.AutoCompleteCardCursorAdapter;
import com.brilara.yugiohwishlist.lib.view.AutoCompleteCardCursorAdapterCompat;
import com.brilara.yugiohwishlist.lib.view.WishlistItemArrayAdapter;
import com.brilara.yugiohwishlist.lib.view.WishlistItemArrayAdapter.WishlistItemFilter;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentUtils {
	/**
	 * Log tag for the UtilsLogger calls, taken from the class's fully qualified name.
	 */
	protected static final String TAG = FragmentUtils.class.getName();

	/**
	 * The class holds only static members; throwing here stops instantiation even through
	 * reflection.
	 */
	private FragmentUtils() {
		throw new AssertionError("private constructor");
	}

	/**
	 * Only a positive value counts as present. For a positive value the text gets the value
	 * formatted with the store's currency and the store view is shown. For zero or a negative
	 * value the text is left as it was and the store view is hidden.
	 */
	public static void setViewVisibilityBasedOnValue(TextView view, View store, double value, StoreMode storeMode) {
		boolean isVisible = value > 0;
		if (isVisible) {
			view.setText(FormatTypeUtils.getValueWithCurrency(value, storeMode));
		}
		TCGImageUtils.setVisibility(store, isVisible);
	}

	/**
	 * When the item has no rarity yet, it takes the card holder's rarity code; the spinner is then
	 * moved to that rarity's ordinal. This works because initViewVars fills the rarity spinner
	 * from Rarity.values(), so each position equals the enum ordinal. A null view or a missing
	 * spinner or holder leaves everything unchanged; a non-null holder needs a non-null item,
	 * which is read without a check.
	 */
	public static void updateActualWishlistRarityView(View view, CardHolder cardHolder, WishlistItem actualWishlist) {
		if (view == null) {
			return;
		}
		Spinner rarityTitle = (Spinner) view.findViewById(R.id.detail_rarityTitle);
		if (rarityTitle != null && cardHolder != null) {
			UtilsLogger.debug(TAG, "updateActualWishlistRarityView: " + cardHolder.getRarity() + " - " + actualWishlist.getRarity());
			if (actualWishlist.getRarity().equals(Rarity.EMPTY)) {
				actualWishlist.setRarity(Rarity.getRarityFromCode(cardHolder.getRarity()));
			}
			rarityTitle.setSelection(actualWishlist.getRarity().ordinal());
		}
	}

	/**
	 * Picks the framework or support lookup for the list fragment hosted in the same activity. It
	 * returns null when framework fragments are unavailable and the activity is not a
	 * FragmentActivity, or when the lookup finds none.
	 */
	private static TCGMasterFragment findMasterFragment(Activity activity) {
		TCGMasterFragment masterFragment = null;
		if (CompatibilityUtils.isFragmentAvailable()) {
			masterFragment = WishlistFragmentListMaster.findMasterFragment(activity);
		} else if (activity instanceof FragmentActivity) {
			masterFragment = WishlistFragmentListMasterSupport.findMasterFragment((FragmentActivity) activity);
		}
		return masterFragment;
	}

	/**
	 * Fills every detail widget from the item and wires its listeners; the caller's drawable, when
	 * given, replaces the image download. Any exception is caught and logged at the end, so a
	 * failure part-way leaves the widgets filled up to that point.
	 */
	public static void initDetailViewValues(TCGDetailFragment fragment, TCGWishlistItem item, Drawable drawable) {
		try {
			View view = fragment.getView();
			// Only WishlistItem instances are shown, and only once the fragment's view exists;
			// otherwise nothing is touched.
			if (!(item instanceof WishlistItem) || view == null) {
				return;
			}
			// Outside free mode the ad view is removed from layout; in free mode it keeps whatever
			// visibility the layout gives it.
			if (!YuGiOhWishlist.isFreeMode()) {
				View viewById = view.findViewById(R.id.adView);
				if (viewById != null) {
					viewById.setVisibility(View.GONE);
				}
			}
			WishlistItem actualWishlist = (WishlistItem) item;
			ImageView image = fragment.getImageView();
			if (image != null) {
				// With no drawable from the caller the image is loaded for the item; a tap on the
				// image opens the enlarged picture at the item's image path either way.
				if (drawable == null) {
					ImageUtils.setWizardsImg(actualWishlist, image, ImageType.DetailFragment);
				} else {
					image.setImageDrawable(drawable);
				}
				image.setOnClickListener(new EnlargeImageOnClickListener(fragment.getActivity(), actualWishlist.getImgPath()));
			}
			fragment.initLocalizedName();

			((TextView) view.findViewById(R.id.detail_cardNameTitle)).setText(actualWishlist.getCardName());
			((TextView) view.findViewById(R.id.detail_qtyTitle)).setText(Integer.toString(actualWishlist.getQty()));

			// The three enum spinners are selected by ordinal, which matches adapter position
			// because initViewVars builds them from each enum's values(); the selection listeners
			// are attached after the selection is set.
			Spinner spinner = (Spinner) view.findViewById(R.id.detail_rarityTitle);
			spinner.setSelection(actualWishlist.getRarity().ordinal());
			spinner.setOnItemSelectedListener(new OnDetailItemSelected("Rarity", fragment, false));

			Spinner spinnerCondition = (Spinner) view.findViewById(R.id.detail_conditionTitle);
			spinnerCondition.setSelection(actualWishlist.getCondition().ordinal());
			spinnerCondition.setOnItemSelectedListener(new OnDetailItemSelected("Condition", fragment, false));

			Spinner spinnerLanguage = (Spinner) view.findViewById(R.id.detail_languageTitle);
			spinnerLanguage.setSelection(actualWishlist.getLanguage().ordinal());
			spinnerLanguage.setOnItemSelectedListener(new OnDetailItemSelected("Language", fragment, false));

			// All card records with the item's name are loaded, and the fragment chooses one of
			// them; the same list later decides which expansion sets the set spinner offers.
			WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(fragment.getActivity(), false);
			List<TCGCardHolder> cardList = dataSource.getCardHolderListFromAllCards(actualWishlist.getCardName());
			TCGCardHolder cardHolderTCG = fragment.getCard(cardList);

			// Card facts are only filled when the chosen record is a CardHolder; otherwise those
			// widgets keep their layout values and only a debug line is written.
			if (cardHolderTCG instanceof CardHolder) {
				CardHolder cardHolder = (CardHolder) cardHolderTCG;
				TextView monstertypeTitle = (TextView) view.findViewById(R.id.detail_monsterTypeTitle);
				TextView monstertypeLabel = (TextView) view.findViewById(R.id.detail_monsterTypeLabel);
				TextView levelTitle = (TextView) view.findViewById(R.id.detail_levelTitle);
				TextView spelltypeTitle = (TextView) view.findViewById(R.id.detail_spellTypeTitle);
				TextView spelltypeLabel = (TextView) view.findViewById(R.id.detail_spellTypeLabel);
				TextView attributeTitle = (TextView) view.findViewById(R.id.detail_attributeTitle);
				TextView atkTitle = (TextView) view.findViewById(R.id.detail_atkTitle);
				TextView atkLabel = (TextView) view.findViewById(R.id.detail_atkLabel);
				TextView defTitle = (TextView) view.findViewById(R.id.detail_defTitle);
				TextView defLabel = (TextView) view.findViewById(R.id.detail_defLabel);
				TextView typeTitle = (TextView) view.findViewById(R.id.detail_typeTitle);
				TextView textTitle = (TextView) view.findViewById(R.id.detail_textTitle);
				TextView numberTitle = (TextView) view.findViewById(R.id.detail_cardNumberTitle);
				TextView localizedNameTitle = (TextView) view.findViewById(R.id.detail_cardNameLocalizedTitle);
				TextView serialTitle = (TextView) view.findViewById(R.id.detail_serialNumberTitle);
				TextView effectsTitle = (TextView) view.findViewById(R.id.detail_effectsTitle);

				// An empty localized name, monster type, spell type, ATK or DEF hides the field,
				// and for the last four its label too, so no empty rows are shown.
				if (!TextUtils.isEmpty(actualWishlist.getLocalizedName())) {
					localizedNameTitle.setText(actualWishlist.getLocalizedName());
				} else {
					localizedNameTitle.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(cardHolder.getMonsterType())) {
					monstertypeTitle.setText(cardHolder.getMonsterType());
				} else {
					monstertypeTitle.setVisibility(View.GONE);
					monstertypeLabel.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(cardHolder.getSpellType())) {
					spelltypeTitle.setText(cardHolder.getSpellType());
				} else {
					spelltypeTitle.setVisibility(View.GONE);
					spelltypeLabel.setVisibility(View.GONE);
				}
				levelTitle.setText(cardHolder.getLevel());
				attributeTitle.setText(cardHolder.getAttribute());
				numberTitle.setText(actualWishlist.getSetNumber(cardHolder));

				// ATK and DEF get long-click listeners on both title and label only when they have
				// a value; hidden fields get none.
				if (!TextUtils.isEmpty(cardHolder.getAtk())) {
					atkTitle.setText(cardHolder.getAtk());
					atkTitle.setOnLongClickListener(new TitleOnLongClickListener());
					atkLabel.setOnLongClickListener(new TitleOnLongClickListener());

				} else {
					atkLabel.setVisibility(View.GONE);
					atkTitle.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(cardHolder.getDef())) {
					defTitle.setText(cardHolder.getDef());
					defTitle.setOnLongClickListener(new TitleOnLongClickListener());
					defLabel.setOnLongClickListener(new TitleOnLongClickListener());
				} else {
					defLabel.setVisibility(View.GONE);
					defTitle.setVisibility(View.GONE);
				}

				typeTitle.setText(cardHolder.getCardType());
				textTitle.setText(cardHolder.getText());
				serialTitle.setText(cardHolder.getSerialNumber());
				effectsTitle.setText(cardHolder.getEffects());
				UtilsLogger.debug(TAG, "FragmentUtils Rarity: " + actualWishlist.getRarity());
				// An item still at Rarity.EMPTY adopts the card's rarity: the spinner is moved and
				// the item is updated together, so the view and the model agree.
				if (actualWishlist.getRarity() == Rarity.EMPTY) {
					Rarity cardRarity = Rarity.getRarityFromCode(cardHolder.getRarity());
					spinner.setSelection(cardRarity.ordinal());
					actualWishlist.setRarity(cardRarity);
				}
			} else {
				UtilsLogger.debug(TAG, "cardHolder null");
			}

			WishlistCardsDataSource cardsDataSource = WishlistCardsDataSource.getInstance(false);

			List<ExpansionSetHolder> expansionSetList = null;
			// With no matching card records every known expansion set is offered; otherwise only
			// the sets found in the card records.
			if (cardList.size() == 0) {
				expansionSetList = cardsDataSource.getExpansionSetsList();
			} else {
				expansionSetList = cardsDataSource.getExpansionListFromCardList(cardList);
			}

			// The set spinner gets a new adapter on each call; its listener is attached before the
			// selection below is applied.
			WhiteTextArrayAdapter<ExpansionSetHolder> adapter = new WhiteTextArrayAdapter<ExpansionSetHolder>(fragment.getActivity(),
					android.R.layout.simple_spinner_item, expansionSetList);
			Spinner spinnerExpansion = (Spinner) view.findViewById(R.id.detail_expansionTitle);
			spinnerExpansion.setAdapter(adapter);
			spinnerExpansion.setOnItemSelectedListener(new OnDetailItemSelected("Set", fragment, true));

			// A stored expansion code is turned into its set holder and selected by its index in
			// the offered list. With no code the first set is selected and written into the item;
			// an empty list leaves the item without a set.
			if (actualWishlist.getExpansion() != null && !actualWishlist.getExpansion().equals("")) {
				spinnerExpansion.setSelection(expansionSetList.indexOf(cardsDataSource.getExpansionFromExpansionCode(actualWishlist.getExpansion())));
			} else {
				if (expansionSetList.size() > 0)
				{
					spinnerExpansion.setSelection(0);
					actualWishlist.setExpansion(expansionSetList.get(0));
				}
			}

			CheckBox first = (CheckBox) view.findViewById(R.id.detail_firstTitle);
			CheckBox signed = (CheckBox) view.findViewById(R.id.detail_signedTitle);
			CheckBox altered = (CheckBox) view.findViewById(R.id.detail_alteredTitle);
			EditText notes = (EditText) view.findViewById(R.id.detail_notesTitle);

			first.setChecked(actualWishlist.isFirstEdition());
			signed.setChecked(actualWishlist.isSigned());
			altered.setChecked(actualWishlist.isAltered());
			notes.setText(actualWishlist.getNotes());
			((EditText) view.findViewById(R.id.detail_valueTitle)).setText(actualWishlist.getValue() > 0 ? Double.toString(actualWishlist.getValue()) : "");

			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			char decimalSeparator = symbols.getDecimalSeparator();

			// In locales whose decimal separator is not a dot, a DecimalKeyListener is installed
			// on the value field; updateActualWishlistItemFromView later turns that separator back
			// into a dot, so in a comma locale "1,5" is stored as 1.5.
			if (decimalSeparator != '.') {
				DecimalKeyListener listener = new DecimalKeyListener();
				EditText v = (EditText) view.findViewById(R.id.detail_valueTitle);
				v.setKeyListener(listener);
			}
			fragment.updateActualWishlistViewAllStores();

			final Activity activity = fragment.getActivity();
			// Each StoreMode's block is shown or hidden by its own display flag. Shown stores get
			// logo listeners with a "check on" text and the store's link for this item. In
			// portrait each store's separator follows the store's visibility. These blocks are
			// looked up on the activity, not on the fragment view.
			StoreMode[] allValues = StoreMode.values();
			for (int i = 0; i < allValues.length; i++) {
				StoreMode storeMode = allValues[i];
				boolean storeVisibility = storeMode.isDisplayed();
				final View storeLinearLayout = activity.findViewById(storeMode.getLinearLayoutId());
				TCGImageUtils.setVisibility(storeLinearLayout, storeVisibility);
				if (storeVisibility) {
					ImageUtils.setListeners((ImageView) view.findViewById(storeMode.getDetailLogoResourceId()), activity, activity.getString(
							R.string.detailCheckOnLink, actualWishlist.getDisplayCardName(), storeMode.getStoreTitle()), storeMode
							.getLinkWithAnalytics(actualWishlist));
				}
				if (ScreenUtils.isOrientationPortrait(activity)) {
					final View separatorPortrait = activity.findViewById(storeMode.getSeparatorPortraitResId());
					TCGImageUtils.setVisibility(separatorPortrait, storeVisibility);
				}
			}
			// In landscape a single separator is tied to whether the TCGP store is displayed.
			if (ScreenUtils.isOrientationLandscape(activity)) {
				final View separatorTCGPBB = activity.findViewById(R.id.detailSeparatorLandscapeTCGP_BB);
				TCGImageUtils.setVisibility(separatorTCGPBB, StoreMode.TCGP.isDisplayed());
			}

			// A positive id means the item is already stored: insertion and update dates are shown
			// and the add button is hidden. Any other id marks an unsaved item, which gets the add
			// button and no dates.
			if (actualWishlist.getId() > 0) {
				TextView insertionDateLabel = (TextView) view.findViewById(R.id.detail_insertionDateLabel);
				insertionDateLabel.setText(activity.getString(R.string.label_insertion_date, actualWishlist.getInsertionDateString()));
				TextView updateDateLabel = (TextView) view.findViewById(R.id.detail_updateDateLabel);
				updateDateLabel.setText(activity.getString(R.string.label_update_date, actualWishlist.getUpdateDateString()));
				TCGImageUtils.setVisibility(view.findViewById(R.id.detailAddCard), false);
				TCGImageUtils.setVisibility(view.findViewById(R.id.detail_insertionDateLabel), true);
				TCGImageUtils.setVisibility(view.findViewById(R.id.detail_updateDateLabel), true);
			} else {
				ImageButton addCardButton = (ImageButton) view.findViewById(R.id.detailAddCard);
				addCardButton.setOnLongClickListener(new TitleOnLongClickListener());

				// A tap stores the item through addCardItem, hides the button so the same item is
				// not added twice from here, and marks the fragment as added.
				addCardButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentUtils.addCardItem(actualWishlist, fragment);
						TCGImageUtils.setVisibility(v, false);
						fragment.setHasBeenAdded(true);
					}
				});
				TCGImageUtils.setVisibility(addCardButton, true);
				TCGImageUtils.setVisibility(view.findViewById(R.id.detail_insertionDateLabel), false);
				TCGImageUtils.setVisibility(view.findViewById(R.id.detail_updateDateLabel), false);
			}

			TextView otherStoresLabel = (TextView) view.findViewById(R.id.detail_otherStoresLabel);
			otherStoresLabel.setText(activity.getString(R.string.label_other_stores, actualWishlist.getDisplayCardName()));
			// The other-stores block and its separator follow a preference that defaults to shown.
			boolean showOthers = PreferenceUtils.getPreferenceBoolean(activity, activity.getString(R.string.key_preference_show_others), true);
			TCGImageUtils.setVisibility(activity.findViewById(R.id.detailLinearLayoutOtherStores), showOthers);
			TCGImageUtils.setVisibility(activity.findViewById(R.id.detailSeparatorOther), showOthers);

			if (showOthers) {
				// Each linked store's logo gets a link built from its store code resource and the
				// item, and a text naming the card and that store; a null store list leaves the
				// logos unwired.
				List<SiteLink> listStores = StoreUtils.getLinkedStores();
				if (listStores != null) {
					for (SiteLink link : listStores) {
						UtilsLogger.debug(TAG, "Setting store: " + link.toString());
						int storeCodeResourceId = link.getStoreCodeResourceId();
						ImageView icon = (ImageView) view.findViewById(link.getDetailLogoResourceId());
						String urlSite = MTGURLHelper.getMTGLinkByStoreCodeResourceIdWithAnalytics(storeCodeResourceId, actualWishlist);
						ImageUtils.setListeners(icon, activity,
								activity.getString(R.string.detailCheckOnLink, actualWishlist.getDisplayCardName(), activity.getString(storeCodeResourceId)),
								urlSite);
					}
				}

			}
			// The refresh menu item is set from the state of the fragment's current price task, so
			// it stays disabled while a task is still running.
			setRefreshButtonState(fragment);
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error on initView", e);
		}

	}

	/**
	 * One-time set-up after inflation. The card image is pinned to a fixed pixel size, and the
	 * rarity, condition and language spinners are filled from their enums' values(), so spinner
	 * position equals ordinal, which the selection code in this class depends on. The value label
	 * shows the user's currency symbol, and the control-list preference, with its default from
	 * resources, decides which control-list widgets are shown.
	 */
	public static void initViewVars(View rootView, TCGDetailFragment fragment) {
		ImageView image = (ImageView) rootView.findViewById(R.id.detail_image);
		Activity activity = fragment.getActivity();
		int imageWidth = TCGImageUtils.getPxCardWidth(activity);
		int imageHeight = TCGImageUtils.getPxCardHeight(activity);
		image.setMinimumHeight(imageHeight);
		image.setMinimumWidth(imageWidth);
		image.setMaxHeight(imageHeight);
		image.setMaxWidth(imageWidth);
		Spinner spinner = (Spinner) rootView.findViewById(R.id.detail_rarityTitle);
		InternationalizedEnumSpinnerArrayAdapter adapter = new InternationalizedEnumSpinnerArrayAdapter<Rarity>(activity,
				Rarity.values());
		spinner.setAdapter(adapter);

		Spinner spinnerCondition = (Spinner) rootView.findViewById(R.id.detail_conditionTitle);
		InternationalizedEnumSpinnerArrayAdapter adapterCondition = new InternationalizedEnumSpinnerArrayAdapter<CardCondition>(activity,
				CardCondition.values());
		spinnerCondition.setAdapter(adapterCondition);

		Spinner spinnerLanguage = (Spinner) rootView.findViewById(R.id.detail_languageTitle);
		InternationalizedEnumSpinnerArrayAdapter adapterLanguage = new InternationalizedEnumSpinnerArrayAdapter<Language>(activity, Language.values());
		spinnerLanguage.setAdapter(adapterLanguage);

		TextView valueLabel = (TextView) rootView.findViewById(R.id.detail_valueLabel);
		valueLabel.setText(activity.getString(R.string.label_value_detail,
				TCGCurrency.getCustomCurrency(YuGiOhWishlist.getAppContext()).getSymbol(YuGiOhWishlist.getAppContext())));

		boolean isControlListMode = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
				activity.getString(R.string.key_preference_control_list_mode),
				activity.getResources().getBoolean(R.bool.default_preference_control_list_mode));
		TCGFragmentUtils.setControlList(rootView, isControlListMode);
	}

	/**
	 * Copies each editable widget back into the fragment's item and reports whether anything that
	 * counts as a change was found. A true result is what lets updateActualWishlistItemDataSource
	 * write to the database.
	 */
	public static boolean updateActualWishlistItemFromView(TCGDetailFragment fragment) {
		boolean isChanged = false;
		try {
			View view = fragment.getView();

			WishlistItem actualWishlist = (WishlistItem) fragment.getItem();
			Activity activity = fragment.getActivity();
			// Without an item or a view nothing is read and false is returned.
			if (actualWishlist == null || view == null) {
				LoggerYuGiOhWishlist.warning("Item null updating from view");
				return false;
			}
			// A negative id only produces a debug line; the item is still updated from the view.
			if (actualWishlist.getId() < 0) {
				LoggerYuGiOhWishlist.debug("Item not in list, this should be a search");
			}

			// Qty
			TextView qtyTitle = (TextView) view.findViewById(R.id.detail_qtyTitle);
			// Quantity is compared as text against the item's number, so "03" against 3 counts as
			// a change, and the item receives the raw text through setQty(String).
			boolean eq = qtyTitle.getText().toString().equals(Integer.toString(actualWishlist.getQty()));
			if (!eq) {
				UtilsLogger.debug(TAG, "isChanged qty " + qtyTitle.getText().toString() + "-" + Integer.toString(actualWishlist.getQty()));
				isChanged = true;
				actualWishlist.setQty(qtyTitle.getText().toString());
			}

			// Rarity
			Spinner spinner = (Spinner) view.findViewById(R.id.detail_rarityTitle);
			Rarity selectedRarity = (Rarity) spinner.getSelectedItem();
			// A rarity that differs from the spinner is always written, but replacing Rarity.EMPTY
			// does not count as a change. So an item gaining its first rarity from the spinner
			// alone returns false.
			if (!actualWishlist.getRarity().equals(selectedRarity)) {
				UtilsLogger.debug(TAG, "isChanged rarity " + actualWishlist.getRarity() + "-" + selectedRarity.name());
				if (actualWishlist.getRarity() != Rarity.EMPTY) {
					isChanged = true;
				}
				actualWishlist.setRarity(selectedRarity);
			}

			// Expansion Set
			Spinner spinnerExpansionSet = (Spinner) view.findViewById(R.id.detail_expansionTitle);
			eq = true;
			ExpansionSetHolder expansionSetHolder = (ExpansionSetHolder) spinnerExpansionSet.getSelectedItem();
			// With no selected set nothing changes. A different set deletes the stored image file
			// while the old set is still on the item, then sets the new code, clears the image
			// link and reloads the image and its tap handler.
			if (expansionSetHolder != null) {
				eq = actualWishlist.getExpansion().equals(expansionSetHolder.getExpansionCode());
				if (!eq) {
					activity.deleteFile(actualWishlist.getImgPath());
					actualWishlist.setExpansion(expansionSetHolder.getExpansionCode());
					actualWishlist.setCardImageLink("");
					ImageView image = fragment.getImageView();
					if (image != null) {
						ImageUtils.setWizardsImg(actualWishlist, image, ImageType.DetailFragment);
						image.setOnClickListener(new EnlargeImageOnClickListener(activity, actualWishlist.getImgPath()));
					}
					isChanged = true;
				}
			}

			// Value
			EditText valueText = (EditText) view.findViewById(R.id.detail_valueTitle);

			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			char decimalSeparator = symbols.getDecimalSeparator();
			// The locale's decimal separator is replaced by a dot before parsing, and a blank
			// field means 0. For example, in a comma locale "2,50" becomes "2.50", which is 2.5,
			// equal to a stored 2.5, so there is no change. Text that fails to parse throws into
			// the catch below, which returns the result so far and skips the remaining fields.
			String valueStr = valueText.getText().toString().replace(decimalSeparator, '.');
			double value = TextUtils.isEmptyTrim(valueStr) ? 0 : Double.valueOf(valueStr);
			if (value != actualWishlist.getValue()) {
				UtilsLogger.debug(TAG, "isChanged value " + valueStr + "-" + actualWishlist.getValue());
				actualWishlist.setValue(valueStr);
				isChanged = true;
			}

			EditText notesText = (EditText) view.findViewById(R.id.detail_notesTitle);
			String notes = notesText.getText().toString();
			// Notes are compared by exact string equality, so added whitespace counts as a change.
			if (!actualWishlist.getNotes().equals(notes)) {
				actualWishlist.setNotes(notes);
				isChanged = true;
			}

			// The three check boxes are each compared with the item and written only when they
			// differ.
			CheckBox firstEdition = (CheckBox) view.findViewById(R.id.detail_firstTitle);
			boolean isFirst = firstEdition.isChecked();
			if (actualWishlist.isFirstEdition() != isFirst) {
				actualWishlist.isFirstEdition(isFirst);
				isChanged = true;
			}

			CheckBox altered = (CheckBox) view.findViewById(R.id.detail_alteredTitle);
			boolean isAltered = altered.isChecked();
			if (actualWishlist.isAltered() != isAltered) {
				actualWishlist.setAltered(isAltered);
				isChanged = true;
			}

			CheckBox signed = (CheckBox) view.findViewById(R.id.detail_signedTitle);
			boolean isSigned = signed.isChecked();
			if (actualWishlist.isSigned() != isSigned) {
				actualWishlist.setSigned(isSigned);
				isChanged = true;
			}

			// Condition and language are compared by identity with the spinner's selected enum
			// constant.
			Spinner spinnerCondition = (Spinner) view.findViewById(R.id.detail_conditionTitle);
			CardCondition condition = (CardCondition) spinnerCondition.getSelectedItem();
			if (actualWishlist.getCondition() != condition) {
				actualWishlist.setCondition(condition);
				isChanged = true;
			}
			Spinner spinnerLanguage = (Spinner) view.findViewById(R.id.detail_languageTitle);
			Language language = (Language) spinnerLanguage.getSelectedItem();
			if (actualWishlist.getLanguage() != language) {
				actualWishlist.setLanguage(language);
				isChanged = true;
			}
			// The fragment's getCard is called again with all records for the card name; its
			// return value is not used here.
			WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
			if (dataSource != null) {
				fragment.getCard(dataSource.getCardHolderListFromAllCards(actualWishlist.getCardName()));
			} else {
				LoggerYuGiOhWishlist.warning("DataSource null while updating item on " + activity.getClass().getName());
			}
			return isChanged;

		} catch (Exception e) {
			LoggerYuGiOhWishlist.warning("Error updating Item from View: " + e.getMessage(), e);
		}
		return isChanged;

	}

	/**
	 * Returns null until the fragment's view has been created.
	 */
	public static ImageView getImageView(TCGDetailFragment fragment) {
		ImageView image = null;
		View view = fragment.getView();
		if (view != null) {
			image = (ImageView) view.findViewById(R.id.detail_image);
		}
		return image;
	}

	/**
	 * Only items with an id of zero or more are persisted, and only when the view held a counted
	 * change. A database update reporting more than zero rows notifies a parent TCGMasterActivity
	 * and shows a toast; an update of zero rows does neither.
	 */
	public static void updateActualWishlistItemDataSource(TCGDetailFragment fragment) {
		try {
			Activity activity = fragment.getActivity();
			WishlistItem actualWishlist = (WishlistItem) fragment.getItem();
			if (actualWishlist != null && actualWishlist.getId() >= 0) {
				LoggerYuGiOhWishlist.debug("updateActualWishlistItemDataSource: " + actualWishlist.getLanguage());
				WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
				if (updateActualWishlistItemFromView(fragment)) {
					if (ds.updateWishlistItemEditable(actualWishlist) > 0) {
						if (activity.getParent() instanceof TCGMasterActivity) {
							((TCGMasterActivity) activity.getParent()).notifyItemChanged();
						}
						TextUtils.showToast(activity, String.format(activity.getString(R.string.cardUpdateToastText), actualWishlist.getCardName()));
					}
				}
				LoggerYuGiOhWishlist.debug("updateActualWishlistItemDataSource: " + actualWishlist.getLanguage());

			} else {
				LoggerYuGiOhWishlist.debug("Id is less than 0, may it be a search");
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error updating detail item", e);
		}
	}

	/**
	 * Writes the card holder's spell type into the spell-type title; a null holder or a missing
	 * title changes nothing.
	 */
	public static void updateActualWishlistArtistView(View view, CardHolder cardHolder) {
		if (cardHolder != null) {
			TextView spellTypeTitle = (TextView) view.findViewById(R.id.detail_spellTypeTitle);
			if (spellTypeTitle != null) {
				spellTypeTitle.setText(cardHolder.getSpellType());
			}
		}
	}

	/**
	 * Shows the set number the item derives from the card holder; a null holder or a missing view
	 * changes nothing.
	 */
	public static void updateActualWishlistCardNumberView(View view, CardHolder cardHolder, WishlistItem actualWishlist) {
		if (cardHolder != null) {
			TextView cardNumberTileView = (TextView) view.findViewById(R.id.detail_cardNumberTitle);
			if (cardNumberTileView != null) {
				cardNumberTileView.setText(actualWishlist.getSetNumber(cardHolder));
			}
		}
	}

	/**
	 * Inflates the detail layout without attaching it to the container. It clears the fragment's
	 * task reference so setRefreshButtonState starts from "no task", prepares the spinners, and
	 * keeps the soft keyboard hidden. An exception is logged and whatever view was made so far,
	 * possibly null, is returned.
	 */
	public static View detailOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, TCGDetailFragment fragment) {
		View rootView = null;
		try {
			rootView = inflater.inflate(R.layout.wishlist_linear_layout_detail, container, false);
			fragment.setRefreshActivity(null);
			initViewVars(rootView, fragment);
			fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error onCreateWLDetailItem", e);
		}
		return rootView;
	}

	/**
	 * Gathers the item id, card holder id, card name and set from the activity intent, then fills
	 * gaps from the saved state or, when there is none, the fragment arguments. Intent values win
	 * for holder id, name and set. A positive intent item id is replaced by the fragment's own
	 * item id and the bundle is ignored. Example: with no intent extras and arguments holding item
	 * id 7, itemId becomes 7.
	 */
	public static void initDetail(TCGDetailFragment fragment, Bundle savedInstanceState) {
		long itemId = fragment.getActivity().getIntent().getLongExtra(WishlistItem.class.getName(), -1);
		String cardName = fragment.getActivity().getIntent().getStringExtra("CARD_NAME");
		long cardHolderId = fragment.getActivity().getIntent().getLongExtra("CARD_HOLDER_ID", -1);
		String expansionSet = fragment.getActivity().getIntent().getStringExtra("CARD_EXPANSION_SET");
		Bundle data = savedInstanceState != null ? savedInstanceState : fragment.getArguments();
		if (itemId > 0) {
			itemId = fragment.getItemId();
		} else if (data != null) {
			itemId = data.getLong(WishlistItem.class.getName(), -1);
			if (cardHolderId < 0) {
				// This getLong has no explicit default, so a missing key yields 0, which
				// initDetailFromData treats like "no card holder".
				cardHolderId = data.getLong("CARD_HOLDER_ID");
			}
			if (TextUtils.isEmpty(cardName)) {
				cardName = data.getString("CARD_NAME");
			}
			if (TextUtils.isEmpty(expansionSet)) {
				expansionSet = data.getString("CARD_EXPANSION_SET");
			}
		}
		LoggerYuGiOhWishlist.debug("Starting initDetailFrom Data: " + itemId + " - " + cardHolderId + " - " + cardName + " - " + expansionSet);
		initDetailFromData(itemId, fragment, cardHolderId, cardName, expansionSet);
	}

	/**
	 * Resolves the item in a fixed order: a positive item id loads the stored row; otherwise a
	 * positive card holder id builds an unsaved item with that card's name, set and rarity code;
	 * otherwise a non-empty name builds an unsaved item with the optional set. When none apply
	 * nothing is shown. Without a data source the call only logs a warning.
	 */
	public static void initDetailFromData(long itemId, TCGDetailFragment fragment, long cardHolderId, String cardName, String expansionSet) {
		try {
			WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
			if (ds == null) {
				LoggerYuGiOhWishlist.warning("Database not initialized on " + fragment.getActivity().getClass().getName());
				return;
			}
			WishlistItem actualWishlist = null;
			if (itemId > 0) {
				UtilsLogger.debug(TAG, "initDetailFromData itemId: " + itemId);
				actualWishlist = ds.getWishlistItem(itemId);
				UtilsLogger.debug(TAG, "initDetailFromData itemId: " + itemId + " Rarity: " + actualWishlist.getRarity());
			} else if (cardHolderId > 0) {
				UtilsLogger.debug(TAG, "initDetailFromData cardHolderId: " + cardHolderId);
				CardHolder cardHolder = ds.getCardHolder(cardHolderId);
				actualWishlist = new WishlistItem(cardHolder.getCardName());
				actualWishlist.setExpansion(cardHolder.getExpansionSet());
				actualWishlist.setRarity(Rarity.getRarityFromCode(cardHolder.getRarity()));
			} else if (cardName != null && cardName.length() > 0) {
				UtilsLogger.debug(TAG, "initDetailFromData cardName: " + cardName);
				actualWishlist = new WishlistItem(cardName);
				if (!TextUtils.isEmpty(expansionSet)) {
					actualWishlist.setExpansion(expansionSet);
				}
				LoggerYuGiOhWishlist.debug("Init wishlist item for: " + cardName);
			} else {
				UtilsLogger.debug(TAG, "initDetailFromData item: else");
			}
			// The fragment is given the item before its views are filled, and the price task
			// starts only after the views are set up.
			if (actualWishlist != null) {
				fragment.setItem(actualWishlist);
				UtilsLogger.debug(TAG, "initDetailFromData 2 itemId: " + itemId + " Rarity: " + actualWishlist.getRarity());
				initDetailViewValues(fragment, actualWishlist, null);
				UtilsLogger.debug(TAG, "initDetailFromData 3 itemId: " + itemId + " Rarity: " + actualWishlist.getRarity());
				setAllData(actualWishlist, fragment);
				UtilsLogger.debug(TAG, "initDetailFromData 4 itemId: " + itemId + " Rarity: " + actualWishlist.getRarity());
			}
		} catch (Exception e) {
			UtilsLogger.error(TAG, "initDetailFromData error: " + e.getMessage(), e);
		}
	}

	/**
	 * Cancels the fragment's previous price task before starting a new AllGetterAsyncTask for this
	 * item, then stores the new task so it can be cancelled later and its status read for the
	 * refresh button. A null item starts nothing.
	 */
	public static void setAllData(WishlistItem actualWishlist, TCGDetailFragment fragment) {
		if (actualWishlist != null) {
			fragment.cancelRefreshActivity();
			MTGURLHelper.AllGetterAsyncTask refreshActivity = new MTGURLHelper.AllGetterAsyncTask(fragment.getActivity());
			refreshActivity.execute(actualWishlist);
			fragment.setRefreshActivity(refreshActivity);
		}
	}

	/**
	 * Copies the widgets into the item, restarts the price task, then refreshes the spell-type,
	 * rarity and update-date views from the fragment's current card. The item itself is not
	 * written to the database here.
	 */
	public static void updateCardInDatabase(TCGDetailFragment fragment) {
		try {
			WishlistItem actualWishlist = (WishlistItem) fragment.getItem();
			updateActualWishlistItemFromView(fragment);
			setAllData(actualWishlist, fragment);
			View view = fragment.getView();
			CardHolder cardHolder = (CardHolder) fragment.getCard();
			updateActualWishlistArtistView(view, cardHolder);
			updateActualWishlistRarityView(view, cardHolder, actualWishlist);
			TCGFragmentUtils.updateActualUpdateDate(view, actualWishlist);
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error refreshing", e);
		}
	}

	/**
	 * Like updateCardInDatabase, but it can first pick a new card record for the item. The
	 * expansion is saved before the view is read so a change of set made in the view can be
	 * detected.
	 */
	public static void refreshCard(TCGDetailFragment fragment) {
		try {
			WishlistItem actualWishlist = (WishlistItem) fragment.getItem();
			if (actualWishlist == null) {
				return;
			}
			String currentExp = actualWishlist.getExpansion();
			updateActualWishlistItemFromView(fragment);
			setAllData(actualWishlist, fragment);
			View view = fragment.getView();
			CardHolder cardHolder = (CardHolder) fragment.getCard();
			// The card data is looked up again when the edit changed the expansion, left no
			// rarity or one other than the held card's, or no card is held.
			if (!currentExp.equals(actualWishlist.getExpansion()) || actualWishlist.getRarity() == null || cardHolder == null
					|| actualWishlist.getRarity() != Rarity.getRarityFromCode(cardHolder.getRarity())) {
				// The card is chosen again from all records with the item's name and stored on the
				// fragment, so the following view updates use the record that matches the new set
				// or rarity.
				WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(fragment.getActivity(), false);
				cardHolder = (CardHolder) fragment.getCard(dataSource.getCardHolderListFromAllCards(actualWishlist.getCardName()));
				fragment.setCardHolder(cardHolder);
			}
			updateActualWishlistArtistView(view, cardHolder);
			updateActualWishlistRarityView(view, cardHolder, actualWishlist);
			updateActualWishlistCardNumberView(view, cardHolder, actualWishlist);
			TCGFragmentUtils.updateActualUpdateDate(view, actualWishlist);
		} catch (Exception e1) {
			UtilsLogger.warning(TAG, "Error refreshing", e1);
		}
	}

	/**
	 * Cancels a running price task with interruption and re-enables the refresh menu item; with no
	 * task the menu item is not touched.
	 */
	public static void detailOnDestroy(TCGDetailFragment fragment, MenuItem menuItem) {
		try {
			AsyncTask<TCGWishlistItem, CardStore, String> task = fragment.getRefreshActivity();
			if (task != null) {
				task.cancel(true);
				TCGFragmentUtils.setRefreshEnabled(true, menuItem);
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error on detailOnDestroy", e);
		}
	}

	public static void shareCard(TCGDetailFragment fragment) {
		AlertDialog dialog = CardDialogBuilder.getShareDialog(fragment.getMasterDetailActivity());
		dialog.show();
	}

	/**
	 * The refresh item is disabled while the task is PENDING or RUNNING and enabled once it is
	 * FINISHED or when no task exists, so only one price refresh is offered at a time.
	 */
	public static void setRefreshButtonState(TCGMasterDetailFragment fragment) {
		AsyncTask<TCGWishlistItem, CardStore, String> task = fragment.getRefreshActivity();
		TCGMasterDetailActivity activity = fragment.getMasterDetailActivity();
		if (task != null) {
			AsyncTask.Status status = task.getStatus();
			switch (status) {
				case RUNNING:
				case PENDING:
					TCGFragmentUtils.setRefreshEnabled(false, activity.getMenuItem());
					break;
				case FINISHED:
				default:
					TCGFragmentUtils.setRefreshEnabled(true, activity.getMenuItem());
					break;
			}
		} else {
			TCGFragmentUtils.setRefreshEnabled(true, activity.getMenuItem());
		}
	}

	/**
	 * Stores a new card and adds it to whichever list fragment is showing. The item is prepared
	 * first, and a null from that ends the call with null. The database insert happens before any
	 * adapter lookup, so a missing adapter returns null with the row already written. Exceptions
	 * are logged and the item as far as it got is returned.
	 */
	public static WishlistItem addCardItem(TCGWishlistItem parcelableWishlistItem, TCGMasterDetailFragment fragment) {
		WishlistItem item = null;
		TCGMasterFragment masterFragment = null;

		try {
			item = ActivityUtils.getPreparedWishlistItem((WishlistItem) parcelableWishlistItem);
			if (item == null) {
				return null;
			}
			Activity activity = fragment.getActivity();
			WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(activity, false);
			item = ds.createWishlistItem(item);

			// When called from a detail fragment in a detail-only activity, the list fragment is
			// looked up in the same activity, and a missing one is only logged. Otherwise the
			// calling fragment or the master activity supplies it.
			if (!(fragment instanceof TCGMasterFragment) && !(activity instanceof TCGMasterActivity)) {
				masterFragment = findMasterFragment(activity);
				if (masterFragment != null) {
					TCGWishlistItemArrayAdapter adapter = masterFragment.getWishlistItemArrayAdapter();
					if (adapter == null) {
						LoggerYuGiOhWishlist.debug("Null Adapter");
						return null;
					}
					// The stored item is appended to the adapter and a price task is started for
					// it alone on the list fragment.
					adapter.add(item);
					adapter.notifyDataSetChanged();
					refreshCard(item, masterFragment);
				} else {
					LoggerYuGiOhWishlist.debug("Null masterFragment");
				}
			} else {
				if (fragment instanceof TCGMasterFragment) {
					masterFragment = (TCGMasterFragment) fragment;
				} else {
					masterFragment = ((TCGMasterActivity) activity).getMasterFragmentImpl();
				}
				TCGWishlistItemArrayAdapter adapter = masterFragment.getWishlistItemArrayAdapter();
				if (adapter == null || item == null) {
					return null;
				}
				adapter.add(item);
				adapter.notifyDataSetChanged();
				refreshCard(item, masterFragment);
			}
			TextUtils.showToast(activity, activity.getString(R.string.cardInsertToastText, item.getCardName()));
			// When the name is not a known card name and the local-name preference is on, the
			// English item is looked up from the locale; a master activity is told of the change
			// only if that lookup made the name known.
			final boolean localPrefChecked = TCGWishlistPreferenceUtils.isLocalNameChecked(YuGiOhWishlist.getAppContext());
			if (!item.isCardNameExists() && localPrefChecked) {
				ActivityUtils.getEnglishItemFromLocale(item);
				if (activity instanceof TCGMasterActivity) {
					if (item.isCardNameExists()) {
						((TCGMasterActivity) activity).notifyItemChanged();
					}
				}
			}
			GoogleAnalyticsTCGUtils.trackAddCard(activity, item.getCardName());
		} catch (Exception e1) {
			LoggerYuGiOhWishlist.error(e1);
		}
		return item;
	}

	/**
	 * Replaces the list fragment's price task with one that fetches prices for this single item,
	 * cancelling the old task first unless it is already cancelled.
	 */
	public static void refreshCard(WishlistItem item, TCGMasterFragment fragment) {
		AsyncTask<TCGWishlistItem, CardStore, String> task = fragment.getRefreshActivity();
		if (task != null) {
			if (!task.isCancelled()) {
				task.cancel(true);
			}
		}
		task = new MTGURLHelper.AllGetterAsyncTask(fragment.getActivity());
		task.execute(item);
		fragment.setRefreshActivity(task);
	}

	/**
	 * Totals quantity and price over the list, using the store chosen in the sort preference; a
	 * null list gives zero totals.
	 */
	private static CountList countCards(List<TCGWishlistItem> list, Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		StoreMode mode = StoreMode.getByLabel(preferences.getString(context.getString(R.string.key_preference_store_to_sort),
				context.getString(R.string.default_preference_store_to_sort)));
		CountList countList = new CountList(mode);

		if (list == null) {
			return countList;
		}
		for (TCGWishlistItem item : list) {
			countList.addCard(item);
		}
		return countList;
	}

	/**
	 * Builds the list screen. The item list comes from a search filter when one is given and
	 * matches; otherwise it holds the stored wishlist. Header, footer, click handling and
	 * multi-choice mode are set up, and the fragment is then marked as initialised. Without
	 * "CARD_TOP_LIST" or "CARD_FILTER_SEARCH" in the arguments the stored wishlist is shown.
	 */
	public static void initMaster(TCGMasterFragment fragment) {
		Activity activity = fragment.getActivity();
		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(activity, false);
		Bundle args = fragment.getArguments();
		List<TCGWishlistItem> myItemList = new ArrayList<TCGWishlistItem>();
		String storeList = args.getString("CARD_TOP_LIST");
		String searchFilterJson = args.getString("CARD_FILTER_SEARCH");

		if (storeList != null) {
			try {
				StoreMode.valueOf(storeList);
			} catch (Exception e) {
				LoggerYuGiOhWishlist.debug("Error retrieving list from store :" + storeList + " " + e.getMessage(), e);
			}
		} else if (searchFilterJson != null) {
			// The search filter arrives as JSON and is read with Gson into a FilterHolder;
			// matching card records are turned into unsaved items. A parse or query failure is
			// only logged, and an empty result shows a toast.
			try {
				LoggerYuGiOhWishlist.debug("SearchFilterJson: " + searchFilterJson);
				WishlistItemArrayAdapter.FilterHolder filterObj = new Gson().fromJson(searchFilterJson, WishlistItemArrayAdapter.FilterHolder.class);
				myItemList = WishlistCardsDataSource.getWishlistItemListFromCardHolderList(dataSource
						.getCardHolderListFromFilterHolder(filterObj));
				if (myItemList.size() == 0) {
					TextUtils.showToast(activity, R.string.noResultsFound);
				}
			} catch (Exception e) {
				LoggerYuGiOhWishlist.debug("Error retrieving list from filter :" + searchFilterJson + " " + e.getMessage(), e);
			}
		}

		// An empty list from any earlier step, including a search with no results, falls back to
		// the stored wishlist.
		if (myItemList.size() == 0) {
			try {
				myItemList = dataSource.getWishlistCards();
			} catch (SQLException ex) {
				// A missing-table SQLException, matched case-insensitively on "no such table",
				// while the database is not already being created, deletes the database and
				// reopens it. The method then returns without setting the init flag, so a later
				// lifecycle call runs initMaster again. Any other SQLException is rethrown to the
				// caller.
				boolean recreateDatabase = !dataSource.isCreating();
				if (recreateDatabase) {
					final String errorMsg = ex.getMessage();
					recreateDatabase = errorMsg != null && errorMsg.toLowerCase(Locale.US).contains("no such table");
				}
				if (recreateDatabase) {
					LoggerYuGiOhWishlist.warning("recreating database", ex);
					TextUtils.showToastLong(activity, R.string.dialogDeleteDatabase);
					dataSource.deleteDatabase();
					WishlistCardsDataSource.getInstance(activity, true);
					return;
				} else {
					throw ex;
				}
			}
		}
		// The adapter receives its own copy of the loaded list.
		TCGWishlistItemArrayAdapter adapter = new WishlistItemArrayAdapter(fragment, R.layout.wishlist_item_row, new ArrayList<TCGWishlistItem>(myItemList));
		fragment.setAdapter(adapter);

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		final ListView listView = fragment.getListView();
		final boolean showListHeader = sharedPref.getBoolean(activity.getString(R.string.key_preference_show_list_header),
				activity.getResources().getBoolean(R.bool.default_preference_show_list_header));
		// The header is inflated each time but added only when the list has none, so running
		// initMaster again does not stack headers.
		if (showListHeader) {
			View header = activity.getLayoutInflater().inflate(R.layout.wishlist_item_header, listView, false);
			if (listView.getHeaderViewsCount() == 0) {
				listView.addHeaderView(header);
			}
			TCGFragmentUtils.refreshListHeader(fragment, listView);
		}
		final boolean showListFooter = sharedPref.getBoolean(activity.getString(R.string.key_preference_show_list_footer),
				activity.getResources().getBoolean(R.bool.default_preference_show_list_footer));
		// An existing footer is reused and only its text refreshed; a new one is added only when
		// none exists. Its counts cover every loaded item, and the price total is shown only
		// outside free mode with the total-value preference on.
		if (showListFooter) {
			View footer;
			if (listView.getFooterViewsCount() == 0) {
				footer = activity.getLayoutInflater().inflate(R.layout.wishlist_item_footer, listView, false);
			} else {
				footer = listView.findViewById(R.id.rowListFooter);
			}
			TextView cardsFooter = (TextView) footer.findViewById(R.id.rowTotalCardsFooter);
			CountList list = countCards(myItemList, activity);
			if (!YuGiOhWishlist.isFreeMode() && TCGWishlistPreferenceUtils.isTotalValueFooter(YuGiOhWishlist.getAppContext())) {
				cardsFooter.setText(activity.getString(R.string.label_footer_total_cards_pro, myItemList.size(), list.getTotalCards(),
						list.getTotalPriceWithCurrency()));
			} else {
				cardsFooter.setText(activity.getString(R.string.label_footer_total_cards, myItemList.size(), list.getTotalCards()));
			}
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footer);
			}
		}
		// Header and footer are added before setAdapter, which older platform versions require.
		listView.setAdapter(adapter);
		listView.setClickable(true);
		// Click positions include the header and footer. With a header, five items and a footer,
		// the count is 7, so positions 0 and 6 are ignored and 1 to 5 open items.
		// getItemAtPosition accounts for the header itself.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int position, long rowid) {
				try {
					if (showListHeader) {
						if (position == 0) {
							LoggerYuGiOhWishlist.debug("Clicking header");
							return;
						}
					}
					if (showListFooter) {
						if (position == (parent.getCount() - 1)) {
							LoggerYuGiOhWishlist.debug("Clicking footer");
							return;
						}
					}

					Object o = listView.getItemAtPosition(position);

					Intent intent = new Intent(activity, DetailFragmentActivity.class);
					long itemId = ((WishlistItem) o).getId();
					// Stored items are opened by id; unsaved search results are opened by card
					// name and set instead.
					if (itemId > 0) {
						intent.putExtra(WishlistItem.class.getName(), itemId);
					} else {
						intent.putExtra("CARD_NAME", ((WishlistItem) o).getCardName());
						intent.putExtra("CARD_EXPANSION_SET", ((WishlistItem) o).getExpansion());
					}

					LoggerYuGiOhWishlist.debug("OnClick Id: " + itemId + " CardName: " + ((WishlistItem) o).getCardName() + " Expansion: "
							+ ((WishlistItem) o).getExpansion());
					// An activity that implements Callbacks handles the selection itself, for
					// example to show the detail alongside the list; any other activity gets a
					// DetailFragmentActivity started with the intent.
					if (activity instanceof Callbacks) {
						((Callbacks) activity).onItemSelected(Long.toString(((WishlistItem) o).getId()), (((WishlistItem) o).getCardName()),
								(((WishlistItem) o).getExpansion()));

					} else {
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					LoggerYuGiOhWishlist.error("Error clicking item " + position, e);
				}
			}
		});

		TCGFragmentUtils.setListMultiChoiceModeListener(listView, fragment, showListHeader, showListFooter);

		// The filter indicator shows only when the filter button preference is on; the adapter's
		// filtered state is passed along with it.
		boolean showMenuButton = (sharedPref.getBoolean(activity.getString(R.string.key_preference_show_filter_button),
				activity.getResources().getBoolean(R.bool.default_preference_show_filter_button)));
		TCGFragmentUtils.setFilterVisibility(showMenuButton, adapter.isFiltered(), fragment.getView());
		fragment.setInitPerformed(true);
	}

	/**
	 * Inflates the fragment's own layout and clears its task reference before the memory cache and
	 * widgets are set up. Set-up failures are logged and the inflated view is still returned.
	 */
	public static View masterOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, TCGMasterFragment fragment) {
		View rootView = inflater.inflate(fragment.getFragmentLayout(), container, false);
		fragment.setRefreshActivity(null);
		try {
			fragment.initCache();
			initViewObjectsFromLayout(rootView, fragment);

		} catch (Exception e) {
			LoggerYuGiOhWishlist.debug("Error starting", e);
		}

		return rootView;
	}

	/**
	 * Wires the search row: the text watcher, search-bar and filter-button visibility from
	 * preferences, card-name autocompletion, and the filter, search and clear buttons.
	 */
	public static void initViewObjectsFromLayout(View rootView, final TCGMasterFragment fragment) {
		final Activity activity = fragment.getActivity();
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		AutoCompleteTextView searchView = (AutoCompleteTextView) rootView.findViewById(R.id.search_box);
		searchView.addTextChangedListener(fragment.getTextWatcher());

		boolean showSearchBar = (sharedPref.getBoolean(activity.getString(R.string.key_preference_show_search_bar),
				activity.getResources().getBoolean(R.bool.default_preference_show_search_bar)));
		TCGFragmentUtils.setSearchVisibility(showSearchBar, rootView);

		boolean showFilterButton = (sharedPref.getBoolean(activity.getString(R.string.key_preference_show_filter_button),
				activity.getResources().getBoolean(R.bool.default_preference_show_filter_button)));

		View filterView = TCGFragmentUtils.getFilterView(rootView);
		TCGImageUtils.setVisibility(filterView, showFilterButton);

		setAutoCompleteFilter(searchView, activity);

		ImageButton filterImage = (ImageButton) rootView.findViewById(R.id.filterImage);
		// The filter button opens the dialog in filter mode, which narrows the current list.
		filterImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterDialog(fragment, true);
			}
		});
		filterImage.setOnLongClickListener(new TitleOnLongClickListener());
		ImageButton searchIcon = (ImageButton) rootView.findViewById(R.id.listViewSearchIcon);
		searchIcon.setOnLongClickListener(new TitleOnLongClickListener());
		// The search button works only in a TCGMasterActivity. An empty search text opens the
		// dialog in search mode; otherwise a search list is opened for the text with an id of -1.
		searchIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity instanceof TCGMasterActivity) {
					TCGMasterActivity masterActivity = (TCGMasterActivity) activity;
					String filterContent = masterActivity.getMasterFragmentImpl().getFilterContent();
					LoggerYuGiOhWishlist.debug("Calling masterOnItemSelected with " + filterContent);
					// Free mode limits the number of searches per period
					if (YuGiOhWishlist.isFreeMode()) {
						// Free mode allows a fixed number of searches per period. When the stored
						// period start is out of date, including the first run with a start of 0,
						// the counter resets to 0 and the period restarts now.
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YuGiOhWishlist.getAppContext());
						final long paidSearchesTimestamp = prefs.getLong("SHARED_PREF_PAID_SEARCHES_TIMESTAMP", 0);
						if (TCGDateUtils.isOutDated(paidSearchesTimestamp)) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", 0);
							final long timeInMillis = new Date().getTime();
							editor.putLong("SHARED_PREF_PAID_SEARCHES_TIMESTAMP", timeInMillis);
							editor.commit();
						}
						int numSearches = prefs.getInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", 0);
						LoggerYuGiOhWishlist.debug("Search clicks: " + numSearches);
						final int numSearchesPerWeek = 40;
						// At 40 or more searches the upgrade dialog is shown and the search is not
						// run. Below that the counter is raised and saved before searching.
						// Example: a stored count of 39 becomes 40 and the search runs; the next
						// click finds 40 and is blocked.
						if (numSearches >= numSearchesPerWeek) {
							CardDialogBuilder.getUpgradeDialog(
									activity.getString(R.string.dialogProVersionNeededReachedClicks, numSearchesPerWeek, TCGDateUtils
											.daysRemaining(paidSearchesTimestamp), activity.getString(R.string.app_name_upgraded)), activity)
									.show();
							if (YuGiOhWishlist.isFreeMode()) {
								if (TextUtils.isEmpty(filterContent)) {
									GoogleAnalyticsTCGUtils.trackSearch(activity, "filtered_search", false);
								} else {
									GoogleAnalyticsTCGUtils.trackSearch(activity, filterContent, true);
								}
								return;
							} else {
								GoogleAnalyticsUtils.trackEvent(activity, "buy", "buy_on_search", "", null);
							}
						} else {
							prefs.edit().putInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", ++numSearches).commit();
						}

					}
					if (TextUtils.isEmpty(filterContent) || filterContent.trim().length() <= 0) {
						showFilterDialog(fragment, false);
						GoogleAnalyticsTCGUtils.trackSearch(activity, "filtered_search", false);
					} else {
						ActivityUtils.masterOnItemSelected(masterActivity, Long.toString(-1), filterContent, null, -1);
						GoogleAnalyticsTCGUtils.trackSearch(activity, filterContent, false);
					}
				}
			}
		});

		// The search text, or the picked autocomplete tag, is read before the drawer item is
		// selected; the search is then cleared only if that text was not empty.
		ImageButton searchClear = (ImageButton) rootView.findViewById(R.id.searchClear);
		searchClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String filterContent = getFilterContent(fragment);

				if (activity instanceof TCGMasterActivity) {
					DrawerItemClickListener.selectItem((TCGMasterActivity) activity);
				}
				if (!TextUtils.isEmpty(filterContent)) {
					TCGFragmentUtils.clearSearch(fragment);
				}
			}
		});
		searchClear.setOnLongClickListener(new TitleOnLongClickListener());

	}

	/**
	 * Shows the add-card dialog and stores the entered card through addCardItem. A null activity
	 * is raised as an exception and caught by the outer handler, so only a log line results.
	 */
	public static void showAddCardDialog(final TCGMasterFragment fragment) {
		try {
			final Activity activity = fragment.getActivity();

			if (activity == null) {
				throw new TCGWishlistException("Empty activity on showAddCardDialog");
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// Get the layout inflater
			LayoutInflater inflater = activity.getLayoutInflater();
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			// Pass null as the parent view because its going in the dialog layout
			final AlertDialog dialog = builder
					.setView(inflater.inflate(R.layout.insert_item_dialog, null))
					// Add action buttons
					.setPositiveButton(R.string.insertCard, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Replaced below so the dialog is not dismissed automatically
						}
					}).setTitle(R.string.dialogAddCardTitle).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();
			dialog.show();
			final AutoCompleteTextView cardNameAutocompleteView = (AutoCompleteTextView) dialog.findViewById(R.id.insertCardName);
			// The adapter is kept so its cursor can be closed when the dialog closes, however it
			// closes.
			final Object cursorAdapter = setAutoCompleteFilter(cardNameAutocompleteView, activity);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					closeAutoCompleteCursor(cursorAdapter);
				}
			});

			Spinner spinner = (Spinner) dialog.findViewById(R.id.insertConditionTitle);
			InternationalizedEnumSpinnerArrayAdapter adapter = new InternationalizedEnumSpinnerArrayAdapter(activity, CardCondition.values());
			spinner.setAdapter(adapter);
			// Condition defaults to MINT. When control-list mode is off, signed, condition and
			// altered are hidden, but their values are still read on insert, which gives unchecked
			// and MINT.
			spinner.setSelection(CardCondition.MINT.ordinal());
			boolean isControlListMode = sp.getBoolean(activity.getString(R.string.key_preference_control_list_mode),
					activity.getResources().getBoolean(R.bool.default_preference_control_list_mode));
			if (!isControlListMode) {
				dialog.findViewById(R.id.insertSignedTitle).setVisibility(View.GONE);
				dialog.findViewById(R.id.insertConditionTitle).setVisibility(View.GONE);
				dialog.findViewById(R.id.insertAlteredTitle).setVisibility(View.GONE);
			}

			EditText valueText = (EditText) dialog.findViewById(R.id.insertValue);
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			char separator = symbols.getDecimalSeparator();

			if (separator != '.') {
				DecimalKeyListener listener = new DecimalKeyListener();
				valueText.setKeyListener(listener);
			}

			// The positive button can only be fetched after show(). This listener replaces the
			// placeholder so the click is handled here, and the finally block dismisses the dialog
			// on every path, including after a validation toast.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						AlertDialog innerDialog = dialog;
						String cardName = cardNameAutocompleteView.getText().toString();
						// A name picked from the autocomplete list is stored in the view's tag by
						// setAutoCompleteFilter and takes precedence over the typed text.
						Object cardNameTag = cardNameAutocompleteView.getTag();
						if (cardNameTag instanceof String) {
							cardName = (String) cardNameTag;
						}
						boolean cardSelected = cardName.length() > 0;

						boolean isCardAllowed = sp.getBoolean(activity.getString(R.string.key_preference_allow_custom_cards),
								activity.getResources().getBoolean(R.bool.default_preference_allow_custom_cards));
						// When custom cards are not allowed, a name with no card record is refused
						// with a toast and nothing is stored.
						if (cardSelected && !isCardAllowed
								&& WishlistCardsDataSource.getInstance(false).getCardHolderListFromAllCards(cardName).size() == 0) {
							TextUtils.showToast(innerDialog.getContext(), R.string.cardNameNotExistsToastText);
							return;
						}
						if (cardSelected) {
							EditText notes = (EditText) innerDialog.findViewById(R.id.insertNotes);
							EditText qtyText = (EditText) innerDialog.findViewById(R.id.insertQty);
							CheckBox isFirst = (CheckBox) innerDialog.findViewById(R.id.insertFirstTitle);
							CheckBox isAltered = (CheckBox) innerDialog.findViewById(R.id.insertAlteredTitle);
							CheckBox isSigned = (CheckBox) innerDialog.findViewById(R.id.insertSignedTitle);
							Spinner conditionSpinner = (Spinner) innerDialog.findViewById(R.id.insertConditionTitle);
							WishlistItem newWishlistItem = new WishlistItem(cardName);
							String valueStr = qtyText.getText().toString();
							// An empty or non-numeric quantity or value is skipped, and the new
							// item keeps its own default; the value text gets the locale separator
							// replaced by a dot first.
							try {
								newWishlistItem.setQty(Integer.parseInt(valueStr));
							} catch (NumberFormatException e) {
								LoggerYuGiOhWishlist.debug("Quantity empty");
							}
							valueStr = valueText.getText().toString().replace(separator, '.');
							try {
								newWishlistItem.setValue(Double.parseDouble(valueStr));
							} catch (NumberFormatException e) {
								LoggerYuGiOhWishlist.debug("Value empty");
							}
							newWishlistItem.setNotes(notes.getText().toString());
							newWishlistItem.isFirstEdition(isFirst.isChecked());
							newWishlistItem.setAltered(isAltered.isChecked());
							newWishlistItem.setSigned(isSigned.isChecked());
							newWishlistItem.setCondition((CardCondition) conditionSpinner.getSelectedItem());
							addCardItem(newWishlistItem, fragment);

						} else {
							TextUtils.showToast(innerDialog.getContext(), R.string.cardNameEmptyToastText);
						}
					} catch (Exception e) {
						LoggerYuGiOhWishlist.error("Error adding card", e);
					} finally {
						dialog.dismiss();
					}
				}
			});
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error showing addcard", e);
		}

	}

	/**
	 * Shows one dialog for two uses. With shouldFilter true it narrows the current list and has a
	 * clear button; with false it builds a new search and hides the language, condition and price
	 * fields. The AddCardListener buttons are replaced after show() by the handlers below.
	 */
	public static void showFilterDialog(final TCGMasterFragment masterFragment, final boolean shouldFilter) {
		try {
			final Activity activity = masterFragment.getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// Get the layout inflater
			LayoutInflater inflater = activity.getLayoutInflater();
			final TCGWishlistItemArrayAdapter adapter = masterFragment.getWishlistItemArrayAdapter();

			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

			final WishlistCardsDataSource dataSourceFinal = WishlistCardsDataSource.getInstance(false);
			// Pass null as the parent view because its going in the dialog layout
			AlertDialog.Builder builderFinal = builder
					.setView(inflater.inflate(R.layout.filter_item_dialog, null))
					// Add action buttons
					.setPositiveButton(shouldFilter ? R.string.filterCards : R.string.menuSearch, new AddCardListener());
			if (shouldFilter) {
				builderFinal = builderFinal.setNeutralButton(R.string.filterClear, new AddCardListener());
			}
			final AlertDialog dialog = builderFinal.setTitle(shouldFilter ? R.string.filterDialogTitle : R.string.hint_search_card)
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();
			dialog.show();
			WishlistItemFilter wishlistItemFilter = (WishlistItemFilter) adapter.getFilter();
			WishlistItemArrayAdapter.FilterHolder filter = wishlistItemFilter.getFilterHolder();

			Spinner spinnerExpSet = (Spinner) dialog.findViewById(R.id.filterExpansionSet);
			List<ExpansionSetHolder> expansionSetList;
			// Filter mode offers only the sets of the currently filtered items, while search mode
			// offers every set. In both cases an "any set" entry with no code is put first, so
			// position 0 means no set restriction.
			if (shouldFilter) {
				expansionSetList = dataSourceFinal.getExpansionFromWishlistItemList(adapter.getFilteredItems());
			} else {
				expansionSetList = dataSourceFinal.getExpansionSetsList();
			}
			ExpansionSetHolder anyExpansionSet = new ExpansionSetHolder();
			anyExpansionSet.setExpansionName(activity.getString(R.string.filterAnySet));
			expansionSetList.add(0, anyExpansionSet);

			spinnerExpSet.setAdapter(new WhiteTextArrayAdapter<ExpansionSetHolder>(activity, android.R.layout.simple_spinner_item, expansionSetList));

			// Each filter spinner shows an options array whose positions match a values array, so
			// a spinner position maps directly to the stored value at the same index.
			AndroidViewUtils.setWhiteSpinnerAdapters(activity, dialog, R.id.filterAttribute, R.array.attributeOptions);
			AndroidViewUtils.setWhiteSpinnerAdapters(activity, dialog, R.id.filterLevel, R.array.levelOptions);

			AndroidViewUtils.setWhiteSpinnerAdapters(activity, dialog, R.id.filterRarity, R.array.rarityFilterOptions);
			AndroidViewUtils.setWhiteSpinnerAdapters(activity, dialog, R.id.filterLanguage, R.array.languageFilterOptions);
			AndroidViewUtils.setWhiteSpinnerAdapters(activity, dialog, R.id.filterCondition, R.array.conditionsOptions);
			AndroidViewUtils.setWhiteSpinnerAdapters(activity, dialog, R.id.filterPriceCondition, R.array.filterNumberCondition);
			// A filter kept on the adapter is shown again: the set spinner is matched by the
			// stored code, and the other spinners by turning stored values into option text.
			if (filter != null) {
				TCGFragmentUtils.initSpinner(spinnerExpSet, filter.expansionSet);
			}
			if (!shouldFilter) {
				try {
					dialog.findViewById(R.id.filterLanguage).setVisibility(View.GONE);
					dialog.findViewById(R.id.filterCondition).setVisibility(View.GONE);
					dialog.findViewById(R.id.filterPriceLinearLayout).setVisibility(View.GONE);
				} catch (Exception e) {
					LoggerYuGiOhWishlist.warning("Error hiding filter fields: " + e.getMessage(), e);
				}
			}
			if (filter != null) {
				Spinner spinnerLevel = (Spinner) dialog.findViewById(R.id.filterLevel);
				// A stored filter value is turned into its index in the value array, and the
				// spinner is set from the option shown at that index.
				final List<String> levelList = Arrays.asList(activity.getResources().getStringArray(R.array.levelValues));
				int levelPos = levelList.indexOf(filter.level);
				TCGFragmentUtils.initSpinner(spinnerLevel, activity.getResources().getStringArray(R.array.levelOptions)[levelPos]);

				Spinner spinnerAtt = (Spinner) dialog.findViewById(R.id.filterAttribute);
				final List<String> attList = Arrays.asList(activity.getResources().getStringArray(R.array.attributeValues));
				int attPos = attList.indexOf(filter.attribute);
				TCGFragmentUtils.initSpinner(spinnerAtt, activity.getResources().getStringArray(R.array.attributeOptions)[attPos]);

				final List<String> languageList = Arrays.asList(activity.getResources().getStringArray(R.array.languageValues));
				int languagePos = languageList.indexOf(filter.language);
				TCGFragmentUtils.initSpinner(((Spinner) dialog.findViewById(R.id.filterLanguage)), activity.getResources().getStringArray(
						R.array.languageFilterOptions)[languagePos]);

				Spinner spinnerRarity = (Spinner) dialog.findViewById(R.id.filterRarity);
				final List<String> rarityList = Arrays.asList(activity.getResources().getStringArray(R.array.rarityFilterValues));
				int rarityPos = rarityList.indexOf(filter.rarity);
				TCGFragmentUtils
						.initSpinner(spinnerRarity, activity.getResources().getStringArray(R.array.rarityFilterOptions)[rarityPos]);

				Spinner spinnerCondition = (Spinner) dialog.findViewById(R.id.filterCondition);
				final List<String> conditionList = Arrays.asList(activity.getResources().getStringArray(R.array.conditionsValues));
				int conditionPos = conditionList.indexOf(filter.condition);
				TCGFragmentUtils.initSpinner(spinnerCondition, activity.getResources().getStringArray(R.array.conditionsOptions)[conditionPos]);

				Spinner spinnerPriceCondition = (Spinner) dialog.findViewById(R.id.filterPriceCondition);
				String priceConditionArray[] = activity.getResources().getStringArray(R.array.filterNumberCondition);
				final List<String> priceConditionList = Arrays.asList(priceConditionArray);
				int priceConditionPos = priceConditionList.indexOf(filter.priceCondition);
				TCGFragmentUtils.initSpinner(spinnerPriceCondition, priceConditionArray[priceConditionPos]);

				TextView priceValue = (TextView) dialog.findViewById(R.id.filterPriceValue);
				priceValue.setText(filter.priceValue);
			}

			// Builds a FilterHolder from the selected positions, reading each value array at the
			// spinner's position; for example, position 2 of the level spinner stores
			// levelValues[2]. The set is taken from the selected holder's code and the price from
			// the text field. The dialog is dismissed whatever happens.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						WishlistItemArrayAdapter.FilterHolder holder = new WishlistItemArrayAdapter.FilterHolder();
						AlertDialog innerDialog = dialog;
						Spinner spinnerAtt = (Spinner) innerDialog.findViewById(R.id.filterAttribute);
						holder.attribute = activity.getResources().getTextArray(R.array.attributeValues)[spinnerAtt.getSelectedItemPosition()]
								.toString();

						Spinner spinnerLevel = (Spinner) innerDialog.findViewById(R.id.filterLevel);
						holder.level = activity.getResources().getTextArray(R.array.levelValues)[spinnerLevel.getSelectedItemPosition()].toString();

						Spinner spinnerExpSet = (Spinner) innerDialog.findViewById(R.id.filterExpansionSet);
						holder.expansionSet = ((ExpansionSetHolder) spinnerExpSet.getSelectedItem()).getExpansionCode();

						Spinner spinnerCondition = (Spinner) innerDialog.findViewById(R.id.filterCondition);
						holder.condition = activity.getResources().getTextArray(R.array.conditionsValues)[spinnerCondition.getSelectedItemPosition()]
								.toString();

						Spinner spinnerRarity = (Spinner) innerDialog.findViewById(R.id.filterRarity);
						holder.rarity = activity.getResources().getTextArray(R.array.rarityFilterValues)[spinnerRarity.getSelectedItemPosition()]
								.toString();

						Spinner spinnerLanguage = (Spinner) innerDialog.findViewById(R.id.filterLanguage);
						holder.language = activity.getResources().getTextArray(R.array.languageValues)[spinnerLanguage.getSelectedItemPosition()]
								.toString();

						Spinner spinnerPriceCondition = (Spinner) innerDialog.findViewById(R.id.filterPriceCondition);
						// The price condition uses the same array for display and value, so the
						// shown text itself is stored.
						holder.priceCondition = activity.getResources().getTextArray(R.array.filterNumberCondition)[spinnerPriceCondition
								.getSelectedItemPosition()].toString();

						TextView priceValue = (TextView) innerDialog.findViewById(R.id.filterPriceValue);
						holder.priceValue = priceValue.getText().toString();
						// In search mode an empty holder only shows a toast; otherwise a search
						// list opens. Filter mode, or a host that is not a TCGMasterActivity,
						// applies the holder together with the search text to the adapter's filter
						// and refreshes the filter indicator.
						if (!shouldFilter && activity instanceof TCGMasterActivity) {
							if (holder.isEmpty()) {
								TextUtils.showToast(activity, R.string.searchCriteriaSelection);
							} else {
								ActivityUtils.openSearchList((TCGMasterActivity) activity, holder);
							}
						} else {
							WishlistItemFilter wishlistItemFilter = (WishlistItemFilter) adapter.getFilter();
							wishlistItemFilter.filter(masterFragment.getFilterContent(), holder);
							adapter.notifyDataSetChanged();
							boolean showMenuButton = (sp.getBoolean(activity.getString(R.string.key_preference_show_filter_button), activity
									.getResources().getBoolean(R.bool.default_preference_show_filter_button)));
							TCGFragmentUtils.setFilterVisibility(showMenuButton, adapter.isFiltered(), masterFragment.getView());
						}
					} catch (Exception e1) {
						LoggerYuGiOhWishlist.error("Error showing filter", e1);
					} finally {
						dialog.dismiss();
					}
				}
			});

			// The neutral button exists only in filter mode; in search mode getButton returns null
			// and nothing is wired.
			Button clear = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
			if (clear != null) {
				clear.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing drops the adapter's filter, refreshes the list and filter
						// indicator, and closes the dialog.
						WishlistItemFilter wishlistItemFilter = (WishlistItemFilter) adapter.getFilter();
						wishlistItemFilter.clearFilter();
						adapter.notifyDataSetChanged();
						boolean showMenuButton = (sp.getBoolean(activity.getString(R.string.key_preference_show_filter_button), activity.getResources()
								.getBoolean(R.bool.default_preference_show_filter_button)));
						TCGFragmentUtils.setFilterVisibility(showMenuButton, adapter.isFiltered(), masterFragment.getView());
						dialog.dismiss();
					}
				});
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error(e);
		}
	}

	/**
	 * Each item is deleted from the database first, then removed from the adapter with one toast
	 * per item; the list is sorted once after the loop. With a null adapter the rows are still
	 * deleted but no toast is shown.
	 */
	public static void removeCardItemAction(List<TCGWishlistItem> myItemList, TCGMasterFragment fragment) {
		TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
		for (TCGWishlistItem item : myItemList) {
			removeCardItem(item, fragment);
			if (adapter != null) {
				adapter.remove(item);
				TextUtils.showToast(fragment.getActivity(), fragment.getActivity().getString(R.string.dialogDeleteConfirmation, item.getCardName()));
			}
		}
		if (adapter != null) {
			adapter.sort();
		}
	}

	/**
	 * Deletes the item's image file, its database row and its cached bitmap, then records the
	 * removal for analytics. A failure at any step shows an error toast naming the card, and the
	 * later steps are skipped.
	 */
	public static void removeCardItem(TCGWishlistItem item, TCGMasterFragment fragment) {
		if (fragment == null) {
			return;
		}
		try {
			fragment.getActivity().deleteFile(item.getImgPath());
			WishlistCardsDataSource.getInstance(false).deleteWishlistItem(item);
			BitmapCache memoryCache = fragment.getMemoryCache();
			if (memoryCache != null) {
				memoryCache.remove(item.getImgPath());
			}
			GoogleAnalyticsTCGUtils.trackRemoveCard(fragment.getActivity(), item.getCardName());
		} catch (Exception e) {
			TextUtils.showToast(fragment.getActivity(), fragment.getActivity().getString(R.string.error_delete_card, item.getCardName()));
			LoggerYuGiOhWishlist.error(e);
		}
	}

	/**
	 * All items are moved to the target row in a single database call before any leaves the
	 * adapter; moved items no longer belong to this list, so each is removed and confirmed with a
	 * toast.
	 */
	public static void moveCardItemAction(List<TCGWishlistItem> myItemList, TCGMasterFragment fragment, WishlistRow wishlistRow) {
		TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
		FragmentUtils.moveCardItem(myItemList, fragment, wishlistRow);
		for (TCGWishlistItem item : myItemList) {
			if (adapter != null) {
				adapter.remove(item);
				TextUtils.showToast(fragment.getActivity(), fragment.getActivity().getString(R.string.dialogMoveConfirmation));
			}
		}
		if (adapter != null) {
			adapter.sort();
		}
	}

	/**
	 * After the bulk move each item's cached bitmap is evicted and the move is recorded for
	 * analytics; a failure stops the loop and is only logged.
	 */
	public static void moveCardItem(List<TCGWishlistItem> myItemList, TCGMasterFragment fragment, WishlistRow wishlistRow) {
		if (fragment == null) {
			return;
		}
		try {
			WishlistCardsDataSource.getInstance(false).moveWishlistItems(myItemList, wishlistRow);
			for (TCGWishlistItem item : myItemList) {
				BitmapCache memoryCache = fragment.getMemoryCache();
				if (memoryCache != null) {
					memoryCache.remove(item.getImgPath());
				}
				GoogleAnalyticsTCGUtils.trackMoveCards(fragment.getActivity(), item.getCardName());
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error(e);
		}
	}

	/**
	 * Copies stay in the current list, so the adapter is not changed. One confirmation is shown
	 * when the list is not empty, whether or not the copy succeeded, because copyCardItem only
	 * logs errors.
	 */
	public static void copyCardItemAction(List<TCGWishlistItem> myItemList, TCGMasterFragment fragment, WishlistRow wishlistRow) {
		copyCardItem(myItemList, fragment, wishlistRow);
		if (myItemList.size() > 0) {
			TextUtils.showToast(fragment.getActivity(), fragment.getActivity().getString(R.string.dialogCopyConfirmation));
		}
	}

	public static void copyCardItem(List<TCGWishlistItem> myItemList, TCGMasterFragment fragment, WishlistRow wishlistRow) {
		if (fragment == null) {
			return;
		}
		try {
			WishlistCardsDataSource.getInstance(false).copyWishlistItems(myItemList, wishlistRow);
			for (TCGWishlistItem item : myItemList) {
				BitmapCache memoryCache = fragment.getMemoryCache();
				if (memoryCache != null) {
					memoryCache.remove(item.getImgPath());
				}
				GoogleAnalyticsTCGUtils.trackCopyCards(fragment.getActivity(), item.getCardName());
			}
		} catch (Exception e) {
			UtilsLogger.error(TAG, e);
		}
	}

	/**
	 * Reloads the stored row by the item's id and copies its editable fields into the same object,
	 * so anything holding that object sees the saved values. Fields not listed here, such as the
	 * name, are left as they are. A missing data source or a null item does nothing.
	 */
	public static void refreshCardFromDataSource(WishlistItem actualWishlist) {
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		if (ds == null) {
			return;
		}
		if (actualWishlist != null) {
			WishlistItem tempWishlistItem = ds.getWishlistItem(actualWishlist.getId());
			actualWishlist.setExpansion(tempWishlistItem.getExpansion());
			actualWishlist.setRarity(tempWishlistItem.getRarity());
			actualWishlist.setCondition(tempWishlistItem.getCondition());
			actualWishlist.setLanguage(tempWishlistItem.getLanguage());
			actualWishlist.setValue(tempWishlistItem.getValue());
			actualWishlist.isFirstEdition(tempWishlistItem.isFirstEdition());
			actualWishlist.setAltered(tempWishlistItem.isAltered());
			actualWishlist.setSigned(tempWishlistItem.isSigned());
			actualWishlist.setQty(tempWishlistItem.getQty());
			actualWishlist.setNotes(tempWishlistItem.getNotes());
		}
	}

	/**
	 * Finds the item in the list fragment by id and refreshes it in place from the database; an id
	 * not in the list only logs.
	 */
	public static void refreshItemFromDataSource(long itemId, TCGMasterFragment fragment) {
		TCGWishlistItem pWishlistItem = TCGFragmentUtils.findWishlistItemById(itemId, fragment);
		LoggerYuGiOhWishlist.debug("refreshItemFromDataSource: " + itemId + " null: " + Boolean.toString(pWishlistItem == null));
		if (pWishlistItem != null) {
			WishlistItem actualWishlist = (WishlistItem) pWishlistItem;
			LoggerYuGiOhWishlist.debug("refreshItemFromDataSource: " + itemId + " lang: " + actualWishlist.getLanguage().name());
			refreshCardFromDataSource(actualWishlist);
		}
	}

	/**
	 * Cancels a running price task and re-enables refresh, then starts one task over every
	 * currently filtered item. The re-enable cast needs a TCGMasterActivity host, and any
	 * exception, including a failed cast, is logged and stops the restart.
	 */
	public static void refreshCards(TCGMasterFragment fragment) {
		try {
			AsyncTask<TCGWishlistItem, CardStore, String> task = fragment.getRefreshActivity();
			if (task != null) {
				if (!task.isCancelled()) {
					task.cancel(true);
					((TCGMasterActivity) fragment.getActivity()).setRefreshEnabled(true);
				}
			}
			task = new MTGURLHelper.AllGetterAsyncTask(fragment.getActivity());
			List<TCGWishlistItem> list = fragment.getWishlistItemArrayAdapter().getFilteredItems();
			task.execute(list.toArray(new WishlistItem[list.size()]));
			fragment.setRefreshActivity(task);
		} catch (Exception e1) {
			LoggerYuGiOhWishlist.error("Error refreshing", e1);
		}
	}

	public static void shareWishlist(TCGMasterFragment fragment) {
		try {
			AlertDialog dialog = CardDialogBuilder.getShareDialog(fragment.getMasterDetailActivity());
			dialog.show();
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error creating share list", e);
		}

	}

	/**
	 * Updates the refresh button, then runs initMaster once if it has not succeeded yet and the
	 * database is not being created. A failure resets the flag so the next lifecycle call tries
	 * again.
	 */
	public static void masterOnResume(TCGMasterFragment fragment) {
		try {
			WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
			setRefreshButtonState(fragment);
			if (!fragment.isInitPerformed() && !dataSource.isCreating()) {
				try {
					FragmentUtils.initMaster(fragment);
				} catch (Exception ex) {
					fragment.setInitPerformed(false);
					LoggerYuGiOhWishlist.warning("Error while initializing, maybe db is not created", ex);
				}
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error resume init", e);
		}
	}

	/**
	 * Uses the click position directly as an adapter position, with no header shift.
	 */
	public static void masterOnListItemClick(ListView listView, View clickedView, int position, long rowid, TCGMasterFragment fragment) {
		fragment.getCallbacks().onItemSelected(Long.toString(fragment.getWishlistItemArrayAdapter().getItem(position).getId()), null, null);
	}

	/**
	 * For list fragments only: detaches the search text watcher, closes the autocomplete cursor
	 * and lets the adapter release its resources. Errors, such as a missing view, are only logged.
	 */
	public static void fragmentOnDestroyView(TCGMasterDetailFragment fragment) {
		View view = fragment.getView();

		try {
			if (fragment instanceof TCGMasterFragment) {
				TCGMasterFragment masterFragment = (TCGMasterFragment) fragment;
				final EditText filterText = (EditText) view.findViewById(R.id.search_box);
				filterText.removeTextChangedListener(masterFragment.getTextWatcher());
				closeAutoCompleteCursor(((AutoCompleteTextView) filterText).getAdapter());
				TCGWishlistItemArrayAdapter adapter = masterFragment.getWishlistItemArrayAdapter();
				if (adapter != null) {
					adapter.onDestroy();
				}
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.warning("Error fragmentOnDestroyView", e);
		}
	}

	/**
	 * Prepares HTTP connection settings, opens the database with true, and makes the empty-list
	 * view open the add-card dialog. If the database cannot be opened a toast is shown and
	 * initMaster is not tried.
	 */
	public static void masterOnActivityCreated(TCGMasterFragment fragment, Bundle savedInstanceState) {
		URLUtils.disableConnectionReuseIfNecessary();
		final Activity activity = fragment.getActivity();
		URLUtils.enableHttpResponseCache(activity);
		WishlistCardsDataSource dataSource = null;
		try {
			dataSource = WishlistCardsDataSource.getInstance(activity, true);
			activity.findViewById(android.R.id.empty).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAddCardDialog(fragment);
				}
			});
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error opening ds", e);
			TextUtils.showToast(activity, activity.getString(R.string.error_open_database));
		}
		if (!fragment.isInitPerformed() && dataSource != null && !dataSource.isCreating()) {
			try {
				FragmentUtils.initMaster(fragment);
			} catch (Exception ex) {
				fragment.setInitPerformed(false);
				LoggerYuGiOhWishlist.warning("Error while initializing, maybe db is not created 2", ex);
			}
		}
	}

	/**
	 * Deletes the stored pictures and every row of the current list, whose id comes from the
	 * "KEY_WISHLIST_ROW" preference with a default of 1, then empties the adapter. Any failure
	 * shows an error toast.
	 */
	public static void removeAllCards(TCGMasterFragment fragment) {
		TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
		Activity activity = fragment.getActivity();
		try {
			ImageUtils.deleteAllPicturesByTableId();
			WishlistCardsDataSource.getInstance(false).deleteWishlistItemsByTableId(
					PreferenceUtils.getPreferenceLong(activity, "KEY_WISHLIST_ROW", 1l));
			adapter.clear();
			adapter.notifyDataSetChanged();
			TextUtils.showToast(activity, activity.getString(R.string.dialogDeleteAllConfirmation));

		} catch (Exception e) {
			LoggerYuGiOhWishlist.error(e);
			TextUtils.showToast(activity, activity.getString(R.string.error_delete_all));
		}
	}

	/**
	 * Same init guard as masterOnResume, but it waits on the database helper's running state
	 * instead of the data source's creating state.
	 */
	public static void masterOnStart(TCGMasterFragment fragment) {
		if (!fragment.isInitPerformed() && !WishlistCardsDataSource.isDBHelperRunning()) {
			try {
				FragmentUtils.initMaster(fragment);
			} catch (Exception ex) {
				fragment.setInitPerformed(false);
				LoggerYuGiOhWishlist.warning("Error while initializing, maybe db is not created", ex);
			}
		}
	}

	/**
	 * Rebuilds the detail from the id, card holder id and name the fragment stored in
	 * detailOnCreate; no set is passed, so a bare name gives an item without a set.
	 */
	public static void detailOnStart(TCGDetailFragment fragment) {
		try {
			initDetailFromData(fragment.getItemId(), fragment, fragment.getCardHolderId(), fragment.getCardName(), null);
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("detailOnStartError: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns null when the search row cannot be looked up; the failure is logged.
	 */
	public static View getSearchView(View view) {
		View v = null;
		try {
			v = view.findViewById(R.id.listview_linear_layout_search);
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error setting visibility", e);
		}
		return v;
	}

	/**
	 * Returns the autocomplete tag when it holds a string, otherwise the typed text; any failure,
	 * such as a fragment without a view, gives "".
	 */
	public static String getFilterContent(TCGMasterFragment fragment) {
		String filterContent = "";
		try {

			EditText filterView = ((EditText) fragment.getView().findViewById(R.id.search_box));
			filterContent = filterView.getText().toString();
			Object cardNameTag = filterView.getTag();
			if (cardNameTag instanceof String) {
				filterContent = (String) cardNameTag;
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.warning(e);
		}
		return filterContent;
	}

	public static void checkOut(TCGMasterDetailFragment fragment) {
		AlertDialog dialog = CardDialogBuilder.getCheckOutDialog(fragment);
		dialog.show();
	}

	/**
	 * Only a valid activated position is saved; INVALID_POSITION writes nothing.
	 */
	public static void masterOnSaveInstanceState(TCGMasterFragment fragment, Bundle outState) {
		// Serialize and persist the activated item position.
		if (fragment.getActivatedPosition() != ListView.INVALID_POSITION) {
			outState.putInt("activated_position", fragment.getActivatedPosition());
		}
	}

	public static void onAttach(TCGMasterFragment fragment, Activity activity) {
		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		fragment.setCallbacks((Callbacks) activity);

	}

	public static void setActivateOnItemClick(ListView listView, boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		if (listView != null) {
			listView.setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
		}
	}

	public static void masterOnDetach(TCGMasterFragment fragment) {
		// Reset the active callbacks interface to the dummy implementation.
		fragment.setCallbacks(TCGMasterFragment.sDummyCallbacks);
	}

	/**
	 * Each store updates its own part of the detail view; a failure in one store is logged and the
	 * other stores still update.
	 */
	public static void actualWishlistViewAllStores(View view, TCGWishlistItem wItem, TCGDetailFragment fragment) {
		StoreMode[] allValues = StoreMode.values();
		for (int i = 0; i < allValues.length; i++) {
			StoreMode storeMode = allValues[i];
			try {
				storeMode.updateActualWishlistView(view, wItem);
			} catch (Exception e) {
				LoggerYuGiOhWishlist.warning("Error updating store " + storeMode.getLabel(), e);
			}
		}
	}

	/**
	 * Reads the fragment arguments with the item id taking precedence, then the card holder id,
	 * then the card name with its optional set. A negative id is ignored. With no arguments
	 * nothing is stored.
	 */
	public static void detailOnCreate(TCGDetailFragment fragment, Bundle savedInstanceState) {
		if (fragment.getArguments() == null) {
			return;
		}
		if (fragment.getArguments().containsKey(WishlistItem.class.getName())) {
			// getLong returns a primitive that is boxed here, so the null check never fails; a
			// missing value would read as 0.
			Long id = fragment.getArguments().getLong(WishlistItem.class.getName());
			if (id != null && id >= 0) {
				fragment.setItemId(id);
			}
		} else {
			if (fragment.getArguments().containsKey("CARD_HOLDER_ID")) {
				fragment.setCardHolderId(fragment.getArguments().getLong("CARD_HOLDER_ID"), false);
			} else if (fragment.getArguments().containsKey("CARD_NAME")) {
				String expSet = null;
				if (fragment.getArguments().containsKey("CARD_EXPANSION_SET")) {
					expSet = fragment.getArguments().getString("CARD_EXPANSION_SET");
				}
				fragment.setCardName(fragment.getArguments().getString("CARD_NAME"), expSet, false);
			}
		}
	}

	public static void showRemoveAllDialog(TCGMasterFragment fragment) {
		AlertDialog dialog = TCGCardDialogBuilder.getRemoveAllCardsDialog(fragment);
		dialog.show();
	}

	public static void showRemoveCardDialog(TCGMasterFragment fragment, List<TCGWishlistItem> items) throws NullActivityException {
		TCGCardDialogBuilder.getRemoveCardDialog(items, fragment).show();
	}

	public static void showMoveCardDialog(TCGMasterFragment fragment, List<TCGWishlistItem> items) throws NullActivityException {
		CardDialogBuilder.getMoveCardDialog(items, fragment).show();
	}

	public static void showCopyCardDialog(TCGMasterFragment fragment, List<TCGWishlistItem> items) throws NullActivityException {
		CardDialogBuilder.getCopyCardDialog(items, fragment).show();
	}

	public static void setActivatedPositionList(ListView listView, TCGMasterFragment fragment, int position) {
		LoggerYuGiOhWishlist.debug("setActivatedPositionList: " + position);
		// Clearing the selection first unchecks the row that was activated before.
		if (position == ListView.INVALID_POSITION) {
			listView.setItemChecked(fragment.getActivatedPosition(), false);
		}
		// The stored position is shifted by the header count. With one header, adapter position 0
		// becomes list position 1. An invalid position stays invalid.
		fragment.setActivatedPosition(position == ListView.INVALID_POSITION ? position : position + listView.getHeaderViewsCount());
	}

	/**
	 * memClass is the app's memory limit in megabytes. Example: a memClass of 64 gives 1024 * 1024
	 * * 64 / 8 = 8388608 bytes for the bitmap cache.
	 */
	public static int getCacheSize(TCGMasterFragment fragment) {
		final ActivityManager activityManager = (ActivityManager) fragment.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		final int memClass = activityManager.getMemoryClass();

		// Use 1/8th of the available memory for this memory cache.
		return 1024 * 1024 * memClass / 8;
	}

	/**
	 * Uses the framework fragment when available and the support version otherwise, the same
	 * switch findMasterFragment uses.
	 */
	public static TCGDetailFragment createDetailFragment() {
		TCGDetailFragment detailFragment;
		if (CompatibilityUtils.isFragmentAvailable()) {
			detailFragment = new WishlistFragmentDetail();
		} else {
			detailFragment = new WishlistFragmentDetailSupport();
		}
		return detailFragment;
	}

	/**
	 * Redraws the header after a configuration change; in the support fragment case the list is
	 * also told its data changed.
	 */
	public static void masterOnConfigurationChanged(TCGMasterFragment fragment, ListView listView) {
		try {
			TCGFragmentUtils.refreshListHeader(fragment, listView);
			if (!CompatibilityUtils.isFragmentAvailable()) {
				fragment.getWishlistItemArrayAdapter().notifyDataSetChanged();
			}
		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error onConfigChanged", e);
		}
	}

	/**
	 * Recomputes footer totals when the footer preference is on. Unlike initMaster, it counts the
	 * adapter's current items, so after filtering, for example 3 of 10 rows, the footer reflects
	 * those 3. A missing footer view leaves the text unchanged.
	 */
	public static void refreshFooter(TCGMasterFragment fragment, ListView listView) {
		try {
			final Activity activity = fragment.getActivity();
			final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
			final boolean showListFooter = sharedPref.getBoolean(activity.getString(R.string.key_preference_show_list_footer), activity
					.getResources().getBoolean(R.bool.default_preference_show_list_footer));
			if (showListFooter) {
				TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
				StoreMode storeMode = StoreMode.getByLabel(sharedPref.getString(activity.getString(R.string.key_preference_store_to_sort),
						activity.getString(R.string.default_preference_store_to_sort)));
				CountList list = new CountList(storeMode);
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					list.addCard(adapter.getItem(i));
				}
				TextView cardsFooter = (TextView) listView.findViewById(R.id.rowTotalCardsFooter);
				if (cardsFooter != null) {
					if (!YuGiOhWishlist.isFreeMode() && TCGWishlistPreferenceUtils.isTotalValueFooter(YuGiOhWishlist.getAppContext())) {
						cardsFooter.setText(activity.getString(R.string.label_footer_total_cards_pro, count, list.getTotalCards(), list
								.getTotalPriceWithCurrency()));
					} else {
						cardsFooter.setText(activity.getString(R.string.label_footer_total_cards, count, list.getTotalCards()));
					}
				}
			}

		} catch (Exception e) {
			LoggerYuGiOhWishlist.error("Error refreshing footer", e);
		}
	}

	/**
	 * Returns a new list holding the detail's item, or an empty list when there is none.
	 */
	public static List<TCGWishlistItem> getItems(TCGDetailFragment fragment) {
		List<TCGWishlistItem> selectedItemList = new ArrayList<TCGWishlistItem>();
		TCGWishlistItem selectedItem = fragment.getItem();
		if (selectedItem != null) {
			selectedItemList.add(selectedItem);
		}
		return selectedItemList;
	}

	/**
	 * Returns what the list currently shows after filtering, not every stored item.
	 */
	public static ArrayList<TCGWishlistItem> getItems(TCGMasterFragment fragment) {
		return fragment.getWishlistItemArrayAdapter().getFilteredItems();
	}

	/**
	 * Attaches a card-name cursor adapter that starts with no cursor, choosing the class the
	 * platform's cursor-adapter constructor supports. Picking a suggestion copies the row's
	 * list_item tag into the text view's tag, which the add dialog and getFilterContent prefer
	 * over the typed text. The adapter is returned so its cursor can be closed later.
	 */
	protected static Object setAutoCompleteFilter(AutoCompleteTextView autoCompleteView, final Activity activity) {
		BaseAdapter adapter;
		if (CompatibilityUtils.isNewCursorAdapterConstructorAvailable()) {
			adapter = new AutoCompleteCardCursorAdapter(activity, null);
		} else {
			adapter = new AutoCompleteCardCursorAdapterCompat(activity, null);
		}

		if (CompatibilityUtils.isNewCursorAdapterConstructorAvailable() && adapter instanceof AutoCompleteCardCursorAdapter) {
			autoCompleteView.setAdapter(((AutoCompleteCardCursorAdapter) adapter));
		} else if (adapter instanceof AutoCompleteCardCursorAdapterCompat) {
			autoCompleteView.setAdapter((AutoCompleteCardCursorAdapterCompat) adapter);
		}
		autoCompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				if (v != null && autoCompleteView != null) {
					autoCompleteView.setTag(v.findViewById(R.id.list_item).getTag());
				}
			}
		});
		return adapter;
	}

	/**
	 * Takes the cursor from either adapter class and closes it quietly; an unknown adapter or null
	 * yields no cursor, and closing null is passed to closeSilently.
	 */
	private static void closeAutoCompleteCursor(Object adapter) {
		Cursor cursor = null;
		if (adapter != null) {
			try {
				if (adapter instanceof AutoCompleteCardCursorAdapterCompat) {
					cursor = ((AutoCompleteCardCursorAdapterCompat) adapter).getCursor();
				} else if (adapter instanceof AutoCompleteCardCursorAdapter) {
					cursor = ((AutoCompleteCardCursorAdapter) adapter).getCursor();
				}
			} catch (Exception e) {
				LoggerYuGiOhWishlist.error("Error closing cursor", e);
			} finally {
				IOUtils.closeSilently(null);
			}
		}
		IOUtils.closeSilently(cursor);
	}

	/**
	 * Cancels the fragment's price task unless it is absent or already cancelled; errors are only
	 * logged.
	 */
	public static void cancelRefreshActivity(TCGMasterDetailFragment fragment) {
		try {
			AsyncTask<TCGWishlistItem, CardStore, String> task = fragment.getRefreshActivity();
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}

		} catch (Exception ex) {
			LoggerYuGiOhWishlist.warning("Error cancelling refresh task: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Running totals for the list footer. Quantity is summed for every item, while price uses the
	 * chosen store's preferred value with the lowest-price setting.
	 */
	static class CountList {
		private int totalCards = 0;
		private double totalPrice = 0;
		private StoreMode storeMode;

		public CountList(StoreMode storeMode) {
			this.storeMode = storeMode;
		}

		/**
		 * Null items are skipped, and a value of zero or less adds quantity but no price. Example:
		 * quantity 3 at 2.5 adds 3 cards and 7.5; quantity 2 at 0 adds 2 cards and nothing to the
		 * price.
		 */
		public void addCard(TCGWishlistItem item) {
			if (item != null) {
				totalCards += item.getQty();
				double value = storeMode.getPreferredValue(item, YuGiOhWishlistPreferenceUtils.isLowestPrices());
				if (value > 0) {
					totalPrice += value * item.getQty();
				}
			}
		}

		public int getTotalCards() {
			return totalCards;
		}

		public double getTotalPrice() {
			return totalPrice;
		}

		/**
		 * Formats the price total with the currency of the store the totals were built for.
		 */
		public String getTotalPriceWithCurrency() {
			return FormatTypeUtils.getValueWithCurrency(totalPrice, storeMode);
		}
	}

}
