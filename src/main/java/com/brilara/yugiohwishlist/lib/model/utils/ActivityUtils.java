/*
 * Static helpers shared by the master list screen and the detail screen of the wishlist. They
 * route a card selection either to a detail fragment in the same window (two-pane layouts) or to a
 * separate detail activity. They also dispatch menu actions, handle results coming back from the
 * detail and preference screens, and run the price and image sync over stored items. A selection
 * goes from masterOnItemSelected to onTwoPaneItemSelected or startDetailFromMaster, and the detail
 * activity's result comes back through masterOnResult with request code 11. Shared state lives in
 * the WishlistCardsDataSource singleton and in the default shared preferences.
 */
package com.brilara.yugiohwishlist.lib.model.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.gson.Gson;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.BatteryStatusSingleton;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.comparator.WishlistItemCardNameComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemCountComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemInsertTimeComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemNotesComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemRarityComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemUpdateTimeComparator;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.ads.GoogleAdImplementer;
import com.brilara.tcgutils.utils.async.CurrencySaver;
import com.brilara.tcgutils.utils.interfaces.AdImplementer;
import com.brilara.tcgutils.utils.interfaces.TCGDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.view.TCGWishlistItemArrayAdapter;
import com.brilara.tcgutils.view.WishlistRowArrayAdapter;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.VersionUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.DialogBuilder;
import com.brilara.yugiohwishlist.lib.DetailFragmentActivity;
import com.brilara.yugiohwishlist.lib.MainActivity;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlistAboutActivity;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlistPreferenceActivity;
import com.brilara.yugiohwishlist.lib.dialog.CardDialogBuilder;
import com.brilara.yugiohwishlist.lib.listener.DrawerItemClickListener;
import com.brilara.yugiohwishlist.lib.listener.DrawerItemOnLongClickListener;
import com.brilara.yugiohwishlist.lib.model.CardHolder;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.Rarity;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.comparator.WishlistItemAttributeComparator;
import com.brilara.yugiohwishlist.lib.model.comparator.WishlistItemCardTypeComparator;
import com.brilara.yugiohwishlist.lib.model.comparator.WishlistItemExpansionSetComparator;
import com.brilara.yugiohwishlist.lib.model.comparator.WishlistItemPriceComparator;
import com.brilara.yugiohwishlist.lib.model.io.ExportService;
import com.brilara.yugiohwishlist.lib.model.io.RefreshService;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.view.WishlistItemArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Holds only static methods. The private constructor throws, so no instance can be created, even
 * through reflection.
 */
public class ActivityUtils {

	/**
	 * Log tag passed to UtilsLogger calls: the fully qualified class name.
	 */
	protected static final String TAG = ActivityUtils.class.getName();

	private ActivityUtils() {
		// Necessary to avoid instantiation
		throw new AssertionError("private constructor");
	}

	/**
	 * Single-pane path for showing a card. It puts exactly one way of identifying the card into
	 * the intent and starts DetailFragmentActivity for a result with request code 11, which
	 * masterOnResult matches later. For example, id 0, holder 0 and a non-empty name send
	 * CARD_NAME and CARD_EXPANSION_SET; the set may be null.
	 */
	public static void startDetailFromMaster(Activity activity, long id, String cardName, String expansionSet, long cardHolder) {
		Intent detailIntent = new Intent(activity, DetailFragmentActivity.class);
		// A positive id (a saved item) wins over the other keys. With no holder and no name, the id
		// is sent as is.
		if (id > 0) {
			detailIntent.putExtra(WishlistItem.class.getName(), id);
		} else if (cardHolder > 0) {
			detailIntent.putExtra("CARD_HOLDER_ID", cardHolder);
		} else if (!TextUtils.isEmpty(cardName)) {
			detailIntent.putExtra("CARD_NAME", cardName);
			detailIntent.putExtra("CARD_EXPANSION_SET", expansionSet);
		} else {
			detailIntent.putExtra(WishlistItem.class.getName(), id);
		}
		LoggerYuGiOhWishlist.debug("Starting from onItemSelected");
		activity.startActivityForResult(detailIntent, 11);
	}

