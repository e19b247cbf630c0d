package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the ad servers the code names (the hosts in stubs/adserver/hosts). It listens on
 * 127.0.0.1, port 80 for http and 443 for https, routes each request by its Host header and path,
 * and answers from the inventory in stubs/adserver/inventory/&lt;host&gt;/*.json, picking the entry
 * by the request's own parameters.
 *
 * <p>An inventory file maps paths to routes: {@code {"/path": {"key": ["p1", "p2"], "ads": {"v1/v2":
 * entry, "*": entry}}}}. A path ending in {@code *} matches by prefix and puts the rest of the path
 * in the parameter {@code $path}. An entry may give {@code status}, {@code json} (any JSON value),
 * {@code text}, {@code file} (under stubs/adserver/files), {@code type}, {@code headers} and
 * {@code delay} (ms). {@code ${name}} in a json or text body is replaced by the request's value of
 * that parameter. Parameters come from the query, a form body, and the encodings of the protocols
 * here: {@code m_i} (AES, read with the client's own cipher) and {@code qrstr} and {@code q}
 * (Base64). An entry with {@code hmac}: {@code {"param", "key", "message", "otherwise"}} checks a
 * signature: it answers as given only when the request's {@code param} holds the lowercase hex
 * HMAC-MD5 of the filled {@code message} under {@code key}, and otherwise answers the
 * {@code otherwise} entry.
 *
 * <p>The JVM reaches it through {@code -Djdk.net.hosts.file} and trusts its certificate through
 * {@code -Djavax.net.ssl.trustStore}; both are set in the pom. The certificate is made with keytool
 * on first start for every host in the hosts file.
 */
public final class AdServer {

	private static final String RUNNING = "adserver.running";
	private static final String LOG = "adserver.log";
	private static final String PASSWORD = "adserver";

	private AdServer() {
	}

	/** Starts the server once per JVM; later calls (from any class loader) do nothing. */
	public static synchronized void start() {
		if (System.getProperty(RUNNING) != null) {
			return;
		}
		try {
			SSLContext ssl = sslContext();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", AdServer::handle);
				server.setExecutor(Executors.newCachedThreadPool(runnable -> {
					Thread thread = new Thread(runnable, "adserver");
					thread.setDaemon(true);
					return thread;
				}));
				server.start();
			}
			System.getProperties().put(LOG, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
			System.setProperty(RUNNING, "true");
		} catch (Exception e) {
			throw new IllegalStateException("ad-server stand-in did not start", e);
		}
	}

