package com.brilara.tcgutils.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Running totals of an import or export: the items sent and the items that failed, in order.
 */
public class ImportExportResults {

	private final List<TCGWishlistItem> processedItems = new ArrayList<>();
	private final List<TCGWishlistItem> erroredItems = new ArrayList<>();

	public void addProcessedItem(TCGWishlistItem item) {
		processedItems.add(item);
	}

	public void addErroredItem(TCGWishlistItem item) {
		erroredItems.add(item);
	}

	/**
	 * Adds the other result's processed and errored items to these totals.
	 */
	public void addResults(ImportExportResults other) {
		processedItems.addAll(other.processedItems);
		erroredItems.addAll(other.erroredItems);
	}

	public int getProcessedCount() {
		return processedItems.size();
	}

	public int getErroredCount() {
		return erroredItems.size();
	}

	public List<TCGWishlistItem> getErroredItems() {
		return erroredItems;
	}
}
