package com.brilara.tcgutils.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Running totals of an import or export: the count of items sent and the items that failed, in
 * order.
 */
public class ImportExportResults {

	private int processedCount;
	private final List<TCGWishlistItem> erroredItems = new ArrayList<>();

	public void addProcessedItem(TCGWishlistItem item) {
		processedCount++;
	}

	public void addErroredItem(TCGWishlistItem item) {
		erroredItems.add(item);
	}

	/**
	 * Adds the other result's processed and errored items to these totals.
	 */
	public void addResults(ImportExportResults other) {
		processedCount += other.processedCount;
		erroredItems.addAll(other.erroredItems);
	}

	public int getProcessedCount() {
		return processedCount;
	}

	public int getErroredCount() {
		return erroredItems.size();
	}

	public List<TCGWishlistItem> getErroredItems() {
		return erroredItems;
	}
}
