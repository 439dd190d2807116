/*
 * STAND-IN, not the real service: the Cardmarket (MKM) API 2.0 with JSON output, as far as the app's client
 * (com.brilara.tcgutils.mkm and MKMWishlistClient) uses it, and a sign-in without a page. StandIn hands it every
 * request to api.cardmarket.com and www.cardmarket.com. Its catalogue is the app's card assets (one product per
 * card, one metaproduct per card name, prices from prices.csv); the wants lists and stock articles live in
 * memory, per access token. Every API request must carry an OAuth 1.0 header signed with HMAC-SHA1 by the app
 * token and secret of res/values/stores.xml and an access token and secret that the sign-in issued.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** The MKM stand-in: catalogue, sign-in, wants lists and stock. */
public final class MkmStandIn {

	/** Where the sign-in sends the browser, with the query parameters access_token and access_secret. */
	public static final String CALLBACK = "https://www.cardmarket.com/callback";
	private static final String AUTHENTICATE = "/ws/v2.0/authenticate/";
	private static final String API = "/ws/v2.0/output.json/";
	private static final String GAME = "3";
	private static final int PAGE = 100;
	/** MKM language ids 1 to 5 and the columns of their names in insert_all_cards.csv (English is column 0). */
	private static final String[] LANGUAGES = {"", "English", "French", "German", "Spanish", "Italian"};
	private static final int[] NAME_COLUMNS = {-1, 0, 13, 12, 11, 14};
	/** MKM's words for the rarity codes of the card assets. */
	private static final Map<String, String> RARITIES = Map.of("C", "Common", "R", "Rare", "SR", "Super Rare",
			"UR", "Ultra Rare", "ScR", "Secret Rare", "UtR", "Ultimate Rare", "GR", "Ghost Rare", "GLDR", "Gold Rare",
			"SFR", "Starfoil Rare", "MSR", "Mosaic Rare");

	/** What one access token sees: its secret, wants lists and stock. */
	private static final class Account {
		final String secret;
		final Map<String, JsonObject> wantsLists = new LinkedHashMap<>();
		final List<JsonObject> stock = new ArrayList<>();

		Account(String secret) {
			this.secret = secret;
		}
	}

	private static final Map<String, JsonObject> PRODUCTS = new LinkedHashMap<>();
	private static final Map<String, JsonObject> METAPRODUCTS = new LinkedHashMap<>();
	private static final Map<String, Account> ACCOUNTS = new HashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Gson GSON = new Gson();
	private static String appToken, appSecret;
	private static int lastId = 100000;

	private MkmStandIn() {
	}

