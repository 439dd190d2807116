package com.brilara.tcgutils.stores.entities;

/**
 * One product of the TCGPlayer partner price feed: its prices, id and store link, as read from
 * the feed's text.
 */
public class TCGPEntry {

	private String id;
	private String hiPrice;
	private String lowPrice;
	private String avgPrice;
	private String avgFoilPrice;
	private String link;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHiPrice() {
		return hiPrice;
	}

	public void setHiPrice(String hiPrice) {
		this.hiPrice = hiPrice;
	}

	public String getLowPrice() {
		return lowPrice;
	}

	public void setLowPrice(String lowPrice) {
		this.lowPrice = lowPrice;
	}

	public String getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}

	public String getAvgFoilPrice() {
		return avgFoilPrice;
	}

	public void setAvgFoilPrice(String avgFoilPrice) {
		this.avgFoilPrice = avgFoilPrice;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
