package com.brilara.tcgutils.utils;

import android.util.Xml;

import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.stores.entities.TCGPEntry;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parsers of the XML price feeds of the stores.
 */
public final class TCGXMLUtils {

	private TCGXMLUtils() {
		throw new AssertionError("private constructor");
	}

	/**
	 * Reads the entries of a store's XML feed.
	 *
	 * @param <T> the entry type
	 */
	public interface MTGXmlParser<T> {

		/**
		 * @return the entries of the feed, in feed order
		 * @throws IOException          when the stream cannot be read
		 * @throws TCGWishlistException when the feed is not well-formed XML
		 */
		List<T> parse(InputStream input) throws IOException, TCGWishlistException;
	}

	/**
	 * Parser of the TCGPlayer partner price feed:
	 * &lt;products&gt;&lt;product&gt;&lt;id/&gt;&lt;hiprice/&gt;&lt;lowprice/&gt;&lt;avgprice/&gt;
	 * &lt;foilavgprice/&gt;&lt;link/&gt;&lt;/product&gt;...&lt;/products&gt;.
	 */
	public static class TCGPlayerXmlParser implements MTGXmlParser<TCGPEntry> {

		@Override
		public List<TCGPEntry> parse(InputStream input) throws IOException, TCGWishlistException {
			List<TCGPEntry> entries = new ArrayList<TCGPEntry>();
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(input, null);
				TCGPEntry entry = null;
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && "product".equalsIgnoreCase(parser.getName())) {
						entry = new TCGPEntry();
					} else if (event == XmlPullParser.START_TAG && entry != null) {
						setField(entry, parser.getName().toLowerCase(java.util.Locale.US), parser.nextText().trim());
					} else if (event == XmlPullParser.END_TAG && entry != null && "product".equalsIgnoreCase(parser.getName())) {
						entries.add(entry);
						entry = null;
					}
				}
			} catch (XmlPullParserException e) {
				throw new TCGWishlistException("Invalid TCGPlayer feed: " + e.getMessage());
			}
			return entries;
		}

		private static void setField(TCGPEntry entry, String name, String text) {
			switch (name) {
				case "id":
					entry.setId(text);
					break;
				case "hiprice":
					entry.setHiPrice(text);
					break;
				case "lowprice":
					entry.setLowPrice(text);
					break;
				case "avgprice":
					entry.setAvgPrice(text);
					break;
				case "foilavgprice":
					entry.setAvgFoilPrice(text);
					break;
				case "link":
					entry.setLink(text);
					break;
				default:
					break;
			}
		}
	}
}
