package com.brilara.tcgutils.model;

import java.util.Objects;

/**
 * One expansion set of the card database. Two holders are equal when their expansion codes are;
 * the ordering by name is left to the game's subclass. A new holder is blank: every text is "".
 */
public abstract class TCGExpansionSetHolder implements Comparable<TCGExpansionSetHolder> {

	/** Display name, "" for the blank holder. */
	protected String expansionName = "";

	private long id;
	private String expansionCode = "";
	private String mkmName = "";
	private String nameEnglish = "";

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Rank of the set for picking a card's preferred printing: sets are numbered in release order
	 * as they are loaded, so a later set ranks higher. The blank holder ranks 0.
	 */
	public int getOrder() {
		return (int) id;
	}

	public String getExpansionName() {
		return expansionName;
	}

	public void setExpansionName(String expansionName) {
		this.expansionName = expansionName;
	}

	public String getExpansionCode() {
		return expansionCode;
	}

	public void setExpansionCode(String expansionCode) {
		this.expansionCode = expansionCode;
	}

	/**
	 * Set name as Cardmarket writes it.
	 */
	public String getMkmName() {
		return mkmName;
	}

	public void setMkmName(String mkmName) {
		this.mkmName = mkmName;
	}

	public String getNameEnglish() {
		return nameEnglish;
	}

	public void setNameEnglish(String nameEnglish) {
		this.nameEnglish = nameEnglish;
	}

	/**
	 * Folder of the set in the card image host: its expansion code.
	 */
	public String getWizardsImage() {
		return expansionCode;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TCGExpansionSetHolder
				&& Objects.equals(expansionCode, ((TCGExpansionSetHolder) o).expansionCode);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(expansionCode);
	}
}