	/**
	 * Handles results returned to the master screen. It does nothing unless the activity
	 * implements TCGMasterActivity and has a master fragment. An exception inside the switch is
	 * logged and swallowed, so a bad result does not reach the caller.
	 */
	public static void masterOnResult(int requestCode, int resultCode, Intent data, Activity activity) {

		if (!(activity instanceof TCGMasterActivity)) {
			return;
		}
		
		try {
			TCGMasterActivity masterActivity = (TCGMasterActivity)activity;
			
			TCGMasterFragment masterFragment = masterActivity.getMasterFragmentImpl();
			if (masterFragment == null) {
				return;
			}
			
			switch (requestCode) {
			// Result from the detail screen started by startDetailFromMaster. When the result is
			// RESULT_DETAIL_CHANGED, data is read without a null check, so the detail screen must
			// return an intent with it. Otherwise the exception is caught and logged.
			case 11:
				if (resultCode == TCGActivityUtils.RESULT_DETAIL_CHANGED) {
					long newId = data.getLongExtra("RESULT_WISHLIST_ID", -1);
					// Only a positive id names a saved row to reload. The -1 default means the
					// extra was absent.
					if (newId > 0) {
						masterFragment.refreshItem(newId);
						masterActivity.notifyItemChanged();
					}
					if (data.getBooleanExtra("EXTRA_CHANGE_FOOTER", false)) {
						FragmentUtils.refreshFooter(masterFragment, masterFragment.getListView());
					}
					// A newly added card rebuilds the master list, then clears any active filter
					// on the adapter.
					if (data.getBooleanExtra("CARD_ELEMENT_ADDED", false)) {
						FragmentUtils.initMaster(masterFragment);
						((WishlistItemArrayAdapter.WishlistItemFilter)masterFragment.getWishlistItemArrayAdapter().getFilter()).clearFilter();
					}
				}
				break;
			// Return from the preferences screen, opened with request code 22 in
			// masterOnOptionsItemSelectedAction. The holder display and list header are refreshed
			// for any result code. The further steps run only for result code 23.
			case 22:
				TCGWishlistItemArrayAdapter wishlistItemArrayAdapter = masterFragment.getWishlistItemArrayAdapter();
				if (wishlistItemArrayAdapter != null) {
					wishlistItemArrayAdapter.setShowHolder();
					TCGFragmentUtils.refreshListHeader(masterFragment, masterFragment.getListView());
					if (resultCode == 23) {
						// Filter button visibility is read again from preferences, falling back to
						// the resource default when unset. The adapter's current filtered state is
						// passed along with it.
						masterFragment.setFilterVisibility(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(R.string.key_preference_show_filter_button), activity.getResources().getBoolean(R.bool.default_preference_show_filter_button)), masterFragment.getWishlistItemArrayAdapter().isFiltered());
						// Deleting the stored pictures also triggers the footer refresh and item
						// redraw below, just as CHANGE_VIEW_NEEDED does.
						boolean imageDeletionNeeded = data.getBooleanExtra("IMAGE_DELETION_NEEDED", false);
						if (imageDeletionNeeded) {
							TCGImageUtils.deleteAllPictures(YuGiOhWishlist.getAppContext());
						}
						if (imageDeletionNeeded || data.getBooleanExtra("CHANGE_VIEW_NEEDED", false)) {
							// A currency change first tries the stored exchange table. If that
							// fails, the custom rate is set to -1.0 and CurrencySaver is executed;
							// a failure to launch it is only logged.
							if (data.getBooleanExtra("EXTRA_CHANGE_CURRENCY_NEEDED", false)) {
								if (!TCGCurrency.setCurrencyValuesFromStoredXref(YuGiOhWishlist.getAppContext())) {
									TCGCurrency.setFromCustomCurrencyToEuroDivisorCurrency(YuGiOhWishlist.getAppContext(), -1.0);
									try {
										new CurrencySaver(YuGiOhWishlist.getAppContext()).execute();
									} catch (Exception e) {
										LoggerYuGiOhWishlist.error("Error setting currencies: " + e.getMessage(), e);
									}
								}
							}
							FragmentUtils.refreshFooter(masterFragment, masterFragment.getListView());
							masterActivity.notifyItemChanged();
						}
						if (data.getBooleanExtra("EXTRA_CHANGE_AUTOCOMPLETE_NEEDED", false)) {
							FragmentUtils.setAutoCompleteFilter((AutoCompleteTextView) masterActivity.getActivity().findViewById(R.id.search_box), activity);
						}
						// Consent change: resets the ConsentInformation kept as the ad view's tag
						// and marks consent as not provided. Then it sets up the ad again based on
						// free mode and connectivity; setup errors are logged only at debug level.
						if (data.getBooleanExtra("EXTRA_CHANGE_CONSENT_INFO", false)) {
							View adView = GoogleAdImplementer.getAdView(activity);
							if (adView != null && adView.getTag() instanceof ConsentInformation) {
								((ConsentInformation)adView.getTag()).reset();
								TCGWishlistPreferenceUtils.setConsentProvided(activity, false);
							}
							try {
								AdImplementer.getInstance(activity).setupAd(activity, VersionUtils.isFreeMode(activity), URLUtils.isOnline(activity, false));
							} catch (Exception e) {
								UtilsLogger.debug(TAG, "Error onCreateActivity: " + e.getMessage(), e);
							}
						}
					}
				}
				break;
			// Result 34 for request 33 starts the main activity anew and finishes this one, so the
			// whole master screen is rebuilt.
			case 33:
				if (resultCode == 34) {
					activity.startActivity(new Intent(activity, MainActivity.class));
					activity.finish();
				}
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			LoggerYuGiOhWishlist.error("Error onResult:" + ex.getMessage(), ex);
			// After that, continuing
		}
	}

