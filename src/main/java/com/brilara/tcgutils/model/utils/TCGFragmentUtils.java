package com.brilara.tcgutils.model.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.comparator.WishlistComparator;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.view.TCGWishlistItemArrayAdapter;
import com.brilara.utils.TextUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.ScreenUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.model.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the list and detail fragments: list header, multi-selection, search and filter bar,
 * sort, refresh item, spinners and the detail's card.
 */
public final class TCGFragmentUtils {

	private static final String TAG = TCGFragmentUtils.class.getName();

	/**
	 * Transparency of the filter button while the list is not filtered.
	 */
	private static final float UNFILTERED_ALPHA = 0.5f;

	private TCGFragmentUtils() {
		throw new AssertionError("private constructor");
	}

	/**
	 * Shows the header columns that the list rows show; landscape counts as two-pane.
	 */
	public static void refreshListHeader(TCGMasterFragment fragment, ListView listView) {
		TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
		if (adapter != null && listView != null) {
			adapter.setHeaderView(ScreenUtils.isOrientationLandscape(fragment.getActivity()), listView);
		}
	}

	/**
	 * Shows the signed, condition and altered fields of the detail only in control list mode.
	 */
	public static void setControlList(View rootView, boolean isControlListMode) {
		if (rootView == null) {
			return;
		}
		TCGImageUtils.setVisibility(rootView.findViewById(R.id.detail_signedTitle), isControlListMode);
		TCGImageUtils.setVisibility(rootView.findViewById(R.id.detail_conditionTitle), isControlListMode);
		TCGImageUtils.setVisibility(rootView.findViewById(R.id.detail_alteredTitle), isControlListMode);
	}

	/**
	 * Shows the item's update date in the detail.
	 */
	public static void updateActualUpdateDate(View view, TCGWishlistItem item) {
		if (view == null || item == null) {
			return;
		}
		TextView updateDateLabel = (TextView) view.findViewById(R.id.detail_updateDateLabel);
		if (updateDateLabel != null) {
			updateDateLabel.setText(view.getContext().getString(R.string.label_update_date, item.getUpdateDateString()));
		}
	}

	/**
	 * Enables or disables the refresh item, when the menu exists.
	 */
	public static void setRefreshEnabled(boolean enabled, MenuItem menuItem) {
		if (menuItem != null) {
			menuItem.setEnabled(enabled);
		}
	}

	/**
	 * Lets the user select several cards of the list (long click) and remove, move or copy them.
	 * Header and footer rows cannot be selected.
	 */
	public static void setListMultiChoiceModeListener(final ListView listView, final TCGMasterFragment fragment, final boolean showHeader,
			final boolean showFooter) {
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				boolean isHeader = showHeader && position < listView.getHeaderViewsCount();
				boolean isFooter = showFooter && position >= listView.getCount() - listView.getFooterViewsCount();
				if (checked && (isHeader || isFooter)) {
					listView.setItemChecked(position, false);
					return;
				}
				mode.setTitle(listView.getContext().getString(R.string.multiChoiceSelected, getCheckedItems(listView).size()));
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				menu.add(Menu.NONE, R.id.multiChoiceRemove, 1, R.string.multiChoiceRemove);
				menu.add(Menu.NONE, R.id.multiChoiceMove, 2, R.string.dialogMoveTo);
				menu.add(Menu.NONE, R.id.multiChoiceCopy, 3, R.string.dialogCopyTo);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				List<TCGWishlistItem> items = getCheckedItems(listView);
				try {
					if (item.getItemId() == R.id.multiChoiceRemove) {
						FragmentUtils.showRemoveCardDialog(fragment, items);
					} else if (item.getItemId() == R.id.multiChoiceMove) {
						FragmentUtils.showMoveCardDialog(fragment, items);
					} else if (item.getItemId() == R.id.multiChoiceCopy) {
						FragmentUtils.showCopyCardDialog(fragment, items);
					} else {
						return false;
					}
				} catch (Exception e) {
					UtilsLogger.warning(TAG, "Error on selected cards action", e);
				}
				mode.finish();
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
	}

