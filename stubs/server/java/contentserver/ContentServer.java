/*
 * Stand-in for the app's web servers, which cannot be reached here. One https server on this
 * machine's port 443 answers for the hosts that the app names (the run maps those names to this
 * machine and trusts the certificate):
 * - content.example: the index, units, topics and topic plists and the search answers, all built
 *   from the catalog (Catalog), the device settings (data file), and placeholder images, sounds,
 *   movies and pages for every URL in its data;
 * - app.example: the topic plists of deep links, at the same paths;
 * - www.app-updates.example: the forced-update record (data file);
 * - www.evvenix.com: a plain sign-in stand-in that refuses every account; logout answers OK.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {

	public static final int PORT = 443;

	private final Path defaultData;
	private volatile Path data;
	private final Catalog catalog;
	private HttpsServer server;
	/** Every request path with its query, in the order received. */
	public final List<String> requests = new ArrayList<String>();

	public ContentServer(Path dataDir) throws IOException {
		this.defaultData = dataDir;
		this.data = dataDir;
		this.catalog = new Catalog(dataDir.resolve("catalog.txt"));
	}

	public Catalog catalog() {
		return catalog;
	}

	/** Serves the data files (update record, device settings) found in another folder, or the default ones for null. */
	public void useData(Path dir) {
		data = dir == null ? defaultData : dir;
	}

	private Path dataFile(String name) {
		Path file = data.resolve(name);
		return Files.exists(file) ? file : defaultData.resolve(name);
	}

	public synchronized void start(String keystore, char[] password) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", this::handle);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		synchronized (requests) {
			requests.add(host + path + (query == null ? "" : "?" + query));
		}
		try {
			answer(exchange, host, path, query);
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void answer(HttpExchange exchange, String host, String path, String query) throws IOException {
		if (host.equals("www.app-updates.example") && path.equals("/idevice/app_update.json")) {
			send(exchange, 200, "application/json", Files.readAllBytes(dataFile("app_update.json")));
		} else if (host.equals("www.evvenix.com")) {
			signIn(exchange, path);
		} else if (host.equals("app.example") || host.equals("content.example")) {
			content(exchange, path, query);
		} else {
			notFound(exchange);
		}
	}

	private void signIn(HttpExchange exchange, String path) throws IOException {
		if (path.equals("/api/mobile-login")) {
			text(exchange, "application/json", "{\"login_status\":1,\"message\":\"This account cannot sign in here.\"}");
		} else if (path.equals("/api/mobile-logout")) {
			text(exchange, "text/plain", "OK");
		} else {
			send(exchange, 403, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void content(HttpExchange exchange, String path, String query) throws IOException {
		if (path.equals("/idevice/android_specs.weml")) {
			send(exchange, 200, "application/json", Files.readAllBytes(dataFile("android_specs.weml")));
		} else if (path.equals("/idevice/ipad_index.plist") || path.equals("/idevice/iphone_index.plist")) {
			text(exchange, "text/xml", catalog.index());
		} else if (path.equals("/search/movie_names.txt")) {
			text(exchange, "text/plain", catalog.searchTerms());
		} else if (path.equals("/search/ipad_search.json") || path.equals("/search/iphone_search.json")) {
			String keyword = "";
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("keyword=")) {
					keyword = URLDecoder.decode(pair.substring(8), "UTF-8");
				}
			}
			text(exchange, "application/json", catalog.search(keyword));
		} else if (path.startsWith("/images/")) {
			send(exchange, 200, "image/png", png(path));
		} else if (path.startsWith("/sounds/")) {
			send(exchange, 200, "audio/mpeg", new byte[1024]);
		} else if (path.startsWith("/movies/")) {
			send(exchange, 200, "video/mp4", new byte[1024]);
		} else if (path.endsWith(".html")) {
			text(exchange, "text/html", "<html><body>" + path + "</body></html>");
		} else {
			plist(exchange, path);
		}
	}

	private void plist(HttpExchange exchange, String path) throws IOException {
		Catalog.Topic topic = catalog.topicAt(path);
		if (topic != null) {
			text(exchange, "text/xml", catalog.topic(topic));
			return;
		}
		for (String subject : catalog.subjects.keySet()) {
			if (path.equals("/" + Catalog.slug(subject) + "/units.plist")) {
				text(exchange, "text/xml", catalog.units(subject));
				return;
			}
			for (String unit : catalog.subjects.get(subject).keySet()) {
				if (path.equals("/" + Catalog.slug(subject) + "/" + Catalog.slug(unit) + "/topics.plist")) {
					text(exchange, "text/xml", catalog.topics(subject, unit));
					return;
				}
			}
		}
		notFound(exchange);
	}

	/** A small image of one colour, taken from the path, so that each image decodes and differs. */
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() & 0xFFFFFF;
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void text(HttpExchange exchange, String type, String body) throws IOException {
		send(exchange, 200, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
