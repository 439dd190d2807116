package com.brilara.tcgutils.utils.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.utils.log.UtilsLogger;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the euro foreign exchange reference rates of the European Central Bank in the
 * background and stores them for TCGCurrency.
 */
public class CurrencySaver extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = CurrencySaver.class.getName();
	private static final String RATES_URL = "https://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml";
	private static final int TIMEOUT_MILLIS = 15000;

	private final Context context;

	public CurrencySaver(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Reads every {@code <Cube currency="USD" rate="1.0842"/>} of the rates document and stores
	 * them. Returns whether the rates were stored and hold the custom currency.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(RATES_URL).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			Map<String, Double> rates = new HashMap<>();
			try (InputStream in = connection.getInputStream()) {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					String currency = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "currency") : null;
					if (currency != null) {
						rates.put(currency, Double.valueOf(parser.getAttributeValue(null, "rate")));
					}
				}
			}
			UtilsLogger.debug(TAG, "Exchange rates fetched: " + rates.size());
			return TCGCurrency.storeXref(context, rates);
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "Error fetching exchange rates: " + e.getMessage(), e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
