/*
 * Feeds small XML strings to TCGXMLUtils.TCGPlayerXmlParser. Each product becomes one entry, known
 * tags fill fields whatever their case (ID and id), unknown tags are skipped, text is trimmed,
 * entities in the link are decoded, and missing tags stay null. A product list with no products
 * gives no entries, and a mismatched closing tag raises TCGWishlistException.
 */
package com.brilara.tcgutils.utils;

import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.stores.entities.TCGPEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The TCGPlayer partner price feed parser that the price refresh reads.
 */
@RunWith(RobolectricTestRunner.class)
public class TCGXMLUtilsTest {

	@Test
	public void readsEveryProductWithItsPricesIdAndLink() throws Exception {
		List<TCGPEntry> entries = parse("<?xml version=\"1.0\" encoding=\"utf-8\"?><products><product><link>http://s/p?a=1&amp;b=2</link>"
				+ "<ID>7</ID><hiprice>53.38</hiprice><lowprice>15.25</lowprice><avgprice> 25.42 </avgprice><foilavgprice>76.26</foilavgprice>"
				+ "<other>x</other></product><product><id>8</id></product></products>");
		assertEquals(2, entries.size());
		TCGPEntry first = entries.get(0);
		// " 25.42 " comes back trimmed, and &amp; in the link comes back as &.
		assertEquals(Arrays.asList("7", "53.38", "15.25", "25.42", "76.26", "http://s/p?a=1&b=2"), Arrays.asList(first.getId(),
				first.getHiPrice(), first.getLowPrice(), first.getAvgPrice(), first.getAvgFoilPrice(), first.getLink()));
		assertEquals("8", entries.get(1).getId());
		assertNull(entries.get(1).getAvgPrice());
		assertTrue(parse("<products></products>").isEmpty());
		// The product is never closed before </products>, so the parse fails.
		assertThrows(TCGWishlistException.class, () -> parse("<products><product><id>7</id></products>"));
	}

	private static List<TCGPEntry> parse(String xml) throws Exception {
		// The bytes are UTF-8 to match the encoding the documents declare.
		return new TCGXMLUtils.TCGPlayerXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}
}
