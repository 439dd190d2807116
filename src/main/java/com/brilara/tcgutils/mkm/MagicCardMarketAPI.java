package com.brilara.tcgutils.mkm;

import android.content.Context;
import android.util.Base64;

import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client of the MKM (Cardmarket) API 2.0 with JSON output. Every request is signed with an OAuth
 * 1.0 HMAC-SHA1 header made from the app's token and secret (resources mkm_app_token and
 * mkm_app_secret) and the user's access token and secret.
 */
public class MagicCardMarketAPI {

	private static final String TAG = MagicCardMarketAPI.class.getName();

	/**
	 * Base of every resource: API 2.0, answers in JSON.
	 */
	protected static final String BASE_URL = "https://api.cardmarket.com/ws/v2.0/output.json/";

	/**
	 * Pages of the stock import in free mode and in the full app.
	 */
	private static final int FREE_STOCK_PAGES = 3;
	private static final int STOCK_PAGES = 50;

	protected static final Gson GSON = new Gson();

	private static final SecureRandom RANDOM = new SecureRandom();

	protected final Context context;
	private final String appToken;
	private final String appSecret;
	private final String accessToken;
	private final String accessSecret;

	/**
	 * @param accessToken  the user's MKM access token
	 * @param accessSecret the user's MKM access token secret
	 * @throws MagicCardMarketMissingCredentials when a token or secret of the app or the user is blank
	 */
	public MagicCardMarketAPI(String accessToken, String accessSecret, Context context) throws MagicCardMarketMissingCredentials {
		this.context = context;
		this.appToken = context.getString(R.string.mkm_app_token);
		this.appSecret = context.getString(R.string.mkm_app_secret);
		this.accessToken = accessToken;
		this.accessSecret = accessSecret;
		if (TextUtils.isEmptyTrim(appToken) || TextUtils.isEmptyTrim(appSecret)
				|| TextUtils.isEmptyTrim(accessToken) || TextUtils.isEmptyTrim(accessSecret)) {
			throw new MagicCardMarketMissingCredentials("MKM app or access credentials missing");
		}
	}

	/**
	 * Most stock articles one import reads: a few pages in free mode, many in the full app.
	 */
	public static int getCountCards(Context context, boolean freeMode) {
		int cardsPerPage = context.getResources().getInteger(R.integer.mkm_cards_per_page);
		return cardsPerPage * (freeMode ? FREE_STOCK_PAGES : STOCK_PAGES);
	}

	/**
	 * Sends a signed request and returns its JSON answer; "204 No Content" gives an empty object.
	 *
	 * @param resource the resource path after the base, without query
	 * @param query    the query parameters, not encoded, or null
	 * @param body     the XML request body, or null
	 * @throws InvalidURLExcepton when the request fails or the answer is an HTTP error
	 */
	protected JsonObject request(String method, String resource, Map<String, String> query, String body) throws InvalidURLExcepton {
		String url = BASE_URL + resource;
		try {
			StringBuilder queryString = new StringBuilder();
			if (query != null) {
				for (Map.Entry<String, String> param : query.entrySet()) {
					queryString.append(queryString.length() == 0 ? '?' : '&')
							.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
				}
			}
			UtilsLogger.debug(TAG, "MKM " + method + " " + url + queryString);
			HttpURLConnection connection = URLUtils.openConnection(url + queryString);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Authorization", getAuthorizationHeader(method, url, query));
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/xml");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = connection.getResponseCode();
			if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new IOException("HTTP " + code + " on " + method + " " + url);
			}
			if (code == HttpURLConnection.HTTP_NO_CONTENT) {
				return new JsonObject();
			}
			try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(reader).getAsJsonObject();
			}
		} catch (IOException | GeneralSecurityException | RuntimeException e) {
			throw new InvalidURLExcepton("MKM request failed: " + method + " " + url, e);
		}
	}

	/**
	 * The entities under the key of a JSON answer; none when the key is missing.
	 */
	protected static <T> List<T> getList(JsonObject json, String key, Class<T> type) {
		List<T> list = new ArrayList<>();
		JsonElement element = json.get(key);
		if (element != null && element.isJsonArray()) {
			for (JsonElement item : element.getAsJsonArray()) {
				list.add(GSON.fromJson(item, type));
			}
		}
		return list;
	}

	/**
	 * The XML request body: the optional action, then one element holding the entity's non-empty
	 * fields.
	 */
	protected static String getRequestXml(String action, String elementName, Object entity) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><request>");
		if (action != null) {
			xml.append("<action>").append(action).append("</action>");
		}
		xml.append('<').append(elementName).append('>');
		for (Map.Entry<String, JsonElement> field : GSON.toJsonTree(entity).getAsJsonObject().entrySet()) {
			String value = field.getValue().getAsString();
			if (!TextUtils.isEmpty(value)) {
				xml.append('<').append(field.getKey()).append('>')
						.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
						.append("</").append(field.getKey()).append('>');
			}
		}
		return xml.append("</").append(elementName).append("></request>").toString();
	}

	/**
	 * The OAuth header: the signature covers the method, the URL without query, and the sorted
	 * OAuth and query parameters; its key is the app secret and the access secret.
	 */
	private String getAuthorizationHeader(String method, String url, Map<String, String> query)
			throws GeneralSecurityException, UnsupportedEncodingException {
		Map<String, String> oauth = new TreeMap<>();
		oauth.put("oauth_consumer_key", appToken);
		oauth.put("oauth_token", accessToken);
		oauth.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()));
		oauth.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
		oauth.put("oauth_signature_method", "HMAC-SHA1");
		oauth.put("oauth_version", "1.0");

		Map<String, String> params = new TreeMap<>();
		for (Map.Entry<String, String> param : oauth.entrySet()) {
			params.put(encode(param.getKey()), encode(param.getValue()));
		}
		if (query != null) {
			for (Map.Entry<String, String> param : query.entrySet()) {
				params.put(encode(param.getKey()), encode(param.getValue()));
			}
		}
		StringBuilder paramString = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			paramString.append(paramString.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
		}
		String baseString = method + "&" + encode(url) + "&" + encode(paramString.toString());

		Mac mac = Mac.getInstance("HmacSHA1");
		String signingKey = encode(appSecret) + "&" + encode(accessSecret);
		mac.init(new SecretKeySpec(signingKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String signature = Base64.encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);

		StringBuilder header = new StringBuilder("OAuth realm=\"").append(url).append('"');
		for (Map.Entry<String, String> param : oauth.entrySet()) {
			header.append(", ").append(param.getKey()).append("=\"").append(param.getValue()).append('"');
		}
		return header.append(", oauth_signature=\"").append(signature).append('"').toString();
	}

	/**
	 * Percent-encoding of OAuth (RFC 3986).
	 */
	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