	/**
	 * Two-pane path for showing a card. If a detail fragment is already shown, it asks that
	 * fragment to update its current item in the data source, refreshes the footer, then points
	 * the same fragment at the new card. Otherwise it builds a new fragment, puts the card key
	 * into its arguments and starts it. Whether arguments is null is what separates these two
	 * cases below.
	 */
	public static void onTwoPaneItemSelected(Activity activity, long id, String cardName, String expansionSet, long cardHolderId) {
		if (!TCGActivityUtils.isMasterActivity(activity)) {
			return;
		}
		
		TCGMasterActivity masterActivity = (TCGMasterActivity)activity;
		
		TCGDetailFragment detailFragment = masterActivity.getDetailFragmentImpl();
		Bundle arguments = null;
		if (detailFragment != null) {
			try {
				detailFragment.updateActualWishlistItemDataSource();
				TCGMasterFragment masterFragment = masterActivity.getMasterFragmentImpl();
				FragmentUtils.refreshFooter(masterFragment, masterFragment.getListView());
			} catch (Exception e) {
				LoggerYuGiOhWishlist.error("Error updating element onTwoPaneItemSelected", e);
			}
		} else {
			detailFragment = FragmentUtils.createDetailFragment();
			arguments = new Bundle();
		}
		if (arguments == null) {
			// Only a positive id is a saved item; unsaved ones (0 or less) go by holder or name.
			if (id > 0) {
				detailFragment.setCardId(id);
			} else if (cardHolderId > 0) {
				detailFragment.setCardHolderId(cardHolderId, true);
			} else if (!TextUtils.isEmpty(cardName)) {
				detailFragment.setCardName(cardName, expansionSet, true);
			}
		} else {
			// With id, holder and name all unset, the bundle stays empty and the new fragment is
			// started without a key.
			if (id > 0) {
				arguments.putLong(WishlistItem.class.getName(), id);
			} else if (cardHolderId > 0) {
				arguments.putLong("CARD_HOLDER_ID", cardHolderId);
			} else if (!TextUtils.isEmpty(cardName)) {
				arguments.putString("CARD_NAME", cardName);
				arguments.putString("CARD_EXPANSION_SET", expansionSet);
			}
			detailFragment.setArguments(arguments);
			masterActivity.startDetailFragment(detailFragment);
		}
		// Highlights the row for id in the list in both fragment cases, as long as a master
		// fragment exists.
		TCGMasterFragment masterFragment = masterActivity.getMasterFragmentImpl();
		if (masterFragment != null) {
			masterFragment.setActivatedPositionList(masterFragment.getPositionFromId(id));
		}
	}

