package com.brilara.yugiohwishlist.lib;

import android.content.Intent;
import android.os.Bundle;

import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.io.ImportService;

/**
 * Starts ImportService on the user's wants lists on MKM, with the checks of
 * MKMImportSellsActivity. Each wants list goes to the list of its name, created when missing.
 */
public class MKMImportWantsActivity extends MKMImportSellsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are matched by name, so no list is chosen.
		TCGImageUtils.setVisibility(findViewById(R.id.import_wishlist_row), false);
	}

	@Override
	protected ImportExportMode getImportExportMode() {
		return ImportExportMode.MKMWANTLIST;
	}

	@Override
	protected void putImportExtras(Intent importService) {
		importService.putExtra(ImportService.MKM_WANTS, true);
	}
}
