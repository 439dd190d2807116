/*
 * STAND-IN, not the real services: one small local web server that answers, on this machine, for the web
 * services the app fetches from (TCGPlayer's partner price API, the Magic Madhouse CSV feed, the card image
 * host, the ECB exchange rates and, through MkmStandIn, the Cardmarket API). The app keeps its real URLs: the
 * run points those host names at 127.0.0.1 (jdk.net.hosts.file = stubs/hosts) and trusts the certificate of
 * stubs/standin.p12, which this server answers https with. Every answer is computed from the request and from
 * the small data of prices.csv (the cards of the app's assets) and of RATES.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** The web stand-in: start() once per JVM, before the app fetches anything. */
public final class StandIn {

	/** One row of prices.csv. */
	public static final class Card {
		public String number, name;
		public double tcgpLow, tcgpAvg, tcgpHigh, tcgpFirstAvg, mkmLow, mkmAvg, mkmSell, magicMadhouse;
	}

	/** Euro reference rates the ECB feed stand-in serves (currency units per euro). */
	static final Map<String, Double> RATES = new LinkedHashMap<>();
	static {
		RATES.put("USD", 1.0850);
		RATES.put("JPY", 161.20);
		RATES.put("GBP", 0.8560);
		RATES.put("CHF", 0.9580);
		RATES.put("AUD", 1.6390);
		RATES.put("CAD", 1.4720);
		RATES.put("BRL", 5.9870);
	}

	public static final List<Card> CARDS = new ArrayList<>();
	private static final File HOME = new File(System.getProperty("standin.home", "stubs"));

	private StandIn() {
	}

	/** Starts the servers on 127.0.0.1:443 (https) and :80 (http) and makes this JVM trust the stand-in's certificate. */
	public static synchronized void start() throws Exception {
		if (System.getProperty("standin.started") != null) {
			return; // once per JVM, whatever class loader (each Robolectric sandbox has its own) asks
		}
		for (String line : Files.readAllLines(new File(HOME, "server/standin/prices.csv").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.isEmpty()) {
				continue;
			}
			String[] f = line.split("\\|");
			Card c = new Card();
			c.number = f[0];
			c.name = f[1];
			c.tcgpLow = Double.parseDouble(f[2]);
			c.tcgpAvg = Double.parseDouble(f[3]);
			c.tcgpHigh = Double.parseDouble(f[4]);
			c.tcgpFirstAvg = Double.parseDouble(f[5]);
			c.mkmLow = Double.parseDouble(f[6]);
			c.mkmAvg = Double.parseDouble(f[7]);
			c.mkmSell = Double.parseDouble(f[8]);
			c.magicMadhouse = f.length > 9 ? Double.parseDouble(f[9]) : Double.NaN; // empty: not sold there
			CARDS.add(c);
		}
		char[] pass = "standin".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(HOME, "standin.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		SSLContext.setDefault(ssl);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", StandIn::handle);
		https.start();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", StandIn::handle);
		http.start();
		System.setProperty("standin.started", "true");
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			if (host.equals("partner.tcgplayer.com")) {
				send(ex, 200, "text/xml", tcgPlayer(query).getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("api.cardmarket.com") && path.startsWith("/img/items/")) {
				byte[] img = cardImage(path);
				send(ex, img == null ? 404 : 200, "image/png", img == null ? new byte[0] : img);
			} else if (host.equals("www.magicmadhouse.co.uk") && path.equals("/feeds/products.csv")) {
				send(ex, 200, "text/csv", magicMadhouse().getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("www.ecb.europa.eu")) {
				send(ex, 200, "text/xml", rates().getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("api.cardmarket.com") || host.equals("www.cardmarket.com")) {
				MkmStandIn.handle(ex, host, path, query);
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** TCGPlayer partner price XML: by set number (n), else by card name (p), else by name (s). */
	static String tcgPlayer(Map<String, String> q) {
		String number = q.getOrDefault("n", ""), name = q.getOrDefault("p", "");
		if (name.isEmpty()) {
			name = q.getOrDefault("s", "");
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<products>");
		for (Card c : CARDS) {
			if (number.isEmpty() ? c.name.equalsIgnoreCase(name) : c.number.equalsIgnoreCase(number)) {
				xml.append("<product><id>").append(Math.abs(c.number.hashCode() % 100000))
						.append("</id><hiprice>").append(c.tcgpHigh)
						.append("</hiprice><lowprice>").append(c.tcgpLow)
						.append("</lowprice><avgprice>").append(c.tcgpAvg)
						.append("</avgprice><foilavgprice>").append(c.tcgpFirstAvg)
						.append("</foilavgprice><link>http://store.tcgplayer.com/yugioh/product/show?productname=")
						.append(c.name.replace(" ", "+")).append("</link></product>");
			}
		}
		return xml.append("</products>").toString();
	}

	/** Magic Madhouse product feed: a header, then every field double-quoted: id, title, price (empty when not sold), brand, mpn. */
	static String magicMadhouse() {
		StringBuilder csv = new StringBuilder("\"id\",\"title\",\"price\",\"brand\",\"mpn\"\n");
		int id = 1000;
		for (Card c : CARDS) {
			String price = Double.isNaN(c.magicMadhouse) ? "" : String.format(Locale.ROOT, "%.2f GBP", c.magicMadhouse);
			csv.append(String.format(Locale.ROOT, "\"%d\",\"%s\",\"%s\",\"Yu-Gi-Oh!\",\"%s\"%n", id++, c.name, price, c.number));
		}
		return csv.toString();
	}

	/** ECB daily euro reference rates. */
	static String rates() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gesmes:Envelope xmlns:gesmes=\"http://www.gesmes.org/xml/2002-08-01\" xmlns=\"http://www.ecb.int/vocabulary/2002-08-01/eurofxref\">\n<Cube><Cube time=\"")
				.append(java.time.LocalDate.now()).append("\">\n");
		RATES.forEach((k, v) -> xml.append("<Cube currency='").append(k).append("' rate='").append(v).append("'/>\n"));
		return xml.append("</Cube></Cube>\n</gesmes:Envelope>\n").toString();
	}

	/** A picture of the card named by the image path (/img/items/5/SET/name_of_card.jpg), or null when unknown. */
	static byte[] cardImage(String path) throws IOException {
		String file = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.jpg$", "");
		for (Card c : CARDS) {
			if (imageName(c.name).equals(file)) {
				BufferedImage img = new BufferedImage(168, 246, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(new Color(0x8B5A2B));
				g.fillRect(0, 0, 168, 246);
				g.setColor(new Color(0xF5E6C8));
				g.fillRect(12, 40, 144, 110);
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 11));
				g.drawString(c.name, 10, 24);
				g.setColor(Color.BLACK);
				g.drawString(c.number, 20, 100);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				return out.toByteArray();
			}
		}
		return null;
	}

	/** The image file name rule of the app: no quotes or '!', ',' and '-' as spaces, spaces and '/' as '_', lower case. */
	static String imageName(String name) {
		return name.replaceAll("[’´'!\"]", "").replaceAll("[,-]", " ").trim().replaceAll(" +", "_").replace("/", "_").toLowerCase(Locale.ROOT);
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				q.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
