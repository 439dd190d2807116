package com.brilara.tcgutils.model;

/**
 * One printing of a card, a row of the card database: name, expansion code, raw rarity code and
 * card text. Games add their own fields and the card number in a subclass.
 */
public abstract class TCGCardHolder {

	private long id;
	private String cardName;
	private String expansionSet;
	private String rarity;
	private String text;

	public abstract String getCardNumber();

	public abstract void setCardNumber(String cardNumber);

	public void setId(long id) {
		this.id = id;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	/**
	 * Expansion code of the printing; may be null.
	 */
	public String getExpansionSet() {
		return expansionSet;
	}

	public void setExpansionSet(String expansionSet) {
		this.expansionSet = expansionSet;
	}

	/**
	 * Raw rarity code as stored in the card database.
	 */
	public String getRarity() {
		return rarity;
	}

	public void setRarity(String rarity) {
		this.rarity = rarity;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
