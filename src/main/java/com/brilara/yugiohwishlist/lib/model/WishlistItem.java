/*
 * Holds one wishlist entry for a Yu-Gi-Oh card: its name, quantity, rarity, expansion, edition and
 * condition flags, names in other languages, and the prices and links gathered from several
 * stores. Database rows are loaded one column at a time through setValueFromCursor and read back
 * through getValueFromColumnName. Both match the same column-name strings, so a new column needs a
 * branch in each. Parcel support carries only a subset of the fields. A family of getCardName
 * methods reshapes the stored name into the form each outside site expects, and the reset methods
 * set one store's prices back to a value the caller chooses.
 */
package com.brilara.yugiohwishlist.lib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class WishlistItem extends TCGWishlistItem implements Parcelable {

	/**
	 * These empty-string defaults are what the full constructor and the reset methods put into the
	 * store condition, link and expansion fields, so a fresh item has empty strings there rather
	 * than nulls.
	 */
	public static final String DEFAULT_ADVENTURES_ON_CONDITION = "";
	public static final String DEFAULT_ADVENTURES_ON_LINK = "";
	public static final String DEFAULT_CHF_CONDITION = "";
	public static final String DEFAULT_CHF_LINK = "";
	public static final String DEFAULT_EXPANSION_SET = "";
	/**
	 * This is the tcgpid value that the full constructor and resetTcgpValues assign.
	 */
	public static final int DEFAULT_TCGP_ID = -1;
	public static final String DEFAULT_TCGP_LINK = "";

	protected static final String TAG = WishlistItem.class.getName();

	public static final Rarity DEFAULT_RARITY = Rarity.EMPTY;
	public static final CardCondition DEFAULT_CONDITION = CardCondition.MINT;

	/**
	 * The four boolean flags (altered, first, online, signed) also have int overloads that map any
	 * positive number to true and return 1 or 0. That is the form in which the cursor columns
	 * carry them.
	 */
	private boolean altered;
	private String cardImageLink;
	private String cardNameDe;
	private String cardNameEs;
	private String cardNameFr;
	private String cardNameIt;
	private String cardNameJa;
	private String cardNameKo;
	private String cardNamePt;
	private String cardNameZh;
	private double cardSharkFoilPrice;
	private double cardSharkFoilPriceOnline;
	private String cardSharkLink;
	private String cardSharkLinkOnline;
	private double cardSharkPrice;
	private double cardSharkPriceOnline;
	private double cardplaceFoil1;
	private double cardplaceFoil2;
	private String cardplaceId;
	private String cardplaceLanguage1;
	private String cardplaceLanguage2;
	private double cardplacePrice1;
	private double cardplacePrice2;
	/**
	 * No constructor sets condition, so it stays null until setCondition is called; getCondition
	 * reports MINT in that case.
	 */
	private CardCondition condition;
	/**
	 * This one flag backs both the first-edition and the foil accessors: isFirstEdition, getFoil
	 * and setFoil, and the FIRST column, all read and write it.
	 */
	private boolean first;
	private boolean online;
	private boolean signed;
	private double tcgpAvgFoilPrice;
	private Rarity rarity;
	private double tcgplowprice;
	private double tcgpavgprice;
	private double tcgphighprice;
	private int tcgpid;
	private String tcgplink;
	private boolean cardNameExists;
	private boolean isRightImage;
	private String advoLink;
	private String advoFoilLink;
	private String advoCondition1;
	private String advoCondition2;
	private double advoPrice1;
	private double advoPrice2;
	private String advoFoilCondition1;
	private String advoFoilCondition2;
	private double advoFoilPrice1;
	private double advoFoilPrice2;
	/**
	 * The public constructors set this to Language.EMPTY, while items rebuilt from a Parcel leave
	 * it null; getLanguage turns null into ENGLISH.
	 */
	private Language language;

	/**
	 * Expands each '/' separator into " // ". For example "Fire/Ice" becomes "Fire // Ice", and
	 * setCardNameCockatrice reverses the change.
	 */
	public String getCardNameCockatrice() {
		return getCardName().replaceAll("/", " // ");
	}

	public void setCardNameCockatrice(String cardNameCockatrice) {
		// When the input is empty by TextUtils.isEmpty, the name is cleared to "" rather than left
		// unchanged. Otherwise " // " collapses back to "/", so the stored name always uses the
		// short separator.
		if (!TextUtils.isEmpty(cardNameCockatrice)) {
			setCardName(cardNameCockatrice.replaceAll(" // ", "/"));
		} else {
			setCardName("");
		}
	}

	@Override
	public Rarity getRarity() {
		return rarity;
	}
	
	public void setRarity(Rarity rarity) {
		this.rarity = rarity;
	}

	/**
	 * Parses the text with TCGFormatTypeUtils.setDoubleField and passes the number to the
	 * inherited double setter. The String overloads for the TCGP and MKM prices below follow the
	 * same pattern.
	 */
	public void setValue(String value) {
		setValue(TCGFormatTypeUtils.setDoubleField(value));
	}

	/**
	 * Only the expansion code from the holder is kept; nothing else on the holder reaches this
	 * item.
	 */
	public void setExpansion(ExpansionSetHolder expansionSetHolder) {
		expansion = expansionSetHolder.getExpansionCode();
	}

	public double getTcgpLowPrice() {
		return tcgplowprice;
	}

	public void setTcgpLowPrice(double tcgplowprice) {
		this.tcgplowprice = tcgplowprice;
	}

	public void setTcgpLowPrice(String tcgplowprice) {
		setTcgpLowPrice(TCGFormatTypeUtils.setDoubleField(tcgplowprice));
	}

	public double getTcgpAvgPrice() {
		return tcgpavgprice;
	}

	public void setTcgpAvgPrice(double tcgpavgprice) {
		this.tcgpavgprice = tcgpavgprice;
	}

	public void setTcgpAvgPrice(String tcgpavgprice) {
		setTcgpAvgPrice(TCGFormatTypeUtils.setDoubleField(tcgpavgprice));
	}

	public double getTcgpHighPrice() {
		return tcgphighprice;
	}

	public void setTcgpHighPrice(double tcgphighprice) {
		this.tcgphighprice = tcgphighprice;
	}

	public void setTcgpHighPrice(String tcgphighprice) {
		setTcgpHighPrice(TCGFormatTypeUtils.setDoubleField(tcgphighprice));
	}

	public double getTCGPAvgFoilPrice() {
		return tcgpAvgFoilPrice;
	}

	public void setTCGPAvgFoilPrice(double tcgpAvgFoilPrice) {
		this.tcgpAvgFoilPrice = tcgpAvgFoilPrice;
	}

	public void setTCGPAvgFoilPrice(String tcgpAvgFoilPrice) {
		setTCGPAvgFoilPrice(TCGFormatTypeUtils.setDoubleField(tcgpAvgFoilPrice));
	}

	@Override
	public String getTcgpLink() {
		return tcgplink;
	}

	/**
	 * A null argument is ignored, so the previous link survives. A null TCGP_LINK column, for
	 * instance, leaves whatever link the item already had, while an empty string does overwrite
	 * it.
	 */
	public void setTcgpLink(String tcgplink) {
		if (tcgplink != null) {
			this.tcgplink = tcgplink;
		}
	}

	/**
	 * The four MKM String setters parse the text and hand the number to the matching inherited
	 * double setter, so the MKM fields themselves live in the parent class.
	 */
	public void setMkmLowPrice(String mkmlowprice) {
		setMkmLowPrice(TCGFormatTypeUtils.setDoubleField(mkmlowprice));
	}

	public void setMkmAvgPrice(String mkmAvgPrice) {
		setMkmAvgPrice(TCGFormatTypeUtils.setDoubleField(mkmAvgPrice));
	}

	public void setMkmSellPrice(String mkmSellPrice) {
		setMkmSellPrice(TCGFormatTypeUtils.setDoubleField(mkmSellPrice));
	}

	public void setMkmEstimatedPrice(String mkmestimatedprice) {
		setMkmEstimatedPrice(TCGFormatTypeUtils.setDoubleField(mkmestimatedprice));
	}

	/**
	 * Function to apply a series of regular expressions to the name to convert the <br/>
	 * weird characters to the plain text instead and lower all its contents.
	 */
	public String getCardNameWizardsImage() {
		return getCardNameWizardsImage(cardName);
	}

	/**
	 * Order matters here. Commas and hyphens turn into spaces before the trim and the collapse of
	 * space runs, so "Blue-Eyes White Dragon" becomes "blue_eyes_white_dragon", and "A - B" yields
	 * "a_b" rather than "a___b". Apostrophes, '!' and '"' are simply removed, and "Harpie's
	 * Feather Duster" gives "harpies_feather_duster".
	 */
	private String getCardNameWizardsImage(String cardName) {
		String name = cardName.replaceAll("’", "");
		name = name.replaceAll("´", "");
		name = name.replaceAll("'", "");
		name = name.replaceAll(",", " ");
		name = name.replaceAll("-", " ").trim();
		name = name.replaceAll(" +", " ").replaceAll(" ", "_");
		name = name.replaceAll("!", "");
		name = name.replaceAll("\"", "");
		// Any '/' becomes '_' and the result is lowercased with Locale.US, so the outcome does not
		// depend on the device locale.
		name = name.replaceAll("/", "_").toLowerCase(Locale.US);
		return name;
	}

	public String getCardNameWizardsImageSplit() {
		// '/' is replaced by "__" before the shared conversion, and the later single-underscore
		// rules do not merge the pair. "Fire/Ice" therefore gives "fire__ice" here but "fire_ice"
		// from getCardNameWizardsImage.
		return getCardNameWizardsImage(cardName.replaceAll("/", "__"));
	}

	public String getCardNameWizardsImageAE() {
		// Every "AE" is turned into 'Æ' before the shared conversion, so "AEther" ends as "æther".
		return getCardNameWizardsImage(cardName.replaceAll("AE", "Æ"));
	}

	/**
	 * Drops right single quotes, turns the acute accent into an apostrophe, and joins words with
	 * '+'. For example "Dark  Magician" with two spaces gives "Dark+Magician". No URL encoding is
	 * applied.
	 */
	public String getCardNameCHF() {
		String name = cardName.replaceAll("’", "");
		name = name.replace("´", "'");
		name = name.trim();
		name = name.replaceAll(" +", " ").replaceAll(" ", "+");
		return name;
	}

	public String getCardNameDT() {
		String name;
		try {
			// The right single quote becomes a plain apostrophe instead of being dropped, and "AE"
			// becomes 'Æ'. The result is then form-encoded in UTF-8, so spaces come out as '+'.
			name = cardName.replaceAll("’", "'");
			name = name.replaceAll("AE", "Æ");
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LoggerYuGiOhWishlist.error("Error encoding Card Name for URL in UTF-8", e);
			// If UTF-8 encoding is unavailable, the method logs the error and returns the
			// inherited getCardNameEncodedUTF8 result instead.
			name = getCardNameEncodedUTF8();
		}
		return name;
	}

	public String getCardNameAdventuresOn() {
		return getCardNameEncodedUTF8();
	}

	/**
	 * Gets the part of the card name before the '/' of a double faced card.
	 */
	public String getCardNameTwoFaceLeftSide() {
		// Takes the text before the first '/' and trims it, so "Fire / Ice" gives "Fire". The name
		// must contain a '/'; isDoubleCard reports whether it does.
		return cardName.substring(0, cardName.indexOf("/")).trim();
	}

	/**
	 * Collapses runs of spaces into single '+' signs and removes double quotes; the rest of the
	 * name is kept as it is, without URL encoding.
	 */
	public String getCardNameGatherer() {
		String name = cardName.trim();
		name = name.replaceAll(" +", " ").replaceAll(" ", "+");
		name = name.replaceAll("\"", "");
		return name;
	}

	public boolean isFirstEdition() {
		return first;
	}

	/**
	 * This is a setter despite its "is" name; it writes the same flag as setFoil.
	 */
	public void isFirstEdition(boolean first) {
		this.first = first;
	}

	public int getFoil() {
		return first ? 1 : 0;
	}

	/**
	 * Any positive value means true, and zero or a negative value means false. For example
	 * setFoil(2) makes getFoil return 1.
	 */
	public void setFoil(int foil) {
		first = foil > 0;
	}

	public void setSigned(int signed) {
		this.signed = signed > 0;
	}

	public int getSigned() {
		return signed ? 1 : 0;
	}

	public void setAltered(int altered) {
		this.altered = altered > 0;
	}

	public int getAltered() {
		return altered ? 1 : 0;
	}

	public int getOnline() {
		return online ? 1 : 0;
	}

	public void setOnline(int online) {
		this.online = online > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the private Parcel constructor
		// exactly. Fields not written here, such as the flags, localized names and other stores'
		// prices, do not travel through the parcel.
		dest.writeLong(id);
		dest.writeString(cardName);
		dest.writeInt(qty);
		// rarity is written by its enum name, so a null rarity fails at this call.
		dest.writeString(rarity.name());
		dest.writeDouble(value);
		dest.writeString(notes);
		dest.writeString(expansion);
		dest.writeDouble(tcgplowprice);
		dest.writeDouble(tcgpavgprice);
		dest.writeDouble(tcgphighprice);
		dest.writeInt(tcgpid);
		dest.writeString(tcgplink);
		dest.writeDouble(mkmlowprice);
		dest.writeDouble(mkmestimatedprice);
	}

	/**
	 * Android uses this creator to rebuild items from a Parcel through the private constructor
	 * below.
	 */
	public static final Parcelable.Creator<WishlistItem> CREATOR = new Creator<WishlistItem>() {

		@Override
		public WishlistItem[] newArray(int size) {
			return new WishlistItem[size];
		}

		@Override
		public WishlistItem createFromParcel(Parcel source) {
			return new WishlistItem(source);
		}
	};

	/**
	 * Reads fields in the same order writeToParcel wrote them. Every field not listed keeps its
	 * Java default, so condition and language are null and getCondition and getLanguage report
	 * MINT and ENGLISH.
	 */
	private WishlistItem(Parcel parcel) {
		this.id = parcel.readLong();
		this.cardName = parcel.readString();
		this.qty = parcel.readInt();
		// Rarity.valueOf throws if the parcel holds a name that is not a Rarity constant.
		this.rarity = Rarity.valueOf(parcel.readString());
		this.value = parcel.readDouble();
		this.notes = parcel.readString();
		this.expansion = parcel.readString();
		tcgplowprice = parcel.readDouble();
		tcgpavgprice = parcel.readDouble();
		tcgphighprice = parcel.readDouble();
		tcgpid = parcel.readInt();
		tcgplink = parcel.readString();
		mkmlowprice = parcel.readDouble();
		mkmestimatedprice = parcel.readDouble();
	}

	/**
	 * Constructor
	 */
	public WishlistItem(String cardName) {
		// A name-only item gets quantity 1, the EMPTY rarity, value 0, empty notes and an empty
		// expansion.
		this(cardName, 1, DEFAULT_RARITY, 0.00, "", DEFAULT_EXPANSION_SET);
	}

	public WishlistItem(String cardName, int qty, Rarity rarity, double value, String notes,
			String expansion) {
		// All TCGP and MKM prices start at 0, the TCGP id at -1 and the TCGP link at "".
		this(cardName, qty, rarity, value, notes, expansion, 0, 0, 0, DEFAULT_TCGP_ID,
				DEFAULT_TCGP_LINK, 0, 0);
	}

	public WishlistItem(String cardName, int qty, Rarity rarity, double value, String notes,
			String expansion, double tcgplowprice, double tcgpavgprice, double tcgphighprice,
			int tcgpid, String tcgplink, double mkmlowprice, double mkmestimatedprice) {
		// The name goes through the inherited setCardName rather than a direct field assignment.
		this.setCardName(cardName);
		this.qty = qty;
		this.rarity = rarity;
		this.value = value;
		this.notes = notes;
		this.expansion = expansion;
		this.tcgplowprice = tcgplowprice;
		this.tcgpavgprice = tcgpavgprice;
		this.tcgphighprice = tcgphighprice;
		this.tcgpid = tcgpid;
		this.tcgplink = tcgplink;
		this.mkmlowprice = mkmlowprice;
		this.mkmestimatedprice = mkmestimatedprice;
		// Both flags start true; only setCardNameExists and setRightImage change them afterwards.
		this.cardNameExists = true;
		this.isRightImage = true;
		isFirstEdition(false);
		advoLink = DEFAULT_ADVENTURES_ON_LINK;
		advoFoilLink = DEFAULT_ADVENTURES_ON_LINK;
		advoCondition1 = DEFAULT_ADVENTURES_ON_CONDITION;
		advoCondition2 = DEFAULT_ADVENTURES_ON_CONDITION;
		advoPrice1 = 0;
		advoPrice2 = 0;
		advoFoilCondition1 = DEFAULT_ADVENTURES_ON_CONDITION;
		advoFoilCondition2 = DEFAULT_ADVENTURES_ON_CONDITION;
		advoFoilPrice1 = 0;
		advoFoilPrice2 = 0;
		// The Card Shark store and online fields and all the cardplace fields are not set here.
		// They keep Java defaults (0 or null), apart from the offline Card Shark price, foil price
		// and link set on these lines.
		setCardSharkPrice(0);
		setCardSharkFoilPrice(0);
		setCardSharkLink(DEFAULT_CHF_LINK);
		language = Language.EMPTY;
		// wishlistId starts at -1 until setWishlistId or the WISHLIST_LIST_FK column assigns a
		// list.
		wishlistId = -1;
	}

	@Override
	public boolean equals(Object o) {
		// Two items are equal when their ids match, or when they share the expansion and have the
		// same name ignoring case. "Dark Magician" and "dark magician" in the same expansion are
		// equal even with different ids.
		boolean returnValue = false;
		if (o instanceof WishlistItem) {
			WishlistItem wishlistItem = (WishlistItem) o;
			// this.expansion must be non-null when the ids differ, since equals is called on it.
			if (wishlistItem.getId() == this.id
					|| (this.expansion.equals(wishlistItem.getExpansion()) && this.cardName
							.equalsIgnoreCase(wishlistItem.getCardName()))) {
				returnValue = true;
			}
		}
		return returnValue;
	}

	public CardCondition getCondition() {
		// A condition never set reports MINT, so callers always get a non-null value.
		return condition == null ? CardCondition.MINT : condition;
	}

	public boolean isSigned() {
		return signed;
	}

	public boolean isAltered() {
		return altered;
	}

	public void setCondition(CardCondition condition) {
		this.condition = condition;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public void setAltered(boolean altered) {
		this.altered = altered;
	}

	public boolean isCardNameExists() {
		return cardNameExists;
	}

	public String getCardNameJa() {
		return cardNameJa;
	}

	public String getCardNamePt() {
		return cardNamePt;
	}

	public String getCardNameKo() {
		return cardNameKo;
	}

	public String getCardNameZh() {
		return cardNameZh;
	}

	public String getCardImageLink() {
		return cardImageLink;
	}

	public String getCardNameDe() {
		return cardNameDe;
	}

	public String getCardNameEs() {
		return cardNameEs;
	}

	public String getCardNameFr() {
		return cardNameFr;
	}

	public String getCardNameIt() {
		return cardNameIt;
	}

	public void setCardNameDe(String cardNameDe) {
		this.cardNameDe = cardNameDe;
	}

	public void setCardNameEs(String cardNameEs) {
		this.cardNameEs = cardNameEs;
	}

	public void setCardNameFr(String cardNameFr) {
		this.cardNameFr = cardNameFr;
	}

	public void setCardNameIt(String cardNameIt) {
		this.cardNameIt = cardNameIt;
	}

	public void setCardNameJa(String cardNameJa) {
		this.cardNameJa = cardNameJa;
	}

	public void setCardNamePt(String cardNamePt) {
		this.cardNamePt = cardNamePt;
	}

	public void setCardNameKo(String cardNameKo) {
		this.cardNameKo = cardNameKo;
	}

	public void setCardNameZh(String cardNameZh) {
		this.cardNameZh = cardNameZh;
	}

	public void setCardImageLink(String cardImageLink) {
		this.cardImageLink = cardImageLink;
	}

	public String getAdvoLink() {
		return advoLink;
	}

	public String getAdvoFoilLink() {
		return advoFoilLink;
	}

	public String getAdvoCondition1() {
		return advoCondition1;
	}

	public String getAdvoCondition2() {
		return advoCondition2;
	}

	public double getAdvoPrice1() {
		return advoPrice1;
	}

	public double getAdvoPrice2() {
		return advoPrice2;
	}

	public String getAdvoFoilCondition1() {
		return advoFoilCondition1;
	}

	public String getAdvoFoilCondition2() {
		return advoFoilCondition2;
	}

	public double getAdvoFoilPrice1() {
		return advoFoilPrice1;
	}

	public double getAdvoFoilPrice2() {
		return advoFoilPrice2;
	}

	public void setAdvoLink(String advoLink) {
		this.advoLink = advoLink;
	}

	public void setAdvoFoilLink(String advoFoilLink) {
		this.advoFoilLink = advoFoilLink;
	}

	public void setAdvoCondition1(String advoCondition1) {
		this.advoCondition1 = advoCondition1;
	}

	public void setAdvoCondition2(String advoCondition2) {
		this.advoCondition2 = advoCondition2;
	}

	public void setAdvoPrice1(double advoPrice1) {
		this.advoPrice1 = advoPrice1;
	}

	public void setAdvoPrice2(double advoPrice2) {
		this.advoPrice2 = advoPrice2;
	}

	public void setAdvoFoilCondition1(String advoFoilCondition1) {
		this.advoFoilCondition1 = advoFoilCondition1;
	}

	public void setAdvoFoilCondition2(String advoFoilCondition2) {
		this.advoFoilCondition2 = advoFoilCondition2;
	}

	public void setAdvoFoilPrice1(double advoFoilPrice1) {
		this.advoFoilPrice1 = advoFoilPrice1;
	}

	public void setAdvoFoilPrice2(double advoFoilPrice2) {
		this.advoFoilPrice2 = advoFoilPrice2;
	}

	public double getCardSharkPrice() {
		return cardSharkPrice;
	}

	public void setCardSharkPrice(double cardSharkPrice) {
		this.cardSharkPrice = cardSharkPrice;
	}

	public double getCardSharkFoilPrice() {
		return cardSharkFoilPrice;
	}

	public void setCardSharkFoilPrice(double cardSharkFoilPrice) {
		this.cardSharkFoilPrice = cardSharkFoilPrice;
	}

	public double getCardSharkPriceOnline() {
		return cardSharkPriceOnline;
	}

	public void setCardSharkPriceOnline(double cardSharkPriceOnline) {
		this.cardSharkPriceOnline = cardSharkPriceOnline;
	}

	public double getCardSharkFoilPriceOnline() {
		return cardSharkFoilPriceOnline;
	}

	public void setCardSharkFoilPriceOnline(double cardSharkFoilPriceOnline) {
		this.cardSharkFoilPriceOnline = cardSharkFoilPriceOnline;
	}

	public void setCardNameExists(boolean cardNameExists) {
		this.cardNameExists = cardNameExists;
	}

	public String getCardSharkLink() {
		return cardSharkLink;
	}

	public void setCardSharkLink(String cardSharkLink) {
		this.cardSharkLink = cardSharkLink;
	}

	public String getCardSharkLinkOnline() {
		return cardSharkLinkOnline;
	}

	public void setCardSharkLinkOnline(String cardSharkLinkOnline) {
		this.cardSharkLinkOnline = cardSharkLinkOnline;
	}

	public double getCardplacePrice1() {
		return cardplacePrice1;
	}

	public void setCardplacePrice1(double cardplacePrice1) {
		this.cardplacePrice1 = cardplacePrice1;
	}

	public String getCardplaceLanguage1() {
		return cardplaceLanguage1;
	}

	public void setCardplaceLanguage1(String cardplaceLanguage1) {
		this.cardplaceLanguage1 = cardplaceLanguage1;
	}

	public double getCardplaceFoil1() {
		return cardplaceFoil1;
	}

	public void setCardplaceFoil1(double cardplaceFoil1) {
		this.cardplaceFoil1 = cardplaceFoil1;
	}

	public String getCardplaceId() {
		return cardplaceId;
	}

	public void setCardplaceId(String cardplaceId) {
		this.cardplaceId = cardplaceId;
	}

	public double getCardplacePrice2() {
		return cardplacePrice2;
	}

	public void setCardplacePrice2(double cardplacePrice2) {
		this.cardplacePrice2 = cardplacePrice2;
	}

	public String getCardplaceLanguage2() {
		return cardplaceLanguage2;
	}

	public void setCardplaceLanguage2(String cardplaceLanguage2) {
		this.cardplaceLanguage2 = cardplaceLanguage2;
	}

	public double getCardplaceFoil2() {
		return cardplaceFoil2;
	}

	public void setCardplaceFoil2(double cardplaceFoil2) {
		this.cardplaceFoil2 = cardplaceFoil2;
	}

	public boolean isRightImage() {
		return isRightImage;
	}

	public void setRightImage(boolean isRightImage) {
		this.isRightImage = isRightImage;
	}

	/**
	 * Builds a one-line summary for logs or debugging. The language comes from getLanguage, so a
	 * null language prints as ENGLISH.
	 */
	public String getDescribedItem() {
		return "Name: " + cardName + " Notes: " + getNotes() + " Value: " + getValue()
				+ " Foil: " + isFirstEdition() + " Exp: " + getExpansion() + " Qty: " + getQty()
				+ " Notes: " + getNotes() + " Language: " + getLanguage().name();
	}

	@Override
	public void setValueFromCursor(Cursor cursor, String columnName) {
		// Copies one cursor column into the matching field. Callers invoke it once per column to
		// fill the whole item.
		int columnIndex;
		try {
			// If the column lookup throws, the column is logged at debug level and the item is
			// left unchanged.
			columnIndex = cursor.getColumnIndex(columnName);
		} catch (Exception e) {
			LoggerYuGiOhWishlist.debug("Column Index not exists on cursor: " + columnName);
			return;
		}
		// Column names must match exactly and case-sensitively; a name with no branch below is
		// silently ignored.
		if (columnName.equals("_id")) {
			setId(cursor.getInt(columnIndex));
		} else if (columnName.equals("CARD_NAME")) {
			setCardName(cursor.getString(columnIndex));
		} else if (columnName.equals("EXPANSION_SET")) {
			setExpansion(cursor.getString(columnIndex));
		} else if (columnName.equals("MKM_ESTIMATED_PRICE")) {
			setMkmEstimatedPrice(cursor.getDouble(columnIndex));
		} else if (columnName.equals("MKM_PRICE")) {
			setMkmLowPrice(cursor.getDouble(columnIndex));
		} else if (columnName.equals("NOTES")) {
			setNotes(cursor.getString(columnIndex));
		} else if (columnName.equals("QUANTITY")) {
			setQty(cursor.getInt(columnIndex));
		} else if (columnName.equals("RARITY")) {
			// RARITY and CONDITION go through valueOf without a fallback, so a value that is not
			// an enum name throws out of this method.
			setRarity(Rarity.valueOf(cursor.getString(columnIndex)));
		} else if (columnName.equals("TCGP_AVG_PRICE")) {
			setTcgpAvgPrice(cursor.getDouble(columnIndex));
		} else if (columnName.equals("TCGP_HIGH_PRICE")) {
			setTcgpHighPrice(cursor.getDouble(columnIndex));
		} else if (columnName.equals("TCGP_AVG_FOIL_PRICE")) {
			setTCGPAvgFoilPrice(cursor.getDouble(columnIndex));
		} else if (columnName.equals("TCGP_ID")) {
			setTcgpId(cursor.getInt(columnIndex));
		} else if (columnName.equals("TCGP_LINK")) {
			// A null TCGP_LINK does not clear the link, because setTcgpLink ignores null.
			setTcgpLink(cursor.getString(columnIndex));
		} else if (columnName.equals("TCGP_LOW_PRICE")) {
			setTcgpLowPrice(cursor.getDouble(columnIndex));
		} else if (columnName.equals("VALUE")) {
			setValue(cursor.getDouble(columnIndex));
		} else if (columnName.equals("FIRST")) {
			// FIRST is read as an int; any positive value sets the shared first-edition/foil flag.
			setFoil(cursor.getInt(columnIndex));
		} else if (columnName.equals("SIGNED")) {
			setSigned(cursor.getInt(columnIndex));
		} else if (columnName.equals("ALTERED")) {
			setAltered(cursor.getInt(columnIndex));
		} else if (columnName.equals("CONDITION")) {
			setCondition(CardCondition.valueOf(cursor.getString(columnIndex)));
		} else if (columnName.equals("INSERTION_DATE")) {
			setInsertionDate(cursor.getLong(columnIndex));
		} else if (columnName.equals("CARD_NAME_DE")) {
			setCardNameDe(cursor.getString(columnIndex));
		} else if (columnName.equals("CARD_NAME_ES")) {
			setCardNameEs(cursor.getString(columnIndex));
		} else if (columnName.equals("CARD_NAME_FR")) {
			setCardNameFr(cursor.getString(columnIndex));
		} else if (columnName.equals("CARD_NAME_IT")) {
			setCardNameIt(cursor.getString(columnIndex));
		} else if (columnName.equals("CARD_NAME_JA")) {
			setCardNameJa(cursor.getString(columnIndex));
		} else if (columnName.equals("CARD_NAME_PT")) {
			setCardNamePt(cursor.getString(columnIndex));
		} else if (columnName.equals("CARD_NAME_RU")) {
			// The CARD_NAME_RU column is read into the cardNameKo field, and
			// getValueFromColumnName returns the same field for that column.
			setCardNameKo(cursor.getString(columnIndex));
		} else if (columnName.equals("CARD_NAME_ZH")) {
			setCardNameZh(cursor.getString(columnIndex));
		} else if (columnName.equals("CARD_IMAGE_LINK")) {
			setCardImageLink(cursor.getString(columnIndex));
		} else if (columnName.equals("MKM_SELL_PRICE")) {
			setMkmSellPrice(cursor.getDouble(columnIndex));
		} else if (columnName.equals("MKM_AVG_PRICE")) {
			setMkmAvgPrice(cursor.getDouble(columnIndex));
		} else if (columnName.equals("ADVO_CONDITION_1")) {
			setAdvoCondition1(cursor.getString(columnIndex));
		} else if (columnName.equals("ADVO_CONDITION_2")) {
			setAdvoCondition2(cursor.getString(columnIndex));
		} else if (columnName.equals("ADVO_FOIL_CONDITION_1")) {
			setAdvoFoilCondition1(cursor.getString(columnIndex));
		} else if (columnName.equals("ADVO_FOIL_CONDITION_2")) {
			setAdvoFoilCondition2(cursor.getString(columnIndex));
		} else if (columnName.equals("ADVO_FOIL_LINK")) {
			setAdvoFoilLink(cursor.getString(columnIndex));
		} else if (columnName.equals("ADVO_FOIL_PRICE_1")) {
			setAdvoFoilPrice1(cursor.getDouble(columnIndex));
		} else if (columnName.equals("ADVO_FOIL_PRICE_2")) {
			setAdvoFoilPrice2(cursor.getDouble(columnIndex));
		} else if (columnName.equals("ADVO_LINK")) {
			setAdvoLink(cursor.getString(columnIndex));
		} else if (columnName.equals("ADVO_PRICE_1")) {
			setAdvoPrice1(cursor.getDouble(columnIndex));
		} else if (columnName.equals("ADVO_PRICE_2")) {
			setAdvoPrice2(cursor.getDouble(columnIndex));
		} else if (columnName.equals("CARD_SHARK_PRICE")) {
			setCardSharkPrice(cursor.getDouble(columnIndex));
		} else if (columnName.equals("CARD_SHARK_FOIL_PRICE")) {
			setCardSharkFoilPrice(cursor.getDouble(columnIndex));
		} else if (columnName.equals("CARD_SHARK_LINK")) {
			setCardSharkLink(cursor.getString(columnIndex));
		} else if (columnName.equals("CARD_SHARK_ONLINE_PRICE")) {
			setCardSharkPriceOnline(cursor.getDouble(columnIndex));
		} else if (columnName.equals("CARD_SHARK_FOIL_ONLINE_PRICE")) {
			setCardSharkFoilPriceOnline(cursor.getDouble(columnIndex));
		} else if (columnName.equals("CARD_SHARK_ONLINE_LINK")) {
			setCardSharkLinkOnline(cursor.getString(columnIndex));
		} else if (columnName.equals("UPDATE_DATE")) {
			setUpdateDate(cursor.getLong(columnIndex));
		} else if (columnName.equals("CARD_LANGUAGE")) {
			// An unreadable or unknown language string falls back to ENGLISH instead of failing
			// the load.
			try {
				setLanguage(Language.valueOf(cursor.getString(columnIndex)));
			} catch (Exception e) {
				setLanguage(Language.ENGLISH);
			}
		} else if (columnName.equals("ONLINE_FLAG")) {
			setOnline(cursor.getInt(columnIndex));
		} else if (columnName.equals("WISHLIST_LIST_FK")) {
			setWishlistId(cursor.getInt(columnIndex));
		} else if (columnName.equals("MAGIC_MADHOUSE_PRICE")) {
			setMagicMadhousePrice(cursor.getDouble(columnIndex));
		}
	}

	@Override
	public Object getValueFromColumnName(String columnName) {
		// Mirrors setValueFromCursor so that each column name read from a cursor can be written
		// back with the same value type.
		if (columnName.equals("_id")) {
			return getId();
		} else if (columnName.equals("CARD_NAME")) {
			return getCardName();
		} else if (columnName.equals("EXPANSION_SET")) {
			return getExpansion();
		} else if (columnName.equals("MKM_ESTIMATED_PRICE")) {
			return getMkmEstimatedPrice();
		} else if (columnName.equals("MKM_PRICE")) {
			return getMkmLowPrice();
		} else if (columnName.equals("NOTES")) {
			return getNotes();
		} else if (columnName.equals("QUANTITY")) {
			return getQty();
		} else if (columnName.equals("RARITY")) {
			// Enums are returned by their name() so that Rarity.valueOf, CardCondition.valueOf and
			// Language.valueOf can rebuild them on the next load.
			return getRarity().name();
		} else if (columnName.equals("TCGP_AVG_PRICE")) {
			return getTcgpAvgPrice();
		} else if (columnName.equals("TCGP_HIGH_PRICE")) {
			return getTcgpHighPrice();
		} else if (columnName.equals("TCGP_AVG_FOIL_PRICE")) {
			return getTCGPAvgFoilPrice();
		} else if (columnName.equals("TCGP_ID")) {
			return getTcgpId();
		} else if (columnName.equals("TCGP_LINK")) {
			return getTcgpLink();
		} else if (columnName.equals("TCGP_LOW_PRICE")) {
			return getTcgpLowPrice();
		} else if (columnName.equals("VALUE")) {
			return getValue();
		} else if (columnName.equals("FIRST")) {
			// Boolean flags are returned as 1 or 0 ints, which the int setters on the load side
			// turn back into booleans.
			return getFoil();
		} else if (columnName.equals("SIGNED")) {
			return getSigned();
		} else if (columnName.equals("ALTERED")) {
			return getAltered();
		} else if (columnName.equals("CONDITION")) {
			return getCondition().name();
		} else if (columnName.equals("INSERTION_DATE")) {
			return getInsertionDate();
		} else if (columnName.equals("CARD_NAME_DE")) {
			return getCardNameDe();
		} else if (columnName.equals("CARD_NAME_ES")) {
			return getCardNameEs();
		} else if (columnName.equals("CARD_NAME_FR")) {
			return getCardNameFr();
		} else if (columnName.equals("CARD_NAME_IT")) {
			return getCardNameIt();
		} else if (columnName.equals("CARD_NAME_JA")) {
			return getCardNameJa();
		} else if (columnName.equals("CARD_NAME_PT")) {
			return getCardNamePt();
		} else if (columnName.equals("CARD_NAME_RU")) {
			return getCardNameKo();
		} else if (columnName.equals("CARD_NAME_ZH")) {
			return getCardNameZh();
		} else if (columnName.equals("CARD_IMAGE_LINK")) {
			return getCardImageLink();
		} else if (columnName.equals("MKM_SELL_PRICE")) {
			return getMkmSellPrice();
		} else if (columnName.equals("MKM_AVG_PRICE")) {
			return getMkmAvgPrice();
		} else if (columnName.equals("ADVO_CONDITION_1")) {
			return getAdvoCondition1();
		} else if (columnName.equals("ADVO_CONDITION_2")) {
			return getAdvoCondition2();
		} else if (columnName.equals("ADVO_FOIL_CONDITION_1")) {
			return getAdvoFoilCondition1();
		} else if (columnName.equals("ADVO_FOIL_CONDITION_2")) {
			return getAdvoFoilCondition2();
		} else if (columnName.equals("ADVO_FOIL_LINK")) {
			return getAdvoFoilLink();
		} else if (columnName.equals("ADVO_FOIL_PRICE_1")) {
			return getAdvoFoilPrice1();
		} else if (columnName.equals("ADVO_FOIL_PRICE_2")) {
			return getAdvoFoilPrice2();
		} else if (columnName.equals("ADVO_LINK")) {
			return getAdvoLink();
		} else if (columnName.equals("ADVO_PRICE_1")) {
			return getAdvoPrice1();
		} else if (columnName.equals("ADVO_PRICE_2")) {
			return getAdvoPrice2();
		} else if (columnName.equals("CARD_SHARK_PRICE")) {
			return getCardSharkPrice();
		} else if (columnName.equals("CARD_SHARK_FOIL_PRICE")) {
			return getCardSharkFoilPrice();
		} else if (columnName.equals("CARD_SHARK_LINK")) {
			return getCardSharkLink();
		} else if (columnName.equals("CARD_SHARK_ONLINE_PRICE")) {
			return getCardSharkPriceOnline();
		} else if (columnName.equals("CARD_SHARK_FOIL_ONLINE_PRICE")) {
			return getCardSharkFoilPriceOnline();
		} else if (columnName.equals("CARD_SHARK_ONLINE_LINK")) {
			return getCardSharkLinkOnline();
		} else if (columnName.equals("UPDATE_DATE")) {
			// UPDATE_DATE is read through getRealUpdateDate here, while loading goes through
			// setUpdateDate.
			return getRealUpdateDate();
		} else if (columnName.equals("CARD_LANGUAGE")) {
			return getLanguage().name();
		} else if (columnName.equals("ONLINE_FLAG")) {
			return getOnline();
		} else if (columnName.equals("WISHLIST_LIST_FK")) {
			return getWishlistId();
		} else if (columnName.equals("MAGIC_MADHOUSE_PRICE")) {
			return getMagicMadhousePrice();
		}
		// A column name with no branch returns null.
		return null;
	}

	@Override
	public String getDisplayCardName() {
		// Chooses the shown name. The localized name is used only when the show-localized-name
		// preference is on (its default comes from a boolean resource) and that name is non-empty;
		// otherwise the stored name is shown.
		Context appContext = YuGiOhWishlist.getAppContext();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		if (sharedPreferences.getBoolean(appContext.getString(R.string.key_preference_show_localized_name),
				appContext.getResources().getBoolean(R.bool.default_preference_show_localized_name))
				&& getLocalizedName().length() > 0) {
			return getLocalizedName();
		} else {
			return getCardName();
		}
	}

	@Override
	public String getInsertionDateString() {
		// Both date strings are formatted by TCGFormatTypeUtils with the application context from
		// YuGiOhWishlist.
		return TCGFormatTypeUtils.getFormattedDate(insertionDate, YuGiOhWishlist.getAppContext());
	}

	@Override
	public String getUpdateDateString() {
		return TCGFormatTypeUtils.getFormattedDate(getUpdateDate(), YuGiOhWishlist.getAppContext());
	}

	public void resetTcgpValues() {
		// The no-argument form fills the TCGP prices with -3.0.
		resetTcgpValues(-3.0);
	}

	@Override
	public void resetTcgpValues(double initialValues) {
		// The four TCGP prices get the caller's value, while the id and the link always return to
		// -1 and "".
		setTcgpAvgPrice(initialValues);
		setTcgpLowPrice(initialValues);
		setTcgpHighPrice(initialValues);
		setTCGPAvgFoilPrice(initialValues);
		setTcgpId(DEFAULT_TCGP_ID);
		// Because "" is not null, setTcgpLink does overwrite the old link here.
		setTcgpLink(DEFAULT_TCGP_LINK);
	}

	public void resetMKMValues() {
		// Delegates to the inherited resetMKMValues with 0.0.
		resetMKMValues(0.0);
	}

	/**
	 * Only the offline Card Shark price, foil price and link are reset; the online Card Shark
	 * fields keep their values.
	 */
	public void resetCardSharkValues(double defaultValue) {
		setCardSharkFoilPrice(defaultValue);
		setCardSharkPrice(defaultValue);
		setCardSharkLink(DEFAULT_CHF_LINK);
	}

	/**
	 * Both cardplace price and foil slots get the given value, and both language slots and the id
	 * are cleared to "".
	 */
	public void resetCardplaceValues(double defaultValue) {
		setCardplacePrice1(defaultValue);
		setCardplaceFoil1(defaultValue);
		setCardplaceLanguage1("");
		setCardplacePrice2(defaultValue);
		setCardplaceFoil2(defaultValue);
		setCardplaceLanguage2("");
		setCardplaceId("");
	}

	public void resetAdventuresOnValues() {
		resetAdventuresOnValues(0);
	}

	/**
	 * Clears every Adventures On condition and link to "" and sets all four prices to the given
	 * value. The no-argument form uses 0.
	 */
	public void resetAdventuresOnValues(double defaultPriceValue) {
		setAdvoCondition1("");
		setAdvoCondition2("");
		setAdvoFoilCondition1("");
		setAdvoFoilCondition2("");
		setAdvoFoilLink("");
		setAdvoFoilPrice1(defaultPriceValue);
		setAdvoFoilPrice2(defaultPriceValue);
		setAdvoLink("");
		setAdvoPrice1(defaultPriceValue);
		setAdvoPrice2(defaultPriceValue);
	}

	public boolean isDoubleCard() {
		// Any '/' in the stored name marks a double card, which matches the separator that
		// setCardNameCockatrice stores.
		return cardName.contains("/");
	}

	public void resetValues(double defaultValue, StoreMode storeMode) {
		// The chosen StoreMode decides which store's fields are reset, so this method adds no
		// logic of its own.
		storeMode.resetValue(this, defaultValue);
	}

	public String getCardNameKoEncodedUTF8() {
		String name;
		try {
			// Form-encodes cardNameKo in UTF-8, and falls back to the inherited
			// getCardNameMagicCardMarket if the encoding is unavailable.
			name = URLEncoder.encode(cardNameKo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			UtilsLogger.error(TAG, "Error encoding Card Name for URL in UTF-8", e);
			name = getCardNameMagicCardMarket();
		}
		return name;
	}

	public Language getLanguage() {
		// A null language reports ENGLISH, but the EMPTY value set by the constructors is returned
		// as it is.
		return language == null ? Language.ENGLISH : language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getCardNameMagicCardMarketApi() {
		String name = "";
		try {
			// Cleans the name the same way as getCardNameCHF, turns "AE" into 'Æ', and keeps the
			// spaces for the encoding step.
			name = cardName.replaceAll("’", "");
			name = name.replace("´", "'");
			name = name.trim();
			name = name.replaceAll(" +", " ");
			name = name.replaceAll("AE", "Æ");
			// URLEncoder writes spaces as '+'; replacing them gives "%20". For example "Dark
			// Magician" becomes "Dark%20Magician". A literal '+' in the name was already encoded
			// as "%2B", so this replace does not touch it.
			name = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			LoggerYuGiOhWishlist.error("Error encoding Card Name for URL in UTF-8", e);
			name = getCardNameMagicCardMarket();
		}
		return name;
	}

	/**
	 * Get the card name in the language given by the app's locale resource.
	 *
	 * @return The card name in that language, or an empty string
	 */
	@Override
	public String getLocalizedName() {
		String name;
		// The locale resource is compared with each language's locale string in turn; the first
		// match picks that language's name field, and a locale that matches none yields "".
		try {
			Context appContext = YuGiOhWishlist.getAppContext();
			String locale = appContext.getString(R.string.locale);
			if (locale.equals(appContext.getString(R.string.locale_de))) {
				name = cardNameDe;
			} else if (locale.equals(appContext.getString(R.string.locale_es))) {
				name = cardNameEs;
			} else if (locale.equals(appContext.getString(R.string.locale_fr))) {
				name = cardNameFr;
			} else if (locale.equals(appContext.getString(R.string.locale_it))) {
				name = cardNameIt;
			} else if (locale.equals(appContext.getString(R.string.locale_ja))) {
				name = cardNameJa;
			} else if (locale.equals(appContext.getString(R.string.locale_pt))) {
				name = cardNamePt;
			} else if (locale.equals(appContext.getString(R.string.locale_ko))) {
				name = cardNameKo;
			} else if (locale.equals(appContext.getString(R.string.locale_zh))) {
				name = cardNameZh;
			} else {
				name = "";
			}
		} catch (Exception e) {
			name = "";
			LoggerYuGiOhWishlist.error("Error gettingLocalizedName: " + e.getMessage(), e);
		}
		// Language fields that were never loaded are null, so null is turned into "". Callers such
		// as getDisplayCardName can then test the length safely.
		return name == null ? "" : name;
	}

	/**
	 * Get the number on the {@link CardHolder}
	 * transformed in a String representing the code of an YuGiOh card
	 *
	 * @param cardHolder The card in which to take the number
	 */
	public String getSetNumber(CardHolder cardHolder) {
		String number = cardHolder.getCardNumber();
		try {
			// A number that already contains '-' is returned whole, without the expansion and
			// language prefix.
			if (number.contains("-")) {
				return number;
			} else {
				// Numeric numbers are zero-padded to three digits, so "5" becomes "005". A number
				// that fails to parse skips padding and is used as it is.
				int cardNumber = Integer.valueOf(number);
				number = String.format(Locale.US, "%03d", cardNumber);
			}
		} catch (Exception e) {
			/* ignore */
		}
		// The code joins the expansion, the language code and the number. For example expansion
		// "LOB", number "5" and a language code of "EN" give "LOB-EN005".
		return String.format(Locale.US, "%s-%s%s",
				cardHolder.getExpansionSet(),
				getLanguage().getYuGiOhNumber(),
				number);
	}

	@Override
	public TcgGames getGame() {
		// Always reports Yu-Gi-Oh as the game for this item type.
		return TcgGames.YUGIOH;
	}
}