	/**
	 * Dispatches a master menu item and returns true when it was handled. Home, about and
	 * preferences are handled for any activity. Every other item needs a TCGMasterActivity with a
	 * master fragment; otherwise false is returned, so the caller can fall back to its default
	 * menu handling.
	 */
	public static boolean masterOnOptionsItemSelectedAction(Activity activity, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Track menu click
			GoogleAnalyticsUtils.trackMenuClick(activity, "menu_home_master", null);
			// Home toggles the navigation drawer instead of navigating up.
			DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
			View drawerList = activity.findViewById(R.id.left_drawer);
			if (layout.isDrawerOpen(drawerList)) {
				layout.closeDrawer(drawerList);
			} else {
				layout.openDrawer(drawerList);
			}
			return true;
		} else if (item.getItemId() == R.id.menu_about) {
			try {
				activity.startActivity(new Intent(activity, YuGiOhWishlistAboutActivity.class));
			} catch (Exception e) {
				LoggerYuGiOhWishlist.error("Error opening about", e);
			}
			// Track menu click
			GoogleAnalyticsUtils.trackMenuClick(activity, "menu_about", null);
			return true;
		} else if (item.getItemId() == R.id.menu_preferences) {
			Intent preferencesIntent = new Intent(activity, YuGiOhWishlistPreferenceActivity.class);
			// Request code 22 routes the returning result to the preferences branch of
			// masterOnResult.
			activity.startActivityForResult(preferencesIntent, 22);
			// Track menu click
			GoogleAnalyticsUtils.trackMenuClick(activity, "menu_preferences", null);
			return true;
		} else {
			if (!TCGActivityUtils.isMasterActivity(activity)) {
				return false;
			}
			
			TCGMasterActivity masterActivity = (TCGMasterActivity)activity;
			TCGMasterFragment masterFragment = null;
			// A failure while fetching the master fragment is only logged. masterFragment then
			// stays null and the item is reported as unhandled.
			try {
				masterFragment = masterActivity.getMasterFragmentImpl();
			} catch (Exception exc) {
				LoggerYuGiOhWishlist.warning("Error getting Master on menu", exc);
			}
			if (masterFragment == null) {
				return false;
			}
			TCGDetailFragment detailFragment = masterActivity.getDetailFragmentImpl();
			if (item.getItemId() == R.id.menu_add) {
				masterFragment.showAddCardDialog();
				// Track menu click
				GoogleAnalyticsUtils.trackMenuClick(activity, "menu_add_card", null);
				return true;
			} else if (item.getItemId() == R.id.menu_refresh) {
				// Refresh needs a connection. When a detail fragment is present, only the footer
				// is refreshed, not the card list. Offline, a toast is shown and the click is
				// still tracked.
				if (MTGURLHelper.isOnline()) {
					try {
						if (detailFragment == null) {
							masterFragment.refreshCards();
						}
						FragmentUtils.refreshFooter(masterFragment, masterFragment.getListView());
					} catch (Exception e) {
						LoggerYuGiOhWishlist.error("Error refreshing", e);
					}
				} else {
					TextUtils.showToast(activity, activity.getString(R.string.message_not_connected));
				}
				// Track menu click
				GoogleAnalyticsUtils.trackMenuClick(activity, "menu_refresh", null);
				return true;
			} else if (item.getItemId() == R.id.menu_share) {
				masterFragment.shareWishlist();
				// Track menu click
				GoogleAnalyticsUtils.trackMenuClick(activity, "menu_share", null);
				return true;
			} else if (item.getItemId() == R.id.menu_checkOut) {
				FragmentUtils.checkOut(masterFragment);
				return true;
			} else if (item.getItemId() == R.id.menu_searchEnabled) {
				// The search toggle flips its own checked state, then shows or hides the search
				// view to match. Analytics records 1 for shown and 0 for hidden.
				item.setChecked(!item.isChecked());
				TCGImageUtils.setVisibility(FragmentUtils.getSearchView(masterFragment.getView()), item.isChecked());
				// Track search Menu click
				GoogleAnalyticsUtils.trackMenuClick(activity, "menu_search", item.isChecked()?1l:0l);
				return true;
			} else if (item.getItemId() == R.id.menu_sortByName) {
				// Each sort entry hands a shared comparator instance and the menu item to the
				// fragment's sortMenuItem.
				masterFragment.sortMenuItem(WishlistItemCardNameComparator.getInstance(), item);
				return true;
			} else if (item.getItemId() == R.id.menu_sortByPrice) {
				masterFragment.sortMenuItem(WishlistItemPriceComparator.getInstance(), item);
				return true;
			} else if (item.getItemId() == R.id.menu_sortByNotes) {
				masterFragment.sortMenuItem(WishlistItemNotesComparator.getInstance(), item);
				return true;
			} else if (item.getItemId() == R.id.menu_sortByCardType) {
				masterFragment.sortMenuItem(WishlistItemCardTypeComparator.getInstance(), item);
				return true;
			} else if (item.getItemId() == R.id.menu_sortByInsertDate) {
				masterFragment.sortMenuItem(WishlistItemInsertTimeComparator.getInstance(), item);
				return true;
			} else if (item.getItemId() == R.id.menu_sortByQty) {
				masterFragment.sortMenuItem(WishlistItemCountComparator.getInstance(), item);
				return true;
			} else if (item.getItemId() == R.id.menu_sortByAttribute) {
				masterFragment.sortMenuItem(WishlistItemAttributeComparator.getInstance(), item);
				return true;
			} else if (item.getItemId() == R.id.menu_sortBySet) {
				masterFragment.sortMenuItem(WishlistItemExpansionSetComparator.getInstance(), item);
				return true;
			} else if (item.getItemId() == R.id.menu_sortByRarity) {
				masterFragment.sortMenuItem(WishlistItemRarityComparator.getInstance(), item);
				return true;
			} else if (item.getItemId() == R.id.menu_clearList) {
				masterFragment.showRemoveAllDialog();
				// Track menu click
            	GoogleAnalyticsUtils.trackMenuClick(activity, "menu_clear", null);
				return true;
			} else if (item.getItemId() == R.id.menu_export) {
				CardDialogBuilder.getExportDialog(masterActivity).show();
				return true;
            } else if (item.getItemId() == R.id.menu_import) {
				CardDialogBuilder.getImportDialog(masterActivity).show();
				return true;
            }
			// Any other item id returns false.
			return false;
		}
	}

	/**
	 * Fills in catalogue data for an item by its card name and stamps it with the current time as
	 * insertion date. It modifies the same object it was given and returns it. It looks up every
	 * card holder with that name and picks one. When the pick is a CardHolder, it copies the
	 * holder's expansion, its rarity (only if the item has none) and its localized names. With no
	 * match, the item is flagged as having a name that does not exist.
	 */
	public static WishlistItem getPreparedWishlistItem(WishlistItem editableItem) {

		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
		List<TCGCardHolder> cardHolderList = dataSource.getCardHolderListFromAllCards(editableItem.getCardName());
		// Defaulting to the first holder means one is chosen even when no expansion has a positive
		// order.
		TCGCardHolder selectedCardHolder = null;
		if (cardHolderList.size() > 0) {
			selectedCardHolder = cardHolderList.get(0);
		}
		ExpansionSetHolder tmpExpansionHolder = null;
		int order = 0;
		TCGCardHolder tmpCardHolder;
		// Pick the card holder from the expansion with the highest order
		for (int i = 0; i < cardHolderList.size(); i++) {
			tmpCardHolder = cardHolderList.get(i);
			tmpExpansionHolder = dataSource
					.getExpansionFromExpansionCode(tmpCardHolder.getExpansionSet());
			// Strict greater-than keeps the earlier holder on ties. For example, orders 3, 7, 7
			// pick the second holder, and orders 0, 0 keep the first from the default above.
			if (tmpExpansionHolder.getOrder() > order) {
				order = tmpExpansionHolder.getOrder();
				selectedCardHolder = tmpCardHolder;
			}
		}

		// instanceof is false for null, so an empty holder list lands in the else branch.
		if (selectedCardHolder instanceof CardHolder) {
			editableItem.setExpansion(selectedCardHolder.getExpansionSet());
			tmpExpansionHolder = dataSource.getExpansionFromExpansionCode(selectedCardHolder.getExpansionSet());
			// An existing rarity other than EMPTY is kept.
			if (editableItem.getRarity() == null || editableItem.getRarity() == Rarity.EMPTY) {
				editableItem.setRarity(Rarity.getRarityFromCode(selectedCardHolder.getRarity()));
			}
			editableItem.setCardNameExists(true);
			editableItem.setCardNameEs(((CardHolder)selectedCardHolder).getCardNameEs());
			editableItem.setCardNameDe(((CardHolder)selectedCardHolder).getCardNameDe());
			editableItem.setCardNameFr(((CardHolder)selectedCardHolder).getCardNameFr());
			editableItem.setCardNameIt(((CardHolder)selectedCardHolder).getCardNameIt());
			editableItem.setCardNameJa(((CardHolder)selectedCardHolder).getCardNameJa());
			editableItem.setCardNamePt(((CardHolder)selectedCardHolder).getCardNamePt());
			editableItem.setCardNameKo(((CardHolder)selectedCardHolder).getCardNameKo());
			editableItem.setCardNameZh(((CardHolder)selectedCardHolder).getCardNameZh());
		} else {
			editableItem.setCardNameExists(false);
		}
		// The insertion date is overwritten on every call, including when getEnglishItemFromLocale
		// prepares an item again.
		editableItem.setInsertionDate(new Date().getTime());

		return editableItem;
	}

	/**
	 * Builds the master screen. It cancels any refresh the previous master fragment was running,
	 * inflates the drawer layout and fills the drawer with the wishlist rows plus an add-wishlist
	 * footer. Then it selects the current row, decides the pane mode, enables the up button,
	 * tracks the visit, opens the drawer on first use and shows the changelog if needed.
	 * setContentView has to come before the findViewById calls, since every view here comes from
	 * main_drawer_layout.
	 */
	public static void masterOnCreateActivity(TCGMasterActivity masterActivity, Bundle savedInstanceState) {
		
		if (masterActivity == null) {
			LoggerYuGiOhWishlist.debug("Null master activity on masterOnCreateActivity");
			return;
		}
		
		Activity parent = masterActivity.getActivity();
		try {
			// Any Throwable from the old fragment is only logged, so setup continues.
			if (masterActivity.getMasterFragmentImpl() != null) {
				masterActivity.getMasterFragmentImpl().cancelRefreshActivity();
			}
		} catch (Throwable e) {
			LoggerYuGiOhWishlist.warning("Error: " + e.getMessage());
		}
		parent.setContentView(R.layout.main_drawer_layout);

		// Add the "add wishlist" footer to the drawer
		ListView drawerListView = (ListView) parent.findViewById(R.id.left_drawer);
		View addLayout = parent.getLayoutInflater().inflate(R.layout.list_item, drawerListView, false);
		TextView addTitle = (TextView) addLayout.findViewById(R.id.list_item);
		addTitle.setText(parent.getString(R.string.addWishlist));
		addTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_wishlist_card, 0, 0, 0);
		// The footer is added before setAdapter, because older platform releases of ListView do
		// not accept footers added after an adapter is set.
		drawerListView.addFooterView(addLayout);

		List<WishlistRow> rows = WishlistCardsDataSource.getInstance(parent, false).getWishlistRows();
		WishlistRowArrayAdapter rowArrayAdapter = new WishlistRowArrayAdapter(parent, android.R.layout.simple_list_item_1, rows);

		drawerListView.setAdapter(rowArrayAdapter);
		drawerListView.setOnItemClickListener(new DrawerItemClickListener(masterActivity, rowArrayAdapter));
		drawerListView.setOnItemLongClickListener(new DrawerItemOnLongClickListener(masterActivity, rowArrayAdapter));
		DrawerItemClickListener.selectItem(masterActivity);

		if (parent.findViewById(R.id.item_detail_container) != null) {
			// The detail container view is only present in the
			// large-screen layouts. If this view is present, then the
			// activity should be in two-pane mode.
			masterActivity.setTwoPane(true);

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			masterActivity.setActivateOnItemClick(true);
		} else {
			masterActivity.setTwoPane(false);
		}

		// The platform action bar is used where available, otherwise the AppCompat support bar.
		// For other activity types, neither call is made.
		if (CompatibilityUtils.isActionMenuAvailable()) {
			parent.getActionBar().setDisplayHomeAsUpEnabled(true);
		} else if (parent instanceof AppCompatActivity) {
			((AppCompatActivity)parent).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		TCGActivityUtils.onCreateActivity(parent);

		try {
			VersionUtils.trackVisit(parent);
		} catch (Exception exc) {
			LoggerYuGiOhWishlist.error("Error tracking visit", exc);
		}
		// The drawer opens by itself only until it has been visited once, and the visited flag is
		// stored right away.
		if (!TCGWishlistPreferenceUtils.isDrawerVisited(parent)) {
			// open drawer here
			DrawerLayout drawerLayout = (DrawerLayout) parent.findViewById(R.id.drawer_layout);
			drawerLayout.openDrawer(drawerListView);
			TCGWishlistPreferenceUtils.setDrawerVisited(parent);
		}
		DialogBuilder.showChangeLogIfNeeded(parent);

		// The refresh service starts last, after the layout and pane mode are set.
		startRefreshIntent(parent);
	}

	/**
	 * Tells the master fragment that the database is ready, and in two-pane mode the detail
	 * fragment too. The master fragment must exist, since it is used without a null check.
	 */
	public static void masterOnCreateDBFinished(TCGMasterActivity masterActivity) {
		
		masterActivity.getMasterFragmentImpl().onCreateDBFinished();
		
		TCGDetailFragment detailFragment = masterActivity.getDetailFragmentImpl();
		if (masterActivity.isTwoPane() && detailFragment != null) {
			detailFragment.onCreateDBFinished();
		}
	}

	/**
	 * Entry point for a list selection. The id arrives as text and is parsed to a long, so a
	 * non-numeric or null id throws NumberFormatException before anything else happens. Two-pane
	 * mode updates the detail pane in place; otherwise a detail activity is started.
	 */
	public static void masterOnItemSelected(TCGMasterActivity masterActivity, String id, String cardName,
			String expansionSet, long cardHolderId) {
		
		long itemId = Long.parseLong(id);

		Activity parent = masterActivity.getActivity();
		
		if (masterActivity.isTwoPane()) {
			LoggerYuGiOhWishlist.debug("masterOnItemSelected: " + id + "-" + cardName + "-" + cardHolderId);
			onTwoPaneItemSelected(parent, itemId, cardName, expansionSet, cardHolderId);
		} else {
			startDetailFromMaster(parent, itemId, cardName, expansionSet, cardHolderId);
		}
	}

	/**
	 * Enables or disables the refresh menu item from any thread by posting the change to the main
	 * looper, where UI objects must be touched. With no refresh item, nothing is posted.
	 */
	public static void setRefreshEnabled(final TCGMasterDetailActivity activity, final boolean enabled) {
		final MenuItem item = activity.getRefreshMenuItem();
		if (item != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					item.setEnabled(enabled);
				}
			});
		}
	}

	/**
	 * Dispatches detail-screen menu items and returns true when one is handled. Home works even
	 * without a detail fragment. Every other item returns false while the fragment is null.
	 */
	public static boolean detailOnOptionsItemSelected(TCGDetailActivity activity, MenuItem item) {
		TCGDetailFragment detailFragment = activity.getDetailFragmentImpl();
		Activity parent = activity.getActivity();
		if (item.getItemId() == android.R.id.home) {
			// Track menu click
			GoogleAnalyticsUtils.trackMenuClick(parent, "menu_home_detail", null);
			// The Up button behaves like the Back button here
			parent.onBackPressed();
			return true;
		} else if (detailFragment == null) {
			return false;
		} else if (item.getItemId() == R.id.menu_share) {
			detailFragment.shareCard();
			// Track menu click
			GoogleAnalyticsUtils.trackMenuClick(parent, "menu_detail_share", null);
			return true;
		} else if (item.getItemId() == R.id.menu_checkOut) {
			FragmentUtils.checkOut(detailFragment);
			return true;
		} else if (item.getItemId() == R.id.menu_refresh) {
			// Refreshing the card needs a connection. Offline, the user gets a toast instead, and
			// the click is tracked either way.
			if (MTGURLHelper.isOnline()) {
				detailFragment.refreshCard();
			} else {
				TextUtils.showToast(parent, parent.getString(R.string.message_not_connected));
			}
			// Track menu click
			GoogleAnalyticsUtils.trackMenuClick(parent, "menu_detail_refresh", null);
			return true;
		}
		return false;
	}

	/**
	 * Sets up the standalone detail screen. If inflating the layout fails, the activity is
	 * finished and the error logged, but the remaining steps below still run.
	 */
	public static void detailOnCreate(TCGDetailActivity detailActivity, Bundle savedInstanceState) {
		Activity parent = detailActivity.getActivity();
		try {
			parent.setContentView(R.layout.activity_item_detail);
		} catch (Exception exc) {
			parent.finish();
			LoggerYuGiOhWishlist.error("Error setting detail fragment", exc);
		}

		if (CompatibilityUtils.isActionMenuAvailable()) {
			parent.getActionBar().setDisplayHomeAsUpEnabled(true);
		} else if (parent instanceof AppCompatActivity) {
			((AppCompatActivity)parent).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Only start the fragment on first creation, not when restoring state
		if (savedInstanceState == null) {
			// Only the WishlistItem id extra is passed on to the fragment, with -1 when it is
			// absent.
			Bundle arguments = new Bundle();
			arguments.putLong(WishlistItem.class.getName(), parent.getIntent()
					.getLongExtra(WishlistItem.class.getName(), -1));
			detailActivity.startFragment(arguments);
		}
		TCGActivityUtils.onCreateActivity(parent);
	}

	/**
	 * Replaces a card name in a local language with its English name. When an English name is
	 * found, the item's name is overwritten and the item is prepared again through
	 * getPreparedWishlistItem. It is saved only if that name exists in the catalogue. With a blank
	 * or missing English name, the item is left untouched. In both cases the same object comes
	 * back, because getPreparedWishlistItem changes it in place. The cast requires a WishlistItem.
	 */
	public static TCGWishlistItem getEnglishItemFromLocale(TCGWishlistItem localItem) {
		String localCardName = localItem.getCardName();
		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
        String englishName = dataSource.getEnglishCardNameByLocalItem(localItem);
        UtilsLogger.debug(TAG, "English name for " + localCardName + " is: " + englishName);
		WishlistItem correctItem = null;
		if (!TextUtils.isEmptyTrim(englishName)) {
			localItem.setCardName(englishName);
			correctItem = getPreparedWishlistItem((WishlistItem)localItem);
            if (correctItem.isCardNameExists()) {
                dataSource.updateWishlistItemNonEditable(correctItem);
            }
		}
		return (correctItem == null)? localItem : correctItem;
	}

	/**
	 * Starts ExportService with the current time in milliseconds as timestamp and the given mode.
	 * The export work happens in the service.
	 */
	public static void startExport(Activity parent, String exportMode) {
		LoggerYuGiOhWishlist.debug("StartExport");
		Intent exportIntent = new Intent(parent, ExportService.class);
		Date exportDate = new Date();
		exportIntent.putExtra("timestamp", exportDate.getTime());
        exportIntent.putExtra("IMPORT_EXPORT_MODE", exportMode);
		parent.startService(exportIntent);
	}

	/**
	 * Counts app visits in the default preferences. On every tenth visit while online, it shows
	 * the dialog from getVisitGooglePlayDialog, unless LEAVE_FEEDBACK_VISITED is set. For example,
	 * a stored 19 becomes 20, and 20 % 10 == 0 shows the dialog.
	 */
	public static void trackVisit(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		Long counts = preferences.getLong("COUNT_APP_VISITS", 0l);
		counts++;
		// commit writes synchronously, so the new count is stored before the check below.
		preferences.edit().putLong("COUNT_APP_VISITS", counts).commit();
		LoggerYuGiOhWishlist.debug("MTG Wishlist Visits: " + counts);
		if (MTGURLHelper.isOnline() && !preferences.getBoolean("LEAVE_FEEDBACK_VISITED", false)
                && counts % 10l == 0) {
			CardDialogBuilder.getVisitGooglePlayDialog(
					activity.getString(R.string.leaveFeedbackMessage), activity).show();
		}
	}

	/**
	 * True when syncing has to stop: offline, the database helper running, VersionUtils.isUpgrade
	 * reporting true, no data source, or the source still being created. refreshAllItems checks
	 * this before and during its loop, since these conditions can change while items are synced.
	 */
	private static boolean stopRefresh(WishlistCardsDataSource source, Context context) {
		return !MTGURLHelper.isOnline()
				|| WishlistCardsDataSource.isDBHelperRunning()
				|| VersionUtils.isUpgrade(context)
				|| source == null
				|| source.isCreating();
	}

	/**
	 * Syncs stored wishlist cards with store data. Items are sorted with the update-time
	 * comparator and handled one by one. Each is matched to the catalogue holder of its own
	 * expansion, given values for every StoreMode, has its image downloaded and is written back
	 * with updateWishlistItemNonEditable.
	 */
	public static void refreshAllItems() {

		if (MTGURLHelper.isOnline() && !WishlistCardsDataSource.isDBHelperRunning()) {

			LoggerYuGiOhWishlist.warning("refreshAllItems start");
			Context appContext = YuGiOhWishlist.getAppContext();
			WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
			if (stopRefresh(dataSource, appContext)) {
				return;
			}

			ArrayList<TCGWishlistItem> wishlistItems = dataSource.getAllWishlistCards();
			Collections.sort(wishlistItems, new WishlistItemUpdateTimeComparator());

			boolean searchByLocalName = TCGWishlistPreferenceUtils.isLocalNameChecked(YuGiOhWishlist.getAppContext());

			LoggerYuGiOhWishlist.warning("Syncing Items: " + wishlistItems.size());
			int updateFailed = 0;
			String tempLog;
			for (TCGWishlistItem editableItemAux : wishlistItems) {
				if (stopRefresh(dataSource, appContext)) {
					LoggerYuGiOhWishlist.debug("Sync skipped1 for " + editableItemAux.getCardName()
							+ ": " + MTGURLHelper.isOnline() + '-'
							+ WishlistCardsDataSource.isDBHelperRunning() + '-'
							+ VersionUtils.isUpgrade(appContext));
					return;
				}
				// The loop ends, rather than skips, at the first item that is not outdated. Items
				// later in the update-time order are not visited in this run.
				if (!YuGiOhWishlistPreferenceUtils.isCardOutdated(editableItemAux.getRealUpdateDate())) {
					LoggerYuGiOhWishlist.debug("Sync skipped2 for " + editableItemAux.getCardName()
							+ ": " + editableItemAux.getUpdateDateString());
					return;
				} else {
					TCGCardHolder selectedCardHolder = null;
					List<TCGCardHolder> cardHolderList = dataSource.getCardHolderListFromAllCards(editableItemAux.getCardName());
					// With the local-name preference on and no holder found, the name is
					// translated to English and looked up again. getEnglishItemFromLocale may also
					// save the renamed item.
					if (searchByLocalName && cardHolderList.size() == 0) {
						editableItemAux = getEnglishItemFromLocale(editableItemAux);
						cardHolderList = dataSource.getCardHolderListFromAllCards(editableItemAux.getCardName());
					}
					// Only a holder from the item's own expansion is used; with none, null is
					// passed on to setStoreValues. getExpansion must not be null here.
					for (TCGCardHolder cardHolder : cardHolderList) {
						if (editableItemAux.getExpansion().equals(cardHolder.getExpansionSet())) {
							selectedCardHolder = cardHolder;
							break;
						}
					}

					ExpansionSetHolder expansionHolder = dataSource.getExpansionFromExpansionCode(editableItemAux.getExpansion());
					tempLog = (expansionHolder != null)? expansionHolder.getExpansionCode() : "empty expansion";
					LoggerYuGiOhWishlist.debug("Syncing: " + editableItemAux.getCardName() + ' ' + tempLog);
					for (StoreMode storeMode : StoreMode.values()) {
						StoreUtils.setStoreValues(appContext, editableItemAux, expansionHolder, storeMode, (CardHolder) selectedCardHolder);
					}
					ImageUtils.downloadImageAndWrite(editableItemAux, expansionHolder);
					// Checked again after the store and image steps, so nothing is written once
					// the stop conditions hold.
					if (stopRefresh(dataSource, appContext)) {
						LoggerYuGiOhWishlist.debug("Sync skipped3 for " + editableItemAux.getCardName()
								+ ": " + MTGURLHelper.isOnline() + '-' + dataSource.isCreating());
						return;
					}
					int updateResult = dataSource.updateWishlistItemNonEditable(editableItemAux);
					// An update that touches zero rows counts as a failure, and the loop ends
					// after the third one: counts 1 and 2 continue, 3 breaks. Failures need not be
					// consecutive, because the counter is never reset.
					if (updateResult == 0) {
						LoggerYuGiOhWishlist.debug("Sync update result for card "
								+ editableItemAux.getCardName() + " is 0, probably the item has been deleted");
						updateFailed++;
						if (updateFailed > 2) {
							LoggerYuGiOhWishlist.warning("Third empty update, stop syncing items");
							break;
						}
					} else{
						LoggerYuGiOhWishlist.debug("Sync update result for card " + editableItemAux.getCardName() + " is: " + updateResult);
					}
				}
			}
		}
	}

	/**
	 * Starts RefreshService only when battery status allows it, the device is online and no
	 * upgrade is reported. When called with an Activity, the data URI of its launch intent is
	 * passed on. Exceptions and Errors thrown here are logged and not rethrown.
	 */
	public static void startRefreshIntent(Context context) {
		try {
			if (!BatteryStatusSingleton.getInstance().isBatteryAvailable()) {
				// Do not refresh in background if battery is running on low power
			} else if (MTGURLHelper.isOnline() && !VersionUtils.isUpgrade(context)) {
				Intent refreshIntent = new Intent(context, RefreshService.class);
				if (context instanceof Activity) {
					refreshIntent.setData(((Activity) context).getIntent().getData());
				}
				LoggerYuGiOhWishlist.debug("Starting RefreshIntent");
				context.startService(refreshIntent);
			}
		} catch (Exception exc){
			LoggerYuGiOhWishlist.warning("Error starting refresh intent: " + exc.getMessage(), exc);
		} catch (Error e) {
			LoggerYuGiOhWishlist.warning("Error starting refresh intent: " + e.getMessage(), e);
		}
	}

	/**
	 * Opens a result list for a filter. The FilterHolder is serialized to JSON with Gson under
	 * CARD_FILTER_SEARCH, and the list is titled with the search-results string. Failures are
	 * logged only at debug level.
	 */
	public static void openSearchList(TCGMasterActivity activity, WishlistItemArrayAdapter.FilterHolder filter) {
		Bundle arguments = new Bundle();
		try {
			arguments.putString("CARD_FILTER_SEARCH", new Gson().toJson(filter));
			String listName = activity.getActivity().getString(R.string.searchResults);
			activity.startPreferredListFragment(arguments, listName);
		} catch (Exception e) {
			LoggerYuGiOhWishlist.debug("openTopList error: " + e.getMessage(), e);
		}
	}

	/**
	 * Opens a store's top list. The StoreMode is passed by its enum name, and the title is the
	 * topSells string formatted with the store title.
	 */
	public static void openTopList(TCGMasterActivity activity, StoreMode mode) {
		Bundle arguments = new Bundle();
		try {
			arguments.putString("CARD_TOP_LIST", mode.name());
			String listName = activity.getActivity().getString(R.string.topSells, mode.getStoreTitle());
			activity.startPreferredListFragment(arguments, listName);
		} catch (Exception e) {
			LoggerYuGiOhWishlist.debug("openTopList error: " + e.getMessage(), e);
		}
	}

	/**
	 * Opens the default wishlist. Its name becomes the title only for a row with a non-negative
	 * id; otherwise the title is null. The arguments bundle is left empty, unlike in the search
	 * and top-list variants.
	 */
	public static void startPreferredListFragment(TCGMasterActivity activity) {
		if (activity == null) {
			return;
		}
		WishlistRow row = WishlistCardsDataSource.getInstance(false).getWishlistRowDefault();
		String listName = null;
		if (row != null && row.getId() >= 0) {
			listName = row.getName();
		}
		Bundle arguments = new Bundle();
		activity.startPreferredListFragment(arguments, listName);
	}

}
