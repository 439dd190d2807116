package com.brilara.tcgutils.stores.entities;

/**
 * One row of the Magic Madhouse product feed. The feed's columns are, in this order: id, title,
 * price (as "12.50 GBP"), brand and mpn (the card number).
 */
public class MagicMadhouseCsvRow {

	private String title;
	private String price;
	private String brand;
	private String mpn;

	/**
	 * Reads a row of at least five fields; the first field, the feed's product id, is not kept.
	 */
	public static MagicMadhouseCsvRow fromCsvLine(String[] row) {
		MagicMadhouseCsvRow csvRow = new MagicMadhouseCsvRow();
		csvRow.title = row[1];
		csvRow.price = row[2];
		csvRow.brand = row[3];
		csvRow.mpn = row[4];
		return csvRow;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getBrand() {
		return brand;
	}

	public String getMpn() {
		return mpn;
	}
}
