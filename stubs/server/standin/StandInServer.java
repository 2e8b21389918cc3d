/*
 * Stand-in server for development and tests: one small HTTP server on 127.0.0.1:80 that plays
 * the festival backend, the ad server and the Twitter API (see README). It answers by host name
 * (stubs/hosts points those names here): a route registered below answers first, else the file
 * stubs/server/data/<host><path> is served as it is.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {

	/** Routes by "host/path-prefix". */
	private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<String, HttpHandler>();
	static {
		ROUTES.put("server.example/colles.php", new BackendHandler("colles.xml"));
		ROUTES.put("aplec.example/actes.php", new BackendHandler("actes.xml"));
		ROUTES.put("feed.example/infrastructures.php", new BackendHandler("infrastructures.xml"));
		ROUTES.put("api.example/REST/vote/", new VoteHandler());
		ROUTES.put("www.ads.example/campaigns/givemecatand.php", new AdHandler());
		ROUTES.put("api.twitter.com/", new TwitterHandler());
	}

	private static HttpServer server;

	/** When set, every request is answered 500 (to try the app's failure paths). */
	public static volatile boolean failing = false;

	/** Starts the server once, on port 80 of the address set by "standin.ip"; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), 80), 50);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					dispatch(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	/** The folder of the data files. */
	public static File dataDir() {
		return new File(System.getProperty("stubs.dir", "stubs"), "server/data");
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		if (failing) {
			send(ex, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
		String key = host + ex.getRequestURI().getPath();
		for (Map.Entry<String, HttpHandler> route : ROUTES.entrySet()) {
			if (key.startsWith(route.getKey())) {
				route.getValue().handle(ex);
				return;
			}
		}
		File file = new File(new File(dataDir(), host), ex.getRequestURI().getPath());
		if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir().getCanonicalPath())) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
	}

	static String contentType(String name) {
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
		if (name.endsWith(".json")) return "application/json";
		if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html; charset=utf-8";
		return "text/xml; charset=utf-8";
	}

	public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	public static byte[] readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** Parses "a=1&b=2" (a query or a form body). */
	public static Map<String, String> params(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s == null || s.isEmpty()) return map;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in server on 127.0.0.1:80");
	}
}
