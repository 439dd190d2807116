package com.brilara.tcgutils.utils.interfaces;

import android.os.Bundle;
import android.widget.ImageView;

import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.List;

/**
 * The fragment that shows and edits one wishlist item.
 */
public interface TCGDetailFragment extends TCGMasterDetailFragment {

	/**
	 * Sets the arguments (Fragment.setArguments).
	 */
	void setArguments(Bundle args);

	/**
	 * @return the card image view
	 */
	ImageView getImageView();

	/**
	 * @return the shown item
	 */
	TCGWishlistItem getItem();

	/**
	 * Sets the shown item.
	 */
	void setItem(TCGWishlistItem item);

	/**
	 * @return the card of the shown item
	 */
	TCGCardHolder getCard();

	/**
	 * Picks, from the cards of the item's name, the one of the item's set, and keeps it.
	 */
	TCGCardHolder getCard(List<TCGCardHolder> cards);

	/**
	 * Sets the card of the shown item.
	 */
	void setCardHolder(TCGCardHolder cardHolder);

	/**
	 * @return the id of the shown wishlist item
	 */
	long getItemId();

	/**
	 * Sets the id of the wishlist item to show.
	 */
	void setItemId(long itemId);

	/**
	 * Shows the wishlist item with this id.
	 */
	void setCardId(long itemId);

	/**
	 * @return the id of the card to show when no item is saved yet
	 */
	long getCardHolderId();

	/**
	 * Sets the card to show; reload tells whether to show it now.
	 */
	void setCardHolderId(long cardHolderId, boolean reload);

	/**
	 * @return the card name to show when no item is saved yet
	 */
	String getCardName();

	/**
	 * Sets the card to show by name and set; reload tells whether to show it now.
	 */
	void setCardName(String cardName, String expansionSet, boolean reload);

	/**
	 * Shows the card's name in the chosen language.
	 */
	void initLocalizedName();

	/**
	 * Redraws the price rows of all stores.
	 */
	void updateActualWishlistViewAllStores();

	/**
	 * Saves the edited item.
	 */
	void updateActualWishlistItemDataSource();

	/**
	 * Marks that the shown card was added to the list.
	 */
	void setHasBeenAdded(boolean hasBeenAdded);

	/**
	 * @return true when the card was added to the list on this screen
	 */
	boolean isHasBeenAdded();

	/**
	 * @return true when the control-list fields are shown
	 */
	boolean isControlList();

	/**
	 * Shares the shown card.
	 */
	void shareCard();

	/**
	 * Refreshes the prices of the shown card.
	 */
	void refreshCard();
}