	/**
	 * Every request served so far, oldest first: "method", "host", "path", "query" (raw) and the
	 * decoded parameters.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> requests() {
		List<Map<String, String>> log = (List<Map<String, String>>) System.getProperties().get(LOG);
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	/** The requests served so far to this host whose path starts with the given prefix. */
	public static List<Map<String, String>> requests(String host, String pathPrefix) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> request : requests()) {
			if (request.get("host").equalsIgnoreCase(host) && request.get("path").toLowerCase().startsWith(pathPrefix.toLowerCase())) {
				found.add(request);
			}
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	public static void clearRequests() {
		((List<Map<String, String>>) System.getProperties().get(LOG)).clear();
	}

	static File dir() {
		return new File(System.getProperty("adserver.dir", "stubs/adserver"));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = exchange.getRequestURI().getRawPath();
			String query = exchange.getRequestURI().getRawQuery();
			byte[] body = readAll(exchange.getRequestBody());

			Map<String, String> params = new LinkedHashMap<>();
			parseQuery(query, params);
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				parseQuery(new String(body, StandardCharsets.UTF_8), params);
			}
			decodeProtocolParams(params);

			Map<String, String> logged = new LinkedHashMap<>(params);
			logged.put("method", exchange.getRequestMethod());
			logged.put("host", host);
			logged.put("path", path);
			logged.put("query", query == null ? "" : query);
			logged.put("body", new String(body, StandardCharsets.UTF_8));
			List<Map<String, String>> log = (List<Map<String, String>>) System.getProperties().get(LOG);
			log.add(Collections.unmodifiableMap(logged));

			JSONObject entry = findEntry(host, path, params);
			if (entry == null) {
				send(exchange, 404, "text/plain", "no inventory for " + host + path, null);
				return;
			}
			JSONObject hmac = entry.optJSONObject("hmac");
			if (hmac != null && !signed(hmac, params)) {
				entry = hmac.getJSONObject("otherwise");
			}
			if (entry.has("delay")) {
				Thread.sleep(entry.getLong("delay"));
			}
			int status = entry.optInt("status", 200);
			if (entry.has("file")) {
				byte[] data = Files.readAllBytes(new File(new File(dir(), "files"), entry.getString("file")).toPath());
				send(exchange, status, entry.optString("type", typeOf(entry.getString("file"))), data, entry.optJSONObject("headers"));
			} else if (entry.has("json")) {
				String json = fill(entry.get("json").toString(), params);
				send(exchange, status, entry.optString("type", "application/json; charset=utf-8"), json, entry.optJSONObject("headers"));
			} else {
				String text = fill(entry.optString("text", ""), params);
				send(exchange, status, entry.optString("type", "text/html; charset=utf-8"), text, entry.optJSONObject("headers"));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", "ad-server stand-in: " + e, null);
		} finally {
			exchange.close();
		}
	}

	/** The inventory entry for this host, path and parameters, or null. */
	static JSONObject findEntry(String host, String path, Map<String, String> params) throws Exception {
		File[] files = new File(new File(dir(), "inventory"), host).listFiles((folder, name) -> name.endsWith(".json"));
		if (files == null) {
			return null;
		}
		JSONObject routes = new JSONObject();
		for (File file : files) {
			JSONObject part = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> it = part.keys(); it.hasNext();) {
				String routePath = it.next();
				routes.put(routePath, part.get(routePath));
			}
		}
		JSONObject route = null;
		String best = null;
		for (Iterator<String> it = routes.keys(); it.hasNext();) {
			String routePath = it.next();
			if (routePath.equalsIgnoreCase(path)) {
				route = routes.getJSONObject(routePath);
				best = null;
				break;
			}
			if (routePath.endsWith("*")) {
				String prefix = routePath.substring(0, routePath.length() - 1);
				if (path.toLowerCase().startsWith(prefix.toLowerCase()) && (best == null || prefix.length() > best.length())) {
					best = prefix;
					route = routes.getJSONObject(routePath);
				}
			}
		}
		if (route == null) {
			return null;
		}
		if (best != null) {
			params.put("$path", path.substring(best.length()));
		}
		JSONObject ads = route.getJSONObject("ads");
		JSONArray key = route.optJSONArray("key");
		if (key != null) {
			StringBuilder wanted = new StringBuilder();
			for (int i = 0; i < key.length(); i++) {
				wanted.append(i == 0 ? "" : "/").append(params.get(key.getString(i)));
			}
			if (ads.has(wanted.toString())) {
				return ads.getJSONObject(wanted.toString());
			}
		}
		return ads.optJSONObject("*");
	}

	private static void parseQuery(String raw, Map<String, String> params) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.putIfAbsent(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				params.putIfAbsent(name, value);
			}
		}
	}

	/** Reads the parameters that the protocols here carry encoded, and adds them. */
	private static void decodeProtocolParams(Map<String, String> params) {
		String encrypted = params.get("m_i");
		if (encrypted != null) {
			try {
				// The client's own cipher reads its own parameters (the protocol's encoding); it takes
				// the value URL-encoded, as the client sent it.
				Class<?> cipher = Class.forName("com.a.a.AesCipher");
				String plain = (String) cipher.getMethod("decryptUrlParam", String.class).invoke(null,
						URLEncoder.encode(encrypted.replace(' ', '+'), "UTF-8"));
				parseQuery(plain, params);
			} catch (Exception e) {
				params.put("m_i.error", String.valueOf(e));
			}
		}
		for (String name : new String[] { "qrstr", "q" }) {
			String encoded = params.get(name);
			if (encoded != null) {
				try {
					parseQuery(new String(Base64.getMimeDecoder().decode(encoded.replace(' ', '+')), StandardCharsets.UTF_8), params);
				} catch (Exception e) {
					params.put(name + ".error", String.valueOf(e));
				}
			}
		}
	}

	/** Whether the request's hmac.param is the HMAC-MD5 of hmac.message, filled, under hmac.key. */
	private static boolean signed(JSONObject hmac, Map<String, String> params) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(hmac.getString("key").getBytes(StandardCharsets.UTF_8), "HmacMD5"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(fill(hmac.getString("message"), params).getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString().equals(params.get(hmac.getString("param")));
	}

	private static String fill(String body, Map<String, String> params) {
		Matcher matcher = Pattern.compile("\\$\\{([^}]+)\\}").matcher(body);
		StringBuffer out = new StringBuffer();
		while (matcher.find()) {
			String value = params.get(matcher.group(1));
			matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value));
		}
		matcher.appendTail(out);
		return out.toString();
	}

	private static String typeOf(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".png")) {
			return "image/png";
		}
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (lower.endsWith(".mp4")) {
			return "video/mp4";
		}
		if (lower.endsWith(".xml")) {
			return "text/xml; charset=utf-8";
		}
		if (lower.endsWith(".json")) {
			return "application/json; charset=utf-8";
		}
		return "text/html; charset=utf-8";
	}

	private static void send(HttpExchange exchange, int status, String type, String body, JSONObject headers) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8), headers);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body, JSONObject headers) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if (headers != null) {
			for (Iterator<String> it = headers.keys(); it.hasNext();) {
				String name = it.next();
				exchange.getResponseHeaders().set(name, headers.optString(name));
			}
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * The server's TLS context. Its key and certificate, and the trust store the JVM is given, are
	 * made with keytool for every host in the hosts file, again whenever that file changes.
	 */
	private static SSLContext sslContext() throws Exception {
		File work = new File(System.getProperty("adserver.work", "target/adserver"));
		File hosts = new File(dir(), "hosts");
		File keyStore = new File(work, "server.p12");
		File trustStore = new File(work, "trust.p12");
		if (!keyStore.isFile() || !trustStore.isFile() || keyStore.lastModified() < hosts.lastModified()) {
			work.mkdirs();
			keyStore.delete();
			trustStore.delete();
			StringBuilder san = new StringBuilder();
			for (String line : Files.readAllLines(hosts.toPath())) {
				String[] names = line.replaceFirst("#.*", "").trim().split("\\s+");
				for (int i = 1; i < names.length; i++) {
					san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(names[i]);
				}
			}
			File cert = new File(work, "server.cer");
			keytool("-genkeypair", "-alias", "adserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=adserver",
					"-ext", san.toString(), "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
			keytool("-exportcert", "-alias", "adserver", "-file", cert.getPath(), "-keystore", keyStore.getPath(), "-storepass", PASSWORD);
			keytool("-importcert", "-noprompt", "-alias", "adserver", "-file", cert.getPath(), "-keystore", trustStore.getPath(), "-storetype",
					"PKCS12", "-storepass", PASSWORD);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void keytool(String... args) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		Collections.addAll(command, args);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}
	}
}
