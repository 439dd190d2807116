package com.brilara.tcgutils.model;

import android.database.Cursor;

import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.utils.interfaces.TCGRarity;
import com.brilara.utils.io.URLUtils;

/**
 * One card of a wishlist, as the library sees it: the stored name, quantity, user value, notes,
 * expansion code, dates, list id and the store prices shared by every game. Games add their own
 * fields and the database column mapping in a subclass.
 */
public abstract class TCGWishlistItem {

	/** Row id in wishlist_cards; negative or 0 while the item is in no list. */
	protected long id;
	/** Stored (English) card name, never null. */
	protected String cardName = "";
	protected int qty;
	/** The user's own value, also the price threshold. */
	protected double value;
	protected String notes = "";
	/** Expansion code, "" when unknown. */
	protected String expansion = "";
	protected double mkmlowprice;
	protected double mkmestimatedprice;
	/** Epoch milliseconds. */
	protected long insertionDate;
	/** WISHLIST_ROWS id of the list, -1 while unassigned. */
	protected long wishlistId = -1;

	private long updateDate;
	private double mkmAvgPrice;
	private double mkmSellPrice;
	private double magicMadhousePrice;
	private int tcgpId = -1;

	public abstract TCGRarity getRarity();

	public abstract String getTcgpLink();

	/**
	 * Sets the field that the named column of the cursor's current row holds.
	 */
	public abstract void setValueFromCursor(Cursor cursor, String columnName);

	/**
	 * Boxed value of the field for the named column, or null when the column is not mapped.
	 */
	public abstract Object getValueFromColumnName(String columnName);

	public abstract String getDisplayCardName();

	public abstract String getInsertionDateString();

	public abstract String getUpdateDateString();

	public abstract void resetTcgpValues(double initialValues);

	public abstract String getLocalizedName();

	public abstract TcgGames getGame();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCardName() {
		return cardName;
	}

	/**
	 * A null name is stored as "", and surrounding blanks are dropped.
	 */
	public void setCardName(String cardName) {
		this.cardName = cardName == null ? "" : cardName.trim();
	}

	/**
	 * The card name URL-encoded as UTF-8, ready for a query string. Falls back to the plain name.
	 */
	public String getCardNameEncodedUTF8() {
		return URLUtils.getUTF8Url(cardName);
	}

	/**
	 * Name as Cardmarket writes it, not encoded: typographic quotes dropped or made plain, blanks
	 * collapsed and "AE" written as the ligature.
	 */
	public String getCardNameMagicCardMarket() {
		return getPlainName().replace("AE", "Æ");
	}

	/**
	 * Name for CardShark searches and mass entry, not yet encoded.
	 */
	public String getCardNameCardShark() {
		return getPlainName();
	}

	/**
	 * Name for the TCGPlayer query. The caller escapes the spaces; "&amp;" is escaped here so it
	 * cannot end the parameter.
	 */
	public String getCardNameTCGPlayer() {
		return getPlainName().replace("&", "%26");
	}

	private String getPlainName() {
		return cardName.replace("’", "").replace("´", "'").trim().replaceAll(" +", " ");
	}

	public String getExpansion() {
		return expansion;
	}

	/**
	 * A null code is stored as "".
	 */
	public void setExpansion(String expansion) {
		this.expansion = expansion == null ? "" : expansion;
	}

	/**
	 * File name of the cached card picture in the app's private files. Every such file starts
	 * with "img_pic_", so unused ones can be found and deleted.
	 */
	public String getImgPath() {
		return "img_pic_" + id;
	}

	public long getInsertionDate() {
		return insertionDate;
	}

	public void setInsertionDate(long insertionDate) {
		this.insertionDate = insertionDate;
	}

	/**
	 * The date to show: the last price update, or the insertion date while the item was never
	 * updated.
	 */
	public long getUpdateDate() {
		return updateDate > 0 ? updateDate : insertionDate;
	}

	/**
	 * The stored update timestamp, 0 when the prices were never updated.
	 */
	public long getRealUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public double getMagicMadhousePrice() {
		return magicMadhousePrice;
	}

	public void setMagicMadhousePrice(double magicMadhousePrice) {
		this.magicMadhousePrice = magicMadhousePrice;
	}

	public void resetMagicMadhouseValues(double initialValue) {
		magicMadhousePrice = initialValue;
	}

	public double getMkmLowPrice() {
		return mkmlowprice;
	}

	public void setMkmLowPrice(double mkmlowprice) {
		this.mkmlowprice = mkmlowprice;
	}

	public double getMkmEstimatedPrice() {
		return mkmestimatedprice;
	}

	public void setMkmEstimatedPrice(double mkmestimatedprice) {
		this.mkmestimatedprice = mkmestimatedprice;
	}

	public double getMkmAvgPrice() {
		return mkmAvgPrice;
	}

	public void setMkmAvgPrice(double mkmAvgPrice) {
		this.mkmAvgPrice = mkmAvgPrice;
	}

	public double getMkmSellPrice() {
		return mkmSellPrice;
	}

	public void setMkmSellPrice(double mkmSellPrice) {
		this.mkmSellPrice = mkmSellPrice;
	}

	/**
	 * Sets the four Cardmarket prices to the value.
	 */
	public void resetMKMValues(double initialValue) {
		mkmlowprice = initialValue;
		mkmestimatedprice = initialValue;
		mkmAvgPrice = initialValue;
		mkmSellPrice = initialValue;
	}

	public String getNotes() {
		return notes;
	}

	/**
	 * A null text is stored as "".
	 */
	public void setNotes(String notes) {
		this.notes = notes == null ? "" : notes;
	}

	/**
	 * Appends the text to the notes, separated by a space. Blank text changes nothing.
	 */
	public void addNotes(String moreNotes) {
		if (moreNotes != null && moreNotes.trim().length() > 0) {
			notes = (notes + " " + moreNotes.trim()).trim();
		}
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	/**
	 * Parses the quantity text; text that is not an integer throws NumberFormatException.
	 */
	public void setQty(String qty) {
		setQty(Integer.parseInt(qty.trim()));
	}

	public int getTcgpId() {
		return tcgpId;
	}

	public void setTcgpId(int tcgpId) {
		this.tcgpId = tcgpId;
	}

	/**
	 * Parses the id text; text that is not an integer throws NumberFormatException.
	 */
	public void setTcgpId(String tcgpId) {
		setTcgpId(Integer.parseInt(tcgpId.trim()));
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public long getWishlistId() {
		return wishlistId;
	}

	public void setWishlistId(long wishlistId) {
		this.wishlistId = wishlistId;
	}
}
