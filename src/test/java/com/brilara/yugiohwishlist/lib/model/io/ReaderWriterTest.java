/*
 * Pins down the file formats of the import and export jobs by writing and reading them in memory
 * or in the cache dir. The CSV test writes a fully set card into a zip, checks the entry name,
 * header and column positions, reads it back, then feeds rows with missing, bad or blanked fields.
 * The YDK test reads a deck with sections and repeats and writes a list back. The zip test checks
 * which entries count as importable and how export file names carry a date. brief and describe
 * flatten a card into one string so whole cards compare in one assertion.
 */
package com.brilara.yugiohwishlist.lib.model.io;

import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.yugiohwishlist.lib.AppDriver;
import com.brilara.yugiohwishlist.lib.model.CardCondition;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.Rarity;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.CardListOpenHelper;
import com.opencsv.CSVReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The rules the file jobs rest on: the CSV columns written and read, the YDK lines, the zip entries
 * and names, the error of an unreadable file.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderWriterTest {

	/**
	 * Every field gets a value other than its default, so a column written in the wrong place or
	 * lost on reading shows up in the comparisons below.
	 */
	@Test
	public void csvColumnsAreWrittenAndReadBackInTheSameOrder() throws Exception {
		WishlistItem card = new WishlistItem("Dark Magician");
		card.setQty(2);
		card.setRarity(Rarity.ULTRARARE);
		card.setValue(4.25);
		card.setNotes("trade, \"mint\"");
		card.setExpansion("LOB");
		card.setTcgpLowPrice(1.5);
		card.setTcgpAvgPrice(2.5);
		card.setTcgpHighPrice(3.5);
		card.setMkmAvgPrice(3.25);
		card.isFirstEdition(true);
		card.setCondition(CardCondition.PLAYED);
		card.setSigned(true);
		card.setInsertionDate(1700000000000L);
		// The zip is built in memory and both writers share it, so the entry count below tells
		// which of them wrote.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		CsvReaderWriter csv = new CsvReaderWriter(RuntimeEnvironment.getApplication(), ImportExportMode.CSV);
		csv.writeCards("Trade", Collections.<TCGWishlistItem>singletonList(card), zip);
		// Only the CSV mode writes an entry.
		new CsvReaderWriter(RuntimeEnvironment.getApplication(), ImportExportMode.YDK).writeCards("None", Collections.<TCGWishlistItem>singletonList(card), zip);
		// Closing finishes the entry and writes the zip directory; reading the bytes before that
		// would give an incomplete archive.
		zip.close();

		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals("Trade.csv", in.getNextEntry().getName());
		// readAllBytes stops at the end of the current entry, so this is only Trade.csv's text,
		// and the null next entry proves the YDK-mode writer added nothing.
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		assertNull(in.getNextEntry());
		List<String[]> rows = new CSVReader(new StringReader(text)).readAll();
		assertArrayEquals(CardListOpenHelper.getAllColumnsWithoutId(), rows.get(0));
		// Column order differs from setter order: rarity comes before quantity, and the notes with
		// a comma and quotes come back whole because CSV quoting escapes them.
		assertEquals(Arrays.asList("Dark Magician", "ULTRARARE", "2", "4.25", "trade, \"mint\"", "LOB", "1.5", "2.5", "3.5"),
				Arrays.asList(rows.get(1)).subList(0, 9));
		// Columns 9 to 12 are not pinned here; from 13 on come the Cardmarket average, a field
		// left at 0.0, the two true flags around the PLAYED condition, a false flag and the
		// insertion time as a plain long.
		assertEquals(Arrays.asList("3.25", "0.0", "true", "PLAYED", "true", "false", "1700000000000"), Arrays.asList(rows.get(1)).subList(13, 20));

		// Reading the same text back must rebuild a card equal in every field describe prints.
		List<WishlistItem> read = csv.readCards(new InputStreamReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
		assertEquals(1, read.size());
		assertEquals(describe(card), describe(read.get(0)));

		// A short row keeps the defaults of the missing fields, a bad field only its own, a row without name is skipped.
		read = csv.readCards(new InputStreamReader(new ByteArrayInputStream(
				"header\nRaigeki,NOTARARITY,3\n,SUPERRARE,1\nPot of Greed\n".getBytes(StandardCharsets.UTF_8))));
		// The first line is skipped as a header. Raigeki keeps quantity 3 though its rarity falls
		// back to EMPTY; Pot of Greed, with a name only, gets quantity 1, EMPTY, an empty set, no
		// first edition, MINT and insertion time 0.
		assertEquals(Arrays.asList("Raigeki 3 EMPTY  false MINT 0", "Pot of Greed 1 EMPTY  false MINT 0"),
				Arrays.asList(brief(read.get(0)), brief(read.get(1))));
		// Two cards from three data rows confirms the nameless row was dropped, not read as an
		// empty card.
		assertEquals(2, read.size());
		// A bad field leaves the rest of its group unset; the groups after it still read their own columns.
		read = csv.readCards(new InputStreamReader(new ByteArrayInputStream(text.replace("\"-1\",", "\"\",").getBytes(StandardCharsets.UTF_8))));
		assertEquals(brief(card), brief(read.get(0)));
		// Only the CSV mode reads.
		assertEquals(0, new CsvReaderWriter(RuntimeEnvironment.getApplication(), ImportExportMode.YDK)
				.readCards(new InputStreamReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)))).size());
	}

	/**
	 * Reads a deck whose serial lines sit under #main, #extra and !side headings, then writes a
	 * list back as such a file.
	 */
	@Test
	public void ydkLinesAreSerialsPerCopyUnderTheirSection() throws Exception {
		// The app is started so the serials can be matched to card names from its card database.
		AppDriver.startMain();
		TxtReaderWriter ydk = new TxtReaderWriter(RuntimeEnvironment.getApplication(), ImportExportMode.YDK);

		// Other # lines are ignored, blank lines skipped and spaces around a serial trimmed; a
		// repeated serial raises its first card to quantity 2 instead of adding a row, the section
		// lands in the notes, and the unknown 12345 is kept with the serial as its name.
		List<WishlistItem> read = ydk.readCards(new InputStreamReader(new ByteArrayInputStream(
				"#created by someone\n#main\n89631139\n 89631139 \n\n6368038\n#extra\n45231177\n!side\n46986414\n12345\n".getBytes(StandardCharsets.UTF_8))));
		List<String> cards = new ArrayList<>();
		for (WishlistItem item : read) {
			cards.add(item.getQty() + " " + item.getCardName() + " " + item.getNotes());
		}
		assertEquals(Arrays.asList("2 Blue-Eyes White Dragon main", "1 Gaia The Fierce Knight main", "1 Flame Swordsman extra",
				"1 Dark Magician side", "1 12345 side"), cards);

		// The notes choose the section: "extra deck" goes under #extra, "side" under !side, and ""
		// or "trade" under #main; each copy is one line, so Blue-Eyes with quantity 2 gives two
		// lines.
		List<TCGWishlistItem> items = new ArrayList<>();
		items.add(new WishlistItem("Blue-Eyes White Dragon", 2, Rarity.ULTRARARE, 0, "", "LOB"));
		items.add(new WishlistItem("Flame Swordsman", 1, Rarity.SUPERRARE, 0, "extra deck", "LOB"));
		items.add(new WishlistItem("Dark Magician", 1, Rarity.ULTRARARE, 0, "side", "LOB"));
		items.add(new WishlistItem("Gaia The Fierce Knight", 1, Rarity.ULTRARARE, 0, "trade", "LOB"));
		// A name with no serial writes no line at all, whatever its quantity.
		items.add(new WishlistItem("No Such Card", 3, Rarity.COMMON, 0, "", "LOB"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			ydk.writeCards("Deck", items, zip);
		}
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals("Deck.ydk", in.getNextEntry().getName());
		// The first line is a fixed comment, and sections come in the order main, extra, side even
		// though Dark Magician precedes Gaia in the list.
		assertEquals("#created by ...\n#main\n89631139\n89631139\n6368038\n#extra\n45231177\n!side\n46986414\n",
				new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * Builds a zip of three CSV entries with different first lines, then checks which are picked
	 * for import and how export names hold a date.
	 */
	@Test
	public void zipEntriesAndExportNames() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File zipFile = new File(dir, "yugohwishlist-2024_05_01.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			zip.putNextEntry(new ZipEntry("Wishlist.csv"));
			// This entry's first line is the full quoted export header; the other two have a
			// foreign header and a partial one.
			zip.write(("\"" + String.join("\",\"", CardListOpenHelper.getAllColumnsWithoutId()) + "\"\n").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("notes.csv"));
			zip.write("name,price\n".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("short.csv"));
			zip.write("CARD_NAME,RARITY\n".getBytes(StandardCharsets.UTF_8));
		}
		// Without languages every entry is taken; with them only the entries with the export header.
		assertEquals(Arrays.asList("Wishlist.csv", "notes.csv", "short.csv"),
				CsvReaderWriter.getImportFileNamesFromZip(zipFile.getName(), new ArrayList<String>(), zipFile.getPath()));
		assertEquals(Collections.singletonList("Wishlist.csv"),
				CsvReaderWriter.getImportFileNamesFromZip(zipFile.getName(), Collections.singletonList("en"), zipFile.getPath()));
		// The insert-file reader applies the same header filter.
		assertEquals(Collections.singletonList("Wishlist.csv"),
				CsvReaderInsertFile.getImportFileNamesFromZip(zipFile.getName(), Collections.singletonList("en"), zipFile.getPath()));
		// A zip that does not exist gives an empty list rather than an exception.
		assertEquals(Collections.emptyList(),
				CsvReaderWriter.getImportFileNamesFromZip("x.zip", new ArrayList<String>(), new File(dir, "x.zip").getPath()));

		// The account name is the part between the dash and .zip; a name without that part gives
		// null.
		assertEquals("2024_05_01", CsvReaderWriter.getAccountNameForExport(zipFile.getName()));
		assertNull(CsvReaderWriter.getAccountNameForExport("yugohwishlist.zip"));
		// Time 0 yields the undated export name.
		assertEquals(new File(CsvReaderWriter.getExportDir(), "yugohwishlist.zip"), CsvReaderWriter.getExportFileForDate(0));
		// GregorianCalendar months start at 0, so 4 is May and the file is dated 2024_05_01.
		long may1 = new java.util.GregorianCalendar(2024, 4, 1, 12, 0).getTimeInMillis();
		assertEquals(new File(CsvReaderWriter.getExportDir(), "yugohwishlist-2024_05_01.zip"), CsvReaderWriter.getExportFileForDate(may1));
	}

	/**
	 * An opening quote that never closes makes the CSV parse fail, which readCards must raise as
	 * TCGWishlistException.
	 */
	@Test
	public void anUnreadableCsvThrows() throws Exception {
		try {
			new CsvReaderWriter(RuntimeEnvironment.getApplication(), ImportExportMode.CSV).readCards(new InputStreamReader(
					new ByteArrayInputStream("CARD_NAME\n\"Dark Magician,UR\n".getBytes(StandardCharsets.UTF_8))));
			fail();
		} catch (TCGWishlistException expected) {
			// the import service turns it into the error notification
		}
	}

	/**
	 * Flattens the fields that survive the lossy reads above: name, quantity, rarity, set, first
	 * edition, condition and insertion time.
	 */
	private static String brief(WishlistItem card) {
		return card.getCardName() + " " + card.getQty() + " " + card.getRarity().name() + " " + card.getExpansion() + " "
				+ card.isFirstEdition() + " " + card.getCondition() + " " + card.getInsertionDate();
	}

	/**
	 * Adds value, notes, all prices and the signed and altered flags, for the full round trip.
	 */
	private static String describe(WishlistItem card) {
		return brief(card) + " " + card.getValue() + " " + card.getNotes() + " " + card.getTcgpLowPrice() + " " + card.getTcgpAvgPrice()
				+ " " + card.getTcgpHighPrice() + " " + card.getMkmAvgPrice() + " " + card.isSigned() + " " + card.isAltered();
	}
}