	/** Answers one request to api.cardmarket.com or www.cardmarket.com. */
	static synchronized void handle(HttpExchange ex, String host, String path, Map<String, String> query) throws IOException {
		if (PRODUCTS.isEmpty()) {
			load();
		}
		if (host.equals("www.cardmarket.com")) {
			boolean callback = path.equals("/callback");
			StandIn.send(ex, callback ? 200 : 404, "text/html", callback
					? "<html><body>Access granted to the app.</body></html>".getBytes(StandardCharsets.UTF_8) : new byte[0]);
		} else if (path.startsWith(AUTHENTICATE)) {
			if (!path.substring(AUTHENTICATE.length()).equals(appToken)) {
				StandIn.send(ex, 401, "text/plain", new byte[0]);
				return;
			}
			// Each authenticate call creates a new token with empty wants lists and stock, so
			// signing in again loses what the earlier token stored, and everything is gone when
			// the process ends; the real Cardmarket keeps wants lists and stock with the user's
			// account.
			String token = random(16), secret = random(32);
			ACCOUNTS.put(token, new Account(secret));
			ex.getResponseHeaders().set("Location", CALLBACK + "?access_token=" + token + "&access_secret=" + secret);
			StandIn.send(ex, 302, "text/plain", new byte[0]);
		} else if (!path.startsWith(API)) {
			StandIn.send(ex, 404, "text/plain", new byte[0]);
		} else {
			Account account = authorize(ex, host, query);
			if (account == null) {
				StandIn.send(ex, 401, "application/json", "{\"error\":\"Unauthorized\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String method = ex.getRequestMethod(), resource = path.substring(API.length());
			Element request = null;
			try {
				if (method.equals("POST") || method.equals("PUT")) {
					request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
				}
				answer(ex, account, method, resource, query, request);
			} catch (SAXException | ParserConfigurationException | NumberFormatException e) {
				StandIn.send(ex, 400, "application/json", GSON.toJson(Map.of("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** Routes a signed request to its resource. */
	private static void answer(HttpExchange ex, Account account, String method, String resource, Map<String, String> query,
			Element request) throws IOException {
		String[] r = resource.split("/");
		String id = r.length > 1 ? r[1] : null;
		JsonObject out = new JsonObject();
		int code = 200;
		if (method.equals("GET") && resource.equals("products/find")) {
			out.add("product", find(PRODUCTS, query));
		} else if (method.equals("GET") && r[0].equals("products") && PRODUCTS.containsKey(id)) {
			out.add("product", PRODUCTS.get(id));
		} else if (method.equals("GET") && resource.equals("metaproducts/find")) {
			out.add("metaproduct", find(METAPRODUCTS, query));
		} else if (method.equals("GET") && r[0].equals("metaproducts") && METAPRODUCTS.containsKey(id)) {
			JsonObject meta = METAPRODUCTS.get(id).deepCopy();
			out.add("product", meta.remove("product"));
			out.add("metaproduct", meta);
		} else if (r[0].equals("stock") && method.equals("GET")) {
			int start = id == null ? 1 : Math.max(1, Integer.parseInt(id));
			int end = id == null ? account.stock.size() : Math.min(account.stock.size(), start - 1 + PAGE);
			JsonArray articles = new JsonArray();
			account.stock.subList(Math.min(start - 1, end), end).forEach(articles::add);
			out.add("article", articles);
			code = end < account.stock.size() ? 206 : 200;
		} else if (resource.equals("stock") && method.equals("POST")) {
			out.add("inserted", addArticles(account, request));
		} else if (resource.equals("wantslist") && method.equals("GET")) {
			JsonArray lists = new JsonArray();
			account.wantsLists.values().forEach(list -> lists.add(summary(list)));
			out.add("wantslist", lists);
		} else if (resource.equals("wantslist") && method.equals("POST")) {
			out.add("wantslist", createWantsLists(account, request));
		} else if (r[0].equals("wantslist") && account.wantsLists.containsKey(id) && method.equals("GET")) {
			out.add("wantslist", account.wantsLists.get(id));
		} else if (r[0].equals("wantslist") && account.wantsLists.containsKey(id) && method.equals("PUT")) {
			if (!changeWants(account.wantsLists.get(id), request)) {
				StandIn.send(ex, 400, "application/json", "{\"error\":\"Unknown action or item\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			out.add("wantslist", account.wantsLists.get(id));
		} else {
			StandIn.send(ex, 404, "application/json", new byte[0]);
			return;
		}
		JsonElement only = out.size() == 1 ? out.entrySet().iterator().next().getValue() : null;
		boolean empty = only != null && only.isJsonArray() && only.getAsJsonArray().isEmpty(); // MKM: 204 No Content
		StandIn.send(ex, empty ? 204 : code, "application/json", empty ? new byte[0] : GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
	}

	/** Products or metaproducts of the game whose name in the language is, or (not exact) holds, the search. */
	private static JsonArray find(Map<String, JsonObject> entities, Map<String, String> query) {
		String search = query.getOrDefault("search", "").toLowerCase(Locale.ROOT), language = query.getOrDefault("idLanguage", "1");
		boolean exact = Boolean.parseBoolean(query.get("exact"));
		JsonArray found = new JsonArray();
		if (!GAME.equals(query.getOrDefault("idGame", GAME))) {
			return found;
		}
		for (JsonObject entity : entities.values()) {
			for (JsonElement name : entity.getAsJsonArray("localization")) {
				String text = name.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT);
				if (name.getAsJsonObject().get("idLanguage").getAsString().equals(language) && (exact ? text.equals(search) : text.contains(search))) {
					JsonObject copy = entity.deepCopy();
					copy.remove("priceGuide"); // the price guide comes with the product's own request only
					copy.remove("product");
					found.add(copy);
					break;
				}
			}
		}
		return found;
	}

	/** POST stock: each article of the request that names a known product goes into the stock. */
	private static JsonArray addArticles(Account account, Element request) {
		JsonArray inserted = new JsonArray();
		for (Map<String, String> f : items(request, "article")) {
			JsonObject result = new JsonObject();
			JsonObject article = new JsonObject();
			if (PRODUCTS.containsKey(f.get("idProduct"))) {
				article.addProperty("idArticle", ++lastId);
				article.addProperty("idProduct", Integer.parseInt(f.get("idProduct")));
				article.add("language", language(f.getOrDefault("idLanguage", "1"), "languageName"));
				article.addProperty("comments", f.getOrDefault("comments", ""));
				article.addProperty("price", Double.parseDouble(f.getOrDefault("price", "0")));
				article.addProperty("count", Integer.parseInt(f.getOrDefault("count", "1")));
				article.addProperty("condition", f.getOrDefault("condition", "NM"));
				for (String flag : new String[] {"isFoil", "isSigned", "isAltered", "isPlayset", "isFirstEd"}) {
					article.addProperty(flag, Boolean.parseBoolean(f.get(flag)));
				}
				account.stock.add(article);
				result.addProperty("success", true);
				result.add("idArticle", article);
			} else {
				result.addProperty("success", false);
				result.addProperty("error", "Product not found: " + f.get("idProduct"));
			}
			inserted.add(result);
		}
		return inserted;
	}

	/** POST wantslist: creates each list of the request whose name the user does not have yet. */
	private static JsonArray createWantsLists(Account account, Element request) {
		JsonArray created = new JsonArray();
		for (Map<String, String> f : items(request, "wantslist")) {
			if (account.wantsLists.values().stream().noneMatch(l -> l.get("name").getAsString().equals(f.get("name")))) {
				JsonObject list = new JsonObject();
				list.addProperty("idWantsList", ++lastId);
				JsonObject game = new JsonObject();
				game.addProperty("idGame", Integer.parseInt(f.getOrDefault("idGame", GAME)));
				list.add("game", game);
				list.addProperty("name", f.get("name"));
				list.addProperty("itemCount", 0);
				list.add("item", new JsonArray());
				account.wantsLists.put(Integer.toString(lastId), list);
				created.add(summary(list));
			}
		}
		return created;
	}

	/** PUT wantslist/{id}: addItem (product or metaproduct wants) or deleteItem (wants by idWant); false when invalid. */
	private static boolean changeWants(JsonObject list, Element request) {
		JsonArray wants = list.getAsJsonArray("item");
		NodeList actions = request.getElementsByTagName("action");
		String action = actions.getLength() == 0 ? "" : actions.item(0).getTextContent().trim();
		if (action.equals("deleteItem")) {
			for (Map<String, String> f : items(request, "want")) {
				wants.asList().removeIf(w -> w.getAsJsonObject().get("idWant").getAsString().equals(f.get("idWant")));
			}
		} else if (action.equals("addItem")) {
			List<JsonObject> added = new ArrayList<>();
			for (String type : new String[] {"product", "metaproduct"}) {
				String key = type.equals("product") ? "idProduct" : "idMetaproduct";
				for (Map<String, String> f : items(request, type)) {
					if (!(type.equals("product") ? PRODUCTS : METAPRODUCTS).containsKey(f.get(key))) {
						return false;
					}
					JsonObject want = new JsonObject();
					want.addProperty("idWant", Integer.toString(++lastId));
					want.addProperty("type", type);
					f.forEach((k, v) -> want.addProperty(k, v));
					want.remove("idLanguage");
					want.addProperty("count", Integer.parseInt(f.getOrDefault("count", "1")));
					if (f.containsKey("idLanguage")) {
						want.add("language", language(f.get("idLanguage"), "langName"));
					}
					added.add(want);
				}
			}
			added.forEach(wants::add);
		} else {
			return false;
		}
		list.addProperty("itemCount", wants.size());
		return true;
	}

	/** A wants list without its items, as GET wantslist lists it. */
	private static JsonObject summary(JsonObject list) {
		JsonObject summary = list.deepCopy();
		summary.remove("item");
		return summary;
	}

	/** An MKM language; articles name it by languageName, wants by langName. */
	private static JsonObject language(String id, String nameKey) {
		JsonObject language = new JsonObject();
		language.addProperty("idLanguage", Integer.parseInt(id));
		language.addProperty(nameKey, LANGUAGES[Integer.parseInt(id)]);
		return language;
	}

	/** The fields (child element name to text) of each element of the request named name. */
	private static List<Map<String, String>> items(Element request, String name) {
		List<Map<String, String>> items = new ArrayList<>();
		for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeName().equals(name)) {
				Map<String, String> fields = new LinkedHashMap<>();
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
					if (c.getNodeType() == Node.ELEMENT_NODE) {
						fields.put(c.getNodeName(), c.getTextContent().trim());
					}
				}
				items.add(fields);
			}
		}
		return items;
	}

	/**
	 * The account of a request whose OAuth header is signed as the client signs it: HMAC-SHA1 over the method, the
	 * URL without query and the sorted, encoded OAuth and query parameters, keyed by app secret and access secret.
	 */
	private static Account authorize(HttpExchange ex, String host, Map<String, String> query) throws UnsupportedEncodingException {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("OAuth ")) {
			return null;
		}
		Map<String, String> oauth = new TreeMap<>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
		while (m.find()) {
			oauth.put(m.group(1), m.group(2));
		}
		oauth.remove("realm");
		String signature = oauth.remove("oauth_signature");
		Account account = ACCOUNTS.get(oauth.get("oauth_token"));
		if (account == null || signature == null || !appToken.equals(oauth.get("oauth_consumer_key"))
				|| !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
			return null;
		}
		Map<String, String> params = new TreeMap<>();
		for (Map<String, String> map : List.of(oauth, query)) {
			for (Map.Entry<String, String> p : map.entrySet()) {
				params.put(encode(p.getKey()), encode(p.getValue()));
			}
		}
		StringBuilder paramString = new StringBuilder();
		params.forEach((k, v) -> paramString.append(paramString.length() == 0 ? "" : "&").append(k).append('=').append(v));
		String url = (ex instanceof HttpsExchange ? "https://" : "http://") + host + ex.getRequestURI().getRawPath();
		String base = ex.getRequestMethod() + "&" + encode(url) + "&" + encode(paramString.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((encode(appSecret) + "&" + encode(account.secret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
			return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8)) ? account : null;
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/** Percent-encoding of OAuth (RFC 3986). */
	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static String random(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder hex = new StringBuilder();
		for (byte x : b) {
			hex.append(String.format("%02x", x));
		}
		return hex.toString();
	}

	/** Reads the app's MKM token and secret and builds the catalogue from the card assets and prices.csv. */
	private static void load() throws IOException {
		File main = new File(System.getProperty("standin.home", "stubs"), "../src/main");
		String stores = Files.readString(new File(main, "res/values/stores.xml").toPath());
		appToken = stringResource(stores, "mkm_app_token");
		appSecret = stringResource(stores, "mkm_app_secret");
		Map<String, String> expansions = new HashMap<>();
		for (String line : Files.readAllLines(new File(main, "assets/expansion_set_init.csv").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			expansions.put(f[0], f[1]);
		}
		for (String line : Files.readAllLines(new File(main, "assets/insert_all_cards.csv.001").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			JsonObject meta = METAPRODUCTS.values().stream().filter(mp -> mp.get("enName").getAsString().equals(f[0])).findFirst().orElse(null);
			JsonArray names = new JsonArray();
			for (int i = 1; i < LANGUAGES.length; i++) {
				if (!f[NAME_COLUMNS[i]].isEmpty()) {
					JsonObject name = language(Integer.toString(i), "languageName");
					name.addProperty("name", f[NAME_COLUMNS[i]]);
					names.add(name);
				}
			}
			if (meta == null) {
				meta = new JsonObject();
				meta.addProperty("idMetaproduct", 500 + METAPRODUCTS.size() + 1);
				meta.addProperty("enName", f[0]);
				meta.add("localization", names);
				meta.add("product", new JsonArray());
				METAPRODUCTS.put(meta.get("idMetaproduct").getAsString(), meta);
			}
			JsonObject product = new JsonObject();
			product.addProperty("idProduct", 1000 + PRODUCTS.size() + 1);
			product.add("idMetaproduct", meta.get("idMetaproduct"));
			product.addProperty("idGame", Integer.parseInt(GAME));
			product.addProperty("enName", f[0]);
			product.add("localization", names);
			product.addProperty("expansionName", expansions.getOrDefault(f[9], f[9]));
			product.addProperty("number", f[10]);
			product.addProperty("rarity", RARITIES.getOrDefault(f[15], f[15]));
			product.addProperty("image", "//api.cardmarket.com/img/items/5/" + f[9] + "/" + StandIn.imageName(f[0]) + ".jpg");
			for (StandIn.Card c : StandIn.CARDS) {
				if (c.number.equals(f[10])) {
					JsonObject guide = new JsonObject();
					guide.addProperty("SELL", c.mkmSell);
					guide.addProperty("LOW", c.mkmLow);
					guide.addProperty("AVG", c.mkmAvg);
					product.add("priceGuide", guide);
				}
			}
			PRODUCTS.put(product.get("idProduct").getAsString(), product);
			JsonObject printing = product.deepCopy();
			printing.remove("priceGuide");
			meta.getAsJsonArray("product").add(printing);
		}
	}

	private static String stringResource(String xml, String name) {
		Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}
}