	private static List<TCGWishlistItem> getCheckedItems(ListView listView) {
		List<TCGWishlistItem> items = new ArrayList<TCGWishlistItem>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; checked != null && i < checked.size(); i++) {
			Object item = checked.valueAt(i) ? listView.getItemAtPosition(checked.keyAt(i)) : null;
			if (item instanceof TCGWishlistItem) {
				items.add((TCGWishlistItem) item);
			}
		}
		return items;
	}

	/**
	 * Shows the filter button when its preference is on or the list is filtered; it is dimmed
	 * while the list is not filtered.
	 */
	public static void setFilterVisibility(boolean showFilterButton, boolean isFiltered, View rootView) {
		View filterView = getFilterView(rootView);
		if (filterView != null) {
			TCGImageUtils.setVisibility(filterView, showFilterButton || isFiltered);
			filterView.setAlpha(isFiltered ? 1f : UNFILTERED_ALPHA);
		}
	}

	/**
	 * Shows or hides the search bar.
	 */
	public static void setSearchVisibility(boolean showSearchBar, View rootView) {
		TCGImageUtils.setVisibility(FragmentUtils.getSearchView(rootView), showSearchBar);
	}

	/**
	 * @return the filter button of the list, or null
	 */
	public static View getFilterView(View rootView) {
		return rootView == null ? null : rootView.findViewById(R.id.filterImage);
	}

	/**
	 * Empties the search box, forgets the picked card and shows the list filtered only by the
	 * filter dialog's criteria.
	 */
	public static void clearSearch(TCGMasterFragment fragment) {
		View view = fragment.getView();
		EditText searchBox = view == null ? null : (EditText) view.findViewById(R.id.search_box);
		if (searchBox != null) {
			searchBox.setTag(null);
			searchBox.setText("");
		}
		TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
		if (adapter != null) {
			adapter.getFilter().filter("");
		}
	}

	/**
	 * Selects the spinner entry shown as the text; a wishlist matches by name and an expansion
	 * set by name or code.
	 */
	public static void initSpinner(Spinner spinner, String text) {
		SpinnerAdapter adapter = spinner == null ? null : spinner.getAdapter();
		if (adapter == null || text == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			boolean matches;
			if (item instanceof WishlistRow) {
				matches = text.equals(((WishlistRow) item).getName());
			} else if (item instanceof TCGExpansionSetHolder) {
				matches = text.equals(((TCGExpansionSetHolder) item).getExpansionCode()) || text.equals(item.toString());
			} else {
				matches = item != null && text.equals(item.toString());
			}
			if (matches) {
				spinner.setSelection(i);
				return;
			}
		}
	}

	/**
	 * @return the list position of the shown item with the id, or ListView.INVALID_POSITION
	 */
	public static int getPositionFromId(long id, TCGMasterFragment fragment) {
		TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TCGWishlistItem item = adapter.getItem(i);
			if (item != null && item.getId() == id) {
				return i;
			}
		}
		return ListView.INVALID_POSITION;
	}

	/**
	 * @return the shown item of the list with the id, or null
	 */
	public static TCGWishlistItem findWishlistItemById(long id, TCGMasterFragment fragment) {
		int position = getPositionFromId(id, fragment);
		return position == ListView.INVALID_POSITION ? null : fragment.getWishlistItemArrayAdapter().getItem(position);
	}

	/**
	 * @return a watcher that filters the fragment's list by the text typed in its search box
	 */
	public static TextWatcher createSearchTextWatcher(final TCGMasterFragment fragment) {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	/**
	 * Sorts the fragment's list with the comparator and remembers it as the user's sort; picking
	 * the current sort again reverses it. The menu item shows the direction.
	 */
	public static void sortMenuItem(TCGMasterFragment fragment, WishlistComparator comparator, MenuItem menuItem) {
		TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
		if (adapter == null) {
			return;
		}
		if (comparator == WishlistComparator.getSelected(fragment.getActivity())) {
			comparator.switchSense();
		}
		comparator.select(fragment.getActivity());
		menuItem.setIcon(comparator.getImageId());
		adapter.sort(comparator);
	}

	/**
	 * @return the card of the item's set among the cards of its name, else the first card, or
	 *         null when there is none
	 */
	public static TCGCardHolder getCardOfItemSet(List<TCGCardHolder> cards, TCGWishlistItem item) {
		for (TCGCardHolder card : cards) {
			if (item != null && card.getExpansionSet().equals(item.getExpansion())) {
				return card;
			}
		}
		return cards.isEmpty() ? null : cards.get(0);
	}

	/**
	 * Shows the item's name in the chosen language in the detail, hidden when it has none.
	 */
	public static void initLocalizedName(View view, TCGWishlistItem item) {
		if (view != null && item != null) {
			TextView localizedName = (TextView) view.findViewById(R.id.detail_cardNameLocalizedTitle);
			localizedName.setText(item.getLocalizedName());
			TCGImageUtils.setVisibility(localizedName, !TextUtils.isEmpty(item.getLocalizedName()));
		}
	}
}
